/*
 * Tests sharing and importing encrypted tree files under Robolectric. seedTree() writes a
 * three-person tree with links and a photo through the table helpers. Ticking the tree's row in
 * ListActivity should fill the private share intent with a content URI whose served bytes are
 * encrypted. Other tests re-import a saved copy through the import chooser after a discard, reject
 * random or incomplete files without storing anything, and check the no-key and apostrophe cases.
 * settle() drains the paused AsyncTask executor together with the main looper, and toast() reads
 * the helper's custom toast view.
 */
package loka.newthoughts.familytree1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Security;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.helper.DBUtilities;
import loka.newthoughts.familytree1.security.EncDecFile;
import loka.newthoughts.familytree1.security.PRNGFixes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareImportTest {

	/**
	 * The tree name also names the exported file, which is why the tests expect Smith.sfb.
	 */
	private static final String TREE = "Smith";

	private final PausedExecutorService background = new PausedExecutorService();

	private Context context;
	/**
	 * Set by seedTree() so the import test can compare the restored photo byte for byte.
	 */
	private byte[] photo;

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		context = RuntimeEnvironment.getApplication();
	}

	/** A tree of John with his father Adam and mother Eve, saved as the person screens save. */
	private void seedTree() {
		SQLiteDatabase db = new FTDBHelper(context).getWritableDatabase();
		String uid = UUID.randomUUID().toString();
		// A 4x4 red PNG gives a small, non-empty photo blob.
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
		photo = bos.toByteArray();
		new FamilyTreeListTable(db).updateFT(TREE, "John", "5/3/1980", uid);
		PersonTable pt = new PersonTable(db);
		pt.updatePersonDetails("John", "5/3/1980", "Jo", "Male", null, photo, "jo@example.org", "123", null, null, null, null, uid);
		pt.updatePersonDetails("Adam", "1/1/1950", "Ad", "male", null, null, null, null, null, null, null, null, uid);
		pt.updatePersonDetails("Eve", "2/2/1952", "Ev", "female", "9/9/2009", null, null, null, null, null, null, null, uid);
		// Links are stored as "name:dob" strings and set from both sides: father and mother on
		// John, spouse on each parent, and children on each parent.
		pt.updateFather("John", "5/3/1980", "Adam:1/1/1950", uid);
		pt.updateMother("John", "5/3/1980", "Eve:2/2/1952", uid);
		pt.updateSpouse("Adam", "1/1/1950", "Eve:2/2/1952", uid);
		pt.updateSpouse("Eve", "2/2/1952", "Adam:1/1/1950", uid);
		pt.updateChildren("Adam", "1/1/1950", "John:5/3/1980", uid);
		pt.updateChildren("Eve", "2/2/1952", "John:5/3/1980", uid);
	}

	/** Runs the queued background tasks and the main looper until both are empty. */
	private void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/**
	 * Returns the activity after the first row, expected to be Smith, has had its checkbox ticked
	 * and the resulting background work has run.
	 */
	private ListActivity startAndCheckTree() {
		seedTree();
		ListActivity activity = Robolectric.setupActivity(ListActivity.class);
		settle();
		ListView list = (ListView) activity.findViewById(R.id.familylistviewId);
		View row = list.getChildAt(0);
		assertEquals(TREE, ((TextView) row.findViewById(R.id.nameTextViewId)).getText().toString());
		row.findViewById(R.id.checkboxviewId).performClick();
		settle();
		return activity;
	}

	private static Menu menu(Activity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
	}

	private static Intent shareIntent(ListActivity activity) throws Exception {
		// The share intent is a private field, read by reflection, so renaming it in ListActivity
		// breaks these tests.
		Field f = ListActivity.class.getDeclaredField("shareIntent");
		f.setAccessible(true);
		return (Intent) f.get(activity);
	}

	/** Left open: closing a ParcelFileDescriptor stream on JDK 17 needs java.io opened to the host. */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Reads until read() reports end of stream with -1.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** FTHelper.toastMessage shows the text, quoted, in its own view. */
	private static String toast() {
		// Only the latest toast is read, so each check must follow the action that raised it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessageId)).getText().toString();
	}

	/** The toolbar's import action, then the given file picked in the chooser. */
	private void importFile(ListActivity activity, File file) {
		menu(activity).performIdentifierAction(R.id.action_import, 0);
		// The import action is expected to start a chooser wrapping ACTION_GET_CONTENT for a
		// result.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		// Answers that chooser request with the file's URI as if the user had picked it, and then
		// settle() lets the import run.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		settle();
	}

	@Test
	public void checkingTreeSharesItsEncryptedFile() throws Exception {
		ListActivity activity = startAndCheckTree();

		assertTrue(menu(activity).findItem(R.id.menu_item_share).isVisible());
		Intent share = shareIntent(activity);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		// The single stream is served by the app's export content provider under the tree name.
		assertEquals("content://loka.newthoughts.familytree1.provider.export/Smith.sfb", uris.get(0).toString());
		byte[] served = read(context.getContentResolver().openInputStream(uris.get(0)));
		assertTrue(served.length > 0);
		// ISO-8859-1 turns each byte into one character, so this checks that no plaintext "John"
		// appears in the served bytes.
		assertFalse(new String(served, "ISO-8859-1").contains("John"));
	}

	@Test
	public void shareWithoutTheKeyOffersNoFile() throws Exception {
		seedTree();
		ListActivity activity = Robolectric.setupActivity(ListActivity.class);
		settle();
		// The provider named Crypto is removed before the tick, and the share list is then
		// expected to be empty.
		Security.removeProvider("Crypto");
		((ListView) activity.findViewById(R.id.familylistviewId)).getChildAt(0).findViewById(R.id.checkboxviewId).performClick();
		settle();
		PRNGFixes.apply();
		assertEquals(0, shareIntent(activity).getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void treeWithApostropheStoresItsCount() {
		SQLiteDatabase db = new FTDBHelper(context).getWritableDatabase();
		// The apostrophe is in the tree name; after the list screen loads, the stored person count
		// read back through getAllNames() should be 1.
		new FamilyTreeListTable(db).updateFT("O'Brien", "Ann", "1/1/1990", "u2");
		new PersonTable(db).updatePersonDetails("Ann", "1/1/1990", "An", "female", null, null, null, null, null, null, null, null, "u2");
		Robolectric.setupActivity(ListActivity.class);
		settle();
		assertEquals(1, new FamilyTreeListTable(db).getAllNames().get(0).getCount());
	}

	@Test
	public void importBringsBackDeletedTree() throws Exception {
		ListActivity activity = startAndCheckTree();
		Uri uri = shareIntent(activity).<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		// The served bytes are copied to external storage so that a copy survives the discard
		// below.
		File kept = new File(context.getExternalFilesDir(null), "Smith.sfb");
		Files.write(kept.toPath(), read(context.getContentResolver().openInputStream(uri)));

		// Discarding and confirming the dialog should empty both the tree list and the person
		// table.
		menu(activity).performIdentifierAction(R.id.action_discard, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		SQLiteDatabase db = new FTDBHelper(context).getWritableDatabase();
		assertEquals(0, new FamilyTreeListTable(db).getAllNames().size());
		assertEquals(0, new PersonTable(db).getAllPersons().size());

		// The file is named one letter short of Smith.sfb, and its bytes must stay 1, 2, 3 after
		// the import, so the import leaves other files in the cache alone.
		File otherShare = new File(context.getCacheDir(), "Smit.sfb");
		Files.write(otherShare.toPath(), new byte[] { 1, 2, 3 });
		importFile(activity, kept);

		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(otherShare.toPath()));
		// The helper wraps toast text in a quote and a space on each side.
		assertEquals("\" " + activity.getString(R.string.validation_import_success) + " \"", toast());
		View row = ((ListView) activity.findViewById(R.id.familylistviewId)).getChildAt(0);
		assertEquals(TREE, ((TextView) row.findViewById(R.id.nameTextViewId)).getText().toString());
		// The count of 3 shows that John, Adam and Eve all came back.
		assertEquals("3", ((TextView) row.findViewById(R.id.countviewId)).getText().toString());
		PersonTable pt = new PersonTable(db);
		// The unique id is read from the imported tree row instead of reusing the seeded one.
		String uid = new FamilyTreeListTable(db).getFTListName(TREE).getUniqueId();
		assertEquals("Adam:1/1/1950", pt.getFather("John", "5/3/1980", uid));
		assertEquals("Eve:2/2/1952", pt.getMother("John", "5/3/1980", uid));
		assertEquals("Eve:2/2/1952", pt.getSpouse("Adam", "1/1/1950", uid));
		// Children come back as a list whose string form holds the "name:dob" entries.
		assertEquals("[John:5/3/1980]", pt.getChildren("Eve", "2/2/1952", uid).toString());
		assertEquals("9/9/2009", pt.getDod("Eve", "2/2/1952", uid));
		assertArrayEquals(photo, pt.getPhoto("John", "5/3/1980", uid));

		File junk = new File(context.getExternalFilesDir(null), "junk.sfb");
		byte[] bytes = new byte[100];
		// Seed 7 makes the 100 junk bytes the same on every run, and they should fail to import.
		new Random(7).nextBytes(bytes);
		Files.write(junk.toPath(), bytes);
		importFile(activity, junk);
		assertEquals("\" " + activity.getString(R.string.validation_import_failure) + " \"", toast());
	}

	@Test
	public void brokenTreeFileImportsNothing() throws Exception {
		ListActivity activity = Robolectric.setupActivity(ListActivity.class);
		settle();
		// a file made as the export makes it, whose second person lacks the required sex
		JSONObject xan = new JSONObject().put("personName", "Xan").put("dateOfBirth", "1/1/1990").put("shortName", "X").put("sex", "Male");
		JSONObject yul = new JSONObject().put("personName", "Yul").put("dateOfBirth", "2/2/1992").put("shortName", "Y");
		JSONObject tree = new JSONObject().put("ftName", "Broken").put("personName", "Xan").put("dateOfBirth", "1/1/1990")
				.put("uniqueId", "u1").put("FamilyTree", new JSONArray().put(xan).put(yul));
		// writeToDataFile is expected to leave Broken.json in the working directory, which is then
		// encrypted and copied in as Broken.sfb.
		DBUtilities.writeToDataFile(activity, tree, "Broken");
		File kept = new File(context.getExternalFilesDir(null), "Broken.sfb");
		Files.copy(EncDecFile.encryptFile(activity, new File("Broken.json")).toPath(), kept.toPath());

		importFile(activity, kept);

		assertEquals("\" " + activity.getString(R.string.validation_import_failure) + " \"", toast());
		SQLiteDatabase db = new FTDBHelper(context).getWritableDatabase();
		// Xan is complete, yet neither the tree row nor any person may be stored, so a failed
		// import adds nothing at all.
		assertNull(new FamilyTreeListTable(db).getFTListName("Broken"));
		assertEquals(0, new PersonTable(db).getAllPersons().size());
	}
}
