/*
 * Converts strings to and from Base64 over UTF-8 text, and turns byte arrays into UTF-8 strings,
 * optionally undoing a per-byte shift first. The methods return an empty string for blank or empty
 * input and when the charset lookup fails.
 */
package com.wellelia.main.code.utils;

import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class GradleUtils {

    public static String fromBase64(@NonNull String input) {

        // Whitespace-only input returns an empty string before any decoding.
        if (input.trim().length() == 0)
            return "";

        // Malformed Base64 makes the Android decoder throw IllegalArgumentException, which is not
        // caught here.
        byte[] bytes = Base64.decode(input, Base64.DEFAULT);

        try {
            // StandardCharsets is available from KitKat; older releases look the charset up by
            // name, which declares the checked exception.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new String(bytes, StandardCharsets.UTF_8);
            } else {
                return new String(bytes, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public static String toBase64(@NonNull String s) {

        try {

            byte[] bytes;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                bytes = s.getBytes(StandardCharsets.UTF_8);
            else
                bytes = s.getBytes("UTF-8");

            // The DEFAULT flag wraps output with line breaks, unlike the NO_WRAP used in
            // CryptoManager.
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    // Each byte is stored shifted up by a repeating offset of 1..7; undo that shift.
    public static String getDecodedStringFromBytes(@NonNull byte[] dataBytes) {
        if (dataBytes == null || dataBytes.length == 0) {
            return "";
        }

        byte[] b = new byte[dataBytes.length];
        byte shift = 0;

        // The shift runs 1, 2, ..., 7, then 1 again. For example, input bytes 66, 68, 70 become
        // 65, 66, 67, giving "ABC".
        for (int step = 0; step < dataBytes.length; step++) {
            if (++shift > 7) {
                shift = 1;
            }
            // The byte cast wraps around, so a stored 0 minus 1 gives -1.
            b[step] = (byte)(dataBytes[step] - shift);
        }

        return getStringFromBytes(b);
    }

    /**
     * Null or empty arrays give an empty string; otherwise the bytes are read as UTF-8.
     */
    public static String getStringFromBytes(@NonNull byte[] dataBytes) {
        if (dataBytes == null || dataBytes.length == 0) {
            return "";
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return new String(dataBytes, StandardCharsets.UTF_8);
            } else {

                try {
                    return new String(dataBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return "";
            }
        }
    }

}
