/*
 * Robolectric tests that drive the family-tree main screen from start to finish. setUp resets the
 * shared preferences to a fresh tree named "Smiths" and makes the screen's AsyncTask loading run
 * in place. The save helpers fill each person screen and pick Save, which writes the people;
 * open() then builds MainActivity, and the tests read labels, colours, toasts and started intents.
 * People are saved before open(), or the controller is paused and resumed around a save, because
 * the screen only reloads on resume. The last two tests call FTHelper's age and sort methods
 * directly.
 */
package loka.newthoughts.familytree1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loka.newthoughts.familytree1.helper.FTHelper;
import loka.newthoughts.familytree1.helper.LineDrawView;

/**
 * Runs each test against Robolectric's simulated Android framework, so activities, preferences,
 * toasts and the content resolver work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Day/month/year pattern, matching the date fields the person screens take and the dates in
	 * the sort test's "name:dob" entries.
	 */
	private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/**
	 * Set by open() or directly by a test; pause, resume and newIntent on it replay lifecycle
	 * steps on the same activity.
	 */
	private ActivityController<MainActivity> controller;
	/**
	 * text(), colour(), res(), persons() and started() all read this, so a test must build the
	 * activity before calling them.
	 */
	private MainActivity activity;

	@Before
	public void setUp() {
		// The app plays R.raw sounds; the host's media stand-in must know them.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// The family view loads in an AsyncTask: run its background part in place, its result on
		// the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A new tree, as ListActivity.startMainActivity leaves the preferences for a tree without a
		// person.
		prefs().edit().clear().putString("YOU_LIST_NAME", "Smiths")
				.putString("FAMILY_UNIQUEID", "u1").commit();
	}

	/**
	 * The preferences file the app keeps its current tree and person in; setUp clears it so no
	 * test sees another's people.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
	}

	/**
	 * Runs the main looper's pending work, including the AsyncTask result that was posted after
	 * its background part ran in place.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills a person screen's details tab and picks Save, as a user does. */
	private static void save(Class<? extends Activity> screen, String extra, String name, String dob,
			String shortName, int sexId, String dod) {
		// The extra is sent as "name": "addChild" or "addSibling" makes a new child or sibling,
		// and null is used for the screens that hold a single person.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("name", extra);
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		((EditText) a.findViewById(R.id.nameEditText)).setText(name);
		((EditText) a.findViewById(R.id.dobEditText)).setText(dob);
		((EditText) a.findViewById(R.id.shortNameEditText)).setText(shortName);
		// Zero leaves the sex radio buttons as the screen set them.
		if (sexId != 0)
			((RadioButton) a.findViewById(sexId)).setChecked(true);
		// A date of death means the person is dead: the alive box is unchecked and the date goes
		// in its field.
		if (dod != null) {
			((CheckBox) a.findViewById(R.id.checkAliveId)).setChecked(false);
			((EditText) a.findViewById(R.id.isAliveEditText)).setText(dod);
		}
		// The toast text arrives wrapped as quote, space, message, space, quote; checking it stops
		// a failed save from going unnoticed before the next one.
		shadowOf(a).clickMenuItem(R.id.action_save);
		idle();
		assertEquals("\" Saved \"", toast());
	}

	private static void saveYou() {
		// The current person; father, mother, spouse, children and siblings are all saved relative
		// to whoever this is.
		save(YourActivity.class, null, "Sam Smith", "05/06/1980", "Sam", R.id.radioButtonMale, null);
	}

	/** You, father, mother, spouse, two children (the elder saved first) and a dead sibling. */
	private static void saveFamily() {
		// Sam goes first, since every other screen saves a relative of the current person.
		saveYou();
		save(FatherActivity.class, null, "John Smith", "01/02/1950", "John", 0, null);
		save(MotherActivity.class, null, "Mary Smith", "07/08/1952", "Mary", 0, null);
		save(SpouseActivity.class, null, "Ann Smith", "09/10/1982", "Nan", 0, null);
		save(ChildActivity.class, "addChild", "Lily Smith", "02/03/2008", "Lily", R.id.radioButtonFemale, null);
		save(ChildActivity.class, "addChild", "Tom Smith", "11/12/2012", "Tom", R.id.radioButtonMale, null);
		// The only dead person, which the first test expects to show in red.
		save(SiblingActivity.class, "addSibling", "Katherine Smith", "04/04/1984", "Kate",
				R.id.radioButtonFemale, "03/03/2020");
	}

	/** Opens the family view as a tree row does. */
	private MainActivity open() {
		// The "NewActivity" value "No" is the extra a tree row sends when it opens an existing
		// tree.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("NewActivity", "No");
		// setup() runs create, start and resume; idle() then delivers the loaded family to the
		// views.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		activity = controller.get();
		return activity;
	}

	/**
	 * Returns null when no toast has been shown since the last reset, so callers can tell "none"
	 * from an empty message.
	 */
	private static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		// The app's toasts use a custom view, so the message is read from its toastMessageId
		// label, not from the toast's text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessageId))
				.getText().toString();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int colour(int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	/**
	 * Resolves a colour resource to its ARGB int, the same form getCurrentTextColor returns, so
	 * the two compare directly.
	 */
	private int res(int colourId) {
		return activity.getResources().getColor(colourId);
	}

	/** The person views of a row (children or siblings): each holds a button and a name label. */
	private List<ViewGroup> persons(int rowId) {
		// The row's last child is skipped; only the children before it are treated as person
		// views.
		ViewGroup row = (ViewGroup) activity.findViewById(rowId);
		List<ViewGroup> list = new ArrayList<ViewGroup>();
		// For a row with n children this yields n - 1 person views; a row with only its last child
		// yields an empty list.
		for (int i = 0; i < row.getChildCount() - 1; i++)
			list.add((ViewGroup) row.getChildAt(i));
		return list;
	}

	/**
	 * Child 1 of each person view is its label, which reads "short name - age".
	 */
	private List<String> names(int rowId) {
		List<String> list = new ArrayList<String>();
		for (ViewGroup v : persons(rowId))
			list.add(((TextView) v.getChildAt(1)).getText().toString());
		return list;
	}

	/**
	 * Whole years from birth to today; for 05/06/1980, today 04/06/2010 gives 29 and 05/06/2010
	 * gives 30, as the labels are expected to show.
	 */
	private static int age(String dob) {
		return Period.between(LocalDate.parse(dob, DMY), LocalDate.now()).getYears();
	}

	/**
	 * Event and down time are the same, the point (5, 5) lies inside the view, and meta state is
	 * 0.
	 */
	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Sent straight to the view's dispatchTouchEvent, so the view's own touch handling sees it
		// as a finger press or lift.
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
	}

	/**
	 * Pops the oldest intent the activity started, or null if none; each call consumes one, so a
	 * later call sees only newer launches.
	 */
	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Compares class names only; extras are checked separately where they matter.
	 */
	private void assertOpens(Class<?> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void showsFamilyWithAgesColoursAndChildrenInBirthOrder() {
		saveFamily();
		open();

		// Each label is the short name, " - ", then the age in whole years from today.
		assertEquals("Sam - " + age("05/06/1980"), text(R.id.mainImageViewId));
		assertEquals("John - " + age("01/02/1950"), text(R.id.fatherImageViewId));
		assertEquals("Mary - " + age("07/08/1952"), text(R.id.motherImageViewId));
		assertEquals("Nan - " + age("09/10/1982"), text(R.id.spouseImageViewId));
		assertEquals(Arrays.asList("Lily - " + age("02/03/2008"), "Tom - " + age("11/12/2012")),
				names(R.id.bottomlinear));
		assertEquals(Arrays.asList("Kate - " + age("04/04/1984")), names(R.id.innersiblinglinear));
		// Alive people get blue labels.
		for (int id : new int[] { R.id.mainImageViewId, R.id.fatherImageViewId, R.id.motherImageViewId,
				R.id.spouseImageViewId })
			assertEquals(res(R.color.blue), colour(id));
		for (ViewGroup child : persons(R.id.bottomlinear))
			assertEquals(res(R.color.blue), ((TextView) child.getChildAt(1)).getCurrentTextColor());
		// Katherine has a date of death, so her sibling label is red.
		assertEquals(res(R.color.red),
				((TextView) persons(R.id.innersiblinglinear).get(0).getChildAt(1)).getCurrentTextColor());
		// No photos: the plain shapes, blue for the centre.
		assertEquals(R.drawable.roundedbuttonblue,
				shadowOf(activity.findViewById(R.id.mainImageButtonId).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.roundedbutton,
				shadowOf(activity.findViewById(R.id.fatherImageButtonId).getBackground()).getCreatedFromResId());
	}

	@Test
	public void tappingSlotsOpensTheirScreens() {
		saveFamily();
		open();

		// The arrays are parallel: index i pairs a label, a photo button and the screen both
		// should open.
		int[] labels = { R.id.mainImageViewId, R.id.fatherImageViewId, R.id.motherImageViewId,
				R.id.spouseImageViewId };
		// Zero for the centre: its photo is checked separately below, because tapping it opens
		// nothing once you exist.
		int[] photos = { 0, R.id.fatherImageButtonId, R.id.motherImageButtonId, R.id.spouseImageButtonId };
		Class<?>[] screens = { YourActivity.class, FatherActivity.class, MotherActivity.class,
				SpouseActivity.class };
		for (int i = 0; i < screens.length; i++) {
			activity.findViewById(labels[i]).performClick();
			assertOpens(screens[i]);
			if (photos[i] != 0) {
				// A tap on a parent's or the spouse's photo opens the same screen.
				touch(activity.findViewById(photos[i]), MotionEvent.ACTION_DOWN);
				touch(activity.findViewById(photos[i]), MotionEvent.ACTION_UP);
				assertOpens(screens[i]);
			}
		}
		// The centre photo opens nothing once you are saved.
		activity.findViewById(R.id.mainImageButtonId).performClick();
		// Null shows that no activity was started by the centre tap.
		assertNull(started());

		// Child 1 of the first child view is Lily's label; children are listed elder first.
		persons(R.id.bottomlinear).get(0).getChildAt(1).performClick();
		Intent child = started();
		assertEquals(ChildActivity.class.getName(), child.getComponent().getClassName());
		// Building the child screen from that intent and finding Lily's name filled in shows the
		// intent carries enough for the screen to load her.
		Activity childScreen = Robolectric.buildActivity(ChildActivity.class, child).setup().get();
		assertEquals("Lily Smith", ((EditText) childScreen.findViewById(R.id.nameEditText)).getText().toString());
		persons(R.id.innersiblinglinear).get(0).getChildAt(1).performClick();
		Intent sibling = started();
		assertEquals(SiblingActivity.class.getName(), sibling.getComponent().getClassName());
		// Siblings are opened with a "full name:date of birth" extra.
		assertEquals("Katherine Smith:04/04/1984", sibling.getStringExtra("name"));
	}

	@Test
	public void addChildNeedsSpouseAndAddSiblingNeedsBothParents() {
		saveYou();
		open();
		// Empty slots show their placeholders.
		assertEquals(activity.getString(R.string.father_name), text(R.id.fatherImageButtonId));
		assertEquals(activity.getString(R.string.mother_name), text(R.id.motherImageButtonId));
		assertEquals(activity.getString(R.string.my_spouse_name), text(R.id.spouseImageButtonId));
		assertEquals("", text(R.id.fatherImageViewId));

		// With no spouse, add-child only toasts the spouse message.
		activity.findViewById(R.id.addChildrenButtonId).performClick();
		assertEquals("\" " + activity.getString(R.string.action_valid_spouse_msg_str) + " \"", toast());
		// With neither parent saved, the father message is shown, so the father is checked before
		// the mother.
		activity.findViewById(R.id.addSiblingButtonId).performClick();
		assertEquals("\" " + activity.getString(R.string.action_valid_father_msg_str) + " \"", toast());
		assertNull(started());

		// Paused while another screen saves, as when the user leaves and returns; resume reloads
		// the family.
		controller.pause();
		save(FatherActivity.class, null, "John Smith", "01/02/1950", "John", 0, null);
		controller.resume();
		idle();
		// Father now exists, so the mother is what is missing.
		activity.findViewById(R.id.addSiblingButtonId).performClick();
		assertEquals("\" " + activity.getString(R.string.action_valid_mother_msg_str) + " \"", toast());
		assertNull(started());

		controller.pause();
		save(MotherActivity.class, null, "Mary Smith", "07/08/1952", "Mary", 0, null);
		save(SpouseActivity.class, null, "Ann Smith", "09/10/1982", "Nan", 0, null);
		controller.resume();
		idle();
		// With a spouse and both parents saved, both add buttons open their screens with the same
		// extras save() uses.
		activity.findViewById(R.id.addChildrenButtonId).performClick();
		Intent intent = started();
		assertEquals(ChildActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("addChild", intent.getStringExtra("name"));
		activity.findViewById(R.id.addSiblingButtonId).performClick();
		intent = started();
		assertEquals(SiblingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("addSibling", intent.getStringExtra("name"));
	}

	/**
	 * LEGACY mode lets ShadowCanvas record drawn lines, so the line's end points can be read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void draggingSiblingOntoCentreMakesItCurrent() {
		saveFamily();
		open();
		View main = activity.findViewById(R.id.mainImageButtonId);
		// Child 0 of a person view is its button, the view that is dragged.
		View sibling = persons(R.id.innersiblinglinear).get(0).getChildAt(0);
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The line view is expected to be the last child of the content view.
		LineDrawView line = (LineDrawView) content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.INVISIBLE, line.getVisibility());

		// Holding the sibling shows the line from the top centre of the centre photo to the
		// sibling.
		touch(sibling, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, line.getVisibility());
		Canvas canvas = new Canvas(Bitmap.createBitmap(content.getWidth(), content.getHeight(),
				Bitmap.Config.ARGB_8888));
		line.draw(canvas);
		ShadowCanvas.LinePaintHistoryEvent drawn = shadowOf(canvas).getDrawnLine(0);
		int[] at = new int[2];
		main.getLocationOnScreen(at);
		// The line starts at the horizontal middle of the centre photo, on its top edge.
		assertEquals(at[0] + main.getWidth() / 2, drawn.startX, 0);
		assertEquals(at[1], drawn.startY, 0);
		sibling.getLocationInWindow(at);
		// It ends at the sibling's horizontal middle, somewhere above the sibling's top.
		assertEquals(at[0] + sibling.getWidth() / 2, drawn.stopX, 0);
		assertTrue(drawn.stopY < at[1]);

		// The drag as the framework delivers it to the centre: the local state is the dragged
		// view, the clip carries its "name:dob" tag.
		String key = (String) sibling.getTag();
		ClipDescription description = new ClipDescription(key,
				new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });
		ClipData clip = new ClipData(description, new ClipData.Item(key));
		// When the drag starts, the dragged view hides.
		main.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
				.setLocalState(sibling).setClipDescription(description).build());
		assertEquals(View.INVISIBLE, sibling.getVisibility());
		// The drop lands on the middle of the centre photo.
		main.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(main.getWidth() / 2).setY(main.getHeight() / 2).setLocalState(sibling)
				.setClipDescription(description).setClipData(clip).build());
		// A successful end hides the line again.
		main.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED)
				.setLocalState(sibling).setResult(true).build());

		assertEquals(View.INVISIBLE, line.getVisibility());
		// The new current person is stored in the preferences, so later loads use her.
		assertEquals("Katherine Smith", prefs().getString("YOU_FULL_NAME", null));
		assertEquals("Kate - " + age("04/04/1984"), text(R.id.mainImageViewId));
		assertEquals(res(R.color.red), colour(R.id.mainImageViewId));
		assertEquals("John - " + age("01/02/1950"), text(R.id.fatherImageViewId));
		// Katherine has no spouse, so that slot falls back to its placeholder.
		assertEquals(activity.getString(R.string.my_spouse_name), text(R.id.spouseImageButtonId));
		// Seen from Katherine, Sam becomes her only sibling, and she has no children.
		assertEquals(Arrays.asList("Sam - " + age("05/06/1980")), names(R.id.innersiblinglinear));
		assertEquals(new ArrayList<String>(), names(R.id.bottomlinear));
	}

	@Test
	public void firstStartLoadsOnceAndAReturnReloads() {
		// Holds background tasks until runAll, which returns how many it ran.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		open();
		// The first start queues exactly one load.
		assertEquals(1, background.runAll());
		// A pause and resume queue exactly one more load.
		controller.pause().resume();
		assertEquals(1, background.runAll());
	}

	@Test
	public void personDraggedOntoCentreStaysAfterAReturn() {
		saveFamily();
		// opened as a reminder's notification opens it
		Intent note = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("YOU_FULL_NAME", "Sam Smith").putExtra("YOU_DOB", "05/06/1980")
				.putExtra("FAMILY_UNIQUEID", "u1").putExtra("YOU_LIST_NAME", "Smiths");
		// A copy is used, so the same note can be sent again at the end of the test.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent(note)).setup();
		idle();
		activity = controller.get();
		// The drop carries only the dragged view as local state, with no clip, and Kate still
		// becomes current.
		activity.findViewById(R.id.mainImageButtonId).dispatchDragEvent(DragEventBuilder.newBuilder()
				.setAction(DragEvent.ACTION_DROP).setLocalState(persons(R.id.innersiblinglinear).get(0).getChildAt(0)).build());
		assertEquals("Kate - " + age("04/04/1984"), text(R.id.mainImageViewId));
		// A full stop and restart keeps Kate, rather than going back to the person in the launch
		// intent.
		controller.pause().stop().restart().start().resume();
		idle();
		assertEquals("Kate - " + age("04/04/1984"), text(R.id.mainImageViewId));
		// a later notification still opens its person; it arrives while the screen is paused
		controller.pause().newIntent(note).resume();
		idle();
		assertEquals("Sam - " + age("05/06/1980"), text(R.id.mainImageViewId));
	}

	@Test
	public void searchAndSuggestionMakePersonCurrent() {
		saveFamily();
		open();
		// The search field shows in the action bar.
		assertTrue(activity.findViewById(R.id.search_button).isShown());

		// The lower-case "kate" still finds Kate.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "kate"));
		idle();
		assertEquals("Kate - " + age("04/04/1984"), text(R.id.mainImageViewId));
		// A full name works too; John's children, Sam then Kate, fill the bottom row, elder first.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "John Smith"));
		idle();
		assertEquals("John - " + age("01/02/1950"), text(R.id.mainImageViewId));
		assertEquals(Arrays.asList("Sam - " + age("05/06/1980"), "Kate - " + age("04/04/1984")),
				names(R.id.bottomlinear));
		// A name that matches no one toasts notfound and leaves the current person as it was.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zed"));
		idle();
		assertEquals("\" " + activity.getString(R.string.notfound) + " \"", toast());
		assertEquals("John - " + age("01/02/1950"), text(R.id.mainImageViewId));

		// Suggestions for "na", asked as SearchManager asks the searchable's provider: the spouse,
		// by short name.
		Cursor cursor = activity.getContentResolver().query(
				Uri.parse("content://loka.newthoughts.familytree1.provider.suggest/"
						+ SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50"),
				null, " ?", new String[] { "na" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("Ann Smith", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		String data = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA));
		// The suggestion's intent data uses the same "name:dob" form as the drag keys and sibling
		// extras.
		assertEquals("Ann Smith:09/10/1982", data);
		cursor.close();
		// Sending that data in a VIEW intent makes Ann current, and Sam becomes her spouse.
		controller.newIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(data)));
		idle();
		assertEquals("Nan - " + age("09/10/1982"), text(R.id.mainImageViewId));
		assertEquals("Sam - " + age("05/06/1980"), text(R.id.spouseImageViewId));
	}

	@Test
	public void upAndBackShowTheAdThenReturnToTreeList() {
		open();
		// Up finishes the screen and starts the tree list with CLEAR_TOP set.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
		Intent intent = started();
		assertEquals(ListActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		open();
		// Back is sent as a key down then up, and it finishes the screen and opens the tree list
		// too.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertOpens(ListActivity.class);
	}

	@Test
	public void withNoCurrentPersonRelativeLabelsOnlyToast() {
		open();
		// With nobody saved, the centre shows the "you" placeholder.
		assertEquals(activity.getString(R.string.you_name), text(R.id.mainImageButtonId));
		for (int id : new int[] { R.id.fatherImageViewId, R.id.motherImageViewId, R.id.spouseImageViewId }) {
			// Cleared each time, so each check sees the toast from this click and not the one
			// before.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
			assertEquals("\" " + activity.getString(R.string.action_valid_msg_str) + " \"", toast());
			assertNull(started());
		}
		// The centre opens your own screen.
		activity.findViewById(R.id.mainImageButtonId).performClick();
		assertOpens(YourActivity.class);
	}

	@Test
	public void ageCountsWholeYearsUpToTheBirthday() {
		LocalDate today = LocalDate.now();
		// Exactly 30 years ago today gives 30, and today gives 0.
		assertEquals(30, FTHelper.getAge(today.minusYears(30).format(DMY)));
		assertEquals(0, FTHelper.getAge(today.format(DMY)));
		// A date of birth that is not day/month/year gives 0, as the sort by date of birth takes it for today.
		assertEquals(0, FTHelper.getAge("1980-06-05"));
		// The day before and after, and a month after, this day 30 years ago: 30, 29 and 29 years.
		for (LocalDate dob : new LocalDate[] { today.minusDays(1).minusYears(30),
				today.plusDays(1).minusYears(30), today.plusMonths(1).minusYears(30) }) {
			String dmy = dob.format(DMY);
			assertEquals(dmy, age(dmy), FTHelper.getAge(dmy));
		}
	}

	@Test
	public void sortByDateOfBirthPutsLatestFirstAndKeepsTies() {
		// B and C share a date, and they are listed B first.
		ArrayList<String> list = new ArrayList<String>(Arrays.asList("B:15/06/2010", "A:02/01/2011",
				"D:01/12/2000", "C:15/06/2010", "E:31/12/2010", "F:01/01/1999"));
		// Latest date first, and the tie keeps its input order, B before C.
		assertEquals(Arrays.asList("A:02/01/2011", "E:31/12/2010", "B:15/06/2010", "C:15/06/2010",
				"D:01/12/2000", "F:01/01/1999"), FTHelper.sortListByDOB(list));
		// An empty list sorts to an empty list.
		assertEquals(new ArrayList<String>(), FTHelper.sortListByDOB(new ArrayList<String>()));
	}
}
