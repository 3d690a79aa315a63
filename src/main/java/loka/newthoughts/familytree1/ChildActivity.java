/*
 * Edits one child of the tree's current person across three pager pages, or creates a new child.
 * The "name" extra picks an existing child by its "name:dob" key, or "addChild" for a blank form.
 * The tree name, the current person's name and date of birth and the tree id come from shared
 * preferences. Saving validates the first page, then in one transaction writes the child, links it
 * to its parents and adds it to the children lists of the person and spouse. It moves the record
 * when the key changes. Contact picking and speech input fill fields through onActivityResult, and
 * discard deletes the child after confirmation.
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
import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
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

public class ChildActivity extends AppCompatActivity{
	private FTDBHelper dbHelper;
	private SQLiteDatabase database;
	private Bundle bundle;
	/**
	 * The key of the child as last loaded or saved. It stays null for a new child until its first
	 * save, which lets saveChildInfo tell a rename from a first save.
	 */
	private String childName;
	private String childDateOfBirth;

	private MyPagerAdapter adapter;
	private ActionBar actionBar;
	private SharedPreferences sharedpreferences;
	private ViewPager mViewPager;
	public FragmentYou1 fy1;
	private FragmentYou2 fy2;
	private FragmentYou3 fy3;

	private String youFullName;
	private String youDOB;
	private String ftName;
	/**
	 * Every PersonTable call in this class passes this id to scope the lookup to the current tree.
	 */
	private String youUniqueId;

	private PersonTable pt;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		ftName = sharedpreferences.getString("YOU_LIST_NAME", "");

		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("");
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.titleview, null);
		((MyBoldTextView)v.findViewById(R.id.title)).setText(ftName);

		actionBar.setCustomView(v);

		dbHelper = new FTDBHelper(this);
		// The writable database stays open for the whole activity and is closed through the helper
		// in onDestroy.
		database = dbHelper.getWritableDatabase();

		setContentView(R.layout.activity_main_fragments);

		youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
		youDOB = sharedpreferences.getString("YOU_DOB", "");
		ftName = sharedpreferences.getString("YOU_LIST_NAME", "");
		youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

        pt = new PersonTable(database);

		mViewPager = (ViewPager) findViewById(R.id.pager);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		// The extra is "name:dob" for an existing child, so a value of "A:B" gives name A and date
		// B, or "addChild" for a new one.
		String child = bundle.getString("name");

		if (child!=null && !child.isEmpty()) {
			String[] childKey = child.split(":");
			// The "addChild" check must come before childKey[1] is read, since that value has no
			// colon to split on.
			if (!child.equalsIgnoreCase("addChild")) {
				childName = childKey[0];
				childDateOfBirth = childKey[1];
				adapter = new MyPagerAdapter(getSupportFragmentManager(), childKey[0], childKey[1], youUniqueId);
				FragmentsHelper.setupFragments(adapter, mViewPager, actionBar, getApplicationContext());
			} else {
				// With no key, the pages start empty and childName stays null, which keeps discard
				// hidden in the options menu.
				adapter = new MyPagerAdapter(getSupportFragmentManager(), null, null, youUniqueId);
				FragmentsHelper.setupFragments(adapter, mViewPager, actionBar, getApplicationContext());
			}
		}
		mViewPager.setAdapter(adapter);

		// The three pages are cast to their fixed classes by position. Saving and the date pickers
		// read the form through these references.
		fy1 = (FragmentYou1)adapter.getItem(0);
		fy2 = (FragmentYou2)adapter.getItem(1);
		fy3 = (FragmentYou3)adapter.getItem(2);

        // ACTIVITY_CHILD identifies this screen to the first page, and the date pickers below are
        // given the same number.
        fy1.setFromActivity(FragmentsHelper.ACTIVITY_CHILD);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		// The item id is the long-pressed view's id, so onContextItemSelected can find that view
		// again.
		menu.add(ContextMenu.NONE, v.getId(), ContextMenu.NONE, "Delete");

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getTitle() == "Delete") {
			// The view is assumed to be an ImageView, and removing its drawable clears the photo
			// shown there.
			ImageView imageView = (ImageView) findViewById(item.getItemId());
			imageView.setImageDrawable(null);
		}
		return true;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.contacts_save_discard_actions, menu);

		// Discard starts hidden and shows only for an existing child. It is hidden again if the
		// child has a "name:dob" spouse, any children, or is the person the tree list is named
		// for.
		menu.findItem(R.id.action_discard).setVisible(false);

		if(childName!=null &&  !childName.isEmpty() && childDateOfBirth!=null && !childDateOfBirth.isEmpty()){
			menu.findItem(R.id.action_discard).setVisible(true);
			String spouse = pt.getSpouse(childName, childDateOfBirth, youUniqueId);
			if(spouse!=null && !spouse.isEmpty() && spouse.contains(":")){
				menu.findItem(R.id.action_discard).setVisible(false);
			}
			ArrayList<String> children = pt.getChildren(childName, childDateOfBirth, youUniqueId);
			if(children!=null && children.size()>0){
				menu.findItem(R.id.action_discard).setVisible(false);
			}
		}

		// The tree's list entry is looked up by the tree name read from preferences.
		FamilyTreeListTable listTable = new FamilyTreeListTable(database);
		FTListName listName = listTable.getFTListName(ftName);
		if(listName!=null){
			if(childName!=null &&  !childName.isEmpty() && childDateOfBirth!=null && !childDateOfBirth.isEmpty()){
				if(listName.getPersonName().equals(childName) && listName.getPersonDOB().equals(childDateOfBirth)){
					menu.findItem(R.id.action_discard).setVisible(false);
				}
			}
		}

        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the items handled here and takes the superclass result for any other
		// item.
		boolean flag = true;
        switch (item.getItemId()) {
			case R.id.action_contacts:
				// Request code PICK_CONTACT serves both the permission request and the contact
				// picker. Without the permission, the picker is opened from
				// onRequestPermissionsResult once it is granted.
				if (ActivityCompat.checkSelfPermission(ChildActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(ChildActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, FamilyTreeConsts.PICK_CONTACT);
				}else {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
				}
				break;
			case R.id.action_mic:
				promptSpeechInput();
				break;
            case R.id.action_save:

				saveChildInfo();
                break;
            case R.id.action_discard:
				AlertDialog.Builder discardBuilder = new AlertDialog.Builder(this);
				discardBuilder.setTitle(getString(R.string.discard));
				discardBuilder.setIcon(R.drawable.ic_action_warning);
				discardBuilder.setMessage(getString(R.string.action_confirm_msg_str));

				discardBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by the key this screen loaded or last saved, then closes the
						// screen.
						pt.deleteChildDetails(childName, childDateOfBirth, youUniqueId);
						finish();
					}
				});

				discardBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = discardBuilder.create();
				alert.show();

                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
		return flag;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case FamilyTreeConsts.PICK_CONTACT:
				// Only one permission was requested, so exactly one result is expected.
				if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
				}else{
					Toast.makeText(ChildActivity.this, "Permission denied", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	private void promptSpeechInput() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Results come back in onActivityResult under request code REQ_CODE_SPEECH_INPUT.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException a) {
			FTHelper.toastMessage(getApplicationContext(), getString(R.string.speech_not_supported));
		}
	}

	/**
	 * Checks run in order: name, date of birth present, its format, then validateCurrentDate, then
	 * short name. The first failure sets an error on its field and returns before anything is
	 * written. The local childName and childDateOfBirth hold the new key, while this.childName and
	 * this.childDateOfBirth hold the old one.
	 */
	private void saveChildInfo() {


		String childName = fy1.getPersonName();
		String childShortName = fy1.getShortName();
		String childDateOfBirth = fy1.getPersonDOB();
		if(childName==null || childName.trim().equals("")){
			fy1.personNameEditText.setError(getString(R.string.validation_name));
			return;
		}
		if(childDateOfBirth==null || childDateOfBirth.isEmpty()){
			fy1.personDOBEditText.setError(getString(R.string.validation_dob));
			return;
		}
		if(!FTHelper.validateDateFormat(childDateOfBirth)){
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
			return;
		}else if (!FTHelper.validateCurrentDate(childDateOfBirth)){
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
			return;
		}

		if(childShortName==null || childShortName.trim().equals("")){
			fy1.shortNameEditText.setError(getString(R.string.validation_shortName));
			return;
		}

		String childSex = fy1.getSex();
		String childDOD = fy1.getDateOfDeath();

		// The photo is stored as PNG bytes. With no photo, the value written stays null.
		byte[] bArray = null;
		Bitmap bm = fy1.getPhoto();
		if (bm != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bArray = bos.toByteArray();
		}

		String childEmail = null;

		String childPhone1 = null;
		String childPhone2 = null;

		String childAddress = null;

		String childHobbies = null;

		String childDesc = null;

		// Fields from the second and third pages stay null when those pages are null.
		if(fy2!=null) {
			childEmail = fy2.getEmail();

			childPhone1 = fy2.getPhone1();
			childPhone2 = fy2.getPhone2();

			childAddress = fy2.getAddress();
		}

		if(fy3!=null){
			childHobbies = fy3.getHobbies();

			childDesc = fy3.getDesc();
		}

		// Keeps the child, parent, children-list and rename updates together, since endTransaction
		// without setTransactionSuccessful commits none of them.
		database.beginTransaction();
		try {

			// Writes the child's details under the new key.
			pt.updatePersonDetails(childName, childDateOfBirth, childShortName, childSex, childDOD, bArray, childEmail,
					childPhone1, childPhone2, childAddress, childHobbies, childDesc, youUniqueId);

			//update parents
			String parentSex = pt.getSex(youFullName, youDOB, youUniqueId);
			String spouse = pt.getSpouse(youFullName, youDOB, youUniqueId);
			// A male current person becomes the father and the spouse value becomes the mother,
			// and the roles swap for female. Any other sex value leaves both parent links
			// unwritten.
			if("male".equalsIgnoreCase(parentSex)) {
				pt.updateFather(childName, childDateOfBirth, youFullName + ":" + youDOB, youUniqueId);
				pt.updateMother(childName, childDateOfBirth, spouse, youUniqueId);
			}else if("female".equalsIgnoreCase(parentSex)){
				pt.updateMother(childName, childDateOfBirth, youFullName + ":" + youDOB, youUniqueId);
				pt.updateFather(childName, childDateOfBirth, spouse, youUniqueId);
			}

			//update children
			ArrayList<String> childList = pt.getChildren(youFullName, youDOB, youUniqueId);
			// The contains check keeps a second save from adding the child twice. For example, a
			// list ["A:d1"] with a save of "B:d2" becomes ["A:d1","B:d2"].
			if(!childList.contains(childName + ":" + childDateOfBirth)){
				childList.add(childName + ":" + childDateOfBirth);

				pt.updateChildren(youFullName, youDOB, FTHelper.createChildrenForDB(childList), youUniqueId);

				String spouseObj = pt.getSpouse(youFullName, youDOB, youUniqueId);
				// Only a stored "name:dob" spouse receives the list; an imported tree stores a
				// missing spouse as an empty value.
				if(spouseObj!=null && spouseObj.contains(":")) {
					String[] spouseKey = spouseObj.split(":");
					pt.updateChildren(spouseKey[0], spouseKey[1], FTHelper.createChildrenForDB(childList), youUniqueId);
				}

			}

			// Runs only when an earlier key exists and the name or date changed. A first save of a
			// new child has null old values and skips it.
			if((this.childName!=null && !this.childName.equals(childName)) ||
						(this.childDateOfBirth!=null && !this.childDateOfBirth.equals(childDateOfBirth))){
	            DBUtilities.updateAndDeleteExistingPerson(pt, this.childName, this.childDateOfBirth, childName, childDateOfBirth, youUniqueId, childSex,
	                    sharedpreferences, database);
			}

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// Reached only when the transaction block did not throw. Later saves then compare against
		// this new key.
		this.childName = childName;
		this.childDateOfBirth = childDateOfBirth;

		FTHelper.toastMessage(this, getString(R.string.save_name));
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FamilyTreeConsts.PICK_CONTACT:
				if (resultCode == RESULT_OK) {
					Uri uriContact = data.getData();

					// The contact's name is copied only when no person is stored under the current
					// key, so picking a contact never renames an existing child. The other details
					// are retrieved in every case.
					Person person = pt.getPerson(childName, childDateOfBirth, youUniqueId);
					if (person == null) {
						ContactsHelper.retrieveContactName(this, adapter, uriContact);
					}
					ContactsHelper.retrieveNickName(this, adapter, uriContact);
					ContactsHelper.retrieveContactPhoto(this, adapter, fy1, uriContact);
					ContactsHelper.retrieveContactNumber(this, adapter, uriContact);
					ContactsHelper.retrieveAddress(this, adapter, uriContact);
					ContactsHelper.retrieveEmail(this, adapter, uriContact);
				}
				break;
			case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT:
				if (resultCode == RESULT_OK && null != data) {
					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					View view = getCurrentFocus();
					// The first recognition result goes into the focused EditText. Focus on any
					// other view drops it.
					String textToInsert = result.get(0);
					if(view instanceof EditText) {
						EditText et = (EditText) view;

						// A selection index of -1 is clamped to 0, and min/max orders a reversed
						// selection. For example, start 5 and end 2 replace the text between 2 and
						// 5.
						int start = Math.max(et.getSelectionStart(), 0);
						int end = Math.max(et.getSelectionEnd(), 0);
						et.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
					}
				}
				break;
		}
	}

	/**
	 * When the typed date fails validateDateFormatNotNull, the field shows a format error and no
	 * picker opens. Otherwise the picker gets the current text and ACTIVITY_CHILD so it can tell
	 * which screen opened it.
	 */
	public void showDobPickerDialog(View v) {
		if(!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB())){
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
			return;
		}
		DialogFragment newFragment = new DatePickerDOBFragment();
		Bundle bundle = new Bundle();

		bundle.putString("dateOfBirth", fy1.getPersonDOB());
        bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_CHILD);

		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dobPicker");
	}

	public void showDodPickerDialog(View v) {
		// Same flow as the birth-date picker, applied to the date-of-death field. The error uses
		// the birth-date format message.
		if(!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath())){
			fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
			return;
		}
		DialogFragment newFragment = new DatePickerDODFragment();
		Bundle bundle = new Bundle();

		bundle.putString("dateOfDeath", fy1.getDateOfDeath());
        bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_CHILD);

		newFragment.setArguments(bundle);
		newFragment.show(getFragmentManager(), "dodPicker");
	}
}
