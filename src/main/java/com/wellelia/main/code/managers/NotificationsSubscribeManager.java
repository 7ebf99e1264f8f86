/*
 * Maps the five notification type codes to Firebase Cloud Messaging topic names, Android string
 * labels and notification channel ids, and subscribes or unsubscribes this device to those topics.
 * Every public subscribe and unsubscribe overload funnels into setTopicSubscription, which builds
 * the topic name and starts the asynchronous Firebase call. The bulk methods read the same
 * preference keys to decide which topics to touch: a boolean per type, plus a calendar interval
 * string where "0m" means off. When no language is passed they fall back to
 * LangUtilities.getLang(). Labels and channel ids need MainApp.applicationContext to be set before
 * use.
 */
package com.wellelia.main.code.managers;

import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.code.utils.LangUtilities;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationsSubscribeManager {

    /**
     * Type codes shared by every method here; values outside 0 to 4 fall to each switch's default
     * branch.
     */
    public static final int TYPE_TECH           = 0;
    public static final int TYPE_FUND           = 1;
    public static final int TYPE_VIDEO          = 2;
    public static final int TYPE_CALENDAR       = 3;
    public static final int TYPE_CUSTOM         = 4;

    /**
     * Builds the topic name and starts the Firebase request, then returns before the request
     * finishes; the outcome is only written to the debug log.
     */
    private static void setTopicSubscription(
            int type, String subType, String lang, boolean isSubscribe) {

        // TYPE_CUSTOM has no case of its own, so it keeps this default prefix, as does any unknown
        // code.
        String typeSpec = "custom-";
        switch (type) {
            case TYPE_TECH:
                typeSpec = "tech-";
                break;
            case TYPE_FUND:
                typeSpec = "fund-";
                break;
            case TYPE_VIDEO:
                typeSpec = "video-";
                break;
            case TYPE_CALENDAR:
                typeSpec = "calendar-";
                break;
        }

        // Example: TYPE_FUND with a null subType and lang "en" gives "release-fund-en", while
        // TYPE_CALENDAR with subType "15m" gives "release-calendar-15m-en". A null subType drops
        // both the segment and its dash.
        String topic = "release-" + typeSpec + (subType != null ? subType + "-" : "") + lang;
        Helper.debugLog("=== [START] " + (isSubscribe ? "subscribe" : "unsubscribe") + " to topic: " + topic);

        if (isSubscribe) {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(task -> Helper.debugLog("=== [SUCCESS] subscribe to topic: " + topic))
                    .addOnFailureListener(e -> Helper.debugLog("=== [FAIL] subscribe to topic: " + topic));
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(task -> Helper.debugLog("=== [SUCCESS] unsubscribe to topic: " + topic))
                    .addOnFailureListener(e -> Helper.debugLog("=== [FAIL] unsubscribe to topic: " + topic));
        }
    }

    /**
     * Tech, fund and video share the analytics count text, and calendar, custom and unknown codes
     * use the events count text; count is passed as the format argument.
     */
    public static String getCountLabelByType(int type, int count) {
        switch (type) {
            case NotificationsSubscribeManager.TYPE_TECH:
            case NotificationsSubscribeManager.TYPE_FUND:
            case NotificationsSubscribeManager.TYPE_VIDEO:
                return MainApp.applicationContext.getString(R.string.new_analytics_count, count);
            default:
                return MainApp.applicationContext.getString(R.string.new_events_count, count);
        }
    }

    public static String getMultiLabelByType(int type) {
        switch (type) {
            case NotificationsSubscribeManager.TYPE_TECH:
            case NotificationsSubscribeManager.TYPE_FUND:
            case NotificationsSubscribeManager.TYPE_VIDEO:
                return MainApp.applicationContext.getString(R.string.new_analytics_1);
            default:
                return MainApp.applicationContext.getString(R.string.new_events);
        }
    }

    /**
     * Unknown codes fall back to the tech analysis label, matching the fallback in
     * getPackageIdByType.
     */
    public static String getLabelByType(int type) {
        switch (type) {
            case NotificationsSubscribeManager.TYPE_TECH:
                return MainApp.applicationContext.getString(R.string.tech_analysis);
            case NotificationsSubscribeManager.TYPE_FUND:
                return MainApp.applicationContext.getString(R.string.fund_analysis);
            case NotificationsSubscribeManager.TYPE_VIDEO:
                return MainApp.applicationContext.getString(R.string.video_analytics);
            case NotificationsSubscribeManager.TYPE_CALENDAR:
                return MainApp.applicationContext.getString(R.string.calendar);
            case NotificationsSubscribeManager.TYPE_CUSTOM:
                return MainApp.applicationContext.getString(R.string.additional_events);
            default:
                return MainApp.applicationContext.getString(R.string.tech_analysis);
        }
    }

    public static String getPackageIdByType(int type) {
        switch (type) {
            case NotificationsSubscribeManager.TYPE_TECH:
                return "tech";
            case NotificationsSubscribeManager.TYPE_FUND:
                return "fund";
            case NotificationsSubscribeManager.TYPE_VIDEO:
                return "video";
            case NotificationsSubscribeManager.TYPE_CALENDAR:
                return "calendar";
            case NotificationsSubscribeManager.TYPE_CUSTOM:
                return "custom";
            default:
                return "tech";
        }
    }

    /**
     * Joins the app package name and the type id, so TYPE_VIDEO gives "<package>.video" and an
     * unknown code gets the same id as TYPE_TECH.
     */
    public static String getChannelIdByType(int type) {
        return MainApp.applicationContext.getPackageName() + "." + getPackageIdByType(type);
    }

    /**
     * Unsubscribes from the four fixed topics in the current language, whatever the preferences
     * say. The calendar topic carries the stored interval in its name, so it can only be rebuilt,
     * and is only removed, when an interval other than "0m" is stored.
     */
    public static void initForceUnsubscribe() {
        Helper.debugLog("=== [INITIALIZATION OF FORCE UNSUBSCRIBE] ===");
        unsubscribeFromTopic(TYPE_TECH);
        unsubscribeFromTopic(TYPE_FUND);
        unsubscribeFromTopic(TYPE_VIDEO);
        unsubscribeFromTopic(TYPE_CUSTOM);
        String calTime = BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!calTime.equals("0m")) {
            unsubscribeFromTopic(TYPE_CALENDAR, calTime);
        }
    }

    public static void initSubscriptions() {
        initSubscriptions(LangUtilities.getLang());
    }

    public static void initUnsubscribe() {
        initUnsubscribe(LangUtilities.getLang());
    }

    public static void subscribeToTopic(int type) {
        setTopicSubscription(type, null, LangUtilities.getLang(), true);
    }

    public static void unsubscribeFromTopic(int type) {
        setTopicSubscription(type, null, LangUtilities.getLang(), false);
    }

    /**
     * Subscribes only to the types whose preference is true, treating a missing key as false; the
     * calendar topic name includes the stored interval string.
     */
    public static void initSubscriptions(String lang) {
        Helper.debugLog("=== [INITIALIZING SUBSCRIPTIONS] ===");
        boolean isTech = BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", false);
        if (isTech) subscribeToTopic(TYPE_TECH, null, lang);
        boolean isFund = BasePreferencesManager.getBoolean("FUND_NOTIFICATIONS", false);
        if (isFund) subscribeToTopic(TYPE_FUND, null, lang);
        boolean isVideo = BasePreferencesManager.getBoolean("VIDEO_NOTIFICATIONS", false);
        if (isVideo) subscribeToTopic(TYPE_VIDEO, null, lang);
        boolean isEvent = BasePreferencesManager.getBoolean("EVENT_NOTIFICATIONS", false);
        if (isEvent) subscribeToTopic(TYPE_CUSTOM, null, lang);
        String calTime = BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!calTime.equals("0m")) subscribeToTopic(TYPE_CALENDAR, calTime, lang);
    }

    /**
     * Mirrors initSubscriptions and reads the same preferences. It must run while those
     * preferences still describe the current subscriptions and with the language used when
     * subscribing; changing a preference or the language first leaves the old topics subscribed.
     */
    public static void initUnsubscribe(String lang) {
        Helper.debugLog("=== [INITIALIZATION OF UNSUBSCRIBE] ===");
        boolean isTech = BasePreferencesManager.getBoolean("TECH_NOTIFICATIONS", false);
        if (isTech) unsubscribeFromTopic(TYPE_TECH, null, lang);
        boolean isFund = BasePreferencesManager.getBoolean("FUND_NOTIFICATIONS", false);
        if (isFund) unsubscribeFromTopic(TYPE_FUND, null, lang);
        boolean isVideo = BasePreferencesManager.getBoolean("VIDEO_NOTIFICATIONS", false);
        if (isVideo) unsubscribeFromTopic(TYPE_VIDEO, null, lang);
        boolean isEvent = BasePreferencesManager.getBoolean("EVENT_NOTIFICATIONS", false);
        if (isEvent) unsubscribeFromTopic(TYPE_CUSTOM, null, lang);
        String calTime = BasePreferencesManager.getString("CALENDAR_NOTIFICATIONS_INTERVAL", "0m");
        if (!calTime.equals("0m")) unsubscribeFromTopic(TYPE_CALENDAR, calTime, lang);
    }

    /**
     * Uses the current app language; the three-argument overloads let callers target another
     * language, as the bulk methods do.
     */
    public static void subscribeToTopic(int type, String subType) {
        setTopicSubscription(type, subType, LangUtilities.getLang(), true);
    }

    public static void unsubscribeFromTopic(int type, String subType) {
        setTopicSubscription(type, subType, LangUtilities.getLang(), false);
    }

    public static void subscribeToTopic(int type, String subType, String lang) {
        setTopicSubscription(type, subType, lang, true);
    }

    public static void unsubscribeFromTopic(int type, String subType, String lang) {
        setTopicSubscription(type, subType, lang, false);
    }

}
