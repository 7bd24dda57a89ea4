package com.alvetro.niuwa.module.story.data.json.response;

import com.alvetro.niuwa.module.story.data.json.PromoCode;

public class PromoCodeJsonResponse {
    private PromoCode[] promo_codes;

    // Returns the first promo code, or null if there is none
    public PromoCode getPromoCode() {
        // A null array and an empty array both give null, so callers must check.
        if (promo_codes != null && promo_codes.length > 0) {
            return promo_codes[0];
        }
        return null;
    }
}
