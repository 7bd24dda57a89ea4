/*
 * A serializable holder of three strings: headPortrait, bid and birthday. birthday is kept as
 * text, not a date type.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class BabyInfoTemplete implements Serializable {

	private static final long serialVersionUID = -8707894267007197736L;

	public String headPortrait;
	public String bid;
	public String birthday;
}
