/*
 * Holds a story lesson list response: Data carries a category and a lesson list, guarded by hasCat
 * and hasLessons. Each lesson reads its status string through isUnPay, isLocked and isDone, which
 * ignore case and return false for a null or empty status.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class QualityStoryLessonTemplete implements Serializable {
	private static final long serialVersionUID = 6211269566412275565L;

	public int code;
	public Data data;

	public boolean hasCat(){
		return data != null && data.cat != null;
	}

	public boolean hasLessons(){
		return data != null && !CollectionUtils.isEmpty(data.lessons);
	}


	public static class Data implements Serializable {
		public CourseEntranceTemplete.CourseCat cat;
		public ArrayList<QualityStoryLesson> lessons;
	}

    public static class QualityStoryLesson implements Serializable{

		public String burl;
		public String cttl;
		public String pic;
		public String index;
		public String ttl;
		public String status;
		public String _id;
		public String tgt;
		public String surl;

		public boolean isUnPay(){
			if(!TextUtils.isEmpty(status)){
				// An unpaid lesson is marked by status "rmb", the same value
				// RecommendCourseTemplete checks.
				return status.equalsIgnoreCase("rmb");
			}
			return false;
		}

		public boolean isLocked(){
			if(!TextUtils.isEmpty(status)){
				return status.equalsIgnoreCase("lock");
			}
			return false;
		}

		public boolean isDone(){
			if(!TextUtils.isEmpty(status)){
				return status.equalsIgnoreCase("done");
			}
			return false;
		}

	}
}
