/*
 * Callbacks the detail presenter invokes on the main thread, each given non-null lessons: showData
 * after the first load and onRefreshSuccess after a refresh.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.Lessons;

public interface MCPhonicsDetailUi extends BaseView {
    void showData(Lessons data);
    void onRefreshSuccess(Lessons data);
}
