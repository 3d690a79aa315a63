/*
 * Moves family-tree data between the SQLite tables and JSON. getFTListNames reads one ftlist row,
 * and getResults wraps it with each matching person row (through cursorToJSONObject) into a
 * JSONObject; writeToDataFile stores that object under the app's files directory.
 * insertFromJsonToDatabase parses such a file and applies it through FamilyTreeListTable and
 * PersonTable update calls inside one transaction. notifyDOBs scans all persons and calls
 * sendBasic for each birthday or death day that falls on today. Persons are keyed by name, date of
 * birth and unique id, and relation fields hold "name:dob" keys joined with PK_SEPARATOR, which
 * updateAndDeleteExistingPerson splits and rewrites when one person replaces another.
 */
package loka.newthoughts.familytree1.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import loka.newthoughts.dbhelper.FTListName;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.MainActivity;
import loka.newthoughts.familytree1.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBUtilities {

	/**
	 * Returns the ftlist row whose ftName equals listName. When no row or several rows match, the
	 * returned FTListName is newly constructed with none of its fields set. Its count is never
	 * filled here.
	 */
	public static FTListName getFTListNames(SQLiteDatabase sqLiteDatabase, String listName){
		
		String selectQuery = "SELECT  ftName, personName, dateOfBirth, uniqueId FROM ftlist where ftName =?";
		sqLiteDatabase.beginTransaction();
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{listName});
		FTListName ftListName = new FTListName();
		// Exactly one match is required, so duplicate tree names are handled the same as a missing
		// one.
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			
			ftListName.setFtName(cursor.getString(0));
			ftListName.setPersonName(cursor.getString(1));
			ftListName.setPersonDOB(cursor.getString(2));
			ftListName.setUniqueId(cursor.getString(3));			
		}
		
		cursor.close();
		sqLiteDatabase.endTransaction();
		
		return ftListName;
	}
	
	/**
	 * Builds the export document. The header fields come from listName, and "FamilyTree" holds one
	 * object per person row whose uniqueId equals listName.getUniqueId(). familyMembersCount is
	 * copied from listName as given, not counted from the rows. A JSONException while filling the
	 * header is printed, and the partly filled object is returned.
	 */
	public static JSONObject getResults(SQLiteDatabase sqLiteDatabase, FTListName listName) {
		
		JSONObject returnObj;
		String selectQuery = "SELECT  personName, dateOfBirth, shortName, sex, dateOfDeath, photo, email, phone1, phone2, address, hobbies, description, spouseName, fatherName, motherName, children, uniqueId FROM person where uniqueId=?";
		Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[] { listName.getUniqueId() });
		JSONArray resultSet = new JSONArray();
		returnObj = new JSONObject();
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop adds nothing
		// and "FamilyTree" becomes an empty array.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			JSONObject rowObject = cursorToJSONObject(cursor);
			resultSet.put(rowObject);
			cursor.moveToNext();
		}

		cursor.close();
		try {
			returnObj.put("ftName", listName.getFtName());
			returnObj.put("personName", listName.getPersonName());
			returnObj.put("dateOfBirth", listName.getPersonDOB());
			returnObj.put("familyMembersCount", listName.getCount());
			returnObj.put("uniqueId", listName.getUniqueId());
			returnObj.put("FamilyTree", resultSet);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnObj;

	}

	
	/**
	 * Column indexes 0 to 16 must follow the SELECT order in getResults. Text passes through
	 * FTHelper.unescapeStr. A photo blob becomes Base64 text with DEFAULT flags, the same flags
	 * insertFromJsonToDatabase decodes with.
	 */
	private static JSONObject cursorToJSONObject(Cursor cursor) {
		JSONObject rowObject = new JSONObject();
		try {

			rowObject.put("personName", FTHelper.unescapeStr(cursor.getString(0)));
			rowObject.put("dateOfBirth", FTHelper.unescapeStr(cursor.getString(1)));
			rowObject.put("shortName", FTHelper.unescapeStr(cursor.getString(2)));
			rowObject.put("sex", FTHelper.unescapeStr(cursor.getString(3)));
			rowObject.put("dateOfDeath", FTHelper.unescapeStr(cursor.getString(4)));
			byte[] photoArr = cursor.getBlob(5);
			if(photoArr!=null){
				String encodedImageString = Base64.encodeToString(photoArr, Base64.DEFAULT);
				rowObject.put("photo", encodedImageString);
			}else{
				// An empty string marks "no photo", which is why the import skips decoding empty
				// values.
				rowObject.put("photo", "");
			}
			rowObject.put("email", FTHelper.unescapeStr(cursor.getString(6)));
			rowObject.put("phone1", FTHelper.unescapeStr(cursor.getString(7)));
			rowObject.put("phone2", FTHelper.unescapeStr(cursor.getString(8)));
			rowObject.put("address", FTHelper.unescapeStr(cursor.getString(9)));
			rowObject.put("hobbies", FTHelper.unescapeStr(cursor.getString(10)));
			rowObject.put("description", FTHelper.unescapeStr(cursor.getString(11)));
			rowObject.put("spouseName", FTHelper.unescapeStr(cursor.getString(12)));
			rowObject.put("fatherName", FTHelper.unescapeStr(cursor.getString(13)));
			rowObject.put("motherName", FTHelper.unescapeStr(cursor.getString(14)));
			rowObject.put("children", FTHelper.unescapeStr(cursor.getString(15)));
			rowObject.put("uniqueId", FTHelper.unescapeStr(cursor.getString(16)));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rowObject;
	}
	
	/**
	 * Writes the JSON text to filesDir/familyTreeName plus FT_DB_FILE_EXT, replacing any existing
	 * file; deleteRelatedFilesIfAny removes the same path. IO errors are printed, not thrown, so
	 * the caller cannot tell whether the write succeeded.
	 */
	public static void writeToDataFile(Context context, JSONObject jsonObj, String familyTreeName){
		
		String fileName = context.getFilesDir().getAbsolutePath() +	"/" + familyTreeName + FamilyTreeConsts.FT_DB_FILE_EXT ;
		FileWriter file = null;
		try{
			file = new FileWriter(fileName);
			file.write(jsonObj.toString());
		} catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close run in finally, so the writer is released even when write fails.
            try {
            	if (file != null) {
            		file.flush();
            		file.close();
            	}
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	
	}
	
	
	/**
	 * Resolves a Uri to a filesystem path: a content Uri by querying its data column, a file Uri
	 * by its path part. Returns null for other schemes, for a content query with no row, and when
	 * the query throws (the exception is printed).
	 */
	public static String getPath(Context context, Uri uri) throws URISyntaxException {
	    if ("content".equalsIgnoreCase(uri.getScheme())) {
	        String[] projection = { MediaStore.Files.FileColumns.DATA };
	        try {
	          Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
	          // MediaStore.Files.FileColumns.DATA and MediaStore.Images.Media.DATA name the same
	          // "_data" column, so this index matches the projection.
	          int column_index = cursor
	              .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	          if (cursor.moveToFirst()) {
	             String path = cursor.getString(column_index);
	             cursor.close();
	             return path;
	          }
	          cursor.close();
	        } catch (Exception e) {
	           e.printStackTrace();
	         }
	    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
	         return uri.getPath();
	    }
	    return null;
	}


	/**
	 * Reads a file in the format getResults writes and applies it in one transaction, committed
	 * only after every member is processed; returns true then. The keys ftName, FamilyTree and
	 * each member's personName, dateOfBirth, shortName and sex are required, because getString
	 * throws for them. The other keys use opt calls, which give "" or 0 when absent. On
	 * IOException or JSONException the transaction ends without being marked successful, so its
	 * updates roll back, and false is returned.
	 */
	public static boolean insertFromJsonToDatabase(Context context, File decryptedfile,
			SQLiteDatabase sqLiteDatabase) {
		
		FileInputStream fis;
		try {
			// The file is opened before beginTransaction, which is why the FileNotFoundException
			// handler has no transaction to end.
			fis = new FileInputStream(decryptedfile);
			int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            sqLiteDatabase.beginTransaction();
            String json = new String(buffer, "UTF-8");
			JSONObject jsonObj = new JSONObject(json);
			if(jsonObj!=null){
				FTListName listName = new FTListName();
				listName.setFtName(jsonObj.getString("ftName"));
				listName.setPersonName(jsonObj.optString("personName"));
				listName.setPersonDOB(jsonObj.optString("dateOfBirth"));
				listName.setCount(jsonObj.optInt("familyMembersCount"));
				listName.setUniqueId(jsonObj.optString("uniqueId"));
				FamilyTreeListTable listTable = new FamilyTreeListTable(sqLiteDatabase);
				// optString yields "" instead of null for absent keys. So once ftName is present
				// these checks pass, and the existing ftlist row named ftName is updated rather
				// than inserted.
				if(listName.getFtName()!=null && listName.getPersonName()!=null && listName.getPersonDOB()!=null && listName.getUniqueId()!=null){
					listTable.updateFT(listName.getFtName(), listName.getPersonName(), listName.getPersonDOB(), listName.getUniqueId());
					listTable.updateFTCount(listName.getFtName(), listName.getCount());
				}
			}

			JSONArray jsonArray = jsonObj.getJSONArray("FamilyTree");
			if(jsonArray!=null){
				PersonTable pt = new PersonTable(sqLiteDatabase);
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jObj = (JSONObject) jsonArray.get(i);
					if(jObj!=null){
						Person person = new Person();
						person.setPersonName(jObj.getString("personName"));
						person.setDob(jObj.getString("dateOfBirth"));
						person.setShortName(jObj.getString("shortName"));
						person.setSex(jObj.getString("sex"));
						person.setDod(jObj.optString("dateOfDeath"));
						String encodedImageString = jObj.optString("photo");
						// Decoding only non-empty strings mirrors the "" that cursorToJSONObject
						// writes for a null blob.
						if(encodedImageString!=null && !encodedImageString.isEmpty()){
							byte[] bytarray = Base64.decode(encodedImageString, Base64.DEFAULT);
							if(bytarray!=null)
								person.setPhoto(bytarray);
						}
						person.setEmail(jObj.optString("email"));
						person.setPhone1(jObj.optString("phone1"));
						person.setPhone2(jObj.optString("phone2"));
						person.setAddress(jObj.optString("address"));
						person.setHobbies(jObj.optString("hobbies"));
						person.setDesc(jObj.optString("description"));
						person.setFather(jObj.optString("fatherName"));
						person.setMother(jObj.optString("motherName"));
						// Children arrive as one CHILD_SIB_SEPARATOR-joined string. An empty
						// string leaves childStrArr null, so updateChildren below is skipped for
						// that member.
						String childStr = jObj.optString("children");
						String[] childStrArr = null;
						if(childStr!=null && !childStr.isEmpty())
							childStrArr = childStr.split(FamilyTreeConsts.CHILD_SIB_SEPARATOR);
						if(childStrArr!=null)
							person.setChildren(FTHelper.toArrList(childStrArr));
						person.setSex(jObj.optString("sex"));
						person.setSpouse(jObj.optString("spouseName"));
						person.setUniqueId(jObj.optString("uniqueId"));
						// Plain details are written first. Spouse, parents and children then go
						// through separate update calls keyed on the same name, dob and unique id.
						pt.updatePersonDetails(person.getPersonName(), person.getDob(), person.getShortName(),
								person.getSex(), person.getDod(), person.getPhoto(), 
								person.getEmail(), person.getPhone1(), person.getPhone2(), 
								person.getAddress(), person.getHobbies(), person.getDesc(), person.getUniqueId());
						
						if(person.getSpouse()!=null)
							pt.updateSpouse(person.getPersonName(), person.getDob(), person.getSpouse(), person.getUniqueId());							
						if(person.getFather()!=null)
							pt.updateFather(person.getPersonName(), person.getDob(), person.getFather(), person.getUniqueId());							
						if(person.getMother()!=null)
							pt.updateMother(person.getPersonName(), person.getDob(), person.getMother(), person.getUniqueId());							
						if(person.getChildren()!=null && person.getChildren().size()>0)
							pt.updateChildren(person.getPersonName(), person.getDob(), FTHelper.createChildrenForDB(person.getChildren()), person.getUniqueId());										
										
					}
				}
			}
			
			// The commit point: it is reached only when every member parsed without a
			// JSONException.
			sqLiteDatabase.setTransactionSuccessful();
			sqLiteDatabase.endTransaction();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			sqLiteDatabase.endTransaction();
			e.printStackTrace();
		} catch (JSONException e) {
			sqLiteDatabase.endTransaction();
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes the tree's JSON export from the files directory and its FT_DB_SECURE_FILE_EXT file
	 * from the cache directory. Files that do not exist are skipped, and delete results are
	 * ignored.
	 */
	public static void deleteRelatedFilesIfAny(Context context, String ftName) {
		File jsonFile = new File(context.getFilesDir() + File.separator + ftName + FamilyTreeConsts.FT_DB_FILE_EXT);
		if(jsonFile.exists())
			jsonFile.delete();
		File secureFile = new File(context.getCacheDir() + File.separator + ftName + FamilyTreeConsts.FT_DB_SECURE_FILE_EXT);
		if(secureFile.exists())
			secureFile.delete();
	}
	
	/**
	 * Compares only the day and month of each person's dd/MM/yyyy birth and death dates with
	 * today's, ignoring the year. For example, "05/03/1980" matches on every 5 March. Each match
	 * posts a notification whose id is the person's list index i and plays R.raw.blop. If both
	 * dates match on the same day, both notifications use id i, so the death-day one replaces the
	 * birthday one.
	 */
	public static void notifyDOBs(SQLiteDatabase sqLiteDatabase, Context context) {
		PersonTable pt = new PersonTable(sqLiteDatabase);		
		List<Person> list = pt.getAllPersons();
		Calendar calender = Calendar.getInstance();
		List<FTListName> trees = new FamilyTreeListTable(sqLiteDatabase).getAllNames();
		// Each notification sound's player is released once it has played.
		MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		};
		for(int i=0;i<list.size();i++){
			Person person = list.get(i);
			String dob = person.getDob();
			String dod = person.getDod();
			// The tree the person belongs to: the ftlist row with the person's unique id.
			String ftListName = null;
			// When several tree rows share the person's unique id, the last one wins; with none,
			// the extra stays null.
			for (FTListName ftl : trees)
				if (person.getUniqueId().equals(ftl.getUniqueId()))
					ftListName = ftl.getFtName();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", new Locale("en_US"));
			Date dobDate;
			// A date that fails to parse is printed and skips the rest of this person, so a bad
			// birth date also suppresses the death-day check.
			try {
				 dobDate = sdf.parse(dob);
				 calender.setTime(dobDate);
				 int dayDOB = calender.get(Calendar.DAY_OF_MONTH);
				 int monthDOB = calender.get(Calendar.MONTH);
				 
				// Today is formatted and parsed back so the calendar holds today's date. The
				// shared calender is reset by each setTime, so every field is read right after its
				// own setTime.
				String today = sdf.format(new Date());
				calender.setTime(sdf.parse(today));
				int dayToday = calender.get(Calendar.DAY_OF_MONTH);
				int monthToday = calender.get(Calendar.MONTH);
				if(dayDOB==dayToday && monthDOB==monthToday){
				    // The completion listener set below releases this player once its sound ends.
				    MediaPlayer mpStart = MediaPlayer.create(context,R.raw.blop);
					String message = context.getString(R.string.notification_birthday, person.getPersonName());
					sendBasic(context, person.getPersonName(), person.getDob(), person.getUniqueId(), ftListName, i, message);
					mpStart.setOnCompletionListener(releaseWhenDone);
					mpStart.start();
				}
				
				if(dod!=null && !dod.isEmpty()){
					Date dodDate = sdf.parse(dod);
					calender.setTime(dodDate);
					int dayDOD = calender.get(Calendar.DAY_OF_MONTH);
					int monthDOD = calender.get(Calendar.MONTH);
					if(dayDOD==dayToday && monthDOD==monthToday){
					    MediaPlayer mpStart = MediaPlayer.create(context,R.raw.blop);
						String message = context.getString(R.string.notification_deathday, person.getPersonName());
						sendBasic(context, person.getPersonName(), person.getDob(), person.getUniqueId(), ftListName, i, message);
						mpStart.setOnCompletionListener(releaseWhenDone);
						mpStart.start();
					}					
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	@SuppressWarnings("deprecation")
	private static void sendBasic(Context context, String fullName, String personDOB, String uniqueId, String ftListName, int index, String message) {
		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra(FamilyTreeConsts.FT_PREF_FULL_NAME, fullName);	
    	resultIntent.putExtra(FamilyTreeConsts.FT_PREF_DOB, personDOB);	
    	resultIntent.putExtra(FamilyTreeConsts.FT_PREF_UNIQUE_ID, uniqueId);	
    	resultIntent.putExtra(FamilyTreeConsts.FT_PREF_LIST_NAME, ftListName);
    	PendingIntent pIntent = PendingIntent.getActivity(context,index,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);      

    	NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
    	Notification notification;
    	builder.setContentTitle(context.getString(R.string.app_name));
	        builder.setSmallIcon(R.drawable.ic_launcher);
	        builder.setContentText(message);    	
	        builder.setAutoCancel(true);
	        builder.setContentIntent(pIntent);
	        builder.setOnlyAlertOnce(true);
	        
	        notification = builder.build();
	                
	        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        nManager.notify(index, notification);
		
	}
	
	/**
	 * Collects the non-empty e-mails of persons under uniqueId, in list order. Duplicates are
	 * dropped by List.contains, which compares case-sensitively.
	 */
	public static ArrayList<String> getAllEmails(SQLiteDatabase sqLiteDatabase, String uniqueId){
		
		ArrayList<String> list = new ArrayList<String>();
		PersonTable pt = new PersonTable(sqLiteDatabase);
		List<Person> listOfPersons = pt.getAllPersons(uniqueId);
		for(int i=0;i<listOfPersons.size();i++){
			Person person = listOfPersons.get(i);
			if(person!=null && person.getEmail()!=null && !person.getEmail().isEmpty() && !list.contains(person.getEmail()))
				list.add(person.getEmail());
		}
		return list;
		
	}

	/**
	 * Takes at most one number per person: phone1 when non-empty, otherwise phone2, skipping
	 * numbers already collected. For example, phone1 "" and phone2 "123" adds "123", while phone1
	 * "555" means phone2 is never checked.
	 */
	public static ArrayList<String> getAllPhones(SQLiteDatabase sqLiteDatabase, String uniqueId){
		
		ArrayList<String> list = new ArrayList<String>();
		PersonTable pt = new PersonTable(sqLiteDatabase);
		List<Person> listOfPersons = pt.getAllPersons(uniqueId);
		for(int i=0;i<listOfPersons.size();i++){
			Person person = listOfPersons.get(i);
			if(person!=null && person.getPhone1()!=null && !person.getPhone1().isEmpty()){
				if(!list.contains(person.getPhone1()))
					list.add(person.getPhone1());
			}else if(person!=null && person.getPhone2()!=null && !person.getPhone2().isEmpty() && !list.contains(person.getPhone2()))
				list.add(person.getPhone2());
		}
		return list;
		
	}

	/**
	 * Merges existingPerson into newPerson. It moves the tree's root if the root was the existing
	 * person, then moves the children, spouse, father and mother links to the new key, and finally
	 * deletes the existing row. parent, compared case-insensitively with "male" or "female", picks
	 * whether each child's father or mother field gets the new key; any other value leaves the
	 * children's parent fields unchanged. Every relation is read from the existing row before
	 * deletePerson removes it. All calls are scoped by youUniqueId.
	 */
	public static void updateAndDeleteExistingPerson(PersonTable pt, String existingPerson,
			String existingPersonDOB, String newPerson, String newPersonDOB,
			String youUniqueId, String parent, SharedPreferences sharedpreferences,
			SQLiteDatabase sqLiteDatabase) {
		
		// The tree name comes from shared preferences, with "" when no name is stored.
		String ftName = sharedpreferences.getString(FamilyTreeConsts.FT_PREF_LIST_NAME, "");		
		FamilyTreeListTable ftTable = new FamilyTreeListTable(sqLiteDatabase);
		FTListName listName = ftTable.getFTListName(ftName);
		// The root person matches on name and dob, both compared case-insensitively.
		if(listName.getPersonName().equalsIgnoreCase(existingPerson) && listName.getPersonDOB().equalsIgnoreCase(existingPersonDOB))
			ftTable.updateFT(ftName, newPerson, newPersonDOB, youUniqueId);

		//fix children of updated person
		ArrayList<String> allChildren = pt.getChildren(existingPerson, existingPersonDOB, youUniqueId);
		if(allChildren!=null && allChildren.size()>0){
			pt.updateChildren(newPerson, newPersonDOB, FTHelper.createChildrenForDB(allChildren), youUniqueId);					
			//fix this as father or mother as the case may be 
			for (String child : allChildren) {					
				//now for each of the children, we need to fix father and mother names
				if(parent!=null && child!=null && !child.isEmpty()){
					if(child.contains(FamilyTreeConsts.PK_SEPARATOR)){
						// A child key splits into name at index 0 and dob at index 1. Only these
						// two parts are used.
						String[] childKey = child.split(FamilyTreeConsts.PK_SEPARATOR);
						if(parent.equalsIgnoreCase("male")){
							pt.updateFather(childKey[0], childKey[1], newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB, youUniqueId);
						}else if(parent.equalsIgnoreCase("female")){
							pt.updateMother(childKey[0], childKey[1], newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB, youUniqueId);
						}
					}
				}
			}
		}

		//fix spouse of updated person
		String spouse = pt.getSpouse(existingPerson, existingPersonDOB, youUniqueId);
		//just set this spouse to updated name
		pt.updateSpouse(newPerson, newPersonDOB, spouse, youUniqueId);
		//the spouse still refers to the earlier name, so it has to be updated too
		if(spouse!=null && !spouse.isEmpty() && spouse.contains(FamilyTreeConsts.PK_SEPARATOR)){
			String[] spouseKey = spouse.split(FamilyTreeConsts.PK_SEPARATOR);
			pt.updateSpouse(spouseKey[0], spouseKey[1], newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB, youUniqueId);			
		}
		
		//fix father of updated person	
		String father = pt.getFather(existingPerson, existingPersonDOB, youUniqueId);					
		if(father!=null && !father.isEmpty() && father.contains(FamilyTreeConsts.PK_SEPARATOR)){
			String[] fatherArr = father.split(FamilyTreeConsts.PK_SEPARATOR);
			ArrayList<String> childrenOfFather = pt.getChildren(fatherArr[0], fatherArr[1], youUniqueId);			
			// The new person takes over the father key unchanged; the father's children list is
			// then patched below.
			pt.updateFather(newPerson, newPersonDOB, father, youUniqueId);
			if(childrenOfFather!=null && childrenOfFather.size()>0){
				for (String child : childrenOfFather) {
					// Example: the list ["Ann:01/01/2000","Bob:02/02/2002"], with Bob:02/02/2002
					// replaced by Rob:02/02/2002, becomes ["Ann:01/01/2000","Rob:02/02/2002"]. The
					// break right after the list changes keeps the for-each from advancing over a
					// modified list, which would throw ConcurrentModificationException.
					if(child.equalsIgnoreCase(existingPerson + FamilyTreeConsts.PK_SEPARATOR + existingPersonDOB)){	
						childrenOfFather.remove(child);
						if(!childrenOfFather.contains(newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB))
							childrenOfFather.add(newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB);
						break;
					}
				}
				pt.updateChildren(fatherArr[0], fatherArr[1], FTHelper.createChildrenForDB(childrenOfFather), youUniqueId);
			}

		}
		
		//fix mother of updated person			
		String mother = pt.getMother(existingPerson, existingPersonDOB, youUniqueId);					
		if(mother!=null && !mother.isEmpty() && mother.contains(FamilyTreeConsts.PK_SEPARATOR)){
			String[] motherArr = mother.split(FamilyTreeConsts.PK_SEPARATOR);
			ArrayList<String> childrenOfMother = pt.getChildren(motherArr[0], motherArr[1], youUniqueId);
			// Mirrors the father branch: the new person takes the mother key, and her children
			// list swaps the old key for the new one.
			pt.updateMother(newPerson, newPersonDOB, mother, youUniqueId);
			if(childrenOfMother!=null && childrenOfMother.size()>0){
				for (String child : childrenOfMother) {
					if(child.equalsIgnoreCase(existingPerson + FamilyTreeConsts.PK_SEPARATOR + existingPersonDOB)){	
						childrenOfMother.remove(child);
						if(!childrenOfMother.contains(newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB))
							childrenOfMother.add(newPerson + FamilyTreeConsts.PK_SEPARATOR + newPersonDOB);
						break;
					}
				}
				pt.updateChildren(motherArr[0], motherArr[1], FTHelper.createChildrenForDB(childrenOfMother), youUniqueId);
			}

		}

		//remove the existing person from the children lists of any parents
		pt.removeChildFromParents(existingPerson, existingPersonDOB, youUniqueId);
						
		//now lets delete the duplicating person			
		pt.deletePerson(existingPerson, existingPersonDOB, youUniqueId);
	}


}
