/*
 * Covers the video analytics tab, the video screen with its embedded player and timeline, a video
 * opened from a notification, and the courses tab with its player. All data comes from
 * BackendServer, which reads JSON from the stub.data folder on every request. Tests wait through
 * AppDriver.frames for views to show or lists to fill. Some tests point stub.data at a temporary
 * folder or set a backend status to reach empty and error states. That folder holds only
 * videocourses.json, so other endpoints answer 500 while it is set.
 */
package com.wellelia.main.code.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.wellelia.main.AppDriver;
import com.wellelia.main.R;
import com.wellelia.main.code.fragments.settingsFragments.VideoAnalSettingsFragment;
import com.wellelia.main.code.managers.DateFilterManager;
import com.wellelia.main.code.services.NotificationCallbackReceiver;
import com.wellelia.stub.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class VideoJobsTest {
    /**
     * Pager positions of the video and courses tabs on the home screen.
     */
    private static final int VIDEO_TAB = 3, COURSES_TAB = 12;

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /**
     * The first row holds the newest video. The list then pages until all 12 items are loaded, the
     * last being the oldest.
     */
    @Test
    public void videoTabShowsRowsNewestFirstAndPagesToTheEnd() throws Exception {
        Activity home = AppDriver.home().get();
        RecyclerView list = list(home, AppDriver.tab(home, VIDEO_TAB), R.id.analRecyclerView);

        View row = list.getChildAt(0);
        assertEquals("EUR/USD weekly outlook, part 1", text(row, R.id.titleView));
        assertEquals("EUR/USD", text(row, R.id.pairsView));
        DateTimeFormatter day = DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH);
        // The server resolves relative dates against its start day, so the expected range is built
        // from today. For example, today to seven days later, in "d MMM yyyy" English form, joined
        // by an em dash with three spaces on each side.
        assertEquals(LocalDate.now().format(day) + "   \u2014   " + LocalDate.now().plusDays(7).format(day), text(row, R.id.dateValueView));
        assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());

        // 12 items in pages of 10: the progress row goes once the empty third page comes back.
        AppDriver.frames(home, () -> {
            // Scrolling to the last position on every frame keeps asking for the next page until
            // the count holds at 12.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == 12;
        });
        // Position 11 has a view holder only once laid out. Its title "part 12" confirms
        // newest-first order to the end.
        AppDriver.frames(home, () -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Gold weekly outlook, part 12", text(list.findViewHolderForAdapterPosition(11).itemView, R.id.titleView));
    }

    @Test
    public void currencyAndDateFiltersFromSettingsReloadTheVideoList() throws Exception {
        // The controller is kept so inSettings can pause and resume home around the settings
        // screen.
        ActivityController<?> controller = AppDriver.home();
        Activity home = controller.get();
        View page = AppDriver.tab(home, VIDEO_TAB);
        RecyclerView list = list(home, page, R.id.analRecyclerView);

        // What the currency picker, then the date picker, report to the video settings screen.
        inSettings(controller, settings -> settings.onSetMultiChoiceValues("gold", "Gold"));
        // The gold filter leaves three videos, and every visible row must show "Gold" in its pairs
        // column.
        AppDriver.frames(home, () -> list.getAdapter().getItemCount() == 3);
        for (int i = 0; i < list.getChildCount(); i++) assertEquals("Gold", text(list.getChildAt(i), R.id.pairsView));

        // No gold video in the last three days.
        inSettings(controller, settings -> settings.onSetDatePickerIndex(DateFilterManager.INDEX_LAST_THREE_DAYS));
        AppDriver.frames(home, () -> page.findViewById(R.id.empty_box).isShown());
    }

    /**
     * Tapping play opens the video screen. Its player loads the embed URL at 0 seconds, and
     * tapping a timeline row reloads it at that row's time with autoplay.
     */
    @Test
    public void tappingAVideoShowsItsPlayerAndTimelineThatSeeks() throws Exception {
        Activity home = AppDriver.home().get();
        list(home, AppDriver.tab(home, VIDEO_TAB), R.id.analRecyclerView).getChildAt(0).findViewById(R.id.playVideoView).performClick();
        Activity video = AppDriver.follow();
        ViewGroup container = video.findViewById(R.id.youTubeContainer);
        // Waits for the timeline, for the player WebView in the container, and for layout to
        // finish, so the 16:9 check reads final sizes.
        AppDriver.frames(video, () -> video.findViewById(R.id.timelineTableView).isShown() && container.getChildCount() > 0
                && !container.isLayoutRequested());

        assertEquals("EUR/USD", text(video, R.id.pairsView));
        WebView player = (WebView) container.getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vid0001?start=0", shadowOf(player).getLastLoadedUrl());
        // The height is width * 9 / 16 in integer math, so for example a 1080 px wide container
        // must be 607 px high.
        assertEquals(container.getWidth() * 9 / 16, container.getHeight());
        ViewGroup rows = (ViewGroup) ((ViewGroup) video.findViewById(R.id.timelineTableView)).getChildAt(0);
        assertTimeline(rows, "00:00 Overview", "01:00 Key levels", "04:00 Trade plan");

        // Row 1 reads "01:00", so the player reloads at start=60 with autoplay=1.
        rows.getChildAt(1).performClick();
        assertEquals("https://www.youtube.com/embed/vid0001?start=60&autoplay=1", shadowOf(player).getLastLoadedUrl());
    }

    @Test
    public void notificationWithOnlyAnIdLoadsTheVideoFirstOrShowsTheError() throws Exception {
        // Pair, player URL and timeline times come from item 204. The "01:45" row differs from the
        // first video's "01:00", so these checks show the item was loaded.
        Activity video = notified("204");
        AppDriver.frames(video, () -> video.findViewById(R.id.timelineTableView).isShown());
        assertEquals("Gold", text(video, R.id.pairsView));
        WebView player = (WebView) ((ViewGroup) video.findViewById(R.id.youTubeContainer)).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/vid0004?start=0", shadowOf(player).getLastLoadedUrl());
        assertTimeline((ViewGroup) ((ViewGroup) video.findViewById(R.id.timelineTableView)).getChildAt(0),
                "00:00 Overview", "01:45 Key levels", "05:00 Trade plan");

        // An id the backend no longer has answers 404.
        Activity gone = notified("299");
        AppDriver.frames(gone, () -> gone.findViewById(R.id.network_error_layout).isShown());
        // A 404 shows the error layout titled with the vote_condition_unknown string.
        assertEquals(gone.getString(R.string.vote_condition_unknown), text(gone, R.id.error_title));
    }

    @Test
    public void coursesTabListsNumberedCourses() throws Exception {
        Activity home = AppDriver.home().get();
        RecyclerView list = list(home, AppDriver.tab(home, COURSES_TAB), R.id.videoCoursesRecyclerView);
        // The default data file yields exactly four courses, and each counter is the row position
        // plus one.
        AppDriver.frames(home, () -> list.getChildCount() == 4);
        assertEquals("1", text(list.getChildAt(0), R.id.counter));
        assertEquals("What moves a currency pair", text(list.getChildAt(0), R.id.title));
        assertEquals("4", text(list.getChildAt(3), R.id.counter));
        assertEquals("Managing risk per trade", text(list.getChildAt(3), R.id.title));

        // A course put first renumbers the others when the tab title reloads the list.
        Path data = Files.createTempDirectory("courses");
        // The file is read relative to the working folder. The new course goes in by text
        // replacement, so the file must contain "\"items\": [" with exactly that spacing.
        String courses = new String(Files.readAllBytes(Path.of("stubs/backend/data/videocourses.json")));
        Files.write(data.resolve("videocourses.json"), courses.replace("\"items\": [", "\"items\": [{\"id\": \"0\", \"title\": \"Spreads\", \"url\": \"https://media.example/courses/0.mp4\"},").getBytes());
        System.setProperty("stub.data", data.toString());
        // Tapping the courses tab again reloads the list from the temporary folder.
        AppDriver.tab(home, COURSES_TAB);
        AppDriver.frames(home, () -> list.getChildCount() == 5);
        // Counters follow position, so after the inserted course the former first course shows 2
        // and the last shows 5.
        assertEquals("2", text(list.getChildAt(1), R.id.counter));
        assertEquals("5", text(list.getChildAt(4), R.id.counter));
    }

    @Test
    public void coursesTabShowsEmptyBoxAndErrorsAndReloads() throws Exception {
        Activity home = AppDriver.home().get();
        Path data = Files.createTempDirectory("courses");
        // An empty items array makes the tab show its empty box instead of the list.
        Files.write(data.resolve("videocourses.json"), "{\"items\": []}".getBytes());
        System.setProperty("stub.data", data.toString());
        View page = AppDriver.tab(home, COURSES_TAB);
        AppDriver.frames(home, () -> page.findViewById(R.id.empty_box).isShown());

        // A negative status closes each connection without an answer, which the tab reports as
        // connection_error.
        BackendServer.setStatus(-1);
        page.findViewById(R.id.emptyRefreshButton).performClick();
        AppDriver.frames(home, () -> page.findViewById(R.id.network_error_layout).isShown());
        assertEquals(home.getString(R.string.connection_error), text(page, R.id.error_title));

        // A 403 keeps the error layout but switches its title to no_access.
        BackendServer.setStatus(403);
        page.findViewById(R.id.reload_network_button).performClick();
        AppDriver.frames(home, () -> page.findViewById(R.id.network_error_layout).isShown()
                && text(page, R.id.error_title).equals(home.getString(R.string.no_access)));

        // Both must be undone: status 0 restores normal answers, and clearing stub.data returns to
        // the default data with its four courses.
        BackendServer.setStatus(0);
        System.clearProperty("stub.data");
        page.findViewById(R.id.reload_network_button).performClick();
        RecyclerView list = page.findViewById(R.id.videoCoursesRecyclerView);
        AppDriver.frames(home, () -> list.isShown() && list.getChildCount() == 4);
    }

    @Test
    public void tappingACourseOpensThePlayerPreparedForItsUrlAndCloseLeaves() throws Exception {
        Activity home = AppDriver.home().get();
        RecyclerView list = list(home, AppDriver.tab(home, COURSES_TAB), R.id.videoCoursesRecyclerView);
        // Child 1 is the second course, whose media URL ends in 2.mp4.
        list.getChildAt(1).performClick();
        Activity course = AppDriver.follow();

        Player player = ((StyledPlayerView) course.findViewById(R.id.playerView)).getPlayer();
        assertEquals("https://media.example/courses/2.mp4", player.getCurrentMediaItem().playbackProperties.uri.toString());
        // Prepared: no longer idle, unless loading the unreachable host has already failed.
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE || player.getPlayerError() != null);
        // Play-when-ready is set, so playback starts as soon as the media is ready.
        assertTrue(player.getPlayWhenReady());

        // The close button finishes the course screen.
        course.findViewById(R.id.viewImageButton).performClick();
        assertTrue(course.isFinishing());
    }

    /**
     * Each row must read "time title". The first row hides the line above its dot and the last row
     * hides the line below.
     */
    private static void assertTimeline(ViewGroup rows, String... expected) {
        assertEquals(expected.length, rows.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(rows.getChildAt(i), R.id.time) + " " + text(rows.getChildAt(i), R.id.title));
        }
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.timelineTop).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(expected.length - 1).findViewById(R.id.timelineBottom).getVisibility());
    }

    /**
     * Opens the visible tab's settings from the home toolbar, pausing home as the device does, makes
     * the change there, leaves, and resumes home.
     */
    private static void inSettings(ActivityController<?> home, Consumer<VideoAnalSettingsFragment> change) throws Exception {
        // The settings fragment is looked up by tag after follow returns, so the settings activity
        // must have added it by then. Settings finishes before home resumes, the order of going
        // back.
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
        // An explicit broadcast to the receiver with type 2, the given id and a fixed videoId.
        // Idling the main looper delivers it, and follow returns the activity it starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), NotificationCallbackReceiver.class)
                .putExtra("type", 2).putExtra("id", id).putExtra("videoId", "vid0004"));
        shadowOf(Looper.getMainLooper()).idle();
        return AppDriver.follow();
    }

    /**
     * Returns only once the list shows at least one row, so tests of an empty state wait on the
     * empty box instead.
     */
    private static RecyclerView list(Activity home, View page, int id) throws Exception {
        RecyclerView list = page.findViewById(id);
        AppDriver.frames(home, () -> list.isShown() && list.getChildCount() > 0);
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
