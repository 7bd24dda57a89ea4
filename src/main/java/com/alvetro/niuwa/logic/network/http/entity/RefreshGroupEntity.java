/*
 * A serializable holder of a single _id, set by the only constructor and left public.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class RefreshGroupEntity implements Serializable {

	private static final long serialVersionUID = 4902367532517199778L;
	public String _id;

	public RefreshGroupEntity(String _id) {
		this._id = _id;
	}
}
