/*
 * Static helpers for a family-tree Android app in four groups: resizing bitmaps and cropping them
 * into circles, building buttons, text views, layouts and table rows sized from screen metrics,
 * checking and comparing dd/MM/yyyy date strings, and ordering and merging person records. A
 * person reference travels as a "name:dob" string. sortBySexAndDOB, sortListByDOB and
 * mergeFamilies split it on ':' and pass the two parts to PersonTable as name and DOB. Children
 * lists are stored as one comma-joined string made by createChildrenForDB and split again by
 * createChildArrFromStr. mergeFamilies relies on matchFamilyMember to pair people by name and DOB,
 * then writes the merged values into both families' rows.
 */
package loka.newthoughts.familytree1.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import loka.newthoughts.dbhelper.Person;
import loka.newthoughts.dbhelper.tables.PersonTable;
import loka.newthoughts.familytree1.R;

/**
 * Holds only static methods and no fields, so each call works only from its arguments, the device
 * metrics and the PersonTable it opens on the database it is given.
 */
public class FTHelper {

	/**
	 * Copies the list into an array of the same size and order; an empty list gives a zero-length
	 * array.
	 */
	public static String[] toStringArr(ArrayList<String> list) {
		String[] strArr = new String[list.size()];
		for (int i = 0; i < strArr.length; i++) {
			strArr[i] = list.get(i);
		}
		return strArr;
	}

	/**
	 * Adds the elements in array order; a null entry is kept as a null element.
	 */
	public static ArrayList<String> toArrList(String[] list) {
		ArrayList<String> strArrList = new ArrayList<String>();
		for (String string : list) {
			strArrList.add(string);
		}
		return strArrList;
	}

	/**
	 * Joins the non-null, non-empty children with commas for storage, so ["a", null, "b"] becomes
	 * "a,b": index 1 is skipped and index 2 is the last index, so no comma follows it.
	 */
	public static String createChildrenForDB(ArrayList<String> children) {
		StringBuffer childrenForDb = new StringBuffer();
		String child;
		for (int i = 0; i < children.size(); i++) {
			child = children.get(i);
			if (child != null && !child.isEmpty()) {
				childrenForDb.append(child);
				// The test uses the position in the full list, not the count of entries kept so
				// far.
				if (i + 1 != children.size()) {
					childrenForDb.append(",");
				}
			}
		}
		return childrenForDb.toString();
	}

	public static String[] createChildArrFromStr(String childrenListStr) {

		// Undoes createChildrenForDB. String.split drops trailing empty strings, so "a,b" gives
		// [a, b], and an empty input gives a one-element array holding "".
		return childrenListStr.split(",");
	}

	/**
	 * Converts the provided bitmap into given width and
	 * height, and makes the new bitmap whether into oval or not.
	 *
	 * @param lBitmap
	 * @param newWidth
	 * @param newHeight
	 * @param makeOval
	 * @return
	 */
	public static Bitmap getResizeBitmap(Bitmap lBitmap, int newWidth,
										 int newHeight, boolean makeOval) {
		// Scales to exactly newWidth by newHeight, ignoring the source aspect ratio, then cuts out
		// the centred square whose side is the shorter dimension, so the result is square even
		// when the two sizes differ. Example: getImageWidth and getImageHeight give 300 and 510 at
		// density 2, so srcBmp is 300x510 and the crop is a 300x300 square taken from y = 255 -
		// 150 = 105.
		Bitmap dstBmp;
		int width = lBitmap.getWidth();
		int height = lBitmap.getHeight();
		// The cast makes this float division; with int division any shrink, such as 300 / 600,
		// would give a scale of 0.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap srcBmp = Bitmap.createBitmap(lBitmap, 0, 0, width, height,
				matrix, true);
		// For a wide or square image the crop is centred horizontally: a 600x300 image is cut from
		// x = 300 - 150 = 150, with side 300.
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {

			dstBmp = Bitmap
					.createBitmap(
							srcBmp, 											// source bitmap
							srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 	// x coordinate of the first pixel in source
							0, 													// y coordinate of the first pixel in source
							srcBmp.getHeight(), 								// width
							srcBmp.getHeight() 									// height
					);

		} else {

			// For a tall image the crop is centred vertically, and its side is the width.
			dstBmp = Bitmap
					.createBitmap(
							srcBmp, 											// source bitmap
							0, 													// x coordinate of the first pixel in source
							srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, 	// y coordinate of the first pixel in source
							srcBmp.getWidth(), 									// width
							srcBmp.getWidth() 									// height
					);
		}
		// The oval step runs after the square crop, so createOvalBitMap gets equal width and
		// height, and its width/2 radius reaches all four edges.
		if (makeOval)
			dstBmp = createOvalBitMap(dstBmp);
		return dstBmp;
	}

	/**
	 * Converts the provided bitmap into given width and
	 * height, and makes the new bitmap whether into oval or not.
	 *
	 * @param lBitmap
	 * @param newWidth
	 * @param newHeight
	 * @param makeOval
	 * @return
	 */
	public static Bitmap getResizeBitmapUp(Bitmap lBitmap, int newWidth,
										   int newHeight, boolean makeOval) {
		// Its body matches getResizeBitmap step for step, so both return the same kind of result
		// for the same arguments.
		Bitmap dstBmp;
		int width = lBitmap.getWidth();
		int height = lBitmap.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// RECREATE THE NEW BITMAP
		Bitmap srcBmp = Bitmap.createBitmap(lBitmap, 0, 0, width, height,
				matrix, true);
		if (srcBmp.getWidth() >= srcBmp.getHeight()) {

			dstBmp = Bitmap
					.createBitmap(
							srcBmp, 											// source bitmap
							srcBmp.getWidth() / 2 - srcBmp.getHeight() / 2, 	// x coordinate of the first pixel in source
							0, 													// y coordinate of the first pixel in source
							srcBmp.getHeight(), 								// width
							srcBmp.getHeight() 									// height
					);

		} else {

			dstBmp = Bitmap
					.createBitmap(
							srcBmp, 											// source bitmap
							0, 													// x coordinate of the first pixel in source
							srcBmp.getHeight() / 2 - srcBmp.getWidth() / 2, 	// y coordinate of the first pixel in source
							srcBmp.getWidth(), 									// width
							srcBmp.getWidth() 									// height
					);
		}
		if (makeOval)
			dstBmp = createOvalBitMap(dstBmp);
		return dstBmp;
	}

	/**
	 * Converts the provided bitmap to oval bitmap.
	 *
	 * @param bitmap
	 * @return
	 */
	public static Bitmap createOvalBitMap(Bitmap bitmap) {
		// Fills a circle with the source pixels on a new ARGB_8888 bitmap of the same size. The
		// CLAMP shader paints each source pixel at its own coordinates, and pixels outside the
		// circle keep the new bitmap's transparent start value. The centre is (width/2, height/2)
		// and the radius is width/2, using integer division, so a 301-pixel-wide input gets radius
		// 150.
		Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		Paint paint = new Paint();
		paint.setShader(shader);
		// Antialiasing blends the circle's edge pixels instead of leaving a stepped border.
		paint.setAntiAlias(true);
		Canvas c = new Canvas(circleBitmap);
		c.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
				bitmap.getWidth() / 2, paint);
		return circleBitmap;
	}

	/**
	 * Creates the button
	 *
	 * @param context
	 * @param database
	 * @param tagStr   The tag set on the button
	 * @return
	 */
	public static Button createFTButton(Context context,
			SQLiteDatabase database, String tagStr) {
		// Makes a square button whose side is 1/6 of the screen width in portrait and 1/12 when
		// width is at least height: 1080 wide in portrait gives 180 px, and 1920 wide in landscape
		// gives 160 px. tagStr is stored as the view tag and can be read back with getTag().
		Button button;
		int deviceWidth;
		int deviceHeight;
		ViewGroup.LayoutParams lp;
		button = new Button(context);
		button.setTag(tagStr);
		deviceWidth = DeviceInfo.getScreenWidth(context);
		deviceHeight = DeviceInfo.getScreenHeight(context);

		// Both sides come from the width, so the button stays square in both orientations.
		if (deviceWidth < deviceHeight)
			lp = new ViewGroup.LayoutParams(deviceWidth / 6, deviceWidth / 6);
		else
			lp = new ViewGroup.LayoutParams(deviceWidth / 12, deviceWidth / 12);
		button.setLayoutParams(lp);
		button.setBackgroundResource(R.drawable.roundedbutton);
		return button;
	}

	/**
	 * Creates the button
	 *
	 * @param context
	 * @param database
	 * @param tagStr   The tag set on the button
	 * @return
	 */
	public static Button createFTSiblingButton(Context context,
			SQLiteDatabase database, String tagStr) {
		// Same as createFTButton except that the portrait divisor is 7: a 1080-wide screen gives
		// 1080 / 7 = 154 px after integer division.
		Button button;
		int deviceWidth;
		int deviceHeight;
		ViewGroup.LayoutParams lp;
		button = new Button(context);
		button.setTag(tagStr);
		deviceWidth = DeviceInfo.getScreenWidth(context);
		deviceHeight = DeviceInfo.getScreenHeight(context);
		if (deviceWidth < deviceHeight)
			lp = new ViewGroup.LayoutParams(deviceWidth / 7, deviceWidth / 7);
		else
			lp = new ViewGroup.LayoutParams(deviceWidth / 12, deviceWidth / 12);
		button.setLayoutParams(lp);
		button.setBackgroundResource(R.drawable.roundedbutton);
		return button;
	}

	/**
	 * Creates the textview
	 *
	 * @param context
	 * @param database
	 * @return
	 */
	public static TextView createFTSiblingTextView(Context context,
			SQLiteDatabase database) {
		// Width and height both come from the screen width, 1/4 and 1/15: a 1080-wide screen gives
		// 270x72 px. Text size is picked in sp from the string DeviceInfo.getScreenSize returns,
		// compared ignoring case. Any value other than small, normal or large leaves the
		// TextView's default size.
		TextView tv;
		String screenSize;
		int textViewWidth, textViewHeight;
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		textViewWidth = DeviceInfo.getScreenWidth(context) / 4;
		textViewHeight = DeviceInfo.getScreenWidth(context) / 15;
		tv.setWidth(textViewWidth);
		tv.setHeight(textViewHeight);
		screenSize = DeviceInfo.getScreenSize(context);
		if (screenSize.equalsIgnoreCase("small")) {
			tv.setTextSize(8);
		} else if (screenSize.equalsIgnoreCase("normal")) {
			tv.setTextSize(10);
		} else if (screenSize.equalsIgnoreCase("large")) {
			tv.setTextSize(14);
		}
		tv.setTextColor(context.getResources().getColor(R.color.orangeRed));
		tv.setTypeface(Typeface.create("verdana", Typeface.NORMAL));
		return tv;
	}

	/**
	 * Creates the textview
	 *
	 * @param context
	 * @param database
	 * @return
	 */
	public static TextView createFTTextView(Context context,
			SQLiteDatabase database) {
		// Its body matches createFTSiblingTextView, so a change to one does not reach the other.
		TextView tv;
		String screenSize;
		int textViewWidth, textViewHeight;
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		textViewWidth = DeviceInfo.getScreenWidth(context) / 4;
		textViewHeight = DeviceInfo.getScreenWidth(context) / 15;
		tv.setWidth(textViewWidth);
		tv.setHeight(textViewHeight);
		screenSize = DeviceInfo.getScreenSize(context);
		if (screenSize.equalsIgnoreCase("small")) {
			tv.setTextSize(8);
		} else if (screenSize.equalsIgnoreCase("normal")) {
			tv.setTextSize(10);
		} else if (screenSize.equalsIgnoreCase("large")) {
			tv.setTextSize(14);
		}
		tv.setTextColor(context.getResources().getColor(R.color.orangeRed));
		tv.setTypeface(Typeface.create("verdana", Typeface.NORMAL));
		return tv;
	}

	/**
	 * Creates the linearlayout which has button and textview
	 *
	 * @param context
	 * @param button
	 * @param tView
	 * @return
	 */
	public static LinearLayout createNewSiblingLinearLayout(
			Context context, Button button, TextView tView) {
		// Stacks the button above the text view, with wrap_content on both axes so the block takes
		// only the size of its two children.
		LinearLayout llLocal;
		LayoutParams lp;
		llLocal = new LinearLayout(context);
		lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		llLocal.setLayoutParams(lp);
		llLocal.setOrientation(LinearLayout.VERTICAL);
		llLocal.addView(button);
		llLocal.addView(tView);
		return llLocal;
	}

	/**
	 * Creates the linearlayout which has button and textview
	 *
	 * @param context
	 * @param button
	 * @param tView
	 * @return
	 */
	public static LinearLayout createNewLinearLayout(Context context,
			Button button, TextView tView) {
		// Sets no layout params of its own, so the parent applies its default params when this is
		// added. It also gives 5 px of left and right padding, which the sibling variant does not.
		LinearLayout llLocal;
		llLocal = new LinearLayout(context);
		llLocal.setOrientation(LinearLayout.VERTICAL);
		llLocal.setPadding(5, 0, 5, 0);
		llLocal.addView(button);
		llLocal.addView(tView);
		return llLocal;
	}

	/**
	 * Gets the scaled pixels from the dp.
	 *
	 * @param context
	 * @param lDp
	 * @return
	 */
	public static int getDP(Context context, int lDp) {
		// Converts dp to px. Adding 0.5 before the int cast rounds to the nearest value for
		// positive input: 150 dp at density 1.5 is 225.0, giving 225, and at density 2.625 it is
		// 393.75, giving 394.
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixels = (int) (lDp * scale + 0.5f);
		return pixels;
	}

	/**
	 * Gets the fixed image width from the dp.
	 *
	 * @param context
	 * @return
	 */
	public static int getImageWidth(Context context) {
		// 150 dp converted to pixels for the current density.
		return getDP(context, 150);
	}

	/**
	 * Gets the fixed image height from the dp.
	 *
	 * @param context
	 * @return
	 */
	public static int getImageHeight(Context context) {
		int width = getImageWidth(context);
		// Height is 1.7 times the width, rounded: a width of 300 px gives 510 px.
		return (int) Math.round((width * 1.7));
	}

	/**
	 * Gets the fixed image width from the dp.
	 *
	 * @param context
	 * @return
	 */
	public static int getImageWidthUp(Context context) {
		// Returns the same value as getImageWidth.
		return getDP(context, 150);
	}

	/**
	 * Converts the provided date string to age.
	 *
	 * @param dob DOB in string format
	 * @return
	 */
	public static int getAge(String dob) {
		// Counts whole years: the year difference, less one when this year's birthday has not come
		// yet, checked by month and then by day. Example: a year difference of 30, the same month,
		// today on day 10 and birth day 15 gives 29. A string that does not parse returns 0, the
		// same as a birth under a year ago.
		int years = 0;

		SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
				Locale.US);
		// Non-lenient parsing rejects out-of-range fields, such as day 31 in month 02 or month 13,
		// instead of rolling them into a later month.
		sdfrmt.setLenient(false);
		Date dateOfBirth = null;
		try {
			dateOfBirth = sdfrmt.parse(dob);
		} catch (ParseException e) {
			e.printStackTrace();
			return years;
		}

		Calendar birthDay = Calendar.getInstance();
		birthDay.setTimeInMillis(dateOfBirth.getTime());
		long currentTime = System.currentTimeMillis();
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(currentTime);

		years = now.get(Calendar.YEAR) - birthDay.get(Calendar.YEAR);

		// Calendar.MONTH counts from zero on both sides, so comparing them directly gives the
		// right order.
		if (now.get(Calendar.MONTH) < birthDay.get(Calendar.MONTH)) {
			years--;
		} else if (now.get(Calendar.MONTH) == birthDay.get(Calendar.MONTH)) {
			if (now.get(Calendar.DATE) < birthDay.get(Calendar.DATE)) {
				years--;
			}
		}

		return years;
	}

	/**
	 * Converts the provided date string to age.
	 *
	 * @param dob DOB in string format
	 * @return
	 */
	public static int getRoundedAge(String dob) {
		// Divides the elapsed milliseconds by a 365-day year and rounds to the nearest year. So
		// 18.6 elapsed years gives 19, where getAge gives 18. Leap days are not taken out, so the
		// quotient runs slightly high: 40 real years, with about 10 leap days, come to about
		// 40.03. If parsing fails, d stays 0 and the result is 0.
		int age = 0;
		long d = 0;

		SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
				Locale.US);
		sdfrmt.setLenient(false);
		try {
			d = new Date().getTime() - sdfrmt.parse(dob).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Milliseconds in a 365-day year
		age = (int) Math.round(d / (double) (365L * 24 * 60 * 60 * 1000));

		return age;
	}

	/**
	 * Validates the provided date format
	 *
	 * @param pDate
	 * @return
	 */
	public static boolean validateDateFormat(String pDate) {

		// Returns false for null, empty or whitespace-only input; otherwise returns true only when
		// a strict dd/MM/yyyy parse succeeds.
		boolean isValid = false;
		if (pDate == null || pDate.trim().equals("")) {

		} else {
			SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
					Locale.US);
			sdfrmt.setLenient(false);
			try {
				sdfrmt.parse(pDate);
				isValid = true;
			} catch (ParseException e) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Validates the date format if date is not null
	 *
	 * @param pDate
	 * @return
	 */
	public static boolean validateDateFormatNotNull(String pDate) {

		// Unlike validateDateFormat, it starts at true, so null or blank input passes; only a
		// non-blank string that fails to parse gives false.
		boolean isValid = true;
		if (pDate == null || pDate.trim().equals("")) {

		} else {
			SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
					Locale.US);
			sdfrmt.setLenient(false);
			try {
				sdfrmt.parse(pDate);
				isValid = true;
			} catch (ParseException e) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Validates the provided date is before/equals to current date.
	 *
	 * @param pDate
	 * @return
	 */
	public static boolean validateCurrentDate(String pDate) {
		// Returns true only for a string that parses and is not later than today; null, blank or
		// unparseable input gives false.
		boolean isValid = false;
		if (pDate == null || pDate.trim().equals("")) {

		} else {
			SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
					Locale.US);
			sdfrmt.setLenient(false);
			Date dobDate;
			try {
				dobDate = sdfrmt.parse(pDate);
				Date today = new Date();
				// Formatting today and parsing it back drops the time of day, so both sides are
				// midnight values: today's date is not after it and passes, while tomorrow's
				// fails.
				Date todayInFormat = sdfrmt.parse(sdfrmt.format(today));
				if (!(dobDate.after(todayInFormat))) {
					isValid = true;
				}
			} catch (ParseException e) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Displays the toast message
	 *
	 * @param context
	 * @param toastMessage
	 */
	public static void toastMessage(Context context, String toastMessage) {

		// Inflates the popup layout with no parent, since the view goes to the Toast and is not
		// attached to a view hierarchy.
		LayoutInflater toastLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = toastLayoutInflater.inflate(
				R.layout.popup_toast, null, false);

		TextView toastMsgTextView = (TextView) popupView
				.findViewById(R.id.toastMessageId);

		// The message is wrapped in quotes with inner spaces, so "Saved" is shown as " Saved "
		// inside quote marks.
		toastMsgTextView.setText("\" " + toastMessage + " " + "\"");

		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_LONG);
		// Bottom-centre gravity with a 50 px y offset lifts the toast above the bottom edge.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 50);
		toast.setView(popupView);
		toast.show();
	}

	/**
	 * Sorts the list passed based on sex and DOB
	 *
	 * @param database
	 * @param unSortedChildList
	 * @return
	 */
	public static ArrayList<String> sortBySexAndDOB(SQLiteDatabase database,
			ArrayList<String> unSortedChildList, String uniqueId) {
		// Takes entries of the form "name:dob", looks up each one's sex in the person table of
		// family uniqueId, and returns the males and then the females, each group ordered by
		// sortListByDOB. An entry is left out if it is empty, has no ':', or has a sex that is
		// empty or neither Male nor Female (ignoring case), so the result can be shorter than the
		// input.
		PersonTable pt;
		String sex;
		pt = new PersonTable(database);
		ArrayList<String> sortedList = new ArrayList<String>();
		ArrayList<String> sortedMaleChildList;
		ArrayList<String> sortedFemaleChildList;
		ArrayList<String> maleList = new ArrayList<String>();
		ArrayList<String> femaleList = new ArrayList<String>();
		String child;
		String[] childKey;
		// Creating lists for male and female children
		for (int i = 0; i < unSortedChildList.size(); i++) {
			child = unSortedChildList.get(i);
			if (child != null && !child.isEmpty() && child.contains(":")) {
				childKey = child.split(":");
				sex = pt.getSex(childKey[0], childKey[1], uniqueId);
				if (sex != null && !sex.isEmpty()) {
					if (sex.equalsIgnoreCase("Male"))
						maleList.add(child);
					else if (sex.equalsIgnoreCase("Female"))
						femaleList.add(child);
				}
			}
		}
		// Calling sorting method for male and female children
		sortedMaleChildList = sortListByDOB(maleList);
		sortedFemaleChildList = sortListByDOB(femaleList);

		// The order of these two addAll calls is what puts the males before the females.
		sortedList.addAll(sortedMaleChildList);
		sortedList.addAll(sortedFemaleChildList);
		return sortedList;
	}

	/**
	 * Sorts the list based on DOB
	 *
	 * @param personList
	 * @return
	 */
	public static ArrayList<String> sortListByDOB(ArrayList<String> personList) {
		// Builds a list ordered from the latest DOB to the earliest. firstChildDob holds the DOB
		// of the entry most recently put at the end, which is the earliest so far. An entry dated
		// on or before it is added at the end and becomes the new tail; a later one goes through
		// insertInSortedList. Example with d1 < d2 < d3 and input d2, d3, d1: first [d2]; d3 is
		// later, so it is inserted before d2, giving [d3, d2]; d1 is not later than d2, so it is
		// added at the end, giving [d3, d2, d1].
		String firstChild;
		String child;
		String childDob;
		ArrayList<String> sortedList = new ArrayList<String>();
		String firstChildDob = null;
		// The first entry is added even without a ':'; its DOB is read only when it has one.
		if (personList != null && personList.size() > 0) {
			firstChild = personList.get(0);
			if (firstChild != null && !firstChild.isEmpty()
					&& firstChild.contains(":")) {
				firstChildDob = firstChild.split(":")[1];
			}
			sortedList.add(firstChild);
		}
		// Starts at 1 because index 0 is handled above. Later entries that are null, empty or have
		// no ':' are not added.
		for (int i = 1; i < personList.size(); i++) {
			child = personList.get(i);
			if (child != null && !child.isEmpty() && child.contains(":")) {
				childDob = child.split(":")[1];
				// Equal dates give 0 and take the append branch, so entries with the same DOB keep
				// their input order.
				if (compareDates(childDob, firstChildDob) > 0) {
					sortedList = insertInSortedList(sortedList, child);
				} else {
					sortedList.add(child);
					firstChildDob = childDob;
				}
			}
		}
		return sortedList;
	}

	/**
	 * Inserts the child into the sorted list based on DOB
	 *
	 * @param sortedList
	 * @param child
	 * @return
	 */
	private static ArrayList<String> insertInSortedList(
			ArrayList<String> sortedList, String child) {
		// Inserts the child before the first entry whose DOB is earlier than the child's, which
		// keeps the latest-first order. If there is no such entry, the child goes at the end. It
		// changes the list it is given and returns that same list.
		boolean inserted;
		String oneChild;
		String childDob = null;
		String oneChildDob;
		inserted = false;

		if (child != null && !child.isEmpty() && child.contains(":")) {
			childDob = child.split(":")[1];
		}

		for (int i = 0; i < sortedList.size(); i++) {
			oneChild = sortedList.get(i);
			if (oneChild != null && !oneChild.isEmpty()
					&& oneChild.contains(":")) {
				oneChildDob = oneChild.split(":")[1];
				if (compareDates(oneChildDob, childDob) < 0) {
					sortedList.add(i, child);
					inserted = true;
					// Adding at i shifts the later entries up by one; the break stops the loop
					// before it can reach the shifted entries or insert the child again.
					break;
				}
			}
		}
		if (!inserted)
			sortedList.add(child);
		return sortedList;
	}

	/**
	 * Compare the dates 1st. Date 2nd. Date
	 *
	 * @param firstDate
	 * @param secondDate
	 * @return
	 */
	private static int compareDates(String firstDate, String secondDate) {
		// Parses both strings strictly and compares them as Calendars: the result is negative when
		// the first is earlier, zero when they are equal and positive when it is later. A string
		// that fails to parse leaves its Calendar at the current time set by getInstance, so it
		// compares as now.
		Calendar firstCalander = GregorianCalendar.getInstance();
		SimpleDateFormat sdfrmt = new SimpleDateFormat("dd/MM/yyyy",
				Locale.US);
		sdfrmt.setLenient(false);

		try {
			firstCalander.setTime(sdfrmt.parse(firstDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar secondCalander = GregorianCalendar.getInstance();
		sdfrmt.setLenient(false);

		try {
			secondCalander.setTime(sdfrmt.parse(secondDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Calendar.compareTo compares the two millisecond time values.
		int flag = firstCalander.compareTo(secondCalander);

		return flag;
	}

	/**
	 * Draws a horizontal line.
	 *
	 * @param context
	 * @return
	 */
	public static TableRow drawLine(Context context) {

		// Returns a row of three 1-pixel gray views, one for each column of the three-column
		// header from createTableHeader. Each has MATCH_PARENT width, so together they read as one
		// unbroken divider across the table.
		TableRow line = new TableRow(context);
		line.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		View v1 = new View(context);
		v1.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		v1.setBackgroundColor(Color.rgb(151, 151, 151));
		line.addView(v1);
		View v2 = new View(context);
		v2.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		v2.setBackgroundColor(Color.rgb(151, 151, 151));
		line.addView(v2);
		View v3 = new View(context);
		v3.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, 1));
		v3.setBackgroundColor(Color.rgb(151, 151, 151));
		line.addView(v3);
		return line;
	}

	/**
	 * Creates the header row
	 *
	 * @param context
	 * @return
	 */
	public static TableRow createTableHeader(Context context, int width) {
		// Sets three column widths of 3/4, 2 and 5/4 of width, 4 widths in total: width 100 gives
		// 75, 200 and 125 px. Integer division applies, so width 10 gives 8, 20 and 12.
		TextView tv1, tv2, tv3;
		TableRow th;
		TableRow.LayoutParams lph;
		th = new TableRow(context);
		lph = new TableRow.LayoutParams();
		th.setBackgroundResource(R.color.snowwhite);

		tv1 = new TextView(context);
		tv1.setText("#");
		tv1.setTextAppearance(context, R.style.listHeaderStyle);
		tv1.setGravity(Gravity.CENTER_HORIZONTAL);
		tv1.setWidth(width - width / 4);
		lph.topMargin = 15;
		lph.bottomMargin = 15;
		tv1.setLayoutParams(lph);
		th.addView(tv1);

		tv2 = new TextView(context);
		tv2.setTextAppearance(context, R.style.listHeaderStyle);
		tv2.setText("Family Name");
		tv2.setWidth(width * 2);
		// A new LayoutParams object per cell is needed because a view keeps the object it is
		// given; changing the old one here would also give tv1 the 15-pixel left margin.
		lph = new TableRow.LayoutParams();
		lph.leftMargin = 15;
		lph.topMargin = 15;
		lph.bottomMargin = 20;
		tv2.setLayoutParams(lph);
		th.addView(tv2);

		tv3 = new TextView(context);
		tv3.setTextAppearance(context, R.style.listHeaderStyle);
		tv3.setText("Members");
		tv3.setWidth(width + width / 4);
		tv3.setGravity(Gravity.CENTER_HORIZONTAL);
		lph = new TableRow.LayoutParams();
		lph.leftMargin = 0;
		lph.topMargin = 15;
		lph.bottomMargin = 15;

		tv3.setLayoutParams(lph);
		th.addView(tv3);

		return th;
	}

	/**
	 * Finds out the person from list A and list B matching and merges the
	 * details of both and returns in an ArrayList format..
	 *
	 * @param familyListA
	 * @param familyListB
	 * @return
	 */
	public static ArrayList<Person> matchFamilyMember(
			List<Person> familyListA, List<Person> familyListB) {
		// Pairs each person in A with each person in B whose name and DOB strings are exactly
		// equal, case-sensitive. For each pair, A's Person object is filled in and added: children
		// are joined, and for every other field A's non-empty value is kept, otherwise B's is
		// taken. A person in A matching k people in B is added k times. Nothing is written to the
		// database here.
		ArrayList<Person> listOfMatchedPersons = new ArrayList<Person>();
		Person personFromFamilyA;
		Person personFromFamilyB;
		Person matchFound;
		String personNameA;
		String personNameB;
		ArrayList<String> childListA;
		ArrayList<String> childListB;
		String child;
		String spouseA;
		String spouseB;
		String fatherA;
		String fatherB;
		String motherA;
		String motherB;
		String dodA;
		String dodB;
		byte[] photoA;
		byte[] photoB;
		String emailA;
		String emailB;
		String phone1A;
		String phone1B;
		String phone2A;
		String phone2B;
		String addressA;
		String addressB;
		String hobbiesA;
		String hobbiesB;
		String descA;
		String descB;
		for (int index = 0; index < familyListA.size(); index++) {
			personFromFamilyA = familyListA.get(index);
			for (int j = 0; j < familyListB.size(); j++) {
				personFromFamilyB = familyListB.get(j);
				if (personFromFamilyA
						.getPersonName()
						.equals(personFromFamilyB.getPersonName())
						&& personFromFamilyA.getDob().equals(
								personFromFamilyB.getDob())) {
					// matchFound is A's own object, not a copy, so the setters below change the
					// Person held in familyListA.
					matchFound = personFromFamilyA;

					personNameA = personFromFamilyA.getPersonName();
					personNameB = personFromFamilyB.getPersonName();
					childListA = personFromFamilyA.getChildren();
					if (childListA == null)
						childListA = new ArrayList<String>();
					childListB = personFromFamilyB.getChildren();
					if (childListB == null)
						childListB = new ArrayList<String>();
					if (personNameA != null && !personNameA.isEmpty()
							&& personNameB != null && !personNameB.isEmpty()) {
						// When A has children, A's missing ones are added after B's in B's list;
						// otherwise B's children go into A's list. Example: A [c1, c2] and B [c2,
						// c3] give [c2, c3, c1].
						if (childListA.size() > 0) {
							// List of children to whom this person is father or
							// mother
							for (int k = 0; k < childListA.size(); k++) {
								child = childListA.get(k);
								// contains uses String.equals, so a "name:dob" key present in both
								// lists appears only once.
								if (!childListB.contains(child))
									childListB.add(child);
							}
							matchFound.setChildren(childListB);
						} else if (childListB.size() > 0) {
							// List of children to whom this person is father or
							// mother
							for (int k = 0; k < childListB.size(); k++) {
								child = childListB.get(k);
								if (!childListA.contains(child))
									childListA.add(child);
							}
							matchFound.setChildren(childListA);
						}
					}

					spouseA = personFromFamilyA.getSpouse();
					spouseB = personFromFamilyB.getSpouse();
					fatherA = personFromFamilyA.getFather();
					fatherB = personFromFamilyB.getFather();
					motherA = personFromFamilyA.getMother();
					motherB = personFromFamilyB.getMother();

					// A's value wins when it is non-empty and B's fills the gap; when both are
					// empty, A's value stays as it was.
					if (spouseA != null && !spouseA.isEmpty())
						matchFound.setSpouse(spouseA);
					else if (spouseB != null && !spouseB.isEmpty())
						matchFound.setSpouse(spouseB);

					if (fatherA != null && !fatherA.isEmpty())
						matchFound.setFather(fatherA);
					else if (fatherB != null && !fatherB.isEmpty())
						matchFound.setFather(fatherB);

					if (motherA != null && !motherA.isEmpty())
						matchFound.setMother(motherA);
					else if (motherB != null && !motherB.isEmpty())
						matchFound.setMother(motherB);

					dodA = personFromFamilyA.getDod();
					dodB = personFromFamilyB.getDod();
					if (dodA != null && !dodA.isEmpty())
						matchFound.setDod(dodA);
					else if (dodB != null && !dodB.isEmpty())
						matchFound.setDod(dodB);

					photoA = personFromFamilyA.getPhoto();
					photoB = personFromFamilyB.getPhoto();
					// A photo counts as present only when its byte array holds at least one byte.
					if (photoA != null && photoA.length > 0)
						matchFound.setPhoto(photoA);
					else if (photoB != null && photoB.length > 0)
						matchFound.setPhoto(photoB);

					emailA = personFromFamilyA.getEmail();
					emailB = personFromFamilyB.getEmail();
					if (emailA != null && !emailA.isEmpty())
						matchFound.setEmail(emailA);
					else if (emailB != null && !emailB.isEmpty())
						matchFound.setEmail(emailB);

					phone1A = personFromFamilyA.getPhone1();
					phone1B = personFromFamilyB.getPhone1();
					if (phone1A != null && !phone1A.isEmpty())
						matchFound.setPhone1(phone1A);
					else if (phone1B != null && !phone1B.isEmpty())
						matchFound.setPhone1(phone1B);

					phone2A = personFromFamilyA.getPhone2();
					phone2B = personFromFamilyB.getPhone2();
					if (phone2A != null && !phone2A.isEmpty())
						matchFound.setPhone2(phone2A);
					else if (phone2B != null && !phone2B.isEmpty())
						matchFound.setPhone2(phone2B);

					addressA = personFromFamilyA.getAddress();
					addressB = personFromFamilyB.getAddress();
					if (addressA != null && !addressA.isEmpty())
						matchFound.setAddress(addressA);
					else if (addressB != null && !addressB.isEmpty())
						matchFound.setAddress(addressB);

					hobbiesA = personFromFamilyA.getHobbies();
					hobbiesB = personFromFamilyB.getHobbies();
					if (hobbiesA != null && !hobbiesA.isEmpty())
						matchFound.setHobbies(hobbiesA);
					else if (hobbiesB != null && !hobbiesB.isEmpty())
						matchFound.setHobbies(hobbiesB);

					descA = personFromFamilyA.getDesc();
					descB = personFromFamilyB.getDesc();
					if (descA != null && !descA.isEmpty())
						matchFound.setDesc(descA);
					else if (descB != null && !descB.isEmpty())
						matchFound.setDesc(descB);

					listOfMatchedPersons.add(matchFound);
				}
			}
		}

		return listOfMatchedPersons;
	}

	/**
	 * Merges the families by linking all together
	 *
	 * @param database
	 * @param familyListA
	 * @param familyListB
	 * @return
	 */
	public static boolean mergeFamilies(SQLiteDatabase database,
			List<Person> familyListA, List<Person> familyListB) {

		// Writes the merged data for each matched person into both families' rows, gives the same
		// children to that person's spouse, fills each child's missing parent from the other
		// parent's spouse, and then copies members across the two families. Returns the status set
		// by the last matched element: true when it was non-null, and false when nothing matched.
		PersonTable pt;
		ArrayList<Person> listOfMatchedPersons;
		Person matchFound;
		String lSpouse;
		String[] lSpouseKey;
		String lFather;
		String[] lFatherKey;
		String lMother;
		String[] lMotherKey;
		String llSpouse;
		String[] lChildKey;
		ArrayList<String> lChildList;
		String lChild;
		boolean status = false;

		pt = new PersonTable(database);

		// A family is identified by the uniqueId of the first Person in its list. Any match needs
		// one element in each list, so get(0) below has an element whenever the loop body runs.
		listOfMatchedPersons = matchFamilyMember(familyListA, familyListB);
		for (int i = 0; i < listOfMatchedPersons.size(); i++) {
			matchFound = listOfMatchedPersons.get(i);
			// Update all the details of the person in self, spouse, father
			// and mother
			if (matchFound != null) {
				// Spouse, father, mother and children are each written only when non-empty, so an
				// empty merged value never replaces a stored one.
				if (matchFound.getSpouse() != null
						&& !matchFound.getSpouse().isEmpty()) {
					pt.updateSpouse(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getSpouse(),
							familyListA.get(0).getUniqueId());
					pt.updateSpouse(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getSpouse(),
							familyListB.get(0).getUniqueId());
				}
				if (matchFound.getFather() != null
						&& !matchFound.getFather().isEmpty()) {
					pt.updateFather(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getFather(),
							familyListA.get(0).getUniqueId());
					pt.updateFather(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getFather(),
							familyListB.get(0).getUniqueId());
				}
				if (matchFound.getMother() != null
						&& !matchFound.getMother().isEmpty()) {
					pt.updateMother(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getMother(),
							familyListA.get(0).getUniqueId());
					pt.updateMother(matchFound.getPersonName(),
							matchFound.getDob(), matchFound.getMother(),
							familyListB.get(0).getUniqueId());
				}
				if (matchFound.getChildren() != null
						&& !matchFound.getChildren().isEmpty()) {
					// Children are turned into a comma-joined string by createChildrenForDB before
					// being stored.
					pt.updateChildren(matchFound.getPersonName(),
							matchFound.getDob(),
							createChildrenForDB(matchFound.getChildren()),
							familyListA.get(0).getUniqueId());
					pt.updateChildren(matchFound.getPersonName(),
							matchFound.getDob(),
							createChildrenForDB(matchFound.getChildren()),
							familyListB.get(0).getUniqueId());
				}
				// The spouse is read back from the database, A first and then B, so a spouse
				// stored in only one family is still found.
				lSpouse = pt.getSpouse(matchFound.getPersonName(),
						matchFound.getDob(), familyListA.get(0).getUniqueId());
				if (lSpouse == null || lSpouse.isEmpty())
					lSpouse = pt.getSpouse(matchFound.getPersonName(),
							matchFound.getDob(), familyListB.get(0)
									.getUniqueId());
				if (lSpouse != null
						&& !lSpouse.isEmpty()
						&& (matchFound.getChildren() != null && matchFound
								.getChildren().size() > 0)) {
					// To get the spouse details and update with same children
					// which was updated above
					lSpouseKey = lSpouse.split(":");
					pt.updateChildren(lSpouseKey[0], lSpouseKey[1],
							createChildrenForDB(matchFound.getChildren()),
							familyListA.get(0).getUniqueId());
					pt.updateChildren(lSpouseKey[0], lSpouseKey[1],
							createChildrenForDB(matchFound.getChildren()),
							familyListB.get(0).getUniqueId());
				}
				// To update the children details of the matched person
				lChildList = pt.getChildren(matchFound.getPersonName(),
						matchFound.getDob(), familyListA.get(0).getUniqueId());
				if (lChildList == null || lChildList.size() == 0)
					lChildList = pt.getChildren(matchFound.getPersonName(),
							matchFound.getDob(), familyListB.get(0)
									.getUniqueId());
				pt.updatePersonDetails(matchFound.getPersonName(),
						matchFound.getDob(), matchFound.getShortName(),
						matchFound.getSex(), matchFound.getDod(),
						matchFound.getPhoto(), matchFound.getEmail(),
						matchFound.getPhone1(), matchFound.getPhone2(),
						matchFound.getAddress(), matchFound.getHobbies(),
						matchFound.getDesc(), familyListA.get(0).getUniqueId());
				pt.updatePersonDetails(matchFound.getPersonName(),
						matchFound.getDob(), matchFound.getShortName(),
						matchFound.getSex(), matchFound.getDod(),
						matchFound.getPhoto(), matchFound.getEmail(),
						matchFound.getPhone1(), matchFound.getPhone2(),
						matchFound.getAddress(), matchFound.getHobbies(),
						matchFound.getDesc(), familyListB.get(0).getUniqueId());
				// For each child "name:dob", father and mother are each looked up in A and then in
				// B.
				for (int m = 0; m < lChildList.size(); m++) {
					lChild = lChildList.get(m);
					if (lChild != null && lChild.contains(":")) {
						lChildKey = lChild.split(":");
						lFather = pt.getFather(lChildKey[0], lChildKey[1],
								familyListA.get(0).getUniqueId());
						if (lFather == null || lFather.isEmpty())
							lFather = pt.getFather(lChildKey[0], lChildKey[1],
									familyListB.get(0).getUniqueId());
						lMother = pt.getMother(lChildKey[0], lChildKey[1],
								familyListA.get(0).getUniqueId());
						if (lMother == null || lMother.isEmpty())
							lMother = pt.getMother(lChildKey[0], lChildKey[1],
									familyListB.get(0).getUniqueId());
						// When only the mother is known, the father is taken to be the mother's
						// spouse, looked up in A and then B; the next block does the reverse.
						// Example: a child with mother M, whose spouse is F, gets father F.
						if ((lFather == null || lFather.isEmpty())
								&& (lMother != null && !lMother.isEmpty())) {
							lMotherKey = lMother.split(":");
							llSpouse = pt.getSpouse(lMotherKey[0],
									lMotherKey[1], familyListA.get(0)
											.getUniqueId());
							if (llSpouse == null || llSpouse.isEmpty())
								llSpouse = pt.getSpouse(lMotherKey[0],
										lMotherKey[1], familyListB.get(0)
												.getUniqueId());
							if (llSpouse != null && !llSpouse.isEmpty())
								lFather = llSpouse;
						}
						// This check sees the father value the block above may have just filled
						// in; if both parents were empty, nothing changes.
						if ((lMother == null || lMother.isEmpty())
								&& (lFather != null && !lFather.isEmpty())) {
							lFatherKey = lFather.split(":");
							llSpouse = pt.getSpouse(lFatherKey[0],
									lFatherKey[1], familyListA.get(0)
											.getUniqueId());
							if (llSpouse == null || llSpouse.isEmpty())
								llSpouse = pt.getSpouse(lFatherKey[0],
										lFatherKey[1], familyListB.get(0)
												.getUniqueId());
							if (llSpouse != null && !llSpouse.isEmpty())
								lMother = llSpouse;
						}
						// Both parent values go to both families even when one is still empty or
						// null.
						pt.updateFather(lChildKey[0], lChildKey[1], lFather,
								familyListA.get(0).getUniqueId());
						pt.updateFather(lChildKey[0], lChildKey[1], lFather,
								familyListB.get(0).getUniqueId());
						pt.updateMother(lChildKey[0], lChildKey[1], lMother,
								familyListA.get(0).getUniqueId());
						pt.updateMother(lChildKey[0], lChildKey[1], lMother,
								familyListB.get(0).getUniqueId());
					}
				}
				// Re-fetch the updated FamilyListB and add new members if any
				familyListB = pt.getAllPersons(familyListB.get(0)
						.getUniqueId());
				// The loop walks a copy of the list that was read.
				List<Person> tempListB = new ArrayList<Person>(familyListB);
				for (int p = 0; p < tempListB.size(); p++) {
					pt.insertPerson(tempListB.get(p).getPersonName(), tempListB
							.get(p).getDob(), tempListB.get(p).getShortName(),
							tempListB.get(p).getSex(), tempListB.get(p)
									.getDod(), tempListB.get(p).getPhoto(),
							tempListB.get(p).getEmail(), tempListB.get(p)
									.getPhone1(),
							tempListB.get(p).getPhone2(), tempListB.get(p)
									.getAddress(), tempListB.get(p).getHobbies(),
							tempListB.get(p).getDesc(), tempListB.get(p)
									.getSpouse(), tempListB.get(p).getFather(),
							tempListB.get(p).getMother(), tempListB.get(p)
									.getChildren(), familyListA.get(0)
									.getUniqueId());
				}
				// Re-fetch the updated FamilyListA and add new members if any
				familyListA = pt.getAllPersons(familyListA.get(0)
						.getUniqueId());
				List<Person> tempListA = new ArrayList<Person>(familyListA);
				for (int q = 0; q < tempListA.size(); q++) {
					pt.insertPerson(tempListA.get(q).getPersonName(), tempListA
							.get(q).getDob(), tempListA.get(q).getShortName(),
							tempListA.get(q).getSex(), tempListA.get(q)
									.getDod(), tempListA.get(q).getPhoto(),
							tempListA.get(q).getEmail(), tempListA.get(q)
									.getPhone1(),
							tempListA.get(q).getPhone2(), tempListA.get(q)
									.getAddress(), tempListA.get(q).getHobbies(),
							tempListA.get(q).getDesc(), tempListA.get(q)
									.getSpouse(), tempListA.get(q).getFather(),
							tempListA.get(q).getMother(), tempListA.get(q)
									.getChildren(), familyListB.get(0)
									.getUniqueId());
				}
				// status is overwritten on every pass, so only the last matched element decides
				// the return value.
				status = true;
			} else
				status = false;
		}
		return status;
	}

	/**
	 * Escape the string by replacing ' with two '' for use in SQL strings
	 *
	 * @param data
	 * @return
	 */
	public static String escapeStr(String data) {
		// Doubles each single quote and trims, so " it's " becomes "it''s". replaceAll takes a
		// regex, but a single quote has no special meaning there and matches itself. Null is
		// returned unchanged.
		return data != null ? data.replaceAll("\'", "\'\'").trim() : data;
	}

	/**
	 * Unescape the string by replacing '' with one '
	 *
	 * @param data
	 * @return
	 */
	public static String unescapeStr(String data) {
		// Reverses escapeStr, so "it''s" becomes "it's". It also trims, so leading and trailing
		// spaces do not survive a round trip.
		return data != null ? data.replaceAll("\'\'", "\'").trim() : data;
	}

	/**
	 * Loads the font from the app's assets on every call. A span built from it covers the whole
	 * title, 0 to length, and the inclusive flag makes text added at either end take the span too.
	 * The menu item's title is then replaced with this spanned copy.
	 */
	public static void applyFontToMenuItem(Context context, MenuItem mi) {
		Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Raleway-SemiBold.ttf");
		SpannableString mNewTitle = new SpannableString(mi.getTitle());
		CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", font);
		mNewTitle.setSpan(customTypefaceSpan, 0, mNewTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		mi.setTitle(mNewTitle);
	}

}
