/*
 * Text and settings helpers: pulling URLs out of shared text, checking that a link's host ends in
 * tiktok.com, turning a millisecond position into a clock string, and reading or writing typed
 * values in the private preferences file "tiksave_files". Every preference function opens that
 * same file by name, so a value saved by a setter is read back by the matching getter with the
 * same key. The setters use apply, which updates memory at once and writes to disk in the
 * background.
 */
package com.ixnevia.tsaverapp.util

import android.content.Context
import android.net.Uri
import android.util.Log
import java.util.ArrayList
import java.util.regex.Matcher
import java.util.regex.Pattern

abstract class Utils {
    companion object {
        /**
         * The log tag is the class's simple name.
         */
        val TAG: String = Utils::class.java.simpleName



        fun extractUrls(text: String): List<String> {
            // Blank input returns a one-element list holding an empty string, not an empty list.
            if (text.isBlank()) return listOf<String>("")
            val containedUrls: MutableList<String> = ArrayList<String>()
            val urlRegex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)"
            val pattern = Pattern.compile(urlRegex, Pattern.CASE_INSENSITIVE)
            val urlMatcher: Matcher = pattern.matcher(text)

            while (urlMatcher.find()) {
                containedUrls.add(
                    text.substring(
                        urlMatcher.start(0),
                        urlMatcher.end(0)
                    )
                )
            }
            return containedUrls
        }



        fun formateMilliSeccond(milliseconds: Long): String {
            var finalTimerString = ""
            var secondsString = ""

            // Convert total duration into time
            val hours = (milliseconds / (1000 * 60 * 60)).toInt()
            // Minutes and seconds are the remainders within the hour and within the minute; for
            // 3,725,000 ms this gives 1 h, 2 min and 5 s.
            val minutes = (milliseconds % (1000 * 60 * 60)).toInt() / (1000 * 60)
            val seconds = (milliseconds % (1000 * 60 * 60) % (1000 * 60) / 1000).toInt()
            // Add hours if there
            if (hours > 0) {
                // Minutes are zero-padded only when an hour part is shown, so 3,725,000 ms becomes
                // "1:02:05" while 65,000 ms becomes "1:05".
                finalTimerString = if (minutes < 10) "$hours:0" else "$hours:"
            }

            // Prepending 0 to seconds if it is one digit
            secondsString = if (seconds < 10) {
                "0$seconds"
            } else {
                "" + seconds
            }

            finalTimerString = "$finalTimerString$minutes:$secondsString"

            // Return timer string
            return finalTimerString
        }




        //shared preferences
        fun getSharedBool(context: Context?, key: String?, defaultValue: Boolean = false): Boolean {
            // A null context returns the default value without reading preferences.
            return context?.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE)?.getBoolean(key, defaultValue) ?: defaultValue
        }

        fun isValidateTiktokShareUrl(shareUrl: String): Boolean {
            try {

                val host = Uri.parse(shareUrl).host;
                if (host != null) {
                    return host.endsWith("tiktok.com");
                };

            } catch (e: Exception) {
                e.message?.let { Log.e("TAG", it) };
            };
            return false;
        };

        fun setSharedBool(context: Context?, key: String, value: Boolean) {
            try {
                // A null context makes the write a silent no-op.
                if (context != null) {
                    context.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(key, value)
                        .apply()
                }
            } catch (e: Exception) {
                Log.e(Companion.TAG, e.toString())
            }
        }

        fun getSharedString(context: Context, key: String): String {
            val pre = context.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE);
            val value = pre.getString(key, "");

            // A missing key reads as an empty string.
            return value ?: "";
        }

        fun setSharedLong(context: Context?, key: String, value: Long) {
            try {
                // A null context makes the write a silent no-op, as in setSharedBool.
                if (context != null) {
                    context.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE)
                        .edit()
                        .putLong(key, value)
                        .apply()
                }
            } catch (e: Exception) {
                Log.e(Companion.TAG, e.toString())
            }
        }

        fun getSharedLong(context: Context, key: String): Long {
            // A missing key reads as 0.
            return context.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE)
                .getLong(key, 0)
        }

        fun setSharedString(context: Context, key: String, value: String) {
            val pre = context.getSharedPreferences("tiksave_files", Context.MODE_PRIVATE);
            pre.edit().putString(key, value).apply();
        }
    }
}
