/*
 * View side of the report detail screen; the detail presenter calls showData on the main thread.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.LessonReportDetailTemplate;

import java.util.List;

public interface MCPhonicsReportDetailUi extends BaseView {

    void showData(List<LessonReportDetailTemplate.DataBean> data);
}
