package loka.newthoughts.familytree1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.speech.RecognizerIntent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.helper.CameraUtil;
import loka.newthoughts.familytree1.helper.GalleryUtil;

@RunWith(RobolectricTestRunner.class)
public class PersonExtrasTest {

	/**
	 * Contacts provider in place of the device's: it answers from the rows put into it, contacts
	 * by _id and data rows by the columns the selection names.
	 */
	public static class ContactsStandIn extends ContentProvider {
		/**
		 * Contact rows keyed by column name; the query reads them only for a contacts URI that
		 * does not end in "photo", matching on _ID.
		 */
		final List<Map<String, Object>> contacts = new ArrayList<>();
		/**
		 * Data rows as addData builds them: CONTACT_ID, MIMETYPE and one value column each, read
		 * for photo URIs and for any non-contacts URI.
		 */
		final List<Map<String, Object>> data = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> seg = uri.getPathSegments();
			Map<String, Object> where = new HashMap<>();
			List<Map<String, Object>> table = data;
			// A contact's photo is served from the data table: rows whose CONTACT_ID is the id
			// before "photo" and whose MIMETYPE is the photo item type.
			if (seg.get(0).equals("contacts") && seg.get(seg.size() - 1).equals("photo")) {
				where.put(ContactsContract.Data.CONTACT_ID, seg.get(seg.size() - 2));
				where.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
			} else if (seg.get(0).equals("contacts")) {
				// A single contact looked up by the id in the last segment, e.g. "7" matches the
				// row added with _ID 7L.
				table = contacts;
				where.put(ContactsContract.Contacts._ID, seg.get(seg.size() - 1));
			} else {
				// Any other URI is a data query; the selection must be "column = ?" terms joined
				// by " AND ", with one argument per term in the same order, and must not be null.
				// Each term's column is paired with args[i], so "contact_id = ? AND mimetype = ?"
				// with {"7", phone type} yields two conditions.
				String[] terms = selection.split(" AND ");
				for (int i = 0; i < terms.length; i++)
					where.put(terms[i].split(" = ")[0].trim(), args[i]);
			}
			// The cursor's columns are exactly the projection the caller asked for, so the
			// projection must not be null here.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Map<String, Object> row : table) {
				boolean match = true;
				for (Map.Entry<String, Object> e : where.entrySet())
					match &= e.getValue().equals(String.valueOf(row.get(e.getKey())));
				if (!match)
					continue;
				// Projected columns a row lacks come back as null, which is how a contact without,
				// say, an email yields no email.
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++)
					values[i] = row.get(projection[i]);
				cursor.addRow(values);
			}
			return cursor;
		}

		/**
		 * Arguments alternate key and value; keys must be Strings and the count must be even, or
		 * the cast or the i + 1 index fails.
		 */
		void add(List<Map<String, Object>> table, Object... keysAndValues) {
			Map<String, Object> row = new HashMap<>();
			for (int i = 0; i < keysAndValues.length; i += 2)
				row.put((String) keysAndValues[i], keysAndValues[i + 1]);
			table.add(row);
		}

		void addData(long id, String mime, String column, Object value) {
			// Each call adds a separate row, so two phone calls for one contact give two phone
			// rows, returned in insertion order.
			add(data, ContactsContract.Data.CONTACT_ID, id, ContactsContract.Data.MIMETYPE, mime, column, value);
		}

		/**
		 * Returning true lets the provider be created; the tests only read, so the write methods
		 * below return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The application context is the one the activities run in, so preferences and database rows
	 * written through it are what the screens read.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Seeds persons and reads back what the screens saved, all under family id "u1".
	 */
	private final PersonTable pt = new PersonTable(new FTDBHelper(context).getWritableDatabase());
	/**
	 * Kept so returnWith can walk the same activity through its lifecycle.
	 */
	private ActivityController<FatherActivity> father;

	/** "You" saved in the tree "Smiths"; the father screen opened from the family view's father slot. */
	private FatherActivity openFather(String fatherKey) {
		// The seeded person is the father screen's child; fatherKey is empty for a new father or
		// "name:dob" for one already stored.
		pt.insertPerson("Ann Smith", "2/3/1990", "Ann", "female", "", null, "", "", "", "", "", "", "", fatherKey, "", null, "u1");
		// These preferences make the seeded person the current one in the tree; commit writes
		// synchronously, so MainActivity sees them when it is created.
		context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("YOU_LIST_NAME", "Smiths")
				.putString("YOU_FULL_NAME", "Ann Smith").putString("YOU_DOB", "2/3/1990").putString("FAMILY_UNIQUEID", "u1").commit();
		// Gives every data source an empty media info so MediaPlayer calls do not fail under
		// Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// AsyncTasks run on the calling thread, so their work is done before the next line.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work MainActivity posted during setup before its views are tapped.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.fatherImageViewId).performClick();
		// The father slot's tap starts FatherActivity; its intent carries whatever the screen
		// needs to open on this child's father.
		Intent intent = shadowOf(main).getNextStartedActivity();
		// Clears MainActivity's record of started activities once its intent has been taken.
		shadowOf(main).clearNextStartedActivities();
		// setup runs create, start, post-create, resume and visible, so menus and views are ready
		// for the clicks that follow.
		father = Robolectric.buildActivity(FatherActivity.class, intent).setup();
		return father.get();
	}

	/** The picker or recognizer covers the screen; its result arrives as the screen comes back. */
	private void returnWith(Intent request, Intent result) {
		// Pausing, stopping and restarting mirrors the picker covering the screen; the result is
		// delivered after restart and before resume, the order Android uses, so any work the
		// screen does in onResume runs after the result.
		father.pause().stop().restart();
		shadowOf(father.get()).receiveResult(request, Activity.RESULT_OK, result);
		father.resume();
	}

	/** Media provider in place of the device's: the DATA column of the images put into it, by id. */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Maps an image id, the URI's last segment, to the file path returned in the DATA column.
		 */
		final Map<String, String> files = new HashMap<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor always has the single DATA column whatever projection is asked for, and
			// holds one row for a known id or none.
			MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
			if (files.containsKey(uri.getLastPathSegment()))
				cursor.addRow(new Object[]{files.get(uri.getLastPathSegment())});
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Reads the message from the toast's own layout by toastMessageId, so getView must return
		// a custom view; the screens' toasts wrap their text as quote, space, text, space, quote.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessageId)).getText().toString();
	}

	private static byte[] png(int size) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A blank size-by-size bitmap compressed to PNG bytes; decoding them back gives a bitmap
		// of width size, e.g. 12.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * Registers a component in a separate package with an intent filter, so implicit intents of
	 * that action (and scheme, if given) resolve to a handler.
	 */
	private void addActivity(String name, String action, String scheme) {
		ComponentName cn = new ComponentName("some.app", name);
		IntentFilter filter = new IntentFilter(action);
		// Implicit startActivity only matches filters that include the DEFAULT category.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
			filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	@Test
	public void contactFillsNewFatherAndIsSaved() {
		ContactsStandIn provider = Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY).get();
		// One contact with a nickname, two phone numbers, an address, an email and a 12-pixel
		// photo.
		provider.add(provider.contacts, ContactsContract.Contacts._ID, 7L, ContactsContract.Contacts.DISPLAY_NAME, "Bob Smith");
		provider.addData(7, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, CommonDataKinds.Nickname.NAME, "Bobby");
		provider.addData(7, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "555-0101");
		provider.addData(7, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "555-0102");
		provider.addData(7, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, "1 Elm Road");
		provider.addData(7, CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, "bob@example.org");
		provider.addData(7, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, CommonDataKinds.Photo.PHOTO, png(12));
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);

		sa.clickMenuItem(R.id.action_contacts);
		// READ_CONTACTS is not yet granted, so the first click only requests it and starts the
		// permission request activity.
		assertEquals(Manifest.permission.READ_CONTACTS, sa.getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, sa.getNextStartedActivity().getAction());
		// Robolectric does not answer the request itself: the grant is recorded and the callback
		// is delivered by hand.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		a.onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		// The picker returns the chosen contact's URI, ending in id 7.
		returnWith(pick, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

		assertEquals("Bob Smith", text(a, R.id.nameEditText));
		assertEquals("Bobby", text(a, R.id.shortNameEditText));
		// Both phone rows are used, first to the first field and second to the second, in
		// insertion order.
		assertEquals("555-0101", text(a, R.id.phoneEditText));
		assertEquals("555-0102", text(a, R.id.phoneEditText2));
		assertEquals("1 Elm Road", text(a, R.id.addressEditText));
		assertEquals("bob@example.org", text(a, R.id.emailEditText));
		// The contact's photo blob is decoded into the screen's photo; its 12-pixel width shows it
		// came from the PNG above.
		assertEquals(12, FatherActivity.fy1.getPhoto().getWidth());

		((EditText) a.findViewById(R.id.dobEditText)).setText("4/5/1960");
		sa.clickMenuItem(R.id.action_save);
		Person bob = pt.getPerson("Bob Smith", "4/5/1960", "u1");
		assertEquals("Bobby", bob.getShortName());
		assertEquals("555-0101", pt.getPhone1("Bob Smith", "4/5/1960", "u1"));
		assertEquals("555-0102", pt.getPhone2("Bob Smith", "4/5/1960", "u1"));
		assertEquals("1 Elm Road", pt.getAddress("Bob Smith", "4/5/1960", "u1"));
		assertEquals("bob@example.org", pt.getEmail("Bob Smith", "4/5/1960", "u1"));
		assertTrue(pt.getPhoto("Bob Smith", "4/5/1960", "u1").length > 0);
		// The child's father link holds the new father's key in "name:dob" form.
		assertEquals("Bob Smith:4/5/1960", pt.getFather("Ann Smith", "2/3/1990", "u1"));
	}

	@Test
	public void speechGoesIntoFocusedField() {
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);
		// With activity checking on, starting an intent that no activity resolves throws, so the
		// mic shows the not-supported toast instead.
		shadowOf(a.getApplication()).checkActivities(true);
		sa.clickMenuItem(R.id.action_mic);
		assertEquals("\" " + a.getString(R.string.speech_not_supported) + " \"", toast());

		// Once a recognizer is registered, the same click starts the recognition intent.
		addActivity("Recognizer", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, null);
		sa.clickMenuItem(R.id.action_mic);
		Intent speech = sa.getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		EditText shortName = (EditText) a.findViewById(R.id.shortNameEditText);
		shortName.setText("Old ");
		shortName.requestFocus();
		// The cursor sits at 4, just after "Old ", so the result is inserted there.
		shortName.setSelection(4);
		// the host keeps the activity's focus apart from the views'
		sa.setCurrentFocus(shortName);
		// Only the first result is used: "Bobby" is inserted and "Bob" ignored, giving "Old
		// Bobby".
		sa.receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("Bobby", "Bob"))));
		assertEquals("Old Bobby", shortName.getText().toString());
		// a selection made backwards, from its end to its start
		shortName.setSelection(9, 4);
		// The selection 9 to 4 covers "Bobby" at indexes 4 to 9; replacing it with "Rob" gives
		// "Old Rob", so the two ends must be ordered before replacing.
		sa.receiveResult(speech, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("Rob"))));
		assertEquals("Old Rob", shortName.getText().toString());
		// Dictation changed only the focused field.
		assertEquals("", text(a, R.id.nameEditText));
	}

	@Test
	public void cameraAndGalleryPhotoIsCroppedShownSavedAndDeleted() {
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);
		ImageView photo = (ImageView) a.findViewById(R.id.photoImageView);
		a.findViewById(R.id.launchCamaraButton).performClick();
		Intent camera = sa.getNextStartedActivityForResult().intent;
		// The camera button starts the CameraUtil helper by explicit component, not the camera
		// itself.
		assertEquals(CameraUtil.class.getName(), camera.getComponent().getClassName());
		// The helper answers with a picturePath extra; a "file:" URI string is parsed as it stands
		// and becomes the crop intent's data.
		sa.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("picturePath", "file:///pics/photo_1.jpg"));
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.parse("file:///pics/photo_1.jpg"), crop.getData());
		// The crop step returns its bitmap in the "data" extra, and its 280-pixel width is what
		// the screen keeps.
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888)));
		assertEquals(280, FatherActivity.fy1.getPhoto().getWidth());

		photo.performLongClick();
		// A long click on the photo opens a list dialog whose first item is Delete; choosing it
		// clears the image.
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		assertNull(photo.getDrawable());

		a.findViewById(R.id.gallaryButton).performClick();
		Intent gallery = sa.getNextStartedActivityForResult().intent;
		assertEquals(GalleryUtil.class.getName(), gallery.getComponent().getClassName());
		// The gallery answers with a plain path containing a space; the crop data is built with
		// Uri.fromFile, so the space is encoded, unlike the camera's parsed URI.
		sa.receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("picturePath", "/pics/p 2.jpg"));
		crop = sa.getNextStartedActivityForResult().intent;
		assertEquals(Uri.fromFile(new File("/pics/p 2.jpg")), crop.getData());
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertEquals(200, FatherActivity.fy1.getPhoto().getWidth());

		((EditText) a.findViewById(R.id.nameEditText)).setText("Bob Smith");
		((EditText) a.findViewById(R.id.dobEditText)).setText("4/5/1960");
		((EditText) a.findViewById(R.id.shortNameEditText)).setText("Bob");
		sa.clickMenuItem(R.id.action_save);
		// Saving stores the cropped photo's bytes on the new father's row.
		assertTrue(pt.getPhoto("Bob Smith", "4/5/1960", "u1").length > 0);
		photo.performLongClick();
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
		// Deleting the photo and saving again leaves the row with no photo at all.
		sa.clickMenuItem(R.id.action_save);
		assertNull(pt.getPhoto("Bob Smith", "4/5/1960", "u1"));
	}

	@Test
	public void dictationIntoAStoredFathersHobbiesOutlastsTheScreensReturn() {
		// A stored father whose hobbies are "Chess"; the child below links to him by key.
		pt.insertPerson("Bob Smith", "4/5/1960", "Bob", "male", "", null, "", "", "", "", "Chess", "", "", "", "", null, "u1");
		FatherActivity a = openFather("Bob Smith:4/5/1960");
		addActivity("Recognizer", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, null);
		EditText hobbies = (EditText) a.findViewById(R.id.hobbiesEditText);
		// The cursor at 5 is the end of "Chess", so the dictated text is appended.
		hobbies.setSelection(5);
		shadowOf(a).setCurrentFocus(hobbies);
		shadowOf(a).clickMenuItem(R.id.action_mic);
		// The result arrives between restart and resume, so the assert shows the appended text
		// outlasts the screen's return to the front.
		returnWith(shadowOf(a).getNextStartedActivityForResult().intent,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(" and tennis"))));
		assertEquals("Chess and tennis", hobbies.getText().toString());
	}

	@Test
	public void aNewFathersPhotoOutlastsAVisitToTheThirdTab() {
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);
		a.findViewById(R.id.launchCamaraButton).performClick();
		// The camera helper's path is answered, then the crop's bitmap, in the order the screen
		// starts them.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("picturePath", "file:///pics/p.jpg"));
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(280, 280, Bitmap.Config.ARGB_8888)));
		((EditText) a.findViewById(R.id.nameEditText)).setText("Bob Smith");
		((EditText) a.findViewById(R.id.dobEditText)).setText("4/5/1960");
		((EditText) a.findViewById(R.id.shortNameEditText)).setText("Bob");
		// through the contact tab to the third, and back
		for (int tab : new int[]{1, 2, 0}) {
			a.getSupportActionBar().getTabAt(tab).select();
			// Each tab switch's posted work runs before the next switch.
			shadowOf(Looper.getMainLooper()).idle();
		}
		sa.clickMenuItem(R.id.action_save);
		// The photo set before the tab visits is still saved.
		assertTrue(pt.getPhoto("Bob Smith", "4/5/1960", "u1").length > 0);
	}

	@Test
	public void cameraAndGalleryHelpersAnswerWithPicturePath() throws Exception {
		FatherActivity a = openFather("");
		a.findViewById(R.id.launchCamaraButton).performClick();
		Intent toCamera = shadowOf(a).getNextStartedActivityForResult().intent;
		// The helper is built from the intent the father screen started and immediately starts an
		// image capture.
		CameraUtil cu = Robolectric.buildActivity(CameraUtil.class, toCamera).setup().get();
		Intent capture = shadowOf(cu).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture's output URI is read before the result, since CameraUtil names the file
		// there.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A capture that writes to EXTRA_OUTPUT may return no data, so a null result intent is
		// passed.
		shadowOf(cu).receiveResult(capture, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(cu).getResultCode());
		File taken = new File(Uri.parse(shadowOf(cu).getResultIntent().getStringExtra("picturePath")).getPath());
		Cursor shared = context.getContentResolver().query(output, null, null, null, null);
		shared.moveToFirst();
		// The output is a content URI the app's resolver answers with the same file name the
		// helper returned as picturePath.
		assertEquals(taken.getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertTrue(cu.isFinishing());
		// A fresh helper for the cancel case, which must answer CANCELED with no intent.
		cu = Robolectric.buildActivity(CameraUtil.class, toCamera).setup().get();
		shadowOf(cu).receiveResult(shadowOf(cu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cu).getResultCode());
		assertNull(shadowOf(cu).getResultIntent());

		// Registered under the media authority, so the gallery helper's lookup of a picked image
		// id reaches it.
		MediaStandIn media = Robolectric.buildContentProvider(MediaStandIn.class).create(MediaStore.AUTHORITY).get();
		media.files.put("42", "/storage/DCIM/beach.jpg");
		a.findViewById(R.id.gallaryButton).performClick();
		Intent toGallery = shadowOf(a).getNextStartedActivityForResult().intent;
		GalleryUtil gu = Robolectric.buildActivity(GalleryUtil.class, toGallery).setup().get();
		Intent pick = shadowOf(gu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// The picked image URI ends in id 42; the helper queries it and returns the DATA column as
		// picturePath.
		shadowOf(gu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42")));
		assertEquals(Activity.RESULT_OK, shadowOf(gu).getResultCode());
		assertEquals("/storage/DCIM/beach.jpg", shadowOf(gu).getResultIntent().getStringExtra("picturePath"));
		assertTrue(gu.isFinishing());
		gu = Robolectric.buildActivity(GalleryUtil.class, toGallery).setup().get();
		shadowOf(gu).receiveResult(shadowOf(gu).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gu).getResultCode());
		assertNull(shadowOf(gu).getResultIntent());
	}

	@Test
	public void contactTabActions() {
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);
		// Buttons pair by index with the field they read: index 0 uses the email, 1 to 3 the first
		// phone and 4 to 6 the second.
		int[] buttons = {R.id.emailImageButton, R.id.phoneImageButton, R.id.smsImageButton, R.id.whatsupImageButton,
				R.id.phoneImageButton2, R.id.smsImageButton2, R.id.whatsupImageButton2};
		int[] fields = {R.id.emailEditText, R.id.phoneEditText, R.id.phoneEditText, R.id.phoneEditText,
				R.id.phoneEditText2, R.id.phoneEditText2, R.id.phoneEditText2};
		for (int i = 0; i < buttons.length; i++) {
			EditText field = (EditText) a.findViewById(fields[i]);
			// Errors are cleared first, so each assert sees only the error set by this click.
			field.setError(null);
			a.findViewById(buttons[i]).performClick();
			// With every field empty, the email button sets the mail validation error and each
			// phone-based button the phone one.
			assertEquals(a.getString(i == 0 ? R.string.validation_mail_id : R.string.validation_phone_num), field.getError());
		}
		// Nothing is started while a field fails validation.
		assertNull(sa.getNextStartedActivity());

		((EditText) a.findViewById(R.id.emailEditText)).setText("bob@example.org");
		((EditText) a.findViewById(R.id.phoneEditText)).setText("5550101");
		((EditText) a.findViewById(R.id.phoneEditText2)).setText("5550102");
		// With valid values but no handler registered, each button shows a toast and starts
		// nothing.
		a.findViewById(R.id.emailImageButton).performClick();
		assertEquals("\" " + a.getString(R.string.validation_mail_app) + " \"", toast());
		a.findViewById(R.id.smsImageButton).performClick();
		assertEquals("\" " + a.getString(R.string.validation_phone_app) + " \"", toast());
		a.findViewById(R.id.phoneImageButton).performClick();
		assertEquals("\" " + a.getString(R.string.validation_phone_app) + " \"", toast());
		assertNull(sa.getNextStartedActivity());

		// Handlers for mailto, tel and sms schemes make the send, dial and view intents resolve.
		addActivity("Mail", Intent.ACTION_SENDTO, "mailto");
		addActivity("Dialer", Intent.ACTION_DIAL, "tel");
		addActivity("Messages", Intent.ACTION_VIEW, "sms");
		// Each entry is action, data and, where set, package, in the form built by the loop below;
		// the message buttons send to an "smsto:" URI aimed at a fixed package.
		String[] expected = {"android.intent.action.SENDTO mailto:bob@example.org", "android.intent.action.DIAL tel:5550101",
				"android.intent.action.VIEW sms:5550101", "android.intent.action.SENDTO smsto:5550101 com.whatsapp",
				"android.intent.action.DIAL tel:5550102", "android.intent.action.VIEW sms:5550102",
				"android.intent.action.SENDTO smsto:5550102 com.whatsapp"};
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent started = sa.getNextStartedActivity();
			// A chooser wraps the real intent in EXTRA_INTENT; it is unwrapped so both forms are
			// compared the same way.
			if (Intent.ACTION_CHOOSER.equals(started.getAction()))
				started = started.getParcelableExtra(Intent.EXTRA_INTENT);
			String seen = started.getAction() + " " + started.getData() + (started.getPackage() == null ? "" : " " + started.getPackage());
			assertEquals(expected[i], seen);
		}
	}

	@Test
	public void contactPickRules() {
		ContactsStandIn provider = Robolectric.buildContentProvider(ContactsStandIn.class).create(ContactsContract.AUTHORITY).get();
		// Contact 8 has a name and a single phone number, and no photo or other data.
		provider.add(provider.contacts, ContactsContract.Contacts._ID, 8L, ContactsContract.Contacts.DISPLAY_NAME, "Robert Smith");
		provider.addData(8, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, "555-0111");
		// A stored father with two phone numbers, which the picked contact may or may not
		// overwrite.
		pt.insertPerson("Bob Smith", "4/5/1960", "Bob", "male", "", null, "", "555-0100", "555-0199", "", "", "", "", "", "", null, "u1");
		FatherActivity a = openFather("Bob Smith:4/5/1960");
		ShadowActivity sa = shadowOf(a);

		sa.clickMenuItem(R.id.action_contacts);
		// Drops the permission request activity the click started.
		sa.getNextStartedActivity();
		// A denied request shows the toast and starts no picker.
		a.onRequestPermissionsResult(15, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
		assertNull(sa.getNextStartedActivity());

		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		sa.clickMenuItem(R.id.action_contacts);
		// With the permission already granted, the menu click goes straight to the picker.
		Intent pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		sa.receiveResult(pick, Activity.RESULT_CANCELED, null);
		// A cancelled pick leaves the loaded fields as they were.
		assertEquals("555-0100", text(a, R.id.phoneEditText));

		sa.clickMenuItem(R.id.action_contacts);
		returnWith(sa.getNextStartedActivityForResult().intent, new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
		// a stored father keeps his name; what the contact lacks stays as it was
		assertEquals("Bob Smith", text(a, R.id.nameEditText));
		assertEquals("Bob", text(a, R.id.shortNameEditText));
		// The contact's one phone replaces the first; the second keeps its stored value, and with
		// no photo row the photo stays null.
		assertEquals("555-0111", text(a, R.id.phoneEditText));
		assertEquals("555-0199", text(a, R.id.phoneEditText2));
		assertNull(FatherActivity.fy1.getPhoto());
	}

	@Test
	public void speechAndPhotoErrorPaths() {
		// A new father screen with activity checking on, so intents without a handler fail.
		FatherActivity a = openFather("");
		ShadowActivity sa = shadowOf(a);
		shadowOf(a.getApplication()).checkActivities(true);
		addActivity("Recognizer", RecognizerIntent.ACTION_RECOGNIZE_SPEECH, null);
		EditText name = (EditText) a.findViewById(R.id.nameEditText);
		name.requestFocus();
		sa.setCurrentFocus(name);
		sa.clickMenuItem(R.id.action_mic);
		// A cancelled recognition changes nothing.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// With the focus on the photo view, not a text field, an OK result is ignored and the name
		// stays empty.
		sa.setCurrentFocus(a.findViewById(R.id.photoImageView));
		sa.clickMenuItem(R.id.action_mic);
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("Bob"))));
		assertEquals("", name.getText().toString());

		a.findViewById(R.id.launchCamaraButton).performClick();
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A cancelled camera helper starts no crop.
		assertNull(sa.getNextStartedActivityForResult());
		a.findViewById(R.id.gallaryButton).performClick();
		// A gallery path arrives but no crop handler exists, so the screen shows a toast, starts
		// nothing and sets no photo.
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("picturePath", "/pics/p.jpg"));
		assertEquals("your device doesn't support the crop action!", ShadowToast.getTextOfLatestToast());
		assertNull(sa.getNextStartedActivityForResult());
		assertNull(((ImageView) a.findViewById(R.id.photoImageView)).getDrawable());
	}
}
