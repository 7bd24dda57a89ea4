/*
 * Holds a list of recommended courses, with hasData to test it before use. Each Course offers
 * status tests: isPlay, isLock and isUnPay compare exactly, while isRmb and isDone ignore case,
 * and all return false for a null or empty status.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class RecommendCourseTemplete implements Serializable {
	private static final long serialVersionUID = -2314744302922868726L;

	public ArrayList<Course> data;

	public boolean hasData(){
		return !CollectionUtils.isEmpty(data);
	}

	public static class Course implements Serializable{

		private static final long serialVersionUID = -777404951604613451L;
		public String _id;
		public String ttl;
		public String thmb;
		public String bicon;
		public String iconttl;
		public String status;
		public String courseid;
		public String cttl;
		public String tgt;
		/**
		 * done is its own string field, separate from the "done" status value that isDone checks.
		 */
		public String done;
		public String cat;


		public boolean isPlay() {
			if (TextUtils.isEmpty(status)) return false;
			return status.equals("play");
		}

		public boolean isLock() {
			if (TextUtils.isEmpty(status)) return false;
			return status.equals("lock");
		}

		/**
		 * isUnPay and isRmb both test "rmb" but differ in case: for "RMB" isUnPay is false and
		 * isRmb is true.
		 */
		public boolean isUnPay(){
			if (TextUtils.isEmpty(status)) return false;
			return status.equals("rmb");
		}

		public boolean isRmb(){
			if(!TextUtils.isEmpty(status))
				return status.equalsIgnoreCase("rmb");
			return false;
		}

		public boolean isDone(){
			if(!TextUtils.isEmpty(status))
				return status.equalsIgnoreCase("done");
			return false;
		}

	}
}
