/*
 * Wraps a SpeechEvaluator that records speech to a WAV file and scores it against a reference
 * text, with XML results going to the caller's EvaluatorListener. Each startRecord call sets every
 * evaluation parameter again, picks a word or sentence category from the text, and fixes the save
 * path that getCurrentRecordFileSavePath later returns. The recording flags, start time and length
 * are plain fields that callers set and read; the class itself never updates them. The fluent
 * setters change single timeouts on the shared evaluator, and releaseXunFei stops, cancels and
 * destroys it.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget.speak;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.common.util.storage.StorageDirs;

/**
 *
 * 科大讯飞录音封装类
 */
public class KeDaXunFeiRecorder {
    public static final String TAG = KeDaXunFeiRecorder.class.getSimpleName();

    public static final String AUDIO_FORMAT_WAV = "wav";
    public static final String RESULT_FORMAT_XML = "xml";

    /**
     * Resolved once, when the class loads, from the application context. It is used only when
     * startRecord gets an empty customSavePath.
     */
    public static final String DEFAULT_STORAGE_PATH = StorageDirs.getMscDir(MyApplication.getContext()).getAbsolutePath();

    private SpeechEvaluator mIse;
    private Context mContext;
    private boolean mIsRecordIng ;
    private boolean mIsRecordFinish ;

    /**
     * Value mStart holds until setStart is called.
     */
    public static final long UN_START = -1;

    private long mStart = UN_START;
    /**
     * Set only through setRecordLen; nothing in this class computes it.
     */
    private long mRecordSecondS;//录音时长

    private String mCurrentRecordFileSavePath;  //录音文件保存路径

    public KeDaXunFeiRecorder(Context mContext)
    {
        this.mContext = mContext;
        //创建SpeechEvaluator对象
        mIse = SpeechEvaluator.createEvaluator(mContext, null);
    }

    private static final String CATEGORY_READ_WORD = "read_word";
    private static final String CATEGORY_READ_SENTENCE = "read_sentence";

    /**
     * Splits on single spaces: more than one piece means a sentence, otherwise a word. For example
     * "good morning" gives two pieces and read_sentence, "apple" gives one and read_word, and null
     * or empty also gives read_word. A trailing space alone does not count, since split drops
     * trailing empty strings, but a leading space does: " apple" gives ["", "apple"] and so
     * read_sentence.
     */
    private String calculateCategory(String evaluateStr) {
        if (!TextUtils.isEmpty(evaluateStr)) {
            String[] strSplits = evaluateStr.split(" ");
            if (strSplits.length > 1) {
                return CATEGORY_READ_SENTENCE;
            } else {
                return CATEGORY_READ_WORD;
            }
        } else {
            return CATEGORY_READ_WORD;
        }

    }


    /**
     * Every call resets all parameters, so timeouts set earlier through the fluent setters are
     * overwritten here.
     */
    public void startRecord(String saveFileName, String language, String evaluateStr, long timeout, EvaluatorListener listener, String customSavePath) {
        //设置接口参数
        mIse.setParameter("language", TextUtils.isEmpty(language)? "en_us": language.toLowerCase());  //语言
        mIse.setParameter("text_encoding", "utf-8");               //编码类型
        // Both silence timeouts are 60000 here, against 5000 and 2000 in defaultConfig.
        mIse.setParameter("vad_bos", "60000");                     //前端超时时间（毫秒）
        mIse.setParameter("vad_eos", "60000");                      //后端静音超时时间
        // A timeout of 0 becomes "2000"; any other value is passed through as text, e.g. 5000
        // becomes "5000".
        mIse.setParameter("speech_timeout", timeout == 0? "2000" : timeout + "");       //录音时间
        mIse.setParameter("result_level", "complete");

        //设置返回结果格式
        mIse.setParameter("result_type", RESULT_FORMAT_XML);             //易于解析的是xml格式

        //录音文件格式
        mIse.setParameter("audio_format", AUDIO_FORMAT_WAV);


        String category = calculateCategory(evaluateStr);
        mIse.setParameter("category", category);

        // With no custom path the file goes to the default directory as saveFileName plus .wav,
        // e.g. "lesson1" gives DEFAULT_STORAGE_PATH + "/lesson1.wav". A custom path is used
        // exactly as given, with no extension added.
        if (TextUtils.isEmpty(customSavePath)) {
            mCurrentRecordFileSavePath = DEFAULT_STORAGE_PATH + "/" + saveFileName + ".wav";
        } else {
            mCurrentRecordFileSavePath = customSavePath;
        }
        mIse.setParameter("ise_audio_path", mCurrentRecordFileSavePath);

        //判断是否为单词
        String evalDataText = category == CATEGORY_READ_WORD? "[word] " + evaluateStr : evaluateStr;

        // Word-category text carries a "[word] " prefix, e.g. "apple" is sent as "[word] apple".
        // The == test above holds because calculateCategory returns the constant objects
        // themselves.
        mIse.startEvaluating(evalDataText, null, listener);
    }

    public void stopRecord() {
        mIse.stopEvaluating();
    }


    public void setIsRecording(boolean isRecording) {
        mIsRecordIng = isRecording;
    }

    public boolean isRecording() {
        return mIsRecordIng;
    }

    public boolean isEvaluating() {
        // Asks the evaluator for its live state instead of reading mIsRecordIng; returns false
        // when mIse is null.
        return mIse != null? mIse.isEvaluating() : false;
    }

    public String getCurrentRecordFileSavePath() {
        return mCurrentRecordFileSavePath;
    }

    public boolean isRecordFinish() {
        return mIsRecordFinish;
    }

    public void setIsRecordFinish(boolean isRecordFinish) {
        mIsRecordFinish = isRecordFinish;
    }

    public long getStart() {
        return mStart;
    }

    public void setStart(long mStart) {
        this.mStart = mStart;
    }

    public long getRecordLen() {
        return mRecordSecondS;
    }

    public void setRecordLen(long secondS) {
        this.mRecordSecondS = secondS;
    }

    /**************************************     helper   **************************************/
    protected void defaultConfig()
    {
        //设置参与评测的语言
        mIse.setParameter("language", "en_us");  //"en_us":英语,"zh_cn"：中文
        mIse.setParameter("text_encoding", "utf-8");
        // Unlike startRecord, this sets no category or audio path, and its silence timeouts are
        // much shorter.
        mIse.setParameter("vad_bos",  "5000");            //前端超时时间
        mIse.setParameter("vad_eos",  "2000");         //后端静音超时时间
        mIse.setParameter("speech_timeout","10000");        //录音最大时间
        mIse.setParameter("result_level", "complete");
        mIse.setParameter("result_type", RESULT_FORMAT_XML);             //易于解析的是xml格式
        mIse.setParameter("audio_format", AUDIO_FORMAT_WAV);

    }



    /**
     * 设置无输入超时时间
     */
    public KeDaXunFeiRecorder setNoInputOverTime(String time)
    {
        if(mIse != null)
        {
            mIse.setParameter("vad_bos", time);
        }

        // Returns this even when mIse is null, so calls chain, e.g.
        // setNoInputOverTime("5000").setStopSpeakOverTime("2000"). The value lasts only until the
        // next startRecord sets vad_bos again.
        return this;
    }

    /**
     * 设置停止说话超时时间
     */
    public KeDaXunFeiRecorder setStopSpeakOverTime(String time)
    {
        if(mIse != null)
        {
            mIse.setParameter("vad_eos", time);
        }

        return this;
    }

    /**
     * 设置录音总时间
     */
    public KeDaXunFeiRecorder setInputTotalTime(String time)
    {
        if(mIse != null)
        {
            mIse.setParameter("speech_timeout", time);
        }

        return this;
    }

    //释放讯飞录音对象
    public void releaseXunFei() {
        if (mIse != null) {
            // A running evaluation is stopped first, then cancelled, then destroyed.
            if (mIse.isEvaluating()) {
                mIse.stopEvaluating();
            }
            mIse.cancel();
            mIse.destroy();
        }
    }
}
