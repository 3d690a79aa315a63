package loka.newthoughts.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;

/**
 * Opens the app's database and creates or upgrades its two tables through the static hooks of
 * PersonTable and FamilyTreeListTable.
 */
public class FTDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "familytree.db";
	private static final int DATABASE_VERSION = 1;

	public FTDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The person table is made first, since the ftlist rows refer to its key.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		PersonTable.onCreate(database);
		FamilyTreeListTable.onCreate(database);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		PersonTable.onUpgrade(database, oldVersion, newVersion);
		FamilyTreeListTable.onUpgrade(database, oldVersion, newVersion);
	}
}
