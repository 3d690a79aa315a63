/*
 * Shared constants: intent-extra and preference keys, export file extensions, merge result codes,
 * the separators used in "name:dob" person keys and child lists, sex labels, request codes and
 * screen-density names. The class is abstract and holds only static values.
 */
package loka.newthoughts.familytree1.helper;

public abstract class FamilyTreeConsts {

	
	public static final String FT_PREF_FULL_NAME = "YOU_FULL_NAME";
	public static final String FT_PREF_DOB = "YOU_DOB";
	public static final String FT_PREF_LIST_NAME = "YOU_LIST_NAME";
	public static final String FT_PREF_UNIQUE_ID = "FAMILY_UNIQUEID";
	
	public static final String FT_SHARED_PREFERENCE = "MyPrefs";
	
	public static final String FT_JSON_TREE_NAME = "FamilyTree";

	/**
	 * writeToDataFile stores exports in the files directory with this extension.
	 * deleteRelatedFilesIfAny removes both files a tree can have.
	 */
	public static final String FT_DB_FILE_EXT = ".json";
	public static final String FT_DB_SECURE_FILE_EXT = ".sfb";

	public static final int FT_MERGE_SUCCESS = 0;
	public static final int FT_ERROR_MERGE_ZERO_MEMBER = -1;
	public static final int FT_ERROR_MERGE_NO_MATCH = -2;

	/**
	 * Joins name and dob into a person key, for example "Ann:01/01/2000". CHILD_SIB_SEPARATOR
	 * splits a stored children string into such keys.
	 */
	public static final String PK_SEPARATOR = ":";
	public static final String CHILD_SIB_SEPARATOR = ",";
	public static final String NAME_AGE_SEPARATOR = " - ";	

	public static final String FT_SEX_MALE = "Male";
	public static final String FT_SEX_FEMALE = "Female";
	
	public static final String FAMILY_TREE = "Family Tree";
	public static final String ACTIVITY_NUMBER = "activity_number";
	
	public static final int REQ_CODE_SPEECH_INPUT = 7777;
	public static final int PICK_CONTACT = 15;
	
	public static final String DOB_STR = "dateOfBirth";
	public static final String DOD_STR = "dateOfDeath";
	
	public static final String DEVICE_LDPI_STR = "ldpi";
	public static final String DEVICE_MDPI_STR = "mdpi";
	public static final String DEVICE_HDPI_STR = "hdpi";
	public static final String DEVICE_XDPI_STR = "xdpi";
	public static final String DEVICE_XXDPI_STR = "xxdpi";

}
