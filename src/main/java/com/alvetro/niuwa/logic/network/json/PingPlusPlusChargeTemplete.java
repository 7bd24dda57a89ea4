/*
 * Holds a charge response whose data is kept as a raw Gson JsonObject, not as the typed Data class
 * declared beside it, so callers pick fields from it themselves or convert it. Data and its nested
 * Credential, WX, Refunds, Extra and MeteData types describe the charge shape, with amounts and
 * times stored as strings.
 */
package com.alvetro.niuwa.logic.network.json;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class PingPlusPlusChargeTemplete implements Serializable {
	private static final long serialVersionUID = 4668133341596358690L;

	public int code;
	/**
	 * A JsonObject keeps every key the server sends, including those Data does not declare.
	 */
	public JsonObject data;

	public static class Data implements Serializable {

	    public String paid;
		public String app;
		public String amount;
		public String refunded;
		public String failure_msg;
		public String channel;
		public String order_no;
		public String time_settle;
		public String transaction_no;
		public String id;
		public String currency;
		public String subject;
		public String body;
		public String failure_code;
		public String object;
		public String created;
		public String time_paid;
		public String time_expire;
		public String oid;
		public String amount_settle;
		public String amount_refunded;
		public String client_ip;
		public String description;
		public String status;
		public boolean livemode;
		public boolean free;

		public Credential credential;
		public Refunds refunds;
		public Extra extra;
		public MeteData metadata;

	}

	public static class Credential implements Serializable{
		public String object;
		public WX wx;
	}

	public static class WX implements Serializable{
		public String nonceStr;
		public String sing;
		/**
		 * timeStamp is an int while the other WX values are strings.
		 */
		public int timeStamp;
		public String packageValue;

		public String appId;
		public String partnerId;
		public String prepayId;
	}

	public static class Refunds implements Serializable{
		public String object;
		public String url;
		public boolean has_more;
		public ArrayList<String> data;
	}

	/**
	 * Extra and MeteData declare no fields, so parsing into them keeps none of their content.
	 */
	public static class Extra implements Serializable{

	}

	public static class MeteData implements Serializable{

	}

}
