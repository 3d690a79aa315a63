/*
 * Lets the user edit their own person record in a family tree, spread over three pager pages, and
 * save it to the SQLite database. onCreate reads the tree name, the saved name and DOB, and the
 * family unique id from the "MyPrefs" shared preferences, opens a writable database and builds the
 * pager. The toolbar can open a contact picker (asking for the contacts permission first), start
 * speech input, or save. savePersonInfo checks the first page's fields and then writes the person,
 * their children's parent links and their spouse's sex in one transaction. Only after that does it
 * store the new name and DOB back into preferences.
 */
package loka.newthoughts.familytree1;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.view.MenuInflater;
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

public class YourActivity extends AppCompatActivity{
    private ViewPager mViewPager;
    private SharedPreferences sharedpreferences;
    /**
     * Tree name from "YOU_LIST_NAME", read once in onCreate; an empty value makes savePersonInfo
     * skip the family tree list update.
     */
    private String ftName;
    /**
     * Together with youFullName, holds the name and DOB stored in preferences by the last save;
     * savePersonInfo compares them with the form to detect a rename.
     */
    private String youDOB;
    private String youFullName;
    /**
     * Every PersonTable and list-table call passes this id; it is an empty string when the
     * preference is missing.
     */
    private String youUniqueId;
    /**
     * Shared by savePersonInfo and the contact result handler; it comes from dbHelper, which
     * onDestroy closes.
     */
    private SQLiteDatabase database;
    private FTDBHelper dbHelper;
    private MyPagerAdapter adapter;
    /**
     * The first three pager pages, cached from adapter positions 0, 1 and 2 in onCreate.
     */
    public FragmentYou1 fy1;
    private FragmentYou2 fy2;
    private FragmentYou3 fy3;
    private ActionBar actionBar;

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
        // Replaces the default title with a custom view that shows the tree name.
        View v = inflator.inflate(R.layout.titleview, null);
        MyBoldTextView title = (MyBoldTextView) v.findViewById(R.id.title);
        title.setText(ftName);
        actionBar.setCustomView(v);
        //get the database instance
        dbHelper = new FTDBHelper(this);
        database = dbHelper.getWritableDatabase();
        setContentView(R.layout.activity_main_fragments);

        // Must run before the adapter is built, because the adapter takes youFullName and youDOB
        // as they are at this point.
        updateYourDetails();
        youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

        adapter = new MyPagerAdapter(this.getSupportFragmentManager(), youFullName, youDOB, youUniqueId);

        // Attach the ViewPager to the PagerAdapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(adapter);
        FragmentsHelper.setupFragments(adapter, mViewPager, actionBar, this);

        // The casts require the adapter to return these page types at positions 0 to 2; any other
        // order throws ClassCastException.
        fy1 = (FragmentYou1)adapter.getItem(0);
        fy2 = (FragmentYou2)adapter.getItem(1);
        fy3 = (FragmentYou3)adapter.getItem(2);

        // The date pickers below send the same ACTIVITY_YOU as "activity_number", so these values
        // must stay equal.
        fy1.setFromActivity(FragmentsHelper.ACTIVITY_YOU);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the helper ends use of the database field, so nothing may touch it after this.
        dbHelper.close();
    }

    private void updateYourDetails()
    {
        // Both keys default to "", so after this call the fields are empty rather than null when
        // nothing was saved.
        youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
        youDOB = sharedpreferences.getString("YOU_DOB", "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.contacts_save_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the three handled items; other items, such as home-up, are passed to the
        // superclass.
        boolean result = true;
        switch(item.getItemId()){
            case R.id.action_contacts:
                // Without the permission, the picker is only opened later from
                // onRequestPermissionsResult once access is granted.
                if (ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code PICK_CONTACT is used both for this permission request and for
                    // the contact picker result.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            FamilyTreeConsts.PICK_CONTACT);
                }
                else
                {
                    Intent contactPickerIntent =
                            new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                    // The picker result arrives in onActivityResult under request code PICK_CONTACT.
                    startActivityForResult(contactPickerIntent,
                            FamilyTreeConsts.PICK_CONTACT);
                }
                break;
            case R.id.action_mic:
                promptSpeechInput();
                break;
            case R.id.action_save:
                savePersonInfo();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // PICK_CONTACT is the only request code handled here; other request codes are ignored.
        switch (requestCode) {
            case FamilyTreeConsts.PICK_CONTACT:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {

                    Intent contactPickerIntent =
                            new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(contactPickerIntent,
                            FamilyTreeConsts.PICK_CONTACT);
                } else {
                    Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Turns the default locale into a language tag, such as "en-US" for US English.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.speech_prompt));
        // Devices with no speech recognizer throw ActivityNotFoundException here, and the user
        // gets a toast instead.
        try {
            // Request code REQ_CODE_SPEECH_INPUT is matched in onActivityResult.
            startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            FTHelper.toastMessage(getApplicationContext(), getString(R.string.speech_not_supported));
        }
    }
    private void savePersonInfo()
    {
        // Reloads the previous name and DOB from preferences so the rename check below compares
        // against the last saved values.
        updateYourDetails();
        String personName = fy1.getPersonName();
        String personDOB = fy1.getPersonDOB();
        String shortName = fy1.getShortName();
        // Checks run in order: name, DOB present, DOB format, DOB against the current date, then
        // short name. The first failure sets an error on its field and returns before any database
        // write.
        if(personName==null||personName.trim().equals(""))
        {
            fy1.personNameEditText.setError(getString(R.string.validation_name));
            return;
        }
        if(personDOB == null||personDOB.isEmpty())
        {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob));
            return;
        }
        if(!FTHelper.validateDateFormat(personDOB))
        {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
            return;
        }
        if(!FTHelper.validateCurrentDate(personDOB))
        {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
            return;
        }
        if(shortName==null||shortName.trim().equals(""))
        {
            fy1.shortNameEditText.setError(getString(R.string.validation_shortName));
            return;
        }
        String sex = fy1.getSex();
        String dod = null;
        // A date of death is required and format-checked only when the person is marked as not
        // alive; otherwise dod stays null.
        if(!fy1.isAlive())
        {
            dod = fy1.getDateOfDeath();
            if(dod == null||dod.isEmpty())
            {
                fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob));
                return;
            }
            if(!FTHelper.validateDateFormat(dod))
            {
                fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
                return;
            }
        }
        byte[] bArray = null;
        Bitmap bm = fy1.getPhoto();
        // With no photo, bArray stays null. PNG is lossless, so the quality argument of 100 has no
        // effect on the output.
        if(bm!=null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bArray = bos.toByteArray();
        }
        String email = null;
        String phone1 = null;
        String phone2 = null;
        String address = null;
        // Contact and hobby fields stay null if their pages are missing.
        if(fy2!=null) {
            email = fy2.getEmail();
            phone1 = fy2.getPhone1();
            phone2 = fy2.getPhone2();
            address = fy2.getAddress();
        }
        String hobbies = null;
        String desc = null;
        if(fy3!=null) {
            hobbies = fy3.getHobbies();
            desc = fy3.getDesc();
        }

        // All writes below share one transaction. setTransactionSuccessful is reached only if
        // nothing throws, and endTransaction in finally then commits or rolls back.
        database.beginTransaction();
        try {
            if (ftName != null && !ftName.isEmpty()) {
                FamilyTreeListTable listTable = new FamilyTreeListTable(database);
                FTListName lListName = listTable.getFTListName(ftName);
                if (lListName != null && lListName.getPersonName() != null && !lListName.getPersonName().isEmpty()) {
                    if (lListName != null && (lListName.getPersonName() == null || lListName.getPersonName().isEmpty()) && (lListName.getPersonDOB() == null || lListName.getPersonDOB().isEmpty())) {
                        listTable.updateFT(ftName, personName, personDOB, youUniqueId);
                    }
                } else {
                    // Reached when the tree has no list entry or its entry has no person name; the
                    // entry then gets this person's name, DOB and unique id.
                    listTable.updateFT(ftName, personName, personDOB, youUniqueId);
                }
            }
            PersonTable pt = new PersonTable(database);
            // Relations come back as "name:dob" keys. A key without ':' is skipped, and "A:B"
            // splits into name "A" and DOB "B" for the lookups below.
            ArrayList<String> children = pt.getChildren(personName, personDOB, youUniqueId);
            for(int i=0;i<children.size();i++)
            {
                String child = children.get(i);
                if(child==null||child.isEmpty()||!child.contains(":"))
                    continue;
                String[] childKey = child.split(":");
                String childFather = pt.getFather(childKey[0], childKey[1], youUniqueId);
                if(childFather==null||childFather.isEmpty()||!childFather.contains(":"))
                    continue;
                String[] childFatherKey = childFather.split(":");
                Person childFatherPerson = pt.getPerson(childFatherKey[0], childFatherKey[1], youUniqueId);
                // If the child's recorded father has the same sex as the one now saved but neither
                // his name nor his DOB matches this person, the child's father and mother links
                // are swapped.
                if(childFatherPerson.getSex().equalsIgnoreCase(sex))
                {
                    if(!childFatherPerson.getPersonName().equalsIgnoreCase(personName)
                            &&!childFatherPerson.getDob().equalsIgnoreCase(personDOB)) {
                        // Both parents are read before either update, so the swap uses the
                        // original links rather than a half-updated pair.
                        String father = pt.getFather(childKey[0], childKey[1], youUniqueId);
                        String mother = pt.getMother(childKey[0], childKey[1], youUniqueId);
                        if (mother != null && !mother.isEmpty()) {
                            pt.updateFather(childKey[0], childKey[1], mother, youUniqueId);
                        }
                        if (father != null && !father.isEmpty()) {
                            pt.updateMother(childKey[0], childKey[1], father, youUniqueId);
                        }
                    }
                }
                else
                {
                    // If the father's sex differs from the one now saved and he is this person
                    // (same name and DOB), the same swap moves this person into the mother slot.
                    if(childFatherPerson.getPersonName().equalsIgnoreCase(personName)
                            &&childFatherPerson.getDob().equalsIgnoreCase(personDOB)) {
                        String father = pt.getFather(childKey[0], childKey[1], youUniqueId);
                        String mother = pt.getMother(childKey[0], childKey[1], youUniqueId);
                        if (mother != null && !mother.isEmpty()) {
                            pt.updateFather(childKey[0], childKey[1], mother, youUniqueId);
                        }
                        if (father != null && !father.isEmpty()) {
                            pt.updateMother(childKey[0], childKey[1], father, youUniqueId);
                        }
                    }
                }
            }
            // Writes all details under the name and DOB from the form, which may differ from the
            // stored name and DOB when the person was renamed.
            pt.updatePersonDetails(personName, personDOB, shortName, sex, dod, bArray, email, phone1, phone2, address, hobbies, desc, youUniqueId);
            String spouseSex;
            // Any sex other than "Male" (ignoring case) gives the spouse "Male".
            if(sex.equalsIgnoreCase("Male"))
                spouseSex = "Female";
            else
                spouseSex = "Male";
            String spouseName = pt.getSpouse(personName, personDOB, youUniqueId);
            // The spouse's sex is set to the opposite of this person's only when a well-formed
            // "name:dob" spouse key exists.
            if(spouseName !=null&&!spouseName.isEmpty()&& spouseName.contains(":"))
            {
                String[] spouseNameKey = spouseName.split(":");
                pt.updateSex(spouseNameKey[0], spouseNameKey[1], spouseSex, youUniqueId);
            }
            // Example: stored name "Ann" and form name "Anna" differ, so DBUtilities gets both the
            // old and the new keys. Identical name and DOB skip this call.
            if((youFullName!=null&&!youFullName.equals(personName))
                    ||(youDOB!=null&&!youDOB.equals(personDOB)))
            {
                DBUtilities.updateAndDeleteExistingPerson(pt, youFullName, youDOB, personName, personDOB, youUniqueId, sex, sharedpreferences, database);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Runs only after the transaction ends without an exception, so preferences point at the
        // new record. commit() writes synchronously before the toast.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString("YOU_FULL_NAME", personName);
        editor.putString("YOU_DOB", personDOB);
        editor.commit();
        FTHelper.toastMessage(this, getString(R.string.save_name));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case FamilyTreeConsts.PICK_CONTACT:
                //check whether the result is ok
                if (resultCode == Activity.RESULT_OK) {
                    // URI of the contact chosen in the picker.
                    Uri uriContact = data.getData();
                    // A save on this screen may have changed the stored name and DOB.
                    updateYourDetails();
                    PersonTable pt = new PersonTable(database);
                    // The contact's name fills the form only when no person is saved under the
                    // stored name and DOB. Nickname, photo, numbers, address and email are always
                    // filled from the contact.
                    Person person = pt.getPerson(youFullName, youDOB, youUniqueId);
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
            case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    View view = getCurrentFocus();
                    // Takes the first recognizer result, which is the best match.
                    String textToInsert = result.get(0);
                    if (view instanceof EditText) {
                        EditText et = (EditText) view;
                        // Selection offsets are -1 when the field has no selection; clamping to 0
                        // makes the text insert at the start in that case.
                        int start = Math.max(et.getSelectionStart(), 0);
                        int end = Math.max(et.getSelectionEnd(), 0);
                        // A backwards selection has its start after its end
                        et.getText().replace(Math.min(start, end), Math.max(start, end),
                                textToInsert, 0, textToInsert.length());
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The item id is the pressed view's id, so onContextItemSelected can find that view again.
        menu.add(Menu.NONE, v.getId(), Menu.NONE, "Delete");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For the Delete item, clears the image of the view whose id was stored as the item id;
        // every item is reported as handled.
        if(item.getTitle()=="Delete"){
            ((ImageView) findViewById(item.getItemId())).setImageDrawable(null);
        }
        return true;
    }
    public void showDobPickerDialog(View v)
    {
        fy1.getPersonDOB();
        // The picker opens only when the current DOB text passes validateDateFormatNotNull;
        // otherwise only the field error is shown.
        if(!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB()))
        {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
        }
        else {
            DialogFragment newFragment = new DatePickerDOBFragment();
            Bundle bundle = new Bundle();
            // The current DOB is passed to the picker as its starting date.
            bundle.putString("dateOfBirth", fy1.getPersonDOB());
            bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_YOU);
            newFragment.setArguments(bundle);
            // Uses the framework fragment manager because this is an android.app.DialogFragment,
            // not a support fragment.
            newFragment.show(getFragmentManager(), "dobPicker");
        }
    }

    public void showDodPickerDialog(View v)
    {
        // Same check as the DOB picker, but on the date-of-death field, and it shows the same
        // format error message.
        if(!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath()))
        {
            fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
        }
        else {
            DialogFragment newFragment = new DatePickerDODFragment();
            Bundle bundle = new Bundle();
            // The current date of death is passed as the picker's starting date, under the
            // "dateOfDeath" key.
            bundle.putString("dateOfDeath", fy1.getDateOfDeath());
            bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_YOU);
            newFragment.setArguments(bundle);
            newFragment.show(getFragmentManager(), "dodPicker");
        }
    }

}
