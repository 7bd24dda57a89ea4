package com.alvetro.niuwa.module.ambumlist;

import com.alvetro.niuwa.common.base.BaseUI;

import kotlin.Metadata;

@Metadata(k = 1, mv = {1, 1, 13}, bv = {1, 0, 3}, d1 = {"\u0000\n\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\bf\u0018\u00002\u00020\u0001\u00a8\u0006\u0002"}, d2 = {"Lcom/alvetro/niuwa/module/ambumlist/AlbumView;", "Lcom/alvetro/niuwa/common/base/BaseUI;", "app_release"})
public interface AlbumView extends BaseUI {
}
