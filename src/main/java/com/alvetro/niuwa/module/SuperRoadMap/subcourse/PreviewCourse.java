package com.alvetro.niuwa.module.SuperRoadMap.subcourse;

/**
 * Server data of ApiService's PreviewCourse answers (BaseTemplate data).
 */
public class PreviewCourse {
}
