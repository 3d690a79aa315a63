/*
 * Lists the saved family trees and runs the actions a user can take on them. onCreate opens one
 * writable database that the list and person tables and every background task share.
 * getFamiliesFromDB reloads ftList with fresh member counts, and refreshList swaps in a new list
 * fragment and resets the selection counter. The menu handlers (SMS, e-mail, rename, merge,
 * delete, share) read each entry's selected flag in ftList, and some also check counter, which
 * changeCheckStatus keeps. Long jobs run in AsyncTasks that lock the screen orientation and show a
 * progress dialog, then reload the list when they finish.
 */
package loka.newthoughts.familytree1;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.fragments.FamilyListFragment;
import loka.newthoughts.familytree1.helper.DBUtilities;
import loka.newthoughts.familytree1.helper.FTHelper;
import loka.newthoughts.familytree1.security.EncDecFile;
import loka.newthoughts.familytree1.security.PRNGFixes;

import org.json.JSONObject;

public class ListActivity extends AppCompatActivity implements
		NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Share action item. It is hidden when the menu is created and later shown or hidden together
	 * with the other selection actions by showMenuItems.
	 */
	private MenuItem shareItem;

	/**
	 * Taken from shareItem in onCreateOptionsMenu. DoExportAndWrite hands it the finished share
	 * intent, so it stays null until the menu exists.
	 */
	private ShareActionProvider mShareActionProvider;

	/**
	 * Request code passed to requestPermissions by verifyStoragePermissions.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Index 1 is the write permission, which is the only one verifyStoragePermissions checks. Both
	 * permissions are requested together when it is missing.
	 */
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };
	/**
	 * Request code matched in onActivityResult so that a file picked in the chooser is routed to
	 * the import task.
	 */
	private static final int FILE_SELECT_CODE = 999;
	/**
	 * Time of the back press that last showed the exit toast. It starts at 0, so the first press
	 * always shows the toast instead of exiting.
	 */
	private long lastPress;

	private FloatingActionButton fab;

	private int currentPosition = -1;

	/**
	 * Closed in onDestroy. The database it opens is shared by both tables and all tasks.
	 */
	private FTDBHelper dbHelper;

	private SQLiteDatabase database;

	private FamilyTreeListTable ftTable;

	private PersonTable pt;

	/**
	 * Null until getFamiliesFromDB first runs. The menu handlers and tasks iterate it and act on
	 * the entries whose selected flag is set.
	 */
	private ArrayList<FTListName> ftList = null;

	/**
	 * sharedpreferences is the private "MyPrefs" file. It holds the current tree's list name,
	 * person name, date of birth and unique id, and startMainActivity and the new and rename
	 * dialog write to it.
	 */
	private SharedPreferences sharedPref, sharedpreferences;

	/**
	 * A single ACTION_SEND_MULTIPLE intent. createFTShareIntent sets its type, and
	 * DoExportAndWrite fills in its EXTRA_STREAM list of exported file URIs.
	 */
	private Intent shareIntent = new Intent(
			Intent.ACTION_SEND_MULTIPLE);

	/**
	 * The selection-dependent menu items are kept as fields so showMenuItems can toggle them. They
	 * are null until onCreateOptionsMenu runs.
	 */
	private MenuItem smsItem;

	private MenuItem emailItem;

	private MenuItem renameItem;
	private MenuItem deleteItem;
	private MenuItem mergeItem;

	/**
	 * Replaces the list that the handlers and tasks read. Selection flags and counter are not
	 * recomputed here.
	 */
	public void setFtList(ArrayList<FTListName> ftList) {
		this.ftList = ftList;
	}

	public ArrayList<FTListName> getFtList() {
		return ftList;
	}

	/**
	 * Checks only the write permission and asks for both permissions when it is missing.
	 * requestPermissions returns at once, so the caller carries on before the user answers.
	 */
	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int writePermission = ActivityCompat.checkSelfPermission(activity,
				PERMISSIONS_STORAGE[1]);

		if (writePermission != PackageManager.PERMISSION_GRANTED) {
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
					REQUEST_EXTERNAL_STORAGE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// PRNGFixes is applied first, before any code that could need random numbers, such as the
		// UUIDs made for new trees.
		super.onCreate(savedInstanceState);
		// apply the SecureRandom fixes
		PRNGFixes.apply();

		// The theme must be set before setContentView inflates the layout, or it does not apply to
		// the views.
		setTheme(R.style.BlueTheme);
		setContentView(R.layout.activity_ftlist);

		// open the instance of database
		dbHelper = new FTDBHelper(this);
		// The database and both tables must exist before createMainView, because it calls
		// getFamiliesFromDB, which queries ftTable and pt.
		database = dbHelper.getWritableDatabase();
		ftTable = new FamilyTreeListTable(database);
		pt = new PersonTable(database);

		sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

		createMainView();

		// The ad view is looked up by id and null-checked, so a layout without it simply loads no
		// ad.
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		if (mAdView != null)
			mAdView.loadAd(adRequest);
	}

	/**
	 * Stores the chosen tree and person as the current identity, then opens MainActivity with
	 * extra NewActivity set to "No". commit writes synchronously, so the values are saved before
	 * the new activity starts.
	 */
	public void startMainActivity(String ftName, String personName,
			String dob, String uId) {

		SharedPreferences.Editor editor = sharedpreferences.edit();
		editor.putString("YOU_LIST_NAME", ftName);
		editor.putString("YOU_FULL_NAME", personName);
		editor.putString("YOU_DOB", dob);
		editor.putString("FAMILY_UNIQUEID", uId);
		editor.commit();

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("NewActivity", "No");
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper releases the database that the tables and tasks use.
		dbHelper.close();
	}

	/**
	 * Sets up the toolbar, the floating button and the drawer. The tree list is loaded and shown
	 * only when both the drawer and the navigation view are found.
	 */
	public void createMainView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
		}

		fab = (FloatingActionButton) findViewById(R.id.fab);
		// The floating button opens the name dialog in new-tree mode.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openNewEditFamilyTree(true, null);
			}
		});

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer == null) {
			Log.e("Family Tree", "drawer object is null");
		} else {
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
					drawer, toolbar, R.string.navigation_drawer_open,
					R.string.navigation_drawer_close);
			drawer.setDrawerListener(toggle);
			// syncState makes the toolbar's drawer indicator match the drawer's current open or
			// closed state.
			toggle.syncState();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			if (navigationView == null) {
				Log.e("Family Tree", "navigationView is null");
			} else {
				navigationView.setNavigationItemSelectedListener(this);

				// apply custom font
				Menu navMenu = navigationView.getMenu();

				// A custom font is applied to each navigation entry in turn.
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_all_families_id));
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_new_familytree_id));
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_delete_all_familytrees_id));
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_import_id));
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_rate));
				FTHelper.applyFontToMenuItem(this,
						navMenu.findItem(R.id.nav_about));

				// Loads the names and counts, then builds the fragment that shows them.
				getFamiliesFromDB();
				refreshList();
				showFloatingActionButton();
			}
		}
	}

	@Override
	public void onBackPressed() {

		// Closes an open drawer first. Otherwise the app exits only on a second press within 3000
		// ms. Example: a press at 10000 ms with lastPress 0 shows the toast and stores 10000. A
		// press at 12000 ms (gap 2000) exits, but a press at 14000 ms (gap 4000) shows the toast
		// again.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer == null) {
			Log.e("Family Tree", "drawer object is null");
		} else {
			if (drawer.isDrawerOpen(GravityCompat.START)) {
				drawer.closeDrawer(GravityCompat.START);
			} else {

				long currentTime = System.currentTimeMillis();
				if (currentTime - lastPress > 3000) {

					Toast toast = Toast.makeText(
							this,
							this.getResources().getString(
									R.string.pressAgainMsg), Toast.LENGTH_LONG);
					toast.show();

					lastPress = currentTime;

				} else {

					super.onBackPressed();
					finish();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.list_activity_actions, menu);

		// Each action gets its own click listener here, which is why onOptionsItemSelected adds no
		// handling of its own.
		MenuItem newTree = menu.findItem(R.id.action_new);
		newTree.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				openNewEditFamilyTree(true, null);
				return true;
			}
		});

		MenuItem importTree = menu.findItem(R.id.action_import);
		importTree
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {
						showFileChooser();
						return true;
					}
				});

		shareItem = menu.findItem(R.id.menu_item_share);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat
				.getActionProvider(shareItem);
		// The share item starts hidden and is only made visible through showMenuItems.
		shareItem.setVisible(false);

		smsItem = menu.findItem(R.id.action_sms);
		smsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {

				// Gathers the phone numbers of every selected tree. deepToString gives "[a, b]",
				// and the substring strips the brackets. Example: 123 and 456 become "[123, 456]",
				// then "123, 456", then the URI "sms:123, 456". Returns false only when no numbers
				// were found.
				boolean result = true;

				ArrayList<String> phoneList = new ArrayList<String>();
				for (int i = 0; i < ftList.size(); i++) {
					FTListName ftListName = ftList.get(i);
					if (ftListName.isSelected()) {
						phoneList.addAll(DBUtilities.getAllPhones(database,
								ftListName.getUniqueId()));
					}
				}

				if (phoneList.size() > 0) {
					String[] phoneListStrArr = new String[phoneList.size()];
					phoneList.toArray(phoneListStrArr);

					String phoneListStr = Arrays.deepToString(phoneListStrArr);
					String formattedStr = phoneListStr.substring(1,
							phoneListStr.length() - 1);
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);

					sendIntent.setData(Uri.parse("sms:" + formattedStr));

					// As for e-mail, a device with no messaging app gets a toast.
					if (getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
						startActivity(sendIntent);
					} else {
						FTHelper.toastMessage(ListActivity.this, getString(R.string.validation_phone_app));
					}
				} else {
					// no phone ids available
					FTHelper.toastMessage(
									ListActivity.this,
									getString(R.string.validation_sms_no_phone));
					result = false;
				}
				return result;
			}
		});

		emailItem = menu.findItem(R.id.action_email);
		emailItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem arg0) {

				// Gathers the e-mail addresses of every selected tree and builds a mailto URI in
				// the same way as the SMS handler. It returns true when a mail app is launched and
				// also when none is installed. It returns false only when the selected trees have
				// no addresses.
				ArrayList<String> emailList = new ArrayList<String>();

				for (int i = 0; i < ftList.size(); i++) {
					FTListName ftListName = ftList.get(i);
					if (ftListName.isSelected()) {
						emailList.addAll(DBUtilities.getAllEmails(database,
								ftListName.getUniqueId()));
					}
				}

				boolean result = false;
				if (emailList.size() > 0) {
					// exists at least one
					String[] emailListStrArr = new String[emailList.size()];
					emailList.toArray(emailListStrArr);
					// create string
					String emailListStr = Arrays
							.deepToString(emailListStrArr);
					// remove the starting and trailing [] brackets
					String formattedStr = emailListStr.substring(1,
							emailListStr.length() - 1);

					Uri mailtoUri = Uri.parse("mailto:" + formattedStr);
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							mailtoUri);

					boolean isIntentSafe = false; // check if an app with
													// this intent exists,
													// else show a message
					PackageManager packageManager = getPackageManager();
					List<ResolveInfo> activities = packageManager
							.queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY);
					isIntentSafe = (activities.size() > 0);
					if (isIntentSafe) {
						startActivity(emailIntent);
						result = true;
					} else {
						FTHelper.toastMessage(
										ListActivity.this,
										getString(R.string.validation_mail_app));
						result = true;
					}
				} else {
					// no email ids available
					FTHelper.toastMessage(
									ListActivity.this,
									getString(R.string.validation_email_no_id));
					result = false;
				}
				return result;
			}
		});

		// Merging needs exactly two checked trees, according to counter. Otherwise a toast
		// explains the rule and nothing runs.
		mergeItem = menu.findItem(R.id.action_merge);
		mergeItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {

						if (counter == 2) {
							new MergeTreesTask().execute();
						} else {
							FTHelper.toastMessage(ListActivity.this,
											getString(R.string.merge_validation_no_two_families));
						}
						return false;
					}
				});

		renameItem = menu.findItem(R.id.action_rename);
		renameItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// With one tree checked, the dialog opens in rename mode for each selected entry,
				// passing its current name as oldFTName.
				if (counter == 1) {
					FTListName ftListName;
					for (int i = 0; i < ftList.size(); i++) {
						ftListName = ftList.get(i);
						if (ftListName.isSelected()) {
							openNewEditFamilyTree(false, ftListName.getFtName());
						}
					}
				} else {
					FTHelper.toastMessage(ListActivity.this,
							"Please select only one Family Tree to rename.");
				}
				return false;
			}
		});

		deleteItem = menu.findItem(R.id.action_discard);
		deleteItem
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem arg0) {

						// The title and message depend on counter: one set for a single tree and
						// another for several. With counter at 0, neither is set.
						AlertDialog.Builder discardBuilder = new AlertDialog.Builder(
								ListActivity.this);
						discardBuilder
								.setIcon(R.drawable.ic_action_warning);
						if (counter == 1) {
							discardBuilder
									.setTitle(getString(R.string.action_eraze_str));
							discardBuilder
									.setMessage(getString(R.string.action_eraze_msg_str));
						} else if (counter > 1) {
							discardBuilder
									.setTitle(getString(R.string.action_eraze_strs));
							discardBuilder
									.setMessage(getString(R.string.action_eraze_msg_strs));
						}

						discardBuilder.setPositiveButton("YES",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// YES runs the delete task, which removes every entry in
										// ftList whose selected flag is set.
										new DeleteFamilyBooksTask().execute();
									}
								});

						discardBuilder.setNegativeButton("NO",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();

									}
								});
						AlertDialog alert = discardBuilder.create();
						alert.show();

						return true;
					}
				});

		// Selection actions stay hidden until something is checked.
		showMenuItems(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Merges the members of two selected trees on a worker thread. It returns 0 on success, -1
	 * when a selected tree has no members (that tree's name is kept for the message), and -2 when
	 * mergeFamilies reports failure.
	 */
	private class MergeTreesTask extends AsyncTask<Void, Void, Integer> {

		String ftListNameWithNoMembers = null;
		Dialog progress;

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(ListActivity.this, null,
					getString(R.string.merging));
			// Orientation is locked so that a rotation does not recreate the activity while the
			// progress dialog is up. onPostExecute unlocks it.
			lockScreenOrientation();
		}

		@Override
		protected Integer doInBackground(Void... params) {

			List<Person> familyListA = new ArrayList<Person>();
			List<Person> familyListB = new ArrayList<Person>();

			boolean gotFirstList = false;

			// The first selected entry fills familyListA, and each later selected entry overwrites
			// familyListB. Example: with entries 1 and 3 selected, entry 1 becomes A and entry 3
			// becomes B.
			for (int i = 0; i < ftList.size(); i++) {
				FTListName ftListName = ftList.get(i);

				if (ftListName.isSelected()) {

					if (!gotFirstList) {
						familyListA = pt.getAllPersons(ftListName.getUniqueId());
						if (familyListA.size() == 0) {
							ftListNameWithNoMembers = new String(
									ftListName.getFtName());
							return -1; // no members in familyListA
						} else {
							gotFirstList = true;
						}
					} else {
						familyListB = pt.getAllPersons(ftListName.getUniqueId());
						if (familyListB.size() == 0) {
							// no members in familyListB
							ftListNameWithNoMembers = new String(
									ftListName.getFtName());
							return -1;
						}
					}
				}
			}

			// mergeFamilies' boolean is mapped to the status codes: true gives 0 and false gives
			// -2.
			int status = FTHelper.mergeFamilies(database, familyListA,
					familyListB) ? 0 : -2;
			return status;

		}

		@Override
		protected void onPostExecute(Integer status) {

			// The list is reloaded before the toast, whatever the outcome. refreshList resets
			// counter, which is why the selection actions are hidden again at the end.
			getFamiliesFromDB();
			refreshList();
			unlockScreenOrientation();
			progress.dismiss();

			switch (status) {

			case 0:
				// success
				FTHelper.toastMessage(
						ListActivity.this,
						ListActivity.this
								.getString(R.string.merge_successful));
				break;

			case -1:
				// zero members in an element of Family List
				FTHelper.toastMessage(
								ListActivity.this,
								getString(R.string.merge_validation_zero_members,
										ftListNameWithNoMembers));
				break;

			case -2:
				// no match on members
				FTHelper.toastMessage(
								ListActivity.this,
								getString(R.string.merge_validation_no_match));
				break;
			}

			showMenuItems(false);
		}
	}

	/**
	 * Deletes every selected tree on a worker thread, then reloads the list and hides the
	 * selection actions.
	 */
	private class DeleteFamilyBooksTask extends AsyncTask<Void, Void, Void> {

		Dialog progress;

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(ListActivity.this, null,
					getString(R.string.deleting));
			lockScreenOrientation();
		}

		@Override
		protected Void doInBackground(Void... params) {

			for (int i = 0; i < ftList.size(); i++) {
				FTListName ftListName = ftList.get(i);

				if (ftListName.isSelected()) {
					// Removal order is the tree row by name, then its persons by unique id, then
					// any files found by the tree name.
					ftTable.deleteFT(ftListName.getFtName());// delete family
																// name
					PersonTable pt = new PersonTable(database);
					pt.deleteAllDetails(ListActivity.this,
							ftListName.getPersonName(),
							ftListName.getPersonDOB(), ftListName.getUniqueId());

					DBUtilities.deleteRelatedFilesIfAny(
							ListActivity.this,
							ftListName.getFtName());// delete any related
														// files
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The list is reloaded after deletion so that ftList and the fragment no longer show
			// the removed trees.
			getFamiliesFromDB();
			refreshList();
			unlockScreenOrientation();
			progress.dismiss();

			 FTHelper.toastMessage(ListActivity.this,
			 "deleted successully ");
			 showMenuItems(false);
		}
	}

	/**
	 * Imports a tree from the file path passed to execute. The result is kept in status and
	 * returned to onPostExecute, which rebuilds the list only on success.
	 */
	private class JsonToDB extends AsyncTask<String, Boolean, Boolean> {

		Dialog progress;
		private boolean status = false;

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(ListActivity.this, null,
					getString(R.string.loading));
			lockScreenOrientation();
		}

		@Override
		protected Boolean doInBackground(String... args) {

			// The chosen file is decrypted first and then inserted into the database; a file that
			// does not decrypt fails the import. On success ftList is reloaded here on the worker
			// thread. The fragment itself is rebuilt later in onPostExecute.
			File decryptedFile = EncDecFile.decryptFile(ListActivity.this,
					new File(args[0]));
			// Short-circuit evaluation stops the insert from running when decryption returns null.
			status = decryptedFile != null && DBUtilities.insertFromJsonToDatabase(ListActivity.this,
					decryptedFile, database);
			if (status) {
				getFamiliesFromDB();
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean pStatus) {

			// Orientation is unlocked and the dialog dismissed before the outcome toast, on both
			// success and failure.
			unlockScreenOrientation();
			progress.dismiss();
			if (pStatus) {
				refreshList();
				FTHelper.toastMessage(ListActivity.this,
						getString(R.string.validation_import_success));
			} else {
				FTHelper.toastMessage(ListActivity.this,
						getString(R.string.validation_import_failure));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		// Every action item already has its own listener, so all other items are left to the
		// superclass.
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {

		// Returns false only when the drawer cannot be found. Otherwise the drawer is closed after
		// any entry is handled.
		boolean result = true;
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_all_families_id) {
			getFamiliesFromDB();
			refreshList();
		} else if (id == R.id.nav_new_familytree_id) {
			openNewEditFamilyTree(true, null);
		} else if (id == R.id.nav_delete_all_familytrees_id) {

			// Deleting all marks every tree as selected once confirmed and reuses
			// DeleteFamilyBooksTask. An empty list only shows a toast.
			if (ftList.size() == 0) {
				FTHelper.toastMessage(ListActivity.this, getString(R.string.validation_no_trees));
			} else {

				// ftList has at least one tree at this point, so the confirm dialog is shown.
				showConfirmDialog();
			}
		} else if (id == R.id.nav_import_id) {
			showFileChooser();
        } else if (id == R.id.nav_rate) {
            showAppInPlaystore();
        
        } else if (id == R.id.nav_about) {
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
		}

		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		if (drawer == null) {
			Log.e("Family Tree", "drawer object is null");
			result = false;
		} else {
			drawer.closeDrawer(GravityCompat.START);
		}
		return result;
	}

	/**
	 * Opens this app's own store page through a market URI. When no app can handle that URI,
	 * startActivity throws ActivityNotFoundException and a toast is shown.
	 */
	private void showAppInPlaystore() {

        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Uri uri = Uri.parse("market://details?id=" + appPackageName);

        if (uri != null) {

            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(ListActivity.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
            }
        }
    }

	/**
	 * Confirms deleting every tree. Selection flags are changed only after YES, so choosing NO
	 * leaves the current selection as it was.
	 */
	private void showConfirmDialog() {

		AlertDialog.Builder discardBuilder = new AlertDialog.Builder(
				ListActivity.this);
		discardBuilder.setIcon(R.drawable.ic_action_warning);
		discardBuilder
				.setTitle(getString(R.string.action_eraze_strs));
		discardBuilder
				.setMessage(getString(R.string.action_eraze_all_msg_strs));

		discardBuilder.setPositiveButton("YES",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Every entry is marked selected so the delete task treats the whole list
						// as chosen.
						for (Iterator iterator = ftList.iterator(); iterator.hasNext();) {
							FTListName ftName = (FTListName) iterator.next();
							ftName.setSelected(true);
						}
						new DeleteFamilyBooksTask().execute();
					}
				});

		discardBuilder.setNegativeButton("NO",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		AlertDialog alert = discardBuilder.create();
		alert.show();
	}

	/**
	 * Clears the button's anchor and reapplies its layout params before hiding it. Both this
	 * method and showFloatingActionButton leave the button unanchored.
	 */
	public void hideFloatingActionButton() {
		CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab
				.getLayoutParams();
		p.setAnchorId(View.NO_ID);
		fab.setLayoutParams(p);
		fab.setVisibility(View.GONE);
	}

	public void showFloatingActionButton() {
		CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) fab
				.getLayoutParams();
		p.setAnchorId(View.NO_ID);
		fab.setLayoutParams(p);
		fab.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including the first one right after onCreate. Trees and counts
		// changed in other screens therefore show when this screen returns.
		getFamiliesFromDB();
		refreshList();
		showFloatingActionButton();
	}

	/**
	 * Shows the tree-name dialog for creating a tree (newFamily true) or renaming oldFTName. The
	 * positive button's listener is replaced after show, so a validation error keeps the dialog
	 * open. On success it writes the table and preferences, then reloads the list.
	 */
	private void openNewEditFamilyTree(final boolean newFamily,
			final String oldFTName) {

		// inflate the save tree view
		LayoutInflater li = LayoutInflater.from(this);

		final View promptView = li.inflate(R.layout.savetree, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.family_name));
		alertDialogBuilder.setView(promptView);
		final EditText input = (EditText) promptView
				.findViewById(R.id.userInput);

		// set dialog message
		alertDialogBuilder
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// handled by CustomListener so the dialog stays open
						// on validation errors
					}
				})

				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// create alert dialog
		final AlertDialog alertD = alertDialogBuilder.create();

		alertD.show();
		// getButton is called after show because the dialog's buttons are only created when it is
		// shown.
		Button b = alertD.getButton(DialogInterface.BUTTON_POSITIVE);
		class CustomListener implements View.OnClickListener {
			private final Dialog dialog;

			public CustomListener(Dialog dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(View v) {

				// A fresh unique id is generated on each click, but it is used only when a new
				// tree is inserted.
				UUID uuid = UUID.randomUUID();
				String uniqueId = uuid.toString();

				String saveName = input.getText().toString();
				FTListName ftListName = null;

				// The name is looked up before validation. Any existing tree with that name,
				// including the one being renamed, triggers the already-exists error.
				ftListName = ftTable.getFTListName(saveName);

				if (saveName == null || saveName.isEmpty()) {
					// empty save name
					input.setError(getString(R.string.validation_save_name));
				} else if (ftListName != null) {

					// save name already exists
					input.setError(getString(R.string.validation_save_name_already_exists));

				} else {
					// A new tree is inserted with no person name or date of birth. It then becomes
					// the current tree in preferences, with a null person.
					if (newFamily) {
						// insert
						ftTable.updateFT(saveName, null, null, uniqueId);
						// set whom you are
						SharedPreferences.Editor editor = sharedpreferences
								.edit();
						editor.putString("YOU_LIST_NAME", saveName);
						editor.putString("YOU_FULL_NAME", null);
						editor.putString("YOU_DOB", null);
						editor.putString("FAMILY_UNIQUEID", uniqueId);
						editor.commit();

						getFamiliesFromDB();
						refreshList();
					} else {

						// update
						ftListName = ftTable.getFTListName(oldFTName);
						// add the given name
						ftTable.updateFT(saveName, ftListName.getPersonName(),
								ftListName.getPersonDOB(),
								ftListName.getUniqueId());
						// delete existing one with old name
						ftTable.deleteFT(oldFTName);

						// clear shared preference
						SharedPreferences.Editor editor = sharedpreferences
								.edit();
						// Only the stored list name is cleared. The other identity keys keep their
						// values.
						editor.putString("YOU_LIST_NAME", null);
						editor.commit();

						DBUtilities.deleteRelatedFilesIfAny(
								ListActivity.this,
								oldFTName);// delete any
															// related files
															// if any

						getFamiliesFromDB();
						refreshList();

					}
					// The dialog is dismissed only on success, so validation errors leave it open
					// for correction.
					dialog.dismiss();
				}
			}
		}

		b.setOnClickListener(new CustomListener(alertD));
	}

	/**
	 * Replaces ftList with the current names. For each tree it counts the persons by unique id and
	 * writes the count both to the table and to the in-memory entry. JsonToDB calls it on its
	 * worker thread.
	 */
	private void getFamiliesFromDB() {
		ftList = ftTable.getAllNames();
		for (int i = 0; i < ftList.size(); i++) {
			FTListName name = ftList.get(i);
			int count = pt.getAllPersonsCount(name.getUniqueId());
			ftTable.updateFTCount(name.getFtName(), count);
			name.setCount(count);
		}
	}
	
	private void refreshList() {
		// counter is reset because the new fragment starts with nothing checked. It has to be
		// rebuilt through changeCheckStatus.
		counter = 0;
		FragmentManager fragmentManager = getSupportFragmentManager();
		FamilyListFragment familyListFragment = new FamilyListFragment();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.maincontainerId, familyListFragment, "FamilyTrees");
		ft.commit();
	}
	
	private void showFileChooser() {
		// Asks for an openable text/plain file. If no app can handle the request, a toast suggests
		// installing a file manager.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("text/plain");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(Intent.createChooser(intent,
					"Select a File to Import"), FILE_SELECT_CODE);
		} catch (android.content.ActivityNotFoundException ex) {
			FTHelper.toastMessage(ListActivity.this, "Please install a File Manager.");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		// The selected URI is turned into a file path. If path resolution throws, the exception is
		// printed, path stays null and the failure toast is shown.
		case FILE_SELECT_CODE:
			if (resultCode == RESULT_OK) {
				// Get the Uri of the selected file
				Uri uri = data.getData();
				String path = null;

				try {
					path = DBUtilities.getPath(this, uri);
				} catch (URISyntaxException ex) {
					ex.printStackTrace();
				}

				if (path != null) {
					// The permission request returns at once, so the import task starts without
					// waiting for the user's answer.
					verifyStoragePermissions(ListActivity.this);
					new JsonToDB().execute(path);

				} else {
					FTHelper.toastMessage(ListActivity.this,
							getString(R.string.validation_import_failure));
				}
			}
			break;
		}
	}
	
	
	/**
	 * Fixes the orientation to the current portrait or landscape while a task runs. Any
	 * orientation other than portrait is locked as landscape.
	 */
	public void lockScreenOrientation() {
		int currentOrientation = getResources().getConfiguration().orientation;
		if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	public void unlockScreenOrientation() {
		// Hands orientation back to the device sensor after a task.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	/**
	 * Shows or hides all six selection-dependent actions together. The null checks are needed
	 * because the items exist only after onCreateOptionsMenu.
	 */
	public void showMenuItems(boolean status) {

		if (shareItem != null)
			shareItem.setVisible(status);

		if (deleteItem != null)
			deleteItem.setVisible(status);

		if (emailItem != null)
			emailItem.setVisible(status);

		if (smsItem != null)
			smsItem.setVisible(status);

		if (renameItem != null)
			renameItem.setVisible(status);

		if (mergeItem != null)
			mergeItem.setVisible(status);
	}
	
	/**
	 * Exports each selected tree to an encrypted file and collects content URIs for the ones that
	 * succeed. It puts the list into the passed intent as EXTRA_STREAM, then hands the intent to
	 * the share provider.
	 */
	private class DoExportAndWrite extends AsyncTask<Intent, Integer, Intent> {

		Dialog progress;

		@Override
		protected void onPreExecute() {

			progress = ProgressDialog.show(ListActivity.this, null,
					getString(R.string.prepare));
			lockScreenOrientation();
		}

		@Override
		protected Intent doInBackground(Intent... args) {

			Intent intent = args[0];

			// A local progress index that shadows the selection counter field inside this method.
			int counter = 0;

			ArrayList<Uri> files = new ArrayList<Uri>();

			for (int i = 0; i < ftList.size(); i++) {

				FTListName ftListName = ftList.get(i);
				String listName = ftListName.getFtName();

				if (ftListName.isSelected()) {

					JSONObject jsonObj = DBUtilities.getResults(
							database, ftListName);

					// A tree whose JSON result is empty is skipped, so it gets no data file or
					// URI.
					if (jsonObj.length() > 0) {

						DBUtilities.writeToDataFile(ListActivity.this, jsonObj,
								listName);

						// A tree whose file could not be encrypted is not offered.
						if (EncDecFile.encryptFile(ListActivity.this, new File(
								listName + ".json")) != null) {

							// The URI points at the app's export provider and uses the tree name
							// with an .sfb extension.
							Uri uri = Uri
									.parse("content://loka.newthoughts.familytree1.provider.export/"
											+ listName + ".sfb");
							files.add(uri);
						}
					}

				}

				// Progress is published for every entry, selected or not. Example: with 4 trees
				// the calls are (0,4), (1,4), (2,4) and (3,4).
				publishProgress(counter++, ftList.size());
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					files);

			return intent;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			int counter = values[0];
			int listSize = values[1];
			// Scales the index to the window progress range. Example: index 1 of 4 gives 0.25 ×
			// Window.PROGRESS_END.
			setProgress((int) ((double) counter / listSize * Window.PROGRESS_END));
		}

		@Override
		protected void onPostExecute(Intent result) {

			progress.dismiss();
			// The finished intent replaces shareIntent, and the share provider is only updated
			// when both are non-null.
			shareIntent = result;

			// assign the intent to the ShareActionProvider
			if (mShareActionProvider != null && shareIntent != null)
				mShareActionProvider.setShareIntent(shareIntent);

			// The orientation is unlocked only after the share intent is in place.
			unlockScreenOrientation();
		}
	}

	
	/**
	 * Creates the family tree share intent.
	 */

	public void createFTShareIntent() {

		// The same shareIntent object is passed to the task, which adds the stream list and
		// returns it, so each run overwrites EXTRA_STREAM.
		shareIntent.setType("text/plain");

		new DoExportAndWrite().execute(shareIntent);
	}
	
	/**
	 * Number of checked list entries, kept by changeCheckStatus and reset to 0 by refreshList.
	 * Merge needs it to be 2 and rename needs it to be 1.
	 */
	private int counter = 0;

	/**
	 * Adds or removes one checked entry and reports whether any remain checked. Example: checking
	 * two entries gives 1 then 2 (true each time). Unchecking both gives 1 (true) then 0 (false).
	 */
	public boolean changeCheckStatus(boolean checkStatus) {

		if (checkStatus) {
			counter++;
		} else {
			counter--;
		}

		if (counter > 0)
			return true;
		else
			return false;
	}
	
	// copies a file from the internal files dir to the cache dir
	private void copyFileToCache(String filename) {

		InputStream is = null;

		try {
			// Reads from the internal files directory and writes a file of the same name into the
			// cache directory.
			File fl = new File(getFilesDir() + "/" + filename);
			is = new FileInputStream(fl);
			File outputDir = getCacheDir();
			File outputFile = new File(outputDir, filename);
			OutputStream output = new FileOutputStream(
					outputFile.getAbsolutePath());
			byte[] buff = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns 0 or -1 at end of stream.
			while ((len = is.read(buff)) > 0) {
				output.write(buff, 0, len);
			}
			output.flush();
			output.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the input stream even when the copy throws an IOException,
			// which is only printed.
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
