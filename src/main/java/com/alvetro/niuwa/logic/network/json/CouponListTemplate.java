/*
 * A response model holding a code and a list of coupons. Each Data entry checks its status against
 * "available", "consumed" and "expired", and checks its tag for near expiry. All of these are
 * case-sensitive equals calls that yield false for null.
 */
package com.alvetro.niuwa.logic.network.json;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponListTemplate {

	public int code;
	public ArrayList<Data> data;

	/**
	 * Negates CollectionUtils.isEmpty on data.
	 */
	public boolean hasData() {
		return !CollectionUtils.isEmpty(this.data);
	}

	public static class Data implements Serializable {
		private static final long serialVersionUID = -5659881860186074198L;

		public String _id;
		public String cat;
		public String ttl;      //标题
		public String tag;      //抵用优惠券
		public String desc;     //描述
		public String tgt;      //跳转对象
		public String thmb;     //缩略图
		public String status;  //可用未用	avaliable 已用	consumed 过期	expired
		public int amount;   //弃用
		public int limit;    //弃用
		public String timespan; //时间段
		public String itemid;   //子券的ID
		public boolean chosen;  //表示打开需要复选框？
		public boolean checked; //是否选中

		/**
		 * Compares with "available" exactly, so status "Available" gives false.
		 */
		public boolean isAvailable() {
			return "available".equals(this.status);
		}

		public boolean isConsumed() {
			return "consumed".equals(this.status);
		}

		public boolean isExpired() {
			return "expired".equals(this.status);
		}

		/**
		 * Reads tag, not status, so a coupon can report near expiry and available at the same
		 * time.
		 */
		public boolean isCloseToExpired() {
			return "closetoexpired".equals(this.tag);
		}
	}
}
