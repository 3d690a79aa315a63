package loka.newthoughts.familytree1.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.net.URISyntaxException;

/**
 * Lets the user pick an image from the gallery and answers with its file path in the
 * "picturePath" extra, which FragmentYou1 wraps with Uri.fromFile. Cancelled, or with a pick that
 * has no file path, it answers RESULT_CANCELED with no data.
 */
public class GalleryUtil extends Activity {

	private static final int PICK_IMAGE = 1;

	/**
	 * The picker is started only on the first create; after a restart its result is awaited.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			return;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, PICK_IMAGE);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * A content URI is resolved to its file through the media DATA column, a file URI through its
	 * path (DBUtilities.getPath).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = null;
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			Uri uri = data.getData();
			try {
				picturePath = DBUtilities.getPath(this, uri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		if (picturePath != null) {
			Intent result = new Intent();
			result.putExtra("picturePath", picturePath);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
