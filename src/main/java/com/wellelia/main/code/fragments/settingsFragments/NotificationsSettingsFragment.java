/*
 * Builds and runs a notification settings screen. onCreate loads a preference XML and adds three
 * titled categories with dividers. It then fills them with topic switches, a calendar interval
 * entry, a system-settings or sound entry depending on API level, and a reset entry. Each topic
 * switch subscribes or unsubscribes a numbered push topic when toggled, while the calendar entry
 * opens a choice dialog whose result swaps the calendar topic subscription. On every resume the
 * fragment listens to shared preferences, sets its title and greys out entries whose channel is
 * blocked or whose app notifications are off; onPause stops listening.
 */
package com.wellelia.main.code.fragments.settingsFragments;

import android.app.NotificationChannel;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.base.BasePreferenceFragmentCompat;
import com.wellelia.main.code.base.settings.BaseSettingsPreference;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceBottomDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceCategory;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceDivider;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceList;
import com.wellelia.main.code.base.settings.BaseSettingsPreferenceSwitch;
import com.wellelia.main.code.data.CalendarReceiveIntervals;
import com.wellelia.main.code.managers.AlertsManager;
import com.wellelia.main.code.managers.BasePreferencesManager;
import com.wellelia.main.code.managers.NotificationsSubscribeManager;
import com.wellelia.main.code.managers.SmartItemDecoration;
import com.wellelia.main.code.utils.BaseNotificationManager;

import java.util.LinkedHashMap;

/**
 * Listens to the screen's shared preferences only between onResume and onPause, so list summaries
 * are refreshed only while the screen is in front.
 */
public class NotificationsSettingsFragment extends BasePreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String MAIN_FRAGMENT_TAG = "NotificationsSettingsFragment";

    /**
     * Containers created by addCategories; they must exist before addNotificationPreferences adds
     * entries to them.
     */
    private BaseSettingsPreferenceCategory notificationsCategory;
    private BaseSettingsPreferenceCategory generalCategory;
    private BaseSettingsPreferenceCategory othersCategory;

    /**
     * Null until addNotificationPreferences runs, and soundSwitch stays null on Android O and
     * later, where the system settings entry is added instead; this is why later code null-checks
     * each one.
     */
    private BaseSettingsPreferenceSwitch techSwitch;
    private BaseSettingsPreferenceSwitch fundSwitch;
    private BaseSettingsPreferenceSwitch videoSwitch;
    private BaseSettingsPreferenceSwitch eventSwitch;
    private BaseSettingsPreferenceSwitch soundSwitch;
    private BaseSettingsPreference calendarPreference;

    /**
     * Enables an entry only when app notifications are on and its channel's importance is not zero
     * (IMPORTANCE_NONE, a channel the user blocked). For example, notifications on and channel 1
     * at importance 0 gives a disabled fundSwitch. Channel indices pair with entries as 0 tech, 1
     * fund, 2 video, 3 calendar, 4 events, the same numbers the entries use as topics.
     */
    private void refreshEnableStates() {
        if (!activityStillExist()) {
            return;
        }

        // Channels exist only from Android O, so on older versions every entry keeps its current
        // enable state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Any exception from the lookups stops the remaining updates and is ignored, leaving
            // the later entries as they were.
            try {
                boolean notificationManagerEnabled = NotificationManagerCompat.from(MainApp.applicationContext).areNotificationsEnabled();

                // apply technical only if it's exist
                NotificationChannel techChannel = BaseNotificationManager.getChannel(0);
                // A missing channel leaves the switch untouched rather than disabling it.
                if (techChannel != null) {
                    if (techSwitch != null) {
                        techSwitch.setEnableAction((techChannel.getImportance() != 0) && notificationManagerEnabled);
                    }
                }

                // apply fundamental only if it's exist
                NotificationChannel fundChannel = BaseNotificationManager.getChannel(1);
                if (fundChannel != null) {
                    if (fundSwitch != null) {
                        fundSwitch.setEnableAction((fundChannel.getImportance() != 0) && notificationManagerEnabled);
                    }
                }

                // apply video only if it's exist
                NotificationChannel videoChannel = BaseNotificationManager.getChannel(2);
                if (videoChannel != null) {
                    if (videoSwitch != null) {
                        videoSwitch.setEnableAction((videoChannel.getImportance() != 0) && notificationManagerEnabled);
                    }
                }

                // apply calendar only if it's exist
                NotificationChannel calendarChannel = BaseNotificationManager.getChannel(3);
                if (calendarChannel != null) {
                    if (calendarPreference != null) {
                        calendarPreference.setEnableAction((calendarChannel.getImportance() != 0) && notificationManagerEnabled);
                    }
                }

                // apply additional events only if it's exist
                NotificationChannel eventsChannel = BaseNotificationManager.getChannel(4);
                if (eventsChannel != null) {
                    if (eventSwitch != null) {
                        eventSwitch.setEnableAction((eventsChannel.getImportance() != 0) && notificationManagerEnabled);
                    }
                }
            } catch (Exception ex) {
                // no reaction
            }
        }
    }

    /**
     * Must run after addCategories, since every entry is added to one of its category fields.
     * Entries appear in the order added within each category.
     */
    private void addNotificationPreferences() {
        techSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        techSwitch.setTitle(R.string.tech_analysis);
        techSwitch.setSummary(R.string.new_tech_analysis);
        techSwitch.setDisabledMessage(getString(R.string.system_notification_disabled_by_system));
        // The key makes the switch persist its state under the same name that resetSettings
        // writes, so the stored value and the reset stay in step.
        techSwitch.setKey("TECH_NOTIFICATIONS");
        // Returning true lets the new value be stored; the topic call runs on every toggle, with
        // topic 0 for this switch.
        techSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                NotificationsSubscribeManager.subscribeToTopic(0);
            } else {
                NotificationsSubscribeManager.unsubscribeFromTopic(0);
            }
            return true;
        });
        notificationsCategory.addPreference(techSwitch);

        fundSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        fundSwitch.setTitle(R.string.fund_analysis);
        fundSwitch.setSummary(R.string.new_fund_analysis);
        fundSwitch.setDisabledMessage(getString(R.string.system_notification_disabled_by_system));
        fundSwitch.setKey("FUND_NOTIFICATIONS");
        fundSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                NotificationsSubscribeManager.subscribeToTopic(1);
            } else {
                NotificationsSubscribeManager.unsubscribeFromTopic(1);
            }
            return true;
        });
        notificationsCategory.addPreference(fundSwitch);

        videoSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        videoSwitch.setTitle(R.string.video_analytics);
        videoSwitch.setSummary(R.string.new_video_analysis);
        videoSwitch.setDisabledMessage(getString(R.string.system_notification_disabled_by_system));
        videoSwitch.setKey("VIDEO_NOTIFICATIONS");
        videoSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                NotificationsSubscribeManager.subscribeToTopic(2);
            } else {
                NotificationsSubscribeManager.unsubscribeFromTopic(2);
            }
            return true;
        });
        notificationsCategory.addPreference(videoSwitch);

        eventSwitch = new BaseSettingsPreferenceSwitch(getActivity());
        eventSwitch.setTitle(R.string.additional_events);
        eventSwitch.setSummary(R.string.new_additional_events);
        eventSwitch.setDisabledMessage(getString(R.string.system_notification_disabled_by_system));
        eventSwitch.setKey("EVENT_NOTIFICATIONS");
        // Events use topic 4; topic 3 belongs to the calendar interval subscription.
        eventSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
            if ((boolean) newValue) {
                NotificationsSubscribeManager.subscribeToTopic(4);
            } else {
                NotificationsSubscribeManager.unsubscribeFromTopic(4);
            }
            return true;
        });
        notificationsCategory.addPreference(eventSwitch);

        // calendar interval
        calendarPreference = new BaseSettingsPreference(getActivity());
        calendarPreference.setTitle(R.string.calendar);
        // The summary is the label mapped from the stored interval, falling back to the "0m" key
        // when nothing is stored yet.
        calendarPreference.setSummary(CalendarReceiveIntervals.getItems()
                .get(BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m")));
        calendarPreference.setDisabledMessage(getString(R.string.system_notification_disabled_by_system));
        // The preference itself persists nothing; the dialog it opens is given the
        // CALENDAR_NOTIFICATIONS_INTERVAL key.
        calendarPreference.setOnPreferenceClickListener(preference -> {
            return showCalendarIntervalDialog(preference);
        });
        notificationsCategory.addPreference(calendarPreference);

        // From Android O sound is set per channel in system settings, so that entry replaces the
        // in-app sound switch on newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // notification settings
            Preference notificationsSettingsPreference = new BaseSettingsPreference(getActivity());
            notificationsSettingsPreference.setTitle(R.string.system_notification_settings_title);
            notificationsSettingsPreference.setSummary(R.string.system_notification_settings_subtitle);
            notificationsSettingsPreference.setOnPreferenceClickListener(preference -> {
                return openSystemNotificationSettings(preference);
            });
            generalCategory.addPreference(notificationsSettingsPreference);
        } else {
            soundSwitch = new BaseSettingsPreferenceSwitch(getActivity());
            soundSwitch.setTitle(R.string.sound);
            soundSwitch.setSummary(R.string.sound_settings);
            soundSwitch.setKey("SOUND_NOTIFICATIONS");
            generalCategory.addPreference(soundSwitch);
        }

        // reset to default
        Preference resetPreference = new BaseSettingsPreference(getActivity());
        resetPreference.setTitle(R.string.reset_settings);
        resetPreference.setSummary(R.string.reset_settings_to_default);
        resetPreference.setOnPreferenceClickListener(preference -> {
            return resetToDefaults(preference);
        });
        othersCategory.addPreference(resetPreference);
    }

    /**
     * Each category is followed by a divider, and the last by a bottom divider, all appended after
     * whatever the XML resource already put on the screen.
     */
    private void addCategories() {
        PreferenceGroup screen = getPreferenceScreen();

        // Notifications
        notificationsCategory = new BaseSettingsPreferenceCategory(getActivity());
        notificationsCategory.setTitle(getResources().getString(R.string.notifications));
        screen.addPreference(notificationsCategory);
        // divider
        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        // General
        generalCategory = new BaseSettingsPreferenceCategory(getActivity());
        generalCategory.setTitle(getResources().getString(R.string.settings_title_general_settings));
        screen.addPreference(generalCategory);
        // divider
        screen.addPreference(new BaseSettingsPreferenceDivider(getActivity()));

        // Others
        othersCategory = new BaseSettingsPreferenceCategory(getActivity());
        othersCategory.setTitle(getResources().getString(R.string.others));
        screen.addPreference(othersCategory);
        // divider
        screen.addPreference(new BaseSettingsPreferenceBottomDivider(getActivity()));
    }

    private boolean showCalendarIntervalDialog(Preference preference) {
        if (!activityStillExist()) {
            return false;
        }

        // The dialog offers the interval choices from CalendarReceiveIntervals under the calendar
        // key; its callback hands the old and new values to onCalendarIntervalChanged.
        showDialog(AlertsManager.createChoicePreferencesDialog(getActivity(),
                getResources().getString(R.string.calendar),
                "CALENDAR_NOTIFICATIONS_INTERVAL",
                (LinkedHashMap) CalendarReceiveIntervals.getItems(),
                (oldResultValue, newResultValue, tag) -> {
                    onCalendarIntervalChanged(oldResultValue, newResultValue, tag);
                }));

        // Returning false leaves the click unmarked as handled, so the base fragment's own click
        // handling still runs.
        return false;
    }

    private boolean openSystemNotificationSettings(Preference preference) {
        if (!activityStillExist()) {
            return false;
        }

        // The action and extra are the literal values of Settings.ACTION_APP_NOTIFICATION_SETTINGS
        // and Settings.EXTRA_APP_PACKAGE, which open this app's page in the system notification
        // settings. The user comes back through onResume, which re-reads the channel states.
        Intent intent = new Intent();
        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.APP_PACKAGE", getActivity().getPackageName());
        startActivity(intent);

        return false;
    }

    /**
     * Writes the stored defaults first through resetSettings, then sets the visible controls to
     * match, since each control holds its own checked state and would otherwise show stale values.
     */
    private boolean resetToDefaults(Preference preference) {
        if (!activityStillExist()) {
            return false;
        }

        resetSettings();

        if (techSwitch != null) {
            techSwitch.setChecked(false);
        }
        if (fundSwitch != null) {
            fundSwitch.setChecked(false);
        }
        if (videoSwitch != null) {
            videoSwitch.setChecked(false);
        }
        if (eventSwitch != null) {
            eventSwitch.setChecked(false);
        }
        if (soundSwitch != null) {
            soundSwitch.setChecked(false);
        }
        // The calendar entry has no checked state, so only its summary is set back to the "0m"
        // label.
        if (calendarPreference != null) {
            calendarPreference.setSummary(CalendarReceiveIntervals.getItems().get("0m"));
        }

        Toast.makeText(getActivity(), getResources().getString(R.string.settings_has_been_reset), Toast.LENGTH_SHORT).show();

        return false;
    }

    /**
     * Precondition: oldResultValue is non-null. "0m" means no calendar subscription, so it is
     * never unsubscribed or subscribed. Old "0m" to a new value v only subscribes (3, v); old v to
     * new "0m" only unsubscribes (3, v); equal values change nothing, not even the summary.
     */
    private void onCalendarIntervalChanged(String oldResultValue, String newResultValue, String tag) {
        if (oldResultValue.equals(newResultValue)) {
            return;
        }

        calendarPreference.setSummary(CalendarReceiveIntervals.getItems().get(newResultValue));

        // unsubscribe from old topics
        if (!oldResultValue.equals("0m")) {
            NotificationsSubscribeManager.unsubscribeFromTopic(3, oldResultValue);
        }

        // subscribe to new topics
        if (!newResultValue.equals("0m")) {
            NotificationsSubscribeManager.subscribeToTopic(3, newResultValue);
        }
    }

    /**
     * Only list preferences are touched: their summary becomes the entry label for the current
     * value. A null or any other preference is ignored.
     */
    private void updateListSummary(Preference preference) {
        if (preference == null) {
            return;
        }

        if (preference instanceof BaseSettingsPreferenceList) {
            BaseSettingsPreferenceList listPreference = (BaseSettingsPreferenceList) preference;
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Static so it can run without this fragment. It force-unsubscribes first, then writes the off
     * value for every key this screen uses, including the sound key even on versions that never
     * show its switch.
     */
    public static void resetSettings() {
        NotificationsSubscribeManager.initForceUnsubscribe();
        BasePreferencesManager.setBoolean("TECH_NOTIFICATIONS", false);
        BasePreferencesManager.setBoolean("FUND_NOTIFICATIONS", false);
        BasePreferencesManager.setBoolean("VIDEO_NOTIFICATIONS", false);
        BasePreferencesManager.setBoolean("EVENT_NOTIFICATIONS", false);
        BasePreferencesManager.setString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        BasePreferencesManager.setBoolean("SOUND_NOTIFICATIONS", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: XML entries come first, then the categories, then the notification
        // entries that need the category fields.
        addPreferencesFromResource(R.xml.main_preferences);
        addCategories();

        addNotificationPreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Null-checked so a layout without this id still returns the view, just unstyled.
        if (recyclerView != null) {
            // hide scrollbar
            recyclerView.setVerticalScrollBarEnabled(false);
            // No item or layout animations, so list changes appear at once.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutAnimation(null);
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(0, 0, 0, 0);

            // divider items
            while (recyclerView.getItemDecorationCount() > 0){
                recyclerView.removeItemDecorationAt(0);
            }
            SmartItemDecoration helper = new SmartItemDecoration(ContextCompat.getDrawable(getActivity(), R.drawable.material_list_wp_decorator));
            // These adapter positions depend on the order in which entries were added in onCreate,
            // so adding or moving an entry means updating this list.
            helper.setSkipItems(new int[]{0, 6, 7, 9, 10, 11});
            recyclerView.addItemDecoration(helper);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paired with the registration in onResume, so the listener is never added twice or kept
        // while the fragment is paused.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        setTitle(R.string.notifications_settings);

        // Runs on each resume, so returning from the system notification settings picks up newly
        // blocked channels or disabled app notifications.
        refreshEnableStates();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // s is the changed key; findPreference returns null for keys not on this screen, which
        // updateListSummary ignores.
        updateListSummary(findPreference(s));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // No ops.
    }
}
