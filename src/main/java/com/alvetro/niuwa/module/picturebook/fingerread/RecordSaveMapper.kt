/*
 * Saves a picture-book record and then deletes its detail entries through DatabaseManager,
 * returning the same record so a following Rx step receives it.
 */
package com.alvetro.niuwa.module.picturebook.fingerread

import com.alvetro.niuwa.logic.db.DatabaseManager
import com.alvetro.niuwa.logic.db.daometa.BabyPicBookRecord
import rx.functions.Func1

internal object RecordSaveMapper : Func1<BabyPicBookRecord, BabyPicBookRecord> {

    override fun call(record: BabyPicBookRecord): BabyPicBookRecord {
        return mapRecord(record)
    }

    private fun mapRecord(record: BabyPicBookRecord): BabyPicBookRecord {
        DatabaseManager.getInstance().savePicBookRecord(record)
        // The details removed are those held by the record passed in, after the record itself is
        // saved.
        DatabaseManager.getInstance().deletePicBookRecordDetails(record.details)
        return record
    }

}
