package loka.newthoughts.familytree1.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Has the device camera take a picture into a file of the app's own and answers with that file's
 * URI string in the "picturePath" extra, which FragmentYou1 parses. Cancelled, it answers
 * RESULT_CANCELED with no data. The camera writes the file through the content URI of the
 * FileProvider under AUTHORITY, since the platform turns a file URI in EXTRA_OUTPUT into a media
 * store entry.
 */
public class CameraUtil extends Activity {

	public static final String AUTHORITY = "loka.newthoughts.familytree1.provider.camera";

	private static final int CAMERA_CAPTURE = 1;
	private static final String PICTURE_FILE = "pictureFile";

	private File pictureFile;

	/**
	 * The camera is started only on the first create; after a restart the file is taken from the
	 * saved state and the camera's result is awaited. The file lies in the external files dir,
	 * or in the cache dir when there is no external storage.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.getString(PICTURE_FILE) != null) {
			pictureFile = new File(savedInstanceState.getString(PICTURE_FILE));
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null)
			dir = getCacheDir();
		pictureFile = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(this, AUTHORITY, pictureFile));
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivityForResult(intent, CAMERA_CAPTURE);
		} catch (ActivityNotFoundException e) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (pictureFile != null)
			outState.putString(PICTURE_FILE, pictureFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
			Intent result = new Intent();
			result.putExtra("picturePath", Uri.fromFile(pictureFile).toString());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
