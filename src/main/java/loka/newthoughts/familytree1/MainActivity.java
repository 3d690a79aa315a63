/*
 * Shows one person of a family tree together with father, mother, spouse, children and siblings,
 * all read from a SQLite database. The user can switch to another person by search, by a view
 * intent, or by dragging a relative's button onto the central button. The current person lives in
 * shared preferences as full name, date of birth and family id; each path that picks a new person
 * commits these and then reloads. A reload is getNamesFromDB, which fills the fields, followed by
 * refreshData, which draws them into the views. People are keyed by "name:dob" strings, which are
 * split on the colon to look up short name, photo and date of death.
 */
package loka.newthoughts.familytree1;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.style.StyleSpan;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.custom.MyBoldTextView;
import loka.newthoughts.familytree1.custom.MyTextView;
import loka.newthoughts.familytree1.helper.DeviceInfo;
import loka.newthoughts.familytree1.helper.FTHelper;
import loka.newthoughts.familytree1.helper.LineDrawView;

public class MainActivity extends AppCompatActivity {
	/**
	 * Opened writable once in onCreate and closed in onDestroy; every PersonTable built in this
	 * class wraps this same connection.
	 */
	private SQLiteDatabase database;
	private FTDBHelper dbHelper;

	private Button mainImageButton;
	private Button fatherImageButton;
	private Button motherImageButton;
	private Button spouseImageButton;
	private Button addChildrenImageButton;
	private Button addSiblingImageButton;

	private	MyTextView mainImageView;
	private	MyTextView fatherImageView;
	private	MyTextView motherImageView;
	private	MyTextView spouseImageView;

	/**
	 * Photo bytes for the current person and the three direct relatives, filled by getNamesFromDB;
	 * refreshData decodes them into oval backgrounds, and null selects a plain rounded drawable
	 * instead.
	 */
	private byte[] youPhoto;
	private byte[] fatherPhoto;
	private byte[] motherPhoto;
	private byte[] spousePhoto;

	/**
	 * Short display names, shown before the age as "short - age" in the labels under each button.
	 */
	private String youShortNameStr;
	private String fatherShortNameStr;
	private String motherShortNameStr;
	private String spouseShortNameStr;

	/**
	 * Relationship keys of the form "name:dob" as returned by PersonTable; null or empty means the
	 * relative is not recorded, which the add-child and add-sibling buttons test before opening
	 * their screens.
	 */
	private String father;
	private String mother;
	private String spouse;

	/**
	 * Marker values stored under the FATHER_ID, MOTHER_ID and SPOUSE_ID view tags, so
	 * MyTouchListener can tell which screen a tapped button opens; the comparison ignores case.
	 */
	private static final String IMAGEVIEW_FATHER_TAG = "The Android Logo Father";
	private static final String IMAGEVIEW_MOTHER_TAG = "The Android Logo Mother";
	private static final String IMAGEVIEW_SPOUSE_TAG = "The Android Logo Spouse";

	/**
	 * Child keys plus, per key, the child's short name and photo; getNamesFromDB clears and
	 * refills all three before refreshData reads them.
	 */
	private ArrayList<String> allChildList;
	private HashMap<String,String> mapChildShortName = new HashMap<String,String>();
	private HashMap<String,byte[]> mapChildPhoto = new HashMap<String,byte[]>();
	/**
	 * Sibling data in the same shape as the child data, taken from a parent's children with the
	 * current person removed.
	 */
	private ArrayList<String> allSiblingList;
	private HashMap<String,String> mapSiblingShortName = new HashMap<String,String>();
	private HashMap<String,byte[]> mapSiblingPhoto = new HashMap<String,byte[]>();

	/**
	 * Receives touches from MyTouchListener; because FTGestureListener returns true from
	 * onSingleTapUp, a tap can be told apart from a press that starts a drag.
	 */
	private GestureDetector gt;
	private LinearLayout llChildren;
	private LinearLayout llSibling;

	private SharedPreferences sharedpreferences;

	/**
	 * Sounds played when a drag starts and when a drop lands on the main button; both are released
	 * in onDestroy.
	 */
	private MediaPlayer mpStart;
	private MediaPlayer mpStop;

	/**
	 * Starts true, so the search action stays hidden unless the launching intent carries
	 * NewActivity set to No.
	 */
	private boolean comesFromNewActivity = true;

	/**
	 * Shown on Back or Up when loaded; closing it loads the next ad and returns to ListActivity.
	 */
	InterstitialAd mInterstitialAd;

	/**
	 * Takes any person handed over in the extras, then always reloads the tree. The extras count
	 * only when name and date of birth are both present; the family id and list name are copied as
	 * given, and the list name also replaces the action bar title set in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Intent intent = getIntent();

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String value = bundle.getString("NewActivity");
			if(value != null) {
				if (value.equalsIgnoreCase("No")) {
					comesFromNewActivity = false;
				} else if(value.equalsIgnoreCase("Yes")) {
					comesFromNewActivity = true;
				}
			}

			String lFullName = bundle.getString("YOU_FULL_NAME");
			String lDob = bundle.getString("YOU_DOB");
			String lUniqueId = bundle.getString("FAMILY_UNIQUEID");
			String lFtListName = bundle.getString("YOU_LIST_NAME");

			if(lFullName != null && lDob != null) {
				// Store name in sharedpreferences.
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("YOU_FULL_NAME", lFullName);
				editor.putString("YOU_DOB", lDob);
				editor.putString("FAMILY_UNIQUEID", lUniqueId);
				editor.putString("YOU_LIST_NAME", lFtListName);

				// commit writes synchronously, so the load started below already reads the new
				// values. The extras are used once, so a later resume keeps a person chosen since.
				editor.commit();
				intent.removeExtra("YOU_FULL_NAME");
				((MyBoldTextView) getSupportActionBar().getCustomView().findViewById(R.id.title)).setText(lFtListName);
			}
		}

		// Runs on every resume, so edits made in a relative's screen show after returning; the
		// task also replaces the progress layout with the main layout.
		new NamesFromDBAsync().execute();
	}

	/**
	 * Sets up everything that does not depend on the current person: the custom title, the
	 * progress layout shown until the first load ends, the database, the gesture detector, the
	 * sounds and the ads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore preferences
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		// Empty string when no list has been chosen yet, which leaves the title blank.
		String ftName = sharedpreferences.getString("YOU_LIST_NAME", "");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.titleview, null);
		MyBoldTextView myTextView = (MyBoldTextView)v.findViewById(R.id.title);
		myTextView.setText(ftName);
		actionBar.setCustomView(v);

		setContentView(R.layout.progress);

		dbHelper = new FTDBHelper(this);
		database = dbHelper.getWritableDatabase();

		gt = new GestureDetector(this, new FTGestureListener());

		// MediaPlayer.create returns a prepared player, so the touch and drag handlers can call
		// start directly.
		mpStart = MediaPlayer.create(getApplicationContext(), R.raw.blop);
		mpStop = MediaPlayer.create(getApplicationContext(), R.raw.messagesending);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		// The banner view may not be found in the current layout, in which case no ad is loaded.
		if(mAdView != null) {
			mAdView.loadAd(adRequest);
		}

		// Create the interstitial ad.
		mInterstitialAd = new InterstitialAd(this);

		// Set the ad unit ID
		mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener() {
			// Runs after Back or Up showed the ad. A fresh ad is requested for next time, this
			// screen finishes, and ListActivity is brought to the top with the activities above it
			// cleared, in place of the normal back step.
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
				finish();
				Intent mainIntent = new Intent();
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.setClass(getApplicationContext(), ListActivity.class);
				startActivity(mainIntent);
			}
		});

		// Loaded at start so that isLoaded can already be true when the user leaves.
		requestNewInterstitial();
	}


	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// The load runs from onResume, which follows on every start and return.
	}

	/**
	 * Treats the data string of a view intent as a person key "name:dob". Null or empty data shows
	 * a toast and keeps the current person. Otherwise the name and date of birth are committed and
	 * the tree reloads on the UI thread, which relies on allTasks having already looked up the
	 * views.
	 */
	private void showResult(String data) {
		if (data ==  null || data.isEmpty()) {
			FTHelper.toastMessage(getApplicationContext(),
					getString(R.string.action_no_valid_record_found));
			return;
		}

		// Text before the first colon is the name and the part after it the date of birth; the
		// family id already in the preferences is kept.
		String[] pkArr = data.split(":");

		String personName = pkArr[0];
		String dob = pkArr[1];

		// Store name in sharedpreferences.
		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("YOU_FULL_NAME", personName);
		editor.putString("YOU_DOB", dob);

		editor.commit();
		getNamesFromDB();
		refreshData();
	}


	/**
	 * Reads the database off the UI thread, then builds and fills the views in onPostExecute on
	 * the UI thread. allTasks must come before refreshData, because refreshData writes to the
	 * views that allTasks looks up.
	 */
	private class NamesFromDBAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getNamesFromDB();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			allTasks();
			refreshData();
		}
	}

	/**
	 * Inflates the main layout, finds the buttons and labels, and wires their listeners. Each call
	 * replaces the content view, so the listeners and the line overlay are set up again on every
	 * load. The current name is read once here and captured by the listeners, so their null checks
	 * reflect the preferences at the time of this call.
	 */
	private void allTasks() {
		setContentView(R.layout.activity_main);

		final String youFullName = sharedpreferences.getString("YOU_FULL_NAME", null);

		mainImageView = (MyTextView) findViewById(R.id.mainImageViewId);
		mainImageButton = (Button) findViewById(R.id.mainImageButtonId);

		// The main button opens YourActivity only while no person is chosen; the label under it
		// opens YourActivity at any time.
		class MainOnClickListener implements OnClickListener
		{
			@Override
			public void onClick(View view)
			{
				if(youFullName == null || view.getId() == R.id.mainImageViewId) {
					Intent intent = new Intent(MainActivity.this, YourActivity.class);
					startActivity(intent);
				}
			}
		}

		mainImageButton.setOnClickListener(new MainOnClickListener());
		mainImageView.setOnClickListener(new MainOnClickListener());

		fatherImageView = (MyTextView) findViewById(R.id.fatherImageViewId);
		fatherImageButton = (Button) findViewById(R.id.fatherImageButtonId);
		fatherImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
					return;
				}

				Intent intent = new Intent(MainActivity.this, FatherActivity.class);
				startActivity(intent);
			}
		});

		motherImageView = (MyTextView) findViewById(R.id.motherImageViewId);
		motherImageButton = (Button) findViewById(R.id.motherImageButtonId);
		motherImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
					return;
				}

				Intent intent = new Intent(MainActivity.this, MotherActivity.class);
				startActivity(intent);
			}
		});

		spouseImageView = (MyTextView) findViewById(R.id.spouseImageViewId);
		spouseImageButton = (Button) findViewById(R.id.spouseImageButtonId);
		spouseImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
					return;
				}

				Intent intent = new Intent(MainActivity.this, SpouseActivity.class);
				startActivity(intent);
			}
		});


		// Each button gets two keyed tags, and MyTouchListener reads the role key. The plain tag,
		// set in refreshData, holds the relative's person key that a drag carries.
		motherImageButton.setTag(R.integer.VIEW_ID, MainActivity.IMAGEVIEW_MOTHER_TAG);
		motherImageButton.setTag(R.integer.MOTHER_ID, MainActivity.IMAGEVIEW_MOTHER_TAG);

		// Full-screen overlay added on top of the layout. It stays hidden except while a
		// relative's button is held, when it shows a line from that button to the main button.
		lineDrawView = new LineDrawView(MainActivity.this);
		addContentView(lineDrawView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		lineDrawView.setVisibility(View.INVISIBLE);
		motherImageButton.setOnTouchListener(new MyTouchListener());

		fatherImageButton.setTag(R.integer.VIEW_ID, MainActivity.IMAGEVIEW_FATHER_TAG);
		fatherImageButton.setTag(R.integer.FATHER_ID, MainActivity.IMAGEVIEW_FATHER_TAG);
		fatherImageButton.setOnTouchListener(new MyTouchListener());

		spouseImageButton.setTag(R.integer.VIEW_ID, MainActivity.IMAGEVIEW_SPOUSE_TAG);
		spouseImageButton.setTag(R.integer.SPOUSE_ID, MainActivity.IMAGEVIEW_SPOUSE_TAG);
		spouseImageButton.setOnTouchListener(new MyTouchListener());

		// Only the main button takes drops, and a drop there makes the dropped person the current
		// one.
		findViewById(R.id.mainImageButtonId).setOnDragListener(new MyDragListener());

		addChildrenImageButton = (Button) findViewById(R.id.addChildrenButtonId);
		addChildrenImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A child needs a spouse on record, so the spouse key is checked before
				// ChildActivity opens in add mode.
				if (youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
				} else if (spouse != null && !spouse.isEmpty()) {
					Intent intent = new Intent(MainActivity.this, ChildActivity.class);
					intent.putExtra("name", "addChild");
					startActivity(intent);
				} else {
					FTHelper.toastMessage(
							MainActivity.this,
							getString(R.string.action_valid_spouse_msg_str));
				}
			}
		});

		addSiblingImageButton = (Button) findViewById(R.id.addSiblingButtonId);
		addSiblingImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adding a sibling needs both parents, checked in order: current person, then
				// father, then mother, each failure with its own message.
				if (youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
				} else if (father == null || father.isEmpty()) {
					FTHelper.toastMessage(
							MainActivity.this,
							getString(R.string.action_valid_father_msg_str));
				} else if (mother == null || mother.isEmpty()) {
					FTHelper.toastMessage(
							MainActivity.this,
							getString(R.string.action_valid_mother_msg_str));
				} else {
					Intent intent = new Intent(MainActivity.this, SiblingActivity.class);
					intent.putExtra("name", "addSibling");
					startActivity(intent);
				}
			}
		});

		// Containers that refreshData fills with one button and label per child or sibling.
		llChildren = (LinearLayout) findViewById(R.id.bottomlinear);
		llSibling = (LinearLayout) findViewById(R.id.innersiblinglinear);
	}

	/**
	 * Frees the players and the database connection; the fields are nulled, so nothing may use
	 * them after this point.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mpStart.release();
		mpStop.release();
		mpStart = null;
		mpStop = null;

		database.close();
		database = null;
		dbHelper.close();
		dbHelper = null;
	}

	/**
	 * Reads the current person's key from the preferences and fills every field that refreshData
	 * draws from. It touches no views, so NamesFromDBAsync can run it in the background. A
	 * relative's key is split and looked up only when it is non-empty and contains a colon; a
	 * missing relative leaves its short name and photo fields as they were.
	 */
	private void getNamesFromDB() {
		String youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
		String youDOB = sharedpreferences.getString("YOU_DOB", "");
		String youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

		PersonTable pt = new PersonTable(database);
		youShortNameStr = pt.getShortName(youFullName, youDOB, youUniqueId);
		youPhoto = pt.getPhoto(youFullName, youDOB, youUniqueId);

		father = pt.getFather(youFullName, youDOB, youUniqueId);
		String[] fatherKey;
		if(father != null && !father.isEmpty() && father.contains(":")) {
			fatherKey = father.split(":");
			fatherShortNameStr = pt.getShortName(fatherKey[0], fatherKey[1], youUniqueId);
			fatherPhoto = pt.getPhoto(fatherKey[0], fatherKey[1], youUniqueId);
		}

		mother = pt.getMother(youFullName, youDOB, youUniqueId);
		String[] motherKey;
		if(mother != null && !mother.isEmpty() && mother.contains(":")) {
			motherKey = mother.split(":");
			motherShortNameStr = pt.getShortName(motherKey[0], motherKey[1], youUniqueId);
			motherPhoto = pt.getPhoto(motherKey[0], motherKey[1], youUniqueId);
		}

		spouse = pt.getSpouse(youFullName, youDOB, youUniqueId);
		String[] spouseKey;
		if(spouse != null && !spouse.isEmpty() && spouse.contains(":")) {
			spouseKey = spouse.split(":");
			spouseShortNameStr = pt.getShortName(spouseKey[0], spouseKey[1], youUniqueId);
			spousePhoto = pt.getPhoto(spouseKey[0], spouseKey[1], youUniqueId);
		}

		// Emptied before reloading, so keys from a former current person do not linger; the maps
		// are created with the fields and are never null.
		if(allChildList != null && allChildList.size() > 0) {
			allChildList.clear();
		}
		if(mapChildShortName != null && mapChildShortName.size() > 0) {
			mapChildShortName.clear();
		}
		if(mapChildPhoto != null && mapChildPhoto.size() > 0) {
			mapChildPhoto.clear();
		}

		allChildList = pt.getChildren(youFullName, youDOB, youUniqueId);
		String[] childKey;
		for (int i = 0; i < allChildList.size(); i++) {
			String child = allChildList.get(i);
			if(child != null && !child.isEmpty() && child.contains(":")) {
				childKey = child.split(":");
				mapChildShortName.put(child,
						pt.getShortName(childKey[0], childKey[1],
								youUniqueId));
				mapChildPhoto.put(child,
						pt.getPhoto(childKey[0], childKey[1],
								youUniqueId));
			}
		}

		if(allSiblingList != null && allSiblingList.size() > 0) {
			allSiblingList.clear();
		}
		if(mapSiblingShortName != null && mapSiblingShortName.size() > 0) {
			mapSiblingShortName.clear();
		}
		if(mapSiblingPhoto != null && mapSiblingPhoto.size() > 0) {
			mapSiblingPhoto.clear();
		}

		// Siblings are the father's (or else the mother's) children without yourself.
		String[] siblingKey;
		// The father's children are used when he is recorded, and the mother's only otherwise.
		// With neither, the list stays cleared (or null on the first load). The current person is
		// removed by the exact key built from the preferences, name and dob joined with a colon.
		if (father != null && !father.isEmpty() && father.contains(":")) {
			fatherKey = father.split(":");
			allSiblingList = pt.getChildren(fatherKey[0], fatherKey[1], youUniqueId);
			if(allSiblingList.contains(youFullName + ":" + youDOB)) {
				allSiblingList.remove(youFullName + ":" + youDOB);
			}

			for (int i = 0; i < allSiblingList.size(); i++) {
				String sibling = allSiblingList.get(i);
				if(sibling != null && !sibling.isEmpty() && sibling.contains(":")) {
					siblingKey = sibling.split(":");
					mapSiblingShortName.put(sibling,
							pt.getShortName(siblingKey[0], siblingKey[1],
									youUniqueId));
					mapSiblingPhoto.put(sibling,
							pt.getPhoto(siblingKey[0], siblingKey[1],
									youUniqueId));
				}
			}
		} else if (mother != null && !mother.isEmpty() && mother.contains(":")) {
			motherKey = mother.split(":");
			allSiblingList = pt.getChildren(motherKey[0], motherKey[1], youUniqueId);
			if(allSiblingList.contains(youFullName + ":" + youDOB)) {
				allSiblingList.remove(youFullName + ":" + youDOB);
			}

			for (int i = 0; i < allSiblingList.size(); i++) {
				String sibling = allSiblingList.get(i);
				if(sibling != null && !sibling.isEmpty() && sibling.contains(":")) {
					siblingKey = sibling.split(":");
					mapSiblingShortName.put(sibling,
							pt.getShortName(siblingKey[0], siblingKey[1],
									youUniqueId));
					mapSiblingPhoto.put(sibling,
							pt.getPhoto(siblingKey[0], siblingKey[1],
									youUniqueId));
				}
			}
		}
	}

	/**
	 * Writes the loaded fields into the views. For the current person, father, mother and spouse
	 * it sets the label to "short name - age", the button tag to the person key, and the
	 * background to the photo or a rounded drawable; labels are red when a date of death is
	 * recorded, otherwise blue. It then rebuilds the child and sibling rows. It must run on the UI
	 * thread after allTasks, and it queries the dates of death itself.
	 */
	private void refreshData() {
		String youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
		String youDOB = sharedpreferences.getString("YOU_DOB", "");
		String youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

		PersonTable pt = new PersonTable(database);

		// An empty name means no person is chosen; the main button keeps its layout text and only
		// part of it is made bold.
		if(!youFullName.isEmpty()) {
			if (youShortNameStr != null) {
				mainImageView.setText(youShortNameStr + " - " + FTHelper.getAge(youDOB));
				mainImageButton.setText(null);
				mainImageButton.setTag(youFullName + ":" + youDOB);

				String personDod = pt.getDod(youFullName, youDOB, youUniqueId);
				if (personDod != null && !personDod.isEmpty()) {
					mainImageView.setTextColor(getResources().getColor(R.color.red));
				} else {
					mainImageView.setTextColor(getResources().getColor(R.color.blue));
				}
			}

			if (youPhoto != null) {
				Bitmap bmImage = BitmapFactory.decodeByteArray(youPhoto, 0, youPhoto.length);
				Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
				mainImageButton.setBackground(d);
			} else {
				mainImageButton.setBackgroundResource(R.drawable.roundedbuttonblue);
			}
		} else {
			// Characters 6 to 9 of the button text are set bold; the cast expects that text to be
			// a Spannable.
			Spannable spanYouTxt = (Spannable) mainImageButton.getText();
			spanYouTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		String[] fatherKey;
		if(father != null && !father.isEmpty() && father.contains(":")) {
			fatherKey = father.split(":");
			// Text, tag and colour change only when a short name was found; the photo background
			// is set either way.
			if(fatherShortNameStr != null && !fatherShortNameStr.isEmpty()) {
				fatherImageView.setText(fatherShortNameStr + " - "
						+ FTHelper.getAge(fatherKey[1]));
				fatherImageButton.setText(null);
				fatherImageButton.setTag(father);

				String personFatherDod = pt.getDod(fatherKey[0], fatherKey[1], youUniqueId);
				if (personFatherDod != null && !personFatherDod.isEmpty()) {
					fatherImageView.setTextColor(getResources().getColor(R.color.red));
				} else {
					fatherImageView.setTextColor(getResources().getColor(R.color.blue));
				}
			}

			if (fatherPhoto != null) {
				Bitmap bmImage = BitmapFactory.decodeByteArray(fatherPhoto, 0, fatherPhoto.length);
				Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
				fatherImageButton.setBackground(d);
			} else {
				fatherImageButton.setBackgroundResource(R.drawable.roundedbutton);
			}
		} else {
			// No father recorded: the placeholder text comes back, the tag is cleared so a touch
			// starts no drag, and characters 6 to 11 are set bold.
			fatherImageButton.setText(getResources().getString(R.string.father_name));
			fatherImageView.setText(null);
			fatherImageButton.setTag(null);
			fatherImageButton.setBackgroundResource(R.drawable.roundedbutton);

			Spannable spanFatherTxt = (Spannable) fatherImageButton.getText();
			spanFatherTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		String[] motherKey;
		if(mother != null && !mother.isEmpty() && mother.contains(":")) {
			motherKey = mother.split(":");
			if(motherShortNameStr != null && !motherShortNameStr.isEmpty()) {
				motherImageView.setText(motherShortNameStr + " - "
						+ FTHelper.getAge(motherKey[1]));
				motherImageButton.setText(null);
				motherImageButton.setTag(mother);

				String personMotherDod = pt.getDod(motherKey[0], motherKey[1], youUniqueId);
				if (personMotherDod != null && !personMotherDod.isEmpty()) {
					motherImageView.setTextColor(getResources().getColor(R.color.red));
				} else {
					motherImageView.setTextColor(getResources().getColor(R.color.blue));
				}
			}

			if (motherPhoto != null) {
				Bitmap bmImage = BitmapFactory.decodeByteArray(motherPhoto, 0, motherPhoto.length);
				Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
				motherImageButton.setBackground(d);
			} else {
				motherImageButton.setBackgroundResource(R.drawable.roundedbutton);
			}
		} else {
			// Same fallback as for the father, with the mother placeholder text.
			motherImageButton.setText(getResources().getString(R.string.mother_name));
			motherImageView.setText(null);
			motherImageButton.setTag(null);
			motherImageButton.setBackgroundResource(R.drawable.roundedbutton);

			Spannable spanMotherTxt = (Spannable) motherImageButton.getText();
			spanMotherTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		String[] spouseKey;
		if(spouse != null && !spouse.isEmpty() && spouse.contains(":")) {
			spouseKey = spouse.split(":");
			if(spouseShortNameStr != null && !spouseShortNameStr.isEmpty()) {
				spouseImageView.setText(spouseShortNameStr + " - "
						+ FTHelper.getAge(spouseKey[1]));
				spouseImageButton.setText(null);
				spouseImageButton.setTag(spouse);

				String personSpouseDod = pt.getDod(spouseKey[0], spouseKey[1], youUniqueId);
				if (personSpouseDod != null && !personSpouseDod.isEmpty()) {
					spouseImageView.setTextColor(getResources().getColor(R.color.red));
				} else {
					spouseImageView.setTextColor(getResources().getColor(R.color.blue));
				}
			}

			if (spousePhoto != null) {
				Bitmap bmImage = BitmapFactory.decodeByteArray(spousePhoto, 0, spousePhoto.length);
				Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
				spouseImageButton.setBackground(d);
			} else {
				spouseImageButton.setBackgroundResource(R.drawable.roundedbutton);
			}
		} else {
			// Same fallback with the spouse placeholder text.
			spouseImageButton.setText(getResources().getString(R.string.my_spouse_name));
			spouseImageView.setText(null);
			spouseImageButton.setTag(null);
			spouseImageButton.setBackgroundResource(R.drawable.roundedbutton);

			Spannable spanSpouseTxt = (Spannable) spouseImageButton.getText();
			spanSpouseTxt.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 6, 12,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// Every view but the last is removed. Each entry added below goes in at index 0, so the
		// kept view stays at the end and the sorted order appears reversed on screen.
		int childCount = llChildren.getChildCount();

		// Remove all but the last view.
		if (childCount > 1)
			llChildren.removeViews(0, childCount - 1);

		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)llChildren.getLayoutParams();

		ArrayList<String> unSortedChildList = allChildList;
		if (unSortedChildList != null && !unSortedChildList.isEmpty()) {

			ArrayList<String> childList = FTHelper.sortListByDOB(unSortedChildList);

			// More than 4 children are aligned to the start with no margin. Otherwise the row is
			// centred with a left margin of the screen width divided by 22 on large screens and by
			// 15 elsewhere; a width of 1080 gives 49 or 72.
			if (childList.size() > 4) {
				lParams.setMargins(0, 0, 0, 0);
				lParams.gravity = Gravity.START;
			} else {
				String screenSize = DeviceInfo.getScreenSize(this);
				int margin;
				int deviceWidth = DeviceInfo.getScreenWidth(this);
				if(screenSize.equalsIgnoreCase("large")) {
					margin = deviceWidth/22;
				} else {
					margin = deviceWidth/15;
				}
				lParams.setMargins(margin, 0, 0, 0);
				lParams.gravity = Gravity.CENTER;
			}

			llChildren.setLayoutParams(lParams);

			// Each child gets a button tagged with its key, so it can be dragged onto the main
			// button, and a label that opens ChildActivity with that key as the name extra.
			for (int i = 0; i < childList.size(); i++) {
				String child = childList.get(i);
				Button button = FTHelper.createFTButton(this, database, child);
				TextView tView = FTHelper.createFTTextView(this, database);
				// The age is computed from the text after the colon, the date of birth.
				if(!child.isEmpty() && child.contains(":")) {
					tView.setText(mapChildShortName.get(child) + " - "
							+ FTHelper.getAge(child.split(":")[1]));

					String personChildDod = null;
					if(child != null && !child.isEmpty() && child.contains(":")) {
						String[] childKey = child.split(":");
						personChildDod = pt.getDod(childKey[0], childKey[1], youUniqueId);
					}

					if (personChildDod != null && !personChildDod.isEmpty()) {
						tView.setTextColor(getResources().getColor(R.color.red));
					} else {
						tView.setTextColor(getResources().getColor(R.color.blue));
					}
				}

				LinearLayout lLocal = FTHelper.createNewLinearLayout(this, button, tView);
				llChildren.addView(lLocal, 0);
				button.setTag(child);
				button.setOnTouchListener(new MyTouchListener());
				tView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (youFullName == null) {
							FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
						} else {
							Intent intent = new Intent(MainActivity.this, ChildActivity.class);
							intent.putExtra("name", child);
							startActivity(intent);
						}
					}
				});

				// Photo bytes are looked up by the same key; a child without a photo gets the
				// plain rounded drawable.
				byte[] bArray = mapChildPhoto.get(child);

				if (bArray != null) {
					Bitmap bmImage = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
					Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
					button.setBackground(d);
				} else {
					button.setBackgroundResource(R.drawable.roundedbutton);
				}
			}
		} else {
			lParams.gravity = Gravity.CENTER;
			lParams.setMargins(0, 0, 0, 0);

			llChildren.setLayoutParams(lParams);
		}

		int siblingCount = llSibling.getChildCount();

		// Remove all but the last view.
		if (siblingCount > 1)
			llSibling.removeViews(0, siblingCount - 1);

		FrameLayout.LayoutParams lParamsSibling = (FrameLayout.LayoutParams)llSibling.getLayoutParams();

		ArrayList<String> unSortedSiblingList = allSiblingList;
		if (unSortedSiblingList != null && !unSortedSiblingList.isEmpty()) {

			ArrayList<String> siblingList = FTHelper.sortListByDOB(unSortedSiblingList);

			// Several siblings are pinned to the top and centred horizontally; a single sibling is
			// centred both ways.
			if (siblingList.size() > 1) {
				lParamsSibling.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			} else {
				lParamsSibling.gravity = Gravity.CENTER;
			}

			llSibling.setLayoutParams(lParamsSibling);

			// Built like the child row, with sibling-specific widgets, and the label opens
			// SiblingActivity with the sibling's key.
			for (int i = 0; i < siblingList.size(); i++) {
				String sibling = siblingList.get(i);
				Button button = FTHelper.createFTSiblingButton(this, database, sibling);
				TextView tView = FTHelper.createFTSiblingTextView(this, database);
				if(!sibling.isEmpty() && sibling.contains(":")) {
					tView.setText(mapSiblingShortName.get(sibling) + " - "
							+ FTHelper.getAge(sibling.split(":")[1]));

					String personSiblingDod = null;
					if(sibling != null && !sibling.isEmpty() && sibling.contains(":")) {
						String[] siblingKey = sibling.split(":");
						personSiblingDod = pt.getDod(siblingKey[0], siblingKey[1], youUniqueId);
					}

					if (personSiblingDod != null && !personSiblingDod.isEmpty()) {
						tView.setTextColor(getResources().getColor(R.color.red));
					} else {
						tView.setTextColor(getResources().getColor(R.color.blue));
					}
				}
				LinearLayout lLocal = FTHelper.createNewSiblingLinearLayout(this, button, tView);
				llSibling.addView(lLocal, 0);
				button.setTag(sibling);
				button.setOnTouchListener(new MyTouchListener());
				tView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (youFullName == null) {
							FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
						} else {
							Intent intent = new Intent(MainActivity.this, SiblingActivity.class);
							intent.putExtra("name", sibling);
							startActivity(intent);
						}
					}
				});

				byte[] bArray = mapSiblingPhoto.get(sibling);
				if (bArray != null) {
					Bitmap bmImage = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
					Drawable d = new BitmapDrawable(getResources(), FTHelper.createOvalBitMap(bmImage));
					button.setBackground(d);
				} else {
					button.setBackgroundResource(R.drawable.roundedbutton);
				}
			}
		} else {
			lParamsSibling.gravity = Gravity.CENTER;

			llSibling.setLayoutParams(lParamsSibling);
		}
	}

	/**
	 * Binds the search action to this activity's searchable configuration, so a submitted query
	 * arrives as an ACTION_SEARCH intent that onNewIntent handles. The action is shown only when
	 * comesFromNewActivity is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity_actions, menu);

		// Get the SearchView and set the searchable configuration
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

		// Assumes current activity is the searchable activity
		SearchableInfo sInfo = searchManager.getSearchableInfo(getComponentName());
		searchView.setSearchableInfo(sInfo);

		if(!comesFromNewActivity) {
			menu.findItem(R.id.action_search).setVisible(true);
		} else {
			menu.findItem(R.id.action_search).setVisible(false);
		}

		return true;
	}

	/**
	 * Up shows the interstitial when one is loaded, and its close handler then opens ListActivity;
	 * otherwise it navigates to this activity's declared parent.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Respond to the action bar's Up/Home button
			case android.R.id.home:
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    NavUtils.navigateUpFromSameTask(this);
                }
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the new intent so that getIntent in onResume sees it, then routes a search to
	 * handleIntent and a view intent's data to showResult; other actions only replace the intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			handleIntent(intent);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String data = intent.getDataString();
			showResult(data);
		}
	}

	/**
	 * Finds the first person of the current family whose full or short name equals the query,
	 * ignoring case, then makes that person current and reloads. With no match, a toast is shown
	 * and nothing changes. Only name and date of birth are written; the family id stays as it was.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			boolean found = false;
			Person person = null;
			PersonTable pt = new PersonTable(database);
			String uniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", null);
			ArrayList<Person> allPersons = (ArrayList<Person>)pt.getAllPersons(uniqueId);
			Person personTemp;
			for(int i = 0; i < allPersons.size(); i++) {
				personTemp = allPersons.get(i);
				if(query.equalsIgnoreCase(personTemp.getPersonName()) || query.equalsIgnoreCase(personTemp.getShortName())) {
					found = true;
					person = personTemp;
					break;
				}
			}

			if(found) {
				// Store name in sharedpreferences.
				SharedPreferences.Editor editor = sharedpreferences.edit();
				editor.putString("YOU_FULL_NAME", person.getPersonName());
				editor.putString("YOU_DOB", person.getDob());

				editor.commit();
				getNamesFromDB();
				refreshData();
			} else {
				FTHelper.toastMessage(this, getString(R.string.notfound));
			}
		}
	}

	/**
	 * Back also shows a loaded ad first, and the ad's close handler then finishes this screen in
	 * place of the normal back step.
	 */
	@Override
	public void onBackPressed() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			// Handle the back button
			super.onBackPressed();
		}
	}

	/**
	 * Requests the next interstitial with the emulator marked as a test device; nothing is loaded
	 * when no ad object exists.
	 */
	private void requestNewInterstitial() {
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.build();

		if (mInterstitialAd != null) {
			// Begin loading your interstitial.
			mInterstitialAd.loadAd(adRequest);
		}
	}


	/**
	 * Handles drags onto the main button. The local state is the dragged button passed to
	 * startDrag by MyTouchListener. The original is hidden when the drag starts so only the shadow
	 * moves, and it becomes visible again on drop and when the drag ends, both of which also hide
	 * the line overlay.
	 */
	class MyDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {

			View view = (View) event.getLocalState();

			switch (event.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				view.setVisibility(View.INVISIBLE);
				break;
			case DragEvent.ACTION_DROP:
		        lineDrawView.setVisibility(View.INVISIBLE);

				// Dropping a person on the main button makes that person the current one.
				if (v == findViewById(R.id.mainImageButtonId)) {
					mpStop.start();
					Button draggedButton = (Button) view;
					// The clip is not read; the person key comes back from the dragged button's
					// tag, with the name before the colon and the date of birth after it.
					String[] keys = ((String) draggedButton.getTag()).split(":");
					
					String youName = keys[0];
					String youDOB = keys[1];

					if(youName != null && !youName.isEmpty()) {
						SharedPreferences.Editor editor = sharedpreferences.edit();
					    editor.putString("YOU_FULL_NAME", youName);
					    editor.putString("YOU_DOB", youDOB);
					    editor.commit();
					}

					// The tree reloads even when the name was empty, which redraws the current
					// person unchanged.
					getNamesFromDB();
					refreshData();
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.VISIBLE);
					FTHelper.toastMessage(MainActivity.this,
							"You can't drop the image here");
				}
				
				break;
			case DragEvent.ACTION_DRAG_ENDED:
		        lineDrawView.setVisibility(View.INVISIBLE);
		        view.setVisibility(View.VISIBLE);
		        break;
			default:
				break;
			}
			
			return true;
		}
	}

	/**
	 * Created in allTasks on each load; the touch and drag listeners show, hide and redraw it.
	 */
	LineDrawView lineDrawView = null;

	/**
	 * Attached to the father, mother, spouse, child and sibling buttons. A touch the gesture
	 * detector reports as a tap opens the screen for the button's role. Any other event draws the
	 * line to the main button and, on the first press, starts a drag that carries the button's
	 * person key.
	 */
	private final class MyTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			boolean returnCode = false;
			CharSequence cs = (CharSequence) view.getTag();

			if (gt.onTouchEvent(motionEvent)) {
				// Read fresh on each tap, unlike the name captured in allTasks.
				final String youFullName = sharedpreferences.getString("YOU_FULL_NAME", null);

				if (youFullName == null) {
					FTHelper.toastMessage(MainActivity.this, getString(R.string.action_valid_msg_str));
					return false;
				}

				// Only the father, mother and spouse buttons carry role tags; for a child or
				// sibling button all three are null and the tap is left unhandled.
				Object sViewTag = view.getTag(R.integer.SPOUSE_ID);
				Object fViewTag = view.getTag(R.integer.FATHER_ID);
				Object mViewTag = view.getTag(R.integer.MOTHER_ID);
				Intent intent = null;
				if (sViewTag != null
						&& sViewTag.toString().equalsIgnoreCase(
								MainActivity.IMAGEVIEW_SPOUSE_TAG)) {
					intent = new Intent(MainActivity.this, SpouseActivity.class);
				} else if (fViewTag != null
						&& fViewTag.toString().equalsIgnoreCase(
								MainActivity.IMAGEVIEW_FATHER_TAG)) {
					intent = new Intent(MainActivity.this, FatherActivity.class);
				} else if (mViewTag != null
						&& mViewTag.toString().equalsIgnoreCase(
								MainActivity.IMAGEVIEW_MOTHER_TAG)) {
					intent = new Intent(MainActivity.this, MotherActivity.class);
				} else {
					return false;
				}

				startActivity(intent);
			} else {
				// Line from the main button to the touched view.
				int[] location = new int[2];
				// The line ends at the touched view's horizontal centre, half its height above its
				// top edge, and starts at the main button's top centre. For example, an 80 by 60
				// button at window position 100, 400 gives 140, 370.
				view.getLocationInWindow(location);
				int x1 = location[0] + (view.getWidth() / 2);
				int y1 = location[1] - (view.getHeight() / 2);
				mainImageButton.getLocationInWindow(location);
				int x2 = location[0] + (mainImageButton.getWidth() / 2);
				int y2 = location[1];
				lineDrawView.setSourcePoint(x2, y2);
				lineDrawView.setDestinationPoint(x1, y1);

				String viewStr = null;
				if (view != null && view.getTag() != null) {
					viewStr = view.getTag().toString();
				}

				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (viewStr != null && !viewStr.isEmpty()) {
						lineDrawView.setVisibility(View.VISIBLE);
						lineDrawView.invalidate();
					}

					// No drag starts when the tag is null, as on a relative's button with nobody
					// recorded, because refreshData clears that tag.
					if (cs != null) {
						mpStart.start();
						ClipData.Item item = new ClipData.Item(cs);
						String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };

						ClipData dragData = new ClipData(view.getTag().toString(),
								clipDescription, item);
						DragShadowBuilder myShadow = new View.DragShadowBuilder(
								view);

						// The view itself is passed as local state, which MyDragListener reads
						// back to hide it, restore it and take its tag.
						view.startDrag(dragData, myShadow, view, 0);
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (viewStr != null && !viewStr.isEmpty()) {
						lineDrawView.invalidate();
					}

					break;

				// Release hides the line, and only this case reports the event as handled.
				case MotionEvent.ACTION_UP:
					lineDrawView.setVisibility(View.INVISIBLE);
					returnCode = true;
					break;
				}
			}
			return returnCode;
		}
	}

	/**
	 * Returning true from onSingleTapUp makes gt.onTouchEvent return true when a tap is released,
	 * which is the signal MyTouchListener uses to open a screen instead of drawing.
	 */
	private class FTGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}
}
