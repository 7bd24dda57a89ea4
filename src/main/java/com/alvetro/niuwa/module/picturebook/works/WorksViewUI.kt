/*
 * Callbacks through which a presenter hands a loaded page of works, or its loading error, to the
 * view.
 */
package com.alvetro.niuwa.module.picturebook.works

import com.alvetro.niuwa.common.base.BaseUI
import com.alvetro.niuwa.logic.network.json.MineStoryBookTemplate

interface WorksViewUI : BaseUI {
  fun onRequestDataSuccess(data: MineStoryBookTemplate?, isLoadMore: Boolean = false)

  fun onRequestDataFail(ex: Throwable?, isLoadMore: Boolean = false)
}
