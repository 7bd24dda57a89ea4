/*
 * The same gift page as PurchasedGiftActivity under a separate activity class, with no behavior of
 * its own.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.view.View;

public class PurchasedGiftLandscapeActivity extends PurchasedGiftActivity implements View.OnClickListener {

}
