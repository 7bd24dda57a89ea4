/*
 * Maps an elapsed tick to the count remaining: total 10, tick 3 gives 7.
 */
package com.alvetro.niuwa.module.picturebook

import rx.functions.Func1

class CountdownMapper(private val total: Int) : Func1<Long, Long> {
    override fun call(it: Long): Long {
        return total - it
    }

}
