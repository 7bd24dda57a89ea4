package com.alvetro.niuwa.common.util

import com.alvetro.niuwa.MyApplication
import me.dozen.dpreference.DPreference

/**
 * Desc: 用来存储一些多进程内的数据
 */
class MultiProcessPrefsUtils {
    /**
     * DPreference keeps these values in one named store that several processes read and write.
     */
    private val preference = DPreference(MyApplication.getContext(), "multi_process_prefs")

    fun getString(key: String, defaultValue: String): String {
        return preference.getPrefString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        preference.setPrefString(key, value)
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preference.getPrefBoolean(key, defaultValue)
    }

    fun putBoolean(key: String, value: Boolean) {
        preference.setPrefBoolean(key, value)
    }

    companion object {
        /**
         * This single shared instance is built when the class loads, so MyApplication must already
         * hold a context.
         */
        val instance = MultiProcessPrefsUtils()
    }
}
