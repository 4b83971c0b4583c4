/*
 * Shows the signed-in user's QR code and, for users with role id 5, a second QR code for the
 * friend circle. Each image is cached as a JPEG named after the user id in the app's files
 * directory. When the file exists, Picasso loads it at once; when it is missing, an AsyncTask
 * encodes it in the background and loads it on success. Both codes carry the same QRInfo body,
 * built from a fixed code type and the user id, and differ only in the center icon and output
 * file. A failed encoding shows a toast and closes the screen.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.qr.QrCodeEncoder;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.patient.req.QRInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.io.File;
import java.util.Arrays;

public class MyScanActivity extends BasicActivity {
    /**
     * Created in findViews, so findViews has to run before bindListeners attaches it.
     */
    private BackClickListener backClickListener;
    private HeaderView headerView;
    private final String TAG = MyScanActivity.class.getSimpleName();
    //扫一扫用户二维码路径
    private String userQrPath;
    private ImageView userQrImage;
    private UserInfo userInfo;
    /**
     * Set only when the user has role id 5; FriendQrTask writes to and reads from this path.
     */
    private String friendQrPath;
    private ImageView friendQrImage;
    private final int requestCode = 1013;
    private boolean hasFriendRole = false;

    @Override
    protected void initData() {
        // Uses the image views from findViews and the cached user from storage, so both must be
        // available before this runs.
        userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // The role checks here and in the QR tasks use Arrays.binarySearch, which needs them sorted.
        if (userInfo.getRoleids() != null) Arrays.sort(userInfo.getRoleids());
        // For user id 42 this gives "<files dir>/qr_42.jpg", and the friend code below becomes
        // "<files dir>/qr_42_friend.jpg".
        userQrPath = getQrDirectory(this) + File.separator + "qr_" + userInfo.getId() + ".jpg";
        // A file left from an earlier visit is reused, so a code is encoded only when its file is
        // missing.
        if (fileExists(userQrPath)) {
            File file = new File(userQrPath);
            Picasso.with(this).load(file).into(userQrImage);
        } else {
            createUserQr();
        }

        if(userInfo.getRoleids() != null && Arrays.binarySearch(userInfo.getRoleids(),5) >= 0) {
            hasFriendRole = true;
            friendQrPath = getQrDirectory(this) + File.separator + "qr_" + userInfo.getId() + "_friend.jpg";
            if (fileExists(friendQrPath)) {
                File file = new File(friendQrPath);
                friendQrImage.setVisibility(View.VISIBLE);
                Picasso.with(this).load(file).into(friendQrImage);
            } else {
                createFriendQr();
            }
        }else {
            // INVISIBLE hides the friend image but keeps its space in the layout.
            friendQrImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(backClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_scan;
    }

    @Override
    protected void findViews() {
        //头标题
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.titleView.setText(R.string.my_scan);
        //返回事件
        backClickListener = new BackClickListener();
        userQrImage = (ImageView) findViewById(R.id.img_qr_user);
        friendQrImage = (ImageView) findViewById(R.id.img_qr_user_with_friend);
    }

    @Override
    protected void initPresenter() {

    }

    /**
     * 功能描述: 获取二维码图片文件目录
     *
     * @param context Context
     * @return path Path
     */
    private String getQrDirectory(Context context) {
        String path;
        // Uses the app's external files directory when external storage is mounted. If storage is
        // not mounted or getExternalFilesDir returns null, it falls back to internal app storage.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File SDCardDir = context.getExternalFilesDir(null);
            if (SDCardDir != null) {
                path = SDCardDir.getAbsolutePath();
            } else {
                //直接存放在内部存储中
                path = context.getFilesDir().getAbsolutePath();
            }
        } else {
            //直接存放在内部存储中
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    /**
     * 判断文件是否存在
     *
     * @param path 文件路径
     * @return 文件是否存在
     */
    private boolean fileExists(String path) {
        // Any exception during the check counts as a missing file, which makes initData generate
        // the image again.
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 功能描述: 生成用户二维码
     */
    private void createUserQr() {
        // execute runs the task once; doInBackground never reads the argument 0.
        UserQrTask userQrTask = new UserQrTask();
        userQrTask.execute(0);
    }

    private void createFriendQr(){
        FriendQrTask friendQrTask = new FriendQrTask();
        friendQrTask.execute(0);
    }
    /**
     * 用户二维码生成Task
     */
    public class UserQrTask extends AsyncTask<Integer, Integer, String> {

        /**
         * The loading shown here is hidden only on success in onPostExecute; on failure the
         * activity finishes instead.
         */
        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Role 5 users get the red icon in the center. Other users get their avatar, decoded
            // from the path returned by getAvatar, and the icon stays null when there is no avatar
            // or it cannot be decoded. Every branch writes an 800 by 800 image to userQrPath.
            Bitmap centerIcon = null;
            Boolean flag;
            QRInfo qrInfo = new QRInfo();
            qrInfo.setCodeType("yabuKangXi");
            qrInfo.setBindId(userInfo.getId());
            String qrString = qrInfo.toBody();
            if (userInfo.getRoleids() != null) {
                if (Arrays.binarySearch(userInfo.getRoleids(), 5) >= 0) {
                    /* 设置二维码中间的logo */
                    centerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_red);
                    flag = QrCodeEncoder.createQrImage(qrString, 800, 800, centerIcon, userQrPath);
                } else {
                    if (userInfo.getAvatar() != null) {
                        centerIcon = BitmapFactory.decodeFile(userInfo.getAvatar());
                    }
                    flag = QrCodeEncoder.createQrImage(qrString, 800, 800, centerIcon, userQrPath);
                }
            } else {
                if (userInfo.getAvatar() != null) {
                    centerIcon = BitmapFactory.decodeFile(userInfo.getAvatar());
                }
                flag = QrCodeEncoder.createQrImage(qrString, 800, 800, centerIcon, userQrPath);
            }
            // The Boolean travels as text and is turned back by Boolean.valueOf in onPostExecute,
            // where only "true" counts as success.
            return flag.toString();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            Boolean flag = Boolean.valueOf(result);
            if (flag) {
                hideLoading();
                File file = new File(userQrPath);
                // Loads the file just written, using the application context for Picasso.
                Picasso.with(MyScanActivity.this.getApplicationContext()).load(file).into(userQrImage);
            } else {
                showToast("二维码生成失败", Toast.LENGTH_LONG, null);
                finish();
            }
        }
    }

    /**
     * 亲友圈二维码显示Task
     */
    public class FriendQrTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Builds the same body as UserQrTask, so both codes carry the same data and differ
            // only in the friend-circle center icon.
            QRInfo qrInfo = new QRInfo();
            qrInfo.setCodeType("yabuKangXi");
            qrInfo.setBindId(userInfo.getId());
            String qrString = qrInfo.toBody();
            /* 设置二维码中间的logo */
            Bitmap centerIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.friend_circle_new_bind);
            Boolean flag = QrCodeEncoder.createQrImage(qrString, 800, 800, centerIcon, friendQrPath);
            return flag.toString();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {
            Boolean flag = Boolean.valueOf(result);
            if (flag) {
                hideLoading();
                File file = new File(friendQrPath);
                // The view is made visible here because initData leaves its visibility unchanged
                // when it starts this task.
                friendQrImage.setVisibility(View.VISIBLE);
                Picasso.with(MyScanActivity.this.getApplicationContext()).load(file).into(friendQrImage);
            } else {
                showToast("亲友圈二维码生成失败", Toast.LENGTH_LONG, null);
                finish();
            }
        }
    }
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the backLayout id finishes the screen; clicks from other views do nothing.
            switch (v.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
            }
        }
    }
}
