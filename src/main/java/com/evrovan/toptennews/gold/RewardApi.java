/*
 * Reports reading and video events to a reward endpoint for the logged-in user. Each report method
 * reads the user id and returns silently when it is empty. Otherwise it builds a JSON body with a
 * type code, 1 for reading and 2 for video, and posts it asynchronously to domain 25, passing the
 * reply to the caller's callback. Durations arrive in milliseconds and are sent as whole seconds.
 * countChineseChars gives a character count that can serve as wordCount.
 */
package com.evrovan.toptennews.gold;

import android.text.TextUtils;

import com.evrovan.request.callback.ResponseCallback;
import com.evrovan.toptennews.base.domain.DomainConfig;
import com.evrovan.toptennews.common.b.g.RequestBuilder;
import com.evrovan.toptennews.common.base.network.BaseRequest;
import com.evrovan.toptennews.login.UserDataManager;
import com.evrovan.toptennews.utils.IntroLauncher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardApi {

    private static String buildReadJson(int wordCount, long readInterval, String from, IntroLauncher.StartSource startSource, String userId) {
        // Either push source marks the read as push-started; any other source, null included,
        // counts as not push.
        boolean isPush = startSource == IntroLauncher.StartSource.FromTopPush || startSource == IntroLauncher.StartSource.FromPush;

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("type", 1);
            jsonObject.put("url", from);
            jsonObject.put("is_push", isPush ? 1 : 0);
            jsonObject.put("word_count", wordCount);
            jsonObject.put("read_intv", readInterval);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject.toString();
    }

    private static String buildVideoJson(int videoLength, long showInterval, String from, String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("type", 2);
            jsonObject.put("url", from);
            jsonObject.put("is_push", 0);
            jsonObject.put("video_length", videoLength);
            jsonObject.put("show_intv", showInterval);
        } catch (JSONException e) {
            return null;
        }
        return jsonObject.toString();
    }

    public static void reportReadEvent(int wordCount, long readInterval, String from, IntroLauncher.StartSource startSource, ResponseCallback responseCallback) {
        String userId = UserDataManager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            // With no user id, no request is sent and the callback is never called.
            return;
        }

        RequestBuilder builder = new RequestBuilder<>();
        final String url = DomainConfig.getDomain(25);
        // Integer division truncates the read time: 2999 ms is sent as 2 seconds.
        builder.setUrl(url).setBody(buildReadJson(wordCount, readInterval / 1000, from, startSource, userId));
        new BaseRequest(builder, responseCallback).sendAsyncWithTag();
    }

    public static void reportVideoEvent(int videoLength, long showInterval, String from, ResponseCallback responseCallback) {
        String userId = UserDataManager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        RequestBuilder builder = new RequestBuilder<>();
        final String url = DomainConfig.getDomain(25);
        // Both lengths are truncated to seconds, so a video shorter than 1000 ms reports a length
        // of 0.
        builder.setUrl(url).setBody(buildVideoJson(videoLength / 1000, showInterval / 1000, from, userId));
        new BaseRequest(builder, responseCallback).sendAsyncWithTag();
    }

    public static int countChineseChars(String text) {
        int count = 0;
        // Each match adds one, and the class includes the CJK ideographs U+4E00 to U+9FA5: "你好abc"
        // counts 2. The text must not be null.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5。，？”“《》：！——-、]");
        Matcher m = p.matcher(text);
        while (m.find()) {
            count++;
        }
        return count;
    }
}
