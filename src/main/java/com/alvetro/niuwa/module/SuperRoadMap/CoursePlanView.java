/*
 * Declares no methods of its own and only gives BaseUI a distinct type name.
 */
package com.alvetro.niuwa.module.SuperRoadMap;

import com.alvetro.niuwa.common.base.BaseUI;

public interface CoursePlanView extends  BaseUI{
}
