/*
 * Shows a horizontal carousel of level cards chosen by the account's grade, shrinks cards as the
 * user swipes, and switches the user's roadmap level on the server when a card is clicked.
 * onCreate sizes the pager, fills the level codes and the matching card images, and installs the
 * adapter, the page listener and the indicator. onPageScrolled reads card views back from the
 * adapter and keeps the last offset between callbacks to tell which way the swipe goes.
 * onItemClick depends on the level codes set in onCreate; it posts the chosen level, opens a
 * roadmap screen picked by level type and then finishes. Analytics events are logged on entry, on
 * a level click and on back.
 */
package com.alvetro.niuwa.module.NewRoadMap

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import com.google.gson.JsonObject
import com.alvetro.niuwa.MyApplication
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.base.BaseActivity
import com.alvetro.niuwa.common.util.GuideMaskManager
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.login.AccountCenter
import com.alvetro.niuwa.logic.network.JsonUtil
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.request.RequestBodies
import com.alvetro.niuwa.logic.network.json.LevelTemplete
import com.alvetro.niuwa.services.SystemMsgService
import com.alvetro.niuwa.module.NewRoadMap.adapter.LevelPagerAdapter
import com.alvetro.niuwa.module.mcphonics.report.ChooseLvFragment
import kotlinx.android.synthetic.main.activity_level_pager.*
import okhttp3.RequestBody
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LevelPagerActivity : BaseActivity(), ViewPager.OnPageChangeListener, ChooseLvFragment.OnItemClickListener {

    /**
     * Level codes in the same order as the card images given to the adapter; onItemClick indexes
     * this by the clicked position, so both arrays must keep the same length and order.
     */
    private var mLevels: Array<String>? = null

    /**
     * Offset from the previous onPageScrolled call; a smaller new offset means the swipe is going
     * left.
     */
    private var mLastOffset: Float = 0.toFloat()
    private lateinit var mAdapter: LevelPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_level_pager)

        reportEnterLevelPager()

        val mWidth = DensityUtils.getScreenWidth(this)
        // Height comes from screen width: a 1080 px wide screen gives 1080 * 1.72 * 0.8 ≈ 1486 px.
        pager_level.layoutParams = LinearLayout.LayoutParams(mWidth, (mWidth * heightRatio * 0.8f).toInt())

        // Side padding is 10% of the width, 108 px each side on a 1080 px screen; with
        // clipToPadding off, the neighbouring cards show in that padding.
        val mWidthPadding = (mWidth * mPaddingRatio).toInt()
        pager_level.setPadding(mWidthPadding, DensityUtils.dp2px(33f), mWidthPadding, 0)
        pager_level.clipToPadding = false

        val i = AccountCenter.newInstance().grade
        val images: Array<Int>
        // Grade 1 or below, negatives included, takes this branch. Grades 2 and 3 share the same
        // levels but differ in the first image, grades 4 to 6 share one set, and any grade of 7 or
        // more takes the last branch.
        if (i in Int.MIN_VALUE..1) {
            mLevels = arrayOf("B1MC", "B2MC", "L1MC")
            images = arrayOf(R.drawable.img_1, R.drawable.img_2, R.drawable.img_3)
        } else if (i == 2) {
            mLevels = arrayOf("B2MC", "L1MC", "L2MC")
            images = arrayOf(R.drawable.img_2, R.drawable.img_3, R.drawable.img_5)
        } else if (i == 3) {
            mLevels = arrayOf("B2MC", "L1MC", "L2MC")
            images = arrayOf(R.drawable.img_4, R.drawable.img_3, R.drawable.img_5)
        } else if (i == 4 || i == 5 || i == 6) {
            mLevels = arrayOf("L1MC", "L2MC", "L3MC")
            images = arrayOf(R.drawable.img_3, R.drawable.img_5, R.drawable.img_6)
        } else {
            mLevels = arrayOf("L1MC", "L2MC", "L3MC")
            images = arrayOf(R.drawable.img_7, R.drawable.img_5, R.drawable.img_8)
        }

        mAdapter = LevelPagerAdapter(images, 0, this)
        pager_level.adapter = mAdapter
        pager_level.addOnPageChangeListener(this)
        indicator_level.setViewPager(pager_level)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    // Scales the current and neighbouring cards depending on scroll direction and offset
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // ViewPager reports the left page as position and an offset from 0 to 1. Going right from
        // page 0 at offset 0.3 gives current 0, next 1 and realOffset 0.3, so the current card
        // scales to 0.97 and the next card to 1 - 0.1 * 0.7 = 0.93. Going left swaps the roles:
        // the current card is position + 1 and realOffset is 1 - offset.
        val goingLeft = mLastOffset > positionOffset
        val realCurrentPosition: Int
        val nextPosition: Int
        val realOffset: Float
        if (goingLeft) {
            realCurrentPosition = position + 1
            nextPosition = realCurrentPosition - 1
            realOffset = 1 - positionOffset
        } else {
            nextPosition = position + 1
            realCurrentPosition = nextPosition - 1
            realOffset = positionOffset
        }
        val next2Position = nextPosition + 1

        // Both indices must be valid cards. With 3 cards, a leftward call at position 2 gives
        // current 3 and is skipped. mLastOffset is only updated when this check passes.
        if (nextPosition <= mAdapter.count - 1 && realCurrentPosition <= mAdapter.count - 1) {

            val currentCard = mAdapter.getViewAt(realCurrentPosition)
            currentCard?.apply {
                scaleX = 1 - mScaleRatio * realOffset
                scaleY = 1 - mScaleRatio * realOffset
                if (nextPosition < mAdapter.count) {
                    // The card after the next one shrinks by the same amount as the current card.
                    val next2Card = mAdapter.getViewAt(next2Position)
                    next2Card?.apply {
                        scaleX = 1 - mScaleRatio * realOffset
                        scaleY = 1 - mScaleRatio * realOffset
                    }
                }
            }

            val nextCard = mAdapter.getViewAt(nextPosition)
            nextCard?.apply {
                scaleX = 1 - mScaleRatio * (1 - realOffset)
                scaleY = 1 - mScaleRatio * (1 - realOffset)
            }

            // Only on a leftward swipe that reaches a full offset, one card two places from the
            // next card is reset to full size. The card two places ahead is preferred if it
            // exists.
            if (realOffset == 1f) {
                var cardView: View? = null
                if (goingLeft && nextPosition + 2 < mAdapter.count) {
                    cardView = mAdapter.getViewAt(nextPosition + 2)
                } else if (goingLeft && nextPosition - 2 > 0) {
                    cardView = mAdapter.getViewAt(nextPosition - 2)
                }
                cardView?.apply {
                    scaleX = 1f
                    scaleY = 1f
                }
            }
            mLastOffset = positionOffset
        }
    }

    /**
     * Serialises the template to JSON and wraps it as the request body for the roadmap switch.
     */
    private fun generateRequestBody(data: LevelTemplete): RequestBody {
        val json = JsonUtil.toJson(data)
        return RequestBodies.createJsonBody(json)
    }

    override fun onItemClick(position: Int) {
        // Nothing happens if the level codes were never set.
        mLevels?.let {
            val level = it[position]
            LevelItem.getLevelInfo(level)
            val levelTemplate = LevelTemplete()
            levelTemplate.bid = AccountCenter.newInstance().bid
            levelTemplate.lv = level
            // The request runs on the io scheduler and its result arrives on the main thread. The
            // subscription is kept in the base activity's subscriptions.
            subscriptions.add(
                    ApiClient.getInstance().apiService.switchLessonRoadmap(generateRequestBody(levelTemplate))
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Subscriber<JsonObject>() {
                                override fun onNext(jsonObject: JsonObject?) {
                                    // A null response skips analytics and navigation, and the
                                    // activity stays open.
                                    if (jsonObject == null) return

                                    reportLevelClick(level)
                                    // The new roadmap check runs first, then B1MC, then B2MC. If
                                    // no check matches, no screen opens but the activity still
                                    // finishes.
                                    if (LevelItem.isNewRoadMap(level)) {
                                        val intent = Intent(MyApplication.getContext(), NewRoadMapActivity::class.java)
                                        // The new-task flag is set because the screen is started
                                        // from the application context, not from an activity.
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("type", "MC")
                                        intent.putExtra("server_lv", level)
                                        MyApplication.getContext().startActivity(intent)
                                    } else if (LevelItem.isB1MC(level)) {
                                        val intent = Intent(MyApplication.getContext(), BabyRoadmapActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("type", "MC")
                                        intent.putExtra("server_lv", level)
                                        MyApplication.getContext().startActivity(intent)
                                    } else if (LevelItem.isB2MC(level)) {
                                        val intent = Intent(MyApplication.getContext(), ParentingRoadMapActivity::class.java)
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        intent.putExtra("type", "MC")
                                        intent.putExtra("server_lv", level)
                                        MyApplication.getContext().startActivity(intent)
                                    }
                                    finish()
                                }

                                override fun onCompleted() {
                                }

                                // On error the screen stays open and a short message is shown, so
                                // the user can choose a level again.
                                override fun onError(e: Throwable) {
                                    SystemMsgService.showMessageResId(R.string.network_error_tips)
                                }
                            }))
        }
    }

    override fun onBackPressed() {
        // The back event is logged after the default back handling, which finishes the activity.
        super.onBackPressed()
        reportLevelPagerBack()
    }


    private fun reportEnterLevelPager() {
        AmplitudeTracker.getInstance().logEvent("Level Select View")
    }

    private fun reportLevelClick(level: String) {
        val params = mutableMapOf<String, Any>()
        params["Type"] = level;
        AmplitudeTracker.getInstance().logEventWithProperties("Level Click", params)
    }

    private fun reportLevelPagerBack() {
        AmplitudeTracker.getInstance().logEvent("Click Back")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the guide-shown flag on GuideMaskManager when this screen is destroyed.
        GuideMaskManager.getInstance().guideShown = false
    }

    companion object {

        const val TAG = "LevelPagerFragment"

        /**
         * Multiplied with the screen width and 0.8 to give the pager height.
         */
        private const val heightRatio = 1.72f
        /**
         * Largest shrink of a card: a card a full page away from the centre scales to 0.9.
         */
        private const val mScaleRatio = 0.1f
        /**
         * Share of the screen width used as left and right padding of the pager.
         */
        private const val mPaddingRatio = 0.1f

    }

}
