/*
 * Shows the signed-in user's own QR code and lets them scan another code to bind a patient.
 * initData reads the stored userInfo and shows a cached image for that user if one exists.
 * Otherwise it runs QrGenerateTask, which encodes a QRInfo body into an 800 by 800 image on a
 * background thread and shows it when done. Tapping the scan text opens MipcaActivityCapture with
 * request code 1. onActivityResult parses the returned text as a QRInfo and sends a bind request
 * through FriendPresenter, and handleCommonMessage shows a toast on code 160001021.
 */
package com.obnoro.kangxi.business.ui.patient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.qr.QrCodeEncoder;
import com.obnoro.kangxi.business.data.patient.FriendPresenter;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.patient.BindPatientReq;
import com.obnoro.kangxi.business.model.patient.req.QRInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.setting.MipcaActivityCapture;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.io.File;
import java.util.Arrays;

/**
 * @Description 添加患者页面
 */
public class SearchPatientActivity extends BasicActivity {

    private final String tag = SearchPatientActivity.class.getSimpleName();

    private HeaderView headerView;
    private ClickHandler clickListener;
    private FriendPresenter presenter;
    private ImageView qrImageView;
    private TextView scanTextView;

    /**
     * Full path of this user's QR image. It is set in initData before QrGenerateTask runs, and the
     * task both writes and reads it.
     */
    private String qrPath;
    /**
     * Read from StorageManager under the key userInfo in initData; QrGenerateTask reads its id,
     * role ids and avatar.
     */
    private UserInfo userInfo;

    /**
     * Returns the directory where QR code file is stored.
     *
     * @param context The Android context
     * @return QR code directory path
     */
    private String getQrDirectory(Context context) {
        // Uses the app's external files directory only when external storage is mounted and that
        // directory is available; otherwise it falls back to the internal files directory.
        String state = android.os.Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File mediaDir = context.getExternalFilesDir(null);
            if (mediaDir != null) {
                return mediaDir.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Checks whether QR code file exists. If file does not exist or if the check fails,
     * function returns false.
     *
     * @param path Path of the QR code file
     * @return true if QR code file exists, false otherwise.
     */
    private boolean fileExists(String path) {
        // Any exception while checking, such as a SecurityException, counts as a missing file,
        // which makes initData generate a new image.
        try {
            File file = new File(path);
            if (!file.exists()) return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Generates QR code image.
     */
    private void generateQrCode() {
        // Runs asynchronously, and the image appears later through onQrGenerated. The argument 0
        // is not read by the task.
        new QrGenerateTask().execute(0);
    }

    @Override
    protected void initData() {
        userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // The QR task's role check uses Arrays.binarySearch, which needs the role ids sorted.
        if (userInfo.getRoleids() != null) Arrays.sort(userInfo.getRoleids());
        // One file per user id, so id 42 gives qr_42.jpg in that directory. An existing file is
        // shown as it is and never regenerated here.
        qrPath = getQrDirectory(this) + File.separator + "qr_" + userInfo.getId() + ".jpg";
        if (fileExists(qrPath)) {
            File file = new File(qrPath);
            Picasso.with(this).load(file).into(qrImageView);
        } else {
            //生成二维码
            generateQrCode();
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            //绑定患者成功
            case 160001021:
                // Only this code is handled here; every other code goes only to the base class.
                showToast("绑定成功", 1, null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void bindListeners() {
        //返回
        headerView.backLayout.setOnClickListener(clickListener);

        //扫描二维码
        scanTextView.setOnClickListener(clickListener);

        headerView.rightBtnLayout.setOnClickListener(clickListener);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_patient_search;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.titleView.setText(R.string.patient_add);

        clickListener = new ClickHandler();
        qrImageView = (ImageView) findViewById(R.id.img_qr_user);
        scanTextView = (TextView) findViewById(R.id.txt_open_scan);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(FriendPresenter.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The capture screen returns the scanned text under result_for_qr_code, and it
                    // is parsed below as JSON for QRInfo.
                    String msg = data.getStringExtra("result_for_qr_code");
                    try {
                        Gson gson = new Gson();
                        // Malformed JSON, a missing codeType, a non-numeric bindId or a null data
                        // intent all throw and end in the catch below with the same toast.
                        QRInfo qrInfo = gson.fromJson(msg, QRInfo.class);
                        if (qrInfo.getCodeType().equals("yabuKangXi")) {
                            int bindId = Integer.parseInt(qrInfo.getBindId());
                            // A negative bindId is dropped without any message.
                            if (bindId < 0) {
                                return;
                            } else {
                                BindPatientReq req = new BindPatientReq();
                                // The doctor id is read again from storage instead of from
                                // userInfo, and it must parse as an int.
                                req.setDoctorid(Integer.parseInt(((UserInfo) StorageManager.getInstance().getStorage()
                                        .get("userInfo")).getId()));
                                req.setUserid(bindId);
                                presenter.bindPatient(req);
                                return;
                            }
                        } else {
                            showToast("该二维码不正确", 1, null);
                            return;
                        }
                    } catch (Exception ex) {
                        showToast("该二维码不正确", 1, null);
                        return;
                    }
                }
        }
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super.onBackPressed so the caller receives it; the header back
        // button sets the same result.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        this.finish();
    }

    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Clicks on views with any other id reach the default case and do nothing.
            switch (view.getId()) {
                case R.id.txt_open_scan:
                    Intent openCameraIntent = new Intent();
                    openCameraIntent.setClass(SearchPatientActivity.this,
                            MipcaActivityCapture.class);
                    openCameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(openCameraIntent, 1);
                    break;
                case R.id.backLayout:
                    SearchPatientActivity.this.setResult(Activity.RESULT_OK);
                    SearchPatientActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The result travels as the string form of a boolean. doInBackground returns true or false,
     * and onPostExecute hands it to onQrGenerated on the main thread.
     */
    public class QrGenerateTask extends AsyncTask<Integer, Integer, String> {

        /**
         * Runs on the background thread. codeType yabuKangXi is the same value that
         * onActivityResult accepts when a code is scanned.
         */
        protected String generateQrBitmap(Integer... params) {
            QRInfo qrInfo = new QRInfo();
            qrInfo.setCodeType("yabuKangXi");
            qrInfo.setBindId(userInfo.getId());

            String body = qrInfo.toBody();
            boolean result = false;
            if (userInfo.getRoleids() != null) {
                // The role ids were sorted in initData. A user with role 5 gets the fixed icon_red
                // image in the centre instead of their avatar.
                if (Arrays.binarySearch(userInfo.getRoleids(), 5) >= 0) {
                    // Role ids were sorted in initData, which binarySearch needs to give a correct
                    // answer.
                    result = QrCodeEncoder.createQrImage(body, 800, 800, BitmapFactory.decodeResource(getResources(), R
                            .mipmap.icon_red), qrPath);
                } else {
                    Bitmap head = null;
                    if (userInfo.getAvatar() != null) {
                        // The avatar is treated as a local file path. decodeFile returns null when
                        // it cannot read the file, and the encoder then receives a null bitmap.
                        head = BitmapFactory.decodeFile(userInfo.getAvatar());
                    }
                    result = QrCodeEncoder.createQrImage(body, 800, 800, head, qrPath);
                }
            } else {
                // Without role ids, the avatar is used just as for a user without role 5.
                Bitmap head = null;
                if (userInfo.getAvatar() != null) {
                    head = BitmapFactory.decodeFile(userInfo.getAvatar());
                }
                result = QrCodeEncoder.createQrImage(body, 800, 800, head, qrPath);
            }
            return String.valueOf(result);
        }

        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts.
            showLoading();
        }

        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        protected void onProgress(Integer... values) {
        }

        protected void onQrGenerated(String result) {
            // On failure, the toast is shown and the screen closes.
            if (Boolean.valueOf(result)) {
                hideLoading();
                File file = new File(qrPath);
                // Picasso loads the newly written file into the QR image view.
                Picasso.with(getApplicationContext()).load(file).into(qrImageView);
            } else {
                showToast("二维码生成失败", 1, null);
                SearchPatientActivity.this.finish();
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return generateQrBitmap(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onQrGenerated(result);
        }
    }
}
