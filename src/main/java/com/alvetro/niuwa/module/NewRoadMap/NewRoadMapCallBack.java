package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.logic.network.json.McTemplete;

/**
 * What a roadmap's item adapter asks of the roadmap screen that hosts it.
 */
public interface NewRoadMapCallBack {
    boolean isLV1InCallBack();

    boolean isAllCompleteInCallBack();

    boolean isBeginInCallBack();

    boolean isPHInCallBack();

    McTemplete.DataBean.Branch getBranch();

    void onClassIconClick();

    void doOnItemClick(int position);
}
