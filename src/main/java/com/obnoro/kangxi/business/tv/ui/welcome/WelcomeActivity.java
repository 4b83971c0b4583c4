/*
 * Builds the guide banner from four images, each with a title and subtitle in a matching color,
 * and offers two buttons into the login screens. initViews finds the views, hides the
 * questionnaire button and focuses the login button. loadData then inflates one page per image and
 * passes all the pages to the banner at once.
 */
package com.obnoro.kangxi.business.tv.ui.welcome;

import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginWithCodeActivity;
import com.obnoro.kangxi.framework.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * TV welcome screen: the guide pages and the two ways in, password login and SMS-code login.
 */
public class WelcomeActivity extends TvBasicActivity implements View.OnClickListener {

    private Button loginButton;
    private Button enrolButton;
    private Button questionButton;
    private BGABanner banner;

    /**
     * imageResIds and textColors are parallel arrays indexed by page. The loop runs over
     * imageResIds, so textColors and both string arrays need at least as many entries.
     */
    private int[] imageResIds = {
            R.mipmap.welcome1,
            R.mipmap.welcome2,
            R.mipmap.welcome3,
            R.mipmap.welcome4,
    };
    private int[] textColors = {
            R.color.yingdao_txt_color1,
            R.color.yingdao_txt_color2,
            R.color.yingdao_txt_color3,
            R.color.yingdao_txt_color4,
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
        loginButton = (Button) findViewById(R.id.btn_login);
        enrolButton = (Button) findViewById(R.id.btn_enrol);
        questionButton = (Button) findViewById(R.id.btn_question);
        banner = (BGABanner) findViewById(R.id.banner_splash_pager);
        // 问卷入口在TV上不显示
        questionButton.setVisibility(View.GONE);
        // The login button is tagged so the focus helper puts the focus on it.
        loginButton.setTag(true);
        loginButton.requestFocus();
    }

    @Override
    protected void initListeners() {
        loginButton.setOnClickListener(this);
        enrolButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void loadData() {
        Resources resources = getResources();
        String[] titles = resources.getStringArray(R.array.ying_dao_txt1);
        String[] subtitles = resources.getStringArray(R.array.ying_dao_txt2);
        // Any exception, such as a string array shorter than four, is logged. The banner then gets
        // no pages at all, because setData comes after the loop.
        try {
            List<View> views = new ArrayList<>();
            for (int i = 0; i < imageResIds.length; i++) {
                // Inflated without a parent, so the layout params set on the page's root in XML
                // are not applied.
                View view = LayoutInflater.from(this).inflate(R.layout.layout_view_image, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                // CENTER_INSIDE shows the whole picture, scaled down to fit if needed and never
                // cropped or enlarged.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                Picasso.with(this).load(imageResIds[i]).into(imageView);
                TextView titleText = (TextView) view.findViewById(R.id.txt_view1);
                TextView subtitleText = (TextView) view.findViewById(R.id.txt_view2);
                // Both texts of a page share the color at the same index as the image.
                titleText.setTextColor(resources.getColor(textColors[i]));
                subtitleText.setTextColor(resources.getColor(textColors[i]));
                titleText.setText(titles[i]);
                subtitleText.setText(subtitles[i]);
                views.add(view);
            }
            banner.setData(views);
        } catch (Exception exception) {
            AppLog.error("WelcomeActivity", exception);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(this, LoginActivity.class));
                recordActivityName(LoginActivity.class.getName());
                break;
            case R.id.btn_enrol:
                // The enrol button leads to SMS-code login, not to a separate registration screen.
                startActivity(new Intent(this, LoginWithCodeActivity.class));
                recordActivityName(LoginWithCodeActivity.class.getName());
                break;
        }
    }
}
