package com.alvetro.niuwa.module.bindwechat

import com.alvetro.niuwa.common.base.BasePresenter

/** BindWechatActivity's presenter: the screen does its work through LoginActivity and the bus. */
class BindWechatPresenter : BasePresenter<BindWechatView>()
