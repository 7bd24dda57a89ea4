/*
 * A serializable response model: a code and a Data object with header, footer, banner, discuss,
 * units and lessons. Lesson turns its status into case-insensitive checks against "rmb", "lock"
 * and "done", each false for a null or empty status, and offers presence checks for pic, ttl and
 * cttl.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class BabyIntiationTemplete implements Serializable {

	private static final long serialVersionUID = 4852183517730827606L;

	public int code;
	public Data data;

	public static class Data implements Serializable {

		private static final long serialVersionUID = 7335835443067945705L;

		public String header;
		public String footer;

		public String _id;
		public Banner banner;
		public String discuss;

		public ArrayList<Units> units;

		public ArrayList<Lesson> lessons;

		/**
		 * Negates CollectionUtils.isEmpty on lessons rather than reading the list directly.
		 */
		public boolean hasLesson() {
			return !CollectionUtils.isEmpty(this.lessons);
		}
	}

	public static class Banner implements Serializable {
		private static final long serialVersionUID = -4783148878675756736L;
		public String img;
		public String target;

		@Override
		public String toString() {
			return "Banner{" +
					"img='" + img + '\'' +
					", target='" + target + '\'' +
					'}';
		}
	}

	public static class Units implements Serializable {

		private static final long serialVersionUID = -7655771928919973178L;

		public String _id;
		/**
		 * status is kept as raw text. No method here interprets the four values listed beside it.
		 */
		public String status; //"Learning"  "LearningFinished"  "UnLock"  "Lock"
		public String ctitle;
		public Curcourse curcourse;
		public int coursecount;
		//文案
		public String discuss;
		public String intro;

		public String title;
		public String icon;
		public String typ;
		public int unit;
		public ArrayList<Courses> courses;
		/**
		 * transient keeps relay out of Java serialization, and Gson skips transient fields by
		 * default, so a deserialized Units always has relay false.
		 */
		public transient boolean relay;
	}

	public static class Curcourse implements Serializable {

		private static final long serialVersionUID = 9169043915890517586L;

		public String _id;
		public String status;
		public String unlock;
		public int index;
	}

	/**
	 * Has no fields besides the serial id, so Gson reads each course entry as an empty object and
	 * ignores its keys.
	 */
	public static class Courses implements Serializable {

		private static final long serialVersionUID = 542882690910722517L;

	}

	public static class Lesson implements Serializable {

		private static final long serialVersionUID = 2755147040813553878L;

		public String _id;
		public String index;
		public String tgt;
		public String ttl;
		public String cttl;
		public String status;   // 学习当前课、锁、未购买、完成
		public String burl;     // 破冠课地址
		public String surl;     // 尝鲜课地址
		public String pic;      // 默认尝鲜课icon

		/**
		 * True when pic is neither null nor empty, per TextUtils.isEmpty.
		 */
		public boolean hasIcon() {
			return !TextUtils.isEmpty(this.pic);
		}

		/**
		 * True for status "rmb" in any letter case, such as "RMB". A null or empty status returns
		 * false before equalsIgnoreCase is reached.
		 */
		public boolean isUnPay() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}

			return this.status.equalsIgnoreCase("rmb");
		}

		/**
		 * Follows the same pattern with "lock". Since status holds one string, isLocked, isDone
		 * and isUnPay are never true together.
		 */
		public boolean isLocked() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}

			return this.status.equalsIgnoreCase("lock");
		}

		public boolean isDone() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}

			return this.status.equalsIgnoreCase("done");
		}

		public boolean hasTtl() {
			return !TextUtils.isEmpty(this.ttl);
		}

		public boolean hasCTtl() {
			return !TextUtils.isEmpty(this.cttl);
		}
	}
}
