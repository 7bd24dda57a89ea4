/*
 * Callbacks for a Gua click and for when a guide is shown on a given view.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.view.View;

public interface OnGuideShowListener {
  void onGuaClick();
  void OnGuideShow(final View view);
}
