/*
 * View side of the report summary screen, given one data object by MCPhonicsReportPresenter.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.LessonReportTemplate;

public interface MCPhonicsReportUi extends BaseView {

    void showData(LessonReportTemplate.DataBean data);
}
