/*
 * Callback receiving one integer result code from the rate dialog flow.
 */
package com.alvetro.niuwa.logic.review;

public interface RateCallback {

    void onResult(int resultCode);

}
