/*
 * Shows a form for adding a delivery address. It pre-fills the consignee name and mobile from the
 * stored "userInfo" and builds a three-level province, city and zone picker from the bundled
 * city.json asset. initData needs findViews to have run, because it writes into the views, and it
 * calls loadCityJson before parseCityList, which reads cityJson and then drops it. The picker
 * callback keeps the chosen province, city and zone in fields. submitAddress validates the inputs,
 * copies them and those fields into a new AddressInfo, and hands it to the address presenter. The
 * presenter's reply arrives in handleCommonMessage, which closes the screen on success.
 */
package com.obnoro.kangxi.business.ui.address;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.address.AddressContract;
import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.popup.OptionsPopupWindow;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.SnackbarUtil;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址界面
 */
public class AddAddressActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;          // 导航头
    private EditText nameEdit;              // 收货人输入框
    private EditText mobileEdit;            // 手机号输入框
    private EditText phoneEdit;             // 座机号输入框
    private EditText postcodeEdit;          // 邮编输入框
    private TextView cityText;              // 所在城市输入框
    private EditText streetEdit;            // 街道输入框
    private EditText addressEdit;           // 详细地址输入框
    private Button saveButton;              // 保存地址按钮

    private AddressContract addressPresenter;       // 地址信息控制器
    /**
     * province, city and zone are set only by the picker callback in initData, and submitAddress
     * reads them.
     */
    private String province;                // 省
    private String city;                    // 市
    private String zone;                    // 区
    private OptionsPopupWindow cityPopup;   // 城市选择控件
    private AddressInfo addressInfo;        // 地址信息对象

    /**
     * Holds the parsed asset only between loadCityJson and parseCityList; parseCityList sets it
     * back to null.
     */
    private JSONObject cityJson;            // 城市json对象
    /**
     * The three lists run in parallel: provinceList index i matches cityList.get(i) and
     * zoneList.get(i), and cityList.get(i).get(j) matches zoneList.get(i).get(j). Picker indices
     * (1, 0, 3) therefore read provinceList[1], cityList[1][0] and zoneList[1][0][3].
     */
    private ArrayList<String> provinceList = new ArrayList<>();     // 省列表
    private ArrayList<ArrayList<String>> cityList = new ArrayList<>();  // 市列表
    private ArrayList<ArrayList<ArrayList<String>>> zoneList = new ArrayList<>();  // 区域列表


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_address;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        postcodeEdit = (EditText) findViewById(R.id.edt_mail_code);
        cityText = (TextView) findViewById(R.id.txt_city);
        streetEdit = (EditText) findViewById(R.id.edt_street);
        addressEdit = (EditText) findViewById(R.id.edt_address);
        saveButton = (Button) findViewById(R.id.save_btn);

        // Both clicks go to this activity's onClick, which dispatches on the view id.
        saveButton.setOnClickListener(this);
        cityText.setOnClickListener(this);
    }

    @Override
    protected void initPresenter() {
        // The presenter is looked up by its contract type; submitAddress saves through it.
        addressPresenter = getService(AddressContract.class);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // 保存地址按钮
            case R.id.save_btn:
                submitAddress();
                break;

            // 城市选择输入框
            case R.id.txt_city:
                // cityPopup is created in initData, so this branch relies on initData having run
                // first.
                CommonUtils.hideKeyboard(this);
                cityPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                break;
        }
    }

    /**
     * 保存地址信息
     */
    private void submitAddress() {

        // 收货人校验
        String name = nameEdit.getText().toString().trim();
        // Each check shows its message anchored on the save button and returns at the first
        // failure, so only one error shows at a time, in this order: name, empty mobile, mobile
        // format, city, detailed address.
        if (StringUtils.isEmpty(name)) {
            SnackbarUtil.showError(saveButton, R.string.write_name);
            return;
        }

        // 手机号校验
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            SnackbarUtil.showError(saveButton, R.string.write_mobile);
            return;
        }
        if (!StringUtils.isPhoneNumber(mobile)) {
            SnackbarUtil.showError(saveButton, R.string.account_illegal);
            return;
        }

        // Phone, postcode and street have no check, so empty strings are saved as they are.
        String phone = phoneEdit.getText().toString().trim();
        String postcode = postcodeEdit.getText().toString().trim();
        String cityTxt = cityText.getText().toString().trim();
        // Only text equal to the please_choose string is rejected; any other text, such as the
        // names the picker writes, passes.
        if (cityTxt.equals(getString(R.string.please_choose))) {
            SnackbarUtil.showError(saveButton, R.string.please_choose_city);
            return;
        }
        String street = streetEdit.getText().toString().trim();

        // 详细地址校验
        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            SnackbarUtil.showError(saveButton, R.string.write_address);
            return;
        }


        // 地址对象保存
        addressInfo = new AddressInfo();
        addressInfo.setConsignee(name);
        addressInfo.setMobile(mobile);
        addressInfo.setTitle("");
        addressInfo.setPostcode(postcode);
        addressInfo.setProvince(province);
        addressInfo.setCity(city);
        addressInfo.setZone(zone);
        // The street has no field of its own, so it leads the detailed address.
        addressInfo.setAddress(street + address);
        addressInfo.setPhone(phone);
        addressInfo.setEmail("");
        addressInfo.setState(0);
        // The outcome comes back later as a message to handleCommonMessage.
        addressPresenter.saveAddress(addressInfo);
    }

    @Override
    protected void initData() {
        headerView.titleView.setText(R.string.title_address_add);
        headerView.backImage.setImageResource(R.mipmap.back);

        // 初始化收货人和手机号
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        if (userInfo != null) {
            nameEdit.setText(userInfo.getName());
            mobileEdit.setText(userInfo.getLoginid());
        }

        // 加载城市json
        loadCityJson();
        // 解析城市数据列表
        parseCityList();

        // 城市选择控件
        cityPopup = new OptionsPopupWindow(this);
        // The picker gets the three parallel lists and opens on the first province, city and zone.
        cityPopup.setPicker(provinceList, cityList, zoneList, true);
        cityPopup.setSelectOptions(0, 0, 0);
        cityPopup.setOnOptionsSelectListener(new OptionsPopupWindow.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int provinceIndex, int cityIndex, int zoneIndex) {
                // The picker's indices look up the parallel lists. The field text joins the three
                // names with no separator.
                province = provinceList.get(provinceIndex);
                city = cityList.get(provinceIndex).get(cityIndex);
                zone = zoneList.get(provinceIndex).get(cityIndex).get(zoneIndex);
                cityText.setText(province + city + zone);
            }
        });

    }

    /**
     * 加载城市json
     */
    private void loadCityJson() {
        try {
            // Reads the whole city.json asset in 1024-byte chunks and turns all the bytes into a
            // string as UTF-8.
            ByteArrayOutputStream cityBytes = new ByteArrayOutputStream();
            // The stream is closed only after a full read. On any IO or JSON error, the trace is
            // printed and cityJson stays null.
            InputStream in = getApplicationContext().getAssets().open("city.json");
            byte[] temp = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, and only len bytes of each chunk are written, so a
            // short last chunk adds no stray bytes.
            while ((len = in.read(temp)) != -1) {
                cityBytes.write(temp, 0, len);
            }
            in.close();
            cityJson = new JSONObject(cityBytes.toString("utf-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析城市列表
     */
    private void parseCityList() {
        try {
            // Expects a "citylist" array of province objects. Each has a name "p" and an optional
            // "c" array of city objects, and each city has a name "n" and an optional "a" array of
            // zone objects named by "s".
            JSONArray provinces = cityJson.getJSONArray("citylist");
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject provinceObject = provinces.getJSONObject(i);
                String provinceTxt = provinceObject.getString("p");
                provinceList.add(provinceTxt);
                JSONArray childrenArray;
                try {
                    // A province without a "c" array is still added to provinceList and gets an
                    // empty entry in cityList and zoneList.
                    childrenArray = provinceObject.getJSONArray("c");
                } catch (Exception e) {
                    // Empty entries keep cityList and zoneList aligned with provinceList by index.
                    cityList.add(new ArrayList<String>());
                    zoneList.add(new ArrayList<ArrayList<String>>());
                    continue;
                }
                ArrayList<String> cityChildList = new ArrayList<>();
                ArrayList<ArrayList<String>> cityChildren = new ArrayList<>();
                cityChildList.clear();
                cityChildren.clear();
                for (int j = 0; j < childrenArray.length(); j++) {
                    JSONObject cityObject = childrenArray.getJSONObject(j);
                    String cityTxt = cityObject.getString("n");
                    cityChildList.add(cityTxt);
                    JSONArray areaArray;
                    try {
                        // A city without an "a" array is still added to cityChildList and gets an
                        // empty zone list in cityChildren.
                        areaArray = cityObject.getJSONArray("a");
                    } catch (Exception e) {
                        cityChildren.add(new ArrayList<String>());
                        continue;
                    }
                    ArrayList<String> areaChildList = new ArrayList<>();
                    areaChildList.clear();
                    for (int k = 0; k < areaArray.length(); k++) {
                        JSONObject areaObject = areaArray.getJSONObject(k);
                        String areaTxt = areaObject.getString("s");
                        areaChildList.add(areaTxt);
                    }
                    cityChildren.add(areaChildList);
                }
                cityList.add(cityChildList);
                zoneList.add(cityChildren);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Drops the parsed JSON; the lists now hold everything the picker needs.
        cityJson = null;
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // The base class handles common messages first; this screen then reacts to its own codes.
        super.handleCommonMessage(msg);
        switch (msg.what) {
            // 保存地址成功
            case 180001003:
                SnackbarUtil.showError(saveButton, R.string.save_address_success);
                // Success closes the screen. The failure branch below leaves the form open so the
                // user can edit and save again.
                finish();
                break;
            // 保存地址失败
            case 180001004:
                SnackbarUtil.showError(saveButton, R.string.save_address_fail);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        // The header back arrow closes the screen without saving.
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
