/*
 * Static helpers for an Android app: pixel and dp conversion from display metrics, date, number
 * and currency text formatting, HTML parsing into render items, view setters that skip repeated
 * work, keyboard, browser and store intents, URL checks, and debug logging of network calls. All
 * members are static, and the only shared state is the lazily cached display densities and an
 * atomic counter used for view ids. Many methods reach the app through MainApp.applicationContext,
 * so that field must be set before they run. Several helpers build on one another: formatDate
 * backs getDayFromDate, getDoubleLengthAfterPoint backs getDecimalToInt and getUniversalNumber,
 * prepareInputConverterValue feeds recalculateCurrencyValue, and collectRenderDetails does the
 * work for parseHtml. Most failures are caught and turned into a fallback value such as "", 0, -1
 * or null, often after FileLogManager.e records the exception.
 */
package com.wellelia.main.code.managers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.wellelia.main.BuildConfig;
import com.wellelia.main.MainApp;
import com.wellelia.main.R;
import com.wellelia.main.activity.LoginActivity;
import com.wellelia.main.code.objects.ListChoiceItem;
import com.wellelia.main.code.objects.OrientationSizeObject;
import com.wellelia.main.code.objects.RenderDetailsTextObject;
import com.wellelia.main.code.utils.AccountsController;
import com.wellelia.main.code.utils.LPBuilder;
import com.wellelia.main.code.utils.LangUtilities;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Array;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okio.Buffer;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

import retrofit2.Call;
import retrofit2.Response;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class Helper {

    /**
     * Cached display density and font scaling density, with -1 meaning "not read yet". The first
     * call to getDensity or getScaledDensity fills each one from the system display metrics, and
     * that value is then kept for the life of the process.
     */
    private static float density = -1f, scaledDensity = -1f;
    /**
     * Id source for generateViewId below API 17; it starts at 1, so the ids it hands out are
     * positive.
     */
    private static final AtomicInteger viewIdCounter = new AtomicInteger(1);

    /**
     * Reads Resources.getSystem(), so it needs no Context and gives the device display's density.
     */
    private static float getDensity() {
        if (density == -1) {
            density = Resources.getSystem().getDisplayMetrics().density;
        }
        return density;
    }

    private static float getScaledDensity() {
        if (scaledDensity == -1) {
            scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
        }
        return scaledDensity;
    }

    // ## STRING BUILD SUBTITLE FORM MAP-LIST ##
    public static String buildSubtitle(ArrayList<ListChoiceItem> arrayList) {
        // Flattens the items into the two inputs of the map-based buildSubtitle: a key array
        // holding each selected item's key at that item's own index (null where unselected), and
        // an ordered key-to-value map. Because the array keeps the full list length, a list with
        // nothing selected still acts as a filter and gives an empty subtitle. Example: A
        // selected, B not, C selected, with values x, y, z, gives [A, null, C] and "x, z".
        if (arrayList != null) {
            String[] selected = new String[arrayList.size()];
            LinkedHashMap<String, String> map = new LinkedHashMap<>();
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).isSelected()) {
                    selected[i] = arrayList.get(i).getKey();
                }
                map.put(arrayList.get(i).getKey(), arrayList.get(i).getValue());
            }
            return buildSubtitle(selected, map);
        } else {
            return buildSubtitle(new String[0], new LinkedHashMap<>());
        }
    }

    /**
     * Walks a jsoup node tree depth-first and appends one RenderDetailsTextObject per renderable
     * piece, in document order. Leaves whose outer HTML is blank are skipped. A leaf element
     * becomes an item named by its tag: br with empty content, img with its src attribute, head
     * dropped, and any other tag with its inner HTML. A leaf text node is reported under its
     * parent's name with the parent's inner HTML.
     */
    private static void collectRenderDetails(List<RenderDetailsTextObject> list, List<Node> nodes) {
        if (nodes != null && nodes.size() != 0) {
            for (Node node : nodes) {
                int childCount = node.childNodes().size();

                if (childCount == 0) {
                    boolean firstCondition = node.outerHtml().trim().equals("");
                    if (!firstCondition) {
                        if (node instanceof Element) {
                            Element element = ((Element) node);
                            String tagName = element.tagName();
                            switch (tagName) {
                                case "br":
                                    list.add(new RenderDetailsTextObject(tagName, ""));
                                    break;
                                // jsoup always creates a head element, which is usually an empty
                                // leaf; this case keeps it out of the list.
                                case "head":
                                    break;
                                case "img":
                                    list.add(new RenderDetailsTextObject(tagName, node.attr("src")));
                                    break;
                                default:
                                    list.add(new RenderDetailsTextObject(tagName, element.html()));
                            }
                        } else {
                            list.add(new RenderDetailsTextObject(
                                    node.parentNode().nodeName(),
                                    ((Element) node.parentNode()).html())
                            );
                        }
                    }
                } else {
                    // A node with children is split further only when its markup, including
                    // descendants, contains one of these tags. Otherwise it stays one item, so
                    // inline markup stays inside that item's HTML. Example: "<p>Hi <b>you</b></p>"
                    // gives a single p item with content "Hi <b>you</b>". The html and body
                    // wrappers always match, so the walk descends through them.
                    if (stringContain(node.outerHtml(), new String[]{"<li", "<img", "<br", "<html", "<body", "<head"})) {
                        collectRenderDetails(list, node.childNodes());
                    } else {
                        if (node instanceof Element) {
                            Element element = ((Element) node);
                            String tagName = element.tagName();
                            list.add(new RenderDetailsTextObject(tagName, element.html()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports a soft navigation bar when the device lacks either a hardware Back key or a hardware
     * Home key; only when both keys exist is the result false.
     */
    public static boolean checkDeviceHaveSoftNavigationBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK) || !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
    }

    public static boolean checkInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Looks only at the currently active network. A missing ConnectivityManager or no active
     * network both give false.
     */
    public static boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) MainApp.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Flips the password field between masked and plain text. The field counts as visible only
     * when its input type equals exactly the flags the else branch sets, so repeated calls
     * alternate. Visible becomes masked with the eye tinted colorAuthorizeTextText; anything else
     * becomes visible with the eye tinted colorNavIcon. A null button or field makes the call do
     * nothing.
     */
    public static void clickTogglePasswordVisibilityButton(ImageView eyeButton, TextInputEditText editText, Context context) {
        if (eyeButton != null && editText != null) {
            boolean checkInputType = editText.getInputType() == (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            if (checkInputType) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                eyeButton.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorAuthorizeTextText), PorterDuff.Mode.SRC_ATOP));
                // Only the masked branch resets the typeface to sans-serif; the visible branch
                // keeps whatever typeface the field has.
                editText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            } else {
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                eyeButton.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorNavIcon), PorterDuff.Mode.SRC_ATOP));
            }
            // Puts the cursor after the last character once the input type has changed.
            editText.setSelection(editText.length());
        }
    }

    public static void debugLog(String value) {
    }

    public static void debugLog(int value) {
    }

    public static void debugPrint(String value) {
    }

    /**
     * Logs a finished request as a block of lines: URL, HTTP method, status code, the request body
     * if there is one, and the round-trip time.
     */
    public static void debugRequestLog(Call<String> call, Response<String> response) {
        Helper.debugLog("## ##############################################");
        Helper.debugLog("## [SUCCESS URL]: " + call.request().url());
        Helper.debugLog("## [METHOD]: " + call.request().method());
        Helper.debugLog("## [CODE]: " + response.code());

        try {
            if (call.request().body() != null) {
                // The request body can only be read by writing it into an okio Buffer. Any failure
                // while doing so is swallowed, so logging never breaks the caller.
                Buffer buffer = new Buffer();
                call.request().body().writeTo(buffer);
                Helper.debugLog("## [POST PARAMS]: " + buffer.buffer().readUtf8());
            }
        } catch (Exception e) {
            // SKIP....
        }

        // The duration comes from the raw OkHttp response timestamps. Example: sent at 1000 ms and
        // received at 1250 ms logs "250 ms".
        Helper.debugLog("## [TIME]: " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + " ms");
        Helper.debugLog("## ##############################################");
    }

    /**
     * Labels a SocketTimeoutException as a timeout and every other Throwable as a missing
     * connection.
     */
    public static void debugRequestLog(Call<String> call, Throwable t) {
        Helper.debugLog("## ##############################################");
        if (t instanceof SocketTimeoutException) {
            Helper.debugLog("## [TIMEOUT URL]: " + call.request().url());
        } else {
            Helper.debugLog("## [NO INTERNET URL]: " + call.request().url());
        }
        Helper.debugLog("## ##############################################");
    }

    public static void debugSocketResponse(String message) {
        Helper.debugLog("%% [" + message + "]");
    }

    public static void debugSocketResponse(String message, String message2) {
        Helper.debugLog("%% [" + message + "] " + message2);
    }

    /**
     * Returns the map's entries in ascending order of value. A TreeSet treats a comparator result
     * of 0 as a duplicate, so ties return 1 instead and every entry is kept. A tied entry added
     * later sorts after the earlier one. Example: iterating a=3, b=1, c=3 gives b=1, a=3, c=3.
     */
    public static <K, V extends Comparable<? super V>> SortedSet<Map.Entry<K, V>> entriesSortedByValues(Map<K, V> map) {
        SortedSet<Map.Entry<K, V>> sortedEntries = new TreeSet<>((en1, en2) -> {
            int res = en1.getValue().compareTo(en2.getValue());
            if (res == 0)
                return 1;
            else
                return res;
        });
        sortedEntries.addAll(map.entrySet());
        return sortedEntries;
    }

    /**
     * Strips tags with Android's HTML parser, so entities are decoded and block tags such as p or
     * br become line breaks in the text.
     */
    public static String escapeHtmlTags(String source) {
        return fromHtml(source).toString();
    }

    /**
     * Returns jsoup's visible document text, which collapses whitespace, so the line breaks that
     * tags would give are not kept.
     */
    public static String escapeHtmlTagsForce(String source) {
        org.jsoup.nodes.Document document = Jsoup.parse(source);
        return document.text();
    }

    public static String formatDate(String sourceStructure, String outputStructure, String dateDataString) {
        return formatDate(sourceStructure, outputStructure, dateDataString, getGeneralLocale());
    }

    /**
     * Parses dateDataString with sourceStructure and writes it out again with outputStructure. If
     * parsing fails under a non-English locale, it retries once with Locale.ENGLISH, which matches
     * inputs with English month or day names; that retry is English, so it cannot recurse further.
     * If both attempts fail the result is "". Example: "14:30" from "HH:mm" to "h:mm a" gives
     * "2:30 PM" in English.
     */
    public static String formatDate(String sourceStructure, String outputStructure, String dateDataString, Locale locale) {
        String result = "";
        SimpleDateFormat sourceFormat = new SimpleDateFormat(sourceStructure, locale);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputStructure, locale);
        try {
            Date formatDate = sourceFormat.parse(dateDataString);
            result = outputFormat.format(formatDate);
        } catch (ParseException e) {
            FileLogManager.e(e);
            if (!locale.getLanguage().equals("en")) {
                debugPrint("inject english locale for dateFormat");
                result = formatDate(sourceStructure, outputStructure, dateDataString, Locale.ENGLISH);
            } else {
                debugPrint("ParseException - dateFormat");
            }
        }
        return result;
    }

    /**
     * From API 24 it passes FROM_HTML_MODE_LEGACY, which behaves like the one-argument call used
     * on older levels.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String source) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(source);
        }
    }

    /**
     * Below API 17 it takes ids from viewIdCounter with a compare-and-set loop, so concurrent
     * callers never get the same value. The counter wraps from 0x00FFFFFF back to 1, so ids stay
     * positive and below 2^24. Example: a counter at 0x00FFFFFF returns 0x00FFFFFF and stores 1.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // View.generateViewId() is not available before API 17
            for (; ; ) {
                final int result = viewIdCounter.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                // If another thread changed the counter between get and compareAndSet, the set
                // fails and the loop retries with the new value.
                if (viewIdCounter.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * versionName of the app's own package, or "unknown" if the package manager cannot find it.
     */
    public static String getAppVersion() {
        try {
            PackageInfo pInfo = MainApp.applicationContext.getPackageManager().getPackageInfo(MainApp.applicationContext.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    /**
     * versionCode of the app's own package, or -1 when the lookup fails.
     */
    public static int getAppBuildVersion() {
        try {
            PackageInfo pInfo = MainApp.applicationContext.getPackageManager().getPackageInfo(MainApp.applicationContext.getPackageName(), 0);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Inserts "_big" in front of the first listed extension found anywhere in the URL. Example:
     * ".../photo.png" becomes ".../photo_big.png". URLs that already contain "_big" are returned
     * unchanged, so the suffix is never doubled. URLs with no listed extension are also returned
     * as they are. String.replace changes every occurrence of the matched extension. avatarUrl
     * must not be null.
     */
    public static String getBigPictureAvatarUrl(String avatarUrl) {
        String[] extensions = new String[]{
                ".jpg",
                ".png",
                ".jpeg",
                ".gif"
        };
        if (avatarUrl.contains("_big")) {
            return avatarUrl;
        } else {
            for (String extension : extensions) {
                if (avatarUrl.contains(extension)) {
                    return avatarUrl.replace(extension, "_big" + extension);
                }
            }
            return avatarUrl;
        }
    }

    public static String getClassNameStringFormat(String text) {
        return getClassNameStringFormat(text, false);
    }

    /**
     * Turns separated words into camel case. '_', ' ' and '-' are dropped and the next character
     * is upper-cased; every other character is lower-cased. Example: "USER_first-name" gives
     * "userFirstName", or "UserFirstName" with uFirst. A leading separator upper-cases the first
     * letter even without uFirst. Null or empty input is returned unchanged.
     */
    public static String getClassNameStringFormat(String text, boolean uFirst) {
        if (text == null || text.length() == 0) {
            return text;
        } else {
            try {
                StringBuilder result = new StringBuilder();
                char[] charArray = text.toCharArray();
                // true when the previous character was a separator
                boolean last = false;
                for (char h : charArray) {
                    if (h == '_' || h == ' ' || h == '-') {
                        last = true;
                    } else if (uFirst && result.length() == 0) {  // Force First character to uppercase
                        result.append(Character.toUpperCase(h));
                        last = false;
                    } else if (last) {
                        result.append(Character.toUpperCase(h));
                        last = false;
                    } else {
                        result.append(Character.toLowerCase(h));
                    }
                }
                return result.toString();
            } catch (Exception e) {
                FileLogManager.e(e);
                return text;
            }
        }
    }

    /**
     * Display name of a region code in the default locale, for example "DE" gives "Germany" in
     * English. Any exception gives "".
     */
    public static String getCountryNameByCode(String code) {
        String result = "";
        try {
            result = new Locale("", code).getDisplayCountry();
        } catch (Exception e) {
            FileLogManager.e(e);
        }
        return result;
    }

    /**
     * Looks up the ISO 4217 code and returns its display name in the default locale. An unknown
     * code makes Currency.getInstance throw, which gives ""; so does any device below API 19.
     */
    public static String getCurrencyNameByCode(String currencyCode) {
        String name = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Currency currency = Currency.getInstance(currencyCode);
                if (currency.getCurrencyCode() != null) {
                    Currency c = Currency.getInstance(currency.getCurrencyCode());
                    if (c != null) {
                        name = c.getDisplayName();
                    }
                }
            } catch (Exception e) {
                // SKIP...
            }
        }
        return name;
    }

    public static String getDateByTimeStamp(long timeStamp) {
        return getDateByTimeStamp(timeStamp, "dd.MM.yyyy");
    }

    /**
     * The timestamp is in milliseconds since the epoch, as java.util.Date expects. An invalid
     * pattern makes SimpleDateFormat throw, which gives "unknown".
     */
    public static String getDateByTimeStamp(long timeStamp, String pattern) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, getGeneralLocale());
            return simpleDateFormat.format(new Date(timeStamp));
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Re-formats the text with the day pattern "d" and parses that number. Example: "05.11" with
     * "dd.MM" gives 5. Null arguments give -1. So does unparsable text, because formatDate then
     * returns "" and parseInt throws.
     */
    public static int getDayFromDate(String dateString, String format) {
        if (dateString == null || format == null) {
            return -1;
        } else {
            try {
                return Integer.parseInt(formatDate(format, "d", dateString));
            } catch (Exception e) {
                FileLogManager.e(e);
                return -1;
            }
        }
    }

    /**
     * Counts the digits after the point in the Double.toString form. Example: 3.25 gives 2, and
     * 3.0 gives 1 because its string is "3.0".
     */
    public static int getDecimalSize(double value, int defaultValue) {
        String[] parts = String.valueOf(value).split("\\.");
        if (parts.length == 2) {
            return parts[1].length();
        } else {
            return defaultValue;
        }
    }

    /**
     * Scales the value so its fractional digits become part of the integer. Example: 1.25 has two
     * digits, so 1.25 × 10² gives 125. Integral values keep only their int part, because their
     * digit count is 0.
     */
    public static int getDecimalToInt(double value) {
        return (int) (value * Math.pow(10, Helper.getDoubleLengthAfterPoint(value)));
    }

    /**
     * Undoes a rolling byte shift: subtracts 1, 2, … 7 from successive bytes, starting again at 1
     * after 7, then reads the result as UTF-8. Example: bytes {10, 10, 10} become {9, 8, 7}. Null
     * or empty input gives "".
     */
    public static String getDecodedStringFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        } else {
            int xor = 0;
            byte[] dist = new byte[bytes.length];

            for (int i = 0; i < bytes.length; i++) {
                xor = xor + 1;
                if (xor > 7) {
                    xor = 1;
                }
                dist[i] = (byte) (bytes[i] - xor);
            }
            return getStringFromBytes(dist);
        }
    }

    /**
     * Returns val1 as a rounded percentage of val1 + val2. Examples: (30, 70) gives 30 and (1, 2)
     * gives 33. A zero val1 returns 0 at once, which also avoids dividing by zero when both values
     * are 0.
     */
    public static int getDifferenceInPercent(int val1, int val2) {
        double percentW = ((double) val2 + val1) / 100;

        int result;
        if (val1 == 0) {
            result = 0;
        } else {
            result = (int) Math.round((double) val1 / percentW);
        }

        return result;
    }

    /**
     * Number of fractional digits in the value's Double.toString form: 0 for integral values such
     * as 4.0, and 2 for 2.75.
     */
    public static int getDoubleLengthAfterPoint(double value) {
        if (((int) value) == value) {
            return 0;
        } else {
            String source = String.valueOf(value);
            if (source.contains(".")) {
                String[] data = source.split("\\.");
                if (data.length == 2) {
                    return data[1].length();
                }
            }
            return 0;
        }
    }

    /**
     * Multiplies by the display density and truncates. Example: 10 at density 2.625 gives 26.
     */
    public static int getDp(double pixels) {
        return (int) (pixels * getDensity());
    }

    public static int getDp(float pixels) {
        return (int) (pixels * getDensity());
    }

    /**
     * Id 0 means "no drawable" and returns null. Other ids load through AppCompatResources, which
     * also inflates vector drawables on older API levels.
     */
    public static Drawable getDrawable(int drawableId) {
        return drawableId == 0 ? null : AppCompatResources.getDrawable(MainApp.applicationContext, drawableId);
    }

    /**
     * Resolves a content Uri to the path in its MediaStore DATA column, reading only the first
     * row. Returns null when the resolver gives no cursor; otherwise the cursor is closed before
     * the path is returned.
     */
    public static String getFilePathByUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = MainApp.applicationContext.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        }
    }

    /**
     * On API 21 and 22 only, returns a context built from a fresh default Configuration; every
     * other level gets the context back unchanged.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    /**
     * Locale used by the date helpers: the device locale, except that Arabic is replaced with
     * English.
     */
    public static Locale getGeneralLocale() {
        Locale current = Locale.getDefault();
        return current.getLanguage().equals("ar") ? Locale.ENGLISH : current;
    }

    /**
     * Device language code, with the legacy "in" that Java's Locale reports for Indonesian
     * rewritten to "id". If reading the locale throws, the result is "en".
     */
    public static String getLanguage() {
        String sLang;
        try {
            Locale mLocale = Locale.getDefault();
            sLang = mLocale.getLanguage();
            if (sLang.equals("in")) {
                sLang = "id";
            }
        } catch (Exception e) {
            sLang = "en";
        }

        return sLang;
    }

    /**
     * Display name of a language code in the default locale, or "" on failure.
     */
    public static String getLanguageNameByCode(String code) {
        String result = "";
        try {
            result = new Locale(code).getDisplayLanguage();
        } catch (Exception e) {
            FileLogManager.e(e);
        }
        return result;
    }

    /**
     * Turns year-month text into the upper-cased month name and then the year. Example: a value
     * whose second dash-separated part is "04" gives APRIL followed by the first part. Null or
     * blank input gives null. Input without exactly two parts, or with a month that is not a
     * number, is returned unchanged.
     */
    public static String getMonthAndYear(String date) {
        if (date == null || date.trim().equals("")) {
            return null;
        } else {
            String[] data = date.split("-");
            if (data.length != 2) {
                return date;
            } else {
                try {
                    String month = getMonthNameByIndex(Integer.parseInt(data[1]) - 1, false).toUpperCase();
                    return String.format(Locale.US, "%1$s %2$s", month, data[0]);
                } catch (Exception e) {
                    FileLogManager.e(e);
                    return date;
                }
            }
        }
    }

    /**
     * index is 0-based, so 0 is the first month. The day is set to 1 before the month so that a
     * day such as the 31st cannot roll into the following month. "LLLL" is the standalone full
     * month name. upperCase only capitalises the first letter.
     */
    public static String getMonthNameByIndex(int index, boolean upperCase) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("LLLL", getGeneralLocale());
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, index);
        String result = simpleDateFormat.format(calendar.getTime());
        return upperCase ? upperFirstLetter(result) : result;
    }

    /**
     * Removes every character that is not a Unicode letter. Example: "a1 b!" gives "ab". Null
     * stays null.
     */
    public static String getOnlyLetters(String text) {
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return "";
        }
        return text.replaceAll("\\P{L}+", "");
    }

    /**
     * Divides by the display density and truncates, the reverse of getDp. Example: 26 at density
     * 2.625 gives 9.
     */
    public static int getPx(int density) {
        return (int) (density / getDensity());
    }

    /**
     * Screen size in dp as if the device were held upright: the smaller side is always the width.
     * Example: 2340 × 1080 px at density 2.625 gives width 411 and height 891.
     */
    public static OrientationSizeObject getScreenDevicePortraitDp() {
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float dpHeight = displayMetrics.heightPixels / displayMetrics.density;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if (dpWidth > dpHeight) {
            return new OrientationSizeObject((int) dpHeight, (int) dpWidth);
        } else {
            return new OrientationSizeObject((int) dpWidth, (int) dpHeight);
        }
    }

    /**
     * Half the difference between the upright height and width. Example: (891 − 411) / 2 gives 240
     * dp. The metrics are read twice, once per call.
     */
    public static int getScreenPaddingSizeDp() {
        return (Helper.getScreenDevicePortraitDp().getHeight() - Helper.getScreenDevicePortraitDp().getWidth()) / 2;
    }

    /**
     * Width in dp for the current orientation, unlike getScreenDevicePortraitDp.
     */
    public static int getScreenWidthDp() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }

    public static int getScreenWidthPx() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Multiplies by the scaled font density and rounds, while the double overload below truncates.
     * Example: 10.4 × 2 = 20.8 gives 21 here and 20 there.
     */
    public static int getSp(float pixels) {
        return Math.round(pixels * getScaledDensity());
    }

    public static int getSp(double pixels) {
        return (int) (pixels * getScaledDensity());
    }

    /**
     * Looks up a string resource by name at run time. If none exists the name itself is returned,
     * so a non-null name always yields text.
     */
    public static String getStringByXmlKey(String resourceName) {
        String packageName = MainApp.applicationContext.getPackageName();
        int resId = MainApp.applicationContext.getResources().getIdentifier(resourceName, "string", packageName);
        if (resId == 0) {
            return resourceName;
        } else {
            return MainApp.applicationContext.getString(resId);
        }
    }

    /**
     * Decodes as UTF-8 on every API level; null or empty input gives "".
     */
    public static String getStringFromBytes(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new String(bytes, StandardCharsets.UTF_8);
            } else {
                return new String(bytes, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Length difference after every occurrence is removed. With a one-character symbol this is the
     * count, for example "a,b,c" with "," gives 2. A longer symbol gives the count times its
     * length.
     */
    public static int getSymbolCountInString(String source, String symbol) {
        return source.length() - source.replace(symbol, "").length();
    }

    /**
     * UTC offset of the default time zone in minutes, as text, including the daylight saving shift
     * when it is in effect now. Example: a raw offset of +5:30 gives 5.5 × 60 = 330.0, and
     * removing ".0" leaves "330". Any exception gives "0".
     */
    public static String getTimezone() {
        String timezoneValue;
        try {
            if (TimeZone.getDefault().inDaylightTime(Calendar.getInstance().getTime())) {
                timezoneValue = String.valueOf((float) ((TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 3600000.0F) * 60);
            } else {
                timezoneValue = String.valueOf((float) (TimeZone.getDefault().getRawOffset() / 3600000.0F) * 60);
            }
            if (timezoneValue.contains(".0")) {
                timezoneValue = timezoneValue.replace(".0", "");
            }
        } catch (Exception e) {
            timezoneValue = "0";
        }

        return timezoneValue;
    }

    /**
     * Uses as many decimals as the number already has. Example: 2.5 gives "2.5".
     */
    public static String getUniversalNumber(double number) {
        return getUniversalNumber(number, getDoubleLengthAfterPoint(number));
    }

    public static String getUniversalNumber(double number, int precision) {
        return getUniversalNumber(number, precision, true);
    }

    /**
     * Formats with the US locale so the decimal separator is always a dot. Grouping is added only
     * from 10000 up, and the grouping commas are then turned into spaces. Example: 12345.678 at
     * precision 2 gives "12 345.68", while 9999.5 gives "9999.50". When forced is false, precision
     * is capped at the digits the number really has, so 2.5 at precision 3 gives "2.5".
     */
    public static String getUniversalNumber(double number, int precision, boolean forced) {
        int precisionReal = forced ? precision : getDoubleLengthAfterPoint(number) > precision ? precision : getDoubleLengthAfterPoint(number);
        String format = "%" + (number >= 10000 ? "," : "") + "." + precisionReal + "f";
        return String.format(Locale.US, format, number).replace(',', ' ');
    }

    /**
     * Zero-pads to two digits: 5 gives "05"; values of 10 and above are unchanged.
     */
    @SuppressWarnings("SameParameterValue")
    private static String twoDigits(int n) {
        return (n >= 10) ? Integer.toString(n) : String.format("0%s", n);
    }

    /**
     * Linear scan over the whole array, with no early stop at a match. A null or empty array gives
     * false.
     */
    public static boolean inList(int element, int[] ar) {
        if (ar == null || ar.length == 0) {
            return false;
        } else {
            boolean result = false;
            for (int n : ar) {
                if (element == n) result = true;
            }
            return result;
        }
    }

    /**
     * Concatenates into a new array whose component type comes from array1's runtime class, so
     * array2's elements must fit that type. Neither input is changed, and neither may be null.
     */
    public static <T> T[] insertArrayToArray(T[] array1, T[] array2) {
        int array1OriginalLength = array1.length;
        int array2Length = array2.length;
        T[] result = (T[]) Array.newInstance(array1.getClass().getComponentType(), array1OriginalLength + array2Length);
        System.arraycopy(array1, 0, result, 0, array1OriginalLength);
        System.arraycopy(array2, 0, result, array1OriginalLength, array2Length);
        return result;
    }

    /**
     * Same check as inList with the arguments in the other order; only a null array is
     * special-cased.
     */
    public static boolean intArrayContains(int[] ar, int element) {
        if (ar == null) {
            return false;
        } else {
            boolean result = false;
            for (int e : ar) {
                if (e == element) result = true;
            }
            return result;
        }
    }

    /**
     * Needs non-null, non-empty text that matches Android's EMAIL_ADDRESS pattern.
     */
    public static boolean isEmailValid(String email) {
        return email != null && !email.equals("") && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A NameNotFoundException from the package manager means the package is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(String packagename) {
        try {
            MainApp.applicationContext.getPackageManager().getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Maps null, "" and the literal text "null" to "", so JSON nulls that arrive as text print as
     * empty.
     */
    public static String jsonEmpty(String data) {
        if (data == null || data.equals("") || data.equals("null")) {
            return "";
        } else {
            return data;
        }
    }

    /**
     * Parses both strings with the same pattern and returns true only when the left one is
     * strictly later. Equal values and any parse failure give false.
     */
    public static boolean leftDateBiggerThatRight(String leftDate, String rightDate, String format) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, getGeneralLocale());
            Calendar leftDateCalendar = (Calendar) Calendar.getInstance().clone();
            leftDateCalendar.setTime(formatter.parse(leftDate));  // First date
            Date leftDateLocal = formatter.parse(leftDate);

            SimpleDateFormat formatter2 = new SimpleDateFormat(format, getGeneralLocale());
            Calendar rightDateCalendar = (Calendar) Calendar.getInstance().clone();
            rightDateCalendar.setTime(formatter2.parse(rightDate));
            return leftDateLocal.after(formatter2.parse(rightDate));
        } catch (Exception e) {
            FileLogManager.e(e);
            return false;
        }
    }

    /**
     * Single-worker executor whose thread carries the given name, so it can be told apart in
     * thread dumps.
     */
    public static ExecutorService newSingleThreadExecutor(final String name) {
        return Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    /**
     * When Chrome is installed, opens url in a Custom Tab with the app's toolbar and navigation
     * bar colours and no enter or exit animation; WebViewFallback covers the case where a custom
     * tab cannot be shown. Without Chrome, a plain ACTION_VIEW intent lets the system pick a
     * handler. Exceptions on either path are logged and not rethrown.
     */
    public static void openChromeIntent(Context context, String url) {
        if (isPackageInstalled("com.android.chrome")) {
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setSecondaryToolbarColor(
                                ContextCompat.getColor(context, R.color.colorInAppChromeSecondaryToolbar))
                        .setToolbarColor(
                                ContextCompat.getColor(context, R.color.colorInAppChromeToolbar))
                        .setShowTitle(true)
                        .setExitAnimations(context, 0, 0)
                        .setStartAnimations(context, 0, 0);
                builder.setNavigationBarColor(ContextCompat.getColor(context, R.color.bgAppNavigationBar));
                CustomTabsIntent customTabsIntent = builder.build();
                CustomTabsHelper.addKeepAliveExtra(context, customTabsIntent.intent);
                CustomTabsHelper.openCustomTab(context, customTabsIntent, Uri.parse(url), new WebViewFallback());
            } catch (Exception e) {
                FileLogManager.e(e);
            }
        } else {
            try {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse(url));
                context.startActivity(intent1);
            } catch (Exception e) {
                FileLogManager.e(e);
            }
        }
    }

    /**
     * Tries the store app through the market scheme first. If no activity handles it, the same
     * listing opens through the web URL; an ActivityNotFoundException from that second start is
     * not caught.
     */
    public static void openMarketUri(@NonNull Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Cleans the text before parsing: trims it, turns commas into dots, and keeps only digits,
     * dots and minus signs. Example: " 1,5 kg" gives 1.5. Null or unparsable text is logged and
     * gives 0.
     */
    public static double parseDoubleFromString(String val) {
        double number;
        try {
            number = Double.parseDouble(val.trim().replace(",", ".").replaceAll("[^-\\d.]", ""));
        } catch (Exception e) {
            FileLogManager.e(e);
            number = 0;
        }
        return number;
    }

    /**
     * html must not be null. Blank input returns an empty list without parsing. jsoup wraps any
     * fragment in html, head and body elements, which collectRenderDetails walks through.
     */
    public static List<RenderDetailsTextObject> parseHtml(final String html) {
        List<RenderDetailsTextObject> list = new ArrayList<>();

        if (html.trim().equals("")) {
            return list;
        } else {
            org.jsoup.nodes.Document document = Jsoup.parse(html);
            collectRenderDetails(list, document.childNodes());
            return list;
        }
    }

    /**
     * Turns free-form number input into a float that is never negative. A leading comma or dot
     * gets a 0 in front, commas become dots, everything but digits and dots is removed, and only
     * the first dot stays as the decimal point. Examples: ",5" gives 0.5, and "1.234.5" gives
     * 1.2345. Null, empty or digit-free text gives 0.
     */
    public static float prepareInputConverterValue(CharSequence inputValue) {
        if (inputValue == null || inputValue.length() == 0) {
            return 0;
        }

        String input;
        if (inputValue.charAt(0) == ',' || inputValue.charAt(0) == '.') {
            input = "0" + inputValue;
        } else {
            input = inputValue.toString();
        }
        input = input.trim().replace(",", ".").replaceAll("[^\\d.]", "");
        String[] parts = input.split("\\.");
        StringBuilder buffer = new StringBuilder();
        if (parts.length > 1) {
            for (int i = 0; i < parts.length; i++) {
                if (i == 0) {
                    buffer.append(parts[i]).append(".");
                } else {
                    buffer.append(parts[i]);
                }
            }
            input = buffer.toString();
        }

        float valueFloat;
        if (input.equals("")) {
            valueFloat = 0;
        } else {
            try {
                valueFloat = Float.parseFloat(input);
            } catch (NumberFormatException e) {
                valueFloat = 0;
            }
        }
        return valueFloat;
    }

    /**
     * Returns between 0 and maxLen − 1 characters, each with a code from 32 to 127. maxLen must be
     * positive, since Random.nextInt throws otherwise.
     */
    public static String randomString(int maxLen) {
        Random r = new Random();

        StringBuilder sb = new StringBuilder();
        int len = r.nextInt(maxLen);

        for (int i = 0; i < len; i++) {
            int random = r.nextInt(96) + 32;
            sb.append((char) random);
        }

        return sb.toString();
    }

    /**
     * Converts a typed amount as value / inputConvertValue × currencyConvertValue, rounded to two
     * decimals. Examples: "10" with rates 2 and 3 gives 15.00, shown as "15"; a result of 1.50 is
     * shown as "1.5". A zero result becomes "".
     */
    public static String recalculateCurrencyValue(CharSequence inputValue, float inputConvertValue, float currencyConvertValue) {
        float valueFloat = prepareInputConverterValue(inputValue);
        float newValue = (valueFloat / inputConvertValue) * currencyConvertValue;

        // Uses the default locale, so the separator may be a comma. Both "0.00" and "0,00" are
        // checked before commas turn into dots.
        String result = String.format(Locale.getDefault(), "%.2f", newValue);
        if (result.equals("0.00") || result.equals("0,00")) {
            result = "";
        }
        result = result.replace(",", ".");
        // Removing ".00" turns whole amounts into integers, for example "15.00" becomes "15".
        result = result.replace(".00", "");

        // drop a trailing zero of the fractional part
        if (result.length() > 1 && result.contains(".") && result.endsWith("0")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    /**
     * Clears all stored preferences on an IO thread. Then, on the main thread, it starts
     * LoginActivity in a cleared task, finishes the calling activity with no transition when
     * context is an Activity, and ends the process. The subscription joins the given
     * CompositeDisposable, so disposing it before the clearing finishes stops the restart. Errors
     * go to FileLogManager.e and the app keeps running.
     */
    public static void resetApp(Context context, CompositeDisposable disposable) {
        disposable.add(Single.create((SingleOnSubscribe<Boolean>) emitter -> {
            emitter.onSuccess(BasePreferencesManager.removeAllImmediately());
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(removeAccountResult -> {
                    Intent mainIntent = new Intent(context, LoginActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(mainIntent);
                    if (context instanceof Activity) {
                        final Activity activity = (Activity) context;
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    }
                    Runtime.getRuntime().exit(0);
                }, FileLogManager::e)
        );
    }

    /**
     * Splits seconds into minutes and remaining seconds. Example: 125 gives "02:05"; minutes above
     * 99 print in full.
     */
    public static String secondsToString(int pTime) {
        int min = pTime / 60;
        int sec = pTime - (min * 60);

        return String.format("%s:%s", twoDigits(min), twoDigits(sec));

    }

    /**
     * Uses the number's decimal text as the replacement.
     */
    public static Spannable highlightTextSector(String source, String sector, int i, int color, boolean bold) {
        return highlightTextSector(source, sector, String.valueOf(i), color, bold);
    }

    /**
     * Puts replace where sector occurs and styles the inserted text bold and/or in color. sector
     * is a regular expression, because String.split treats it as one. Example: "Win %s now" with
     * sector "%s" and replace "5" gives "Win 5 now", styled from index 4 to 5. If sector never
     * occurs, the source is returned unstyled. Color 0 means no colour span. Any exception is
     * logged and also returns the unstyled source.
     */
    public static Spannable highlightTextSector(String source, String sector, String replace, int color, boolean bold) {
        try {
            final String[] parts = source.split(sector, -1);
            if (parts.length == 1) {
                return new SpannableStringBuilder(source);
            } else {
                int startsFrom = parts[0].length();
                int highlightLength = String.valueOf(replace).length();
                int endsWith = startsFrom + highlightLength;

                SpannableStringBuilder result = new SpannableStringBuilder();
                result.append(parts[0]);
                result.append(String.valueOf(replace));
                result.append(parts[1]);

                if (bold) {
                    result.setSpan(new StyleSpan(Typeface.BOLD), startsFrom, endsWith, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                if (color != 0) {
                    result.setSpan(new ForegroundColorSpan(color), startsFrom, endsWith, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }

                return result;
            }
        } catch (Exception e) {
            FileLogManager.e(e);
            return new SpannableStringBuilder(source);
        }
    }

    public static void setFlagImageByCountryCode(String countryCode, ImageView flagImage) {
        setFlagImageByCountryCode(countryCode, flagImage, false);
    }

    /**
     * Picks the drawable named "flag_" plus the lower-cased code, with "sm_" in front when
     * resizeSmall is set; for example "US" gives flag_us. A missing resource shows ic_flag_unknown
     * as the background with no image. A null view or code does nothing.
     */
    public static void setFlagImageByCountryCode(String countryCode, ImageView flagImage, boolean resizeSmall) {
        if (flagImage != null && countryCode != null) {
            countryCode = countryCode.toLowerCase();
            Resources resources = MainApp.applicationContext.getResources();
            int resourceId = resources.getIdentifier((resizeSmall ? "sm_" : "") + "flag_" + countryCode, "drawable", MainApp.applicationContext.getPackageName());
            if (resourceId != 0) {
                flagImage.setBackgroundResource(0);
                flagImage.setImageDrawable(resources.getDrawable(resourceId));
            } else {
                flagImage.setBackgroundResource(R.drawable.ic_flag_unknown);
                flagImage.setImageDrawable(null);
            }
        }
    }

    /**
     * Resets the app when no account is stored. The application context is not an Activity, so no
     * activity is finished before the process exits.
     */
    public static void setOnlyAccountAccess(CompositeDisposable disposable) {
        boolean isAccountExist = AccountsController.checkAccountExist();
        if (!isAccountExist) {
            resetApp(MainApp.applicationContext, disposable);
        }
    }

    /**
     * Like setFlagImageByCountryCode, but any "#" is removed first and the "pair_" prefix is used.
     * Example: "#ABC" gives pair_abc. A missing resource shows ic_nosignal.
     */
    public static void setSignalImageByCountryCode(String countryCode, ImageView flagImage) {
        if (flagImage != null && countryCode != null) {
            if (countryCode.contains("#")) {
                countryCode = countryCode.replace("#", "");
            }
            countryCode = countryCode.toLowerCase();
            Resources resources = MainApp.applicationContext.getResources();
            int resourceId = resources.getIdentifier("pair_" + countryCode, "drawable", MainApp.applicationContext.getPackageName());
            if (resourceId != 0) {
                flagImage.setBackgroundResource(0);
                flagImage.setImageDrawable(resources.getDrawable(resourceId));
            } else {
                flagImage.setBackgroundResource(R.drawable.ic_nosignal);
                flagImage.setImageDrawable(null);
            }
        }
    }

    /**
     * Shows one or two signal icons. A name containing "/" shows both icons at 25dp and is split
     * into two codes. Each code must be exactly three characters, or the images are left as they
     * were. Example: "#ABC/XYZ" loads pair_abc and pair_xyz. Any other name hides the second icon,
     * sets the first to 32dp and loads pairName.
     */
    public static void setSignalsImages(String signalName, String pairName, ImageView flagImage1, ImageView flagImage2) {
        if (signalName.contains("/")) {
            // Layout params change only when the second icon's visibility flips, so views already
            // in the right mode are not laid out again.
            if (flagImage2.getVisibility() == View.GONE) {
                flagImage2.setVisibility(View.VISIBLE);
                int dp10 = Helper.getDp(10);
                // In right-to-left languages the 10dp gap moves to the other side of each icon, so
                // the pair mirrors.
                final boolean isRtl = stringContain(LangUtilities.getLang(), BuildConfig.SUPPORTED_RTL_LANGUAGES);
                FrameLayout.LayoutParams layoutParams = LPBuilder.getFrameLayout(Helper.getDp(25), Helper.getDp(25), Gravity.CENTER, isRtl ? dp10 : 0, 0, isRtl ? 0 : dp10, 0);
                flagImage1.setLayoutParams(layoutParams);
                layoutParams = LPBuilder.getFrameLayout(Helper.getDp(25), Helper.getDp(25), Gravity.CENTER, isRtl ? 0 : dp10, 0, isRtl ? dp10 : 0, 0);
                flagImage2.setLayoutParams(layoutParams);
            }

            String[] pairs = signalName.replace("#", "").split("/");
            if (pairs.length != 2 || pairs[0].length() != 3 || pairs[1].length() != 3) {
                return;
            }
            setSignalImageByCountryCode(pairs[0], flagImage1);
            setSignalImageByCountryCode(pairs[1], flagImage2);
        } else {
            if (flagImage2.getVisibility() == View.VISIBLE) {
                flagImage2.setVisibility(View.GONE);
                flagImage1.setLayoutParams(LPBuilder.getFrameLayout(Helper.getDp(32), Helper.getDp(32), Gravity.CENTER, 0, 0, 0, 0));
            }
            setSignalImageByCountryCode(pairName, flagImage1);
        }
    }

    /**
     * Skips setBackgroundColor when the view's tag already holds the same int. The tag must be
     * null or an Integer. The background colour, background drawable and text colour setters all
     * keep their value in this same tag.
     */
    public static void setSmartBackgroundColor(View view, int color) {
        if (view.getTag() == null || (int) view.getTag() != color) {
            view.setBackgroundColor(color);
            view.setTag(color);
        }
    }

    /**
     * Same tag check with a drawable id; the drawable is loaded through ContextCompat from the
     * application context.
     */
    public static void setSmartBackgroundDrawable(View view, int drawableId) {
        if (view.getTag() == null || (int) view.getTag() != drawableId) {
            view.setBackground(ContextCompat.getDrawable(MainApp.applicationContext, drawableId));
            view.setTag(drawableId);
        }
    }

    /**
     * Same tag check, loading through getDrawable, so id 0 clears the image.
     */
    public static void setSmartImageDrawable(ImageView imageView, int drawableId) {
        if (imageView.getTag() == null || (int) imageView.getTag() != drawableId) {
            imageView.setImageDrawable(getDrawable(drawableId));
            imageView.setTag(drawableId);
        }
    }

    public static void setSmartTextColor(TextView textView, int color) {
        if (textView.getTag() == null || (int) textView.getTag() != color) {
            textView.setTextColor(color);
            textView.setTag(color);
        }
    }

    public static void setSoftwareKeyboard(boolean visible, Context inputContext) {
        Helper.setSoftwareKeyboard(visible, false, inputContext);
    }

    /**
     * Showing toggles the keyboard with SHOW_FORCED. Hiding casts inputContext to Activity, so it
     * must be one, and uses the focused view's window token; with no focused view nothing happens.
     * clearFocus then drops focus from that view.
     */
    public static void setSoftwareKeyboard(boolean visible, boolean clearFocus, Context inputContext) {
        if (inputContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) inputContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (visible) {
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            View view = ((Activity) inputContext).getCurrentFocus();
            if (view != null && imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                if (clearFocus) {
                    view.clearFocus();
                }
            }
        }
    }

    /**
     * The view supplies both the context and the window token, so no Activity is needed.
     */
    public static void setSoftwareKeyboard(boolean visible, boolean clearFocus, View focusedView) {
        if (focusedView == null) {
            return;
        }

        Context inputContext = focusedView.getContext();
        InputMethodManager imm = (InputMethodManager) inputContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (visible) {
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        } else {
            if (imm != null) {
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                if (clearFocus) {
                    focusedView.clearFocus();
                }
            }
        }
    }

    /**
     * SRC_ATOP tints only the drawable's non-transparent pixels.
     */
    public static void setVectorColor(ImageView vectorImage, int color) {
        vectorImage.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Parses the text, adds the minutes, and formats it with the same pattern; negative minutes
     * move it back. Example: "HH:mm" with "23:50" and 20 gives "00:10". A parse failure gives "".
     */
    public static String shiftDateToMinutes(String format, String sourceDateString, int minutes) {
        String result = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, getGeneralLocale());

            Calendar calendar = (Calendar) Calendar.getInstance().clone();
            calendar.setTime(formatter.parse(sourceDateString));
            calendar.add(Calendar.MINUTE, minutes);

            SimpleDateFormat formatter3 = new SimpleDateFormat(format, getGeneralLocale());
            result = formatter3.format(calendar.getTime());
        } catch (Exception e) {
            // SKIP.....
        }
        return result;
    }

    /**
     * Joins the choices found in map, or all of them when map is empty, separated by commas, up to
     * ten. The tenth gets "..." appended even if it is the last one. Example: an empty map with
     * choices a and b gives "a, b".
     */
    public static String buildSubtitle(String[] map, String[] choice) {
        int count = 0;
        StringBuilder str = new StringBuilder();
        for (String key : choice) {
            if (map.length == 0 || Arrays.asList(map).contains(key)) {
                if (count < 10) {
                    if (str.length() != 0) {
                        str.append(", ");
                    }
                    str.append(key);
                    if (count == 9) {
                        str.append("...");
                    }
                    count++;
                }
            }
        }
        return str.toString();
    }

    /**
     * Filters entries by key but prints their values, in the LinkedHashMap's insertion order, with
     * the same ten-item limit and "..." marker.
     */
    @SuppressWarnings("SameParameterValue")
    public static String buildSubtitle(String[] map, LinkedHashMap<String, String> hashMap) {
        int count = 0;
        StringBuilder str = new StringBuilder();
        Set<Map.Entry<String, String>> setHM = hashMap.entrySet();
        Iterator<Map.Entry<String, String>> it = setHM.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> item = it.next();

            if (map.length == 0 || Arrays.asList(map).contains(item.getKey())) {
                if (count < 10) {
                    if (str.length() != 0) {
                        str.append(", ");
                    }
                    str.append(item.getValue());
                    if (count == 9) {
                        str.append("...");
                    }
                    count++;
                }
            }
        }
        return str.toString();
    }

    /**
     * True when find contains any string in value as a substring; every entry is checked. Both
     * arguments must be non-null.
     */
    public static boolean stringContain(String find, String[] value) {
        boolean result = false;
        for (String s : value) {
            if (find.contains(s)) {
                result = true;
            }
        }
        return result;
    }

    public static String twoAfterPoint(double number) {
        return twoAfterPoint(number, false, 2);
    }

    public static String twoAfterPoint(double number, boolean positiveSing) {
        return twoAfterPoint(number, positiveSing, 2);
    }

    /**
     * Puts "+ " in front of positive numbers when positiveSing is set and "- " in front of
     * negatives, then formats the absolute value with space grouping. Example: -1234.5 gives "- 1
     * 234.50". Zero never gets a sign.
     */
    public static String twoAfterPoint(double number, boolean positiveSing, int countAfterPoint) {
        String singChar = "";
        if (number > 0 && positiveSing) {
            singChar = "+ ";
        } else if (number < 0) {
            number = number * -1;
            singChar = "- ";
        }
        String format = "%,." + countAfterPoint + "f";
        return singChar + String.format(Locale.US, format, number).replace(',', ' ');
    }

    /**
     * Upper-cases the first character. Empty or null input makes substring throw, and the source
     * is returned as it is.
     */
    public static String upperFirstLetter(String source) {
        try {
            return source.substring(0, 1).toUpperCase() + source.substring(1);
        } catch (Exception e) {
            return source;
        }
    }

    /**
     * Takes the URL's host and checks whether it contains domains as a substring, so "example.com"
     * also matches "sub.example.com". Malformed URLs give false.
     */
    public static boolean urlContainDomain(String root, String domains) {
        if (root == null || domains == null) {
            return false;
        }
        try {
            URL url = new URL(root);
            String resultHost = url.getHost();

            return resultHost.contains(domains);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The host must contain domains, and path is searched in the whole URL string, not only in its
     * path.
     */
    public static boolean urlContainPath(String root, String domains, String path) {
        if (root == null || domains == null || path == null) {
            return false;
        }
        try {
            URL url = new URL(root);
            String resultHost = url.getHost();

            return resultHost.contains(domains) && root.contains(path);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String[] urlSegments(String rootUrl) {
        try {
            URL url = new URL(rootUrl);
            String path = url.getPath();
            if (path == null || path.length() <= 0) {
                return null;
            } else {
                if (path.charAt(0) == '/') {
                    path = path.substring(1);
                }
                String[] arr;
                if (path.contains("/")) {
                    arr = path.split("/");
                } else {
                    arr = new String[]{path};
                }
                return arr;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * When object has elements, only the first one is added to the message.
     */
    public static void debugSocketResponse(String message, String message2, Object[] object) {
        if (object != null && object.length != 0) {
            Helper.debugLog("%% [" + message + "] " + message2 + " " + object[0].toString());
        } else {
            Helper.debugLog("%% [" + message + "] " + message2);
        }
    }

    public static void debugSocketResponse(String message, String message2, JSONObject jsonObject) {
        if (jsonObject == null) {
            Helper.debugLog("%% [" + message + "] " + message2);
        } else {
            Helper.debugLog("%% [" + message + "] " + message2 + " " + jsonObject.toString());
        }
    }

    public static void debugSocketResponse(String message, String message2, int code) {
        Helper.debugLog("%% [" + message + "] " + message2 + " " + code);
    }

    /**
     * Keeps the low 16 bits of the code. Example: 0x10005 gives 5.
     */
    public static int getFragmentRequestCode(int requestCode) {
        return requestCode & 0xffff;
    }

}
