/*
 * Works out when a redeemed promo code's subscription ends: the redemption time is parsed, and the
 * length given by the term text, such as "3 months", is added to it.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.util.DateParser;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class PromoCode {
    private String redeemed_at;
    private String term;

    public DateTime getSubscriptionExpiry() {
        DateTime redeemedTime = DateParser.parse(redeemed_at);
        // A null parse result throws instead of producing an expiry.
        if (redeemedTime == null) {
            throw new RuntimeException("redeemed_at could not be parsed");
        }

        Duration promoPeriod = getDuration();
        return redeemedTime.plus(promoPeriod);
    }

    private Duration getDuration() {
        // e.g. 3 months
        String[] parts = term.split(" ");
        long count = Integer.parseInt(parts[0]);
        String unit = parts[1];
        long unitInSeconds;

        // startsWith lets singular and plural units both match, e.g. "month" and "months".
        if (unit.startsWith("minute")) {
            unitInSeconds = 60;
        } else if (unit.startsWith("day")) {
            unitInSeconds = 86400;
        } else if (unit.startsWith("month")) {
            unitInSeconds = 2592000; // Ignoring different month lengths
        } else if (unit.startsWith("year")) {
            unitInSeconds = 31536000; // Ignoring leap years
        } else {
            throw new RuntimeException("unrecognised unit: " + unit);
        }

        // Duration takes milliseconds: "3 months" gives 3 × 2592000 × 1000 = 7776000000, held in
        // long because it is past the int range.
        return new Duration(count * unitInSeconds * 1000);
    }
}
