/*
 * About menu with three entries. One opens AboutKanxiActivity, one opens ServiceAgreementActivity,
 * and one asks the presenter to check for a newer app version. The result of that check arrives in
 * handleMessage, which compares the reported version code with the installed one. It then either
 * offers an update dialog, forced or optional, or says the app is current. The presenter comes
 * from the service lookup in initPresenter.
 */
package com.obnoro.kangxi.business.ui.setting;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.model.setting.AppVersionInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.serviceAgreement.ServiceAgreementActivity;
import com.obnoro.kangxi.business.utils.DeviceInfo;
import com.obnoro.kangxi.business.utils.UpdateManger;
import com.obnoro.kangxi.framework.util.StringUtils;

public class AboutActivity extends BasicActivity {
    private HeaderView headerView;
    private LinearLayout aboutKanxiItem;
    private LinearLayout agreementItem;
    private LinearLayout versionItem;
    private AppMessageView presenter;

    @Override
    protected void initData() {

    }
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        hideLoading();
        int what=msg.what;
        switch (what){
            case 80001003:{
                // A result without a payload returns here, after the indicator has already been
                // hidden.
                if(msg.obj==null){
                    return;
                }
                AppVersionInfo versionInfo=(AppVersionInfo) msg.obj;
                int locationVersionCode= DeviceInfo.getVersionCode(getApplication());
                // Only a strictly higher remote code offers an update. Example: remote 13 against
                // installed 12 shows a dialog, while remote 12 against installed 12 shows the
                // up-to-date toast.
                if(versionInfo.getVersionCode()>locationVersionCode){
                    UpdateManger manger=new UpdateManger(this);
                    // A mustUpdate value equal to "1" shows the forced dialog; any other value
                    // shows the optional one.
                    if(StringUtils.isEqual(versionInfo.getMustUpdate(),"1")){
                        manger.showForceUpdateDialog(versionInfo);
                    }else{
                        manger.showUpdateDialog(versionInfo);
                    }
                }else{
                    showToast(R.string.about_kanxi_version_new,Toast.LENGTH_SHORT,null);
                }

            }
            break;
            case 80001004:{
                // The failure code shows the data-failure toast.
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
        aboutKanxiItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,AboutKanxiActivity.class);
                startActivity(intent);
            }
        });
        agreementItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,ServiceAgreementActivity.class);
                startActivity(intent);
            }
        });
        versionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The indicator shown here is hidden by handleMessage when a result code arrives.
                showLoading();
                presenter.checkVersion(null);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_me;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.about);
        headerView.backImage.setImageResource(R.mipmap.back);
        aboutKanxiItem = (LinearLayout) findViewById(R.id.layout_about_kangxi);
        agreementItem = (LinearLayout) findViewById(R.id.layout_agree);
        versionItem = (LinearLayout) findViewById(R.id.layout_version);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(AppMessageView.class);
    }
}
