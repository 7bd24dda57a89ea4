/*
 * Records speech through the Tencent SOE SDK and turns the SDK's final evaluation response into a
 * RecordTemplete JSON string, which it passes to the VoiceEvaluationWrapper callback. startRecord
 * or startAsr chooses the reference text and evaluation mode, configures a single TencentSOE
 * instance, and starts frame recording. That instance is created lazily and reused across calls.
 * stopRecord ends the recording. The SDK reports back through mSeoCallBack, which builds a result
 * only from the transmit callback flagged as the end, and forwards errors only when they are
 * flagged as the end. release drops both the callback and the SDK instance, so the next start
 * creates a fresh instance.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak

import android.text.TextUtils
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.common.util.StringUtils
import com.alvetro.niuwa.logic.network.JsonUtil
import com.alvetro.niuwa.logic.network.json.Pronunciation
import com.alvetro.niuwa.logic.network.json.RecordTemplete
import com.tencent.cloud.soe.TencentSOE
import com.tencent.cloud.soe.model.InitOralProcessResponse
import com.tencent.cloud.soe.model.SOECallback
import com.tencent.cloud.soe.model.SOEError
import com.tencent.cloud.soe.model.TransmitOralProcessResponse

/**
 * 使用腾讯云口语评测（SOE）SDK 进行录音评测
 */
class SoeEvaluation : EvaluationRecorder {

    /**
     * Receives onStopped, onRun and onError. Once removeCallBack or release clears it, SDK events
     * still arrive but are dropped.
     */
    private var mEvaluationCallBack: VoiceEvaluationWrapper.CallBack? = null
    /**
     * Reference text of the current recording. At the end it fills refText, and it supplies the
     * word list when the SDK returns no words.
     */
    private var mEvaluateStr: String? = null
    private var mSoe: TencentSOE? = null
    /**
     * Evaluation mode sent to the SDK. It also picks the result's coreType: 1 gives
     * "en.sent.child", and any other value gives "en.word.child".
     */
    private var mMode = 0
    /**
     * Base file name read by getWavePath. It must be set before the SDK is configured, because
     * setPath reads wavePath.
     */
    private var mSaveFileName: String? = null

    /**
     * Configures the SDK like startRecord, but with an empty reference text, mode 3 and no text
     * mode. Exceptions propagate to the caller instead of going to onError. Because the mode is
     * not 1, the final coreType is "en.word.child".
     */
    @Throws(Exception::class)
    fun startAsr(saveFileName: String) {
        this.mSaveFileName = saveFileName
        mMode = 3
        // Creates the SDK client only once; later starts reuse it with new settings until release
        // clears it.
        if (mSoe == null) {
            mSoe = TencentSOE.newInstance(SECRET_ID, SECRET_KEY)
        }
        mSoe?.apply {
            this.setRootUrl("soe.tencentcloudapi.com/")
                .setRegion("")
                .setSoeAppId(APP_ID)
                .setRefText("")
                .setEvalMode(mMode)
                .setWorkMode(0)
                .setScoreCoeff(1.0f)
                .setVoiceFileType(3)
                .setIsLongLifeSession(0)
                .setCallBack(mSeoCallBack)
                .setPath(wavePath)
            // Recording starts only after every setting, including the callback and the output
            // path, is applied.
            startFrameRecord()
        }
    }

    /**
     * Derives the reference text and mode from the title, or from the pronunciation when the title
     * is empty. For example, the title "good morning" splits into two pieces and gives mode 1,
     * while "apple" gives mode 0.
     */
    override fun startRecord(title: String?, saveFileName: String, pronunciation: Pronunciation?) {
        this.mSaveFileName = saveFileName
        this.mEvaluateStr = getRefText(title, pronunciation)
        this.mMode = getEvalMode(title, pronunciation)
        JlglLog.logDebug(TAG, "[startRecord]: mEvaluateStr=%s", mEvaluateStr)
        // Setup failures are logged and reported through onError rather than thrown.
        try {
            val refText = getRefText(title, pronunciation)
            if (mSoe == null) {
                mSoe = TencentSOE.newInstance(SECRET_ID, SECRET_KEY)
            }
            mSoe?.apply {
                this.setRootUrl("soe.tencentcloudapi.com/")
                    .setRegion("")
                    .setSoeAppId(APP_ID)
                    .setRefText(refText)
                    .setEvalMode(mMode)
                    .setWorkMode(0)
                    .setScoreCoeff(1.0f)
                    .setVoiceFileType(3)
                    .setIsLongLifeSession(0)
                    .setCallBack(mSeoCallBack)
                    .setTextMode(getTextMode(title, pronunciation))
                    .setPath(wavePath)
                startFrameRecord()
            }
        } catch (ex: Exception) {
            JlglLog.logDebug(TAG, "[error:]$ex")
            mEvaluationCallBack?.onError(ex.message)
        }
    }

    override fun stopRecord() {
        JlglLog.logDebug(TAG, "[stopRecord]")
        mSoe?.stopFrameRecord()
    }

    /**
     * Reports false when no SDK instance exists, for example after release.
     */
    override fun isRunning(): Boolean {
        return mSoe?.isFrameRecording ?: false
    }

    /**
     * For a save name "abc", the result is DEFAULT_STORAGE_PATH + "/abc.mp3".
     */
    override fun getWavePath(): String {
        return VoiceEvaluationWrapper.DEFAULT_STORAGE_PATH + "/" + mSaveFileName + geRecSuffix()
    }

    override fun geRecSuffix(): String {
        return ".mp3"
    }

    override fun setCallBack(callBack: VoiceEvaluationWrapper.CallBack) {
        this.mEvaluationCallBack = callBack
    }

    override fun removeCallBack() {
        this.mEvaluationCallBack = null
    }

    /**
     * The callback is removed first, so nothing reaches the caller while the SDK shuts down.
     */
    override fun release() {
        removeCallBack()
        mSoe?.release()
        mSoe = null
    }

    /**
     * Bridges SDK events to mEvaluationCallBack. The SDK result fields are copied into
     * RecordTemplete so the caller receives a single JSON format.
     */
    private val mSeoCallBack = object : SOECallback {
        override fun onInitSuccess(initOralProcessResponse: InitOralProcessResponse) {
            JlglLog.logDebug(TAG, "[init_ok:]初始化成功")
        }

        // Intermediate chunks are ignored; only the chunk with isEnd == 1 produces onStopped
        // followed by onRun.
        override fun onTransmitSuccess(
            index: Int,
            isEnd: Int,
            transmitOralProcessResponse: TransmitOralProcessResponse?
        ) {
            val recordTemplete = RecordTemplete()
            if (isEnd == 1) {
                JlglLog.logDebug(TAG, "[onTransmitSuccess]: isEnd=%s,response=%s", isEnd,
                    JsonUtil.toJson(transmitOralProcessResponse))
                // 结束录音
                mEvaluationCallBack?.onStopped()
                // The nested params and request objects are created before coreType is assigned on
                // them.
                recordTemplete.params = RecordTemplete.Params()
                recordTemplete.params.request = RecordTemplete.Request()
                recordTemplete.params.request.coreType =
                    if (mMode == 1) "en.sent.child" else "en.word.child"
                transmitOralProcessResponse?.run {
                    response?.run {
                        recordTemplete.errId = error?.code
                        recordTemplete.error = error?.message
                        val resultDetails: List<RecordTemplete.Details> =
                            ArrayList<RecordTemplete.Details>()
                        var wordsScore = 0
                        var countedWords = 0
                        // Words with matchTag 1 or empty text are skipped, and negative accuracy
                        // is clamped to 0. A one-letter word scoring exactly 60 is listed but left
                        // out of the average. For example, I(60), like(80) and it(-1) give details
                        // 60, 80 and 0, and the overall score is (80+0)/2 = 40.
                        if (words.isNotEmpty()) {
                            words.forEach rsp@{
                                if (it.matchTag == 1) {
                                    return@rsp
                                }
                                if (it.word.isEmpty()) {
                                    return@rsp
                                }
                                val wordAccuracy: Int =
                                    if (it.pronAccuracy < 0) 0 else it.pronAccuracy.toInt()
                                (resultDetails as ArrayList<RecordTemplete.Details>).add(
                                    RecordTemplete.Details().apply {
                                        charX = it.word
                                        score = wordAccuracy
                                    }
                                )
                                // 单字母且分数为60时不计入总分
                                if (it.word.length == 1 && it.pronAccuracy.toInt() == 60) {
                                    return@rsp
                                }
                                wordsScore += wordAccuracy
                                countedWords++
                            }
                        } else {
                            // With no scored words, the details list the English words of the
                            // reference text without scores.
                            StringUtils.extractEnglishWords(mEvaluateStr)
                                ?.forEach {
                                    if (it.isEmpty()) return@forEach
                                    (resultDetails as ArrayList<RecordTemplete.Details>).add(
                                        RecordTemplete.Details().apply { charX = it }
                                    )
                                }
                        }
                        recordTemplete.result = RecordTemplete.Result()
                        recordTemplete.result.details = resultDetails
                        // The average is rounded, and it is 0 when no word was counted, which
                        // avoids division by zero.
                        recordTemplete.result.overall = if (countedWords == 0) 0 else {
                            Math.round(wordsScore.toFloat() / countedWords)
                        }
                        // wavetime is always set to 1, whatever the recording length.
                        recordTemplete.result.wavetime = 1
                        // Accuracy is only rounded, while completion and fluency are scaled by
                        // 100. For example, pronCompletion 0.85 becomes "85".
                        recordTemplete.result.accuracy = Math.round(pronAccuracy).toString()
                        recordTemplete.result.integrity =
                            Math.round(pronCompletion * 100).toString()
                        val fluency = RecordTemplete.Fluency()
                        fluency.overall = Math.round(pronFluency * 100).toString()
                        recordTemplete.result.fluency = fluency
                        recordTemplete.result.amplitudeDetails = JsonUtil.toJson(response?.words ?: null)
                    }
                }
                // Without a reference text, as in startAsr, refText is the returned words joined
                // by spaces, with the trailing space trimmed.
                if (TextUtils.isEmpty(mEvaluateStr)) {
                    val stringBuilder = StringBuilder()
                    transmitOralProcessResponse?.run {
                        response?.run {
                            words?.forEach {
                                stringBuilder.append(it.word).append(" ")
                            }
                        }
                    }
                    recordTemplete.refText = stringBuilder.toString().trim()
                } else {
                    recordTemplete.refText = mEvaluateStr
                }
                // The whole template is serialized once and delivered after onStopped.
                val json = JsonUtil.toJson(recordTemplete)
                mEvaluationCallBack?.onRun(json)
            }
        }

        // Every error is logged, but only one flagged isEnd == 1 reaches the caller.
        override fun onError(
            soeError: SOEError?,
            isEnd: Int
        ) {
            JlglLog.logDebug(TAG, "[onError] message=%s,isEnd=%d",
                soeError?.message, isEnd)
            if (isEnd == 1) {
                // 结束录音
                mEvaluationCallBack?.onError(soeError?.message)
            }
        }
    }

    /**
     * Returns 1 when the pronunciation has wordlist entries; the string argument does not affect
     * the result.
     */
    private fun getTextMode(str: String?, pronunciation: Pronunciation?): Int {
        return if (pronunciation?.wordlist?.size ?: 0 > 0) 1 else 0
    }

    /**
     * A non-empty title is returned unchanged. Otherwise each phone list drops "sil" and maps some
     * symbols, for example "ax" to "ah" and "ua" to "uh,r", and the whole Pronunciation is
     * serialized to JSON. With neither a title nor a pronunciation, the null or empty title is
     * returned.
     */
    private fun getRefText(str: String?, pronunciation: Pronunciation?): String? {
        if (!TextUtils.isEmpty(str)) {
            return str
        }
        pronunciation?.let {
            it.wordlist?.forEach { wordlist ->
                wordlist.pron.forEachIndexed { index, pron ->
                    val replace =
                        pron.filter { w -> "sil" != w }
                            .map { w ->
                                when (w) {
                                    "ax" -> {
                                        "ah"
                                    }
                                    "axr" -> {
                                        "er"
                                    }
                                    "ua" -> {
                                        "uh,r"
                                    }
                                    "oh" -> {
                                        "ao"
                                    }
                                    "ia" -> {
                                        "ih,r"
                                    }
                                    "ea" -> {
                                        "eh,r"
                                    }
                                    else -> {
                                        w
                                    }
                                }


                            }

                    // Writes back into the caller's Pronunciation object, so that object keeps the
                    // rewritten phone lists.
                    wordlist.pron[index] = replace
                }
            }
            return JsonUtil.toJson(it)
        }
        return str
    }

    /**
     * The title is split on single spaces, so any title containing a space, even a double space,
     * yields more than one piece and mode 1.
     */
    private fun getEvalMode(title: String?, pronunciation: Pronunciation?): Int {
        if (!TextUtils.isEmpty(title)) {
            val split = title?.split(Regex(" "))
            return if (split?.size ?: 0 > 1) 1 else 0
        }
        return if (pronunciation?.wordlist?.size ?: 0 > 0) 1 else 0
    }

    /**
     * Account identifiers passed to TencentSOE.newInstance and setSoeAppId on every start.
     */
    companion object {
        const val APP_ID = "YOUR_SOE_APP_ID"
        const val SECRET_ID = "YOUR_SECRET_ID"
        const val SECRET_KEY = "YOUR_SECRET_KEY"

        /**
         * Log tag used by every JlglLog call in this class.
         */
        val TAG: String? = "SoeEvaluation"
    }
}
