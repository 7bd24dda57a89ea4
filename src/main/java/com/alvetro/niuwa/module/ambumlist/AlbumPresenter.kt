package com.alvetro.niuwa.module.ambumlist

import com.alvetro.niuwa.common.base.BasePresenter

/**
 * Presenter of the album list; the fragment makes its requests itself, through its activity's
 * subscriptions.
 */
class AlbumPresenter : BasePresenter<AlbumView>()
