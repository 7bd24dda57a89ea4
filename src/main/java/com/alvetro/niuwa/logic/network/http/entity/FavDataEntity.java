/*
 * A serializable pair of an _id and a bid. Both are set once by the constructor and stay public,
 * so they can be reassigned later.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class FavDataEntity implements Serializable {

    private static final long serialVersionUID = 1751102366008943022L;

    public String _id;
    public String bid;

    public FavDataEntity(String _id, String bid) {
        this._id = _id;
        this.bid = bid;
    }
}
