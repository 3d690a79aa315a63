package loka.newthoughts.dbhelper.tables;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.crud.CRUDFTListTable;

/**
 * Holds the schema and the static create and upgrade hooks for the ftlist table. Its instance
 * methods delegate to CRUDFTListTable.
 */
public class FamilyTreeListTable {

	// Database table
	  public static final String TABLE_NAME = "ftlist";
	  /**
	   * This column is the primary key, so each tree name has at most one row.
	   */
	  public static final String COLUMN_FT_NAME = "ftName";
	  public static final String COLUMN_NAME = "personName";
	  public static final String COLUMN_DOB = "dateOfBirth";
	  public static final String COLUMN_COUNT = "familyMembersCount";
	  public static final String COLUMN_UNIQUE_ID= "uniqueId";
	  
	  /**
	   * This order must stay in step with cursorToFTListName, which reads the cursor by index.
	   */
	  public static final String[] allColumns = { FamilyTreeListTable.COLUMN_FT_NAME,
			  FamilyTreeListTable.COLUMN_NAME,FamilyTreeListTable.COLUMN_DOB,FamilyTreeListTable.COLUMN_COUNT,FamilyTreeListTable.COLUMN_UNIQUE_ID};

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "+ TABLE_NAME
	      + "("+COLUMN_FT_NAME+" text primary key ,"+COLUMN_NAME+" text ,"+COLUMN_DOB+" text ,"+COLUMN_COUNT+" integer ,"+COLUMN_UNIQUE_ID+" text " +
	      ",  FOREIGN KEY("+COLUMN_NAME +","+ COLUMN_DOB+","+COLUMN_UNIQUE_ID+") REFERENCES person(personName,dateOfBirth,uniqueId)"+")" ;
	  
	  CRUDFTListTable crudFtlt;

	 public FamilyTreeListTable(SQLiteDatabase database) {
		 crudFtlt = new CRUDFTListTable(database);
	}
	   
	  /**
	   * The composite foreign key targets the person table's primary key (personName, dateOfBirth,
	   * uniqueId). SQLite checks it only when foreign keys are enabled on the connection.
	   */
	  public static void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
	      int newVersion) {
	    Log.w(FamilyTreeListTable.class.getName(), "Upgrading database from version "
	        + oldVersion + " to " + newVersion
	        + ", which will destroy all old data");
	    // Any version change drops the table and recreates it empty, so every stored tree row is
	    // lost.
	    database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
	    onCreate(database);
	  }
	  
	   /**
	    * Creates new Family name or Family Tree name in ftlist table
	 */

	public void updateFT(String ftName, String personName, String personDob, String uniqueId) {
		crudFtlt.updateFT(ftName,personName,personDob,uniqueId);
	}

	/**
	 * @param ftName
	 * @return person name, DOB and unique id belonging to ftName
	 */
	public FTListName getFTListName(String ftName){
		return crudFtlt.getFTListName(ftName);
	}

	/**
	 * delete entire family tree from database 
	 * @param ftName name of the family tree
	 */
	public void deleteFT(String ftName) {
		crudFtlt.deleteFT(ftName);
	}

	/**
	 *
	 * @return all family trees available in the database along with few details like total member count and main element information of the select tree
	 */
	public ArrayList<FTListName> getAllNames() {
		return crudFtlt.getAllNames(allColumns);
	}

	/**
	 * Update count value in ftlist table
	 * @param ftName
	 * @param count number of family members
	 */
	public void updateFTCount(String ftName, int count) {
		crudFtlt.updateFTCount(ftName,count);
	}
}
