/*
 * A serializable holder of _id, title, desc, agech, ava and a verifycode flag. It is filled
 * through one of two constructors that differ only in whether verifycode is given.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

public class ModifyGroupEntity implements Serializable {
	private static final long serialVersionUID = 7914121233763147201L;
	public String _id;
	public String desc;
	public String agech;
	public String ava;
	public String title;
	public boolean verifycode;

	public ModifyGroupEntity(String _id, String title, String desc, String agech, String ava, boolean verifycode) {
		this._id = _id;
		this.title = title;
		this.desc = desc;
		this.agech = agech;
		this.ava = ava;
		this.verifycode = verifycode;
	}

	/**
	 * Leaves verifycode at its default of false. An object built here equals one built by the
	 * six-argument constructor with false passed.
	 */
	public ModifyGroupEntity(String _id, String title, String desc, String agech, String ava) {
		this._id = _id;
		this.title = title;
		this.desc = desc;
		this.agech = agech;
		this.ava = ava;
	}

}
