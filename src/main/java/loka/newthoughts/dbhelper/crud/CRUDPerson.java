/*
 * Reads and writes rows of the SQLite person table through one database handle, where a row is
 * found by personName, dateOfBirth and uniqueId taken together. Every public method takes raw
 * strings and runs them through FTHelper.escapeStr before they are bound or stored. Text read back
 * goes through FTHelper.unescapeStr. Family links are text inside the row: spouseName, fatherName
 * and motherName hold a "name:dob" key of another row, and children holds such keys joined by
 * commas. The delete helpers read those keys first, then clear or rewrite the linked rows, and
 * only then remove a row, so the order of reads, updates and deletes inside them matters.
 */
package loka.newthoughts.dbhelper.crud;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.helper.FTHelper;

/**
 * Holds no state besides the database handle and begins no transactions, so unless the caller has
 * begun one, each insert, update or delete below commits on its own.
 */
public class CRUDPerson {
	/**
	 * Supplied by the caller and never opened or closed here; every method assumes it is open, and
	 * writable for the methods that change rows.
	 */
	SQLiteDatabase database;

	public CRUDPerson(SQLiteDatabase db) {
		database = db;
	}

	/**
	 * Adds one new row. The children list holds "name:dob" keys; each is escaped, then they are
	 * joined with commas, so ["A:1","B:2"] is stored as "A:1,B:2". The photo bytes are stored as
	 * given, and the row id returned by insert is not passed back.
	 */
	public void insertPerson(String pPersonName, String pDob, String pShortName,
			String pSex, String pDod,byte[] photo, String pEmail, String pPhone1,
			String pPhone2, String pAddress, String pHobbies, String pDesc,
			String pSpouse, String pFather, String pMother,
			ArrayList<String> pChildrenList, String pUniqueId) {

		String personName, dob, shortName, sex,dod,email, phone1, phone2,address, hobbies, desc, spouse,father, mother;
		ArrayList<String> childrenList = null;
		String uniqueId = null;

		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		shortName = FTHelper.escapeStr(pShortName);
		sex = FTHelper.escapeStr(pSex);
		dod = FTHelper.escapeStr(pDod);
		email = FTHelper.escapeStr(pEmail);
		phone1 = FTHelper.escapeStr(pPhone1);
		phone2 = FTHelper.escapeStr(pPhone2);
		address = FTHelper.escapeStr(pAddress);
		hobbies = FTHelper.escapeStr(pHobbies);
		desc = FTHelper.escapeStr(pDesc);
		spouse = FTHelper.escapeStr(pSpouse);
		father = FTHelper.escapeStr( pFather);
		mother = FTHelper.escapeStr(pMother);
		// Each child key is escaped before the join, so the separating commas added below never go
		// through escapeStr.
		if (pChildrenList != null && pChildrenList.size() > 0) {
			childrenList = new ArrayList<String>();
			for (String childName : pChildrenList) {
				childrenList.add(FTHelper.escapeStr(childName));
			}
		}
		uniqueId = FTHelper.escapeStr(pUniqueId);
	
		StringBuffer children = null;
		if (childrenList != null && !childrenList.isEmpty()) {
			children = new StringBuffer();
			for (int i = 0; i < childrenList.size(); ++i) {
				children.append(childrenList.get(i));
				// A comma goes only between entries, never after the last one, so one child gives
				// "A:1" with no trailing comma.
				if (i + 1 < childrenList.size()) {
					children.append(",");
				}
			}
		}

		ContentValues values = new ContentValues();
		values.put("personName", personName);
		values.put("dateOfBirth", dob);
		values.put("shortName", shortName);
		values.put("sex", sex);
		values.put("dateOfDeath", dod);
		values.put("photo", photo);
		values.put("email", email);
		values.put("phone1", phone1);
		values.put("phone2", phone2);
		values.put("address", address);
		values.put("hobbies", hobbies);
		values.put("description", desc);
		values.put("spouseName", spouse);
		values.put("fatherName", father);
		values.put("motherName", mother);
		// With no children an empty string is stored rather than NULL; the readers check for both
		// null and empty, so either means no children.
		if (children != null) {
			values.put("children", children.toString());
		} else {
			values.put("children", "");
		}
		values.put("uniqueId", uniqueId);

		database.insert("person", null, values);
		
	}

	/**
	 * Clears the spouse link of one row by writing SQL NULL; when no row matches the key, the
	 * update changes nothing and no error is raised.
	 */
	public void updateSpouseToNull(String pPersonName, String pDob,
			String pUniqueId) {

		String personName, dob, uniqueId;

		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.putNull("spouseName");
		database.update(
				"person",
				values,
				"personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob, uniqueId });

	}

	/**
	 * Deletes the spouse's row and then clears this person's spouseName. The key must be read
	 * before anything is deleted; it is split on ':', so "P:D" gives the name P and the date of
	 * birth D. Nothing happens when no stored key holds a ':'.
	 */
	public void deleteSpouseDetails(String personName, String personDob,
			String uniqueId) {

		// The calls below escape their arguments themselves, so the raw values are passed.

		String spouse = getSpouse(personName, personDob, uniqueId);
		if (spouse != null && !spouse.isEmpty() && spouse.contains(":")) {

			String[] spouseKey = spouse.split(":");
			deletePerson(spouseKey[0], spouseKey[1], uniqueId);

			updateSpouseToNull(personName, personDob, uniqueId);

		}

	}

	/**
	 * The child is unlinked from both parents before its row is deleted, because
	 * removeChildFromParents finds the parents through the child's own fatherName and motherName;
	 * deleting first would leave the child's key in the parents' children lists.
	 */
	public void deleteChildDetails(String pChildName, String pChildDob,
			String pUniqueId) {

		// Both calls escape their arguments themselves.
		removeChildFromParents(pChildName, pChildDob, pUniqueId);

		deletePerson(pChildName, pChildDob, pUniqueId);

	}

	/**
	 * For each parent recorded in the child's row, reads that parent's children list, drops the
	 * "childName:childDob" entry and writes the list back. For example, a father's list A:1,B:2
	 * with child B:2 becomes A:1, and a list holding only B:2 becomes NULL.
	 */
	public void removeChildFromParents(String childName, String childDob,
			String uniqueId) {

		ArrayList<String> childList;
		// The lookups below escape their arguments themselves, and getChildren returns the
		// entries unescaped, so the raw values are used throughout.

		String father = getFather(childName, childDob, uniqueId);
		if (father != null && !father.isEmpty()) {

			// The stored parent key has to contain a ':'; split parts 0 and 1 are the parent's
			// name and date of birth.
			String[] fatherKey = father.split(":");

			childList = getChildren(fatherKey[0], fatherKey[1], uniqueId);

			// The match is exact, on the name and date joined by ':', so it has to use the same
			// format the list was stored in.
			if (childList.contains(childName + ":" + childDob)) {
				// ArrayList.remove(Object) drops only the first equal entry, so a key stored twice
				// keeps one copy.
				childList.remove(childName + ":" + childDob);
			}

			// An emptied list is written as NULL through nullifyChildren; otherwise
			// FTHelper.createChildrenForDB turns the list back into stored text, and
			// updateChildren replaces the whole column with it.
			if (childList == null || childList.isEmpty()
					|| childList.size() == 0) {

				nullifyChildren(fatherKey[0], fatherKey[1], uniqueId);

			} else {

				String childList1 = FTHelper.createChildrenForDB(childList);
				updateChildren(fatherKey[0], fatherKey[1], childList1, uniqueId);
			}

		}

		// The mother is handled on her own, whatever happened with the father, so a child with
		// only one recorded parent is still removed from that parent's list.
		String mother = getMother(childName, childDob, uniqueId);

		if (mother != null && !mother.isEmpty()) {

			String[] motherKey = mother.split(":");

			childList = getChildren(motherKey[0], motherKey[1], uniqueId);

			if (childList.contains(childName + ":" + childDob)) {
				childList.remove(childName + ":" + childDob);
			}

			if (childList == null || childList.isEmpty()
					|| childList.size() == 0) {

				nullifyChildren(motherKey[0], motherKey[1], uniqueId);

			} else {

				String childList1 = FTHelper.createChildrenForDB(childList);
				updateChildren(motherKey[0], motherKey[1], childList1, uniqueId);
			}

		}

	}

	/**
	 * Writes SQL NULL into children for one row once its last child has been removed. Unlike
	 * updateChildren it does not check first that the row exists; the update simply matches
	 * nothing when the row is missing.
	 */
	private void nullifyChildren(String pPersonName, String pDob,
			String pUniqueId) {

		String personName, dob, uniqueId;
		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.putNull("children");
		database.update(
				"person",
				values,
				"personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob, uniqueId });

	}

	/**
	 * Deletes the rows that match all three key values exactly. Rows that point at this one
	 * through their spouse, parent or children columns are not touched here, which is why the
	 * Details methods clear those links themselves.
	 */
	public void deletePerson(String pPersonName, String pDob, String pUniqueId) {

		String personName, dob, uniqueId;

		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		database.delete("person",
				"personName=? and dateOfBirth=? and uniqueId=?", new String[] {
						personName, dob, uniqueId });
	}

	/**
	 * In SQLite a COLLATE clause binds to the operand it follows, so NOCASE governs only the
	 * uniqueId=? comparison, and it folds only ASCII letters. personName and dateOfBirth are still
	 * matched case-sensitively.
	 */
	public void deletePersonNoCase(String pPersonName, String pDob,String pUniqueId) {

		String personName, dob, uniqueId;

		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

			database
					.delete(
							"person",
							"personName=? and dateOfBirth=? and uniqueId=? COLLATE NOCASE",							
							new String[] { personName, dob, uniqueId });
	}

	/**
	 * Deletes every row under the given uniqueId, then removes the YOU_FULL_NAME and YOU_DOB
	 * entries from the private MyPrefs preferences. commit writes those changes synchronously, and
	 * its boolean result is not checked.
	 */
	public void deleteAllDetails(Context context,String pUniqueId) {

		String uniqueId = FTHelper.escapeStr(pUniqueId);
		database.delete("person", "uniqueId=?", new String[] { uniqueId });

		SharedPreferences sharedpreferences = context.getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedpreferences.edit();

		editor.remove("YOU_FULL_NAME");
		editor.remove("YOU_DOB");

		editor.commit();

	}

	/**
	 * Overwrites the profile columns of an existing row. When getPerson finds no row, it inserts a
	 * new one with empty spouse, father and mother and no children. On update, dateOfBirth is used
	 * only to find the row and is not rewritten, and the spouse, parent and children columns stay
	 * as they were.
	 */
	public void updatePersonDetails(String pPersonName, String pDob,
			String pShortName, String pSex, String pDod, byte[] photo, String pEmail,
			String pPhone1, String pPhone2, String pAddress, String pHobbies,
			String pDesc, String pUniqueId) {

		String personName, dob, shortName, sex,dod,email, phone1, phone2,address, hobbies, desc, uniqueId;

		personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		shortName = FTHelper.escapeStr(pShortName);
		sex = FTHelper.escapeStr(pSex);
		dod = FTHelper.escapeStr(pDod);
		email = FTHelper.escapeStr(pEmail);
		phone1 = FTHelper.escapeStr(pPhone1);
		phone2 = FTHelper.escapeStr(pPhone2);
		address = FTHelper.escapeStr(pAddress);
		hobbies = FTHelper.escapeStr(pHobbies);
		desc = FTHelper.escapeStr(pDesc);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		// personName is written back with the same value the row is matched by, so the key itself
		// does not change.
		values.put("personName", personName);
		values.put("shortName", shortName);
		values.put("sex", sex);
		values.put("dateOfDeath", dod);
		values.put("photo", photo);
		values.put("email", email);
		values.put("phone1", phone1);
		values.put("phone2", phone2);
		values.put("address", address);
		values.put("hobbies", hobbies);
		values.put("description", desc);
		values.put("uniqueId", uniqueId);

		// The existence check runs one extra query before the update.
		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		} else {

			// insertPerson escapes its arguments itself, so the raw values go in here; the
			// resulting row gets an empty children string.
			insertPerson(pPersonName, pDob, pShortName, pSex, pDod, photo, pEmail,
					pPhone1, pPhone2, pAddress, pHobbies, pDesc, "", "", "",
					null, pUniqueId);

		}

	}

	/**
	 * Returns the first row matching the key as a Person, or null when none matches. personName
	 * and dob come from the arguments, not the row. dateOfDeath is not selected, so no date of
	 * death is set on the result; getDod reads it. The getString indexes 0 to 13 follow the
	 * projection order below, so adding or reordering a column there means changing those indexes.
	 */
	public Person getPerson(String pPersonName, String pDob, String pUniqueId) {

		Person personObj = null;
		String personName, dob,uniqueId;
		
		personName=FTHelper.escapeStr(pPersonName);
		dob=FTHelper.escapeStr(pDob);
		uniqueId=FTHelper.escapeStr(pUniqueId);
	
		Cursor cursor = database.query(
				"person",
				new String[] { "shortName", "sex","photo", "email","phone1", "phone2", "address","hobbies", "description", "spouseName","fatherName", "motherName", "children","uniqueId"},
				"personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob, uniqueId }, null, null,
				null);

		// moveToFirst returns false on an empty result, which leaves personObj null.
		if (cursor.moveToFirst()) {

			personObj = new Person();
			
			personObj.setPersonName(FTHelper.unescapeStr(personName));
			personObj.setDob(FTHelper.unescapeStr(dob));
			
			personObj.setShortName(FTHelper.unescapeStr(cursor.getString(0)));
			personObj.setSex(FTHelper.unescapeStr(cursor.getString(1)));
			personObj.setPhoto(cursor.getBlob(2));
			personObj.setEmail(FTHelper.unescapeStr(cursor.getString(3)));
			personObj.setPhone1(FTHelper.unescapeStr(cursor.getString(4)));
			personObj.setPhone2(FTHelper.unescapeStr(cursor.getString(5)));
			personObj.setAddress(FTHelper.unescapeStr(cursor.getString(6)));
			personObj.setHobbies(FTHelper.unescapeStr(cursor.getString(7)));
			personObj.setDesc(FTHelper.unescapeStr(cursor.getString(8)));
			personObj.setSpouse(FTHelper.unescapeStr(cursor.getString(9)));
			
			personObj.setFather(FTHelper.unescapeStr(cursor.getString(10)));
			personObj.setMother(FTHelper.unescapeStr(cursor.getString(11)));
			
			// The children text is split on commas; a string without a comma yields a one-element
			// array, so a single child still becomes a one-entry list. When the text is null or
			// empty, setChildren is never called.
			String childrenStr =FTHelper.unescapeStr(cursor.getString(12));
			
			if (childrenStr != null && !childrenStr.isEmpty()) {
				String[] children = childrenStr.split(",");
				personObj.setChildren(FTHelper.toArrList(children));
			}
			personObj.setUniqueId(FTHelper.unescapeStr(cursor.getString(13)));

		}
		cursor.close();
		return personObj;
	}

	/**
	 * Does the same lookup and mapping as getPerson, except that the NOCASE collation applies to
	 * the uniqueId comparison only, as explained at deletePersonNoCase.
	 */
	public Person getPersonNoCase(String pPersonName, String pDob, String pUniqueId) {

		String personName, dob,uniqueId;
		Person personObj = null;
		personName=FTHelper.escapeStr(pPersonName);
		dob=FTHelper.escapeStr(pDob);
		uniqueId=FTHelper.escapeStr(pUniqueId);
		Cursor cursor = database
				.query(
						"person",
                        new String[] { "shortName", "sex","photo", "email","phone1", "phone2", "address","hobbies", "description", "spouseName","fatherName", "motherName", "children","uniqueId" },						
                        "personName=? and dateOfBirth=? and uniqueId=? COLLATE NOCASE",
						new String[] { personName, dob, uniqueId },
						null, null, null);

		if (cursor.moveToFirst()) {

			personObj = new Person();
			
			personObj.setPersonName(FTHelper.unescapeStr(personName));
			personObj.setDob(FTHelper.unescapeStr(dob));

           	personObj.setShortName(FTHelper.unescapeStr(cursor.getString(0)));
			personObj.setSex(FTHelper.unescapeStr(cursor.getString(1)));
			personObj.setPhoto(cursor.getBlob(2));
			personObj.setEmail(FTHelper.unescapeStr(cursor.getString(3)));
			personObj.setPhone1(FTHelper.unescapeStr(cursor.getString(4)));
			personObj.setPhone2(FTHelper.unescapeStr(cursor.getString(5)));
			personObj.setAddress(FTHelper.unescapeStr(cursor.getString(6)));
			personObj.setHobbies(FTHelper.unescapeStr(cursor.getString(7)));
			personObj.setDesc(FTHelper.unescapeStr(cursor.getString(8)));
			personObj.setSpouse(FTHelper.unescapeStr(cursor.getString(9)));
			
			
			personObj.setFather(FTHelper.unescapeStr(cursor.getString(10)));
			personObj.setMother(FTHelper.unescapeStr(cursor.getString(11)));
			
			String childrenStr =FTHelper.unescapeStr(cursor.getString(12));
			
			if (childrenStr != null && !childrenStr.isEmpty()) {
				String[] childern = childrenStr.split(",");
				personObj.setChildren(FTHelper.toArrList(childern));
			}

			personObj.setUniqueId(FTHelper.unescapeStr(cursor.getString(13)));

		}
		cursor.close();
		return personObj;
	}

	/**
	 * Writes only the hobbies column, and only if getPerson finds the row; for a missing row it
	 * does nothing and reports nothing. The single-column update methods that follow use the same
	 * check-then-update pattern.
	 */
	public void updateHobbies(String pPersonName, String pDob,
			String pHobbies, String pUniqueId) {

		String personName, dob, hobbies, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		hobbies = FTHelper.escapeStr(pHobbies);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.put("hobbies", hobbies);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * Same check-then-update pattern as updateHobbies, for the address column.
	 */
	public void updateAddress(String pPersonName, String pDob,
			String pAddress, String pUniqueId) {

		String personName, dob, address, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		address = FTHelper.escapeStr(pAddress);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.put("address", address);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * Same check-then-update pattern as updateHobbies, for the description column.
	 */
	public void updateDesc(String pPersonName, String pDob, String pDesc,
			String pUniqueId) {

		String personName, dob, desc, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		desc = FTHelper.escapeStr(pDesc);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.put("description", desc);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * pSpouse is expected in the "name:dob" form, because getSpouse's callers split the stored
	 * value on ':'.
	 */
	public void updateSpouse(String pPersonName, String pDob,
			String pSpouse, String pUniqueId) {

		String personName, dob, spouse, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		spouse = FTHelper.escapeStr(pSpouse);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.put("spouseName", spouse);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * pFather is expected as a "name:dob" key, which removeChildFromParents and
	 * deleteFatherDetails split on ':'.
	 */
	public void updateFather(String pPersonName, String pDob,
			String pFather, String pUniqueId) {

		String personName, dob, father, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		father = FTHelper.escapeStr(pFather);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		ContentValues values = new ContentValues();
		values.put("fatherName", father);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}
	
	/**
	 * Same check-then-update pattern as updateHobbies, for the sex column.
	 */
	public void updateSex(String pPersonName, String pDob,
			String pSex, String pUniqueId) {

		String personName, dob, sex, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		sex = FTHelper.escapeStr(pSex);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		ContentValues values = new ContentValues();
		values.put("sex", sex);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * pMother is expected as a "name:dob" key, which removeChildFromParents and
	 * deleteMotherDetails split on ':'.
	 */
	public void updateMother(String pPersonName, String pDob,
			String pMother, String pUniqueId) {

		String personName, dob, mother, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		mother = FTHelper.escapeStr(pMother);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		ContentValues values = new ContentValues();
		values.put("motherName", mother);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * Replaces the whole children column and does not append: removeChildFromParents passes the
	 * full list built by FTHelper.createChildrenForDB, e.g. "A:1,B:2". That text is escaped as one
	 * string.
	 */
	public void updateChildren(String pPersonName, String pDob,
			String pChildName, String pUniqueId) {

		String personName, dob, childName, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		childName = FTHelper.escapeStr(pChildName);
		uniqueId = FTHelper.escapeStr(pUniqueId);

		ContentValues values = new ContentValues();
		values.put("children", childName);

		Person person = getPerson(pPersonName, pDob, pUniqueId);

		if (person != null) {
			database
					.update(
							"person",
							values,
							"personName=? and dateOfBirth=? and uniqueId=?",
							new String[] { personName, dob, uniqueId });
		}

	}

	/**
	 * Counts the rows under uniqueId by running the query and reading the cursor's row count.
	 * allColumns only chooses the projection and does not change the count, and the result is 0
	 * when nothing matches.
	 */
	public int getAllPersonsCount(String[] allColumns,String pUniqueId) {

		String uniqueId = FTHelper.escapeStr(pUniqueId);
		Cursor cursor = database.query("person", allColumns, "uniqueId=?",
				new String[] { uniqueId }, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Maps every row under uniqueId through cursorToPerson. allColumns must therefore list 17
	 * columns in the order cursorToPerson reads them, from personName at index 0 to uniqueId at
	 * index 16. An empty result returns an empty list.
	 */
	public List<Person> getAllPersons(String[] allColumns,String pUniqueId) {

		String uniqueId = FTHelper.escapeStr(pUniqueId);
		List<Person> allPersons = new ArrayList<Person>();

		Cursor cursor = database.query("person", allColumns, "uniqueId=?",
				new String[] { uniqueId }, null, null, null);

		// On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Person person = cursorToPerson(cursor);			
			allPersons.add(person);
			cursor.moveToNext();
		}
		cursor.close();

		return allPersons;

	}
	
	
	/**
	 * Reads the rows of every uniqueId, using PersonTable.allColumns as the projection;
	 * cursorToPerson relies on the order of that array.
	 */
	public List<Person> getAllPersons() {

		List<Person> allPersons = new ArrayList<Person>();

		Cursor cursor = database.query("person", PersonTable.allColumns, null,
				null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Person person = cursorToPerson(cursor);
			allPersons.add(person);
			cursor.moveToNext();
		}
		cursor.close();

		return allPersons;

	}

	/**
	 * Builds a Person from the cursor's current row by fixed column positions, without moving the
	 * cursor, so the caller positions it. Unlike getPerson, it reads dateOfDeath and takes the
	 * name and date of birth from the row.
	 */
	private Person cursorToPerson(Cursor cursor) {
		Person person = new Person();
		person.setPersonName(FTHelper.unescapeStr(cursor.getString(0)));
		person.setDob(FTHelper.unescapeStr(cursor.getString(1)));
		person.setShortName(FTHelper.unescapeStr(cursor.getString(2)));
		person.setSex(FTHelper.unescapeStr(cursor.getString(3)));
		person.setDod(FTHelper.unescapeStr(cursor.getString(4)));
		person.setPhoto(cursor.getBlob(5));
		person.setEmail(FTHelper.unescapeStr(cursor.getString(6)));
		person.setPhone1(FTHelper.unescapeStr(cursor.getString(7)));
		person.setPhone2(FTHelper.unescapeStr(cursor.getString(8)));
		person.setAddress(FTHelper.unescapeStr(cursor.getString(9)));
		person.setHobbies(FTHelper.unescapeStr(cursor.getString(10)));
		person.setDesc(FTHelper.unescapeStr(cursor.getString(11)));

		person.setSpouse(FTHelper.unescapeStr(cursor.getString(12)));

		person.setFather(FTHelper.unescapeStr(cursor.getString(13)));
		person.setMother(FTHelper.unescapeStr(cursor.getString(14)));

		String children = FTHelper.unescapeStr(cursor.getString(15));
		if (children != null && !children.isEmpty()) {
			
			// The single-entry branch gives the same list that splitting a comma-free string
			// would.
			if (children.contains(",")) {
				String[] childernArr = children.split(",");
				person.setChildren(FTHelper.toArrList(childernArr));
			}else{
				ArrayList<String> child= new ArrayList<String>();
				child.add(children);
				person.setChildren(child);
			}
		}
		person.setUniqueId(FTHelper.unescapeStr(cursor.getString(16)));

		return person;

	}

	/**
	 * Returns the unescaped sex of the first matching row, or null when no row matches. The
	 * getters below share this single-column query shape.
	 */
	public String getSex(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String sex = null;
		Cursor cursor = database.query("person", new String[] { "sex" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			sex = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return sex;
	}

	/**
	 * Reads dateOfDeath, which getPerson leaves out of its projection.
	 */
	public String getDod(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String dod = null;
		Cursor cursor = database.query("person", new String[] { "dateOfDeath" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			dod = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return dod;
	}
	
	/**
	 * Returns the stored bytes as they are, without unescaping, or null when no row matches.
	 */
	public byte[] getPhoto(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	byte[] photo = null;
		Cursor cursor = database.query("person", new String[] { "photo" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			photo = cursor.getBlob(0);

		}
		cursor.close();
		return photo;
	}

	public String getHobbies(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String hobbies = null;
		Cursor cursor = database.query("person", new String[] { "hobbies" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			hobbies = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return hobbies;
	}

	public String getAddress(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String address = null;
		Cursor cursor = database.query("person", new String[] { "address" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			address = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return address;
	}

	public String getDesc(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String desc = null;
		Cursor cursor = database.query("person", new String[] { "description" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			desc = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return desc;
	}

	public String getShortName(String pPersonName, String pDob,String pUniqueId) {
		
        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String shortName = null;
		Cursor cursor = database.query("person", new String[] { "shortName" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			shortName = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return shortName;
	}

	public String getEmail(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String email = null;
		Cursor cursor = database.query("person", new String[] { "email" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			email = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return email;
	}

	public String getPhone1(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String phone = null;
		Cursor cursor = database.query("person", new String[] { "phone1" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			phone = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return phone;
	}

	public String getPhone2(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String phone = null;
		Cursor cursor = database.query("person", new String[] { "phone2" },
				 "personName=? and dateOfBirth=? and uniqueId=?",
				new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			phone = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return phone;
	}

	/**
	 * Returns the stored "name:dob" key of the spouse; deleteSpouseDetails and the parent-deletion
	 * helpers split it on ':'.
	 */
	public String getSpouse(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String spouseName = null;
		Cursor cursor = database.query("person", new String[] { "spouseName" },
						 "personName=? and dateOfBirth=? and uniqueId=?",
						new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			spouseName = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return spouseName;
	}

	/**
	 * Returns the father's "name:dob" key from the child's row, or null when no row matches.
	 */
	public String getFather(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String fatherName = null;
		Cursor cursor = database.query("person", new String[] { "fatherName" },
						 "personName=? and dateOfBirth=? and uniqueId=?",
						new String[] { personName, dob,uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			fatherName = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return fatherName;
	}

	/**
	 * Returns the mother's "name:dob" key from the child's row, or null when no row matches.
	 */
	public String getMother(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);

       	String motherName = null;
		Cursor cursor = database.query("person", new String[] { "motherName" },
						  "personName=? and dateOfBirth=? and uniqueId=?",
						  new String[] { personName, dob, uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
			motherName = FTHelper.unescapeStr(cursor.getString(0));

		}
		cursor.close();
		return motherName;
	}

	/**
	 * Returns an empty list when no row matches or the column is null or empty. Otherwise it
	 * returns the comma-separated keys: "A:1,B:2" gives [A:1, B:2], and "A:1" gives [A:1].
	 */
	public ArrayList<String> getChildren(String pPersonName, String pDob,String pUniqueId) {

        String personName, dob, uniqueId;
        personName = FTHelper.escapeStr(pPersonName);
		dob = FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		ArrayList<String> childrenList = new ArrayList<String>();

		Cursor cursor = database.query("person", new String[] { "children" },
										"personName=? and dateOfBirth=? and uniqueId=?",
										new String[] { personName, dob, uniqueId}, null, null, null);

		if (cursor.moveToFirst()) {
		
			String allChildStr = FTHelper.unescapeStr(cursor.getString(0));
			// Prints the column text to standard output on every call that finds a row.
			System.out.println("allChildStr = "+allChildStr);
			if (allChildStr != null && !allChildStr.isEmpty()) {			
				if (allChildStr.contains(",")) {
					String[] children = allChildStr.split(",");
					childrenList = FTHelper.toArrList(children);
				}else{				
					childrenList.add(allChildStr);
				}
			}
		}
		cursor.close();
		return childrenList;
	}
	
	/**
	 * Deletes the person's father row along with the links that point at it. The father's spouse
	 * has its spouseName cleared, and each child listed under the father has its fatherName
	 * cleared. All these keys are read before deletePerson runs, because they live in the father's
	 * row. The spouse's own children list is left unchanged.
	 */
	public void deleteFatherDetails(String personName, String personDob,String uniqueId) {
		
		// The calls below escape their arguments themselves, so the raw values are passed.

		String father =getFather(personName, personDob,uniqueId);
		
		if (father != null && !father.isEmpty() && father.contains(":")) {

			String[] fatherKey = father.split(":");

			String spouse = getSpouse(fatherKey[0], fatherKey[1],uniqueId);
			if (spouse != null && !spouse.isEmpty() && spouse.contains(":")) {

				String[] spouseKey = spouse.split(":");

				removeSpouseFrom(spouseKey[0], spouseKey[1],uniqueId);

			}
			
			// Child entries without a ':' are skipped, because they cannot be split into a name
			// and a date of birth.
			ArrayList<String> children = getChildren(fatherKey[0], fatherKey[1],uniqueId);			
			for (int i = 0; i < children.size(); ++i) {				
				
				
				String child = children.get(i);

				if (child != null && !child.isEmpty() && child.contains(":")) {
 
					String[] childKey = child.split(":");

					removeFather(childKey[0], childKey[1],  uniqueId);

				}
			}

			deletePerson(fatherKey[0], fatherKey[1], uniqueId);
		}

	
		
	}

	/**
	 * Writes the same NULL as updateSpouseToNull; it is private and used by the two
	 * parent-deletion helpers.
	 */
	private void removeSpouseFrom(String pPersonName, String pPersonDOB,String pUniqueId) {
		
		 String personName, dob ,uniqueId;
		 personName = FTHelper.escapeStr(pPersonName);
		 dob = FTHelper.escapeStr(pPersonDOB);
		 uniqueId = FTHelper.escapeStr(pUniqueId);


		ContentValues values = new ContentValues();
		values.putNull("spouseName");
		database.update("person", values, "personName=? and dateOfBirth=? and uniqueId=?", new String[] { personName, dob, uniqueId });

	}
	
	/**
	 * Clears fatherName of one row by writing NULL; nothing changes when no row matches.
	 */
	public void removeFather(String pPersonName, String pDob, String pUniqueId) {

		String personName, dob,uniqueId;		
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		
		ContentValues values = new ContentValues();		
		values.putNull("fatherName");
		database.update("person",values,"personName=? and dateOfBirth=? and uniqueId=?",new String[] { personName, dob,uniqueId });

	}
	
	
	/**
	 * Clears motherName of one row by writing NULL; nothing changes when no row matches.
	 */
	public void removeMother(String pPersonName, String pDob,String pUniqueId) {

		String personName, dob, uniqueId;
		personName= FTHelper.escapeStr(pPersonName);
		dob= FTHelper.escapeStr(pDob);
		uniqueId = FTHelper.escapeStr(pUniqueId);
		
		ContentValues values = new ContentValues();	
	
		values.putNull("motherName");
		
		database.update("person",values,"personName=? and dateOfBirth=? and uniqueId=?",new String[] { personName, dob,uniqueId });


	}
	
	
	/**
	 * Mirrors deleteFatherDetails for the mother. It clears the mother's spouse's spouseName and
	 * each listed child's motherName, then deletes the mother's row, reading all links before that
	 * delete.
	 */
	public void deleteMotherDetails(String personName, String personDob,String uniqueId) {
		
		// The calls below escape their arguments themselves, so the raw values are passed.

		String mother =getMother(personName, personDob,uniqueId);

		
		if (mother != null && !mother.isEmpty() && mother.contains(":")) {

			String[] motherKey = mother.split(":");

			String spouse = getSpouse(motherKey[0], motherKey[1],uniqueId);
			
			if (spouse != null && !spouse.isEmpty() && spouse.contains(":")) {

				String[] spouseKey = spouse.split(":");

				removeSpouseFrom(spouseKey[0], spouseKey[1],uniqueId);

			}
			
	
			ArrayList<String> children = getChildren(motherKey[0], motherKey[1],uniqueId);			
			for (int i = 0; i < children.size(); ++i) {				
				
				
				String child = children.get(i);

				if (child != null && !child.isEmpty() && child.contains(":")) {

					
					String[] childKey = child.split(":");
					removeMother(childKey[0], childKey[1],  uniqueId);

				}
			}

			deletePerson(motherKey[0], motherKey[1], uniqueId);
		}

	
		
	}


}
