/*
 * A form screen for entering or editing a delivery address: receiver name, phone, region, detailed
 * address, post code and the weixin text field. On creation it reads the SOURCE argument and
 * inflates the form. It then loads a province, city and district tree from a bundled JSON asset on
 * an IO thread and hands the three parallel lists to a three-level picker on the main thread. Once
 * the view exists it asks the presenter for the logged-in user's saved address, and updateUI fills
 * in whatever that result contains. actionNext validates the required fields before passing all
 * six values to the presenter, and a successful report finishes the host activity.
 */
package com.alvetro.niuwa.module.story;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.alvetro.log.JlglLog;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseMvpFragment;
import com.alvetro.niuwa.common.util.KeyboardHeightProvider;
import com.alvetro.niuwa.common.util.RxUtils;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.KeyboardUtil;
import com.alvetro.niuwa.common.util.xutils.util.AssetReader;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.login.UserManager;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;
import com.alvetro.niuwa.logic.network.json.ProvinceBean;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.onboading.helper.LayoutHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class KeepAddressFragment extends BaseMvpFragment<KeepAddressFragemntPresenter, KeepAddressFragmentView> implements View.OnClickListener, KeepAddressFragmentView {

    public static final String TAG = "KeepAddressFragment";
    /**
     * Tag under which findOrCreateFragment looks up an instance already held by the
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = KeepAddressFragment.class.getCanonicalName();

    /**
     * Returns the instance registered under FRAGMENT_TAG if there is one, otherwise a new instance
     * that is not yet added to any manager; the caller must add it.
     */
    public static KeepAddressFragment findOrCreateFragment(FragmentManager fragmentManager) {
        KeepAddressFragment fragment = (KeepAddressFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            JlglLog.logDebug(TAG, "[findOrCreateFragment] create new fragment");
            fragment = new KeepAddressFragment();
        }
        return fragment;
    }

    protected CompositeSubscription mSubscriptions;

    /**
     * Creates the composite lazily through RxUtils on first use. Every subscription added here is
     * released together in onDestroy.
     */
    public CompositeSubscription getSubscriptions() {
        mSubscriptions = RxUtils.getOrCreateCompositeSubscription(mSubscriptions);
        return mSubscriptions;
    }

    /**
     * 姓名
     */
    private TextView mName;
    private EditText mReceiverName;
    /**
     * 电话号码
     */
    private TextView mPhone;
    private EditText mKeepPhone;
    /**
     * 地区
     */
    private TextView mRegion;
    private TextView mKeepRegion;
    /**
     * 具体地址
     */
    private TextView mDetail;
    private EditText mDetailAddress;

    private RelativeLayout mAreaContainer;

    private EditText mPostCode;
    private EditText mWeiXinTxt;

    private Button mActionNext;
    private View mRootView;
    private ScrollView mScrollView;
    private OptionsPickerView pvOptions;

    /**
     * Three parallel lists: index i of provinceBeanList matches cityList.get(i) and
     * districtList.get(i), and districtList.get(i).get(j) holds the districts of city j in
     * province i. parseJson fills them and the picker reads them by the same indices.
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    ArrayList<List<String>> cityList = new ArrayList<>();
    ArrayList<List<List<String>>> districtList = new ArrayList<>();
    /**
     * Scratch lists that parseJson replaces with a fresh instance for each province or city; the
     * finished lists end up owned by cityList and districtList.
     */
    ArrayList<String> district, cities;
    ArrayList<List<String>> districts;

    /**
     * Value of the SOURCE argument; it is used only to choose the Source property of the analytics
     * event.
     */
    private String mSource;

    @Override
    protected KeepAddressFragemntPresenter createPresenter() {
        return new KeepAddressFragemntPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here sets mSource before any view callback, so it is ready when
        // updateUI reports analytics.
        handleArguments();
    }

    private void handleArguments() {
        if (getArguments() != null) {
            mSource = getArguments().getString("SOURCE");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_keep_address, null);
        mName = (TextView) mRootView.findViewById(R.id.name);
        mReceiverName = (EditText) mRootView.findViewById(R.id.keep_name);
        mReceiverName.requestFocus();
        mPhone = (TextView) mRootView.findViewById(R.id.phone);
        mKeepPhone = (EditText) mRootView.findViewById(R.id.keep_phone);
        mRegion = (TextView) mRootView.findViewById(R.id.area);
        mKeepRegion = (TextView) mRootView.findViewById(R.id.keep_region);
        mAreaContainer = (RelativeLayout) mRootView.findViewById(R.id.area_container);
        mDetail = (TextView) mRootView.findViewById(R.id.detail);
        mDetailAddress = (EditText) mRootView.findViewById(R.id.detail_area);
        mPostCode = (EditText) mRootView.findViewById(R.id.post_code);
        mWeiXinTxt = (EditText) mRootView.findViewById(R.id.weixin_txt);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
        pvOptions = new OptionsPickerView<>(getContext());
        // onCreateView can run again on the same fragment instance when its view is recreated.
        // parseJson only appends, so without clearing, every province would appear twice after a
        // second load.
        provinceBeanList.clear();
        cityList.clear();
        districtList.clear();
        getProvinceData();
        mAreaContainer.setOnClickListener(this);
        // The three arguments are indices into the three parallel lists for province, city and
        // district.
        pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3) {
                //返回的分别是三个级别的选中位置
                String address = provinceBeanList.get(options1).getPickerViewText();
                //直辖市和港澳只拼接省和区
                if ("北京市".equals(address) || "上海市".equals(address) || "天津市".equals(address) || "重庆市".equals(address) || "澳门".equals(address) || "香港".equals(address)) {
                    // For a municipality or special region, the city level is left out. A
                    // selection in 北京市 becomes "北京市 " followed by the chosen district.
                    address = provinceBeanList.get(options1).getPickerViewText() + " " + districtList.get(options1).get(options2).get(options3);
                } else {
                    // For any other province, three names are joined with single spaces. For
                    // example, indices (2, 0, 3) give the name of province 2, city 0 of that
                    // province and district 3 of that city.
                    address = provinceBeanList.get(options1).getPickerViewText() + " " + cityList.get(options1).get(options2) + " " + districtList.get(options1).get(options2).get(options3);
                }
                mKeepRegion.setText(address);
            }
        });
        return mRootView;
    }

    private void getProvinceData() {
        // The asset is read and parsed on an IO thread, and the empty string is only a signal.
        // Because onCompleted is observed on the main thread after call() returns, the lists are
        // fully built before setPicker reads them. A runtime failure during parsing goes to
        // onError, which only logs, and the picker is left without data.
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String json = AssetReader.readAsset(getContext(), "province_data.json");
                parseJson(json);
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
            @Override
            public void onCompleted() {
                pvOptions.setPicker(provinceBeanList, cityList, districtList, true);
                pvOptions.setCyclic(false, false, false);
                //设置默认选中的三级项目
                pvOptions.setSelectOptions(0, 0, 0);
            }

            @Override
            public void onError(Throwable e) {
                JlglLog.logInfo(TAG, "e-->" + e.toString());
            }

            @Override
            public void onNext(Object o) {
                JlglLog.logInfo(TAG, "o-->" + o.toString());
            }
        });
        // Registering the subscription lets onDestroy stop the load if the fragment goes away
        // first.
        getSubscriptions().add(subscription);
    }

    /**
     * Colours the text from the "(必填)" marker up to, but not including, the last character, so str
     * must contain that marker. For "姓名(必填)" the span covers indices 2 to 5.
     */
    private void setTextWithStyle(TextView textView, String str) {
        int start = str.indexOf("(必填)");
        int end = str.length() - 1;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#ffe0861a")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(style);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The address request is sent only when user data is present, and it is keyed by that
        // user's _id.
        final UserInfoTemplate.UserData mUserData = UserManager.getInstance().getUserInfo().data;
        if (null != mUserData) {
            getPresenter().requestAddressDataFromServer(mUserData._id);
        }
    }

    /**
     * Expects an array of province objects, each with a "name" and a "city" array. Each city
     * object has a "name" and an "area" array of district strings. Results are appended to the
     * three parallel lists. A JSONException stops parsing and is printed, and the entries added up
     * to that point are kept.
     */
    public void parseJson(String json) {
        try {
            JSONArray array_province = new JSONArray(json);
            for (int i = 0; i < array_province.length(); i++) {
                JSONObject obj = array_province.optJSONObject(i);
                String name = obj.getString("name");
                provinceBeanList.add(new ProvinceBean(name));
                //遍历省，获取市数组
                JSONArray array_city = obj.optJSONArray("city");
                // New lists for each province keep one province's cities and districts from being
                // shared with the next.
                cities = new ArrayList<>();
                districts = new ArrayList<>();
                for (int k = 0; k < array_city.length(); k++) {
                    JSONObject obj_city = array_city.optJSONObject(k);
                    //遍历市,获取县数组
                    String name_city = obj_city.optString("name");
                    cities.add(name_city);
                    // A new district list for each city, so each city index owns its own
                    // districts.
                    district = new ArrayList<>();
                    JSONArray array_area = obj_city.optJSONArray("area");
                    for (int w = 0; w < array_area.length(); w++) {
                        String name_area = array_area.getString(w);
                        district.add(name_area);
                    }
                    districts.add(district);
                }
                districtList.add(districts);
                cityList.add(cities);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the button with the soft keyboard's reported height, and passes 0 when the keyboard
     * hides so the layout returns to its resting position.
     */
    private void listenSoftKeyBoard() {
        KeyboardHeightProvider.getInstance().attach(getActivity(), mRootView, new KeyboardHeightProvider.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                LayoutHelper.relayoutButtonWhileShowSoftKeyBoard(mRootView, height);
            }

            @Override
            public void onKeyboardHidden() {
                LayoutHelper.relayoutButtonWhileShowSoftKeyBoard(mRootView, 0);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the region row is handled. Keyboards for all five text fields are hidden first so
        // the picker is not covered, and each click then toggles the picker between shown and
        // dismissed.
        switch (v.getId()) {
            case R.id.area_container:
                if (null != pvOptions) {
                    KeyboardUtil.hideKeyboard(mReceiverName);
                    KeyboardUtil.hideKeyboard(mKeepPhone);
                    KeyboardUtil.hideKeyboard(mDetailAddress);
                    KeyboardUtil.hideKeyboard(mPostCode);
                    KeyboardUtil.hideKeyboard(mWeiXinTxt);
                    //判断是否已经显示
                    if (!pvOptions.isShowing()) {
                        pvOptions.show();
                    } else {
                        pvOptions.dismiss();
                    }
                }
                break;
        }
    }


    public void actionNext() {
        // Nothing is sent unless the required fields pass. Values go out untrimmed, and post code
        // and the weixin text may be empty. The region is either the picker's text or the text
        // restored from the server.
        if (checkNecessoryIfno()) {
            getPresenter().reportUserAddress(mReceiverName.getText().toString(), mKeepPhone.getText().toString(), mKeepRegion.getText().toString(), mDetailAddress.getText().toString(), mPostCode.getText().toString(), mWeiXinTxt.getText().toString());
        }
    }

    /**
     * 检查必填信息是否都填写了
     */
    public boolean checkNecessoryIfno() {
        // Checks run in a fixed order and stop at the first failure, each showing one toast.
        // Trimming makes whitespace-only input count as empty. The phone is tested for emptiness
        // before its format, so an empty phone gets the "fill in" message and not the format
        // message.
        if (TextUtils.isEmpty(mReceiverName.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写收货人姓名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写联系电话", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!StringUtils.isPhoneNumber(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(getActivity(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(mKeepRegion.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请选择地区", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(mDetailAddress.getText().toString().trim())) {
            Toast.makeText(getActivity(), "请填写详细地址", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onReportUserAddressSuccess() {
        // Closing the host activity ends the screen once the address has been saved.
        getActivity().finish();
    }

    @Override
    public void updateUI(final AddressTemplete templete) {
        // The analytics event is logged once for each result, before any field is filled.
        reportAmplitude(templete);
        if (templete.hasName()) {
            mReceiverName.setText(templete.data.name);
            String receiverNameStr = mReceiverName.getText().toString();
            // Places the cursor after the restored name; a three-character name gives selection 3.
            mReceiverName.setSelection(TextUtils.isEmpty(receiverNameStr) ? 0 : receiverNameStr.length());
        }
        if (templete.hasMobile()) {
            // Each field is overwritten only when the result reports that value, so anything
            // missing keeps what is already on screen.
            mKeepPhone.setText(templete.data.tel);
        }
        if (templete.hasRegion()) {
            mKeepRegion.setText(templete.data.region);
        }
        if (templete.hasAddr()) {
            mDetailAddress.setText(templete.data.addr);
        }
        if (templete.hasZip()) {
            mPostCode.setText(templete.data.zip);
        }
        if (templete.hasWechatId()) {
            mWeiXinTxt.setText(templete.data.wechatid);
        }
    }

    /**
     * Type is "add" when the saved address has no name and "modify" otherwise. Source is "item" or
     * "profile" for the two known callers and is left out for any other mSource, including null.
     */
    public void reportAmplitude(final AddressTemplete templete) {
        Map<String, Object> map = new HashMap<>();
        if (!templete.hasName()) {
            map.put("Type", "add");
        } else {
            map.put("Type", "modify");
        }
        if ("QualityStoryFragment".equals(mSource)) {
            map.put("Source", "item");
        } else if ("SettingPersonalFragment".equals(mSource)) {
            map.put("Source", "profile");
        }
        AmplitudeTracker.getInstance().logEventWithProperties("User Address View", map);
    }

    @Override
    protected KeepAddressFragmentView getUi() {
        return this;
    }

    @Override
    public void onDestroy() {
        // Stops the asset load if it is still running before the fragment is torn down.
        RxUtils.unsubscribeQuietly(mSubscriptions);
        super.onDestroy();
    }

}
