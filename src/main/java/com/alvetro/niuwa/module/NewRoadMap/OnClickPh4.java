/*
 * Declares one callback, onClickPh4, which takes no arguments and returns nothing.
 */
package com.alvetro.niuwa.module.NewRoadMap;

public interface OnClickPh4 {
  void onClickPh4();
}
