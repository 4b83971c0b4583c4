/*
 * Profile editing screen. initData asks the presenter for the person's details and shows the
 * cached avatar, and handleCommonMessage handles the replies: it fills the form, reports success
 * or failure, or swaps in a new avatar. The overrides getLayoutId, findViews, initPresenter and
 * bindListeners register on the bus, look up the views, fetch the presenter and route clicks to
 * onClick, which the rest of the class depends on. Saving goes through submitProfile, and a
 * reported success copies the form into the stored user info and session. Avatar changes pass from
 * the image dialog through onActivityResult into PickedImageListener and uploadAvatar. preferIds
 * is shared by the form, the preference picker and the submit.
 */
package com.obnoro.kangxi.business.ui.person;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.choice.UserSessionStore;
import com.obnoro.kangxi.business.data.person.IndexPresenter;
import com.obnoro.kangxi.business.model.login.LoginHistory;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.dialog.ImageDialogManager;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.basic.view.MyDatePicker;
import com.obnoro.kangxi.business.ui.setting.PhoneChangeActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.NumberInputWatcher;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 个人资料界面
 *
 */
public class PersonActivity extends BasicActivity implements View.OnClickListener {
    // SD卡读写权限
    static final String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private ImageView avatarView;
    private EditText nicknameInput;
    private TextView preferenceView, sexView, birthdayView;
    private EditText mottoInput, heightInput, weightInput, realNameInput;
    private Button confirmButton;
    private HeaderView headerView;
    private LinearLayout phoneChangeLayout;

    /**
     * 个人信息相关请求
     */
    private IndexPresenter presenter;

    /**
     * 用户在个人喜好中选择的喜好id
     */
    private String preferIds = "";

    /**
     * 加载头像
     *
     * @param userInfo
     */
    private void loadAvatar(UserInfo userInfo) {
        // An empty avatar URL shows the bundled default and returns early, so Picasso is never
        // handed an empty path.
        if (StringUtils.isEmpty(userInfo.getAvatar())) {
            avatarView.setImageResource(R.mipmap.default_avatar);
            return;
        }
        // NO_CACHE makes Picasso skip its disk cache and fetch over the network, so an avatar
        // replaced at the same URL is not shown stale; the default image is shown while it loads.
        Picasso.with(this).load(userInfo.getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(avatarView);
    }

    /**
     * 将用户信息填充到表单上
     */
    private void fillForm(final PersonInfo info) {
        // A null info leaves the form as it is; the empty result reaches handleCommonMessage only when
        // msg.obj is non-null, so this is a second guard.
        if (info != null) {
            if (!StringUtils.isEmpty(info.getAvatar())) {
                Picasso.with(this).load(info.getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.default_avatar);
            }
            // A null or empty nickname becomes "", and the cursor is then moved past the last
            // character so typing continues at the end.
            nicknameInput.setText(StringUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
            nicknameInput.setSelection(nicknameInput.getText().length());
            // The real name is set as returned, with no empty check, and its cursor is placed at
            // the end like the nickname's.
            realNameInput.setText(info.getName());
            realNameInput.setSelection(realNameInput.getText().toString().length());
            PhysiologyInfo physiologyInfo = info.getPhysiology();
            // Height and weight are filled only when physiology data exists; both are read from
            // physiologyInfo, and a missing value leaves the field empty.
            if (physiologyInfo != null) {
                heightInput.setText(StringUtils.isEmpty(physiologyInfo.getHeight()) ? "" : physiologyInfo.getHeight());
                weightInput.setText(StringUtils.isEmpty(physiologyInfo.getWeight()) ? "" : physiologyInfo.getWeight());
            }
            // Only the exact string "1" selects the male label; any other value, including null,
            // shows the female label.
            sexView.setText("1".equals(info.getSex()) ? R.string.person_information_sex_male : R.string.person_information_sex_female);
            birthdayView.setText(StringUtils.isEmpty(info.getBirthday()) ? "" : info.getBirthday());
            // The ids are kept apart from the visible preference names because submitProfile sends
            // them and onClick passes them to the preference picker.
            preferIds = info.getPreferIds();
            preferenceView.setText(StringUtils.isEmpty(info.getPrefer()) ? "" : info.getPrefer());
            mottoInput.setText(StringUtils.isEmpty(info.getMotto()) ? "" : info.getMotto());
        }
    }

    /**
     * 上传头像
     *
     * @param tempDir
     */
    private void uploadAvatar(String tempDir) {
        if (StringUtils.isEmpty(tempDir)) {
            return;
        }
        presenter.uploadAvatar(tempDir);
    }

    /**
     * Validates the form and submits the profile update.
     */
    private void submitProfile() {
        // Checks run in order: nickname, real name, height, weight. The first failure shows a
        // toast, focuses that field and stops, so only one prompt is ever shown.
        if (StringUtils.isEmpty(nicknameInput.getText().toString())) {
            showToast("请输入昵称", Toast.LENGTH_LONG, null);
            nicknameInput.requestFocus();
            return;
        }
        if (StringUtils.isEmpty(realNameInput.getText().toString())) {
            showToast("请输入真实姓名", Toast.LENGTH_LONG, null);
            realNameInput.requestFocus();
            return;
        }
        double height = 0;
        try {
            // Empty or non-numeric text throws and falls back to 0, so "", "abc" and "0" all give
            // the same height prompt, while "170.5" passes.
            height = Double.parseDouble(heightInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            height = 0;
        }
        if (height == 0) {
            showToast("请输入身高", Toast.LENGTH_LONG, null);
            heightInput.requestFocus();
            return;
        }
        double weight = 0;
        try {
            // Weight follows the same rule as height: unparsable text counts as 0 and is rejected.
            weight = Double.parseDouble(weightInput.getText().toString().trim());
        } catch (Exception e) {
            e.printStackTrace();
            weight = 0;
        }
        if (weight == 0) {
            showToast("请输入体重", Toast.LENGTH_LONG, null);
            weightInput.requestFocus();
            return;
        }
        // Nickname, height and weight are trimmed before sending; name, birthday and motto are
        // sent exactly as typed.
        PersonalDocument param = new PersonalDocument();
        param.setName(StringUtils.isEmpty(realNameInput.getText().toString()) ? "" : realNameInput.getText().toString());
        param.setNickname(StringUtils.isEmpty(nicknameInput.getText().toString()) ? "" : nicknameInput.getText().toString().trim());
        param.setHeight(StringUtils.isEmpty(heightInput.getText().toString()) ? "" : heightInput.getText().toString().trim());
        param.setWeight(StringUtils.isEmpty(weightInput.getText().toString()) ? "" : weightInput.getText().toString().trim());
        param.setBirthday(StringUtils.isEmpty(birthdayView.getText().toString()) ? "" : birthdayView.getText().toString());
        param.setMotto(StringUtils.isEmpty(mottoInput.getText().toString()) ? "" : mottoInput.getText().toString());
        // preferIds comes from the last fillForm or from the preference picker's result, whichever
        // happened later.
        param.setPreferIds(preferIds);
        param.setPrefers(StringUtils.isEmpty(preferenceView.getText().toString()) ? "" : preferenceView.getText().toString());
        // The outcome arrives later as a message in handleCommonMessage, which saves locally on
        // success.
        presenter.updatePersonInfo(param);
    }

    @Override
    protected void initData() {
        // The loading indicator is cleared in handleCommonMessage whatever message arrives.
        showLoading();
        presenter.loadPersonInfo();

        UserInfo userInfo = CommonUtils.getUserInfo();
        if (userInfo != null) {
            loadAvatar(userInfo);
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        hideLoading();
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 90001001:
                // The form is filled only when the message carries a PersonInfo; without one the
                // fields keep their current text.
                if (msg.obj != null) {
                    fillForm((PersonInfo) msg.obj);
                }
                break;
            case 90001002:
                showToast(R.string.not_person_info, Toast.LENGTH_SHORT, null);
                break;
            case 90001007:
                // Writes the form values into the stored user info before the toast, so local data
                // matches what was just accepted.
                saveUserInfoLocally();
                showToast(R.string.person_information_modify_success, Toast.LENGTH_SHORT, null);
                break;
            case 90001008:
                showToast(R.string.person_information_modify_fail, Toast.LENGTH_SHORT, null);
                break;
            case 90001011:
                if (msg.obj != null) {
                    // The message object is the uploaded avatar's URL, loaded with the same
                    // no-cache policy as the initial load.
                    String url = (String) msg.obj;
                    Picasso.with(this).load(url).networkPolicy(NetworkPolicy.NO_CACHE).into(avatarView);
                }
                break;
            case 90001012:
                showToast(R.string.person_update_header_fail, Toast.LENGTH_SHORT, null);
                break;
        }
    }

    /**
     * Back-button handler: compares the form with the cached user info and asks before leaving if
     * any field differs.
     */
    private void leaveOrAskToSave() {
        // Compares nickname, real name, sex, height, weight and birthday in that order with the
        // cached user info. The first difference opens the save prompt; if none differ, the screen
        // closes. Motto and preferences are not compared, so edits to them leave without a prompt.
        UserInfo userInfo = CommonUtils.getUserInfo();
        if (!nicknameInput.getText().toString().trim().equals(userInfo.getNickname())) {
            showUnsavedDialog();
            return;
        }
        if (!realNameInput.getText().toString().trim().equals(userInfo.getName())) {
            showUnsavedDialog();
            return;
        }
        // Sex is recovered from the label text: a label equal to the male string resource gives 1
        // and any other label gives 0, which is then compared with the cached int.
        boolean isMale = sexView.getText().toString().trim().equals(getString(R.string.person_information_sex_male));
        if ((isMale ? 1 : 0) != userInfo.getSex()) {
            showUnsavedDialog();
            return;
        }
        // Height and weight are compared as trimmed text, so "170" against a stored "170.0" counts
        // as a change.
        if (!heightInput.getText().toString().trim().equals(userInfo.getPhysiology().getHeight())) {
            showUnsavedDialog();
            return;
        }
        if (!weightInput.getText().toString().trim().equals(userInfo.getPhysiology().getWeight())) {
            showUnsavedDialog();
            return;
        }
        if (!birthdayView.getText().toString().trim().equals(userInfo.getBirthday())) {
            showUnsavedDialog();
            return;
        }

        finish();
    }

    private void showUnsavedDialog() {
        // The dialog cannot be cancelled, so the user must choose between saving and discarding.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("您的数据有修改，是否保存？");
        builder.setPositiveButton(R.string.token_invaild_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // submitProfile may stop on validation and it does not finish the activity, so the
                // screen stays open after this choice.
                submitProfile();
            }
        });
        builder.setNegativeButton(R.string.permission_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Discarding closes the screen without sending anything.
                        finish();
                    }
                });
        builder.build().show();
    }

    private void showDatePicker() {
        // The picker starts at today's date in the configured locale unless the birthday text
        // holds at least three "-"-separated parts.
        final String currentDate = birthdayView.getText().toString().trim();
        int year = 0;
        int month = 0;
        int day = 0;
        Locale locale = getResources().getConfiguration().locale;
        Calendar c = Calendar.getInstance(locale);
        c.setTimeInMillis(System.currentTimeMillis());
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        if (!StringUtils.isEmpty(currentDate)) {
            String[] dateStr = currentDate.split("-");
            if (dateStr.length >= 3) {
                try {
                    year = Integer.parseInt(dateStr[0]);
                    // The displayed month is one-based while Calendar and the picker count from
                    // zero, so "1990-5-12" opens on year 1990, month index 4, day 12. If parsing
                    // fails partway, the parts already read stay: "1990-x-12" keeps 1990 with
                    // today's month and day.
                    month = Integer.parseInt(dateStr[1]) - 1;
                    day = Integer.parseInt(dateStr[2]);
                } catch (Exception e) {
                    AppLog.error("PersonActivity", e);
                }
            }
        }

        // inflate date picker layout
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_date_layout, null);
        final MyDatePicker datePicker = (MyDatePicker) dialogView.findViewById(R.id.dp_date);
        // The change listener does nothing; the chosen date is read only when the confirm button
        // is pressed.
        datePicker.init(year, month, day, new MyDatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(MyDatePicker view, int year, int month, int day) {
            }
        });

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(dialogView);
        builder.setCancelable(true);
        builder.setTitle(R.string.person_information_date_picker).setNegativeButton(R.string
                .person_information_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(R.string.person_information_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Adds one back to the zero-based month and does not pad with zeros, so May 3,
                // 1990 becomes "1990-5-3", which the split above reads back the same way.
                birthdayView.setText(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
                dialog.dismiss();
            }
        });

        try {
            // Any exception while showing the dialog is logged, and the picker then simply does
            // not appear.
            builder.show();
        } catch (Exception e) {
            AppLog.error("PersonActivity", e);
        }
    }

    /**
     * 保存用户信息及登录历史到本地
     */
    private void saveUserInfoLocally() {
        // Reads the user object stored under "userInfo" and overwrites its fields with the current
        // form values; height and weight are copied without trimming.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        userInfo.setNickname(nicknameInput.getText().toString().trim());
        userInfo.setName(realNameInput.getText().toString().trim());
        // Checks for the literal "男", while leaveOrAskToSave compares with the string
        // resource, so the two agree only when that resource is "男".
        userInfo.setSex("男".equals(sexView.getText().toString().trim()) ? 1 : 0);
        userInfo.getPhysiology().setHeight(heightInput.getText().toString());
        userInfo.getPhysiology().setWeight(weightInput.getText().toString());
        userInfo.setBirthday(birthdayView.getText().toString());

        // One timestamp is shared by both session calls so the updated and saved sessions carry
        // the same time.
        Date loginTime = new Date();

        UserSessionStore.updateUserSession(getApplicationContext(), userInfo, loginTime.getTime());
        UserSessionStore.saveUserSession(getApplicationContext(), userInfo, loginTime.getTime());

        // The history entry records only the login id and the avatar taken from the updated user
        // info.
        LoginHistory loginHistory = new LoginHistory();
        loginHistory.setLoginid(userInfo.getLoginid());
        loginHistory.setAvatar(userInfo.getAvatar());

        UserSessionStore.addLoginHistory(this, loginHistory);
    }

    /**
     * 选择头像后的回调
     */
    class PickedImageListener implements ImageDialogManager.ImageSelectListener {
        @Override
        public void onImageSelected(String path, Bitmap bitmap) {
            // Only the file path is needed for the upload, so the preview bitmap is recycled at
            // once; the avatar view is updated later from the URL message.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            uploadAvatar(path);
        }
    }

    @Override
    protected int getLayoutId() {
        // Bus registration happens here and is undone in onDestroy.
        BusHolder.getBus().register(this);
        return R.layout.activity_person_info;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.person_information);
        headerView.backImage.setImageResource(R.mipmap.back);

        avatarView = (ImageView) findViewById(R.id.img_head);
        nicknameInput = (EditText) findViewById(R.id.tv_name);
        sexView = (TextView) findViewById(R.id.tv_sex);
        birthdayView = (TextView) findViewById(R.id.tv_birth_date);
        preferenceView = (TextView) findViewById(R.id.tv_preference);
        mottoInput = (EditText) findViewById(R.id.tv_autograph);
        heightInput = (EditText) findViewById(R.id.tv_height);
        // Height and weight both get a decimal number keypad and a NumberInputWatcher built with
        // the same arguments.
        heightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        heightInput.addTextChangedListener(new NumberInputWatcher(heightInput, 3, 1));
        weightInput = (EditText) findViewById(R.id.tv_weight);
        weightInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        weightInput.addTextChangedListener(new NumberInputWatcher(weightInput, 3, 1));
        // This is the header's right button; taps reach onClick through rightBtnLayout, whose id
        // right_btn_Layout leads to submitProfile.
        confirmButton = (Button) findViewById(R.id.right_btn);
        phoneChangeLayout = (LinearLayout) findViewById(R.id.line_setting_phone_change);
        confirmButton.setTextColor(Color.WHITE);

        realNameInput = (EditText) findViewById(R.id.et_real_name);
        confirmButton.setText(R.string.person_information_confirm_to_modify);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(IndexPresenter.class);
    }

    @Override
    protected void bindListeners() {
        // The shared ImageDialogManager for this activity gets the listener that uploads the
        // picked image.
        ImageDialogManager.getInstance(this).setImageSelectListener(new PickedImageListener());
        // Every listener is this activity, so all taps meet in onClick's switch on the view id.
        headerView.backLayout.setOnClickListener(this);
        preferenceView.setOnClickListener(this);
        mottoInput.setOnClickListener(this);
        heightInput.setOnClickListener(this);
        weightInput.setOnClickListener(this);
        nicknameInput.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        phoneChangeLayout.setOnClickListener(this);
        headerView.rightBtnLayout.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 to 3 are handled for any result that is not cancelled. Code 1 crops the
        // returned image URI, code 2 crops a fixed file under the storage root if the SD card is
        // available, and code 3 hands the crop result to ImageDialogManager.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    Log.e("rrrrr", data.getData().getPath());
                    ImageDialogManager.getInstance(this).cropImage(data.getData());
                    break;
                case 2:
                    if (CommonUtils.isSdcardAvailable()) {
                        File temp = new File(StoragePathUtils.getStorageRoot(
                                this.getApplicationContext())
                                + "/kangxi_app/kangxi_app_default_img.jpg");
                        ImageDialogManager.getInstance(this).cropImage(Uri.fromFile(temp));
                    } else {
                        showToast(R.string.no_sdcard_update_header, Toast.LENGTH_LONG, null);
                    }
                    break;
                case 3:
                    if (data != null) {
                        ImageDialogManager.getInstance(this).handleCropResult(data);
                    }
                    break;
            }
        }
        // 喜好选择页面返回
        if (resultCode == RESULT_OK && requestCode == 1001) {
            // Replaces both preferIds and the visible preference names, which submitProfile later
            // sends.
            this.preferIds = data.getStringExtra("checkedPreferIds");
            String prefers = data.getStringExtra("checkedPrefers");
            preferenceView.setText(StringUtils.isEmpty(prefers) ? "" : prefers);
        }

        // The base class receives every result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_head:
                // The image dialog opens only when the storage permission check passes; otherwise
                // the tap does nothing more.
                if (!super.checkPermissions(storagePermissions, false)) {
                    return;
                }
                ImageDialogManager.getInstance(this).showDialog();
                break;
            case R.id.tv_name:
                break;
            case R.id.tv_preference:
                Intent intent = new Intent(this, ChoosePreferActivity.class);
                // The current ids go to the picker, and its answer comes back in onActivityResult
                // under request code 1001.
                intent.putExtra("checkedPreferIds", preferIds);
                startActivityForResult(intent, 1001);
                break;
            case R.id.tv_birth_date:
                showDatePicker();
                break;
            case R.id.tv_autograph:
                break;
            case R.id.right_btn_Layout:
                submitProfile();
                break;
            case R.id.backLayout:
                leaveOrAskToSave();
                break;
            case R.id.tv_height:
                break;
            case R.id.tv_weight:
                break;
            case R.id.line_setting_phone_change:
                // Phone change is started without asking for a result, so nothing on this screen
                // changes when it returns.
                startActivity(new Intent(this, PhoneChangeActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in getLayoutId.
        BusHolder.getBus().unregister(this);
    }
}
