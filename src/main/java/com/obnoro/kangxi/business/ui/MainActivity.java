/*
 * Splash screen: it posts a job to the activity's handler that copies missing assets to external
 * storage and records the outcome under the storage key "assets_copy_to_sd", then fades in the
 * root layout. This activity is its own AnimationListener, so the end of the fade-in calls
 * openNextScreen. That method picks the next screen from the static isTvMode flag, the login state
 * from the LoginApi service and the stored "userInfo" record, starts it and finishes this
 * activity. The TV and phone branches run the same profile checks but open different activity
 * classes.
 */
package com.obnoro.kangxi.business.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.tv.ui.login.LoginDetailActivity;
import com.obnoro.kangxi.business.tv.ui.main.TvMainFragmentActivity;
import com.obnoro.kangxi.business.tv.ui.welcome.WelcomeActivity;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.main.MainFragmentActivity;
import com.obnoro.kangxi.business.utils.AssetRelease2Phone;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.IOException;

/**
 * 功能: 应用程序启动的第一个画面, 并根据登录状态和用户信息是否完整来定位到不同的页面
 */
public class MainActivity extends BasicActivity implements Animation.AnimationListener {

    /**
     * 是否是TV端运行
     */
    public static boolean isTvMode;

    /**
     * 渠道名字
     */
    public static String channelName;

    /**
     * 是否是大屏幕
     */
    public static boolean isLargeScreen;

    /**
     * Log tag
     */
    private final String logTag = "MainActivity";

    /**
     * 负责把应用的assets内容释放到手机上以便使用
     */
    private AssetRelease2Phone assetReleaser;

    /**
     * Root view of activity_main. The fade-in runs on this view, and the end of that animation
     * drives all navigation.
     */
    private RelativeLayout rootLayout;

    /**
     * Controller
     */
    private LoginApi loginController;

    @Override
    protected int getLayoutId() {
        // Reads the static isTvMode as it stands when the layout is requested. Landscape is forced
        // only if the flag is already true here; otherwise the activity keeps its declared
        // orientation.
        if (isTvMode) {
            //设置当前Activity为横屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        // 将assets目录下的资源文件释放到外部存储设备上, 以便于在应用后面的执行过程中使用
        assetReleaser = new AssetRelease2Phone(this);
        // With no handler, no copy is attempted and this run never writes "assets_copy_to_sd", so
        // the key may be missing rather than false.
        if (getHandler() != null) {
            // The copy is posted to the handler's looper instead of running inline, so initData
            // returns and the fade-in starts without waiting for the copy.
            getHandler().post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Only a true return stores true. Both a false return and an IOException
                        // store false.
                        if (assetReleaser.copyMissingAssets()) {
                            StorageManager.getInstance().getStorage().put("assets_copy_to_sd", true);
                        } else {
                            AppLog.info(logTag, "                                                           \u65e0\u6cd5\u83b7\u5f97\u6269\u5c55\u5b58\u50a8");
                            StorageManager.getInstance().getStorage().put("assets_copy_to_sd", false);
                        }
                    } catch (IOException e) {
                        StorageManager.getInstance().getStorage().put("assets_copy_to_sd", false);
                        e.printStackTrace();
                        AppLog.info(logTag, " 复制assets到内存IO错误");
                    }
                }
            });
        }
        // Navigation begins only when the fade-in ends, so rootLayout must already be set by
        // findViews before this runs.
        startFadeIn();
    }

    /**
     * 初始化UI界面元素
     */
    @Override
    protected void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_main_layout_root);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initPresenter() {
        // loginController must be set before the animation ends, because openNextScreen
        // uses it without a null check.
        this.loginController = super.getService(LoginApi.class);
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // Navigation is driven only by the end of the fade-in. The start and repeat callbacks are
        // empty.
        openNextScreen();
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    /**
     * Picks the destination in a fixed order. A user who is not logged in goes to the welcome
     * screen. A logged-in user with an empty name, empty birthday, missing physiology, empty
     * height or empty weight goes to the detail screen to complete the profile. Only a complete
     * profile reaches the main screen. For example, a logged-in user with name, birthday and
     * height set but an empty weight lands on LoginDetailActivity.
     */
    private void openNextScreen() {
        Intent intent;
        if(isTvMode){
            if (!this.loginController.isLoggedIn()) { // 没有登录, 转到欢迎界面
                intent = new Intent(this, WelcomeActivity.class);
            } else { // 已经登录, 转到主界面
                // A logged-in user is expected to have "userInfo" in storage; if it is missing,
                // userInfo is null and getPhysiology throws.
                UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
                PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
                // 如果用户信息不完整，则进入补充用户信息界面
                if (StringUtils.isEmpty(userInfo.getName())) {
                    intent = new Intent(this, LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(userInfo.getBirthday())) {
                    intent = new Intent(this, LoginDetailActivity.class);
                } else if (physiologyInfo == null) {
                    intent = new Intent(this, LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(physiologyInfo.getHeight())) {
                    intent = new Intent(this, LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(physiologyInfo.getWeight())) {
                    intent = new Intent(this, LoginDetailActivity.class);
                } else {
                    intent = new Intent(this, TvMainFragmentActivity.class);
                }
                // 注册推送
                CommonUtils.registerPushAlias(this);
            }
        }else{
            if (!this.loginController.isLoggedIn()) { // 没有登录, 转到欢迎界面
                // The phone welcome and detail activities share simple names with the TV classes
                // imported above, so the fully qualified names select the phone versions.
                intent = new Intent(this, com.obnoro.kangxi.business.ui.welcome.WelcomeActivity.class);
            } else { // 已经登录, 转到主界面
                UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
                PhysiologyInfo physiologyInfo = userInfo.getPhysiology();
                // 如果用户信息不完整，则进入补充用户信息界面
                if (StringUtils.isEmpty(userInfo.getName())) {
                    intent = new Intent(this, com.obnoro.kangxi.business.ui.login.LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(userInfo.getBirthday())) {
                    intent = new Intent(this, com.obnoro.kangxi.business.ui.login.LoginDetailActivity.class);
                } else if (physiologyInfo == null) {
                    intent = new Intent(this, com.obnoro.kangxi.business.ui.login.LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(physiologyInfo.getHeight())) {
                    intent = new Intent(this, com.obnoro.kangxi.business.ui.login.LoginDetailActivity.class);
                } else if (StringUtils.isEmpty(physiologyInfo.getWeight())) {
                    intent = new Intent(this, com.obnoro.kangxi.business.ui.login.LoginDetailActivity.class);
                } else {
                    intent = new Intent(this, MainFragmentActivity.class);
                }
                // 注册推送
                CommonUtils.registerPushAlias(this);
            }
        }


        MainActivity.this.startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        MainActivity.this.finish(); // 销毁本Activity
    }

    private void startFadeIn() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_fadein);
        // The listener is attached before the animation starts so that onAnimationEnd reaches this
        // activity when the fade completes.
        animation.setAnimationListener(this);
        rootLayout.startAnimation(animation);

    }
}
