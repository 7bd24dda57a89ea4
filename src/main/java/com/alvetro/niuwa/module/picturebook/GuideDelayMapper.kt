/*
 * Maps a sentence guide to an Observable that emits it after the delay parsed from its timestamp
 * string.
 */
package com.alvetro.niuwa.module.picturebook

import com.alvetro.niuwa.common.util.StringUtils
import com.alvetro.niuwa.logic.network.json.PicBookTemplate
import rx.Observable
import rx.functions.Func1
import java.util.concurrent.TimeUnit

object GuideDelayMapper : Func1<PicBookTemplate.Data.Page.Sentence.Guide, Observable<PicBookTemplate.Data.Page.Sentence.Guide>?> {
    override fun call(it: PicBookTemplate.Data.Page.Sentence.Guide): Observable<PicBookTemplate.Data.Page.Sentence.Guide>? {
        return if (it.timestamp != null) {
            val delay = StringUtils.parseDurationToMillis(it.timestamp)
            Observable.just(it).delay(delay, TimeUnit.MILLISECONDS)
        } else {
            null
        }
    }
}
