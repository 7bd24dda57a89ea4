/*
 * Declares a view type that adds no methods to those inherited from BaseUI.
 */
package com.alvetro.niuwa.module.bindwechat;

import com.alvetro.niuwa.common.base.BaseUI;

public interface BindWechatView extends BaseUI{

}
