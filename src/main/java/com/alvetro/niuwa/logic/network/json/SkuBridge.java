/*
 * Serializable item details with price, coupons, discount and shipping flags, rebuilt from a JSON
 * string by fromJson.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class SkuBridge implements Serializable {
    
    
    public String merchantID;
    public String title;
    public String price;
    public CouponListTemplate.Data useCoupon;
    public int coursediscount;
    public CouponListTemplate.Data cutoffDiscount;
    public boolean canShareLessonReferral;
    public boolean presell;
    public boolean needsShip;
    public String coupon;
    
    /**
     * Returns null for a null or empty string and for malformed JSON, whose syntax error is
     * printed; other input is parsed by Gson into a new SkuBridge.
     */
    public static SkuBridge fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                return new Gson().fromJson(json, SkuBridge.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
