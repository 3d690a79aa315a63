/*
 * Drives ListActivity under Robolectric against the database from FTDBHelper, seeding trees and
 * persons directly through FamilyTreeListTable and PersonTable, then clicking rows, checkboxes,
 * toolbar and drawer items and dialog buttons as a user would. After each action the main looper
 * is drained, so posted work and dialog callbacks have run before anything is asserted. Results
 * are read back from the list rows, the "MyPrefs" preferences, started intents, toasts and the
 * tables themselves. The helpers at the end find a row by its shown tree name, and those that
 * click it fail with a null pointer when the name is not on screen.
 */
package loka.newthoughts.familytree1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.helper.FTHelper;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

	/**
	 * Rows written through this handle are what ListActivity shows once start() runs, and the
	 * tests read the activity's changes back through it.
	 */
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// background work of the app's AsyncTasks runs at once on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Gives every data source an empty media info, so any MediaPlayer the screens prepare
		// works under the shadow instead of failing for an unknown source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// Opening the database writable creates both tables, so addTree can insert before any
		// activity exists.
		db = new FTDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Registers an activity that takes ACTION_VIEW for the sms scheme in the default category;
	 * until this runs, the sms action finds no app and only toasts validation_phone_app.
	 */
	private static void smsApp() {
		ComponentName cn = new ComponentName("sms.app", "Messages");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("sms");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
	}

	/**
	 * Relies on each test starting with no trees: the empty text shows, and the drawer offers six
	 * items.
	 */
	@Test
	public void startsOnEmptyTreeList() {
		ListActivity activity = Robolectric.setupActivity(ListActivity.class);

		TextView empty = (TextView) activity.findViewById(R.id.emptyListTextViewId);
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(activity.getString(R.string.empty_list), empty.getText().toString());
		NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_view);
		assertEquals(6, nav.getMenu().size());
	}

	/**
	 * The fab and action_new open the same name dialog; an empty name or one already used leaves
	 * it open with an error on the input, and an accepted name is listed and saved as the current
	 * tree.
	 */
	@Test
	public void newTreeAsksForAFreeNameAndBecomesCurrent() {
		ListActivity a = start();
		a.findViewById(R.id.fab).performClick();
		AlertDialog d = dialog();
		input(d).setText("Smith");
		ok(d);
		assertFalse(d.isShowing());

		menu(a, R.id.action_new);
		d = dialog();
		// OK with nothing typed gives the validation_save_name error.
		ok(d);
		assertEquals(a.getString(R.string.validation_save_name), input(d).getError().toString());
		input(d).setText("Smith");
		ok(d);
		assertEquals(a.getString(R.string.validation_save_name_already_exists), input(d).getError().toString());
		assertTrue(d.isShowing());
		input(d).setText("Jones");
		ok(d);
		assertFalse(d.isShowing());

		// A new tree has no persons, so its row counts "0".
		assertEquals("0", ((TextView) row(a, "Jones").findViewById(R.id.countviewId)).getText().toString());
		SharedPreferences prefs = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		assertEquals("Jones", prefs.getString("YOU_LIST_NAME", null));
		assertEquals(new FamilyTreeListTable(db).getFTListName("Jones").getUniqueId(),
				prefs.getString("FAMILY_UNIQUEID", null));

		nav(a, R.id.nav_new_familytree_id);
		// The drawer's new-tree item opens a fresh dialog rather than reshowing the last one.
		assertTrue(dialog() != d && dialog().isShowing());
	}

	/**
	 * The tree's uid is stored in the preferences before MainActivity starts, and MainActivity
	 * built from that same intent titles its action bar with the tree name once the looper is
	 * idle.
	 */
	@Test
	public void tappingARowOpensTheTree() {
		String uid = addTree("Smith", "Ann");
		ListActivity a = start();
		row(a, "Smith").findViewById(R.id.familyListLayoutId).performClick();

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(uid, a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
				.getString("FAMILY_UNIQUEID", null));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title);
		assertEquals("Smith", title.getText().toString());
	}

	@Test
	public void renameKeepsThePersons() {
		// An opening person whose name holds an apostrophe goes through both the rename and the
		// later lookup by name.
		String uid = addTree("Smith", "O'Neil", "Bob");
		new FamilyTreeListTable(db).updateFT("Smith", "O'Neil", "01/02/1970", uid);
		addTree("Jones");
		ListActivity a = start();
		check(a, "Smith", "Jones");
		// Starting the screen and checking the tree leaves a json file named after the tree in the
		// files dir, which the rename must remove.
		File json = new File(a.getFilesDir(), "Smith.json");
		assertTrue(json.exists());
		menu(a, R.id.action_rename);
		// Two checked trees are refused; the app's toasts wrap the message as quote, space, text,
		// space, quote.
		assertEquals("\" Please select only one Family Tree to rename. \"", toast());

		// A second click unchecks the other tree, leaving exactly one tree to rename.
		check(a, "Jones");
		menu(a, R.id.action_rename);
		AlertDialog d = dialog();
		input(d).setText("Smythe");
		ok(d);

		assertNull(row(a, "Smith"));
		assertFalse(json.exists());
		// The count of 2 shows that both persons stayed with the tree under its new name.
		assertEquals("2", ((TextView) row(a, "Smythe").findViewById(R.id.countviewId)).getText().toString());
		// the renamed tree still opens on its person
		row(a, "Smythe").findViewById(R.id.familyListLayoutId).performClick();
		SharedPreferences prefs = a.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Both preferences are compared in one string; an unchanged uid shows the persons kept
		// their tree id, and the name shows the tree still opens on its chosen person.
		assertEquals(uid + " O'Neil", prefs.getString("FAMILY_UNIQUEID", null) + " "
				+ prefs.getString("YOU_FULL_NAME", null));
	}

	/**
	 * With two trees checked, discard asks under the plural title and removes their rows, their
	 * persons and their json and sfb files while the unchecked tree stays; delete-all then empties
	 * the list, and with nothing left it only toasts.
	 */
	@Test
	public void deleteRemovesRowsPersonsAndFiles() {
		String smith = addTree("Smith", "Ann");
		String jones = addTree("Jones", "Bob");
		addTree("Brown");
		ListActivity a = start();
		check(a, "Smith", "Jones");
		File json = new File(a.getFilesDir(), "Smith.json");
		File sfb = new File(a.getCacheDir(), "Smith.sfb");
		// The sfb file in the cache dir exists as soon as the screen has loaded the checked tree.
		assertTrue(json.exists() && sfb.exists());

		menu(a, R.id.action_discard);
		yes(a.getString(R.string.action_eraze_strs));
		assertNull(row(a, "Smith"));
		assertNull(row(a, "Jones"));
		assertTrue(row(a, "Brown") != null);
		PersonTable pt = new PersonTable(db);
		assertEquals(0, pt.getAllPersonsCount(smith) + pt.getAllPersonsCount(jones));
		assertFalse(json.exists() || sfb.exists() || new File(a.getCacheDir(), "Jones.sfb").exists());

		nav(a, R.id.nav_delete_all_familytrees_id);
		yes(a.getString(R.string.action_eraze_strs));
		assertEquals(0, new FamilyTreeListTable(db).getAllNames().size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyListTextViewId).getVisibility());

		nav(a, R.id.nav_delete_all_familytrees_id);
		assertEquals(quoted(a, R.string.validation_no_trees), toast());
	}

	/**
	 * A merge needs two checked trees that share a person with the same name and date of birth;
	 * afterwards each tree holds every member of both.
	 */
	@Test
	public void mergeGivesBothTreesAllMembers() {
		String smith = addTree("Smith", "Ann", "Bob");
		String jones = addTree("Jones", "Ann", "Cid");
		addTree("Brown");
		addTree("Green", "Dan");
		ListActivity a = start();
		check(a, "Smith");
		menu(a, R.id.action_merge);
		// One checked tree is refused before any merging.
		assertEquals(quoted(a, R.string.merge_validation_no_two_families), toast());

		check(a, "Jones");
		menu(a, R.id.action_merge);
		assertEquals(quoted(a, R.string.merge_successful), toast());
		// The TreeSet sorts and would hide a duplicated name, so it is the row count of 3 below
		// that shows the shared person was not copied twice.
		assertEquals("[Ann, Bob, Cid]", names(smith));
		assertEquals("[Ann, Bob, Cid]", names(jones));
		assertEquals("3", ((TextView) row(a, "Jones").findViewById(R.id.countviewId)).getText().toString());

		check(a, "Smith", "Brown");
		menu(a, R.id.action_merge);
		// A tree without members is named in the message through the string's format argument.
		assertEquals("\" " + a.getString(R.string.merge_validation_zero_members, "Brown") + " \"", toast());

		check(a, "Smith", "Green");
		menu(a, R.id.action_merge);
		// The only person of that tree has the same birth date but a different name, so no match
		// is found.
		assertEquals(quoted(a, R.string.merge_validation_no_match), toast());
	}

	/**
	 * A checked tree whose members lack a phone or e-mail only toasts; otherwise the numbers or
	 * addresses of every checked tree's members go into one sms or mailto intent.
	 */
	@Test
	public void smsAndEmailGoToTheCheckedMembers() {
		String smith = addTree("Smith");
		person(smith, "Ann", "111", "ann@mail.example");
		String jones = addTree("Jones");
		person(jones, "Bob", "222", "bob@mail.example");
		addTree("Brown", "Cid");
		ListActivity a = start();
		check(a, "Brown");
		menu(a, R.id.action_sms);
		assertEquals(quoted(a, R.string.validation_sms_no_phone), toast());
		menu(a, R.id.action_email);
		assertEquals(quoted(a, R.string.validation_email_no_id), toast());

		check(a, "Smith", "Jones");
		menu(a, R.id.action_sms);
		assertEquals(quoted(a, R.string.validation_phone_app), toast());
		// With no sms app the activity starts nothing, so no intent is recorded.
		assertNull(shadowOf(a).getNextStartedActivity());
		smsApp();
		menu(a, R.id.action_sms);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		// Numbers follow the order of the checked trees and are joined by a comma and a space.
		assertEquals("sms:111, 222", sms.getDataString());

		Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:ann@mail.example, bob@mail.example"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "mail.app";
		info.activityInfo.name = "Mail";
		// The resolve info answers only this exact mailto intent, so the filterEquals check below
		// proves action and data match exactly.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(mail, info);
		menu(a, R.id.action_email);
		assertTrue(mail.filterEquals(shadowOf(a).getNextStartedActivity()));
	}

	/**
	 * The market intent is started at first; once checkActivities is on, Robolectric throws
	 * ActivityNotFoundException for an intent that resolves nowhere, and the screen answers with
	 * its failure toast.
	 */
	@Test
	public void rateOpensTheStorePage() {
		ListActivity a = start();
		nav(a, R.id.nav_rate);
		Intent market = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=loka.newthoughts.familytree1", market.getDataString());

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		nav(a, R.id.nav_rate);
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The about screen shows the app name and version, and its link opens an https page in a VIEW
	 * intent.
	 */
	@Test
	public void aboutShowsNameVersionAndBlogLink() {
		ListActivity a = start();
		nav(a, R.id.nav_about);
		Intent intent = shadowOf(a).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("Family Tree", ((TextView) about.findViewById(R.id.aboutTitleId)).getText().toString());
		assertEquals("Version : 2.9", ((TextView) about.findViewById(R.id.aboutVersionId)).getText().toString());
		about.findViewById(R.id.aboutLinkId).performClick();
		Intent browser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https", browser.getData().getScheme());
	}

	/**
	 * With the drawer open, back only closes it and shows no toast; then a first press warns and a
	 * second press finishes the activity.
	 */
	@Test
	public void backClosesDrawerThenNeedsTwoPresses() {
		ListActivity a = start();
		DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
		drawer.openDrawer(GravityCompat.START, false);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		a.onBackPressed();
		// let the closing slide run its course and draw a frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = a.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		assertNull(ShadowToast.getLatestToast());

		a.onBackPressed();
		assertEquals(a.getString(R.string.pressAgainMsg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	// ---- rules the jobs rest on

	@Test
	public void checkboxesShowTheSelectionActionsWhileATreeIsChecked() {
		addTree("Smith");
		addTree("Jones");
		ListActivity a = start();
		Menu menu = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		int[] actions = { R.id.menu_item_share, R.id.action_sms, R.id.action_email, R.id.action_merge,
				R.id.action_rename, R.id.action_discard };
		// Smith is clicked twice and so ends unchecked, leaving one tree checked, which is enough
		// to show every selection action.
		check(a, "Smith", "Jones", "Smith");
		for (int id : actions)
			assertTrue(menu.findItem(id).isVisible());
		// Unchecking the last checked tree hides every selection action again.
		check(a, "Jones");
		for (int id : actions)
			assertFalse(menu.findItem(id).isVisible());
	}

	/**
	 * One checked tree gets the singular title, and No leaves the tree and its one person in
	 * place.
	 */
	@Test
	public void deletingOneTreeAsksInTheSingularAndNoKeepsIt() {
		addTree("Smith", "Ann");
		ListActivity a = start();
		check(a, "Smith");
		menu(a, R.id.action_discard);
		AlertDialog d = dialog();
		assertEquals(a.getString(R.string.action_eraze_str),
				((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());
		assertEquals("1", ((TextView) row(a, "Smith").findViewById(R.id.countviewId)).getText().toString());
	}

	/**
	 * Cancelling delete-all must not leave a tree marked, so the later discard takes only the tree
	 * checked after it.
	 */
	@Test
	public void deleteAfterCancelledDeleteAllTakesOnlyTheCheckedTree() {
		addTree("Smith");
		addTree("Jones");
		ListActivity a = start();
		// Two clicks leave this tree unchecked before delete-all is tried.
		check(a, "Smith", "Smith");
		nav(a, R.id.nav_delete_all_familytrees_id);
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		check(a, "Jones");
		menu(a, R.id.action_discard);
		yes(a.getString(R.string.action_eraze_str));
		assertNull(row(a, "Jones"));
		assertTrue(row(a, "Smith") != null);
	}

	/**
	 * In one tree a couple are each other's spouse; in the other the same woman, with a phone, has
	 * a child whose mother is set; after the merge both trees give the child the father, the
	 * father the child, and the woman both the spouse and the phone.
	 */
	@Test
	public void mergeLinksAChildToTheSpouseFromTheOtherTree() {
		String smith = addTree("Smith");
		PersonTable pt = new PersonTable(db);
		pt.insertPerson("Ann", "01/02/1970", null, "Female", null, null, null, null, null, null, null,
				null, "Bob:03/04/1968", null, null, null, smith);
		pt.insertPerson("Bob", "03/04/1968", null, "Male", null, null, null, null, null, null, null,
				null, "Ann:01/02/1970", null, null, null, smith);
		String jones = addTree("Jones");
		ArrayList<String> kids = new ArrayList<String>();
		kids.add("Cid:05/06/1995");
		pt.insertPerson("Ann", "01/02/1970", null, "Female", null, null, null, "111", null, null, null,
				null, null, null, null, kids, jones);
		pt.insertPerson("Cid", "05/06/1995", null, "Male", null, null, null, null, null, null, null,
				null, null, null, "Ann:01/02/1970", null, jones);
		assertTrue(FTHelper.mergeFamilies(db, pt.getAllPersons(smith), pt.getAllPersons(jones)));
		for (String uid : new String[] { smith, jones }) {
			assertEquals("Bob:03/04/1968 Ann:01/02/1970", pt.getFather("Cid", "05/06/1995", uid) + " "
					+ pt.getMother("Cid", "05/06/1995", uid));
			assertEquals("[Cid:05/06/1995]", pt.getChildren("Bob", "03/04/1968", uid).toString());
			assertEquals("Bob:03/04/1968 111", pt.getSpouse("Ann", "01/02/1970", uid) + " "
					+ pt.getPhone1("Ann", "01/02/1970", uid));
		}
	}

	@Test
	public void smsTakesOnePhonePerPersonOnce() {
		String smith = addTree("Smith");
		person(smith, "Ann", "111", null);
		person(smith, "Bob", "111", null);
		new PersonTable(db).insertPerson("Cid", "01/02/1970", null, "Male", null, null, null, "", "333",
				null, null, null, null, null, null, null, smith);
		ListActivity a = start();
		check(a, "Smith");
		smsApp();
		menu(a, R.id.action_sms);
		assertEquals("sms:111, 333", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void backAfterThreeSecondsAsksAgain() throws Exception {
		ListActivity a = start();
		a.onBackPressed();
		Thread.sleep(3100);
		ShadowToast.reset();
		a.onBackPressed();
		assertEquals(a.getString(R.string.pressAgainMsg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	// ---- helpers

	private ListActivity start() {
		// setupActivity runs create through resume; the idle then runs posted work such as loading
		// the list.
		ListActivity a = Robolectric.setupActivity(ListActivity.class);
		idle();
		return a;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String addTree(String tree, String... persons) {
		// Each tree gets a random uid, which links its persons; the row is stored with no opening
		// person or birth date.
		String uid = UUID.randomUUID().toString();
		new FamilyTreeListTable(db).updateFT(tree, null, null, uid);
		for (String name : persons)
			person(uid, name, null, null);
		return uid;
	}

	private void person(String uid, String name, String phone, String email) {
		// Every helper person shares one birth date and sex, so persons of different trees match
		// only when their names do.
		new PersonTable(db).insertPerson(name, "01/02/1970", null, "Female", null, null, email,
				phone, null, null, null, null, null, null, null, null, uid);
	}

	private String names(String uid) {
		// Sorted and without duplicates, so row order does not matter.
		TreeSet<String> names = new TreeSet<String>();
		for (Person p : new PersonTable(db).getAllPersons(uid))
			names.add(p.getPersonName());
		return names.toString();
	}

	private static View row(ListActivity a, String tree) {
		ListView list = (ListView) a.findViewById(R.id.familylistviewId);
		// Only the rows the ListView has laid out are searched; a name that is not on screen
		// returns null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (tree.equals(((TextView) r.findViewById(R.id.nameTextViewId)).getText().toString()))
				return r;
		}
		return null;
	}

	private static void check(ListActivity a, String... trees) {
		for (String tree : trees) {
			// Each click toggles the checkbox, so a name given twice ends unchecked.
			row(a, tree).findViewById(R.id.checkboxviewId).performClick();
			idle();
		}
	}

	private static void menu(ListActivity a, int id) {
		((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static void nav(ListActivity a, int id) {
		((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	private static AlertDialog dialog() {
		// The most recent dialog shown by any code, so each call must follow the action that
		// opened it.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static EditText input(AlertDialog d) {
		return (EditText) d.findViewById(R.id.userInput);
	}

	private static void ok(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void yes(String title) {
		AlertDialog d = dialog();
		// The title tells the singular delete confirmation from the plural one before Yes is
		// pressed.
		assertEquals(title, ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
		ok(d);
	}

	private static String toast() {
		// The app's own toast layout holds the text in toastMessageId, where the quoted form
		// appears.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessageId))
				.getText().toString();
	}

	private static String quoted(Context c, int id) {
		// Rebuilds that toast form from a string resource so assertions compare whole texts.
		return "\" " + c.getString(id) + " \"";
	}
}
