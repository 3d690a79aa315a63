/*
 * Defines the SQLite person table: its column names, a projection array, and the statement that
 * creates it with a primary key over name, date of birth and unique id. Every instance method
 * forwards to one CRUDPerson built from the database passed to the constructor. The static
 * onCreate and onUpgrade work on a database handle directly, so the schema can be set up without
 * an instance. The single-person getters and the per-id count and list calls check their key
 * arguments for null first and answer null or 0 without calling CRUDPerson. The update and delete
 * methods forward their arguments with no such check.
 */
package loka.newthoughts.dbhelper.tables;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.crud.CRUDPerson;

public class PersonTable {

	// Database table
	public static final String TABLE_NAME = "person";
	/**
	 * These names are the SQL column identifiers. personName, dateOfBirth and uniqueId are the
	 * same three columns that the ftlist table's foreign key names, so renaming any of them breaks
	 * that reference.
	 */
	public static final String COLUMN_NAME = "personName";
	public static final String COLUMN_DOB = "dateOfBirth";
	public static final String COLUMN_DOD = "dateOfDeath";
	public static final String COLUMN_PHOTO = "photo";
	public static final String COLUMN_SEX = "sex";
	public static final String COLUMN_SHORT_NAME = "shortName";
	public static final String COLUMN_EMAIL = "email";
	public static final String COLUMN_PHONE1 = "phone1";
	public static final String COLUMN_PHONE2 = "phone2";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_HOBBIES = "hobbies";
	public static final String COLUMN_DESC = "description";
	public static final String COLUMN_SPOUSE = "spouseName";
	public static final String COLUMN_FATHER = "fatherName";
	public static final String COLUMN_MOTHER = "motherName";
	public static final String COLUMN_CHILDREN = "children";
	public static final String COLUMN_UNIQUEID = "uniqueId";

	/**
	 * Lists all seventeen columns, with photo as the only blob column. It is handed to
	 * CRUDPerson's count and list calls, so reordering it changes what those calls receive.
	 */
	public static final String[] allColumns = { PersonTable.COLUMN_NAME,
			PersonTable.COLUMN_DOB, PersonTable.COLUMN_SHORT_NAME,
			PersonTable.COLUMN_SEX, PersonTable.COLUMN_DOD,
			PersonTable.COLUMN_PHOTO, PersonTable.COLUMN_EMAIL,
			PersonTable.COLUMN_PHONE1, PersonTable.COLUMN_PHONE2,
			PersonTable.COLUMN_ADDRESS, PersonTable.COLUMN_HOBBIES,
			PersonTable.COLUMN_DESC, PersonTable.COLUMN_SPOUSE,
			PersonTable.COLUMN_FATHER, PersonTable.COLUMN_MOTHER,
			PersonTable.COLUMN_CHILDREN, PersonTable.COLUMN_UNIQUEID };

	// Database creation sql statement
	private static final String DATABASE_CREATE = "create table " + TABLE_NAME
			+ "(" + COLUMN_NAME + " text, " + COLUMN_DOB + " text , "
			+ COLUMN_SHORT_NAME + " text , " + COLUMN_SEX + " text , "
			+ COLUMN_DOD + " text , " + COLUMN_PHOTO + " blob , " + COLUMN_EMAIL
			+ " text , " + COLUMN_PHONE1 + " text , " + COLUMN_PHONE2
			+ " text , " + COLUMN_ADDRESS + " text ," + COLUMN_HOBBIES
			+ " text ," + COLUMN_DESC + " text ," + COLUMN_SPOUSE + " text ,"
			+ COLUMN_FATHER + " text ," + COLUMN_MOTHER + " text ,"
			+ COLUMN_CHILDREN + " text ," + COLUMN_UNIQUEID + " text , "
			+ "primary key(" + COLUMN_NAME + ", " + COLUMN_DOB + ", "
			+ COLUMN_UNIQUEID + ")" + ");";
	

	/**
	 * Shared by every instance method and set once in the constructor. The database it wraps is
	 * the one given to this table object.
	 */
	CRUDPerson crudPerson;

	public PersonTable(SQLiteDatabase database) {
		crudPerson = new CRUDPerson(database);
	}

	/**
	 * Runs the create statement with no existence check, so it is meant for a database that does
	 * not yet have a person table.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE);
	}

	/**
	 * Any version change, whatever the old and new numbers, drops the table and rebuilds it empty.
	 * Every stored person is lost; the warning log is the only trace.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(PersonTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(database);
	}

	/**
	 * Unlike updateChildren, which takes a single String, this takes the children as an ArrayList.
	 * No null check is made here, so the key values reach CRUDPerson as given.
	 */
	public void insertPerson(String name, String dob, String shortName,
			String sex, String dod, byte[] photo, String email, String phone1,
			String phone2, String address, String hobbies, String desc,
			String spouse, String father, String mother,
			ArrayList<String> childrenList, String uniqueId) {
			crudPerson.insertPerson(name, dob, shortName, sex, dod, photo,
				email, phone1, phone2, address, hobbies, desc, spouse, 
				father, mother, childrenList, uniqueId);
	}

	/**
	 * Looks a person up by the full composite key. If name, dob or uniqueId is null, it returns
	 * null without a query, so callers cannot tell a missing argument from a missing row.
	 */
	public Person getPerson(String name, String dob, String uniqueId) {
		Person person = null;
		if(name != null && dob!= null && uniqueId != null){
			person = crudPerson.getPerson(name, dob, uniqueId);
		}		
		return person;
	}
	
	/**
	 * Uses the same null guard as getPerson but forwards to CRUDPerson's NoCase lookup.
	 */
	public Person getPersonNoCase(String name, String dob, String uniqueId) {
		Person person = null;
		if(name != null && dob!= null && uniqueId != null){
			person = crudPerson.getPersonNoCase(name, dob, uniqueId);
		}		
		return person;
	}

	/**
	 * A null uniqueId yields 0 rather than a query. For example, getAllPersonsCount(null) returns
	 * 0, the same as an id that has no rows.
	 */
	public int getAllPersonsCount(String uniqueId) {

		if (uniqueId != null) {
			return crudPerson.getAllPersonsCount(allColumns, uniqueId);
		}
		return 0;
	}

	/**
	 * A null uniqueId returns null, not an empty list, so callers must null-check before
	 * iterating.
	 */
	public List<Person> getAllPersons(String uniqueId) {

		if (uniqueId != null) {
			return crudPerson.getAllPersons(allColumns, uniqueId);
		}
		return null;
	}

	/**
	 * Takes no id and has no guard, so it always reaches CRUDPerson.
	 */
	public List<Person> getAllPersons() {
		return crudPerson.getAllPersons();
	}

	public String getSex(String name, String dob, String uniqueId) {
		String sex=null;
		if(name != null && dob!= null && uniqueId != null){
			 sex = crudPerson.getSex(name, dob, uniqueId);
		}		
		return sex;
	}

	public String getDod(String name, String dob, String uniqueId) {
		String dod=null;
		if(name != null && dob!= null && uniqueId != null){
			dod= crudPerson.getDod(name, dob, uniqueId);
		}		
		return dod;
	}

	/**
	 * Returns the raw blob bytes from CRUDPerson. It returns null directly when any key part is
	 * null.
	 */
	public byte[] getPhoto(String name, String dob, String uniqueId) {
		if(name != null && dob!= null && uniqueId != null){
			return crudPerson.getPhoto(name, dob, uniqueId);
		}		
		return null;
	}
	
	public String getHobbies(String name, String dob, String uniqueId) {
		String hobbies = null;
		if(name != null && dob!= null && uniqueId != null){
			hobbies = crudPerson.getHobbies(name, dob, uniqueId);
		}		
		return hobbies;
	}

	public String getAddress(String name, String dob, String uniqueId) {
		String add=null;
		if(name != null && dob!= null && uniqueId != null){
			add = crudPerson.getAddress(name, dob, uniqueId);
		}		
		return add;
	}

	public String getDesc(String name, String dob, String uniqueId) {
		String desc=null;
		if(name != null && dob!= null && uniqueId != null){
			desc=crudPerson.getDesc(name, dob, uniqueId);
		}		
		return desc;
	}

	public String getSpouse(String name, String dob, String uniqueId) {
		String spouse=null;
		if(name != null && dob!= null && uniqueId != null){
			spouse=crudPerson.getSpouse(name, dob, uniqueId);
		}		
		return spouse;
	}

	public String getFather(String name, String dob, String uniqueId) {
		String father=null;
		if(name != null && dob!= null && uniqueId != null){
			father= crudPerson.getFather(name, dob, uniqueId);
		}		
		return father;
	}

	public String getMother(String name, String dob, String uniqueId) {
		String mother=null;
		if(name != null && dob!= null && uniqueId != null){
			mother = crudPerson.getMother(name, dob, uniqueId);
		}		
		return mother;
	}

	/**
	 * Hands back the children as CRUDPerson builds the list, or null when any key part is null.
	 */
	public ArrayList<String> getChildren(String name, String dob, String uniqueId) {
		
		if(name != null && dob!= null && uniqueId != null){
			return crudPerson.getChildren(name, dob, uniqueId);
		}		
		return null;
	}
	
	public String getShortName(String name, String dob, String uniqueId) {
		String shName =null;
		if(name != null && dob!= null && uniqueId != null){
			shName = crudPerson.getShortName(name, dob, uniqueId);
		}		
		return shName;
	}

	public String getEmail(String name, String dob, String uniqueId) {
		String email =null;
		if(name != null && dob!= null && uniqueId != null){
			email = crudPerson.getEmail(name, dob, uniqueId);
		}		
		return email;
	}
	
	public String getPhone1(String name, String dob, String uniqueId) {
		
		String pNo=null;
		if(name != null && dob!= null && uniqueId != null){
			pNo= crudPerson.getPhone1(name, dob,uniqueId);
		}		
		return pNo;
	}
	
	public String getPhone2(String name, String dob, String uniqueId) {
		String pNo=null;
		if(name != null && dob!= null && uniqueId != null){
			pNo = crudPerson.getPhone2(name, dob, uniqueId);
		}		
		return pNo;
	}
	/**
	 * Replaces the scalar details of the row chosen by name, dob and uniqueId. Spouse, parents and
	 * children are not among the arguments; they have their own update methods.
	 */
	public void updatePersonDetails(String name, String dob, String shortName,
			String sex, String dod, byte[] photo, String email, String phone1,
			String phone2, String address,String hobbies, String desc, String uniqueId) {

		crudPerson.updatePersonDetails(name, dob, shortName, sex, dod, photo,
				email, phone1, phone2, address, hobbies, desc, uniqueId);
	}
	
	/**
	 * This and the following single-field updates pass the key and one new value straight to
	 * CRUDPerson, with no null guard.
	 */
	public void updateFather(String name, String dob, String father,
			String uniqueId) {

		crudPerson.updateFather(name, dob, father, uniqueId);
	}

	public void updateSex(String name, String dob, String sex, String uniqueId) {

		crudPerson.updateSex(name, dob, sex, uniqueId);
	}

	public void updateHobbies(String name, String dob, String hobbies, String uniqueId) {

		crudPerson.updateHobbies(name, dob, hobbies, uniqueId);
	}


	public void updateAddress(String name, String dob, String address,
			String uniqueId) {

		crudPerson.updateAddress(name, dob, address, uniqueId);
	}


	public void updateDesc(String name, String dob, String desc, String uniqueId) {

		crudPerson.updateDesc(name, dob, desc, uniqueId);
	}

	public void updateMother(String name, String dob, String mother,
			String uniqueId) {

		crudPerson.updateMother(name, dob, mother, uniqueId);
	}

	public void updateSpouse(String name, String dob, String spouse,
			String uniqueId) {

		crudPerson.updateSpouse(name, dob, spouse, uniqueId);
	}

	/**
	 * Children arrive here as one String, while insertPerson takes a list and getChildren returns
	 * one.
	 */
	public void updateChildren(String name, String dob, String children,
			String uniqueId) {

		crudPerson.updateChildren(name, dob, children, uniqueId);
	}

	public void deleteSpouseDetails(String name, String dob, String uniqueId) {

		crudPerson.deleteSpouseDetails(name, dob, uniqueId);
	}

	public void deleteChildDetails(String name, String dob, String uniqueId) {

		crudPerson.deleteChildDetails(name, dob, uniqueId);
	}

	/**
	 * Only context and uniqueId are forwarded; name and dob are accepted but not passed on.
	 */
	public void deleteAllDetails(Context context, String name, String dob,
			String uniqueId) {

		crudPerson.deleteAllDetails(context, uniqueId);
	}

	public void deleteSiblingDetails(String name, String dob, String uniqueId) {

		crudPerson.deleteChildDetails(name, dob, uniqueId);
	}

	public void deleteFatherDetails(String name, String dob, String uniqueId) {
		crudPerson.deleteFatherDetails(name, dob, uniqueId);
	}
	public void deleteMotherDetails(String name, String dob, String uniqueId) {
		crudPerson.deleteMotherDetails(name, dob, uniqueId);
	}
	
	/**
	 * Deletes by the composite key. deletePersonNoCase below forwards the same arguments to
	 * CRUDPerson's NoCase variant.
	 */
	public void deletePerson(String name, String dob, String uniqueId) {

		crudPerson.deletePerson(name, dob, uniqueId);
	}
	
	public void deletePersonNoCase(String name, String dob, String uniqueId) {

		crudPerson.deletePersonNoCase(name, dob, uniqueId);
	}
	
	/**
	 * Forwards the child's composite key so CRUDPerson can act on the parents' records.
	 */
	public void removeChildFromParents(String name, String dob, String uniqueId){
		crudPerson.removeChildFromParents(name, dob, uniqueId);
	}
}
