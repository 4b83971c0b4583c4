/*
 * Shows a four-page guide banner above buttons that open the login, code-login and question flows.
 * The BasicActivity hooks fill the screen in. findViews binds the views and queues a one-time
 * focus grab for the login button. bindListeners attaches one shared click listener to the three
 * buttons, and initData loads the page texts, hides the question button and builds the banner.
 * Each banner page pairs an image with a title and subtitle taken by the same index from parallel
 * arrays.
 */
package com.obnoro.kangxi.business.ui.welcome;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep1Activity;
import com.obnoro.kangxi.business.ui.login.LoginWithCodeActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BasicActivity {
    /**
     * Passed to the base class checkPermissions from onResume, so the check repeats each time the
     * activity returns to the foreground.
     */
    static final String[] requiredPermissions = {
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };

    private Button loginButton;
    private Button enrolButton;
    private Button questionButton;
    private BGABanner banner;

    private int[] imageResIds;
    private String[] titles;
    private String[] subtitles;
    /**
     * One color per page; its four entries line up with the four images, so a page index from 0 to
     * 3 selects both.
     */
    private int[] textColors = {
            R.color.yingdao_txt_color1,
            R.color.yingdao_txt_color2,
            R.color.yingdao_txt_color3,
            R.color.yingdao_txt_color4,
    };
    private ButtonClickListener clickListener;

    /**
     * Maps each button id to its target activity; any other id returns early, so startActivity
     * never receives a null intent.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.btn_login:
                    intent = new Intent(WelcomeActivity.this, LoginActivity.class);
                    break;
                case R.id.btn_enrol:
                    intent = new Intent(WelcomeActivity.this, LoginWithCodeActivity.class);
                    break;
                case R.id.btn_question:
                    intent = new Intent(WelcomeActivity.this, LoginQuestionStep1Activity.class);
                    break;
                default:
                    return;
            }
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void findViews() {
        loginButton = ((Button) findViewById(R.id.btn_login));
        enrolButton = (Button) findViewById(R.id.btn_enrol);
        questionButton = (Button) findViewById(R.id.btn_question);
        banner = (BGABanner) findViewById(R.id.banner_splash_pager);

        // The listener hangs off the mask's tree observer, which fires after a layout pass, so
        // focus is requested once the views have been laid out.
        final LinearLayout focusMask = (LinearLayout) findViewById(R.id.ly_focus_mask);
        focusMask.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // 首次布局完成后让登录按钮获取焦点，只执行一次
            @Override
            public void onGlobalLayout() {
                CommonUtils.requestFocusIfNeeded(loginButton);
                loginButton.requestFocus();
                // Removing the listener with this stops it, so later layout passes do not keep
                // pulling focus back to the login button.
                focusMask.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void bindListeners() {
        // One listener instance serves all three buttons and tells them apart by view id.
        clickListener = new ButtonClickListener();
        loginButton.setOnClickListener(clickListener);
        enrolButton.setOnClickListener(clickListener);
        questionButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initData() {
        // Needs findViews to have run first, because questionButton is used below.
        Resources resources = getResources();
        titles = resources.getStringArray(R.array.ying_dao_txt1);
        subtitles = resources.getStringArray(R.array.ying_dao_txt2);

        imageResIds = new int[]{
                R.mipmap.welcome1,
                R.mipmap.welcome2,
                R.mipmap.welcome3,
                R.mipmap.welcome4,
        };

        // The question button stays hidden, so its click branch cannot be reached by tapping on
        // this screen.
        questionButton.setVisibility(View.GONE);
        initBanner();
    }

    private void bindGuideText(TextView titleText, TextView subtitleText, int page) {
        // Color and text for the page come from parallel arrays; a shorter titles or subtitles array
        // throws and is caught in initBanner, leaving the banner without data.
        titleText.setTextColor(getResources().getColor(textColors[page]));
        subtitleText.setTextColor(getResources().getColor(textColors[page]));
        titleText.setText(titles[page]);
        subtitleText.setText(subtitles[page]);
    }

    private void initBanner() {
        try {
            // 每张引导图配两行文字，作为轮播页
            List<View> views = new ArrayList<>();
            // The page count follows imageResIds; for i = 3, the fourth image, color, title and
            // subtitle are used.
            for (int i = 0; i < imageResIds.length; i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.layout_view_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Picasso loads the drawable resource into the view asynchronously.
                Picasso.with(this).load(imageResIds[i]).into(imageView);
                bindGuideText(((TextView) view.findViewById(R.id.txt_view1)), ((TextView) view.findViewById(R.id.txt_view2)), i);
                views.add(view);
            }
            // Pages built before a failure are discarded too, since the list is handed to the
            // banner only here, after every page is complete.
            banner.setData(views);
        } catch (Exception exception) {
            AppLog.error("WelcomeActivity", exception);
        }
    }

    @Override
    protected void initPresenter() {
        // 首页无需处理
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        super.checkPermissions(requiredPermissions, true);
    }
}
