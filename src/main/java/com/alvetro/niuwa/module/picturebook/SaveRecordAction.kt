/*
 * Saves each emitted picture book record through the shared DatabaseManager and emits Unit.
 */
package com.alvetro.niuwa.module.picturebook

import com.alvetro.niuwa.logic.db.DatabaseManager
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord
import rx.functions.Func1

object SaveRecordAction : Func1<BabyPicBookRecord, Unit> {
    override fun call(it: BabyPicBookRecord) {
        DatabaseManager.getInstance().savePicBookRecord(it)
    }

}
