/*
 * Hosts a blood-sugar curve fragment and a detail fragment in one container and switches between
 * them with hide/show fragment transactions. Each show method opens its own transaction, hides
 * whichever fragments already exist, creates and adds the requested one only on first use, then
 * shows it and commits. initData builds both fragments up front and then clicks the curve radio
 * button so the curve view ends up visible. Tapping the detail button also writes a "go_history"
 * flag to shared storage. The share button packs fixed texts and a generated image path and hands
 * them to the base class.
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
import com.obnoro.kangxi.business.ui.healthBank.celiang.XueTangMingXiFragment;
import com.obnoro.kangxi.business.ui.healthBank.celiang.XueTangTuFragment;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 血糖测量
 */
public class XtCeLiangActivity extends BasicFragmentActivity implements View.OnClickListener {

   /**
    * These views are looked up in initViews and get this activity as click listener in
    * initListeners; they stay null until initViews has run.
    */
   private RadioButton quXianTuButton;
   private RadioButton miXiJiLuButton;
   private ImageView backImage;
   private TextView shareButton;


   /**
    * Both fields start null and are each created once, on their first show call; after that the
    * same instance is only hidden or shown, so its view state survives tab switches.
    */
   private XueTangTuFragment xueTangTuFragment;
   private XueTangMingXiFragment xueTangMingXiFragment;

   @Override
   protected void initPresenter() {

   }

   /**
    * The null check lets hideAllFragments run before either fragment exists, as happens on the
    * very first show call.
    */
   private void hideFragment(FragmentTransaction ft, Fragment fragment) {
      if (fragment != null) {
         ft.hide(fragment);
      }
   }

   public void hideAllFragments(FragmentTransaction ft) {

      hideFragment(ft, xueTangTuFragment);
      hideFragment(ft, xueTangMingXiFragment);
   }

   /**
    * Commits the transaction, so every hide or add has to be queued on ft before this call, and ft
    * cannot be reused afterwards.
    */
   public void showFragment(FragmentTransaction ft, Fragment fragment) {
      ft.show(fragment);
      ft.commit();
   }

   /**
    * The steps run in a fixed order inside one transaction: hide whatever exists, add the curve
    * fragment to fragmentContent only if it is still null, then show it and commit.
    */
   public void showCurveFragment() {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      hideAllFragments(ft);
      if (xueTangTuFragment == null) {
         xueTangTuFragment = XueTangTuFragment.newInstance();
         ft.add(R.id.fragmentContent, xueTangTuFragment);
      }
      showFragment(ft, xueTangTuFragment);
   }

   public void showDetailFragment() {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      hideAllFragments(ft);
      if (xueTangMingXiFragment == null) {
         xueTangMingXiFragment = XueTangMingXiFragment.newInstance();
         ft.add(R.id.fragmentContent, xueTangMingXiFragment);
      }
      showFragment(ft, xueTangMingXiFragment);
   }

   @Override
   public void onClick(View view) {

      switch (view.getId()) {
         case R.id.qu_xian_tu:
            showCurveFragment();
            break;
         case R.id.mi_xi_ji_lu:
            // Stores the integer 1 under "go_history" every time the detail tab is tapped, before
            // the switch happens.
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
        // The image path is produced by a ShareImageBuilder built from this activity, and the
        // filled content goes to the base class shareContent.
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

      // After these two calls both fragments are in the container and the detail fragment is the
      // visible one.
      showCurveFragment();
      showDetailFragment();

      // index is fixed at 0, so the curve button is chosen; performClick reaches onClick only if
      // initListeners has already registered this activity, and then it switches back to the curve
      // fragment.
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
