/*
 * Callbacks the presenter makes into its view: onRequestSuccess with the parsed road map and the
 * sunUnitId it was requested with, or onRequestError when the request fails.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import com.alvetro.niuwa.common.base.BaseUI;

public interface SuperNewRoadMapUI extends BaseUI {
    void onRequestSuccess(SuperRoadMapItem model, String sunUnitId);

    void onRequestError();
}
