/*
 * Rewrites a web link into an in-app link with the "jlgl" scheme. It picks the authority from the
 * link's path segments and copies selected query parameters into the new query. Path checks run in
 * a fixed order (audio, video, forum, course, then story preview), so the first match wins. Links
 * that match none, and course links that carry a baby_id, are returned as links rather than
 * rewritten.
 */
package com.alvetro.niuwa.logic.deeplink;

import android.net.Uri;
import android.text.TextUtils;

import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.common.util.UrlUtils;

import java.util.List;
import java.util.Map;

public class DeepLinkBuilder {

    private static final String TAG = "b";

    public static String toDeepLink(String uri) {

        List<String> pathSegments = UrlUtils.parsePathSegments(uri);
        Map<String, String> params = UrlUtils.parseParams(uri);
        // Without segments or a parameter map there is nothing to route on, so the input is
        // returned untouched.
        if(pathSegments == null || pathSegments.size() == 0 || params == null) return uri;

        String rid = params.get("rid");
        String pid = params.get("pid");
        String userId = params.get("user_id");
        String babyId = params.get("baby_id");

        // isFromApp 参数可能不存在，取值时的异常直接忽略
        try {
            params.get("isFromApp").equalsIgnoreCase("true");
        } catch (Exception e) {
        }

        Uri deepUri = Uri.parse("");
        Uri.Builder builder = deepUri.buildUpon();

        if(pathSegments.contains("audio")) {
            builder.scheme("jlgl");
            builder.authority("audio");

            builder.appendQueryParameter("rid", rid);
            builder.appendQueryParameter("user_id", userId);
            builder.appendQueryParameter("baby_id", babyId);

        } else if(pathSegments.contains("video")) {
            builder.scheme("jlgl");
            builder.authority("video");

            builder.appendQueryParameter("rid", rid);
            builder.appendQueryParameter("user_id", userId);
            builder.appendQueryParameter("baby_id", babyId);

        } else if(pathSegments.contains("forum")) {
            builder.scheme("jlgl");
            builder.authority("forum");

            builder.appendQueryParameter("pid", pid);
            builder.appendQueryParameter("user_id", userId);
            builder.appendQueryParameter("baby_id", babyId);

        } else if(pathSegments.contains("course")) {
            // A course link becomes a lesson link, with rid passed as id, only when baby_id is
            // empty.
            if(TextUtils.isEmpty(babyId)) {
                builder.scheme("jlgl");
                builder.authority("lesson");

                builder.appendQueryParameter("id", rid);
                builder.appendQueryParameter("user_id", userId);

            } else {
                return uri;
            }

        } else {
            boolean go_story_preview = false;
            for (String s : pathSegments) {
                // Unlike the checks above, this is a substring match, so a segment such as
                // "story-preview-3" also counts; only rid is carried over, as id.
                if(s != null && s.contains("story-preview")) {
                    builder.scheme("jlgl");
                    builder.authority("story");

                    builder.appendQueryParameter("id", rid);
                    go_story_preview = true;
                    break;
                }
            }

            // No route matched, so the link is re-serialized through Uri rather than returned
            // as-is.
            if(!go_story_preview) return Uri.parse(uri).toString();
        }

        JlglLog.logDebug(TAG, "uriBuilder append after : %s", builder.toString());

        return builder.toString();
    }
}
