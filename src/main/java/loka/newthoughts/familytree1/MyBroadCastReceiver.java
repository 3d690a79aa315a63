package loka.newthoughts.familytree1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.familytree1.helper.DBUtilities;

public class MyBroadCastReceiver extends BroadcastReceiver{

	private SQLiteDatabase database;
	private FTDBHelper dbHelper;
    @Override
    public void onReceive(Context context, Intent intent) {
		//Creating The DB Helper Instance
		dbHelper = new FTDBHelper(context);
		database = dbHelper.getWritableDatabase();
		// Each broadcast opens a writable database, runs the date-of-birth notification check and
		// closes it.
		DBUtilities.notifyDOBs(database,context);
		dbHelper.close();


    }
}
