/*
 * Carries the account data returned at login and parses its two date strings into Joda DateTime
 * values on first access, caching the results in transient fields.
 */
package com.alvetro.niuwa.module.story.data.json.response;

import com.alvetro.niuwa.module.story.util.DateParser;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

public class LoginJsonResponse {
    private String _id;
    private String email;
    private String authentication_token;
    private String created_at;
    private String subscription_expiration_date;
    private boolean is_teacher;

    private transient DateTime mCreatedTime;
    private transient DateTime mSubscriptionExpirationDate;

    public String getId() {
        return _id;
    }

    public String getEmail() {
        return email;
    }

    public String getAuthenticationToken() {
        return authentication_token;
    }

    public DateTime getUserCreatedDate() {
        if (mCreatedTime == null) {
            // Nothing is cached when parsing yields null, so a null result is parsed again on
            // every call.
            mCreatedTime = DateParser.parse(created_at);
        }
        return mCreatedTime;
    }

    @NotNull
    public DateTime getSubscriptionExpirationDate() {
        if (mSubscriptionExpirationDate == null) {
            if (subscription_expiration_date == null) {
                // A missing expiry becomes epoch millisecond 0, a moment already past, so
                // comparing it with the current time finds it lapsed.
                mSubscriptionExpirationDate = new DateTime(0L);
            } else {
                mSubscriptionExpirationDate = DateParser.parse(subscription_expiration_date);
            }
        }
        return mSubscriptionExpirationDate;
    }

    public boolean isTeacher() {
        return is_teacher;
    }
}
