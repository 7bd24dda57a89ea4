/*
 * A serializable response model for a course listing. data carries channel, page, catid, a list of
 * Course entries, a Cat with its age list and an IxBundle. Course turns its status into four
 * checks. hasData and hasAgeData treat a missing intermediate object as no data.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CourseDetailTemplete implements Serializable {
	public Data data;

	public static class Data implements Serializable {
		public String channel;
		public int page;
		public ArrayList<Course> courses;
		public String catid;
		public Cat cat;
		public IxBundle ixbundle;
	}

	public static class Cat implements Serializable {
		public String cat;
		public String bicon;
		public String sel;
		public String ttl;
		public String desc;
		public String icon;
		public List<Age> age;
	}

	/**
	 * {
	 "cttl":"百科自然",
	 "tgt":"AP_502",
	 "ttl":"多多跟我认宝宝",
	 "lock":"y",
	 "_id":"js_180",
	 "cat":"lang"
	 },
	 */
	public static class Course implements Serializable {
		public String cat;
		public String cttl;
		public String status;   //学习当前课状态（rmb,play,done,lock）
		public String tgt;      //p_227
		public String thmb;     //上图
		public String ttl;      //标题
		public String done;     //学习进度
		public String _id;      //js_227

		/**
		 * isPlay and isLock compare case-sensitively while isRmb and isDone ignore case, so "PLAY"
		 * is not playing but "DONE" counts as done.
		 */
		public boolean isPlay() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}
			return this.status.equals("play");
		}

		public boolean isLock() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}
			return this.status.equals("lock");
		}

		public boolean isRmb() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}
			return this.status.equalsIgnoreCase("rmb");
		}

		public boolean isDone() {
			if (TextUtils.isEmpty(this.status)) {
				return false;
			}
			return this.status.equalsIgnoreCase("done");
		}
	}

	/***
	 * "channel": null,
	 "page": 0,
	 "courses": [],
	 "catid": "lang",
	 "cat": null,
	 "ixbundle": {}
	 */

	public boolean hasData() {
		// Checks data for null first because data.courses would otherwise throw. The sample above,
		// with "courses": [], returns false.
		return this.data != null && !CollectionUtils.isEmpty(this.data.courses);
	}

	public boolean hasAgeData() {
		// Catches the NullPointerException thrown when data or cat is null, so those cases return
		// false just like an empty age list.
		try {
			return !CollectionUtils.isEmpty(this.data.cat.age);
		} catch (Exception e) {
			return false;
		}
	}
}
