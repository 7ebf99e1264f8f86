/*
 * Exercises push notifications, topic subscriptions and the carry-over of an older install's
 * settings against the app's own classes. push turns a sender topic and key-value pairs into a
 * RemoteMessage for the one NotifFirebaseMsgService built in setUp; posted reads back what
 * BaseNotificationManager holds, where the notification id is the kind: 0 technical, 1
 * fundamental, 2 video, 3 calendar. tap fires a notification's content intent and returns the
 * activity intent that results. Topic checks read the FirebaseMessaging client's pending operation
 * queue by reflection and compare it with a snapshot taken just before each action. The import
 * tests write a SQLite file in the old layout and then run the app start or the import manager.
 */
package com.wellelia.main.code.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.activity.ViewAnalyticsRouterActivity;
import com.wellelia.main.activity.ViewVideoAnalyticsRouterActivity;
import com.wellelia.main.code.interfaces.IAccountsController;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.XamarinImportManager;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.utils.BaseNotificationManager;
import com.wellelia.main.code.utils.LangUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Pushes as FCM hands them to the app's service, taps and swipes on what it posts, topic
 * subscriptions through the real FirebaseMessaging client, and the import of an older install's
 * settings at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NotificationJobsTest {
    private Application app;
    private NotifFirebaseMsgService service;
    /**
     * The language suffix of every topic name, read once so expected topics follow whatever
     * language the app starts in.
     */
    private String lang;

    @Before
    public void setUp() {
        AppDriver.reset();
        app = RuntimeEnvironment.getApplication();
        // Histories for all four kinds are cleared, so stacked lines from an earlier test never
        // show up in this one's groups.
        for (int type = 0; type < 4; type++) NotifFirebaseMsgService.cleanHistory(type);
        // Cancelling everything keeps counts such as the six notifications below exact.
        BaseNotificationManager.get().cancelAll();
        // Built and created once per test; every push goes through this instance.
        service = Robolectric.buildService(NotifFirebaseMsgService.class).create().get();
        lang = LangUtilities.getLang();
    }

    @Test
    public void pushOfEachKindIsPostedOnItsChannel() {
        push("/topics/release-tech-en", "id", "102", "message", "GBP/USD breakout");
        push("/topics/release-fund-en", "id", "101", "message", "EUR/USD range");
        push("/topics/release-video-en", "id", "201", "message", "Weekly outlook", "video_id", "vid0001");
        push("/topics/release-calendar-60m-en", "id", "9", "message", "Payrolls", "created_at", "2026-01-02 14:05:00");
        push("/topics/release-custom-en", "title", "Offer", "message", "First", "url", "https://broker.example/");
        push("/topics/release-custom-en", "title", "Offer", "message", "Second");

        // Channel suffixes and title strings are indexed by kind, matching the notification ids
        // that posted looks up.
        String[] channels = {"tech", "fund", "video", "calendar"};
        int[] labels = {R.string.tech_analysis, R.string.fund_analysis, R.string.video_analytics, R.string.calendar};
        for (int type = 0; type < 4; type++) {
            Notification n = posted(type);
            assertEquals("com.wellelia.main." + channels[type], n.getChannelId());
            assertEquals(app.getString(labels[type]), n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertEquals("GBP/USD breakout", text(posted(0)));
        // A calendar line puts the hour and minute of created_at before the message.
        assertEquals("14:05 Payrolls", text(posted(3)));

        List<Notification> all = shadowOf(BaseNotificationManager.get()).getAllNotifications();
        // Four kinds plus two custom notifications make six: custom pushes are posted separately,
        // not stacked into one group, even with the same title.
        assertEquals(6, all.size());
        int customs = 0;
        for (Notification n : all) {
            if (!n.getChannelId().endsWith(".custom")) continue;
            customs++;
            assertEquals("Offer", n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertEquals(2, customs);
    }

    @Test
    public void kindComesFromTheTopicAndGroupsStackUpToTen() {
        // "fund" is checked before "video"; a topic naming no kind is technical.
        push("/topics/release-fund-video-en", "id", "1", "message", "Both");
        push("/topics/other", "id", "2", "message", "Plain");
        // The topic names both "fund" and "video" and lands on fund, so the order of the checks
        // decides such ties.
        assertEquals("com.wellelia.main.fund", posted(1).getChannelId());
        assertEquals("com.wellelia.main.tech", posted(0).getChannelId());
        // Without a message or a sender nothing is posted.
        push("/topics/release-video-en", "id", "3");
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("message", "No sender").build());
        // Still 2: the video push without a message and the message without a sender both posted
        // nothing.
        assertEquals(2, shadowOf(BaseNotificationManager.get()).getAllNotifications().size());

        // Ids 3 to 12 add ten lines to the technical group, which already holds "Plain" from the
        // topic naming no kind, eleven entries in all.
        for (int i = 3; i <= 12; i++) push("/topics/release-tech-en", "id", "" + i, "message", "Tech " + i);
        // A repeated id adds no line; had it been stacked, "Tech 12 again" would head the list.
        push("/topics/release-tech-en", "id", "12", "message", "Tech 12 again");
        CharSequence[] lines = posted(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The cap keeps the ten newest, newest first, so "Plain" is dropped and "Tech 3" comes
        // last; the summary text counts the ten lines kept.
        assertEquals(10, lines.length);
        assertEquals("Tech 12", lines[0].toString());
        assertEquals("Tech 3", lines[9].toString());
        assertEquals(app.getString(R.string.new_analytics_count, 10), text(posted(0)));

        push("/topics/release-calendar-60m-en", "id", "20", "message", "CPI", "created_at", "2026-01-02 09:30:00");
        push("/topics/release-calendar-60m-en", "id", "21", "message", "GDP", "created_at", "2026-01-02 10:00:00");
        // Calendar lines are ordered newest first too: GDP, pushed after CPI, heads the list, and
        // the summary counts two events.
        lines = posted(3).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("10:00 GDP", lines[0].toString());
        assertEquals("09:30 CPI", lines[1].toString());
        assertEquals(app.getString(R.string.new_events_count, 2), text(posted(3)));
    }

    @Test
    public void tappingANotificationOpensWhatItNames() throws Exception {
        logIn();
        push("/topics/release-tech-en", "id", "102", "message", "GBP/USD breakout");
        // A group holding a single item opens that item directly.
        Intent opened = tap(posted(0));
        assertEquals(ViewAnalyticsRouterActivity.class.getName(), opened.getComponent().getClassName());
        // The technical item travels under externalId, while the video item below uses id and
        // videoId.
        assertEquals("102", opened.getStringExtra("externalId"));
        Activity item = AppDriver.start(opened).get();
        // The opened screen loads item 102 from the stub and must show its full text, not only the
        // notification's line.
        AppDriver.waitFor(() -> AppDriver.shows(item.getWindow().getDecorView(), "GBP/USD: a breakout above the channel is in play"));

        push("/topics/release-video-en", "id", "201", "message", "Weekly outlook", "video_id", "vid0001");
        // posted(2) is the video group; the technical notification stays posted alongside it.
        opened = tap(posted(2));
        assertEquals(ViewVideoAnalyticsRouterActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", opened.getStringExtra("id"));
        assertEquals("vid0001", opened.getStringExtra("videoId"));

        push("/topics/release-calendar-60m-en", "id", "9", "message", "Payrolls", "created_at", "2026-01-02 14:05:00");
        // A single calendar item opens the home router at tab 6 instead of an item screen.
        assertEquals(6, homeTab(tap(posted(3))));

        // Several stacked lines open the kind's list tab, and the tap starts a new group.
        push("/topics/release-fund-en", "id", "101", "message", "EUR/USD range");
        push("/topics/release-fund-en", "id", "103", "message", "USD/JPY firms");
        // Two stacked fund lines open the home router at the fund list, tab 2.
        assertEquals(2, homeTab(tap(posted(1))));
        push("/topics/release-fund-en", "id", "105", "message", "Next");
        // The tap restarted the group, so the next push stands alone and its text is the message
        // rather than a count.
        assertEquals("Next", text(posted(1)));

        // Cleared so onlyPosted sees just the custom notification that follows.
        BaseNotificationManager.get().cancelAll();
        push("/topics/release-custom-en", "title", "Offer", "message", "Site", "url", "https://broker.example/offer/");
        opened = tap(onlyPosted());
        // A custom push with a url opens it through ACTION_VIEW, with that address as the intent's
        // data.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://broker.example/offer/", opened.getDataString());
        BaseNotificationManager.get().cancelAll();
        push("/topics/release-custom-en", "title", "Offer", "message", "No link");
        opened = tap(onlyPosted());
        assertEquals(HomeRouterActivity.class.getName(), opened.getComponent().getClassName());
        // Without a url the tap lands on home with no tab chosen.
        assertFalse(opened.hasExtra("_tabIndex"));
    }

    @Test
    public void swipingAGroupAwayStartsANewGroup() throws Exception {
        push("/topics/release-tech-en", "id", "1", "message", "One");
        push("/topics/release-tech-en", "id", "2", "message", "Two");
        // Two pushes stack into two lines before the swipe.
        assertEquals(2, posted(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Sending the delete intent is what happens when the notification is swiped away; the
        // short idle lets its handler run.
        posted(0).deleteIntent.send();
        AppDriver.idleFor(100);
        push("/topics/release-tech-en", "id", "3", "message", "Three");
        assertEquals("Three", text(posted(0)));
        // No text lines means the new notification is a lone item, not a continuation of the
        // swiped group.
        assertNull(posted(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void subscriptionsFollowTheFirstLaunchDialogTheLanguageAndTheSettings() throws Exception {
        // With the first-launch flag on and an account logged in, the launch ends at home with the
        // kind chooser dialog open.
        BasePreferencesManager.setBoolean("FIRST_LAUNCH_CONDITION", true);
        logIn();
        Activity login = AppDriver.launch();
        AppDriver.waitFor(login::isFinishing);
        Activity home = AppDriver.follow();

        View dialog = AppDriver.dialog().getWindow().getDecorView();
        // Snapshot taken before acting, so only the operations this step adds are compared.
        String before = topicQueue();
        AppDriver.tap(dialog, app.getString(R.string.tech_analysis));
        AppDriver.tap(dialog, app.getString(R.string.calendar));
        dialog.findViewById(R.id.okButtonView).performClick();
        // Choosing technical and calendar queues a subscribe (S!) for each, the calendar one at
        // the 60 minute interval, and nothing for the kinds left off.
        queued(before, "S!release-tech-" + lang, "S!release-calendar-60m-" + lang);

        // A language change moves the enabled topics to the new language.
        AppDriver.drawer(home, "languages");
        dialog = AppDriver.dialog().getWindow().getDecorView();
        before = topicQueue();
        AppDriver.tap(dialog, app.getString(R.string.de_lang));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each enabled topic is unsubscribed (U!) in the old language first, then subscribed again
        // in German.
        queued(before, "U!release-tech-" + lang, "U!release-calendar-60m-" + lang, "S!release-tech-de", "S!release-calendar-60m-de");

        // The notification settings switch topics on and off and move the calendar interval.
        AppDriver.drawer(home, "settings");
        Activity settings = AppDriver.follow();
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // Scrolling to the end brings the notifications entry into view so it can be tapped by its
        // label.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.tap(settings.getWindow().getDecorView(), app.getString(R.string.notifications));
        AppDriver.idleFor(500);
        before = topicQueue();
        AppDriver.tap(settings.getWindow().getDecorView(), app.getString(R.string.fund_analysis));
        // The second tap turns fund back off, queuing an unsubscribe right after the subscribe.
        AppDriver.tap(settings.getWindow().getDecorView(), app.getString(R.string.fund_analysis));
        AppDriver.tap(settings.getWindow().getDecorView(), app.getString(R.string.calendar));
        AppDriver.idleFor(200);
        // Picking 30 minutes in the interval dialog moves the calendar topic from the 60 minute
        // name to the 30 minute name.
        AppDriver.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.notify_before, "30"));
        queued(before, "S!release-fund-de", "U!release-fund-de", "U!release-calendar-60m-de", "S!release-calendar-30m-de");

        // No Firebase server answers here; the app carries on regardless.
        AppDriver.idleFor(2000);
        // Two seconds on, with no operation sent, neither screen has closed.
        assertFalse(settings.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void oldInstallSettingsAreCarriedOverAtStartOnce() {
        // Written before the app start so the import finds them; the timezone is in hours, the
        // calendar key in minutes.
        writeOldSettings("analytics_language", "de", "night_mode", "1", "subscribed_tech", "0",
                "subscribed_calendar_time_key", "30", "analytics_timezone", "3");
        // The import flag makes onCreate read the old file; the first-launch flag is set so the
        // test can see the import clear it.
        BasePreferencesManager.setBoolean("XAMARIN_IMPORT", true);
        BasePreferencesManager.setBoolean("FIRST_LAUNCH_CONDITION", true);
        // Calling onCreate again reruns the app start on the same application object.
        app.onCreate();

        assertEquals("de", BasePreferencesManager.getString("LANG_VALUE", ""));
        assertTrue(BasePreferencesManager.getBoolean("NIGHT_MODE", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", true));
        // A kind absent from the old file comes out enabled, as fund does here.
        assertTrue(BasePreferencesManager.getBoolean("FUND_NOTIFICATIONS", false));
        assertEquals("30m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", ""));
        // The timezone is stored in minutes: 3 hours becomes 3 * 60 = 180.
        assertEquals("180", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));
        // The old install's user has made the first-launch choice already.
        assertFalse(BasePreferencesManager.getBoolean("FIRST_LAUNCH_CONDITION", true));

        // Only once: the next start leaves the carried-over values alone.
        writeOldSettings("analytics_language", "fr");
        app.onCreate();
        // The "fr" just written is ignored, because the import does not run on this start.
        assertEquals("de", BasePreferencesManager.getString("LANG_VALUE", ""));
    }

    @Test
    public void importMapsTheOldValues() {
        // night_mode 0 gives false, subscribed flags 1 and 0 give true and false, and a kind left
        // out, such as events, comes out true.
        importOld("night_mode", "0", "subscribed_tech", "1", "subscribed_video", "0",
                "subscribed_calendar_time_key", "15", "analytics_timezone", "5.5");
        assertFalse(BasePreferencesManager.getBoolean("NIGHT_MODE", true));
        assertTrue(BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", false));
        assertFalse(BasePreferencesManager.getBoolean("VIDEO_NOTIFICATIONS", true));
        assertTrue(BasePreferencesManager.getBoolean("EVENT_NOTIFICATIONS", false));
        // The old value 15 is expected as "10m", while 5 and 30 keep their number.
        assertEquals("10m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", ""));
        // Fractional hours carry over: 5.5 * 60 = 330 minutes.
        assertEquals("330", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));

        importOld("subscribed_calendar_time_key", "none", "analytics_timezone", "-3.5");
        // "none" becomes 0m, and -3.5 hours gives -3.5 * 60 = -210 minutes.
        assertEquals("0m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", ""));
        assertEquals("-210", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));

        importOld("subscribed_calendar_time_key", "5", "analytics_timezone", " ");
        assertEquals("5m", BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", ""));
        // A blank timezone writes nothing, so the -210 from the previous import stays.
        assertEquals("-210", BasePreferencesManager.getString("TIMEZONE_VALUE", ""));
    }

    private void push(String from, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // Arguments come as key, value pairs; an odd count would index past the end of the array.
        for (int i = 0; i < data.length; i += 2) bundle.putString(data[i], data[i + 1]);
        // The "from" entry is the sender topic the service takes the kind from.
        service.onMessageReceived(new RemoteMessage(bundle));
    }

    private Notification posted(int id) {
        // The notification id is the kind index, so posted(0) is the technical group and posted(3)
        // the calendar one.
        return shadowOf(BaseNotificationManager.get()).getNotification(id);
    }

    private Notification onlyPosted() {
        List<Notification> all = shadowOf(BaseNotificationManager.get()).getAllNotifications();
        // Fails unless exactly one notification is showing, so the caller knows which one it taps.
        assertEquals(1, all.size());
        return all.get(0);
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification and returns the activity intent its receiver started. */
    private Intent tap(Notification n) throws Exception {
        // The short idle lets the pending intent's target run and start its activity before the
        // start is read from the application's queue.
        n.contentIntent.send();
        AppDriver.idleFor(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) throw new AssertionError("nothing opened");
        return started;
    }

    private static int homeTab(Intent opened) {
        assertEquals(HomeRouterActivity.class.getName(), opened.getComponent().getClassName());
        // -1 marks an intent that carries no tab index.
        return opened.getIntExtra("_tabIndex", -1);
    }

    /**
     * The topic operations the FirebaseMessaging client keeps for its server, as its own store
     * holds them. The client lives as long as the JVM and stays bound to the first test's
     * application, so its store is reached through the client rather than this test's context.
     */
    private static String topicQueue() {
        try {
            // getResult reads the client's subscriber task; the store and its SharedPreferences
            // are private fields reached by name.
            Object subscriber = ((Task<?>) field(FirebaseMessaging.getInstance(), "topicsSubscriberTask")).getResult();
            SharedPreferences store = (SharedPreferences) field(field(subscriber, "store"), "sharedPreferences");
            // An empty string means nothing is pending.
            return store.getString("topic_operation_queue", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks at the runtime class only, so each name must be declared on that
        // exact class, not on a superclass.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Waits until the client has queued exactly these topic operations after the earlier queue. */
    private static void queued(String before, String... operations) throws InterruptedException {
        // Each queued operation ends with a comma, so the expected queue is the snapshot plus the
        // new entries joined by commas and closed with one more.
        String expected = before + String.join(",", operations) + ",";
        try {
            // If the wait gives up, assertEquals reports the expected and actual queues instead of
            // a bare failure.
            AppDriver.waitFor(() -> topicQueue().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, topicQueue());
        }
    }

    private void logIn() throws Exception {
        // A one-element array lets the anonymous callback set a flag the lambda below can read.
        boolean[] done = new boolean[1];
        AccountsController.createAccount("demo@example.com", "demo1234", new IAccountsController() {
            public void onLoginSuccess() { done[0] = true; }
            public void onLoginFail(String message) { }
            public void onLoginTimeout() { }
            public void onLoginDisconnect() { }
        });
        // Only a successful login ends the wait; the other callbacks leave the flag false.
        AppDriver.waitFor(() -> done[0]);
    }

    /** The older install's preference database, as XamarinImportManager reads it. */
    private void writeOldSettings(String... keyValues) {
        // The file lives under the app's data directory, in files/user_prefference, the path the
        // import reads.
        File file = new File(app.getApplicationInfo().dataDir, "files/user_prefference");
        file.getParentFile().mkdirs();
        // Deleting first gives each call a fresh file, since CREATE TABLE would fail on a table
        // left by an earlier call.
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE UserPreferenceItemDB (Key TEXT, Value TEXT)");
        for (int i = 0; i < keyValues.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("Key", keyValues[i]);
            row.put("Value", keyValues[i + 1]);
            db.insert("UserPreferenceItemDB", null, row);
        }
        db.close();
    }

    private void importOld(String... keyValues) {
        writeOldSettings(keyValues);
        // The flag is set again before every run, since the start-once test shows the import
        // otherwise runs a single time.
        BasePreferencesManager.setBoolean("XAMARIN_IMPORT", true);
        XamarinImportManager.init();
    }
}
