/*
 * Robolectric tests of the person screens (you, father, mother, spouse, child and sibling) as
 * reached from MainActivity's family view: the order of field checks, what a save writes to
 * PersonTable and the tree list, how links between relatives are made and kept through renames,
 * when discard is offered and what it removes, the date pickers and date rules, and what a change
 * of sex rewrites. Before each test newTree records an empty tree and preferences with no current
 * person. The open helper builds a fresh MainActivity, taps a slot by id or a text by its prefix,
 * checks which screen was started and builds that screen; save fills name, birth date and short
 * name and taps save. Persons are keyed as "name:dob" strings, and every table call uses the
 * tree's family id.
 */
package loka.newthoughts.familytree1;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.helper.FTHelper;

@RunWith(RobolectricTestRunner.class)
public class PersonScreensTest {

	/**
	 * Name of the tree recorded by newTree and read back through FamilyTreeListTable.
	 */
	private static final String TREE = "Smiths";
	/**
	 * Family id the screens save under; every PersonTable call here passes it.
	 */
	private static final String ID = "5b0e7c2a-tree";
	/**
	 * Keys in the "name:dob" form the table returns for links; YOU is what the you() helper saves.
	 */
	private static final String YOU = "John Smith:5/3/1980";
	private static final String TOM = "Tom Smith:1/2/1950";
	private static final String MARY = "Mary Smith:4/4/1952";
	private static final String JANE = "Jane Smith:7/7/1982";
	private Context ctx;
	private PersonTable pt;
	private FamilyTreeListTable lt;

	@Before
	public void newTree() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ctx = RuntimeEnvironment.getApplication();
		pt = new PersonTable(new FTDBHelper(ctx).getWritableDatabase());
		lt = new FamilyTreeListTable(new FTDBHelper(ctx).getWritableDatabase());
		// as ListActivity's new-tree dialog leaves it
		lt.updateFT(TREE, null, null, ID);
		// No current full name or birth date, so the first save on YourActivity creates the tree's
		// own person.
		ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
				.putString("YOU_LIST_NAME", TREE).putString("YOU_FULL_NAME", null)
				.putString("YOU_DOB", null).putString("FAMILY_UNIQUEID", ID).commit();
	}

	private MainActivity main() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the main activity's posted work so its slots show the stored relatives before they
		// are read or tapped.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** Taps the view of a fresh MainActivity found by id or by the start of its text. */
	private <T extends Activity> T open(Object view, Class<T> cls) {
		MainActivity m = main();
		// An Integer finds a view by id; a String takes the first TextView under the content view
		// whose text starts with it, and get(0) throws when none does.
		View v = view instanceof Integer ? m.findViewById((Integer) view) : texts(m.findViewById(android.R.id.content), (String) view).get(0);
		v.performClick();
		Intent intent = shadowOf(m).getNextStartedActivity();
		// Fails at once if the tap started another screen than cls.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(intent, cls);
	}

	private <T extends Activity> T start(Intent intent, Class<T> cls) {
		// setup runs the whole start-up lifecycle, and the idle after it lets the screen's posted
		// loading finish.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** TextViews under v whose text starts with prefix. */
	private static List<TextView> texts(View v, String prefix) {
		List<TextView> found = new ArrayList<>();
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix))
			found.add((TextView) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(texts(((ViewGroup) v).getChildAt(i), prefix));
		return found;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null means the field has no error set.
		return e == null ? null : e.toString();
	}

	/**
	 * Only the three fields are set; every other field keeps what the screen loaded or the test
	 * typed, then save runs its checks.
	 */
	private static <T extends Activity> T save(T a, String name, String dob, String shortName) {
		type(a, R.id.nameEditText, name);
		type(a, R.id.dobEditText, dob);
		type(a, R.id.shortNameEditText, shortName);
		shadowOf(a).clickMenuItem(R.id.action_save);
		return a;
	}

	private static String[] key(String k) {
		// "name:dob" splits into {name, dob}; the test names and dates contain no colon.
		return k.split(":");
	}

	private void you() {
		// Saves the tree's own person with the screen's default sex, which the sex-change test
		// shows is male.
		save(open(R.id.mainImageButtonId, YourActivity.class), "John Smith", "5/3/1980", "John");
	}

	private List<String> children(String k) {
		return pt.getChildren(key(k)[0], key(k)[1], ID);
	}

	private static List<String> sorted(List<String> list) {
		// Sorts in place; used where a re-dated child moves within the stored order.
		Collections.sort(list);
		return list;
	}

	private String slot(int id) {
		// A fresh MainActivity each time, so the slot reflects what is stored now.
		return text(main(), id);
	}

	@Test
	public void savingYourselfChecksEachFieldInTurnThenStoresAllAndARenameKeepsEveryLink() {
		YourActivity y = open(R.id.mainImageButtonId, YourActivity.class);
		// Each row holds name, birth date, the field expected to show the error, and the message.
		// Short name is always empty, so each row fails at the first check it has not yet met,
		// proving the order: name, empty birth date, date format, date not after today, short
		// name.
		Object[][] steps = {
				{"", "", R.id.nameEditText, R.string.validation_name},
				{"Ann Smith", "", R.id.dobEditText, R.string.validation_dob},
				{"Ann Smith", "1980-03-05", R.id.dobEditText, R.string.validation_dob_format},
				{"Ann Smith", "5/3/2999", R.id.dobEditText, R.string.validation_dob_date},
				{"Ann Smith", "5/3/1980", R.id.shortNameEditText, R.string.validation_shortName}};
		for (Object[] step : steps) {
			save(y, (String) step[0], (String) step[1], "");
			assertEquals(y.getString((Integer) step[3]), error(y, (Integer) step[2]));
		}
		// No failing save wrote a person or pointed the tree at anyone.
		assertEquals(0, pt.getAllPersonsCount(ID));
		assertNull(lt.getFTListName(TREE).getPersonName());

		y.findViewById(R.id.radioButtonFemale).performClick();
		((CheckBox) y.findViewById(R.id.checkAliveId)).setChecked(false);
		type(y, R.id.isAliveEditText, "1/1/2020");
		// Sets the photo directly, without the camera or gallery.
		y.fy1.setPhoto(new BitmapDrawable(y.getResources(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		type(y, R.id.emailEditText, "ann@example.org");
		type(y, R.id.phoneEditText, "555 0101");
		type(y, R.id.phoneEditText2, "555 0102");
		type(y, R.id.addressEditText, "1 Elm Road");
		type(y, R.id.hobbiesEditText, "chess");
		type(y, R.id.descEditText, "eldest");
		save(y, "Ann Smith", "5/3/1980", "Ann");
		// The toast wraps its text as quote, space, text, space, quote.
		assertEquals("\" Saved \"", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessageId)).getText().toString());
		Person p = pt.getPerson("Ann Smith", "5/3/1980", ID);
		assertEquals(asList("Ann", "female", "ann@example.org", "555 0101", "555 0102", "1 Elm Road", "chess", "eldest"),
				asList(p.getShortName(), p.getSex(), p.getEmail(), p.getPhone1(), p.getPhone2(), p.getAddress(), p.getHobbies(), p.getDesc()));
		assertEquals("1/1/2020", pt.getDod("Ann Smith", "5/3/1980", ID));
		assertNotNull(p.getPhoto());
		FTListName tree = lt.getFTListName(TREE);
		// The first save of the tree's own person records its name and birth date on the tree.
		assertEquals("Ann Smith:5/3/1980", tree.getPersonName() + ":" + tree.getPersonDOB());

		// A father, a spouse and a child are added so the rename below must carry every link.
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Bob Jones", "2/2/1979", "Bob");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Kim Jones", "3/3/2005", "Kim");
		// the screen opens on what was saved
		y = open(R.id.mainImageViewId, YourActivity.class);
		assertEquals(asList("Ann Smith", "5/3/1980", "Ann", "1/1/2020", "ann@example.org", "eldest"), asList(text(y, R.id.nameEditText),
				text(y, R.id.dobEditText), text(y, R.id.shortNameEditText), text(y, R.id.isAliveEditText), text(y, R.id.emailEditText), text(y, R.id.descEditText)));
		assertTrue(((CompoundButton) y.findViewById(R.id.radioButtonFemale)).isChecked());
		assertFalse(((CheckBox) y.findViewById(R.id.checkAliveId)).isChecked());

		// Changing both name and birth date changes the key; the old row goes and every link, from
		// both ends, points to the new key.
		save(y, "Ann Jones", "6/3/1980", "Ann");
		String ann = "Ann Jones:6/3/1980";
		assertNull(pt.getPerson("Ann Smith", "5/3/1980", ID));
		assertEquals(TOM, pt.getFather("Ann Jones", "6/3/1980", ID));
		assertEquals(asList(ann), children(TOM));
		assertEquals("Bob Jones:2/2/1979", pt.getSpouse("Ann Jones", "6/3/1980", ID));
		assertEquals(ann, pt.getSpouse("Bob Jones", "2/2/1979", ID));
		assertEquals(asList("Kim Jones:3/3/2005"), children(ann));
		assertEquals(ann, pt.getMother("Kim Jones", "3/3/2005", ID));
		tree = lt.getFTListName(TREE);
		assertEquals(ann, tree.getPersonName() + ":" + tree.getPersonDOB());
		// The family view's slot starts with the short name followed by " - ".
		assertTrue(slot(R.id.mainImageViewId).startsWith("Ann - "));
	}

	@Test
	public void fatherIsLinkedAsYourFatherAndYourMothersHusband() {
		you();
		save(open(R.id.motherImageViewId, MotherActivity.class), "Mary Smith", "4/4/1952", "Mary");
		FatherActivity f = open(R.id.fatherImageViewId, FatherActivity.class);
		// The father's sex is not asked for; the save stores male.
		assertEquals(View.GONE, f.findViewById(R.id.radioSex).getVisibility());
		save(f, "Tom Smith", "1/2/1950", "Tom");
		assertEquals(TOM, pt.getFather("John Smith", "5/3/1980", ID));
		assertEquals("male", pt.getSex("Tom Smith", "1/2/1950", ID));
		// Saving the father also links him and the already-stored mother as each other's spouse.
		assertEquals(asList(MARY, TOM), asList(pt.getSpouse("Tom Smith", "1/2/1950", ID), pt.getSpouse("Mary Smith", "4/4/1952", ID)));
		// You become a child of both parents.
		assertEquals(asList(YOU), children(TOM));
		assertEquals(asList(YOU), children(MARY));
		assertTrue(slot(R.id.fatherImageViewId).startsWith("Tom - "));

		f = open(R.id.fatherImageViewId, FatherActivity.class);
		assertEquals("Tom Smith", text(f, R.id.nameEditText));
		// Renaming the father rewrites your father link, the mother's spouse link and his children
		// list.
		save(f, "Thomas Smith", "1/2/1950", "Tom");
		String thomas = "Thomas Smith:1/2/1950";
		assertNull(pt.getPerson("Tom Smith", "1/2/1950", ID));
		assertEquals(thomas, pt.getFather("John Smith", "5/3/1980", ID));
		assertEquals(asList(MARY, thomas), asList(pt.getSpouse("Thomas Smith", "1/2/1950", ID), pt.getSpouse("Mary Smith", "4/4/1952", ID)));
		assertEquals(asList(YOU), children(thomas));
	}

	@Test
	public void motherIsLinkedAsYourMotherAndYourFathersWife() {
		you();
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		save(open(R.id.motherImageViewId, MotherActivity.class), "Mary Smith", "4/4/1952", "Mary");
		assertEquals(MARY, pt.getMother("John Smith", "5/3/1980", ID));
		assertEquals("female", pt.getSex("Mary Smith", "4/4/1952", ID));
		// Tom's spouse, then Mary's, linked whichever parent was saved first.
		assertEquals(asList(MARY, TOM), asList(pt.getSpouse("Tom Smith", "1/2/1950", ID), pt.getSpouse("Mary Smith", "4/4/1952", ID)));
		assertEquals(asList(YOU), children(MARY));
		assertEquals(asList(YOU), children(TOM));
		assertTrue(slot(R.id.motherImageViewId).startsWith("Mary - "));
	}

	@Test
	public void spouseIsLinkedBothWaysWithTheOppositeSex() {
		you();
		SpouseActivity s = open(R.id.spouseImageViewId, SpouseActivity.class);
		// The spouse's sex is not asked for; it is stored as the opposite of yours, female for the
		// male default.
		assertEquals(View.GONE, s.findViewById(R.id.radioSex).getVisibility());
		save(s, "Jane Smith", "7/7/1982", "Jane");
		assertEquals(JANE, pt.getSpouse("John Smith", "5/3/1980", ID));
		assertEquals(YOU, pt.getSpouse("Jane Smith", "7/7/1982", ID));
		assertEquals("female", pt.getSex("Jane Smith", "7/7/1982", ID));
		assertTrue(slot(R.id.spouseImageViewId).startsWith("Jane - "));
	}

	@Test
	public void childrenAreLinkedToYouAndYourSpouseAndCanBeEdited() {
		you();
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Jane");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Sean O'Brien", "1/1/2010", "Sean");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Amy Smith", "2/2/2012", "Amy");
		// Children are listed in the order they were added.
		List<String> both = asList("Sean O'Brien:1/1/2010", "Amy Smith:2/2/2012");
		assertEquals(both, children(YOU));
		assertEquals(both, children(JANE));
		for (String child : both)
			assertEquals(asList(YOU, JANE), asList(pt.getFather(key(child)[0], key(child)[1], ID), pt.getMother(key(child)[0], key(child)[1], ID)));

		// tapping the child's name in the family view opens it for editing
		ChildActivity c = open("Sean - ", ChildActivity.class);
		assertEquals("Sean O'Brien", text(c, R.id.nameEditText));
		// Re-dating the child changes its key; both parents' lists hold the new key.
		save(c, "Sean O'Brien", "1/1/2011", "Sean");
		List<String> edited = asList("Amy Smith:2/2/2012", "Sean O'Brien:1/1/2011");
		assertEquals(edited, sorted(children(YOU)));
		assertEquals(edited, sorted(children(JANE)));
		assertNull(pt.getPerson("Sean O'Brien", "1/1/2010", ID));
		assertEquals(YOU, pt.getFather("Sean O'Brien", "1/1/2011", ID));
		// The family view's child row shows each child once, with no entry left from the old key.
		ViewGroup row = (ViewGroup) main().findViewById(R.id.bottomlinear);
		assertEquals(1, texts(row, "Sean - ").size());
		assertEquals(1, texts(row, "Amy - ").size());
	}

	@Test
	public void siblingIsLinkedToYourParents() {
		you();
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		save(open(R.id.motherImageViewId, MotherActivity.class), "Mary Smith", "4/4/1952", "Mary");
		save(open(R.id.addSiblingButtonId, SiblingActivity.class), "Lucy Smith", "9/9/1983", "Lucy");
		// A sibling gets your father and mother as parents and joins both parents' children.
		assertEquals(asList(TOM, MARY), asList(pt.getFather("Lucy Smith", "9/9/1983", ID), pt.getMother("Lucy Smith", "9/9/1983", ID)));
		assertEquals(asList(YOU, "Lucy Smith:9/9/1983"), children(TOM));
		assertEquals(asList(YOU, "Lucy Smith:9/9/1983"), children(MARY));
		// The family view's inner sibling row shows the new sibling once.
		assertEquals(1, texts(main().findViewById(R.id.innersiblinglinear), "Lucy - ").size());
	}

	@Test
	public void aChildOfAParentWhoseSpouseIsStoredEmptyCanBeReDated() {
		you();
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		// an imported tree stores a missing spouse as empty; Tom is made current, as a search does
		pt.updateSpouse("Tom Smith", "1/2/1950", "", ID);
		ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("YOU_FULL_NAME", "Tom Smith").putString("YOU_DOB", "1/2/1950").commit();
		// Tom is now current, so his children row shows you; the child screen opened from it
		// re-dates you.
		save(open("John - ", ChildActivity.class), "John Smith", "6/3/1980", "John");
		// Re-dating still updates Tom's children and your father link although his spouse is
		// stored empty.
		assertEquals(asList("John Smith:6/3/1980"), children(TOM));
		assertEquals(TOM, pt.getFather("John Smith", "6/3/1980", ID));
	}

	@Test
	public void aSpouseWithChildrenAndAChildAreSavedWhenYourSexIsNotRecorded() {
		you();
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Jane");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Sean Smith", "1/1/2010", "Sean");
		// Your sex is cleared in the table, so the saves below cannot read it.
		pt.updateSex("John Smith", "5/3/1980", null, ID);
		// Only the short name changes; the spouse is saved without disturbing the child's parents.
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Janey");
		assertEquals("Janey", pt.getShortName("Jane Smith", "7/7/1982", ID));
		assertEquals(asList(YOU, JANE), asList(pt.getFather("Sean Smith", "1/1/2010", ID), pt.getMother("Sean Smith", "1/1/2010", ID)));
		// A child added now still joins the spouse's children, after the first.
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Amy Smith", "2/2/2012", "Amy");
		assertEquals(asList("Sean Smith:1/1/2010", "Amy Smith:2/2/2012"), children(JANE));
	}

	@Test
	public void dictationReplacesABackwardsSelectionOnTheSiblingScreen() {
		// Started without the family view; the "name" extra marks a new sibling.
		SiblingActivity a = start(new Intent(ctx, SiblingActivity.class).putExtra("name", "addSibling"), SiblingActivity.class);
		EditText name = (EditText) a.findViewById(R.id.nameEditText);
		name.setText("Lucy Smyth");
		// The selection 10 to 5 covers "Smyth" at indexes 5 to 10; replacing it with "Smith" needs
		// its ends ordered.
		name.setSelection(10, 5);
		shadowOf(a).setCurrentFocus(name);
		shadowOf(a).clickMenuItem(R.id.action_mic);
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList("Smith"))));
		assertEquals("Lucy Smith", text(a, R.id.nameEditText));
	}

	/** Checks whether the screen offers discard; if so, discards after the confirm. */
	private static void discard(Activity a, boolean offered) {
		// Discard must be offered exactly as expected; when it is not, nothing more is done.
		assertEquals(offered, shadowOf(a).getOptionsMenu().findItem(R.id.action_discard).isVisible());
		if (!offered)
			return;
		shadowOf(a).clickMenuItem(R.id.action_discard);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.action_confirm_msg_str), shadowOf(confirm).getMessage().toString());
		// Confirming runs the discard, and the idle lets its posted work finish before the screen
		// is checked as finishing.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void discardRemovesEachRelativeOnlyWhereNoLinksWouldBeLeft() {
		you();
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		save(open(R.id.motherImageViewId, MotherActivity.class), "Mary Smith", "4/4/1952", "Mary");
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Jane");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Sean O'Brien", "1/1/2010", "Sean");
		save(open(R.id.addSiblingButtonId, SiblingActivity.class), "Lucy Smith", "9/9/1983", "Lucy");
		// Discard is not offered here: the father has two children, the spouse has a child, and a
		// new sibling has nothing stored to discard.
		discard(open(R.id.fatherImageViewId, FatherActivity.class), false);
		discard(open(R.id.spouseImageViewId, SpouseActivity.class), false);
		discard(start(new Intent(ctx, SiblingActivity.class).putExtra("name", "addSibling"), SiblingActivity.class), false);

		// The sibling goes from the table and from both parents' children.
		discard(open("Lucy - ", SiblingActivity.class), true);
		assertNull(pt.getPerson("Lucy Smith", "9/9/1983", ID));
		assertEquals(asList(YOU), children(TOM));
		assertEquals(asList(YOU), children(MARY));
		// Once the child goes, you and your spouse have no children, and discard is then offered
		// for the spouse.
		discard(open("Sean - ", ChildActivity.class), true);
		assertNull(pt.getPerson("Sean O'Brien", "1/1/2010", ID));
		assertEquals(asList(), children(YOU));
		assertEquals(asList(), children(JANE));
		discard(open(R.id.spouseImageViewId, SpouseActivity.class), true);
		assertNull(pt.getPerson("Jane Smith", "7/7/1982", ID));
		assertNull(pt.getSpouse("John Smith", "5/3/1980", ID));
		// With you as his only child, the father is now offered; removing him clears your father
		// link and the mother's spouse link.
		discard(open(R.id.fatherImageViewId, FatherActivity.class), true);
		assertNull(pt.getPerson("Tom Smith", "1/2/1950", ID));
		assertNull(pt.getFather("John Smith", "5/3/1980", ID));
		assertNull(pt.getSpouse("Mary Smith", "4/4/1952", ID));
		discard(open(R.id.motherImageViewId, MotherActivity.class), true);
		assertNull(pt.getPerson("Mary Smith", "4/4/1952", ID));
		assertNull(pt.getMother("John Smith", "5/3/1980", ID));
		// Only the tree's own person remains.
		assertEquals(1, pt.getAllPersonsCount(ID));
		MainActivity m = main();
		// Empty parent and spouse slots show their add labels again.
		assertEquals(asList("Add a Father", "Add a Mother", "Add a Spouse"),
				asList(text(m, R.id.fatherImageButtonId), text(m, R.id.motherImageButtonId), text(m, R.id.spouseImageButtonId)));
	}

	@Test
	public void discardWorksForTheSpouseAndParentsOfANameWithAnApostrophe() {
		// The tree's own person has an apostrophe in the name; clearing the links to her must
		// still work.
		save(open(R.id.mainImageButtonId, YourActivity.class), "Aoife O'Neill", "5/3/1980", "Aoife");
		save(open(R.id.fatherImageViewId, FatherActivity.class), "Tom Smith", "1/2/1950", "Tom");
		save(open(R.id.motherImageViewId, MotherActivity.class), "Mary Smith", "4/4/1952", "Mary");
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Jane");
		discard(open(R.id.spouseImageViewId, SpouseActivity.class), true);
		discard(open(R.id.fatherImageViewId, FatherActivity.class), true);
		discard(open(R.id.motherImageViewId, MotherActivity.class), true);
		// The three relatives are removed and her three links are all null.
		assertEquals(1, pt.getAllPersonsCount(ID));
		assertEquals(asList(null, null, null), asList(pt.getSpouse("Aoife O'Neill", "5/3/1980", ID),
				pt.getFather("Aoife O'Neill", "5/3/1980", ID), pt.getMother("Aoife O'Neill", "5/3/1980", ID)));
	}

	@Test
	public void renamingTheTreesOwnPersonNamedWithAnApostropheKeepsTheTreeOnHer() {
		save(open(R.id.mainImageButtonId, YourActivity.class), "Aoife O'Neill", "5/3/1980", "Aoife");
		// Renaming the tree's own person must move the tree to the new name.
		save(open(R.id.mainImageViewId, YourActivity.class), "Aoife Byrne", "5/3/1980", "Aoife");
		ListActivity l = Robolectric.setupActivity(ListActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) l.findViewById(R.id.familylistviewId)).getChildAt(0).findViewById(R.id.familyListLayoutId).performClick();
		MainActivity m = start(shadowOf(l).getNextStartedActivity(), MainActivity.class);
		assertTrue(text(m, R.id.mainImageViewId).startsWith("Aoife - "));
	}

	/** Taps the picker button beside field; checks the preset day, month and year, then picks 9 July 1981. */
	private static void pick(Activity a, int button, int field, int day, int month, int year) {
		// The latest dialog before the tap, so a dialog the tap did not open is not mistaken for
		// the picker.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(d != before && d.isShowing());
		DatePicker p = d.getDatePicker();
		// DatePicker months are zero-based, so a field month of 3 is preset as 2.
		assertEquals(asList(day, month, year), asList(p.getDayOfMonth(), p.getMonth(), p.getYear()));
		// Month index 6 is written back to the field as month 7, day first and unpadded.
		d.updateDate(1981, 6, 9);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("9/7/1981", text(a, field));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void datePickersStartFromTheFieldAndWriteTheChosenDateBack() {
		Calendar today = Calendar.getInstance();
		Class<?>[] screens = {YourActivity.class, FatherActivity.class, MotherActivity.class, SpouseActivity.class,
				ChildActivity.class, SiblingActivity.class};
		// The child and sibling screens are started with the "name" extra they are opened with
		// from the family view.
		String[] names = {null, null, null, null, "addChild", "addSibling"};
		for (int i = 0; i < screens.length; i++) {
			Intent intent = new Intent(ctx, screens[i]);
			if (names[i] != null)
				intent.putExtra("name", names[i]);
			Activity a = start(intent, (Class<Activity>) screens[i]);
			// A zero-padded day and month still parse, presetting day 5, month index 2.
			type(a, R.id.dobEditText, "05/03/1980");
			pick(a, R.id.dobIconId, R.id.dobEditText, 5, 2, 1980);
			((CheckBox) a.findViewById(R.id.checkAliveId)).setChecked(false);
			// The death date field is empty, so its picker starts on today.
			pick(a, R.id.dodIconId, R.id.isAliveEditText, today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR));

			// After bad text, taps on the picker icons set the format error and open no new
			// dialog.
			Dialog last = ShadowDialog.getLatestDialog();
			type(a, R.id.dobEditText, "1980-03-05");
			// Not a real day: February has no 31st.
			type(a, R.id.isAliveEditText, "31/2/1990");
			a.findViewById(R.id.dobIconId).performClick();
			a.findViewById(R.id.dodIconId).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(a.getString(R.string.validation_dob_format), error(a, R.id.dobEditText));
			assertEquals(a.getString(R.string.validation_dob_format), error(a, R.id.isAliveEditText));
			assertEquals(last, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void datesMustBeRealDaysAsDayMonthYearAndBirthNoLaterThanToday() {
		// Each string, whether an impossible day, the wrong order or separator, or incomplete,
		// fails both checks.
		for (String bad : new String[]{"31/2/1990", "29/2/2001", "13/13/1990", "0/3/1980", "5-3-1980", "5/3", "x"})
			assertFalse(bad, FTHelper.validateDateFormat(bad) || FTHelper.validateDateFormatNotNull(bad));
		// A leap day in a leap year and zero-padded parts are accepted.
		assertTrue(FTHelper.validateDateFormat("29/2/2000") && FTHelper.validateDateFormat("05/03/1980"));
		// The plain check rejects a blank or null date; the NotNull variant accepts both, as no
		// date.
		assertFalse(FTHelper.validateDateFormat(" ") || FTHelper.validateDateFormat(null));
		assertTrue(FTHelper.validateDateFormatNotNull(" ") && FTHelper.validateDateFormatNotNull(null));
		// The same day/month/year form, unpadded, as the fields use.
		SimpleDateFormat dMy = new SimpleDateFormat("d/M/yyyy", Locale.US);
		Calendar day = Calendar.getInstance();
		String today = dMy.format(day.getTime());
		day.add(Calendar.DAY_OF_MONTH, 1);
		// A birth date of tomorrow fails the current-date check.
		assertFalse(FTHelper.validateCurrentDate(dMy.format(day.getTime())));
		// someone born today can be saved
		save(open(R.id.mainImageButtonId, YourActivity.class), "Baby Smith", today, "Baby");
		assertNotNull(pt.getPerson("Baby Smith", today, ID));
	}

	@Test
	public void aDeathDateIsAskedForAndCheckedOnlyWhenNotAlive() {
		YourActivity y = open(R.id.mainImageButtonId, YourActivity.class);
		CheckBox alive = (CheckBox) y.findViewById(R.id.checkAliveId);
		// The death date field is hidden while the person is alive.
		assertEquals(View.INVISIBLE, y.findViewById(R.id.isAliveEditText).getVisibility());
		alive.setChecked(false);
		assertEquals(View.VISIBLE, y.findViewById(R.id.isAliveEditText).getVisibility());
		save(y, "John Smith", "5/3/1980", "John");
		// An empty death date gets the birth-date validation message.
		assertEquals(y.getString(R.string.validation_dob), error(y, R.id.isAliveEditText));
		// Year first is the wrong order, so the format error is set and nothing is saved.
		type(y, R.id.isAliveEditText, "2020/1/1");
		shadowOf(y).clickMenuItem(R.id.action_save);
		assertEquals(y.getString(R.string.validation_dob_format), error(y, R.id.isAliveEditText));
		assertEquals(0, pt.getAllPersonsCount(ID));
		alive.setChecked(true);
		// Ticking alive again empties the death date, so the save stores none.
		assertEquals("", text(y, R.id.isAliveEditText));
		shadowOf(y).clickMenuItem(R.id.action_save);
		assertNotNull(pt.getPerson("John Smith", "5/3/1980", ID));
		assertNull(pt.getDod("John Smith", "5/3/1980", ID));
	}

	@Test
	public void changingYourSexSwapsYourChildrensParentsAndYourSpousesSex() {
		you();
		save(open(R.id.spouseImageViewId, SpouseActivity.class), "Jane Smith", "7/7/1982", "Jane");
		save(open(R.id.addChildrenButtonId, ChildActivity.class), "Sean Smith", "1/1/2010", "Sean");
		YourActivity y = open(R.id.mainImageViewId, YourActivity.class);
		// you() left the default sex, male.
		assertTrue(((CompoundButton) y.findViewById(R.id.radioButtonMale)).isChecked());
		y.findViewById(R.id.radioButtonFemale).performClick();
		save(y, "John Smith", "5/3/1980", "John");
		// Saving you as female makes the spouse the child's father and you the mother.
		assertEquals(asList(JANE, YOU), asList(pt.getFather("Sean Smith", "1/1/2010", ID), pt.getMother("Sean Smith", "1/1/2010", ID)));
		// The spouse's stored sex is switched to the opposite of yours.
		assertEquals("Male", pt.getSex("Jane Smith", "7/7/1982", ID));
	}
}
