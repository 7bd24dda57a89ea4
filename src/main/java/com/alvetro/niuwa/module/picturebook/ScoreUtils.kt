package com.alvetro.niuwa.module.picturebook

/**
 * Stars for a lesson score, in the bands the roadmaps use: 0-45 one star (good), 46-79 two (very
 * good), 80 and up three (excellent); a negative score gets none.
 */
object ScoreUtils {
    fun getLessonStarCount(score: Int): Int = when {
        score < 0 -> 0
        score < 46 -> 1
        score < 80 -> 2
        else -> 3
    }
}
