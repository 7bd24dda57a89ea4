/*
 * Shows a horizontally scrolling plan of course units built from a SuperRoadMapItem and a lesson
 * map passed in the intent, with a progress label and buttons for switching level, the parent
 * course and the teaching assistant. handleIntent must run first, because every later step reads
 * the lateinit fields it fills. The scroll listener raises deepPath, and reportAmplitude sends
 * deepPath with the current visible extent on each button click and on exit. A purchase receiver
 * registered in onCreate triggers a refetch of the road map, which replaces the item and lesson
 * map and redraws the adapter. Login event code 4181 closes the screen.
 */
package com.alvetro.niuwa.module.SuperRoadMap

import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout

import com.alvetro.log.JlglLog
import com.alvetro.niuwa.R
import com.alvetro.niuwa.common.base.BaseMvpActivity
import com.alvetro.niuwa.common.util.AppInstallChecker
import com.alvetro.niuwa.common.util.DensityUtils
import com.alvetro.niuwa.common.util.DeviceUtil
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker
import com.alvetro.niuwa.logic.deeplink.UrlRouter
import com.alvetro.niuwa.logic.login.UserManager
import com.alvetro.niuwa.logic.network.ApiClient
import com.alvetro.niuwa.logic.network.json.SkuBridge
import com.alvetro.niuwa.logic.rxbus.EventBus
import com.alvetro.niuwa.logic.rxbus.event.LoginEvent
import com.alvetro.niuwa.module.NewRoadMap.LevelChoiceFragment
import com.alvetro.niuwa.module.NewRoadMap.LevelItem
import com.alvetro.niuwa.module.unit.fragment.OnItemClickListener
import com.alvetro.niuwa.receivers.CompletePurchasedReceiver
import com.alvetro.niuwa.services.SystemMsgService

import kotlinx.android.synthetic.main.activity_courseplan_layout.*

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.Subscriber
import rx.schedulers.Schedulers

class CoursePlanActivity: BaseMvpActivity<CoursePlanPresenter, CoursePlanView>(), CoursePlanView, OnItemClickListener, CompletePurchasedReceiver.PurchaseListener{

    companion object {
        const val Tag = "CoursePlanActivity"
        const val EXIT = "Exit"
        const val BUTTONCLICK = "ButtonClick"
    }

    // deepest list position the user has scrolled to, reported with the depth event
    private var deepPath = 1

    private lateinit var adapter: CoursePlanAdapter
    private lateinit var linearLayoutManager : LinearLayoutManager
    private lateinit var mCompletedPurchasedReceiver: CompletePurchasedReceiver

    /**
     * Lesson lists keyed by unit, handed to the adapter; requestData replaces its map on each
     * refresh that contains lessons.
     */
    private lateinit var serializableMap: SerializableMap
    private lateinit var superRoadMapItem: SuperRoadMapItem
    private lateinit var mServerLV: String
    /**
     * Unit position read from the intent, defaulting to 0; a nonzero value makes the list scroll
     * there once it has been laid out.
     */
    var mCurrentUnit: Int = 0
    private lateinit var mType : String

    override fun createPresenter(): CoursePlanPresenter {
        return CoursePlanPresenter()
    }

    override fun getUi(): CoursePlanView {
        return this
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setBackgroundDrawable(resources.getDrawable(R.color.transparent))
        // A missing intent extra throws here, because handleIntent casts or uses !! on every value
        // it reads.
        handleIntent()
        addEventObserver()
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or unregistering throws.
        registerPurchasedReceiver()
        var map = hashMapOf<String,Any>("Type" to mServerLV);
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Schedule View",map);

        DeviceUtil.enableFullScreen(this)
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        // The synthetic view references such as recyclerView resolve only after setContentView, so
        // list setup has to come after this line.
        setContentView(R.layout.activity_courseplan_layout)
        recyclerView.setLayoutManager(linearLayoutManager)


        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView,
                                              newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        // deepPath stores the last visible index plus one and only grows: if index
                        // 4 is last visible while deepPath is 3, it becomes 5; a later idle stop
                        // at index 2 leaves it at 5.
                        var curindex = (recyclerView?.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        if (curindex >= deepPath) {
                            deepPath = curindex + 1
                        }
                    }
                }
            }
        })

        adapter = CoursePlanAdapter(this, this)
        recyclerView.setAdapter(adapter)
        // The map is cast without a check to a String-keyed HashMap of lesson lists, which is the
        // shape the adapter takes.
        adapter.updateData(superRoadMapItem, serializableMap.getMap() as HashMap<String, List<SuperRoadMapItem.DataBean.LessonsBean>>);

        var cur = superRoadMapItem.data.meta.cur
        var all = superRoadMapItem.data.meta.all
        // Shows the completed and total counts from the item meta, for example 3/20.
        course_progress.setText("学习进度: "+ "$cur"+ "/" + "$all")

        switch_level.setText(LevelItem.getLevelInfo(mServerLV).lv)
        switch_level_container.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                JlglLog.logInfo(Tag, "switch level")
                reportAmplitude(BUTTONCLICK)
                goToSwitchLevelPage()
            }
        })

        parent_course.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reportAmplitude(BUTTONCLICK)
                // Both the parent course and the assistant actions run only when WeChat is
                // installed; otherwise a toast is shown.
                if (AppInstallChecker.getInstance().isWeChatInstalled()) {
                    var map = hashMapOf<String,Any>("Source" to "Schedule", "URL" to superRoadMapItem.data.parentCourse.tgt)
                    AmplitudeTracker.getInstance().logEventWithProperties("Parents Class Click",map)
                    UrlRouter.route(this@CoursePlanActivity,superRoadMapItem?.data?.parentCourse?.tgt);
                } else {
                    SystemMsgService.showMessage(getString(R.string.fail_to_wechat))
                }
            }
        })

        professional_teacher.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                reportAmplitude(BUTTONCLICK)
                var map = hashMapOf<String,Any>("Type" to mServerLV)
                AmplitudeTracker.getInstance().logEventWithProperties("Teaching Assistant Click", map)
                if (AppInstallChecker.getInstance().isWeChatInstalled()) {
                    // With no planner target, an intro fragment receives the whole item as "data";
                    // with a target, the user is routed straight to it.
                    if (superRoadMapItem?.data?.planner?.tgt == null) {
                        val fragment = ProTeacherFragment()
                        val bundle = Bundle()
                        bundle.putSerializable("data", superRoadMapItem)
                        if(fragment.isAdded){
                            fragment.arguments?.clear()
                            fragment.arguments?.putAll(bundle)
                        }else{
                            fragment.setArguments(bundle)
                        }
                        val ft = supportFragmentManager.beginTransaction()
                        if (fragment.isAdded) {
                            ft.show(fragment)
                        } else {
                            ft.add(R.id.root_container, fragment, "ProTeacherFragment")
                            ft.addToBackStack(fragment.tag)
                        }
                        // commitAllowingStateLoss lets the transaction run even after the activity
                        // state was saved, at the cost of losing it on restore.
                        ft.commitAllowingStateLoss()
                        AmplitudeTracker.getInstance().logEvent("Teaching Assistant Intro Dialog")
                    } else {
                        onAddBtnClick()
                    }
                } else {
                    SystemMsgService.showMessage(getString(R.string.fail_to_wechat))
                }

            }
        })
        back_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })

        // Posting waits until the list has had its first layout, so the smooth scroll has items to
        // move to.
        recyclerView.post(object :Runnable {
            override fun run() {
                if (mCurrentUnit != 0) {
                    recyclerView.smoothScrollToPosition(mCurrentUnit)
                }
            }
        })
    }

    fun goToSwitchLevelPage() {
        val f= LevelChoiceFragment.instantiate(this, LevelChoiceFragment.FRAGMENT_TAG)
        val bundle = Bundle()
        // The level fragment reads these arguments; "server_lv" carries the current level so it
        // can start from it.
        bundle.putString("type", "SUPER")
        bundle.putString("server_lv", mServerLV)
        bundle.putString("SOURCE", "Schedule")
        if(f.isAdded){
            f.arguments?.clear()
            f.arguments?.putAll(bundle)
        }else{
            f.setArguments(bundle)
        }
        val tr = supportFragmentManager.beginTransaction()
        if (!f.isAdded) {
            tr.add(R.id.root_container, f, LevelChoiceFragment.FRAGMENT_TAG)
            // Being on the back stack lets the back button close the level chooser before it
            // closes this activity.
            tr.addToBackStack(LevelChoiceFragment.FRAGMENT_TAG)
        } else {
            tr.show(f)
        }
        tr.commitAllowingStateLoss()
    }

    private fun addEventObserver() {
        // The subscription joins the base class's subscriptions; observing on the main thread
        // makes calling finish from the callback allowed, and errors go to CoursePlanErrorHandler.
        subscriptions.add(EventBus.getInstance().toObservable(LoginEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Action1<Any?> {
            override fun call(event: Any?) {
                handleEvent(event as LoginEvent)
            }

            // event 4181 closes this screen
            private fun handleEvent(event: LoginEvent) {
                when (event.code) {
                    4181 -> {
                        finish()
                    }
                }
            }
        }, CoursePlanErrorHandler))
    }

    private fun registerPurchasedReceiver() {
        // The activity is passed in as the PurchaseListener that receives the purchase callbacks
        // below.
        mCompletedPurchasedReceiver = CompletePurchasedReceiver(this)
        val filter = IntentFilter()
        filter.addAction(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED)
        registerReceiver(mCompletedPurchasedReceiver, filter)
    }

    /**
     * Order creation needs no action here; only a successful payment refreshes the plan.
     */
    override fun onReceivedSuccessCreateOrder(itemId: String?) {

    }

    override fun onReceivedSuccessPayResult(skuBridge: SkuBridge?, oid: String?) {
        // Refetches the plan for the current baby at the level already shown, so purchased lessons
        // appear.
        var babyId: String = UserManager.getInstance().currentBabyId;
        requestData(babyId, mServerLV)
    }

    /**
     * Fetches on the io scheduler and applies results on the main thread; on error only a log line
     * is written and the current data stays on screen.
     */
    fun requestData(bid: String, id: String) {
        subscriptions.add(ApiClient.getInstance().getApiService()
                .getSuperRoadmap(bid, id)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<SuperRoadMapItem>() {
                    override fun onError(e: Throwable) {
                       JlglLog.logInfo(Tag, e.toString());
                    }

                    override fun onNext(roadMapItem: SuperRoadMapItem) {
                        // A response without lessons is ignored, which keeps the previous item,
                        // map and progress text.
                        if (!roadMapItem.hasLessons()) {
                            return
                        }
                        superRoadMapItem = roadMapItem
                        // Lessons are grouped by their unit value in server order: units
                        // "1","1","2" give {"1": [a, b], "2": [c]}.
                        serializableMap.setMap(HashMap(roadMapItem.data.lessons.groupBy { it.unit }))
                        adapter.updateData(superRoadMapItem, serializableMap.getMap() as HashMap<String, List<SuperRoadMapItem.DataBean.LessonsBean>>)
                        course_progress.setText("学习进度: "+ "${superRoadMapItem.data.meta.cur}"+ "/" + "${superRoadMapItem.data.meta.all}")
                    }

                    override fun onCompleted() {
                    }
                }))
    }

    fun reportAmplitude(state:String) {
        // Left is the count of items reached by the visible range: if index 2 is the last visible
        // item, Left is 3 while Deepest can be larger, for example 5.
        var map = hashMapOf<String, Any>("Type" to mServerLV, "State" to state, "Deepest" to deepPath,"Left" to linearLayoutManager.findLastVisibleItemPosition() + 1)
        AmplitudeTracker.getInstance().logEventWithProperties("GuaClass Schedule View Depth", map)
    }

    private fun relayoutBtnContainer() {
        var percent = 0.09F
        // The left margin is 9% of the real screen width: 1080 px gives 97.2, which toInt
        // truncates to 97.
        var blank = DeviceUtil.getRealWidth() * percent

        var lp =  RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.leftMargin = blank.toInt()
        lp.bottomMargin = DensityUtils.dp2px(15f)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        btn_container.setLayoutParams(lp)
    }

    fun onAddBtnClick() {
        // Opens the planner target through the URL router.
        UrlRouter.route(this, superRoadMapItem?.data?.planner?.tgt)
    }

    fun handleIntent() {
        superRoadMapItem = intent.getSerializableExtra("data") as SuperRoadMapItem
        serializableMap = intent.getSerializableExtra("serializableMap") as SerializableMap
        mServerLV = intent.getStringExtra("mServerLV")!!
        // 0 is both the default and the value that skips the initial scroll.
        mCurrentUnit = intent.getIntExtra("currentUnit", 0)
        mType = intent.getStringExtra("type")!!
    }


    override fun onItemClick(position: Int) {
        TODO("not implemented")
    }
    /**
     * The exit event is sent after the default back handling, so it is also logged when back only
     * pops a fragment.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        reportAmplitude(EXIT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the adapter's sound and the receiver registered in onCreate.
        adapter?.releaseSound()
        unregisterReceiver(mCompletedPurchasedReceiver);
    }


}
