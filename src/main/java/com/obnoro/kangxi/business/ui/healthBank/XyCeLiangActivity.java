/*
 * Mirrors the blood-sugar measuring screen for blood pressure, with a pressure curve fragment and
 * a detail fragment sharing one fragmentContent container. A show method hides any existing
 * fragment, creates and adds the requested one only the first time, then shows it and commits, all
 * in one transaction. On startup both fragments are built and the curve button is clicked
 * programmatically, so the curve is what the user sees first. The detail tab also stores a
 * "go_history" flag, the back image finishes the activity, and the share button passes fixed texts
 * plus a generated image path to the base class.
 */
package com.obnoro.kangxi.business.ui.healthBank;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.healthBank.celiang.XueYaMingXiFragment;
import com.obnoro.kangxi.business.ui.healthBank.celiang.XueYaTuFragment;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 血压测量
 */
public class XyCeLiangActivity extends BasicFragmentActivity implements View.OnClickListener {

    /**
     * Filled by initViews from the activity_ce_liang layout and registered as click sources in
     * initListeners; null before initViews runs.
     */
    private RadioButton quXianTuButton;
    private RadioButton miXiJiLuButton;
    private ImageView backImage;
    private TextView shareButton;


    /**
     * Each fragment is created once, on its first show call, and is afterwards only hidden or
     * shown, so its state is kept across tab changes.
     */
    private XueYaTuFragment xueYaTuFragment;
    private XueYaMingXiFragment xueYaMingXiFragment;

    @Override
    protected void initPresenter() {

    }

    /**
     * Lets hideAllFragments run safely while one or both fragment fields are still null.
     */
    private void hideFragment(FragmentTransaction ft, Fragment fragment) {
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    public void hideAllFragments(FragmentTransaction ft) {

        hideFragment(ft, xueYaTuFragment);
        hideFragment(ft, xueYaMingXiFragment);
    }

    /**
     * Commits ft, so hides and adds for this switch must already be queued on it; the transaction
     * is used up after this call.
     */
    public void showFragment(FragmentTransaction ft, Fragment fragment) {
        ft.show(fragment);
        ft.commit();
    }

    /**
     * Hides first, then adds the curve fragment only while the field is still null, then shows and
     * commits, so there is never more than one curve instance in the container.
     */
    public void showCurveFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);
        if (xueYaTuFragment == null) {
            xueYaTuFragment = XueYaTuFragment.newInstance();
            ft.add(R.id.fragmentContent, xueYaTuFragment);
        }
        showFragment(ft, xueYaTuFragment);
    }

    public void showDetailFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideAllFragments(ft);
        if (xueYaMingXiFragment == null) {
            xueYaMingXiFragment = XueYaMingXiFragment.newInstance();
            ft.add(R.id.fragmentContent, xueYaMingXiFragment);
        }
        showFragment(ft, xueYaMingXiFragment);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.qu_xian_tu:
                showCurveFragment();
                break;
            case R.id.mi_xi_ji_lu:
                // The value 1 is stored under "go_history" on each tap of the detail tab, before
                // the switch.
                StorageManager.getInstance().getStorage().put("go_history", 1);
                showDetailFragment();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.btn_share:
                share();
                break;
            default:
                break;
        }
    }
    private void share(){
        ShareTool.ShareContent content=new ShareTool.ShareContent();
        content.setTitle( "康兮运动，您的运动健康专家");
        content.setUrl("http://share.example/");
        content.setText( "健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，" +
                "享受运动健康生活，传播运动健康生活方式！");
        // Image path built by ShareImageBuilder for this activity; shareContent in the base class
        // receives the filled content.
        content.setImagePath(new ShareImageBuilder(this).build(this));
        super.shareContent(this, content);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ce_liang;
    }

    @Override
    protected void initViews() {
        quXianTuButton = (RadioButton) findViewById(R.id.qu_xian_tu);
        miXiJiLuButton = (RadioButton) findViewById(R.id.mi_xi_ji_lu);
        backImage = (ImageView) findViewById(R.id.back);
        shareButton = (TextView) findViewById(R.id.btn_share);
    }

    @Override
    protected void initData() {

        // These two calls put both fragments into the container; the second leaves the detail
        // fragment visible.
        showCurveFragment();
        showDetailFragment();

        // With index fixed at 0 the curve button is selected; its performClick calls onClick only
        // if initListeners has already set this activity as listener, and then the curve fragment
        // becomes visible again.
        int index=0;
        RadioButton selectBtn=null;
        switch (index){
            case 0:
                selectBtn=quXianTuButton;
                break;
            case 1:
                selectBtn=miXiJiLuButton;
                break;
        }
        if(selectBtn!=null){
            selectBtn.performClick();
        }
    }

    @Override
    protected void initListeners() {
        quXianTuButton.setOnClickListener(this);
        miXiJiLuButton.setOnClickListener(this);
        backImage.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
