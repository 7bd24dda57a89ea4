/*
 * Saves the record given at construction and deletes that record's details. It then passes the
 * emitted record through unchanged, so the saved record may differ from the emitted one.
 */
package com.alvetro.niuwa.module.picturebook

import com.alvetro.niuwa.logic.db.DatabaseManager
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord
import rx.functions.Func1

class SaveRecordMapper(private val record: BabyPicBookRecord) : Func1<BabyPicBookRecord, BabyPicBookRecord> {
    override fun call(it: BabyPicBookRecord): BabyPicBookRecord {
        DatabaseManager.getInstance().savePicBookRecord(record)
        DatabaseManager.getInstance().deletePicBookRecordDetails(record.details)
        return it
    }

}
