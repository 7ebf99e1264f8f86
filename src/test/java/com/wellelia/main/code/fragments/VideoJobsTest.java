package com.wellelia.main.code.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.code.fragments.settingsFragments.VideoAnalSettingsFragment;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.services.NotificationCallbackReceiver;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.stub.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoJobsTest {
    private static final int VIDEO_TAB = 3, COURSES_TAB = 12;

    @Before
    public void setUp() {
        AppDriver.startBackend();
        AccountsController.removeAccount();
        VideoAnalSettingsFragment.resetSettings();
        // Picasso's own manifest declares this provider; the app's manifest does not merge it in.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.wellelia.main.com.squareup.picasso");
    }

    @After
    public void tearDown() {
        System.clearProperty("stub.data");
    }

    @Test
    public void videoTabShowsRowsNewestFirstAndPagesToTheEnd() throws Exception {
        Activity home = home().get();
        RecyclerView list = list(home, page(home, VIDEO_TAB), R.id.analRecyclerView);

        View row = list.getChildAt(0);
        assertEquals("EUR/USD weekly outlook, part 1", text(row, R.id.titleView));
        assertEquals("EUR/USD", text(row, R.id.pairsView));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
        assertEquals(LocalDate.now().format(day) + "   \u2014   " + LocalDate.now().plusDays(7).format(day), text(row, R.id.dateValueView));
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());

        // 12 items in pages of 10: the progress row goes once the empty third page comes back.
        frames(home, () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 12;
        });
        frames(home, () -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Gold weekly outlook, part 12", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.titleView));
    }

    @Test
    public void currencyAndDateFiltersFromSettingsReloadTheVideoList() throws Exception {
        ActivityController<?> controller = home();
        Activity home = controller.get();
        View page = page(home, VIDEO_TAB);
        RecyclerView list = list(home, page, R.id.analRecyclerView);

        // What the currency picker, then the date picker, report to the video settings screen.
        inSettings(controller, settings -> settings.onSetMultiChoiceValues("gold", "Gold"));
        frames(home, () -> list.getAdapter().getItemCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) assertEquals("Gold", text(list.getChildAt(i), R.id.pairsView));

        // No gold video in the last three days.
        inSettings(controller, settings -> settings.onSetDatePickerIndex(DateFilterManager.INDEX_LAST_THREE_DAYS));
        frames(home, () -> page.findViewById(R.id.empty_box).isShown());
    }

    @Test
    public void tappingAVideoShowsItsPlayerAndTimelineThatSeeks() throws Exception {
        Activity home = home().get();
        list(home, page(home, VIDEO_TAB), R.id.analRecyclerView).getChildAt(0).findViewById(R.id.playVideoView).performClick();
        Activity video = AppDriver.follow();
        ViewGroup container = video.findViewById(R.id.youTubeContainer);
        frames(video, () -> video.findViewById(R.id.timelineTableView).isShown() && container.getChildCount() > 0
                && !container.isLayoutRequested());

        assertEquals("EUR/USD", text(video, R.id.pairsView));
        WebView player = (WebView) container.getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vid0001?start=0", shadowOf(player).getLastLoadedUrl());
        assertEquals(container.getWidth() * 9 / 16, container.getHeight());
        ViewGroup rows = (ViewGroup) ((ViewGroup) video.findViewById(R.id.timelineTableView)).getChildAt(0);
        assertTimeline(rows, "00:00 Overview", "01:00 Key levels", "04:00 Trade plan");

        rows.getChildAt(1).performClick();
        assertEquals("https://www.youtube.com/embed/vid0001?start=60&autoplay=1", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void notificationWithOnlyAnIdLoadsTheVideoFirstOrShowsTheError() throws Exception {
        Activity video = notified("204");
        frames(video, () -> video.findViewById(R.id.timelineTableView).isShown());
        assertEquals("Gold", text(video, R.id.pairsView));
        WebView player = (WebView) ((ViewGroup) video.findViewById(R.id.youTubeContainer)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vid0004?start=0", shadowOf(player).getLastLoadedUrl());
        assertTimeline((ViewGroup) ((ViewGroup) video.findViewById(R.id.timelineTableView)).getChildAt(0),
                "00:00 Overview", "01:45 Key levels", "05:00 Trade plan");

        // An id the backend no longer has answers 404.
        Activity gone = notified("299");
        frames(gone, () -> gone.findViewById(R.id.network_error_layout).isShown());
        assertEquals(gone.getString(R.string.vote_condition_unknown), text(gone, R.id.error_title));
    }

    @Test
    public void coursesTabListsNumberedCourses() throws Exception {
        Activity home = home().get();
        RecyclerView list = list(home, page(home, COURSES_TAB), R.id.videoCoursesRecyclerView);
        frames(home, () -> list.getChildCount() == 4);
        assertEquals("1", text(list.getChildAt(0), R.id.counter));
        assertEquals("What moves a currency pair", text(list.getChildAt(0), R.id.title));
        assertEquals("4", text(list.getChildAt(3), R.id.counter));
        assertEquals("Managing risk per trade", text(list.getChildAt(3), R.id.title));
    }

    @Test
    public void coursesTabShowsEmptyBoxAndErrorsAndReloads() throws Exception {
        Activity home = home().get();
        Path data = Files.createTempDirectory("courses");
        Files.write(data.resolve("videocourses.json"), "{\"items\": []}".getBytes());
        System.setProperty("stub.data", data.toString());
        View page = page(home, COURSES_TAB);
        frames(home, () -> page.findViewById(R.id.empty_box).isShown());

        BackendServer.setStatus(-1);
        page.findViewById(R.id.emptyRefreshButton).performClick();
        frames(home, () -> page.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.connection_error), text(page, R.id.error_title));

        BackendServer.setStatus(403);
        page.findViewById(R.id.reload_network_button).performClick();
        frames(home, () -> page.findViewById(R.id.network_error_layout).isShown()
                && text(page, R.id.error_title).equals(home.getString(R.string.no_access)));

        BackendServer.setStatus(0);
        System.clearProperty("stub.data");
        page.findViewById(R.id.reload_network_button).performClick();
        RecyclerView list = page.findViewById(R.id.videoCoursesRecyclerView);
        frames(home, () -> list.isShown() && list.getChildCount() == 4);
    }

    @Test
    public void tappingACourseOpensThePlayerPreparedForItsUrlAndCloseLeaves() throws Exception {
        Activity home = home().get();
        RecyclerView list = list(home, page(home, COURSES_TAB), R.id.videoCoursesRecyclerView);
        list.getChildAt(1).performClick();
        Activity course = AppDriver.follow();

        Player player = ((StyledPlayerView) course.findViewById(R.id.playerView)).getPlayer();
        assertEquals("https://media.example/courses/2.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Prepared: no longer idle, unless loading the unreachable host has already failed.
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE || player.getPlayerError() != null);
        assertTrue(player.getPlayWhenReady());

        course.findViewById(R.id.viewImageButton).performClick();
        assertTrue(course.isFinishing());
    }

    private static void assertTimeline(ViewGroup rows, String... expected) {
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(rows.getChildAt(i), R.id.time) + " " + text(rows.getChildAt(i), R.id.title));
        }
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.timelineTop).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(expected.length - 1).findViewById(R.id.timelineBottom).getVisibility());
    }

    /** Logs in through the form and returns the home screen the app opens. */
    private static ActivityController<?> home() throws Exception {
        Activity login = AppDriver.launch();
        ((EditText) login.findViewById(R.id.emailInput)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("demo1234");
        login.findViewById(R.id.enterButton).performClick();
        AppDriver.waitFor(login::isFinishing);
        // As AppDriver.follow, keeping the controller so that the home screen can be paused and resumed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /**
     * Opens the visible tab's settings from the home toolbar, pausing home as the device does, makes
     * the change there, leaves, and resumes home.
     */
    private static void inSettings(ActivityController<?> home, Consumer<VideoAnalSettingsFragment> change) throws Exception {
        home.get().findViewById(R.id.menu_settings).performClick();
        home.pause();
        FragmentActivity settings = (FragmentActivity) AppDriver.follow();
        change.accept((VideoAnalSettingsFragment) settings.getSupportFragmentManager()
                .findFragmentByTag(VideoAnalSettingsFragment.MAIN_FRAGMENT_TAG));
        settings.finish();
        home.resume();
    }

    /** Taps the notification for a video item with this id, as NotifFirebaseMsgService posts it. */
    private static Activity notified(String id) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), NotificationCallbackReceiver.class)
                .putExtra("type", 2).putExtra("id", id).putExtra("videoId", "vid0004"));
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.follow();
    }

    /** Taps the home tab at the pager position and returns its page once the pager has come to rest. */
    private static View page(Activity home, int position) throws Exception {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(position).view.performClick();
        View pager = home.findViewById(R.id.viewpager);
        frames(home, () -> pager.getScrollX() == position * pager.getWidth());
        return ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
    }

    private static RecyclerView list(Activity home, View page, int id) throws Exception {
        RecyclerView list = page.findViewById(id);
        frames(home, () -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper a frame at a time and draws the window, as the device's display does (a
     * ViewPager's scroll moves on only while it is drawn), until the condition holds; fails after 20 s.
     */
    private static void frames(Activity activity, BooleanSupplier condition) throws InterruptedException {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(10);
        }
    }
}
