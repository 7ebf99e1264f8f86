/*
 * Test helper that runs the app under Robolectric the way a device would. reset puts shared JVM
 * state back before each test. launch, logIn and home start activities from the intents the app
 * itself sends. waitFor, frames and settle advance the main looper, and frames and settle also
 * draw the window, while background threads get real time. The remaining helpers find views by
 * type and text, tap them, pick home tabs and drawer items, and save screenshots. A typical test
 * calls reset, then home, then tab or drawer, with waitFor between steps.
 */
package com.wellelia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.PicassoProvider;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.utils.BaseNotificationManager;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.utils.LangUtilities;
import com.wellelia.main.code.utils.TimezoneUtilities;
import com.wellelia.stub.backend.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collection;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as its host does: the stand-in backend, the launcher intent, the main looper and
 * the activities the app starts.
 */
public final class AppDriver {
    /** Robolectric puts the default locale back after each test, but not the time zone. */
    private static final TimeZone TIME_ZONE = TimeZone.getDefault();

    private AppDriver() {
    }

    /**
     * Clears any status or delay that an earlier test set on the server and starts it; reset calls
     * this first thing after clearing the AppCompat delegates.
     */
    public static void startBackend() {
        BackendServer.setStatus(0);
        BackendServer.setDelayMillis(0);
        BackendServer.start();
    }

    /**
     * Puts back what outlives a test in this JVM: the backend and its data, the account, the
     * preferences (BasePreferencesManager would keep the first application's) as a new install that
     * has made its first-launch choice has them, the notification manager, the language, time zone,
     * night mode and start tab. AppCompat forgets the activities earlier tests left, so that no
     * night mode change recreates them, and Picasso's provider is registered, which Robolectric
     * does not create from the manifest.
     */
    public static void reset() {
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        // The AppCompat delegates are cleared first, before MainApp.setNightMode runs below, so
        // that the night-mode call finds no earlier activities to recreate.
        startBackend();
        System.clearProperty("stub.data");
        AccountsController.removeAccount();
        // preferences is nulled before setDefaults so that BasePreferencesManager opens the
        // preferences of the current test's application instead of keeping the first one.
        ReflectionHelpers.setStaticField(BasePreferencesManager.class, "preferences", null);
        BasePreferencesManager.setDefaults();
        // This runs after setDefaults, so it overrides the default and the launcher skips the
        // first-launch choice.
        BasePreferencesManager.setBoolean("FIRST_LAUNCH_CONDITION", false);
        // The zone is restored before TimezoneUtilities is reset, so the reset sees the original
        // default.
        TimeZone.setDefault(TIME_ZONE);
        LangUtilities.resetLang();
        TimezoneUtilities.resetTimezone();
        MainApp.setNightMode();
        ReflectionHelpers.setStaticField(HomeRouterActivity.class, "startTabIndex", 0);
        ReflectionHelpers.setStaticField(BaseNotificationManager.class, "notificationManager", null);
        // Registered under the authority the app's package gives Picasso's provider, so image
        // loading works in tests.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.wellelia.main.com.squareup.picasso");
    }

    public static Activity launch() throws Exception {
        return start(launchIntent()).get();
    }

    /**
     * Asks the package manager for the launcher intent, so the test starts whatever activity the
     * manifest marks as launcher.
     */
    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Logs in with the demo account through the launcher's form; the finished login is destroyed as the system does. */
    public static void logIn() throws Exception {
        // The controller is kept so the login activity can be driven through pause, stop and
        // destroy once it finishes.
        ActivityController<? extends Activity> controller = start(launchIntent());
        Activity login = controller.get();
        ((EditText) login.findViewById(R.id.emailInput)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.passwordInput)).setText("demo1234");
        login.findViewById(R.id.enterButton).performClick();
        // The activity finishing marks the end of the login, and the next activity it started
        // waits to be picked up by follow.
        waitFor(login::isFinishing);
        controller.pause().stop().destroy();
    }

    /**
     * Logs in and opens the home screen the app starts, once its first page is made, keeping its
     * controller to pause and resume it.
     */
    public static ActivityController<HomeRouterActivity> home() throws Exception {
        logIn();
        // This fails unless the last activity the login started is HomeRouterActivity.
        ActivityController<HomeRouterActivity> home = follow(HomeRouterActivity.class);
        // A pager page is made asynchronously, so this waits until the fragment at the pager's
        // current position has a view.
        waitFor(() -> page(home.get(), ((ViewPager) home.get().findViewById(R.id.viewpager)).getCurrentItem()) != null);
        return home;
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, 20,000 ms from now. The 20 ms sleep between idles gives
        // background threads, such as network calls, time to post their results to the main
        // looper.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, letting background work land. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // waitFor idles the looper on each pass, so this keeps the looper running until the
        // wall-clock time has passed.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Runs display frames until the condition holds: 16 ms of the main clock, then a draw of the
     * window, which moves pagers, drawers and lists on as a device's frames do. Fails after 20 s.
     */
    public static void frames(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // One canvas, sized to the window, is reused for every frame.
        Canvas canvas = canvas(activity);
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            frame(activity, canvas);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // A shorter sleep than in waitFor, since each pass already moves the main clock by 16
            // ms.
            Thread.sleep(10);
        }
    }

    /** A second of frames, in which a tab switch or the drawer comes to rest. */
    public static void settle(Activity activity) {
        Canvas canvas = canvas(activity);
        // 60 frames of 16 ms make 960 ms of main-clock time, about one second.
        for (int i = 0; i < 60; i++) frame(activity, canvas);
    }

    private static Canvas canvas(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // Both dimensions are at least 1, since Bitmap.createBitmap rejects a zero size and a
        // window that has not been laid out measures 0 by 0.
        return new Canvas(Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888));
    }

    private static void frame(Activity activity, Canvas canvas) {
        // Moving the looper clock forward by one 16 ms frame lets animations and scroll settling
        // advance, and the draw then runs pre-draw work such as layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        activity.getWindow().getDecorView().draw(canvas);
    }

    /** Taps the home tab at the pager position and returns its page once the pager has come to rest there. */
    public static View tab(Activity home, int position) throws InterruptedException {
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(position).view.performClick();
        // The pager animates to the new tab, so the frames must run before its page can be found.
        settle(home);
        waitFor(() -> page(home, position) != null);
        return page(home, position);
    }

    /** The view of the home pager's page at position; null while the page has not been made. */
    public static View page(Activity home, int position) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". For
        // example, position 2 gives the tag "android:switcher:" + R.id.viewpager + ":2".
        Fragment page = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
        return page == null ? null : page.getView();
    }

    /** Opens the drawer and taps the item titled by the string resource named name, or titled name. */
    public static void drawer(Activity home, String name) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        // getIdentifier returns 0 when no string resource has that name, and then name itself is
        // used as the title.
        int res = home.getResources().getIdentifier(name, "string", home.getPackageName());
        String title = res != 0 ? home.getString(res) : name;
        // The NavigationView's first child is taken to be its menu RecyclerView.
        RecyclerView list = (RecyclerView) ((NavigationView) home.findViewById(R.id.nav_view)).getChildAt(0);
        // The list starts from the top and scrolls down 300 px at most 40 times, about 12,000 px,
        // settling after each step so new rows get laid out before the next search.
        list.scrollToPosition(0);
        settle(home);
        for (int i = 0; i < 40 && find(list, TextView.class, title) == null; i++) {
            list.scrollBy(0, 300);
            settle(home);
        }
        tap(list, title);
        settle(home);
    }

    /** The first shown view of the type under root, with the text when one is given. */
    public static <T extends View> T find(View root, Class<T> type, String text) {
        // Only views that are shown count. When text is given, root is cast to TextView, so a text
        // search needs a TextView type.
        if (type.isInstance(root) && root.isShown() && (text == null || text.equals(((TextView) root).getText().toString())))
            return type.cast(root);
        // A depth-first search in child order returns the first match, so the order of views
        // decides which of two equal texts is found.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(View root, String text) {
        return find(root, TextView.class, text) != null;
    }

    /** Waits for the text under root and taps the clickable view around it, as a finger on the text would. */
    public static void tap(View root, String text) throws InterruptedException {
        waitFor(() -> shows(root, text));
        View view = find(root, TextView.class, text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        // Idling right after the click runs the click's immediate effects, such as a started
        // activity or fragment change.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest dialog, once it shows. */
    public static Dialog dialog() throws InterruptedException {
        // This waits until the latest dialog is showing, so a dialog that was created but not yet
        // shown does not count.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Creates the activity the app started last, with the intent it started it with. */
    public static Activity follow() throws Exception {
        // Takes the next started intent from the application's shadow queue, so each call uses up
        // one start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started");
        return start(next).get();
    }

    /** As follow(), for an activity that must be of the given type, keeping its controller. */
    public static <T extends Activity> ActivityController<T> follow(Class<T> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null intent or one for another class fails with a message that names the class that
        // was actually started.
        if (next == null || !type.getName().equals(next.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getName() + " started, was " + next);
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Creates the activity the intent names. */
    public static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        // setup takes the activity through create, start, resume and becoming visible. The class
        // is loaded by name from the intent's component, so the intent must be explicit.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** Runs the main looper until the view is shown. */
    public static <T extends View> T shown(Activity activity, int id) throws InterruptedException {
        // Waits for the view to be both present and shown; an existing view that is hidden keeps
        // the loop going.
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        return activity.findViewById(id);
    }

    /**
     * Draws the window into a bitmap at least 1 by 1 pixel and writes it to
     * target/screens/<name>.png, creating the folder when it is missing.
     */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 has no effect on the file.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
