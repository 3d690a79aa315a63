package loka.newthoughts.familytree1.helper;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;

/**
 * Search suggestions for MainActivity: the persons of the current tree whose full or short name
 * starts with the typed text, ignoring case. Each suggestion shows the full name and carries
 * "name:dob" as its intent data, the form MainActivity.showResult reads.
 */
public class SuggestionsProvider extends ContentProvider {

	private static final String[] COLUMNS = { BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	private FTDBHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new FTDBHelper(getContext());
		return true;
	}

	/**
	 * SearchManager passes the typed text as the first selection argument when the searchable
	 * config names a searchSuggestSelection, otherwise as the last path segment
	 * (.../search_suggest_query/<text>). With nothing typed every person is offered. The tree is
	 * the one MainActivity searches, the FAMILY_UNIQUEID kept in "MyPrefs".
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String typed;
		if (selectionArgs != null && selectionArgs.length > 0)
			typed = selectionArgs[0];
		else
			typed = uri.getLastPathSegment();
		if (typed == null || typed.equals(SearchManager.SUGGEST_URI_PATH_QUERY))
			typed = "";

		SharedPreferences sharedpreferences = getContext().getSharedPreferences(
				FamilyTreeConsts.FT_SHARED_PREFERENCE, Context.MODE_PRIVATE);
		String uniqueId = sharedpreferences.getString(FamilyTreeConsts.FT_PREF_UNIQUE_ID, null);

		MatrixCursor cursor = new MatrixCursor(COLUMNS);
		PersonTable pt = new PersonTable(dbHelper.getWritableDatabase());
		List<Person> allPersons = pt.getAllPersons(uniqueId);
		if (allPersons == null)
			return cursor;

		int id = 0;
		for (Person person : allPersons) {
			String name = person.getPersonName();
			String shortName = person.getShortName();
			if ((name != null && name.regionMatches(true, 0, typed, 0, typed.length()))
					|| (shortName != null && shortName.regionMatches(true, 0, typed, 0, typed.length()))) {
				cursor.addRow(new Object[] { id++, name,
						name + FamilyTreeConsts.PK_SEPARATOR + person.getDob() });
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
