/*
 * Holds two parallel arrays for the time zone picker, the stored offsets and example places, and
 * converts between picker index, stored value and label. Index i in VALUES, PLACES and
 * getDisplayKeys always describes the same zone, so both arrays must keep equal length and
 * matching order.
 */
package com.wellelia.main.code.data;

import java.util.Arrays;
import java.util.Locale;

/**
 * Time zones for the picker. Real values are UTC offsets in minutes as integer strings, the form
 * TimezoneUtilities stores; the places at the same index are shown under each offset.
 */
public class TimeZoneHelper {

    /**
     * Forty offsets in ascending order, from -720 to 840. Zones on a half or quarter hour, such as
     * "330" and "345", are why the values count minutes rather than hours.
     */
    private static final String[] VALUES = {
            "-720", "-660", "-600", "-570", "-540", "-480", "-420", "-360", "-300", "-240",
            "-210", "-180", "-150", "-120", "-60", "0", "60", "120", "180", "210",
            "240", "270", "300", "330", "345", "360", "390", "420", "480", "525",
            "540", "570", "600", "630", "660", "720", "765", "780", "825", "840"};

    /**
     * One entry per offset. "Newfoundland" appears at -210 and again, for summer time, at -150, so
     * one place can be listed under more than one offset.
     */
    private static final String[] PLACES = {
            "Baker Island, Howland Island",
            "American Samoa, Niue",
            "Hawaii, Tahiti, Cook Islands",
            "Marquesas Islands",
            "Alaska, Gambier Islands",
            "Los Angeles, Vancouver, Tijuana",
            "Denver, Phoenix, Calgary",
            "Chicago, Mexico City, Guatemala",
            "New York, Toronto, Bogota, Lima",
            "Halifax, Caracas, Santiago, La Paz",
            "Newfoundland",
            "Sao Paulo, Buenos Aires, Montevideo",
            "Newfoundland (summer time)",
            "South Georgia, Fernando de Noronha",
            "Azores, Cape Verde",
            "London, Lisbon, Dublin, Reykjavik",
            "Berlin, Paris, Rome, Lagos",
            "Athens, Kyiv, Cairo, Johannesburg",
            "Moscow, Istanbul, Riyadh, Nairobi",
            "Tehran",
            "Dubai, Baku, Tbilisi, Samara",
            "Kabul",
            "Karachi, Tashkent, Yekaterinburg",
            "India, Sri Lanka",
            "Nepal",
            "Dhaka, Bishkek, Omsk",
            "Myanmar, Cocos Islands",
            "Bangkok, Jakarta, Hanoi, Novosibirsk",
            "Beijing, Hong Kong, Singapore, Perth",
            "Eucla",
            "Tokyo, Seoul, Yakutsk",
            "Adelaide, Darwin",
            "Sydney, Brisbane, Vladivostok, Guam",
            "Lord Howe Island, Adelaide (summer time)",
            "Magadan, Solomon Islands, Sydney (summer time)",
            "Auckland, Fiji, Kamchatka",
            "Chatham Islands",
            "Tonga, Samoa, Auckland (summer time)",
            "Chatham Islands (summer time)",
            "Line Islands"};

    /**
     * Offset labels such as "UTC-03:30", "UTC+00:00" or "UTC+05:45", in the order of the values.
     */
    public static String[] getDisplayKeys() {
        String[] keys = new String[VALUES.length];
        for (int i = 0; i < VALUES.length; i++) {
            int minutes = Integer.parseInt(VALUES[i]);
            // Sign and absolute value are split so that negative offsets format correctly. For
            // -210, 210 / 60 = 3 and 210 % 60 = 30, which gives "UTC-03:30". Locale.US keeps ASCII
            // digits on every device.
            keys[i] = String.format(Locale.US, "UTC%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
        }
        return keys;
    }

    public static String[] getDisplayValues() {
        // Returns a copy, so callers cannot change the shared array.
        return PLACES.clone();
    }

    /**
     * Index of a stored value such as "180", or -1 when it is not listed.
     */
    public static int getIndexByRealValue(String value) {
        // This is an exact string match, so "+180" or "180.0" is not found and gives -1.
        return Arrays.asList(VALUES).indexOf(value);
    }

    public static String getValueByIndex(int index) {
        // An index outside 0 to 39 throws ArrayIndexOutOfBoundsException.
        return VALUES[index];
    }
}
