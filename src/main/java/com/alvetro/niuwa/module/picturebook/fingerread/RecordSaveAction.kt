/*
 * Persists a picture-book record through the shared DatabaseManager instance as an RxJava Func1
 * returning Unit, so it can serve as a map step whose output is discarded.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import com.alvetro.niuwa.logic.db.DatabaseManager
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord
import rx.functions.Func1

internal object RecordSaveAction : Func1<BabyPicBookRecord, Unit> {

    override fun call(record: BabyPicBookRecord) {
        saveRecord(record)
    }

    private fun saveRecord(record: BabyPicBookRecord) {
        DatabaseManager.getInstance().savePicBookRecord(record)
    }

}
