/*
 * Callbacks a road-map presenter uses to report lesson road-map data, request failures and
 * successful level switches.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.McTemplete;

public interface NewRoadMapUI extends BaseView {
  void onRequestSuccess(McTemplete result);
  void onRequestError();
  void onLevelSwitchSuccess(String level, boolean inPositionTest);
}
