/*
 * Screen for entering a new delivery address. On start-up it reads city.json from the assets,
 * flattens it into three index-aligned lists (provinces, cities per province, zones per city) and
 * hands them to a TvOptionsPopupWindow picker; a choice there stores the province, city and zone
 * names and shows them joined in cityText. The save button runs submitAddress, which checks the
 * form, builds an AddressInfo and passes it to the AddressContract service from initPresenter, and
 * handleMessage reacts to the save messages. initViews uses the views found in initData, so
 * initData has to run first.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.popup.TvOptionsPopupWindow;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增地址页面
 */
public class TvAddAddressActivity extends TvBasicActivity implements View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;
    private EditText postcodeEdit;
    private TextView cityText;
    private LinearLayout selectAddressLayout;
    private EditText streetEdit;
    private EditText addressEdit;
    private Button saveButton;
    /**
     * Set in initPresenter; submitAddress calls saveAddress on it, so it has to be set before the
     * first save.
     */
    private AddressContract addressRequester;

    /**
     * 拼接填写的信息 准备请求
     */
    private void submitAddress() {
        // Checks run in this order: name, mobile present, mobile format, region chosen, detailed
        // address; the first failure shows a snackbar and returns without sending anything. Phone,
        // postcode and street are optional.
        String consigee = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(consigee)) {
            SnackbarUtil.showError(saveButton, R.string.write_name);
            return;
        }

        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            SnackbarUtil.showError(saveButton, R.string.write_mobile);
            return;
        }

        if (!StringUtils.isPhoneNumber(mobile)) {
            SnackbarUtil.showError(saveButton, R.string.account_illegal);
            return;
        }

        String phone = phoneEdit.getText().toString().trim();

        String pay_code = postcodeEdit.getText().toString().trim();

        String choose_city = cityText.getText().toString().trim();
        // cityText shows the please_choose text until the picker listener overwrites it, so
        // equality means no region was picked yet.
        if (choose_city.equals(getString(R.string.please_choose))) {
            SnackbarUtil.showError(saveButton, R.string.please_choose_city);
            return;
        }

        String street = streetEdit.getText().toString().trim();

        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            SnackbarUtil.showError(saveButton, R.string.write_address);
            return;
        }

        // A new AddressInfo replaces the field on each save that passes the checks; title and
        // email are sent empty and state as 0.
        addressInfo = new AddressInfo();
        addressInfo.setConsignee(consigee);
        addressInfo.setMobile(mobile);
        addressInfo.setTitle("");
        addressInfo.setPostcode(pay_code);
        addressInfo.setProvince(province);
        addressInfo.setCity(city);
        addressInfo.setZone(zone);
        // The street has no field of its own, so it leads the detailed address.
        addressInfo.setAddress(street + address);
        addressInfo.setPhone(phone);
        addressInfo.setEmail("");
        addressInfo.setState(0);
        addressRequester.saveAddress(addressInfo);

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // On success the message is shown and the screen closes; on failure only the message
            // is shown and the entered data stays in the form.
            case 180001003:
                SnackbarUtil.showError(saveButton, R.string.save_address_success);
                finish();
                break;
            case 180001004:
                SnackbarUtil.showError(saveButton, R.string.save_address_fail);
                break;
        }
    }

    //保存解析的 json数据
    private JSONObject cityJson;

    //下列为选择省市县时候用到的数据
    private ArrayList<String> provinceList = new ArrayList<>();
    /**
     * cityList.get(p) holds the city names of province p, and zoneList.get(p).get(c) the zone
     * names of city c in province p; parseCityData appends to all three at the same indices.
     */
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> zoneList = new ArrayList<>();
    private TvOptionsPopupWindow optionsPopup;

    //省市县的数据
    private String province;
    /**
     * Set together with province and zone by the picker listener in onClick, and read by
     * submitAddress.
     */
    private String city;
    private String zone;
    /**
     * Rebuilt by each save that passes the checks in submitAddress.
     */
    private AddressInfo addressInfo;

    /**
     * 加载城市列表数据
     */
    private void loadCityJson() {
        try {
            // Reads the whole asset into a StringBuffer 1024 bytes at a time, then parses the text
            // as one JSON object.
            StringBuffer sb = new StringBuffer();
            AssetManager assets = TvAddAddressActivity.this.getApplicationContext().getAssets();
            InputStream is = assets.open("city.json");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                sb.append(new String(buf, 0, len, "utf-8"));
            }
            is.close();
            cityJson = new JSONObject(sb.toString());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 对省市县数据进行解析
     */
    private void parseCityData() {
        try {
            // Expected shape: {"citylist":[{"p":name,"c":[{"n":name,"a":[{"s":name}]}]}]}. For
            // example, a province with two cities adds one name to provinceList, a two-name list
            // to cityList and a list of two zone lists to zoneList.
            JSONArray citylist = cityJson.getJSONArray("citylist");
            for (int i = 0; i < citylist.length(); i++) {
                JSONObject province_obj = citylist.getJSONObject(i);
                String p = province_obj.getString("p");
                // The province is added only after its cities are read. If it has no "c" array,
                // it is skipped entirely, so provinceList, cityList and zoneList stay aligned.
                JSONArray cities = null;
                try {
                    cities = province_obj.getJSONArray("c");
                } catch (Exception e3) {
                    continue;
                }
                provinceList.add(p);

                ArrayList<String> cities_in_province = new ArrayList<String>();
                ArrayList<ArrayList<String>> zones_in_province = new ArrayList<ArrayList<String>>();
                cities_in_province.clear();
                zones_in_province.clear();
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city_obj = cities.getJSONObject(j);
                    String n = city_obj.getString("n");
                    // The city name is added only when "a" is present, so city names and zone
                    // lists stay aligned.
                    JSONArray zones = null;
                    try {
                        zones = city_obj.getJSONArray("a");
                    } catch (Exception e2) {
                        continue;
                    }
                    cities_in_province.add(n);
                    ArrayList<String> zones_in_city = new ArrayList<String>();
                    zones_in_city.clear();
                    for (int k = 0; k < zones.length(); k++) {
                        JSONObject zone_obj = zones.getJSONObject(k);
                        String s = zone_obj.getString("s");
                        zones_in_city.add(s);
                    }
                    zones_in_province.add(zones_in_city);
                }
                cityList.add(cities_in_province);
                zoneList.add(zones_in_province);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The parsed tree is dropped once the lists are built, since only the three lists are used
        // afterwards.
        cityJson = null;

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void initData() {
        titleView = (TextView) findViewById(R.id.header_point);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        
        nameEdit = (EditText) findViewById(R.id.edt_name);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        postcodeEdit = (EditText) findViewById(R.id.edt_mail_code);
        cityText = (TextView) findViewById(R.id.txt_city);
        selectAddressLayout = (LinearLayout) findViewById(R.id.select_address);
        streetEdit = (EditText) findViewById(R.id.edt_street);
        addressEdit = (EditText) findViewById(R.id.edt_address);

        saveButton = (Button) findViewById(R.id.save_btn);
        // Both the save button and the region row send their clicks to onClick, which tells them
        // apart by view id.
        saveButton.setOnClickListener(this);
        selectAddressLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.title_address_add);
        // Fills in name and mobile from the stored login user when there is one, using the login
        // id as the mobile number.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null) {
            nameEdit.setText(userInfo.getName());
            mobileEdit.setText(userInfo.getLoginid());
        }

        // Loading must come before parsing, and parsing before setPicker, so the picker receives
        // filled lists; all of it runs inside initViews on the calling thread.
        loadCityJson();
        parseCityData();
        optionsPopup = new TvOptionsPopupWindow(TvAddAddressActivity.this);
        optionsPopup.setPicker(provinceList, cityList, zoneList);
        optionsPopup.setSelectOptions(0, 0, 0);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initPresenter() {
        // submitAddress calls saveAddress on this field, so this has to run before the first save.
        addressRequester = getService(AddressContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_btn:
                submitAddress();
                break;
            case R.id.select_address:
                // Hides the soft keyboard, then shows the picker at the bottom of the window with
                // the first province, city and zone preselected.
                CommonUtils.hideKeyboard(this);

                optionsPopup.setFocusable(true);
                optionsPopup.setBackgroundDrawable(new BitmapDrawable());
                //将pickerview 显示在指定的位置

                optionsPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                optionsPopup.setSelectOptions(0, 0, 0);

                optionsPopup.setOnOptionsSelectedListener(new TvOptionsPopupWindow.OnOptionsSelectedListener() {
                    @Override
                    public void onOptionsSelected(int options1, int option2, int options3) {

                        // The indices come from the picker, which parseCityData keeps in line
                        // with the three lists.
                        province = provinceList.get(options1);
                        city = cityList.get(options1).get(option2);
                        zone = zoneList.get(options1).get(option2).get(options3);
                        // The three names are joined with no separator, e.g. "A", "B" and "C" give
                        // "ABC"; focus then moves to addressEdit and the keyboard opens so typing
                        // can continue with the detailed address.
                        String tx = province + city + zone;
                        cityText.setText(tx);
                        optionsPopup.setFocusable(false);
                        CommonUtils.requestFocusIfNeeded(addressEdit);
                        CommonUtils.showSoftInput(addressEdit, TvAddAddressActivity.this);
                    }
                });
                break;
        }
    }

}
