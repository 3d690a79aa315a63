/*
 * Creates or edits a sibling of the family tree's owner ("you") over three pager tabs and stores
 * it through PersonTable. onCreate reads the owner's name, DOB, tree name and tree id from the
 * "MyPrefs" preferences and the intent extra "name", which is either "addSibling" or a "name:dob"
 * key, then builds the adapter and keeps the three tab fragments. The options menu starts the
 * contact picker (asking for permission first if needed), speech input, save or delete, and
 * onActivityResult feeds the picked contact or the spoken text back into the tabs. Saving
 * validates tab one, writes every change in one SQLite transaction and remembers the saved key for
 * the next save. The database helper is opened in onCreate and closed in onDestroy.
 */
package loka.newthoughts.familytree1;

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
import android.graphics.Bitmap.CompressFormat;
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
import android.view.ContextMenu.ContextMenuInfo;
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

/**
 * 
 * Activity class for getting sibling details
 * 
 *
 */
public class SiblingActivity extends AppCompatActivity  {

	/**
	 * First tab, holding the name, short name, DOB, sex, date of death and photo editors;
	 * saveSiblingInfo and both date pickers read from it directly.
	 */
	public FragmentYou1 fy1;
	
	private FragmentYou2 fy2;

	private FragmentYou3 fy3;
	
	private ViewPager mViewPager;

	private MyPagerAdapter adapter;

	private SharedPreferences sharedpreferences;
	
	private String ftName;

	/**
	 * Id of the current family tree, passed as the last argument to every PersonTable call so each
	 * read and write stays within this tree.
	 */
	private String youUniqueId;
	private String youFullName;
	private String youDOB;
	/**
	 * siblingName and siblingDateOfBirth hold the key of the stored sibling and stay null when
	 * adding; they decide whether delete is shown and what a later save compares against.
	 */
	private String siblingName;
	private String siblingDateOfBirth;
	
	private ActionBar actionBar;

    private FTDBHelper dbHelper;

    private SQLiteDatabase database;

    private PersonTable pt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get family tree name from shared preference for title bar
		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		ftName = sharedpreferences.getString("YOU_LIST_NAME", "");
		
		actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    actionBar.setTitle("");
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = LayoutInflater.from(SiblingActivity.this);
	    View v = inflator.inflate(R.layout.titleview, null);

	    // Assign the title
	    MyBoldTextView title = (MyBoldTextView) v.findViewById(R.id.title);
	    title.setText(ftName);
	    actionBar.setCustomView(v);
	    dbHelper = new FTDBHelper(this);
	    // The writable database stays open for the activity's whole life and is shared by pt, the
	    // menu and the save transaction.
	    database = dbHelper.getWritableDatabase();
		setContentView(R.layout.activity_main_fragments);
		
		youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
		youDOB = sharedpreferences.getString("YOU_DOB", "");
		ftName = sharedpreferences.getString("YOU_LIST_NAME", "");
		youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");
		pt = new PersonTable(database);
		mViewPager = (ViewPager) findViewById(R.id.pager);

		Intent intent = getIntent();
		String sibling = intent.getExtras().getString("name");
		if(sibling != null && !sibling.isEmpty()) {
			// Splits the key, so "Anna:01-02-1990" becomes ["Anna", "01-02-1990"]; index 0 is the
			// name and index 1 the DOB.
			String[] siblingKey = sibling.split(":");

		if(!sibling.equalsIgnoreCase("addSibling")) {
			siblingName = siblingKey[0];
			siblingDateOfBirth = siblingKey[1];

			adapter = new MyPagerAdapter(getSupportFragmentManager(),
					siblingKey[0], siblingKey[1], youUniqueId);
			FragmentsHelper.setupFragments(adapter , mViewPager, actionBar, getApplicationContext());


		} else {
			// Adding a new sibling passes null name and DOB, so the tabs open with nothing filled
			// in.
			adapter = new MyPagerAdapter(getSupportFragmentManager(),
					null, null, youUniqueId);
			FragmentsHelper.setupFragments(adapter , mViewPager, actionBar, getApplicationContext());
		}}

		mViewPager.setAdapter(adapter);

		// Indexes 0 to 2 follow the tab order; the fragments are cached here so the save can read
		// their fields without going through the pager.
		fy1 = (FragmentYou1) adapter.getItem(0);
	    fy2 = (FragmentYou2) adapter.getItem(1);
	    fy3 = (FragmentYou3) adapter.getItem(2);

		// ACTIVITY_SIBLING is the number this activity also passes as "activity_number" to the date pickers.
		fy1.setFromActivity(FragmentsHelper.ACTIVITY_SIBLING);
	    
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate, and with it the database field used by pt.
		dbHelper.close();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The view's id is used as the item id, so onContextItemSelected can find the ImageView
		// that opened the menu.
		menu.add(0, v.getId(), 0, "Delete");
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle()=="Delete"){
			// Only clears the picture on screen; the stored photo changes only when the record is
			// saved again.
			ImageView siblingImage = (ImageView) findViewById(item.getItemId());
			siblingImage.setImageDrawable(null);
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 * 
	 * Function for creating options menu with contacts, speech, save and discard actions
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.contacts_save_discard_actions, menu);
		// Delete starts hidden and is shown only for an existing sibling with no spouse, no
		// children, and who is not the person the tree list belongs to.
		menu.findItem(R.id.action_discard).setVisible(false);
		if(siblingName != null && !siblingName.isEmpty() 
				&& siblingDateOfBirth != null && !siblingDateOfBirth.isEmpty()) {
			menu.findItem(R.id.action_discard).setVisible(true);
			String spouse = this.pt.getSpouse(siblingName, 
					siblingDateOfBirth, youUniqueId);
			// A spouse counts only as a "name:dob" key; for example "Ben:03-04-1988" hides delete,
			// while an empty string leaves it visible.
			if(spouse != null && !spouse.isEmpty() && spouse.contains(":")) {
				menu.findItem(R.id.action_discard).setVisible(false);
			}
			ArrayList<String> children = this.pt.getChildren(siblingName, 
					siblingDateOfBirth, youUniqueId);
			if(children != null && children.size() > 0) {
				menu.findItem(R.id.action_discard).setVisible(false);
			}
		}
		// Control the visibility of discard button. Don't show discard button
		// for the person the family tree list belongs to
        FamilyTreeListTable fltTable = new FamilyTreeListTable(database);
        // The list is looked up by the tree name from preferences; if no entry matches, listName
        // is null and this check hides nothing.
        FTListName listName = fltTable.getFTListName(ftName);
		if(listName != null && siblingName != null && !siblingName.isEmpty()
				&& siblingDateOfBirth != null &&
				!siblingDateOfBirth.isEmpty() && listName.getPersonName()
		.equals(siblingName) && listName.getPersonDOB().equals(siblingDateOfBirth)) {
			menu.findItem(R.id.action_discard).setVisible(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_contacts:
	        	// Request code PICK_CONTACT serves both the permission request and the contact
	        	// picker; once permission is granted, onRequestPermissionsResult opens the picker.
	        	if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
	        	        != PackageManager.PERMISSION_GRANTED) {
	        	    // permission not granted, request it.
	        		ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.READ_CONTACTS}, 
	        				FamilyTreeConsts.PICK_CONTACT);

	        	}else {
	        		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, 
		    				ContactsContract.Contacts.CONTENT_URI);
		    		startActivityForResult(contactPickerIntent,FamilyTreeConsts.PICK_CONTACT);
		    	}
	            break;
	        case R.id.action_mic:
	        	promptSpeechInput();
				break;
	        case R.id.action_save:
	        	saveSiblingInfo();
	            break;
	        case R.id.action_discard:
	        	AlertDialog.Builder discardBuilder = new AlertDialog.Builder(SiblingActivity.this);
	        	discardBuilder.setTitle(getString(R.string.discard));
	        	discardBuilder.setIcon(R.drawable.ic_action_warning);
	        	discardBuilder.setMessage(getString(R.string.action_confirm_msg_str));
	        	// On YES, removes the record under the key this screen was opened or last saved
	        	// with, then closes the activity.
	        	discardBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pt.deleteSiblingDetails(siblingName, siblingDateOfBirth, youUniqueId);
						finish();
					}
				});
	        	
	        	discardBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	        	// Show the builder
	        	AlertDialog alert = discardBuilder.create();
	        	alert.show();
	            break;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.support.v4.app.ActivityCompat.OnRequestPermissionsResultCallback#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	    	case FamilyTreeConsts.PICK_CONTACT:
	    		// Opens the picker only when exactly one result came back and it was granted; any
	    		// other result shows the denial toast.
	    		if(grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    			Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, 
							ContactsContract.Contacts.CONTENT_URI);
						startActivityForResult(contactPickerIntent,FamilyTreeConsts.PICK_CONTACT);
	    		}else {
	    			Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
	    		}
	    }
	}
   
	/**
	 * Function to prompt speech to text
	 */
	private void promptSpeechInput() {
    	Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		// Asks the recognizer for the device's default locale as a language tag.
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
		try {
			// REQ_CODE_SPEECH_INPUT is the request code that onActivityResult matches for speech results.
			startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
		} catch (ActivityNotFoundException e) {
			FTHelper.toastMessage(getApplicationContext(),
					getString(R.string.speech_not_supported));
		}
	 }
	
	 /**
	  * The locals here are the new key read from the tab, while this.siblingName and
	  * this.siblingDateOfBirth still hold the previously stored key; the comparison near the end
	  * depends on this difference.
	  */
	 private void saveSiblingInfo() {
		 String siblingName = fy1.getPersonName();
		 String siblingShortName = fy1.getShortName();
		 String siblingDateOfBirth = fy1.getPersonDOB();
		 
		  /*
		   * Validate the mandatory fields like empty field and date format before
		   * firing the DAO methods; mark the first invalid field with an error
		   * and return without touching the database.
		   */
		  if(siblingName == null || siblingName.trim().equals("")) {
			  // The checks run in order: name, DOB present, DOB format, the current-date check,
			  // then short name. Only the first failing field gets an error, and nothing is
			  // written.
			  fy1.personNameEditText.setError(getString(R.string.validation_name));
			  return;
		  }
		  if(siblingDateOfBirth == null || siblingDateOfBirth.isEmpty()) {
			  fy1.personDOBEditText.setError(getString(R.string.validation_dob));
			  return;
		  }
		  if(!FTHelper.validateDateFormat(siblingDateOfBirth)) {
			  fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
			  return;
		  }
		  if(!(FTHelper.validateCurrentDate(siblingDateOfBirth))) {
			  fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
			  return;
		  }
		  if(siblingShortName == null|| siblingShortName.trim().equals("")) {
			  fy1.shortNameEditText.setError(getString(R.string.validation_shortName));
			  return;
		  }
		  
		  //Tab 1
		  String sex = fy1.getSex();  
		  String dod = fy1.getDateOfDeath();
		 
		  byte[] bArray = null;
		  Bitmap bm = fy1.getPhoto();
		  if(bm != null) {
			  ByteArrayOutputStream bos = new ByteArrayOutputStream();
			  // PNG is lossless, so the quality value 100 has no effect; the bytes stay null when
			  // there is no photo.
			  bm.compress(CompressFormat.PNG, 100, bos);
			  bArray = bos.toByteArray();
		  }


		  //Tab 2
		  String siblingEmail = null;
		  String siblingPhone1 = null;
		  String siblingPhone2 = null;
		  String siblingAddress = null;
		  
		  // Fields from tabs two and three stay null if their fragment is missing, and are passed
		  // on as null.
		  if(fy2 != null) {
			   siblingEmail = fy2.getEmail();
			   siblingPhone1 = fy2.getPhone1();
			   siblingPhone2 = fy2.getPhone2();
			   siblingAddress = fy2.getAddress();
		  }

		  //Tab 3
		  String siblingHobbies = null;
		  String siblingDesc = null;
		  if(fy3 != null) {
			  siblingHobbies = fy3.getHobbies();
			  siblingDesc = fy3.getDesc();
		  }

		  // All of the writes below commit together; if an exception skips
		  // setTransactionSuccessful, endTransaction in the finally block rolls them all back.
		  database.beginTransaction();
		  try {

	          // Writes the details under the new key.
	          pt.updatePersonDetails(siblingName,
					  siblingDateOfBirth,
					  siblingShortName,
					  sex,
					  dod,
					  bArray,
					  siblingEmail,
					  siblingPhone1,
					  siblingPhone2,
					  siblingAddress,
					  siblingHobbies,
					  siblingDesc,
					  youUniqueId);

			  // The sibling shares you's father and mother, and is added to
			  // their children lists.
	          pt.updateFather(siblingName, siblingDateOfBirth,
					  pt.getFather(youFullName, youDOB, youUniqueId), youUniqueId);
	          pt.updateMother(siblingName, siblingDateOfBirth,
					  pt.getMother(youFullName, youDOB, youUniqueId), youUniqueId);

	          // The father comes back as a "name:dob" key; without a colon no children list is
	          // touched.
	          String father = pt.getFather(youFullName, youDOB, youUniqueId);

			  if(father != null && !father.isEmpty() && father.contains(":")) {
				  String[] fatherKey = father.split(":");
				  ArrayList<String> siblingList =
						  pt.getChildren(fatherKey[0], fatherKey[1], youUniqueId);
				  // Appends only when the father already has children and this key is missing. For
				  // example ["Anna:01-02-1990"] becomes ["Anna:01-02-1990", "Carl:05-06-1992"]. An
				  // empty list is left as it is, and a key already present is not added twice.
				  if(siblingList != null &&
						  siblingList.size() > 0 &&
						  !siblingList.contains(siblingName+":"+siblingDateOfBirth)) {
					  siblingList.add(siblingName+":"+siblingDateOfBirth);
	                  pt.updateChildren(fatherKey[0], fatherKey[1],
							  FTHelper.createChildrenForDB(siblingList), youUniqueId);
					  //Get mother based on father to get mother info to add children details.
					  String motherObj = pt.getSpouse(fatherKey[0], fatherKey[1], youUniqueId);
					  if(motherObj != null && !motherObj.isEmpty() && motherObj.contains(":")) {
						  String[] motherKey = motherObj.split(":");
						  pt.updateChildren(motherKey[0], motherKey[1],
								  FTHelper.createChildrenForDB(siblingList), youUniqueId);
					  }
				  }
			  }
			  // In case editing existing sibling, remove it.
			  if((this.siblingName != null && !this.siblingName.equals(siblingName))
					  || (this.siblingDateOfBirth != null &&
					  !this.siblingDateOfBirth.equals(siblingDateOfBirth))) {

				  DBUtilities.updateAndDeleteExistingPerson(pt,
						  this.siblingName,
						  this.siblingDateOfBirth,
						  siblingName,
						  siblingDateOfBirth,
						  youUniqueId,
						  sex,
						  sharedpreferences,
						  database);

			  }
	          database.setTransactionSuccessful();
		  } finally {
		  	database.endTransaction();
		  }

          // Recorded after the commit, so a second save on the same screen compares against this
          // save's key.
          this.siblingName = siblingName;
		  this.siblingDateOfBirth = siblingDateOfBirth;

		  FTHelper.toastMessage(this, getString(R.string.save_name));
	 }
	 
	 @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Uri uriContact;
		 // handle results from the contact picker and the speech input
		switch (requestCode) {
			case FamilyTreeConsts.PICK_CONTACT:
				Person person = null;
				if(resultCode == RESULT_OK) {
					// Get the URI of the selected contact
					uriContact = data.getData();
					//Check if contact exists in the DB for updation if not create new contact
					person =  pt.getPerson(siblingName, siblingDateOfBirth, youUniqueId);
					if(person == null) {
						//retrieve contact name
						ContactsHelper.retrieveContactName(this, 
								adapter, uriContact);
					}
					// retrieve nick name
					ContactsHelper.retrieveNickName(this, adapter, uriContact);
					//retrieve photo
					ContactsHelper.retrieveContactPhoto(this, adapter, fy1, uriContact);
					
					// retireve phone numbers
					ContactsHelper.retrieveContactNumber(this, adapter, uriContact);
					
					// retrieve address
					ContactsHelper.retrieveAddress(this, adapter, uriContact);
					
					// retrieve email
					ContactsHelper.retrieveEmail(this, adapter, uriContact);
					
				}
				break;
			case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT:
				// receive the speech to text
				if (resultCode == RESULT_OK && null != data) {
					ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					View view = this.getCurrentFocus();
					// Takes the first of the recognizer's candidate texts.
					String textToInsert = result.get(0);
					if (view instanceof EditText) {
	                    // Delete any selected text before we insert the
	                    // new text into the box.
	                    EditText et = (EditText) view;
	                    // A selection position of -1 is raised to 0. Taking min and max handles a
	                    // selection made backwards, and when nothing is selected start equals end,
	                    // so the text is inserted at the cursor.
	                    int start = Math.max(et.getSelectionStart(), 0);
	                    int end = Math.max(et.getSelectionEnd(), 0);
	                    et.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
	                }
				}
				break;
			}
	}
	
	/*
	 * DOB DatePicker for invoking DatePicker fragment class
	 */
	 public void showDobPickerDialog(View v) {
		// Opens the picker only when the DOB text passes validateDateFormatNotNull; it receives
		// the current value under "dateOfBirth" so it can start there.
		if(!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB())) {
			fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
		}else {
			DialogFragment newFragment = new DatePickerDOBFragment();
			Bundle bundle = new Bundle();
			bundle.putString("dateOfBirth", fy1.getPersonDOB());
			bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_SIBLING);
			newFragment.setArguments(bundle); 
		    newFragment.show(getFragmentManager(), "dobPicker");
		}
		
	 }
	 
	 /*
		 * DOD DatePicker for invoking DatePicker fragment class
		 */
		 public void showDodPickerDialog(View v) {
			// Same flow for the date of death, under the "dateOfDeath" key; a bad value shows the
			// DOB format message on the date-of-death field.
			if(!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath())) {
				fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
			}else {
				DialogFragment newFragment = new DatePickerDODFragment();
				Bundle bundle = new Bundle();
				bundle.putString("dateOfDeath", fy1.getDateOfDeath());
				bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_SIBLING);
				newFragment.setArguments(bundle); 
			    newFragment.show(getFragmentManager(), "dodPicker");
			}
			
		 }
}
