/*
 * Starts IntroActivity in two ways: with a URL plus the StartSource it came from, or aimed at the
 * profile page. It also turns a StartSource into a short label string. Both launchers pass enum
 * ordinals as int extras, so the receiver has to decode them against the same constant order. Both
 * launchers add NEW_TASK and CLEAR_TOP, so they work from any Context and reuse an IntroActivity
 * already on the stack.
 */
package com.evrovan.toptennews.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrovan.toptennews.intro.IntroActivity;

public class IntroLauncher {
    public static final String TAG = IntroLauncher.class.getSimpleName();

    /**
     * A null url or cxt returns quietly and starts nothing. startSource must be non-null, because
     * ordinal() is called on it.
     */
    public static void openUrl(final Context cxt, final String url, final StartSource startSource) {
        if (url == null || cxt == null) {
            return;
        }

        Intent nextIntent = new Intent(cxt, IntroActivity.class);
        nextIntent.setData(Uri.parse(url));
        // The same ordinal goes under both "start_type" and "web_st"; for example, FromPush puts 1
        // in each.
        nextIntent.putExtra("start_type", startSource.ordinal());
        nextIntent.putExtra("web_st", startSource.ordinal());
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP finishes any activities above an existing IntroActivity, so that instance
        // comes to the front instead of a new one stacking on top.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cxt.startActivity(nextIntent);
    }

    public static void openProfile(final Context cxt) {
        if (cxt == null) {
            return;
        }

        Intent nextIntent = new Intent(cxt, IntroActivity.class);
        // No data URI is set here; the target page is given only as the ordinal of
        // IntroActivity.PageType.Profile.
        nextIntent.putExtra("goto", IntroActivity.PageType.Profile.ordinal());
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        cxt.startActivity(nextIntent);
    }

    /**
     * Seven constants have their own label. UserStart, FromOffline, TopicPage and Count all fall
     * through to "default". A null argument throws at the switch.
     */
    public static String getSourceName(StartSource startSource) {
        String sourceName;
        switch (startSource) {
            case FromAbout:
                sourceName = "about";
                break;
            case AboutFromPush:
                sourceName = "aboutFromPush";
                break;
            case FromPush:
                sourceName = "push";
                break;
            case FromTopPush:
                sourceName = "toppush";
                break;
            case AboutFromTopPush:
                sourceName = "aboutFromTopPush";
                break;
            case NewsFromTopic:
                sourceName = "newsFromTopic";
                break;
            case GotoDetailAtStartup:
                // This label does not follow the constant's name.
                sourceName = "newsAtStartup";
                break;
            default:
                sourceName = "default";
                break;
        }
        return sourceName;
    }

    /**
     * Ordinals are sent in intents, so inserting or reordering constants changes the numbers the
     * receiver reads. Count comes last, and its ordinal is 10, the number of constants before it.
     */
    public enum StartSource {
        UserStart,
        FromPush,
        FromAbout,
        AboutFromPush,
        FromOffline,
        TopicPage,
        NewsFromTopic,
        FromTopPush,
        AboutFromTopPush,
        GotoDetailAtStartup,
        Count,
    }
}
