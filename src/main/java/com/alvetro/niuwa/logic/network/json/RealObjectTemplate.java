/*
 * Response whose data is a single OrderTemplete order, so both share one Order shape.
 */
package com.alvetro.niuwa.logic.network.json;

public class RealObjectTemplate {

	public int code;
	public OrderTemplete.Data.Order data;
}
