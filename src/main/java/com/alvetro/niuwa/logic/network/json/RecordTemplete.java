/*
 * Holds one speech-scoring callback as parsed by Gson. It is an error (errId), a volume update
 * (sound_intensity) or a scored result with per-unit details, and isErrorResult and
 * isVolumeCallBack let a caller tell these apart before reading result. processScore and
 * processDetails raise raw scores toward a cap of 100, picking the bonus from
 * params.request.coreType and the type of refText. getAmplitudeStr packs scores, details and the
 * reference text into one JSON object and escapes it so it can sit inside another quoted string.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.logic.analytics.EventUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordTemplete implements Serializable {
    private static final long serialVersionUID = -3649402942811378045L;
    /**
     * Sentinel for sound_intensity; any other value makes isVolumeCallBack report true.
     */
    public static final int NO_SOUND = -1;
    public String errId;
    public String error;
    public Params params;
    public Result result;
    /**
     * Declared as Object because the reference text may arrive as a plain string or as a JSON
     * structure; getRefTextString and processScore branch on which it is.
     */
    public Object refText;
    public String amplitudeResult;
    public String amplitudeError;
    public boolean amplitudeDefaultScore;
    public int sound_intensity = NO_SOUND;
    public boolean isErrorResult() {
        return !TextUtils.isEmpty(this.errId);
    }

    public boolean isVolumeCallBack() {
        return this.sound_intensity != NO_SOUND;
    }

    public String getRefTextString() {
        // A string is returned as is; anything else, including null, is turned back into JSON text
        // by Gson, so a null refText gives "null".
        if (refText instanceof String) {
            return refText.toString();
        } else {
            Gson gson = new Gson();
            return gson.toJson(refText);
        }
    }

    /**
     * Adds a bonus to a non-zero score: 15 when refText is structured or when it is a string and
     * coreType is en.sent.child, 10 for a string with any other core type, then caps at 100. For
     * example 88 with en.sent.child becomes 103 and is cut to 100, and 50 with another core type
     * gives 60. A zero score stays zero. If params or its request is null, the exception is logged
     * and the score comes back unchanged.
     */
    public int processScore(int score) {
        if (score == 0) {
            return score;
        }

        try {
            if (refText instanceof String) {
                if (params.request.coreType.equalsIgnoreCase("en.sent.child")) {
                    score += 15;
                } else {
                    score += 10;
                }
            } else {
                score += 15;
            }

            if (score >= 100) {
                score = 100;
            }
        } catch (Exception e) {
            JlglLog.logError("RecordTemplete", "processScore");
        }
        return score;
    }

    /**
     * Returns a new list holding the same Details objects, each score raised by score and capped
     * at 100, so a detail at 95 plus 10 becomes 100. Because the objects are shared, the caller's
     * list sees the new scores too. A null list gives an empty list.
     */
    public List<Details> processDetails(int score, List<Details> details) {
        List<Details> details1 = new ArrayList<>();
        if (details != null) {
            details1.addAll(details);
            for (Details detail : details1) {
                detail.score = Math.min(detail.score + score, 100);
            }
        }
        return details1;
    }

    public String getAmplitudeStr() {
        JSONObject object = new JSONObject();
        try {
            object.put("Result", amplitudeResult);
            object.put("Error", amplitudeError);
            object.put("ShowDefaultScore", EventUtils.booleanToString(amplitudeDefaultScore));
            if (result != null) {
                object.put("Accuracy", EventUtils.orNA(result.accuracy));
                // Fluency may be absent, so its overall value is read only when the object exists.
                object.put("Fluency", EventUtils.orNA(result.fluency == null ? null : result.fluency.overall));
                object.put("Integrity", EventUtils.orNA(result.integrity));

                String phoneInfos;
                String words;
                // For en.sent.child the details are reported as words, otherwise as phone infos;
                // the key that does not apply gets NA.
                if (params.request.coreType.equalsIgnoreCase("en.sent.child")) {
                    phoneInfos = null;
                    words = result.amplitudeDetails;
                } else {
                    phoneInfos = result.amplitudeDetails;
                    words = null;
                }
                object.put("PhoneInfos", TextUtils.isEmpty(phoneInfos) ? "NA" : phoneInfos);
                object.put("Word", TextUtils.isEmpty(words) ? "NA" : words);
            }
            // Put outside the result check, so the reference text is present even when there is no
            // result.
            object.put("Answer", getRefTextString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Backslashes are doubled before quotes are escaped; in the other order the backslashes
        // added for quotes would be doubled again. For example {"a":"b"} becomes {\"a\":\"b\"}.
        String amplitudeData = object.toString().replace("\\", "\\\\").replaceAll("\"", "\\\\\"");
        return amplitudeData;
    }

    /**
     * Applies the same escaping as getAmplitudeStr to the raw error text; a null or empty error
     * gives an empty string.
     */
    public String getAmplitudeError() {
        if (!TextUtils.isEmpty(amplitudeError)) {
            return amplitudeError.replace("\\", "\\\\").replaceAll("\"", "\\\\\"");
        }
        return "";
    }

    public static class Result implements Serializable {
        public String accuracy;
        public String integrity;
        public int overall;
        public String amplitudeDetails;
        public Fluency fluency;
        public int wavetime;
        public List<Details> details;
    }

    public static class Details {

        /**
         * The JSON key is char, a Java keyword, so it is mapped onto charX.
         */
        @SerializedName("char")
        public String charX;
        public int score;
    }

    public static class Request implements Serializable {
        public String coreType;
    }

    public static class Params implements Serializable {
        public Request request;
    }

    public static class Fluency {
        public String overall;
    }
}
