/*
 * Shows a lesson-completion report that plays a star animation and sound chosen from the report
 * score, and lets the user share a rendered picture of the result. Arguments from newInstance are
 * read in onCreate. onViewCreated binds the views to a ScLessonViewModel scoped to the activity,
 * observes its report and then requests it. Each report emission calls show and attaches the share
 * button. doShare passes a ShareContent to downloadShare, which renders an offscreen layout to a
 * file on a computation thread and dispatches the share on the main thread; onDestroy releases
 * observers, sounds and bitmaps.
 */
package com.alvetro.niuwa.module.disney

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.github.sahasbhop.apngview.ApngDrawable
import com.github.sahasbhop.apngview.ApngImageLoader
import com.github.sahasbhop.apngview.assist.ApngListener
import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.dialog.BackHandledFragment
import com.alvetro.niuwa.common.util.BitmapUtils
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.common.util.AppInstallChecker
import com.alvetro.niuwa.common.util.FileUtils
import com.alvetro.niuwa.common.util.misc.QrCodeGenerator
import com.yanzhenjie.andserver.util.StorageUtils
import com.alvetro.niuwa.common.util.xutils.ClickManager
import com.alvetro.niuwa.databinding.DisneyReportBinding
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.share.ShareFacade
import com.alvetro.niuwa.logic.share.ShareManager
import com.alvetro.niuwa.logic.share.params.ShareContent
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener
import com.alvetro.niuwa.module.picturebook.ScoreUtils
import com.alvetro.niuwa.logic.sound.SoundPlayer
import com.alvetro.niuwa.services.SystemMsgService

import java.io.File
import java.util.Locale

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * Back-handling fragment whose lesson ids come only from the argument bundle, so they are restored
 * when the fragment is recreated.
 */
class DisneyReportFragment : BackHandledFragment() {

    // binding
    private lateinit var mBinding: DisneyReportBinding

    // view model
    private lateinit var mViewModel: ScLessonViewModel

    /**
     * Null when arguments are missing; a null lesson id skips the report request in onViewCreated.
     */
    private var mLessonId: String? = null
    private var mLessonName: String? = null

    /**
     * Set in onCreate, so it is ready before the share image reads it in downloadShare.
     */
    private lateinit var mCurBaby: String

    /**
     * Built lazily by the first share, reused by later shares, and recycled in onDestroy.
     */
    private var mQrCode: Bitmap? = null
    private var mImageLogo: Bitmap? = null
    /**
     * Filled only when the Glide load started in onViewCreated completes; it is used for the share
     * image, not shown on screen.
     */
    private var mImageAlbum: Bitmap? = null
    private var mImageShare: Bitmap? = null

    private var mSubLessonId: String? = null

    /**
     * Lazy single instance, so the fast-click timing carries across taps on the share button.
     */
    private val mClickManager: ClickManager by lazy {
        ClickManager()
    }

    /**
     * Created in onCreate and released in onDestroy, so it lives for the whole fragment.
     */
    private lateinit var mSoundPool: SoundPlayer

    /**
     * Stays -1 until initSound stores the ids returned by loadSound.
     */
    private var mOneStarId = -1
    private var mTwoStarsId = -1
    private var mThreeStarsId = -1

    companion object {
        const val TAG = "DisneyReportFragment"
        private const val ARG_LESSON = "lessonId"
        private const val ARG_LESSON_NAME = "lessonName"
        private const val ARG_SUB_LESSON_ID = "subLessonId"

        /**
         * lessonName and subLessonId may be null; they are stored as given and read back in
         * onCreate.
         */
        @JvmStatic
        fun newInstance(lessonId: String, lessonName: String?, subLessonId: String?) =
                DisneyReportFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_LESSON, lessonId)
                        putString(ARG_LESSON_NAME, lessonName)
                        putString(ARG_SUB_LESSON_ID, subLessonId)
                    }
                }
    }

    /**
     * The arguments are read before initSound; the sound pool needs a context, which exists once
     * the fragment is attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mLessonId = it.getString(ARG_LESSON)
            mLessonName = it.getString(ARG_LESSON_NAME)
            mSubLessonId = it.getString(ARG_SUB_LESSON_ID)
        }

        mCurBaby = UserManager.getInstance().babyNickname
        initSound()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_disney_report, container, false)
        // Uses the activity's ViewModel store, so the report state is shared with the host
        // activity and survives this fragment; activity!! throws if the fragment is detached.
        mViewModel = ViewModelProviders.of(activity!!).get(ScLessonViewModel::class.java)
        mBinding = DisneyReportBinding.bind(view).apply {
            viewModel = mViewModel
        }
        // Without a lifecycle owner, LiveData-bound expressions in the layout would not update.
        mBinding.lifecycleOwner = this
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is registered before requestLessonReport runs at the end of this method, so
        // the resulting report reaches show.
        addObserver()
        // detail.value is cast to CLesson?; a value of another type throws ClassCastException
        // here.
        mViewModel.reportLessonCompleteShareView(mViewModel.detail.value as CLesson?)
        // 点击任意
        view!!.findViewById<ConstraintLayout>(R.id.report_container)!!.setOnTouchListener { _, _ -> true }
        // Color.parseColor throws IllegalArgumentException if the ViewModel returns a malformed
        // color string.
        view!!.findViewById<ConstraintLayout>(R.id.report_container)!!.setBackgroundColor(Color.parseColor(mViewModel.getColorReportBg()))

        view!!.findViewById<TextView>(R.id.lesson_name)!!.text = String.format(Locale.getDefault(), getString(R.string.album_name), mLessonName)

        view!!.findViewById<ImageView>(R.id.back)!!.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Emits the ViewModel's back-to-lesson event; this fragment does not navigate
                    // by itself.
                    mViewModel.getBackToLesson().call()
                }
            })
        }

        // Loaded as a raw Bitmap into a SimpleTarget, so it is cached in a field instead of being
        // placed in a view.
        val placeholder = Glide.with(context)
                .load(mViewModel.getShareBgImg())
                .asBitmap()
        placeholder.into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                mImageAlbum = resource
            }
        })

        // subLessonId is passed through even when null.
        mLessonId?.let {
            mViewModel.requestLessonReport(it, mSubLessonId)
        }
    }

    private fun addObserver() {
        // Clearing earlier observers for this owner keeps a repeated call from stacking duplicate
        // callbacks.
        mViewModel.getReport().removeObservers(this)
        mViewModel.getReport().observe(this, Observer { report ->
            report?.let {
                // A null report falls back to three stars; the share click listener is set again
                // on every emission and replaces the previous one.
                show(ScoreUtils.getLessonStarCount(it.score))
            } ?: run {
                show(3)
            }
            view!!.findViewById<TextView>(R.id.btn_share)!!.setOnClickListener {
                doShare()
            }
        })
    }

    private fun initSound() {
        mSoundPool = SoundPlayer(context)
        mOneStarId = mSoundPool.loadSound(R.raw.onestar)
        mTwoStarsId = mSoundPool.loadSound(R.raw.twostars)
        mThreeStarsId = mSoundPool.loadSound(R.raw.threestars)
    }

    private fun playSound(id: Int) {
        mSoundPool.playSound(id)
    }

    /**
     * Values 1 and 2 pick their own asset and sound; any other value, such as 0 or 5, uses the
     * three-star asset and sound. For example, a score mapped to 2 plays finish_star_2 with
     * mTwoStarsId.
     */
    private fun show(star: Int) {
        JlglLog.logDebug(TAG, "show star")
        val path = when (star) {
            1 -> "assets://apng/finish_star_1.png"
            2 -> "assets://apng/finish_star_2.png"
            else -> "assets://apng/finish_star_3.png"
        }
        val options = ApngImageLoader.ApngConfig(1, true, true)

        ApngImageLoader.getInstance()
                .displayApng(path, view!!.findViewById<ImageView>(R.id.apng_star)!!, options, object : ApngListener() {
                    // When playback ends, the drawable's current bitmap is set as a still image,
                    // so the star stays visible after the animation.
                    override fun onAnimationEnd(apng: ApngDrawable?) {
                        super.onAnimationEnd(apng)
                        apng?.bitmap?.let { bitmap ->
                            view!!.findViewById<ImageView>(R.id.apng_star)?.let {
                                it.setImageBitmap(bitmap)
                            }
                        }
                    }
                })

        when (star) {
            1 -> {
                playSound(mOneStarId)
            }
            2 -> {
                playSound(mTwoStarsId)
            }
            else -> {
                playSound(mThreeStarsId)
            }
        }
    }

    fun doShare() {
        // A tap that ClickManager.isFastClick(1000) rejects returns here, before the click is reported
        // or any share work starts.
        if (mClickManager.isFastClick(1000)) return
        // The click is reported before the install check, so a share that stops there is still
        // counted.
        mViewModel.reportLessonCompleteShareClick(mLessonId)
        val isInstalled = AppInstallChecker.getInstance().isWeChatInstalled()
        // isWeChatInstalled returning false shows a message and stops before any image work.
        if (!isInstalled) { // wei xin not installed
            SystemMsgService.showMessage("分享失败，请先安装微信客户端")
            return
        }
        val model = ShareContent()
        val shareModel = model.setTitle("CategoryCLessonComplete")
                .setContentType(14)
                .setVariant(R.id.share_to_pengyouquan)
                .setItemId(mLessonId)
                .setContentId("NA")
                .setReportTag("False")
        shareModel.setScene("CategoryCLessonComplete")

        // downloadShare receives model, the object the setter chain started from.
        downloadShare(model)
    }

    private fun downloadShare(model: ShareContent) {
        // The chain runs on a computation thread and returns to the main thread only for the
        // result, so the map block must not touch attached views.
        subscriptions.add(Observable.just(model.getImageUrl())
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .map(object : Func1<String, File> {
                    override fun call(shareImg: String?): File? {
                        // The QR bitmap and launcher logo are built only when mQrCode is still
                        // null, which happens on the first share after creation.
                        if (mQrCode == null) {
                            mImageLogo = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher)
                            mQrCode = QrCodeGenerator.createQrCodeWithLogoSize("https://download.example/download.html?Source=CategoryCLessonComplete&Lessonid=" + mLessonId, DensityUtils.dp2px(110f), mImageLogo)
                        }
                        // Inflated with no parent, so the view stays offscreen and is only
                        // measured and drawn into a bitmap.
                        val shareV = LayoutInflater.from(context).inflate(R.layout.report_disney_share, null)
                        // The logo shows only when getShareShowLogo() is exactly true; false or
                        // null hides it.
                        shareV.findViewById<ImageView>(R.id.img_logo)!!.visibility = if (mViewModel.getShareShowLogo() == true) View.VISIBLE else View.GONE
                        shareV.findViewById<ImageView>(R.id.img_album)!!.setImageBitmap(mImageAlbum)
                        shareV.findViewById<TextView>(R.id.amount_vocabulary)!!.text = mViewModel.getReportWord().get().toString()
                        shareV.findViewById<TextView>(R.id.amount_sentence)!!.text = mViewModel.getReportSentences().get().toString()
                        shareV.findViewById<TextView>(R.id.amount_speak)!!.text = mViewModel.getReportOral().get().toString()
                        shareV.findViewById<TextView>(R.id.text_user)!!.text = String.format(Locale.getDefault(), getString(R.string.greate_work), mCurBaby)
                        shareV.findViewById<TextView>(R.id.text_lesson)!!.text = String.format(Locale.getDefault(), getString(R.string.finish_course), mLessonName)
                        // The container and six decorative shapes all take the share background
                        // color; each cast requires that shape's background to be a
                        // GradientDrawable, otherwise ClassCastException.
                        shareV.findViewById<ConstraintLayout>(R.id.share_container)!!.setBackgroundColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.circle_left_top)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.circle_left_bottom)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.link_left)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.circle_right_top)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.circle_right_bottom)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        (shareV.findViewById<View>(R.id.link_right)!!.background as GradientDrawable).setColor(Color.parseColor(mViewModel.getColorShareBg()))
                        shareV.findViewById<ImageView>(R.id.img_code)!!.setImageBitmap(mQrCode)
                        // The share picture is sized to the screen in portrait order.
                        var width = DeviceUtil.getScreenWidth()
                        var height = DeviceUtil.getScreenHeight()
                        // 把横向的宽度和高度转换成竖向分享图
                        if (width > height) {
                            // Swaps the two values: height.also captures the old height, then
                            // height takes width. For 1920 by 1080, width becomes 1080 and height
                            // 1920.
                            width = height.also { height = width }
                        }
                        // Kept in a field so onDestroy can recycle it.
                        mImageShare = BitmapUtils.createBitmapFromView(shareV, width, height)
                        val storageDir = StorageUtils.getQrCodeUrl(context)
                        val shareImagePath = storageDir.absolutePath
                        JlglLog.logDebug(TAG, "the share image store at [$shareImagePath]")
                        // The timestamp makes each file name distinct; 70 is the save quality, and
                        // a null result leads to no share.
                        return FileUtils.saveBitmap(mImageShare, shareImagePath, "check_share_" + System.currentTimeMillis(), 70)
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    if (file != null) {
                        // A null file ends the share silently; only a saved image is dispatched.
                        model.setImagePath(file.absolutePath)
                        ShareManager.getInstance().dispatchShare(R.id.share_to_pengyouquan, model)
                        // Set after dispatch; only a completed share changes the screen.
                        setShareListener()
                    }
                }, { e ->
                    JlglLog.logDebug(TAG, "share image failed: " + e)
                }))
    }

    private fun setShareListener() {
        ShareFacade.setShareSuccessListener(object : ShareSuccessListener {
            override fun shareComplete() {
                // A completed share emits the back-to-lesson event; cancel and error leave the
                // report open.
                mViewModel.getBackToLesson().call()
            }

            override fun shareCancel() {

            }

            override fun shareError() {

            }
        })
    }

    /**
     * The view may already be gone when this runs from onDestroy, so the lookup is null-safe.
     */
    private fun stopApng() {
        ApngDrawable.getFromView(view?.findViewById<ImageView>(R.id.apng_star))?.let {
            if (it.isRunning) {
                it.stop()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, when the view can be null; stopApng allows that.
        stopApng()

        mViewModel.getReport().removeObservers(this)
        // The ViewModel outlives this fragment, so its report is reset here rather than left for
        // the next screen that observes it.
        mViewModel.resetReport()

        // sound
        mSoundPool.release()

        // share
        mQrCode?.recycle()
        // Each recycled bitmap is also nulled, so no later code can draw a recycled bitmap.
        mQrCode = null
        mImageLogo?.recycle()
        mImageLogo = null
        // The Glide-delivered album bitmap is only dropped, not recycled.
        mImageAlbum = null
        mImageShare?.recycle()
        mImageShare = null
    }

    /**
     * Reports TAG as this fragment's type string to the BackHandledFragment base.
     */
    override fun getType(): String {
        return TAG
    }
}
