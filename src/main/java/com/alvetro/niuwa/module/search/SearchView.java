/*
 * Lists the values a search view supplies on request: the search keyword, a first result position
 * and the current result list.
 */
package com.alvetro.niuwa.module.search;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.AbstractResData;

import java.util.ArrayList;

public interface SearchView extends BaseView {

    public String getSearchKeyWord();

    public int getSearchFirstPos();

    public ArrayList<? extends AbstractResData> getLstSearchResult();

}
