/*
 * Shows the app's description, installed version, phone number and email. findViews fills the
 * version line from the installed version name. initData asks the presenter to load the about
 * information, so initPresenter must have set the presenter first. handleMessage then fills the
 * text views from the result, or shows a failure toast.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.setting.AppAboutInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutKanxiActivity extends BasicActivity{
    private AppMessageView presenter;
    private HeaderView headerView;
    private TextView versionText;
    private TextView aboutText;
    private TextView telText;
    private TextView emailText;
    private String url;
    @Override
    protected void initData() {
        presenter.loadAbout();
    }
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        int what=msg.what;
        switch (what){
            case 80001005:{
                // A null payload leaves the views unchanged; the loading indicator is still hidden
                // at the end.
                AppAboutInfo info=(AppAboutInfo) msg.obj;
                if(info!=null){
                    // strip HTML tags from the content
                    String regEx = "<[^>]+>";
                    // Every tag is removed, but entities are left as they are. Example: "<p>A
                    // &amp; <b>B</b></p>" becomes "A &amp; B".
                    Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE);
                    Matcher matcher = pattern.matcher(info.getContent());
                    String content = matcher.replaceAll("");
                    url = info.getContentUrl();
                    aboutText.setText(content);
                    // Shows the label alone when the email is empty, otherwise the label followed
                    // directly by the email with no separator. The phone line below follows the
                    // same rule.
                    emailText.setText(StringUtils.isEmpty(info.getEmail())? getResources().getString(R.string.about_email_cooperation) :getResources().getString(R.string.about_email_cooperation)+info.getEmail());
                    telText.setText(StringUtils.isEmpty(info.getTel())? getResources().getString(R.string.about_phone_connection) :getResources().getString(R.string.about_phone_connection)+info.getTel());
                }

            }
            break;
            case 80001006:{
                showToast(R.string.about_data_fail,Toast.LENGTH_SHORT,null);
            }
            break;
            default:
                break;
        }
        hideLoading();
    }


    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_kanxi;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.about_kanxi);
        headerView.backImage.setImageResource(R.mipmap.back);
        aboutText = (TextView) findViewById(R.id.tv_about);
        versionText = (TextView) findViewById(R.id.tv_version);
        telText = (TextView) findViewById(R.id.tv_tel);
        emailText = (TextView) findViewById(R.id.tv_email);
        // The version line is the label string followed directly by the installed version name.
        versionText.setText(getResources().getString(R.string.about_kanxi_new_version)+ DeviceInfo.getVersionName(getApplication()));
    }

    @Override
    protected void initPresenter() {
        presenter = getService(AppMessageView.class);
    }
}
