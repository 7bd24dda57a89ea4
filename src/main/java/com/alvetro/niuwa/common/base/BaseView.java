package com.alvetro.niuwa.common.base;

/**
 * A screen driven by a {@link BasePresenter}.
 */
public interface BaseView extends BaseUI {
}
