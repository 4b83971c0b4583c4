/*
 * Lets the user edit or delete one stored address. initViews fills the form from the AddressInfo
 * kept under "addressedit" and builds three parallel lists from the city.json asset (provinces,
 * the cities of each province, the zones of each city) for the picker popup. Picking an entry sets
 * the province, city and zone fields and shows them in cityText. Saving checks the form, writes it
 * onto the same AddressInfo and calls saveAddress. The delete button calls deleteAddress. Results
 * of both arrive as messages in handleMessage, which shows a snackbar, closes the screen on
 * success and dismisses the progress dialog after any message.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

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

public class TvEditAddressActivity extends TvBasicActivity implements
        View.OnClickListener {
    private TextView titleView;
    private LinearLayout backLayout;
    private TextView saveText;
    private LinearLayout saveLayout;
    private LinearLayout selectAddressLayout;
    private EditText nameEdit;
    private EditText mobileEdit;
    private EditText phoneEdit;
    private EditText postcodeEdit;
    private TextView cityText;
    private EditText streetEdit;
    private EditText addressEdit;
    private Button deleteButton;
    private AddressContract addressPresenter;

    /**
     * Names chosen in the picker, or read from the stored address in initViews; these, not the
     * text of cityText, are what submitAddress saves.
     */
    private String province;
    private String city;
    private String zone;
    private TvOptionsPopupWindow optionsPopup;

    private AddressInfo addressInfo;

    /**
     * Holds the parsed asset only between loadCityJson and parseCityList, which sets it back to
     * null.
     */
    private JSONObject cityJson;

    /**
     * Parallel lists: provinces.get(i) is the province whose city names are cities.get(i), and
     * zones.get(i).get(j) lists the zones of cities.get(i).get(j).
     */
    private ArrayList<String> provinces = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> zones = new ArrayList<>();

    /**
     * Checks run in order: name present, mobile present, mobile passes isPhoneNumber, a city
     * chosen, detailed address present. The first failure shows its snackbar, anchored on
     * deleteButton, and returns before the progress dialog appears.
     */
    private void submitAddress() {
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            SnackbarUtil.showError(deleteButton, R.string.write_name);
            return;
        }
        String mobile = mobileEdit.getText().toString().trim();
        if (StringUtils.isEmpty(mobile)) {
            SnackbarUtil.showError(deleteButton, R.string.write_mobile);
            return;
        }
        if (!StringUtils.isPhoneNumber(mobile)) {
            SnackbarUtil.showError(deleteButton, R.string.account_illegal);
            return;
        }

        String phone = phoneEdit.getText().toString().trim();

        String postcode = postcodeEdit.getText().toString().trim();

        String province = cityText.getText().toString().trim();
        // The check only compares the shown text with the placeholder string, so any other text
        // passes, including a city filled in from the stored address.
        if (province.equals(getString(R.string.please_choose))) {
            SnackbarUtil.showError(deleteButton, R.string.please_choose_city);
            return;
        }
        String street = streetEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            SnackbarUtil.showError(deleteButton, R.string.write_address);
            return;
        }

        // Phone, postcode and street are optional.
        showProgressDialog();
        // Fields go onto the AddressInfo read in initViews, so values not set here, such as its
        // id, stay as they were when it is saved.
        addressInfo.setConsignee(name);
        addressInfo.setMobile(mobile);
        addressInfo.setPhone(phone);
        addressInfo.setPostcode(postcode);
        // Uses the field, not the local province read from cityText, so the saved value is the
        // picked or stored province name rather than the combined display text.
        addressInfo.setProvince(this.province);
        addressInfo.setCity(city);
        addressInfo.setZone(zone);
        // The street has no field of its own, so it leads the detailed address.
        addressInfo.setAddress(street + address);
        addressPresenter.saveAddress(addressInfo);
    }

    /**
     * Reads the asset in 1024-byte chunks, decoding each chunk as UTF-8 and appending it. On an
     * IOException or JSONException it prints the stack trace and leaves cityJson unchanged.
     */
    private void loadCityJson() {
        try {
            StringBuffer stringBuffer = new StringBuffer();
            InputStream inputStream = getApplicationContext().getAssets().open("city.json");
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                stringBuffer.append(new String(buffer, 0, len, "utf-8"));
            }
            inputStream.close();
            cityJson = new JSONObject(stringBuffer.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expected shape: "citylist" is an array of provinces, each with a name "p" and a city array
     * "c". Each city has a name "n" and a zone array "a", and each zone has a name "s". Example: a
     * province with two cities where the second has no "a" gives provinces [P], cities [[city1]]
     * and zones [[zones of city1]].
     */
    private void parseCityList() {
        try {
            JSONArray jsonArray = cityJson.getJSONArray("citylist"); // 省市区列表
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject provinceJsonObject = jsonArray.getJSONObject(i);
                String p = provinceJsonObject.getString("p");

                JSONArray cityJsonArray = null;
                try {
                    cityJsonArray = provinceJsonObject.getJSONArray("c");
                } catch (Exception e) {
                    // A province without a "c" array is left out of provinces as well, so later
                    // provinces keep their index in cities and zones.
                    continue;
                } // 市列表的array
                provinces.add(p);
                // 存放对应省的市列表
                ArrayList<String> cityList = new ArrayList<String>();
                ArrayList<ArrayList<String>> zoneList = new ArrayList<ArrayList<String>>();
                cityList.clear();
                zoneList.clear();
                for (int j = 0; j < cityJsonArray.length(); j++) {
                    JSONObject jsonObject2 = cityJsonArray.getJSONObject(j);
                    String cityStr = jsonObject2.getString("n");

                    JSONArray zoneJsonArray = null;
                    try {
                        zoneJsonArray = jsonObject2.getJSONArray("a");
                    } catch (Exception e) {
                        // A city without an "a" array is left out of cityList as well, so later
                        // cities of that province keep their index in zoneList.
                        continue;
                    } // 区列表的array
                    cityList.add(cityStr);
                    ArrayList<String> zoneStrList = new ArrayList<>();
                    zoneStrList.clear();
                    for (int k = 0; k < zoneJsonArray.length(); k++) {
                        String zoneStr = zoneJsonArray.getJSONObject(k).getString("s");
                        zoneStrList.add(zoneStr);
                    }
                    zoneList.add(zoneStrList);
                }
                cities.add(cityList);
                zones.add(zoneList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Drops the parsed tree once the lists are built, since only the lists are used
        // afterwards.
        cityJson = null;
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 180001003:
                SnackbarUtil.showError(deleteButton, R.string.edit_address_success);
                finish();
                break;
            case 180001004:
                SnackbarUtil.showError(deleteButton, R.string.edit_address_fail);
                break;
            case 180001006:
                SnackbarUtil.showError(deleteButton, R.string.delete_address_success);
                finish();
                break;
            case 180001007:
                SnackbarUtil.showError(deleteButton, R.string.delete_address_fail);
                break;
            default:
                break;
        }
        dismissProgressDialog();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_address;
    }

    @Override
    protected void initData() {
        // Runs before initViews, which uses these views. The delete button and cityText get their
        // click listener here, and selectAddressLayout gets it in initListeners.
        titleView = (TextView) findViewById(R.id.header_point);
        backLayout = (LinearLayout) findViewById(R.id.tvlayoutback);
        saveText = (TextView) findViewById(R.id.heade_view_right_text);
        saveLayout = (LinearLayout) findViewById(R.id.header_view_right);
        selectAddressLayout = (LinearLayout) findViewById(R.id.select_address);

        nameEdit = (EditText) findViewById(R.id.edt_name);
        mobileEdit = (EditText) findViewById(R.id.edt_mobile);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        postcodeEdit = (EditText) findViewById(R.id.edt_mail_code);
        cityText = (TextView) findViewById(R.id.txt_city);
        streetEdit = (EditText) findViewById(R.id.edt_street);
        addressEdit = (EditText) findViewById(R.id.edt_address);

        deleteButton = (Button) findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);
        cityText.setOnClickListener(this);
    }

    @Override
    protected void initViews() {
        titleView.setText(R.string.title_address_edit);
        saveText.setText("保存");
        saveLayout.setVisibility(View.VISIBLE);

        // TvManageAddressActivity puts the chosen row under this key in its onEdit handler before
        // starting this screen.
        addressInfo = (AddressInfo) StorageManager.getInstance().getStorage().get("addressedit");
        if (addressInfo != null) {
            province = addressInfo.getProvince();
            city = addressInfo.getCity();
            zone = addressInfo.getZone();
            nameEdit.setText(addressInfo.getConsignee());
            mobileEdit.setText(addressInfo.getMobile());
            phoneEdit.setText(addressInfo.getPhone());
            postcodeEdit.setText(addressInfo.getPostcode());
            // Shown as the names joined with no separator, e.g. "A" + "B" + "C" gives "ABC".
            cityText.setText(addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getZone());
            addressEdit.setText(addressInfo.getAddress());
        }

        // The picker lists are rebuilt from the asset each time initViews runs, and this must
        // finish before setPicker receives them.
        loadCityJson();
        parseCityList();
        optionsPopup = new TvOptionsPopupWindow(this);
        optionsPopup.setPicker(provinces, cities, zones);
        optionsPopup.setSelectOptions(0, 0, 0);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
        selectAddressLayout.setOnClickListener(this);
        saveLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitAddress();
            }

        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initPresenter() {
        addressPresenter = getService(AddressContract.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address:
                CommonUtils.hideKeyboard(this);
                // Focus and background are set before showAtLocation so they apply to this display
                // of the popup.
                optionsPopup.setFocusable(true);
                optionsPopup.setBackgroundDrawable(new BitmapDrawable());
                optionsPopup.showAtLocation(cityText, Gravity.BOTTOM, 0, 0);
                // The selection is reset to the first entries and the listener is replaced on
                // every open.
                optionsPopup.setSelectOptions(0, 0, 0);
                optionsPopup.setOnOptionsSelectedListener(new TvOptionsPopupWindow.OnOptionsSelectedListener() {
                    @Override
                    public void onOptionsSelected(int option1, int option2, int option3) {
                        // The three option indices index the parallel lists, e.g. (1, 0, 2) picks
                        // provinces[1], cities[1][0] and zones[1][0][2].
                        province = provinces.get(option1);
                        city = cities.get(option1).get(option2);
                        // parseCityList gives each listed province and city its nested list.
                        zone = zones.get(option1).get(option2).get(option3);
                        cityText.setText(province + city + zone);
                        // The popup gives up focus so addressEdit can take it and the soft
                        // keyboard can open.
                        optionsPopup.setFocusable(false);

                        /**使地址编辑框获取焦点并弹出软键盘*/
                        CommonUtils.requestFocusIfNeeded(addressEdit);
                        CommonUtils.showSoftInput(addressEdit, TvEditAddressActivity.this);
                    }
                });
                break;
            case R.id.delete_btn:
                // Nothing happens when no stored address was found.
                if (addressInfo != null) {
                    showProgressDialog();
                    // Deletion goes through deleteAddress with the id; its result arrives as the
                    // delete success or failure codes in handleMessage.
                    addressPresenter.deleteAddress(addressInfo.getId());
                }
                break;
        }
    }
}
