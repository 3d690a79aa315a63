package loka.newthoughts.dbhelper.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.familytree1.helper.FTHelper;

/**
 * Reads and writes the ftlist table, which holds one row per family tree keyed by the escaped tree
 * name.
 */
public class CRUDFTListTable {
	SQLiteDatabase database;

	public CRUDFTListTable(SQLiteDatabase database) {
		this.database = database;
	}	

	
	/**
	 * Creates new Family name or Family Tree name in ftlist table
		 */
		public void updateFT(String pFtName, String pPersonName, String pPersonDob,String pUniqueId) {

			// Text is stored escaped and cursorToFTListName unescapes it on read, so writes and
			// lookups must use this same escaped form to match rows.
			String ftName=FTHelper.escapeStr(pFtName);
			String personName =FTHelper.escapeStr(pPersonName);
			String personDob=FTHelper.escapeStr(pPersonDob);
			// The raw name is passed because getFTListName escapes its argument itself.
			FTListName ftListName = getFTListName(pFtName);
			// If no row exists for this tree, a new one is inserted. Otherwise only the person
			// columns are overwritten and the stored count is left as it is.
			if (ftListName == null) {
				ContentValues cv = new ContentValues();
				cv.put(FamilyTreeListTable.COLUMN_FT_NAME, ftName);
				cv.put(FamilyTreeListTable.COLUMN_NAME, personName);
				cv.put(FamilyTreeListTable.COLUMN_DOB, personDob);
				cv.put(FamilyTreeListTable.COLUMN_UNIQUE_ID, pUniqueId);
				// ftName is the primary key, so SQLiteDatabase.insert returns -1 rather than
				// adding a second row for the same name.
				database.insert(FamilyTreeListTable.TABLE_NAME, null, cv);
			} else {
				ContentValues cv1 = new ContentValues();
				cv1.put(FamilyTreeListTable.COLUMN_NAME, personName);
				cv1.put(FamilyTreeListTable.COLUMN_DOB, personDob);
				cv1.put(FamilyTreeListTable.COLUMN_UNIQUE_ID, pUniqueId);
				database.update(FamilyTreeListTable.TABLE_NAME, cv1, FamilyTreeListTable.COLUMN_FT_NAME + " =?",
						new String[] { ftName });

			}
		}



	/**
	 * Update count value in ftlist table
	 * @param ftName
	 * @param count number of family members
	 */
	public void updateFTCount(String ftName, int count){
		String eftName = FTHelper.escapeStr(ftName);
		// The raw name is passed because getFTListName escapes its argument itself.
		FTListName ftListName = getFTListName(ftName);
		// Nothing is written when the tree has no row, so this method never creates a count on its
		// own.
		if(ftListName != null){
			if(ftListName.getFtName() != null){
				ContentValues cv = new ContentValues();
				cv.put(FamilyTreeListTable.COLUMN_COUNT, count);
				database.update(FamilyTreeListTable.TABLE_NAME, cv, FamilyTreeListTable.COLUMN_FT_NAME+ " = ?", new String[]{eftName});
			}
		}
	}

	/**
	 * @param ftName
	 * @return person name, DOB and unique id belonging to ftName
	 */
	public FTListName getFTListName(String ftName){
		ftName= FTHelper.escapeStr(ftName);
		Cursor cursor = database.query(FamilyTreeListTable.TABLE_NAME,
				new String[]{FamilyTreeListTable.COLUMN_FT_NAME,FamilyTreeListTable.COLUMN_NAME,FamilyTreeListTable.COLUMN_DOB,FamilyTreeListTable.COLUMN_UNIQUE_ID},FamilyTreeListTable.COLUMN_FT_NAME+ " =?",
				new String[]{ftName}, null, null, null);
		FTListName ftListName = null;
		// Returns null when no row matches. Only the first row is read, since ftName is unique.
		if(cursor!= null && cursor.getCount() > 0){
			cursor.moveToFirst();
			ftListName = new FTListName();
			// Values are returned unescaped, as cursorToFTListName does.
			ftListName.setFtName(FTHelper.unescapeStr(cursor.getString(0)));
			ftListName.setPersonName(FTHelper.unescapeStr(cursor.getString(1)));
			ftListName.setPersonDOB(FTHelper.unescapeStr(cursor.getString(2)));
			ftListName.setUniqueId(FTHelper.unescapeStr(cursor.getString(3)));
		}
		cursor.close();
		
		return ftListName;
	}

	/**
	 * delete entire family tree from database 
	 * @param ftName name of the family tree
	 */
	public void deleteFT(String ftName) {
		ftName = FTHelper.escapeStr(ftName);
		database.delete(FamilyTreeListTable.TABLE_NAME, FamilyTreeListTable.COLUMN_FT_NAME
				+ "=?", new String[] { ftName });
	}

	/**
	 *
	 * @return all family trees available in the database along with few details like total member count and main element information of the select tree
	 */
	public ArrayList<FTListName> getAllNames(String[] allColumns) {
		// The result is an empty list, never null, when the table has no rows.
		ArrayList<FTListName> listOfNames = new ArrayList<FTListName>();
		Cursor cursor = database.query(FamilyTreeListTable.TABLE_NAME,
				allColumns, null, null, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					FTListName listName = cursorToFTListName(cursor);
					listOfNames.add(listName);
					cursor.moveToNext();
				}
			}
			// make sure to close the cursor
			cursor.close();
		}
		return listOfNames;
	}

	/**
	 * Reads by position 0..4 in allColumns order: tree name, person name, dob, count, unique id.
	 * Another projection would shift every read.
	 */
	private FTListName cursorToFTListName(Cursor cursor) {
		FTListName ftListName = new FTListName();
		ftListName.setFtName(FTHelper.unescapeStr(cursor.getString(0)));
		ftListName.setPersonName(FTHelper.unescapeStr(cursor.getString(1)));
		ftListName.setPersonDOB(FTHelper.unescapeStr(cursor.getString(2)));
		ftListName.setCount(cursor.getInt(3));
		ftListName.setUniqueId(FTHelper.unescapeStr(cursor.getString(4)));
		return ftListName;
	}
}
