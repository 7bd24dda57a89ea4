/*
 * View callbacks the detail fragment presenter drives: filling the goods detail, video prepare and
 * complete events, pausing, hiding the video background and toggling the loading progress.
 */
package com.alvetro.niuwa.module.interact.course.detail;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.GoodsDetailTemplete;

public interface InteractLessonDetailFragmentUI extends BaseView {
    void fillView(GoodsDetailTemplete goodsDetailTemplete);

    void onVideoPlayComplete();

    void onPrepared();

    void pauseVideo();

    void hideVideoBg();

    void showLoadingProgress();

    void dismissLoadingProgres();
}
