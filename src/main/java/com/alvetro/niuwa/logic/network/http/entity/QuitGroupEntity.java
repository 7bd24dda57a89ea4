/*
 * A serializable holder of a single _id, set by the only constructor.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class QuitGroupEntity implements Serializable {

	private static final long serialVersionUID = -7127707165904009241L;
	public String _id;

	public QuitGroupEntity(String _id) {
		this._id = _id;
	}
}
