/*
 * Edits and saves the father of the current "you" person in a family tree, using a three-page
 * ViewPager of fragments. onCreate reads the person's name, date of birth and family id from
 * shared preferences. It then looks up any stored father key of the form "name:dob" through
 * PersonTable and gives it to the pager adapter. Toolbar actions pick a contact, insert spoken
 * text into the focused field, save, or discard; onActivityResult finishes the contact and speech
 * requests. Saving validates the first page, then writes the person record and the spouse, parent
 * and child links in one database transaction.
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
import android.support.v4.app.FragmentActivity;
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

public class FatherActivity extends AppCompatActivity {

    private SharedPreferences sharedpreferences;
    private FTDBHelper dbHelper;

    private String youFullName;
    private String youDOB;
    private ActionBar actionBar;
    /**
     * Static, so every new instance's onCreate overwrites it; the first pager page holds name,
     * short name, dates, sex and photo.
     */
    public static FragmentYou1 fy1;
    private FragmentYou2 fy2;
    private FragmentYou3 fy3;
    private MyPagerAdapter adapter;
    private ViewPager mViewPager;
    private SQLiteDatabase database;
    private PersonTable pt;
    /**
     * The father's key as last stored, filled by updateFatherDetails; both stay null until a
     * stored key is found. saveFatherInfo compares them with the entered values to detect a
     * renamed father.
     */
    private String fatherName;
    private String fatherDateOfBirth;
    /**
     * Family id passed to every PersonTable call alongside a name and date of birth.
     */
    private String youUniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        // Shown as the custom action bar title; it is an empty string when the preference is
        // unset.
        String ftName = sharedpreferences.getString("YOU_LIST_NAME", "");

        actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View v = inflator.inflate(R.layout.titleview, null);


        MyBoldTextView title = (MyBoldTextView) v.findViewById(R.id.title);
        title.setText(ftName);

        actionBar.setCustomView(v);

        dbHelper = new FTDBHelper(this);

        // One writable connection is kept for the activity's lifetime and closed through dbHelper
        // in onDestroy.
        database = dbHelper.getWritableDatabase();
        setContentView(R.layout.activity_main_fragments);

        youFullName = sharedpreferences.getString("YOU_FULL_NAME", "");
        youDOB = sharedpreferences.getString("YOU_DOB", "");
        youUniqueId = sharedpreferences.getString("FAMILY_UNIQUEID", "");

        pt = new PersonTable(database);

        // Must run before the adapter is built, so the adapter gets the stored father key; with no
        // stored father it gets nulls.
        updateFatherDetails();

        adapter = new MyPagerAdapter(getSupportFragmentManager(), fatherName, fatherDateOfBirth, youUniqueId);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        mViewPager.setAdapter(adapter);

        FragmentsHelper.setupFragments(adapter, mViewPager, actionBar, getApplicationContext());

        // The casts rely on the adapter returning these three fragment types at positions 0, 1 and
        // 2 in this order.
        fy1 = (FragmentYou1) adapter.getItem(0);
        fy2 = (FragmentYou2) adapter.getItem(1);
        fy3 = (FragmentYou3) adapter.getItem(2);
        // Marks page one as the father screen and fixes its sex to Male, matching the "male"
        // stored on save.
        fy1.setFromActivity(FragmentsHelper.ACTIVITY_FATHER);
        fy1.disableSexOptions();
        fy1.setSex("Male");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    private void updateFatherDetails() {
        // Keys are stored as "name:dob"; for example "Abc:dob" splits into fatherName "Abc" and
        // fatherDateOfBirth "dob".
        String father = pt.getFather(youFullName, youDOB, youUniqueId);
        Log.e("LOKA", "father string = " + father);

        String[] fatherKey;
        // A null, empty or colon-free result leaves both fields as they were, including any values
        // from an earlier call.
        if (father != null && !father.isEmpty() && father.contains(":")) {
            fatherKey = father.split(":");
            fatherName = fatherKey[0];
            fatherDateOfBirth = fatherKey[1];
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The item id is the pressed view's id, so onContextItemSelected can find that view again.
        menu.add(0, v.getId(), 0, "Delete");//groupId, itemId, order, title
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id is assumed to belong to an ImageView; clearing its drawable only changes the
        // screen, not the database.
        if (item.getTitle() == "Delete") {
            // Remove the image
            ImageView imageView = ((ImageView) findViewById(item.getItemId()));
            imageView.setImageDrawable(null);

        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.contacts_save_discard_actions, menu);

        // Discard is offered only when the father has no parents and just one child

        menu.findItem(R.id.action_discard).setVisible(false);

        // Only a father that is already stored can be discarded; his own parents and children are
        // looked up by his key.
        if (fatherName != null && !fatherName.isEmpty() && fatherDateOfBirth != null && !fatherDateOfBirth.isEmpty()) {

            String father = pt.getFather(fatherName, fatherDateOfBirth, youUniqueId);
            String mother = pt.getMother(fatherName, fatherDateOfBirth, youUniqueId);
            ArrayList<String> children = pt.getChildren(fatherName, fatherDateOfBirth, youUniqueId);

            // For example, a father with no parents whose child list holds just "you" shows
            // Discard; a second child hides it.
            if ((father == null || father.isEmpty()) && (mother == null || mother.isEmpty()) && children.size() == 1) {

                menu.findItem(R.id.action_discard).setVisible(true);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.action_contacts:
                // Check if we have READ_CONTACTS permission
                int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Code PICK_CONTACT is shared by the permission request and the contact pick.
                    // The pick is launched either here or from onRequestPermissionsResult once
                    // access is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, FamilyTreeConsts.PICK_CONTACT);
                } else {
                    // We already have permission, so handle as normal
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
                }
                return true;
            case R.id.action_mic:
                promptSpeechInput();
                return true;
            case R.id.action_save:
                saveFatherInfo();
                return true;
            case R.id.action_discard:
                AlertDialog.Builder discardBuilder = new AlertDialog.Builder(this);
                discardBuilder.setTitle(getString(R.string.discard));
                discardBuilder.setIcon(R.drawable.ic_action_warning);
                discardBuilder.setMessage(getString(R.string.action_confirm_msg_str));
                discardBuilder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Removes the father details tied to "you", then closes the screen so the
                        // stale form is not left open.
                        pt.deleteFatherDetails(youFullName, youDOB, youUniqueId);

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
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case FamilyTreeConsts.PICK_CONTACT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, FamilyTreeConsts.PICK_CONTACT);
                } else {

                    Toast.makeText(FatherActivity.this, "Permission denied", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Shows the speech input dialog
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The recognizer is asked for the device's default locale as a language tag.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LocaleListCompat.create(Locale.getDefault()).toLanguageTags());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            // The catch covers devices with no activity that handles speech recognition.
            startActivityForResult(intent, FamilyTreeConsts.REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            FTHelper.toastMessage(getApplicationContext(), getString(R.string.speech_not_supported));
        }
    }

    private void saveFatherInfo() {


        // The stored key is read again, because an earlier save on this screen may have created or
        // renamed the father.
        updateFatherDetails();
        // These locals shadow the fields: unqualified names are the entered values and
        // this.-qualified names are the stored key.
        String fatherName = fy1.getPersonName();
        String fatherShortName = fy1.getShortName();
        String fatherDateOfBirth = fy1.getPersonDOB();


        // Checks run in order: name, DOB present, DOB format, DOB against the current date, short
        // name. The first failure marks its field and returns before anything is written.
        if (fatherName == null || fatherName.trim().equals("")) {
            fy1.personNameEditText.setError(getString(R.string.validation_name));
            return;
        }

        if (fatherDateOfBirth == null || fatherDateOfBirth.isEmpty()) {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob));
            return;

        }

        if (!FTHelper.validateDateFormat(fatherDateOfBirth)) {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
            return;
        }
        if (!FTHelper.validateCurrentDate(fatherDateOfBirth)) {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_date));
            return;
        }

        if (fatherShortName == null || fatherShortName.trim().equals("")) {
            fy1.shortNameEditText.setError(getString(R.string.validation_shortName));
            return;
        }

        String dateOfDeath = fy1.getDateOfDeath();

        byte[] bArray = null;
        Bitmap bm = fy1.getPhoto();
        if (bm != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect; bArray stays null when
            // there is no photo.
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bArray = bos.toByteArray();
        }

        String fatherEmail = null;
        String fatherPhone1 = null;
        String fatherPhone2 = null;
        String fatherAddress = null;
        String fatherHobbies = null;
        String fatherDesc = null;
        // The other pages may be null, in which case their fields are saved as null.
        if (fy2 != null) {
            fatherEmail = fy2.getEmail();
            fatherPhone1 = fy2.getPhone1();
            fatherPhone2 = fy2.getPhone2();
            fatherAddress = fy2.getAddress();
        }

        if (fy3 != null) {
            fatherHobbies = fy3.getHobbies();
            fatherDesc = fy3.getDesc();
        }
        // All the following writes commit together. If any call throws, setTransactionSuccessful
        // is skipped and endTransaction rolls every write back.
        database.beginTransaction();
        try {

            // Writes the father under the entered key, not the stored one.
            pt.updatePersonDetails(fatherName, fatherDateOfBirth, fatherShortName, "male", dateOfDeath, bArray, fatherEmail, fatherPhone1, fatherPhone2, fatherAddress, fatherHobbies, fatherDesc, youUniqueId);

            // Link father and mother to each other as spouses
            String mother = pt.getMother(youFullName, youDOB, youUniqueId);
            if (mother != null && !mother.isEmpty() && mother.contains(":")) {

                String[] motherKey = mother.split(":");

                // The spouse link is written both ways: the father gets the mother's key as
                // stored, and the mother gets "name:dob" built from the entered values.
                pt.updateSpouse(fatherName, fatherDateOfBirth, mother, youUniqueId);
                pt.updateSpouse(motherKey[0], motherKey[1], fatherName + ":" + fatherDateOfBirth, youUniqueId);

            }

            // Add the father to you person as the father
            Person person = pt.getPerson(youFullName, youDOB, youUniqueId);
            if (person != null) {
                // The person's father field is set only if the person record exists.
                pt.updateFather(youFullName, youDOB, fatherName + ":" + fatherDateOfBirth, youUniqueId);
            }

            // Add "you" to the father's children and to those of his spouse
            ArrayList<String> childList = pt.getChildren(this.fatherName, this.fatherDateOfBirth, youUniqueId);
            // With no father stored yet, the children of a person already stored under the
            // entered key are kept.
            if (childList == null) {
                childList = pt.getChildren(fatherName, fatherDateOfBirth, youUniqueId);
            }
            // The contains check stops "you" from being added twice when the same father is saved
            // again.
            if (!childList.contains(youFullName + ":" + youDOB)) {
                childList.add(youFullName + ":" + youDOB);
                // The list is saved under the entered key through FTHelper.createChildrenForDB.
                pt.updateChildren(fatherName, fatherDateOfBirth, FTHelper.createChildrenForDB(childList), youUniqueId);

                String spouse = pt.getSpouse(fatherName, fatherDateOfBirth,youUniqueId);

                if (spouse != null && !spouse.isEmpty() && spouse.contains(":")) {
                    String[] spouseKey = spouse.split(":");
                    // The spouse's child list is overwritten with the father's list, so both
                    // parents hold the same children.
                    pt.updateChildren(spouseKey[0], spouseKey[1], FTHelper.createChildrenForDB(childList), youUniqueId);
                }
            }


            // Runs only when a stored key exists and its name or date differs; for example, stored
            // "Abc:d1" with "Abd" entered. DBUtilities gets both the old and new keys.
            if ((this.fatherName != null && !this.fatherName.equals(fatherName)) || (this.fatherDateOfBirth != null && !this.fatherDateOfBirth.equals(fatherDateOfBirth))) {
                DBUtilities.updateAndDeleteExistingPerson(pt, this.fatherName, this.fatherDateOfBirth, fatherName, fatherDateOfBirth, youUniqueId, "male", sharedpreferences, database);
            }

            // Reached only if every write above returned normally.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }


        // Shown only after a commit, since any failure throws out of the try first.
        FTHelper.toastMessage(this, getString(R.string.save_name));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case FamilyTreeConsts.PICK_CONTACT:
                if (resultCode == FragmentActivity.RESULT_OK) {
                    // On RESULT_OK the pick result is expected to carry the contact URI.
                    Uri uriContact = data.getData();

                    // The contact's name is copied only when no father record exists yet, because
                    // name is part of the stored key. The key is read again, as a save on this
                    // screen may have stored or changed it. The remaining contact fields are always
                    // filled in.
                    updateFatherDetails();
                    // If fatherName is still null, the lookup uses a null key, and whether it
                    // returns null depends on PersonTable.
                    Person person = pt.getPerson(fatherName, fatherDateOfBirth, youUniqueId);
                    if (person == null) {
                        ContactsHelper.retrieveContactName(this, adapter, uriContact);
                    }
                    // Nickname, photo, numbers, address and email are filled from the contact
                    // whether or not a record exists.
                    ContactsHelper.retrieveNickName(this, adapter, uriContact);
                    ContactsHelper.retrieveContactPhoto(this, adapter, fy1, uriContact);
                    ContactsHelper.retrieveContactNumber(this, adapter, uriContact);
                    ContactsHelper.retrieveAddress(this, adapter, uriContact);
                    ContactsHelper.retrieveEmail(this, adapter, uriContact);

                }
                break;
            case FamilyTreeConsts.REQ_CODE_SPEECH_INPUT: {
                if (resultCode == FragmentActivity.RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    View view = this.getCurrentFocus();
                    // The first entry is the recognizer's best match.
                    String textToInsert = result.get(0);

                    if (view instanceof EditText) {
                        EditText et = (EditText) view;
                        // A missing selection gives -1, which is clamped to 0. The min/max pair
                        // handles a backward selection; for example, start 5 and end 2 replace
                        // characters 2 to 5. Equal values insert at the cursor.
                        int start = Math.max(et.getSelectionStart(), 0);
                        int end = Math.max(et.getSelectionEnd(), 0);
                        et.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
                    }

                }
                break;
            }

        }
    }


    /**
     * Shows the DOB Picker dialog
     */
    public void showDobPickerDialog(View v) {

        // The current DOB text must pass the helper's format check before the picker opens, so the
        // picker can start from it.
        if (!FTHelper.validateDateFormatNotNull(fy1.getPersonDOB())) {
            fy1.personDOBEditText.setError(getString(R.string.validation_dob_format));
            return;
        }

        DialogFragment newFragment = new DatePickerDOBFragment();

        Bundle bundle = new Bundle();
        bundle.putString("dateOfBirth", fy1.getPersonDOB());
        // Tells the picker fragment which screen opened it, so it can return the chosen date
        // there.
        bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_FATHER);
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "dobPicker");
    }

    /**
     * Shows the DOD Picker dialog
     */
    public void showDodPickerDialog(View v) {

        // Uses the DOB format message for the date-of-death field too.
        if (!FTHelper.validateDateFormatNotNull(fy1.getDateOfDeath())) {
            fy1.dateOfDeathEditText.setError(getString(R.string.validation_dob_format));
            return;
        }

        DialogFragment newFragment = new DatePickerDODFragment();
        Bundle bundle = new Bundle();
        // The current date-of-death text seeds the picker under the key "dateOfDeath".
        bundle.putString("dateOfDeath", fy1.getDateOfDeath());
        bundle.putInt("activity_number", FragmentsHelper.ACTIVITY_FATHER);
        newFragment.setArguments(bundle);
        newFragment.show(getFragmentManager(), "dodPicker");
    }


}
