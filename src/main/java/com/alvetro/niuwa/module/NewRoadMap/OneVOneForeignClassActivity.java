/*
 * Adds only a log tag; all screen behaviour comes from InternalWebActivity unchanged.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * 1v1跳转到外籍老师页面
 */

public class OneVOneForeignClassActivity extends InternalWebActivity {
  public static final String TAG = "OneVOneForeignClassActivity";
}
