/*
 * Shows the user's family trees in a list, or an empty-state message when there are none. On
 * creation it first shows the list the host ListActivity already holds. It then starts a
 * background task that reloads the trees from SQLite, recounts each tree's persons and stores
 * those counts back in the table. When the task finishes, it rebuilds the adapter from the
 * reloaded list. While the list is non-empty, it also registers a daily repeating alarm aimed at
 * MyBroadCastReceiver.
 */
package loka.newthoughts.familytree1.fragments;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.ListActivity;
import loka.newthoughts.familytree1.MyBroadCastReceiver;
import loka.newthoughts.familytree1.R;
import loka.newthoughts.familytree1.custom.MyListAdapter;

public class FamilyListFragment extends Fragment  {

    /**
     * Starts as the activity's list and is replaced by a new list from the database when the
     * background load runs.
     */
    private ArrayList<FTListName> ftList = null;
    private SQLiteDatabase database;
    private FamilyTreeListTable ftTable;
    private PersonTable pt;
    private ListView listView;
    private ListActivity listActivity;
    private ViewGroup viewGroup;
    /**
     * Opened in onActivityCreated and closed at the end of the background load.
     */
    private FTDBHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so later steps can find the list and empty-message views after creation.
        viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_family_list,container,false);
        return viewGroup;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listActivity = (ListActivity) getActivity();
        ftList = listActivity.getFtList();

        // Both table objects share the one writable database opened here.
        dbHelper = new FTDBHelper(listActivity);
        database = dbHelper.getWritableDatabase();
        ftTable = new FamilyTreeListTable(database);
        pt = new PersonTable(database);

        // Force the overflow menu to show even on devices with a hardware menu key
        try {
            ViewConfiguration config = ViewConfiguration.get(listActivity);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            // The field is private, so it must be made accessible before it can be set; any
            // reflection failure is only printed, and setup continues.
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        // The task runs in the background, so the code below binds the activity's list before the
        // database load finishes; refreshList replaces that binding afterwards.
        new FamiliesFromDB().execute();


        listView = (ListView) viewGroup.findViewById(R.id.familylistviewId);

        TextView emptyListTextView = (TextView) viewGroup.findViewById(R.id.emptyListTextViewId);
        if(ftList.size()==0) {
            listView.setVisibility(View.INVISIBLE);
            emptyListTextView.setVisibility(View.VISIBLE);
        } else {
            emptyListTextView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            // The adapter gets the activity too, so row taps and checkbox changes reach
            // ListActivity.
            MyListAdapter myListAdapter = new MyListAdapter(listActivity.getApplicationContext(), R.layout.familieslist, ftList,listActivity);
            listView.setAdapter(myListAdapter);

            // Sets the trigger to 6:30:00 on the current day, and the alarm then repeats every
            // INTERVAL_DAY.
            Calendar now = Calendar.getInstance();
            final int HOUR_OF_DAY = 6;
            final int MINUTE = 30;
            now.set(Calendar.HOUR_OF_DAY,	HOUR_OF_DAY);
            now.set(Calendar.MINUTE, MINUTE);
            now.set(Calendar.SECOND, 0);


            Intent alarmIntent = new Intent(listActivity, MyBroadCastReceiver.class);

            // Request code 0 with FLAG_UPDATE_CURRENT yields a matching PendingIntent on each
            // call, so registering again replaces the existing alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(listActivity, 0, alarmIntent,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am=(AlarmManager)listActivity.getSystemService(listActivity.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(),AlarmManager.INTERVAL_DAY, pendingIntent);
        }

    }

    /**
     * Runs on the background thread: for each tree it counts the persons with that tree's unique
     * id, writes the count to the table by tree name, and sets it on the list item.
     */
    private void getFamiliesFromDB() {
        ftList = ftTable.getAllNames();
        for(int i=0;i<ftList.size();i++) {
            FTListName ftListObj = ftList.get(i);
            int cnt = pt.getAllPersonsCount(ftListObj.getUniqueId());
            ftTable.updateFTCount(ftListObj.getFtName(),cnt);
            ftListObj.setCount(cnt);
        }
    }

    /**
     * Assigns a new adapter built on the reloaded ftList, since the first adapter still points at
     * the activity's original list.
     */
    private void refreshList() {
        TextView emptyListTextView = (TextView) viewGroup.findViewById(R.id.emptyListTextViewId);
        listView = (ListView) viewGroup.findViewById(R.id.familylistviewId);
        if (ftList.size() == 0) {
            listView.setVisibility(View.INVISIBLE);
            emptyListTextView.setVisibility(View.VISIBLE);
        } else {
            emptyListTextView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            MyListAdapter myListAdapter = new MyListAdapter(listActivity.getApplicationContext(), R.layout.familieslist, ftList, listActivity);
            listView.setAdapter(myListAdapter);
        }
    }

    /**
     * onPreExecute shows a loading dialog and locks orientation on the main thread, doInBackground
     * reloads the data, and onPostExecute undoes both before refreshing the list.
     */
    private class FamiliesFromDB extends AsyncTask<Void,Void,Void> {
        Dialog progress;

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPreExecute() {
            progress = ProgressDialog.show(listActivity,null,getString(R.string.loading));
            listActivity.lockScreenOrientation();
        }

        @Override
        protected Void doInBackground(Void... params) {
            getFamiliesFromDB();
            // Closes the helper after the reload; the database and table fields from
            // onActivityCreated are not used again in this fragment.
            dbHelper.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Unlocks orientation and dismisses the dialog before refreshList rebinds the views.
            listActivity.unlockScreenOrientation();
            progress.dismiss();
            refreshList();

        }
    }
}
