/*
 * Checks the daily reminder from end to end under Robolectric. It seeds two trees and three people
 * whose birth and death dates fall today or later, opens the tree list and taps the Brown row. It
 * then expects one repeating alarm aimed at MyBroadCastReceiver and fires it. Exactly two
 * notifications should follow, and tapping Ann's should open MainActivity on the Jones tree.
 * AsyncTask work waits on a paused executor until settle() runs it together with the main looper.
 */
package loka.newthoughts.familytree1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import loka.newthoughts.dbhelper.FTDBHelper;
import loka.newthoughts.dbhelper.tables.FamilyTreeListTable;
import loka.newthoughts.dbhelper.tables.PersonTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Holds every AsyncTask body until settle() runs it, so background loading happens only at
	 * chosen points.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	private Context context;

	@Before
	public void setUp() {
		// Without this override, AsyncTasks would not go through the paused executor and settle()
		// could not drain them.
		ShadowPausedAsyncTask.overrideExecutor(background);
		// Gives every data source an empty MediaInfo, so code that plays sound under the shadow
		// player finds info for it.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		context = RuntimeEnvironment.getApplication();
	}

	private void settle() {
		// The loop repeats while runAll() ran at least one task, because a finished task can post
		// main-thread work that queues another task.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}

	/** d/M/yyyy, as the date pickers write it, for today moved by the given days. */
	private static String date(int days, int year) {
		// Day and month come from today shifted by the given days, and the year is replaced, with
		// no zero padding; if today is day 5 of month 3, date(0, 1940) gives "5/3/1940".
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + year;
	}

	@Test
	public void dailyAlarmNotifiesBirthAndDeathDays() {
		SQLiteDatabase db = new FTDBHelper(context).getWritableDatabase();
		String uid = UUID.randomUUID().toString();
		new FamilyTreeListTable(db).updateFT("Brown", null, null, UUID.randomUUID().toString());
		// Ann is the person of the Jones tree and is born today, so she should get a birthday
		// notification.
		new FamilyTreeListTable(db).updateFT("Jones", "Ann", date(0, 1970), uid);
		PersonTable pt = new PersonTable(db);
		pt.updatePersonDetails("Ann", date(0, 1970), "Annie", "Female", null, null, null, null, null, null, null, null, uid);
		// a born-on date with one-digit day and month, never today
		String bobDob = date(0, 1940).equals("5/3/1940") ? "6/3/1940" : "5/3/1940";
		// The fifth argument, today in 2001, is Bob's death date, which should produce the
		// deathday notification.
		pt.updatePersonDetails("Bob", bobDob, "Bobby", "Male", date(0, 2001), null, null, null, null, null, null, null, uid);
		// Cid's birth and death fall 80 and 40 days ahead, never on today's day and month, so Cid
		// adds no notification and the count of two holds.
		pt.updatePersonDetails("Cid", date(80, 1990), "Ciddy", "Male", date(40, 2010), null, null, null, null, null, null, null, uid);

		// the trees are listed; the user last opened Brown
		ListActivity list = Robolectric.setupActivity(ListActivity.class);
		settle();
		ListView listView = (ListView) list.findViewById(R.id.familylistviewId);
		View brownRow = listView.getChildAt(0);
		assertEquals("Brown", ((TextView) brownRow.findViewById(R.id.nameTextViewId)).getText().toString());
		// Clicking the row layout is what the test expects to schedule the alarm checked next.
		brownRow.findViewById(R.id.familyListLayoutId).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The alarm repeats once a day and wakes the device at a wall-clock time.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Intent target = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyBroadCastReceiver.class.getName(), target.getComponent().getClassName());
		assertTrue(shadowOf(alarm.operation).isBroadcastIntent());

		// The shadow only sends the broadcast; settle() lets the receiver's background work post
		// the notifications.
		alarms.fireAlarm(alarm);
		settle();

		List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		List<String> texts = new ArrayList<>();
		for (Notification n : posted)
			texts.add(n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(2, posted.size());
		assertTrue(texts.contains(context.getString(R.string.notification_birthday, "Ann")));
		assertTrue(texts.contains(context.getString(R.string.notification_deathday, "Bob")));

		// The notification is found by its text, because the order of posting is not relied on.
		Notification annNote = posted.get(texts.indexOf(context.getString(R.string.notification_birthday, "Ann")));
		Intent tap = shadowOf(annNote.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
		settle();
		TextView you = (TextView) main.findViewById(R.id.mainImageViewId);
		TextView title = (TextView) main.getSupportActionBar().getCustomView().findViewById(R.id.title);
		// Only the "Annie - " prefix is checked, so the rest of the label may change freely.
		assertTrue(you.getText().toString().startsWith("Annie - "));
		assertEquals("Jones", title.getText().toString());
		// The saved tree switches to Jones even though Brown was the last one opened.
		assertEquals("Jones", context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("YOU_LIST_NAME", null));
	}
}
