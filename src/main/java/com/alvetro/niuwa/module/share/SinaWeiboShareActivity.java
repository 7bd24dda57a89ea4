/*
 * Share-editing screen: it reads the item to share from the intent and shows a thumbnail, a target
 * title and editable pre-filled text. It posts the edited text through ShareFacade when the post
 * button is tapped. onCreate fills every field that doShare and onComplete later read. Only the
 * Sina Weibo target id leads to a share. When ShareSDK reports completion, the share is reported
 * through ShareReporter and the screen goes back with a slide animation.
 */
package com.alvetro.niuwa.module.share;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.config.AppConfig;
import com.alvetro.niuwa.common.util.xutils.ImageLoader2;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.logic.share.ShareTextFactory;
import com.alvetro.niuwa.logic.share.ShareUrlBuilder;
import com.alvetro.niuwa.logic.share.report.ShareReporter;

import java.util.HashMap;

public class SinaWeiboShareActivity extends Activity implements PlatformActionListener {

    public static final String TAG = "SinaWeiboShareActivity";

    private EditText et;

    /**
     * Intent extra keys; each value is read once in onCreate.
     */
    public static final String key_SHARE_URL = "share_url";
    public static final String key_SHARE_URL_THMB = "share_url_thmb";
    public static final String key_SHARE_SOURCE = "share_source";

    public static final String KEY_THMB_URL = "key_thmb_url";
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_ABST = "key_abst";
    public static final String KEY_PID = "key_pid";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_PLAT = "key_plat";
    public static final String KEY_AGE = "key_age";
    public static final String KEY_CLASS_CAT = "key_cat";

    static String SETTING_FORMAT;
    static String WATCH_FORMAT;
    static String LISTEN_FORMAT;

    public static final String HTTP_REQUEST_DEV_ADDRESS = "dev.app.example";
    public static final String HTTP_REQEUST_PROD_ADDRESS = "app.example";

    /**
     * Chosen once at class load: the dev host when AppConfig.crashReportEnabled is true, else the
     * production host.
     */
    public static String HTTP_REQUEST_ADDRESS = AppConfig.crashReportEnabled ? HTTP_REQUEST_DEV_ADDRESS : HTTP_REQEUST_PROD_ADDRESS;

    /**
     * Built from HTTP_REQUEST_ADDRESS during class initialization, so reassigning that non-final
     * field later does not change this prefix.
     */
    public static final String SHARE_URL_PRE = "https://" + HTTP_REQUEST_ADDRESS + "/";
    public static final String SHARE_URL_MID = "/preview.html?";

    private ImageView thmb;

    private String mThmbUrl;
    private String mTitle;
    private String mAbst;
    private String mPid;
    private int mType;
    /**
     * Compared against share-target view ids such as R.id.share_to_weibo; it is 0 when the extra
     * is absent, which matches none of them.
     */
    private int mPlatform;
    private String mAge;
    private String mCat;
    private String mShareThmbUrl;
    private String mShareUrl;
    private String shareSource;

    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent the activity returns before any layout is set.
        if (intent == null) return;
        //header layout
        View v = LayoutInflater.from(this).inflate(R.layout.action_bar_share_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);      //关闭原生的返回键
        getActionBar().setDisplayShowTitleEnabled(false);
        // Setting the options to DISPLAY_SHOW_CUSTOM alone clears home and title display, so only
        // the custom header view shows.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(v);
        v.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        v.findViewById(R.id.action_post).setOnClickListener(mOnClickListener);
        mTitleTv = (TextView) v.findViewById(R.id.share_to_title);
        //content layout
        setContentView(R.layout.activity_share_layout);
        et = (EditText) findViewById(R.id.share_content);
        thmb = (ImageView)findViewById(R.id.share_thmb);
        thmb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mThmbUrl = intent.getStringExtra(KEY_THMB_URL);
        // An empty or missing thumbnail URL falls back to the bundled logo and creates no
        // ImageLoader2, which is why onDestroy checks mUtils for null.
        if (TextUtils.isEmpty(mThmbUrl)){
            thmb.setImageResource(R.drawable.shared_logo);
        }else{
            mUtils = new ImageLoader2(this);
            mUtils.display(thmb,mThmbUrl);
        }
        mTitle = intent.getStringExtra(KEY_TITLE);
        mAbst = intent.getStringExtra(KEY_ABST);
        mPid = intent.getStringExtra(KEY_PID);
        mType = intent.getIntExtra(KEY_TYPE, -1);
        mPlatform = intent.getIntExtra(KEY_PLAT, 0);
        mAge = intent.getStringExtra(KEY_AGE);
        mCat = intent.getStringExtra(KEY_CLASS_CAT);
        mShareThmbUrl = intent.getStringExtra(key_SHARE_URL);
        mShareUrl = intent.getStringExtra(key_SHARE_URL_THMB);
        shareSource = intent.getStringExtra(key_SHARE_SOURCE);

        String titleText = "";
        // The header title follows the chosen target; an unmatched id, including the default 0,
        // leaves it empty.
        switch (mPlatform) {
            case R.id.share_to_wechat:
                titleText = "分享给微信朋友";
                break;
            case R.id.share_to_pengyouquan:
                titleText = "分享到朋友圈";
                break;
            case R.id.share_to_qq:
                titleText = "分享给QQ好友";
                break;
            case R.id.share_to_qzone:
                titleText = "分享到QQ空间";
                break;
            case R.id.share_to_weibo:
                titleText = "分享到新浪微博";
                break;

        }
        mTitleTv.setText(titleText);
        String shareText="";
        String url = "";
        // With a URL in the key_SHARE_URL_THMB extra, the text is the abstract, a space, that URL
        // and a fixed suffix, and mShareThmbUrl takes the thumbnail URL; a null abstract appears
        // as the word null.
        if (!TextUtils.isEmpty(mShareUrl)) {
        	mShareThmbUrl = mThmbUrl;
            shareText = mAbst+" "+mShareUrl+"（来自@示例APP官博 专注0-6宝宝英语启蒙）";
        } else {
            // Otherwise a preview URL is built from type and id with an empty third argument, and
            // ShareTextFactory composes the text around it.
            url = ShareUrlBuilder.buildPreviewUrl(mType, mPid, "");
            shareText = ShareTextFactory.buildShareText(mTitle, mAbst, url, mType, mPlatform);
        }
        et.setText(shareText);
                
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void doShare() {
        // Sends whatever the user left in the edit box, not the pre-filled text.
        String text = et.getText().toString();
        // For any target other than Sina Weibo the post button does nothing; for Sina Weibo the
        // screen finishes right after handing off the share.
        switch (mPlatform) {
            case R.id.share_to_weibo:
                ShareFacade.share(mPlatform, mTitle, text, mThmbUrl, mPid, mType, mCat, mAge, this, mShareThmbUrl, mShareUrl, shareSource);
                finish();
                break;
        }
    }

    /**
     * Serves the two custom header buttons: back and post.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.action_back:
                    onBackPressed();
                    break;
                case R.id.action_post:
                    doShare();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super, so the closing transition uses the slide animations.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        
        // Reports the completed share with the fields read in onCreate; the last three arguments
        // are passed as null.
        ShareReporter.reportShareComplete(mPid, mType, mPlatform, mCat, mAge, mTitle, shareSource, null, null, null);
        
        onBackPressed();
    }
    
    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    /**
     * Created in onCreate only when a thumbnail URL exists; released in onDestroy.
     */
    private ImageLoader2 mUtils;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        if (mUtils!=null){
            mUtils.release();
        }
    }
    
    static{
    	// Three share text templates with one, two and three %s slots, set once when the class
    	// loads.
    	SETTING_FORMAT = "我正在用@示例APP官博，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟：%s";
    	WATCH_FORMAT = "我和我宝贝正在看《%s》！%s（来自@示例APP官博 专注0-6宝宝英语启蒙）";
    	LISTEN_FORMAT = "我和我宝贝正在听%s的单曲《%s》来磨耳朵！%s（来自@示例APP官博 专注0-6宝宝英语启蒙）";
    }
}
