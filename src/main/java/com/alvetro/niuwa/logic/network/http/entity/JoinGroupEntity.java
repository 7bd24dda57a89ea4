/*
 * A serializable holder that pairs an _id with a code. The single constructor fills both, and both
 * stay public fields.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class JoinGroupEntity implements Serializable {

	private static final long serialVersionUID = 1011494917824172156L;
	public String _id;
	public String code;

	public JoinGroupEntity(String _id, String code) {
		this._id = _id;
		this.code = code;
	}
}
