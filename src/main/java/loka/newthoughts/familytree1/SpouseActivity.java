/*
 * Lets the user add or edit the spouse of the current person, whose name, date of birth and family
 * id come from shared preferences. onCreate reads the stored spouse key ("name:dob") through
 * updateSpouseDetails and builds a three-page ViewPager whose first page holds the required
 * fields. It also presets the form's sex to the opposite of the current person's. The menu offers
 * contact import, speech input, save and discard; contact and speech results return through
 * onActivityResult. saveSpouseInfo validates the first page, then writes the spouse row, both
 * spouse links and the children's parent links in one transaction, renaming the old record when
 * its key changed.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.os.LocaleListCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

/**
 * Silences deprecation warnings for APIs used below, such as the framework DialogFragment shown
 * through getFragmentManager.
 */
@SuppressWarnings("deprecation")
public class SpouseActivity extends AppCompatActivity {

    private ViewPager mViewPager;
    /**
     * Holds the three pages; fy1, fy2 and fy3 are taken from it by position in onCreate.
     */
    private MyPagerAdapter adapter;

    /**
     * Name, date of birth and family id together key the current person in every PersonTable call
     * in this class.
     */
    private String youFullName;
    private String youDOB;
    private String ftName;
    private String youUniqueId;

    /**
     * Key of the spouse already stored, split from the "name:dob" value by updateSpouseDetails;
     * both stay null while no spouse is stored.
     */
    private String spouseName;
    private String spouseDateOfBirth;
    private SharedPreferences sharedpreferences;
    private ActionBar actionBar;
    /**
     * First page: name, short name, date of birth, date of death, sex and photo, and the only page
     * whose values are validated on save.
     */
    public FragmentYou1 fy1;
    private FragmentYou2 fy2;
    private FragmentYou3 fy3;

    /**
     * Opened in onCreate and closed in onDestroy; database is shared by PersonTable,
     * FamilyTreeListTable and the save transaction.
     */
    private FTDBHelper dbHelper;
    private SQLiteDatabase database;
    private PersonTable pt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Read here, before the rest of the preferences, because the custom action bar title shows
        // the family tree name.
        ftName = sharedpreferences.getString("YOU_LIST_NAME", "");

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View v = LayoutInflater.from(this).inflate(R.layout.titleview, null);
        ((MyBoldTextView) v.findViewById(R.id.title)).setText(ftName);
        actionBar.setCustomView(v);

        dbHelper = new FTDBHelper(this);
        // Writable, since save and discard both change rows.
        database = dbHelper.getWritableDatabase();

        setContentView(R.layout.activity_main_fragments);

        youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
        youDOB = sharedpreferences.getString("YOU_DOB", "");
        ftName = sharedpreferences.getString("YOU_LIST_NAME", "");
        youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

        pt = new PersonTable(database);
        // Must run before the adapter is built, because the adapter receives spouseName and
        // spouseDateOfBirth, which are null when no spouse is stored.
        updateSpouseDetails();

        adapter = new MyPagerAdapter(getSupportFragmentManager(), spouseName, spouseDateOfBirth, youUniqueId);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);

        FragmentsHelper.setupFragments(adapter, mViewPager, actionBar, getApplicationContext());

        // The casts depend on the adapter returning the pages in this order.
        fy1 = (FragmentYou1)adapter.getItem(0);
        fy2 = (FragmentYou2)adapter.getItem(1);
        fy3 = (FragmentYou3)adapter.getItem(2);

        // The spouse's sex follows from the current person's: Male gives Female and Female gives
        // Male, compared without case; null or any other value leaves the form's own setting.
        fy1.disableSexOptions(); //disable
        String sex = pt.getSex(youFullName, youDOB, youUniqueId);
        if(sex != null)
        {
            if(sex.equalsIgnoreCase("Male")) {
                fy1.setSex("Female");
            } else if(sex.equalsIgnoreCase("Female")) {
                fy1.setSex("Male");
            }
        }
        // ACTIVITY_SPOUSE identifies this screen to the fragments and to the date pickers, which
        // pass it on as "activity_number".
        fy1.setFromActivity(FragmentsHelper.ACTIVITY_SPOUSE);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper opened in onCreate.
        dbHelper.close();
    }


    /**
     * Reads the current person's spouse column and splits it on ':', so a value "X:Y" sets
     * spouseName to X and spouseDateOfBirth to Y. A null or empty value leaves both fields as they
     * were rather than clearing them.
     */
    private void updateSpouseDetails() {
        String spouse = pt.getSpouse(youFullName, youDOB, youUniqueId);
        if(spouse != null && !spouse.isEmpty())
        {
            String[] spouseKey = spouse.split(":");
            spouseName = spouseKey[0];
            spouseDateOfBirth = spouseKey[1];
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the long-pressed view's id, so onContextItemSelected can find that view
        // again.
        menu.add(0, v.getId(), 0, "Delete");

    }

    @Override
    public boolean onContextItemSelected (MenuItem item){
        // Clears the picture of the view whose id the item carries; nothing is written to the
        // database here, and the method returns true for every item.
        if (item.getTitle() == "Delete"){
            ((ImageView) findViewById(item.getItemId())).setImageDrawable(null);
        }
            return true;
        }

        /**
         * Discard is shown only when a spouse with a "name:dob" key is stored and that spouse has
         * no father, no mother, no children and is not the person the family tree list belongs to.
         * For example, a stored spouse with one child keeps discard hidden.
         */
        @Override
        public boolean onCreateOptionsMenu(Menu menu) {

            getMenuInflater().inflate(R.menu.contacts_save_discard_actions, menu);

            // Hidden by default, so with no stored spouse the user cannot discard.
            menu.findItem(R.id.action_discard).setVisible(false);

            String spouse = pt.getSpouse(youFullName, youDOB, youUniqueId);
            if(spouse != null && !spouse.isEmpty() && spouse.contains(":"))
            {
                menu.findItem(R.id.action_discard).setVisible(true);

                String[] spouseKey = spouse.split(":");
                // Parents and children are looked up under the spouse's own key; any one of them
                // being present hides discard again.
                String father = pt.getFather(spouseKey[0], spouseKey[1], youUniqueId);
                if(father != null && !father.isEmpty() && father.contains(":"))
                {
                    menu.findItem(R.id.action_discard).setVisible(false);
                }

                String mother = pt.getMother(spouseKey[0], spouseKey[1], youUniqueId);
                if(mother != null && !mother.isEmpty() && mother.contains(":"))
                {
                    menu.findItem(R.id.action_discard).setVisible(false);
                }

                ArrayList<String> children = pt.getChildren(spouseKey[0], spouseKey[1], youUniqueId);
                if(children != null && children.size() > 0)
                {
                    menu.findItem(R.id.action_discard).setVisible(false);
                }
            }

            FamilyTreeListTable listTable = new FamilyTreeListTable(database);
            // The list named by the preferences records its root person; removing that person as a
            // spouse is not offered.
            FTListName listName = listTable.getFTListName(ftName);

            if(listName != null)
            {
                if(spouse != null && spouse.contains(":"))
                {
                    String[] spouseKey = spouse.split(":");
                    if(listName.getPersonName().equals(spouseKey[0]) && listName.getPersonDOB().equals(spouseKey[1]))
                    {
                        menu.findItem(R.id.action_discard).setVisible(false);
                    }
                }

            }

            // The visibility choices above are made before the call to super.
            return super.onCreateOptionsMenu(menu);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // True for each item handled here; other items, such as the home arrow, go to super.
            boolean result = true;

            switch (item.getItemId()) {

                case R.id.action_contacts:

                    // Request code PICK_CONTACT is shared by the permission request and the contact
                    // pick. The contact picker opens either right away or from
                    // onRequestPermissionsResult once access is granted.
                    int permissionCheck = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_CONTACTS);

                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.READ_CONTACTS},
                                FamilyTreeConsts.PICK_CONTACT);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
                    }
                    break;
                case R.id.action_mic:
                    promptSpeechInput();
                    break;

                case R.id.action_save:
                    // Validates and saves; the screen stays open afterwards.
                    saveSpouseInfo();
                    break;

                case R.id.action_discard:
                    // Discard asks for confirmation first. YES removes the spouse details stored
                    // for the current person's key and closes the screen; NO only dismisses the
                    // dialog.
                    AlertDialog.Builder discardBuilder = new AlertDialog.Builder(this);
                    discardBuilder.setTitle(getString(R.string.discard));
                    discardBuilder.setIcon(R.drawable.ic_action_warning);
                    discardBuilder.setMessage(getString(R.string.action_confirm_msg_str));
                    discardBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            pt.deleteSpouseDetails(youFullName, youDOB, youUniqueId);
                            finish();
                        }
                    });
                    discardBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = discardBuilder.create();
                    alert.show();
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
            }
            return result;
        }





        @Override
        public void onRequestPermissionsResult (int requestCode, String[] permissions,int[] grantResults){

            // Only the contacts permission is requested by this screen, so other request codes are
            // ignored.
            if (requestCode == FamilyTreeConsts.PICK_CONTACT) {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
                }

            }
        }


        /**
         * Starts free-form speech recognition in the device's default locale, passed as a language
         * tag built by LocaleListCompat.
         */
        private void promptSpeechInput() {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
            try {
                // REQ_CODE_SPEECH_INPUT routes the recognizer result to onActivityResult. The catch
                // covers devices with no speech recognizer installed.
                startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
            }
            catch (ActivityNotFoundException a) {
                FTHelper.toastMessage(getApplicationContext(), getString(R.string.speech_not_supported));
            }

        }



        /**
         * Validation runs in a fixed order: the name is not blank, the date of birth is not empty,
         * has a valid format and passes the current-date check, and the short name is not blank.
         * The first failure puts an error on that field and nothing is written.
         * updateSpouseDetails runs first so the fields hold the stored key, which is compared
         * below with the form's values to detect a rename.
         */
        private void saveSpouseInfo() {
            updateSpouseDetails();
            //Required Person Details

            String spouseName = fy1.getPersonName();
            String spouseShortName = fy1.getShortName();
            // These locals shadow the fields of the same names: plain names are the form's values,
            // while this.-qualified names are the key stored before this save.
            String spouseDateOfBirth = fy1.getPersonDOB();


            if (spouseName != null && !spouseName.trim().equals("")) {
                    if (spouseDateOfBirth != null && !spouseDateOfBirth.isEmpty()) {
                        //Date format validations
                        if (!FTHelper.validateDateFormat(spouseDateOfBirth)) {
                            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
                        } else if (!FTHelper.validateCurrentDate(spouseDateOfBirth)) {
                            fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
                        } else if (spouseShortName != null && !spouseShortName.trim().equals("")) {

                                // The date of death is optional and is not checked here.
                                String dod = fy1.getDateOfDeath();

                                //Optional Details

                                byte bArray[] = null;
                                // The photo is stored as PNG bytes; PNG is lossless, so the
                                // quality value has no effect. bArray stays null when there is no
                                // photo.
                                Bitmap bm = fy1.getPhoto();

                                if (bm != null) {
                                    //For saving image in db

                                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                                    bm.compress(Bitmap.CompressFormat.PNG, 100, bos);

                                    bArray = bos.toByteArray();
                                }

                                String spouseEmail = null;
                                String spousePhone1 = null;
                                String spousePhone2 = null;
                                String spouseAddress = null;
                                String spouseHobbies = null;
                                String spouseDesc = null;
                                // Contact and description fields stay null when their page is
                                // missing.
                                if(fy2 != null)
                                {
                                    spouseEmail = fy2.getEmail();
                                    spousePhone1 = fy2.getPhone1();
                                    spousePhone2 = fy2.getPhone2();
                                    spouseAddress = fy2.getAddress();
                                }

                                if(fy3 != null)
                                {
                                    spouseHobbies = fy3.getHobbies();
                                    spouseDesc = fy3.getDesc();
                                }

                                //Make sure that, we should save all data or not, whenever we press save
                                database.beginTransaction();
                                // If any step throws, the finally block ends the transaction
                                // without the success mark, so every change below is rolled back
                                // together.
                                try {

                                    String spouseSex = null;
                                    // spouseSex is "female", "male" or null; null means the
                                    // current person's sex is unknown or something else.
                                    String sex = pt.getSex(youFullName,youDOB, youUniqueId);
                                    if(sex != null && !sex.isEmpty())
                                    {
                                        if(sex.equalsIgnoreCase("male"))
                                        {
                                            spouseSex = "female";
                                        }
                                        else if(sex.equalsIgnoreCase("female"))
                                        {
                                            spouseSex = "male";
                                        }
                                    }
                                    // Writes the spouse's row under the key typed in the form.
                                    pt.updatePersonDetails(spouseName,
                                            spouseDateOfBirth,
                                            spouseShortName, spouseSex, dod, bArray, spouseEmail,
                                            spousePhone1, spousePhone2, spouseAddress, spouseHobbies, spouseDesc, youUniqueId);

                                    //Update Spouse for you
                                    pt.updateSpouse(youFullName, youDOB, spouseName+":"+spouseDateOfBirth, youUniqueId);

                                    //Update you for spouse
                                    pt.updateSpouse(spouseName, spouseDateOfBirth, youFullName+":"+youDOB, youUniqueId);


                                // Looked up under the old stored key, so a first-time spouse
                                // usually finds no record, and no children are moved.
                                Person spouse = pt.getPerson(this.spouseName, this.spouseDateOfBirth, youUniqueId);
                                    if(spouse != null) {
                                        //Update children of spouse
                                        ArrayList<String> childList = pt.getChildren(spouse.getPersonName(), spouse.getDob(), youUniqueId);
                                        if (childList != null && childList.size() > 0) {
                                            // Copies the old spouse record's children onto the
                                            // form's key, in the format
                                            // FTHelper.createChildrenForDB builds.
                                            pt.updateChildren(spouseName, spouseDateOfBirth, FTHelper.createChildrenForDB(childList), youUniqueId);

                                        }

                                        //Update spouse to children
                                        for (int i = 0; i < childList.size(); i++) {
                                            // Each child is a "name:dob" key. With spouseSex
                                            // "male" the child's father becomes the spouse's form
                                            // key and its mother the current person; "female"
                                            // swaps the two.
                                            String child = childList.get(i);
                                            // With no known sex the children's parent links are
                                            // left as they are.
                                            if (child != null && !child.isEmpty() && spouseSex != null) {
                                                String[] childKey = child.split(":");
                                                String father = new String();
                                                String mother = new String();
                                                if(spouseSex.equalsIgnoreCase("male"))
                                                {
                                                    father = spouseName+":"+spouseDateOfBirth;
                                                    mother = youFullName+":"+youDOB;
                                                }
                                                else if(spouseSex.equalsIgnoreCase("female"))
                                                {
                                                    father = youFullName+":"+youDOB;
                                                    mother = spouseName+":"+spouseDateOfBirth;
                                                }
                                                pt.updateFather(childKey[0], childKey[1], father, youUniqueId);
                                                pt.updateMother(childKey[0], childKey[1], mother, youUniqueId);
                                            }
                                        }

                                    }



                                    //Update and Delete Person 1 with Person 2

                                    if ((this.spouseName != null && !this.spouseName.equals(spouseName)) ||
                                            (this.spouseDateOfBirth != null && !this.spouseDateOfBirth.equals(spouseDateOfBirth))) {

                                        // Runs only when a spouse key was stored before and its
                                        // name or date of birth differs from the form. For
                                        // example, stored "A:D1" saved as "A:D2" differs in date
                                        // of birth, so the old record is merged into the new one
                                        // inside the same transaction.
                                        DBUtilities.updateAndDeleteExistingPerson(pt, this.spouseName, this.spouseDateOfBirth, spouseName, spouseDateOfBirth, youUniqueId, spouseSex, sharedpreferences, database);

                                    }

                                    // Marks the transaction successful so that endTransaction
                                    // commits instead of rolling back.
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }

                                // Shown only after the commit; a validation failure takes one of
                                // the branches below instead.
                                FTHelper.toastMessage(this, getString(R.string.save_name));


                            } else {
                                // The short name is the last required field checked.
                                fy1.shortNameEditText.setError(getString(R.string.validation_shortName));
                            }
                        } else {
                            fy1.personDOBEditText.setError(getString(R.string.validation_dob));
                        }

                    } else {
                        fy1.personNameEditText.setError(getString(R.string.validation_name));
                    }
                }


        /**
         * Dispatches on the request code used when the contact picker or the recognizer was
         * started.
         */
        @Override
        public void onActivityResult ( int requestCode, int resultCode, Intent data){

            super.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case FamilyTreeConsts.PICK_CONTACT:
                    if (resultCode == RESULT_OK) {
                        // On RESULT_OK the picker returns the chosen contact's URI, which each
                        // helper below reads.
                        Uri uriContact = data.getData();
                        // The contact's name fills the form only when no spouse record exists yet.
                        // Name is part of the person key, so an existing spouse keeps its name
                        // while nickname, photo, phone, address and email are still filled from
                        // the contact. The key is read again, as a save on this screen may have
                        // stored or changed it.
                        updateSpouseDetails();
                        Person person = pt.getPerson(spouseName, spouseDateOfBirth, youUniqueId);

                        if(person == null) {
                            ContactsHelper.retrieveContactName(this, adapter, uriContact);
                        }
                        ContactsHelper.retrieveNickName(this, adapter, uriContact);
                        // The photo helper also gets the first page so it can place the picture
                        // there.
                        ContactsHelper.retrieveContactPhoto(this, adapter, fy1, uriContact);
                        ContactsHelper.retrieveContactNumber(this, adapter, uriContact);
                        ContactsHelper.retrieveAddress(this, adapter, uriContact);
                        ContactsHelper.retrieveEmail(this, adapter, uriContact);

                    }
                    break;
                case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT:
                    // The first recognition result is inserted into whichever EditText has focus;
                    // with no focused EditText the text is dropped.
                    if (resultCode == RESULT_OK && null != data) {

                        ArrayList<String> result = data.getStringArrayListExtra(
                                RecognizerIntent.EXTRA_RESULTS);
                        if (result == null) {
                            Log.v("Results", "result is NULL!");
                            return;
                        }
                        View view = getCurrentFocus();
                        String textToInsert = result.get(0);
                        if (view instanceof EditText) {
                            EditText et = (EditText) view;
                            // Selection offsets are -1 when the field has no selection, so they
                            // are clamped to 0. min and max also handle a backwards selection:
                            // start 7 and end 3 replace characters 3 to 7, and equal offsets
                            // simply insert at the cursor.
                            int start = Math.max(et.getSelectionStart(), 0);
                            int end = Math.max(et.getSelectionEnd(), 0);
                            et.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
                        }
                    }
                    break;
            }

        }

    /**
     * The picker opens only when the typed date of birth passes
     * FTHelper.validateDateFormatNotNull; otherwise the field shows the format error. The bundle
     * gives the picker the current date text and the spouse screen number.
     */
    public void showDobPickerDialog(View v) {
        if (!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB())) {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
        } else {
            DialogFragment newFragment = new DatePickerDOBFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dateOfBirth", fy1.getPersonDOB());
            bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_SPOUSE);
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "dobPicker");
        }
    }

    /**
     * Works like the date of birth picker but for the date of death field, with its own bundle key
     * and fragment tag.
     */
    public void showDodPickerDialog(View v) {
        if (!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath())) {
            fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
        } else {
            DialogFragment newFragment = new DatePickerDODFragment();
            Bundle bundle = new Bundle();
            bundle.putString("dateOfDeath", fy1.getDateOfDeath());
            bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_SPOUSE); //Spouse Activity
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "dodPicker");
        }
    }
}
