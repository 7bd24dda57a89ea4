/*
 * Collects a receiver's name, phone, region and detailed address for an order, validates them and
 * posts them to the server. readParams, init, updateUI and getProvinceData run in that order in
 * onCreate, so the form is prefilled from an incoming receiver before the region picker gets its
 * data. The region picker's province, city and district lists are filled by parseJson from a
 * bundled JSON asset on an IO thread, then bound to the picker on the main thread. After a
 * successful save the entered values go back to the caller as a "receiver" extra with RESULT_OK,
 * and the screen closes.
 */
package com.alvetro.niuwa.module.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.xutils.KeyboardUtil;
import com.alvetro.niuwa.common.util.xutils.util.AssetReader;
import com.alvetro.niuwa.logic.analytics.AmplitudeTracker;
import com.alvetro.niuwa.logic.network.JsonUtil;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.OrderAddressTemplate;
import com.alvetro.niuwa.logic.network.json.OrderTemplete;
import com.alvetro.niuwa.logic.network.json.ProvinceBean;
import com.alvetro.niuwa.logic.network.request.RequestBodies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class OrderAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Receiver read from the "receiver" intent extra; it may be null, and it is only used to
     * prefill the form, because a successful save returns a new Receiver built from the entered
     * text.
     */
    private OrderTemplete.Data.Order.Receiver mReceiver;
    private TextView mName;
    private EditText mReceiverName;
    private TextView mPhone;
    private EditText mKeepPhone;
    private TextView mRegion;
    private TextView mKeepRegion;
    private TextView mDetail;
    private EditText mDetailAddress;
    private String mOrderId;
    private Button mActionNext;
    private ScrollView mScrollView;
    private RelativeLayout mAreaContainer;
    protected CompositeSubscription mSubscriptions;
    private String mItemId;
    private String mSource;

    /**
     * 省的集合
     */
    ArrayList<ProvinceBean> provinceBeanList = new ArrayList<>();
    /**
     * 市的集合
     */
    ArrayList<List<String>> cityList = new ArrayList<>();
    /**
     * 县的集合
     */
    ArrayList<List<List<String>>> districtList = new ArrayList<>();
    /**
     * Scratch references that parseJson reassigns for each province and city; the three lists
     * above hold all the parsed data, aligned by index so provinceBeanList[i], cityList[i] and
     * districtList[i] describe the same province.
     */
    ArrayList<String> cities;
    ArrayList<String> district;
    ArrayList<List<String>> districts;


    /**
     * Created in init but gets its option lists only when getProvinceData completes.
     */
    private OptionsPickerView pvOptions;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address);

        // readParams must run before updateUI, which reads mReceiver, and init must run before it
        // so the views it fills exist.
        readParams();
        init();
        updateUI();
        getProvinceData();
        reportAmplitude();
    }

    private void reportAmplitude() {
        Map<String, Object> map = new HashMap<>();
        map.put("Itemid", mItemId);
        AmplitudeTracker.getInstance().logEventWithProperties("Address Page", map);
    }

    private void readParams() {
        mOrderId = getIntent().getStringExtra("order_id");
        // Null when the caller passed no receiver, in which case updateUI leaves every field
        // empty.
        mReceiver = (OrderTemplete.Data.Order.Receiver) getIntent().getSerializableExtra("receiver");
        mItemId = getIntent().getStringExtra("itemId");
    }

    private void init() {
        findViewById(R.id.action_back).setOnClickListener(this);

        mActionNext = (Button) findViewById(R.id.action_next);
        mActionNext.setOnClickListener(this);

        mName = (TextView) findViewById(R.id.name);
        mReceiverName = (EditText) findViewById(R.id.keep_name);
        // Puts the cursor in the name field when the screen opens.
        mReceiverName.requestFocus();
        mPhone = (TextView) findViewById(R.id.phone);
        mKeepPhone = (EditText) findViewById(R.id.keep_phone);
        mRegion = (TextView) findViewById(R.id.area);
        mKeepRegion = (TextView) findViewById(R.id.keep_region);

        mAreaContainer = (RelativeLayout) findViewById(R.id.area_container);
        mAreaContainer.setOnClickListener(this);
        mDetail = (TextView) findViewById(R.id.detail);
        mDetailAddress = (EditText) findViewById(R.id.detail_area);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        pvOptions = new OptionsPickerView<>(OrderAddressActivity.this);

        //选项选择器
        pvOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                //返回的分别是三个级别的选中位置
                String name = provinceBeanList.get(options1).getPickerViewText();
                // For the six names listed, the picker's middle level is skipped in the text:
                // picking province 0, city 2, district 3 of a listed name gives "name district"
                // built from districtList.get(0).get(2).get(3), while any other province gives
                // "province city district".
                String tx = ("北京市".equals(name) || "上海市".equals(name) || "天津市".equals(name) ||
                        "重庆市".equals(name) || "澳门".equals(name) || "香港".equals(name)) ?
                        provinceBeanList.get(options1).getPickerViewText() + " "
                                + districtList.get(options1).get(option2).get(options3)
                        : provinceBeanList.get(options1).getPickerViewText() + " "
                        + cityList.get(options1).get(option2) + " "
                        + districtList.get(options1).get(option2).get(options3);
                mKeepRegion.setText(tx);
            }
        });
    }

    public void updateUI() {
        // Prefills only when a receiver was passed, so a new address starts from an empty form.
        if (mReceiver != null) {
            mReceiverName.setText(mReceiver.name);
            mKeepPhone.setText(mReceiver.tel);
            mKeepRegion.setText(mReceiver.region);
            mDetailAddress.setText(mReceiver.addr);
        }
    }

    private void getProvinceData() {
        // Reading and parsing the asset runs on an IO thread; the lists it fills are read on the
        // main thread only in onCompleted, after parsing has returned.
        getSubscriptions().add(Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String JSON_STR = AssetReader.readAsset(OrderAddressActivity.this, "province_data.json");
                parseJson(JSON_STR);
                //发送消息
                subscriber.onNext("");
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onCompleted() {
                        //三级联动效果
                        pvOptions.setPicker(provinceBeanList, cityList, districtList, true);
                        pvOptions.setCyclic(false, false, false);
                        //设置默认选中的三级项目
                        pvOptions.setSelectOptions(0, 0, 0);
                    }
                }));
    }

    /**
     * Expects an array of provinces, each with a "name" and a "city" array whose entries have a
     * "name" and an "area" array of plain district strings; each province appends one entry to all
     * three lists, so they stay the same length.
     */
    public void parseJson(String s) {
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonP = jsonArray.optJSONObject(i);
                String province = jsonP.getString("name");//获取省名字
                provinceBeanList.add(new ProvinceBean(province));

                JSONArray jsonCarray = jsonP.optJSONArray("city");
                // New lists per province so each province keeps its own city and district lists
                // rather than sharing one.
                cities = new ArrayList<>();
                districts = new ArrayList<>();

                for (int c = 0; c < jsonCarray.length(); c++) {
                    JSONObject jsonC = jsonCarray.optJSONObject(c);
                    String city_s = jsonC.optString("name");//获取市名字
                    cities.add(city_s);

                    // A new list per city, so districts of different cities don't mix.
                    district = new ArrayList<>();
                    JSONArray jsonArray_district = jsonC.optJSONArray("area");
                    for (int q = 0; q < jsonArray_district.length(); q++) {
                        String q_s = jsonArray_district.getString(q);//获取区名字
                        district.add(q_s);
                    }
                    districts.add(district);
                }
                districtList.add(districts);//第一级加载第二级的数据
                cityList.add(cities);//第一级加载城市
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at that entry; entries added before it stay in the
            // lists.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;
            case R.id.action_next:
                // Nothing is sent unless every check in checkNecessoryIfno passes.
                if (checkNecessoryIfno()) {
                    // The values are sent as typed, without the trimming that checkNecessoryIfno
                    // applies while checking them.
                    reportUserAddress(mOrderId, mReceiverName.getText().toString(), mKeepPhone.getText().toString(), mKeepRegion.getText().toString(), mDetailAddress.getText().toString());
                }
                break;
            case R.id.area_container:

                // Tapping the area row toggles the picker, and hiding the keyboard first keeps it
                // from covering the picker.
                if (pvOptions != null) {
                    hideKeyBoard();
                    if (!pvOptions.isShowing()) {
                        pvOptions.show();
                    } else {
                        pvOptions.dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Hides the keyboard for all three editable fields after the default back handling.
        hideKeyBoard();
    }

    protected void hideKeyBoard() {
        // Each editable field is passed in turn, so the keyboard is hidden whichever of them holds
        // focus.
        KeyboardUtil.hideKeyboard(mReceiverName);
        KeyboardUtil.hideKeyboard(mKeepPhone);
        KeyboardUtil.hideKeyboard(mDetailAddress);
    }

    /**
     * Builds the JSON body with getRequestBody, which subclasses override, then posts it off the
     * main thread; the result is handled on the main thread, and only onNext saves and closes the
     * screen, so an error leaves the form open with its input.
     */
    public void reportUserAddress(String oid, final String name, final String tel, final String region, final String addr) {
        RequestBody requestBody = this.getRequestBody(oid, name, tel, region, addr);
        getSubscriptions().add(ApiClient.getInstance().getApiService().postUserAddress(requestBody)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Void aVoid) {
                        onSaved(aVoid);
                    }

                    // Logs the save event with the item id, then returns the entered values as a
                    // new Receiver under the same "receiver" key readParams reads, and finishes.
                    public void onSaved(Void aVoid) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("Itemid", mItemId);
                        AmplitudeTracker.getInstance().logEventWithProperties("Address Save", map);
                        OrderTemplete.Data.Order.Receiver receiver = new OrderTemplete.Data.Order.Receiver();
                        receiver.name = name;
                        receiver.tel = tel;
                        receiver.region = region;
                        receiver.addr = addr;
                        Intent intent = new Intent();
                        intent.putExtra("receiver", receiver);
                        setResult(RESULT_OK, intent);
                        hideKeyBoard();
                        finish();
                    }
                }));
    }

    /**
     * Serialises oid, name, tel, region and addr into a JSON request body; a subclass overrides
     * this to add fields.
     */
    protected RequestBody getRequestBody(String oid, String name, String tel, String region, String addr) {
        OrderAddressTemplate orderAddressTemplate = new OrderAddressTemplate();
        orderAddressTemplate.oid = oid;
        orderAddressTemplate.name = name;
        orderAddressTemplate.tel = tel;
        orderAddressTemplate.region = region;
        orderAddressTemplate.addr = addr;
        return RequestBodies.createJsonBody(JsonUtil.toJson(orderAddressTemplate));
    }

    /**
     * Checks the fields in screen order and stops at the first failure with a toast: empty name,
     * empty phone, a phone that StringUtils.isPhoneNumber rejects, empty region, then empty
     * detailed address, each judged after trimming.
     */
    public boolean checkNecessoryIfno() {
        if (TextUtils.isEmpty(mReceiverName.getText().toString().trim())) {
            Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(this, "请填写联系电话", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtils.isPhoneNumber(mKeepPhone.getText().toString().trim())) {
            Toast.makeText(this, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mKeepRegion.getText().toString().trim())) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(mDetailAddress.getText().toString().trim())) {
            Toast.makeText(this, "请填写详细地址", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
