package loka.newthoughts.familytree1.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import loka.newthoughts.familytree1.fragments.FragmentYou1;
import loka.newthoughts.familytree1.fragments.FragmentYou2;
import loka.newthoughts.familytree1.fragments.MyPagerAdapter;

/**
 * Fills a person screen from the contact picked in the contacts app. Each method reads one kind of
 * data of that contact through the contacts provider and sets it on its page: name and nickname
 * and the photo on the details page, phones, postal address and e-mail on the contact page. Data
 * the contact lacks leaves the field as it is.
 */
public class ContactsHelper {

	/**
	 * Sets the contact's display name as the full name.
	 */
	public static void retrieveContactName(Activity activity, MyPagerAdapter adapter, Uri uriContact) {
		String contactName = retrieveContactColumn(activity, uriContact,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (contactName != null && !contactName.isEmpty())
			((FragmentYou1) adapter.getItem(0)).setPersonName(contactName);
	}

	/**
	 * Sets the contact's nickname as the short name.
	 */
	public static void retrieveNickName(Activity activity, MyPagerAdapter adapter, Uri uriContact) {
		ArrayList<String> nickNames = retrieveData(activity, uriContact,
				ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Nickname.NAME);
		if (nickNames.size() > 0)
			((FragmentYou1) adapter.getItem(0)).setShortName(nickNames.get(0));
	}

	/**
	 * Sets the contact's first phone number as phone 1 and the second, if any, as phone 2.
	 */
	public static void retrieveContactNumber(Activity activity, MyPagerAdapter adapter,
			Uri uriContact) {
		ArrayList<String> numbers = retrieveData(activity, uriContact,
				ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Phone.NUMBER);
		FragmentYou2 fy2 = (FragmentYou2) adapter.getItem(1);
		if (numbers.size() > 0)
			fy2.setPhone1(numbers.get(0));
		if (numbers.size() > 1)
			fy2.setPhone2(numbers.get(1));
	}

	/**
	 * Sets the contact's first postal address, as formatted by the contacts app, as the address.
	 */
	public static void retrieveAddress(Activity activity, MyPagerAdapter adapter, Uri uriContact) {
		ArrayList<String> addresses = retrieveData(activity, uriContact,
				ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS);
		if (addresses.size() > 0)
			((FragmentYou2) adapter.getItem(1)).setAddress(addresses.get(0));
	}

	/**
	 * Sets the contact's first e-mail address as the e-mail.
	 */
	public static void retrieveEmail(Activity activity, MyPagerAdapter adapter, Uri uriContact) {
		ArrayList<String> emails = retrieveData(activity, uriContact,
				ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
				ContactsContract.CommonDataKinds.Email.ADDRESS);
		if (emails.size() > 0)
			((FragmentYou2) adapter.getItem(1)).setEmail(emails.get(0));
	}

	/**
	 * Shows the contact's photo in the details page's image, from which the screen saves it.
	 */
	public static void retrieveContactPhoto(Activity activity, MyPagerAdapter adapter,
			FragmentYou1 fy1, Uri uriContact) {
		String contactId = retrieveContactId(activity, uriContact);
		if (contactId == null)
			return;
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				Long.parseLong(contactId));
		InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
				activity.getContentResolver(), contactUri);
		if (inputStream == null)
			return;
		Bitmap photo = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (photo != null)
			fy1.setPhoto(new BitmapDrawable(activity.getResources(), photo));
	}

	/**
	 * The picked contact's id, or null when the contact is not found.
	 */
	private static String retrieveContactId(Activity activity, Uri uriContact) {
		return retrieveContactColumn(activity, uriContact, ContactsContract.Contacts._ID);
	}

	/**
	 * One column of the picked contact's own row, or null when the contact is not found.
	 */
	private static String retrieveContactColumn(Activity activity, Uri uriContact, String column) {
		String value = null;
		Cursor cursor = activity.getContentResolver().query(uriContact,
				new String[] { column }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst())
				value = cursor.getString(0);
			cursor.close();
		}
		return value;
	}

	/**
	 * The non-empty values of one column in the contact's data rows of the given mime type, in
	 * the provider's order.
	 */
	private static ArrayList<String> retrieveData(Activity activity, Uri uriContact, String mimeType,
			String column) {
		ArrayList<String> values = new ArrayList<String>();
		String contactId = retrieveContactId(activity, uriContact);
		if (contactId == null)
			return values;
		ContentResolver resolver = activity.getContentResolver();
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { column },
				ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
				new String[] { contactId, mimeType }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String value = cursor.getString(0);
				if (value != null && !value.isEmpty())
					values.add(value);
			}
			cursor.close();
		}
		return values;
	}
}
