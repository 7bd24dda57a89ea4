package com.alvetro.niuwa.module.course.main.lisetners;

/** The share and WeChat-unlock pop-ups a unit page shows for its course pages. */
public interface ShareDialogListener {
    void showCourseShareDialog();

    void showUnitShareDialog();

    void showWetChatBindPop();

    void showWetChatUnBindDescPop(boolean refresh, boolean isUnlock);

    void disMissWeChatBindPop();

    void disMissUnBindWetChatDescPop();
}
