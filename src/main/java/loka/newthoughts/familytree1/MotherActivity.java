/*
 * Lets the user enter or edit the mother of the person whose name, date of birth and family id are
 * read from shared preferences. Persons are keyed as "name:dob" strings, and the mother's stored
 * key is split into two fields that seed a three-page pager. Saving checks the first page's fields
 * and collects the other two pages. It then writes, in one transaction, the mother's row, her
 * spouse link with the person's father, the person's mother link, the children lists, and a re-key
 * when the name or date of birth changed. A contact picker and speech input fill fields through
 * onActivityResult.
 */
package loka.newthoughts.familytree1;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.os.LocaleListCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.custom.MyBoldTextView;
import loka.newthoughts.familytree1.fragments.DatePickerDOBFragment;
import loka.newthoughts.familytree1.fragments.DatePickerDODFragment;
import loka.newthoughts.familytree1.fragments.FragmentYou1;
import loka.newthoughts.familytree1.fragments.FragmentYou2;
import loka.newthoughts.familytree1.fragments.FragmentYou3;
import loka.newthoughts.familytree1.fragments.MyPagerAdapter;
import loka.newthoughts.familytree1.helper.ContactsHelper;
import loka.newthoughts.familytree1.helper.DBUtilities;
import loka.newthoughts.familytree1.helper.FTHelper;
import loka.newthoughts.familytree1.helper.FamilyTreeConsts;
import loka.newthoughts.familytree1.helper.FragmentsHelper;

public class MotherActivity extends AppCompatActivity {

	/**
	 * Opened in onCreate and used by saveMotherInfo for its transaction; it is released when
	 * dbHelper is closed in onDestroy.
	 */
	private SQLiteDatabase database;
	private FTDBHelper dbHelper;
	private PersonTable pt;
	/**
	 * First pager page, holding name, short name, dates, photo and the EditTexts that receive
	 * validation errors.
	 */
	public FragmentYou1 fy1;
	private FragmentYou2 fy2;
	private FragmentYou3 fy3;

	private SharedPreferences sharedpreferences;
	/**
	 * These three preference values identify the person this screen edits; each is an empty string
	 * when the preference is missing.
	 */
	private String youFullName;
	private String youDOB;
	private String youUniqueId;
	/**
	 * The mother key currently stored in the database, not what the user typed; it stays null
	 * while no mother is stored.
	 */
	private String motherName;
	private String motherDateOfBirth;
	private ActionBar actionBar;
	private MyPagerAdapter adapter;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedpreferences = getSharedPreferences("MyPrefs",
				Context.MODE_PRIVATE);
		String ftName = sharedpreferences.getString("YOU_LIST_NAME", "");

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// The custom action bar view shows the family tree name stored under YOU_LIST_NAME.
		View v = LayoutInflater.from(this).inflate(R.layout.titleview, null);
		MyBoldTextView title = (MyBoldTextView) v.findViewById(R.id.title);
		title.setText(ftName);
		actionBar.setCustomView(v);
		// Creating The DB Helper Instance
		dbHelper = new FTDBHelper(this);
		// The database must be open before PersonTable is built and updateMotherDetails runs,
		// because the adapter below is built from the stored mother key.
		database = dbHelper.getWritableDatabase();
		setContentView(R.layout.activity_main_fragments);
		youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
		youDOB = sharedpreferences.getString("YOU_DOB", "");
		youUniqueId = sharedpreferences
				.getString("FAMILY_UNIQUEID", "");
		pt = new PersonTable(database);
		updateMotherDetails();

		// The adapter gets the stored mother key, which is null on a first visit.
		adapter = new MyPagerAdapter(getSupportFragmentManager(), motherName,motherDateOfBirth,youUniqueId);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(adapter);
		FragmentsHelper.setupFragments(adapter, mViewPager, actionBar,
				getApplicationContext());
		// The casts rely on the adapter returning the three pages in this order at positions 0 to
		// 2.
		fy1 = (FragmentYou1) adapter.getItem(0);
		fy2 = (FragmentYou2) adapter.getItem(1);
		fy3 = (FragmentYou3) adapter.getItem(2);
		// ACTIVITY_MOTHER is also sent as "activity_number" to the date pickers below, so the same
		// value has to stay in both places.
		fy1.setFromActivity(FragmentsHelper.ACTIVITY_MOTHER);
		// The mother is always female, so the sex choice is locked before it is set.
		fy1.disableSexOptions();
		fy1.setSex("Female");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	/**
	 * Fills the mother fields from the stored "name:dob" string, for example "A:B" gives "A" and
	 * "B". With no stored value or no colon, the fields keep their previous values rather than
	 * being cleared.
	 */
	private void updateMotherDetails() {
		String mother = pt.getMother(youFullName, youDOB, youUniqueId);
		if (mother != null && !mother.isEmpty() && mother.contains(":")) {
			String[] motherKey = mother.split(":");
			motherName = motherKey[0];
			motherDateOfBirth = motherKey[1];
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item id is the id of the pressed view, which lets onContextItemSelected find that
		// view again.
		menu.add(0, v.getId(), 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id leads back to the long-pressed ImageView, whose picture is cleared; the
		// method reports the item as handled in every case.
		if (item.getTitle() == "Delete") {
			((ImageView) findViewById(item.getItemId())).setImageDrawable(null);
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contacts_save_discard_actions, menu);
		// Discard is hidden unless the checks below show that the stored mother has no parents and
		// exactly one child.
		menu.findItem(R.id.action_discard).setVisible(false);
		// With no stored mother key there is nothing to discard, so the item stays hidden.
		if (motherName == null || motherName.isEmpty() || motherDateOfBirth == null || motherDateOfBirth.isEmpty() )
			return super.onCreateOptionsMenu(menu);
		
		String father = pt.getFather(motherName, motherDateOfBirth, youUniqueId);
		String mother = pt.getMother(motherName, motherDateOfBirth, youUniqueId);
		ArrayList<String> children = pt.getChildren(motherName, motherDateOfBirth, youUniqueId);
		
		if ( ( father == null || father.isEmpty() ) && ( mother == null || mother.isEmpty() ) && children.size() == 1) {
			menu.findItem(R.id.action_discard).setVisible(true);
		}
			
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for every item handled here; other items get the superclass result.
		boolean returnType = true;
		switch (item.getItemId()) {

		case R.id.action_contacts:
			int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(
					MotherActivity.this, Manifest.permission.READ_CONTACTS);
			// Without permission, only the request is made. The picker is then opened from
			// onRequestPermissionsResult under the same code, PICK_CONTACT.
			if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MotherActivity.this,
						new String[] { Manifest.permission.READ_CONTACTS },
						FamilyTreeConsts.PICK_CONTACT);
				break;
			} else {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent,
						FamilyTreeConsts.PICK_CONTACT);
			}
			break;

		case R.id.action_mic:
			promptSpeechInput();
			break;
		case R.id.action_save:
			saveMotherInfo();
			break;
		// On YES, the mother details are deleted by the person's own key and the screen closes; NO
		// only dismisses the dialog.
		case R.id.action_discard:
			AlertDialog.Builder discardBuilder = new AlertDialog.Builder(
					this);
			discardBuilder.setTitle(this.getString(R.string.discard));
			discardBuilder.setIcon(R.drawable.ic_action_warning);
			discardBuilder.setMessage(this
					.getString(R.string.action_confirm_msg_str));

			discardBuilder.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							pt.deleteMotherDetails(youFullName, youDOB,
									youUniqueId);
							MotherActivity.this.finish();
						}
					});
			discardBuilder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			AlertDialog alert = discardBuilder.create();
			alert.show();
			break;
		default:
			returnType = super.onOptionsItemSelected(item);
		}
		return returnType;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// PICK_CONTACT matches the request made in onOptionsItemSelected. The picker opens only when the
		// single requested permission was granted.
		if (requestCode == FamilyTreeConsts.PICK_CONTACT) {
			if (grantResults.length == 1
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent,
						FamilyTreeConsts.PICK_CONTACT);
			} else {
				Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// The recognizer language is the default locale converted to language tags.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			// REQ_CODE_SPEECH_INPUT is handled in onActivityResult. If no recognizer is installed,
			// a toast is shown instead.
			startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			FTHelper.toastMessage(getApplicationContext(),
					getString(R.string.speech_not_supported));
		}
	}

	private void saveMotherInfo() {

		// Refreshes the stored key first, so the fields hold the old key while the locals below
		// hold the entered values.
		updateMotherDetails();
		
		// These locals shadow the fields; "this." is used below wherever the stored key is meant.
		String motherName = fy1.getPersonName();
		String motherShortName = fy1.getShortName();
		String motherDateOfBirth = fy1.getPersonDOB();
		/* Validate input */
		if (motherName == null || motherName.trim().equals("")) {
			fy1.personNameEditText
					.setError(getString(R.string.validation_name));
			return;
		}
		if (motherDateOfBirth == null || motherDateOfBirth.isEmpty()) {
			fy1.personDOBEditText.setError(getString(R.string.validation_dob));
			return;
		}
		if (!FTHelper.validateDateFormat(motherDateOfBirth)) {
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
			return;
		}
		if (!FTHelper.validateCurrentDate(motherDateOfBirth)) {
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
			return;
		}
		if (motherShortName == null || motherShortName.trim().equals("")) {
			fy1.shortNameEditText
					.setError(getString(R.string.validation_shortName));
			return;
		}
		
		String dod = fy1.getDateOfDeath();
		byte[] bArray = null;
		Bitmap bm = fy1.getPhoto();
		if (bm != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect; bArray stays null when there is
			// no photo.
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bArray = bos.toByteArray();
		}
		String motherEmail = null;
		String motherPhone1 = null;
		String motherPhone2 = null;
		String motherAddress = null;
		String motherHobbies = null;
		String motherDesc = null;
		// Missing pages leave their values null in the update.
		if (fy2 != null) {
			motherEmail = fy2.getEmail();
			motherPhone1 = fy2.getPhone1();
			motherPhone2 = fy2.getPhone2();
			motherAddress = fy2.getAddress();
		}
		if (fy3 != null) {
			motherHobbies = fy3.getHobbies();
			motherDesc = fy3.getDesc();
		}

		// All writes below commit together. If any of them throws, setTransactionSuccessful is
		// skipped, the transaction rolls back and the save toast is not shown.
		database.beginTransaction();
		try {
			// The row is addressed by the entered name and date of birth, with the sex fixed to
			// "female".
			pt.updatePersonDetails(motherName, motherDateOfBirth, motherShortName,
					"female", dod, bArray, motherEmail, motherPhone1,
					motherPhone2, motherAddress, motherHobbies, motherDesc, youUniqueId);
		
			//Get Father Key
			String father = pt.getFather(youFullName, youDOB, youUniqueId);
			// The links are written both ways: the mother gets the father's key string, and the
			// father gets "motherName:motherDateOfBirth".
			if (father != null && !father.isEmpty() && father.contains(":") ) {
				String[] fatherKey = father.split(":");
				pt.updateSpouse(motherName, motherDateOfBirth, father, youUniqueId);
				pt.updateSpouse(fatherKey[0], fatherKey[1], motherName + ":"
						+ motherDateOfBirth, youUniqueId); 
			}
			//You Part
			Person person = pt.getPerson(youFullName, youDOB, youUniqueId);
			// The person's mother link is set only when the person's own row exists.
			if (person != null) { 
				pt.updateMother(youFullName, youDOB, motherName + ":"
						+ motherDateOfBirth, youUniqueId);
			}
			//Children Part
			ArrayList<String> childList = pt.getChildren(this.motherName, this.motherDateOfBirth, youUniqueId);
			// With no mother stored yet, the children of a person already stored under the
			// entered key are kept.
			if(childList == null) {
				childList = pt.getChildren(motherName, motherDateOfBirth, youUniqueId);
			}
			// The person is added only once, so saving again does not duplicate the entry. For
			// example, ["T:d1"] becomes ["T:d1","S:d2"] for person "S:d2". The same list is then
			// written to the mother and, if she has one, to her spouse.
			if( !childList.contains(youFullName + ":" +youDOB) ) {
				childList.add(youFullName + ":" +youDOB );
				pt.updateChildren(motherName, motherDateOfBirth, FTHelper.createChildrenForDB(childList), youUniqueId);
				String spouse = pt.getSpouse(motherName, motherDateOfBirth, youUniqueId);
				if(spouse != null && !spouse.isEmpty() && spouse.contains(":") ) {
					String[] spouseKey = spouse.split(":");
					pt.updateChildren(spouseKey[0], spouseKey[1], FTHelper.createChildrenForDB(childList), youUniqueId);
				
				}
			}
		
			// A re-key runs only when an old key exists and either part differs. For example, a
			// stored name "Ann" saved as "Anne" passes the old and new keys to
			// updateAndDeleteExistingPerson, while a first save, with a null old key, skips it.
			if ( (this.motherName != null && !this.motherName.equals(motherName)) || (this.motherDateOfBirth != null && !this.motherDateOfBirth.equals(motherDateOfBirth)) ) {
	        	DBUtilities.updateAndDeleteExistingPerson(pt, this.motherName, this.motherDateOfBirth, motherName, motherDateOfBirth, youUniqueId,"female", sharedpreferences ,database);
	        }
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		FTHelper.toastMessage(MotherActivity.this,
				getString(R.string.save_name));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Select Contact
		case FamilyTreeConsts.PICK_CONTACT:
			// The contact's name is copied only when no person is stored under the mother key, so
			// a saved name is not overwritten. Nickname, photo, number, address and email are
			// retrieved every time.
			if (resultCode == RESULT_OK) {
				Uri uriContact = data.getData();
				// A save on this screen may have stored or changed the mother's key.
				updateMotherDetails();
				Person person = pt.getPerson(motherName, motherDateOfBirth,
						youUniqueId);
				if (person == null) {
					ContactsHelper.retrieveContactName(MotherActivity.this,
							adapter, uriContact);
				}
				ContactsHelper.retrieveNickName(MotherActivity.this, adapter,
						uriContact);
				ContactsHelper.retrieveContactPhoto(MotherActivity.this,
						adapter, fy1, uriContact);
				ContactsHelper.retrieveContactNumber(MotherActivity.this,
						adapter, uriContact);
				ContactsHelper.retrieveAddress(MotherActivity.this, adapter,
						uriContact);
				ContactsHelper.retrieveEmail(MotherActivity.this, adapter,
						uriContact);
			}
			break;
		// Speech recognition
		case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT:
			if (resultCode == RESULT_OK && data != null) {
				ArrayList<String> result = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// The first recognition result replaces the selection in the focused EditText; if
				// the focus is elsewhere, the result is dropped.
				View view = this.getCurrentFocus();
				String textToInsert = result.get(0);
				if (view instanceof EditText) {
					EditText et = (EditText) view;
					// A selection of -1 is clamped to 0, and the min/max pair handles a reversed
					// selection, so start 5 and end 2 replace the range 2 to 5.
					int start = Math.max(et.getSelectionStart(), 0);
					int end = Math.max(et.getSelectionEnd(), 0);
					et.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0,
							textToInsert.length());
				}
			}
			break;

		}
	}

	/**
	 * The current DOB text is checked first; a bad value marks the field and no picker opens.
	 * getFragmentManager is used because the picker is an android.app DialogFragment.
	 */
	public void showDobPickerDialog(View v) {
		if (!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB())) {
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
			return;
		}
		DialogFragment newFragment = new DatePickerDOBFragment();
		Bundle bundle = new Bundle();
		bundle.putString("dateOfBirth", fy1.getPersonDOB());
		bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_MOTHER);
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dobPicker");
	}

	/**
	 * Same flow as the DOB picker, applied to the date of death field and its own argument key.
	 */
	public void showDodPickerDialog(View v) {
		if (!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath())) {
			fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
			return;
		}
		DialogFragment newFragment = new DatePickerDODFragment();
		Bundle bundle = new Bundle();
		bundle.putString("dateOfDeath", fy1.getDateOfDeath());
		bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_MOTHER);
		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dodPicker");
	}

}
