/*
 * Adds nothing, so it behaves exactly like InternalWebActivity.
 */
package com.alvetro.niuwa.module.holidayactivity;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

public class GeneralActivityActivity extends InternalWebActivity {
}
