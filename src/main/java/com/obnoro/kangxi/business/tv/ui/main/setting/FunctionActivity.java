/*
 * A TV settings screen that offers five actions: clearing the download cache, opening the BLE
 * heart-rate device screen, opening the password reset screen, logging out, and toggling a Borg
 * switch that is stored under the key "borg_set". initPresenter fetches the login and cache
 * services. initData binds the views and attaches one shared click listener that dispatches on
 * view id. Clearing the cache is guarded by the cacheClearing flag, which is set when the user
 * confirms the dialog and cleared only when state message 80001026 arrives in handleStateMessage.
 * Logout and cache clearing both go through a confirmation dialog first.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.cache.AppMessageView;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.tv.ui.healthdevice.TvBLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.tv.ui.login.LoginActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

/**
 * 应用功能页面
 */
public class FunctionActivity extends TvBasicActivity
{

  private LoginApi accountService;
  private AppMessageView cacheService;
  private ImageView borgImage;
  private TextView borgText;

  /**
   * Checked in confirmClearDownloads before the clear-cache dialog is built; the dialog does not
   * appear unless checkPermissions returns true for this set.
   */
  static final String[] storagePermissions =
    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE
    , Manifest.permission.READ_EXTERNAL_STORAGE, };

  @Override
  protected void initPresenter()
  {
    // accountService is used only by the logout confirmation, and cacheService only by the
    // clear-cache confirmation.
    accountService =
      getService(LoginApi.class);
    cacheService =
      getService(AppMessageView.class);

  }

  @Override
  protected void initViews()
  {

  }

  /**
   * 设置borg开关描述
   */
  private void showBorgSwitchState(){
    // Draws the stored state without changing it: true shows the highlighted icon and main color,
    // anything else shows the normal icon and white. It then writes the same value back, so
    // whatever getBoolean returned is stored explicitly.
    if(StorageManager.getInstance().getStorage(getApplicationContext()).getBoolean("borg_set")){
      borgImage.setBackground(getResources().getDrawable(R.mipmap.icon_lecture));
      borgText.setTextColor(getResources().getColor(R.color.maincolor));
      borgText.setText("Borg开关已开启");
      StorageManager.getInstance().getStorage(getApplicationContext()).put("borg_set", true);
    }else{
      borgImage.setBackground(getResources().getDrawable(R.mipmap.icon_lecture_normal));
      borgText.setTextColor(getResources().getColor(R.color.white));
      borgText.setText("Borg开关已关闭");
      StorageManager.getInstance().getStorage(getApplicationContext()).put("borg_set", false);
    }
  }

  /**
   * borg开关
   */
  private void toggleBorgSwitch(){
    // Inverts the stored flag. The current value true leads to the "off" visuals and stores false;
    // otherwise it leads to the "on" visuals and stores true.
    if(StorageManager.getInstance().getStorage(getApplicationContext()).getBoolean("borg_set")){
      borgImage.setBackground(getResources().getDrawable(R.mipmap.icon_lecture_normal));
      borgText.setTextColor(getResources().getColor(R.color.white));
      borgText.setText("Borg开关已关闭");
      StorageManager.getInstance().getStorage(getApplicationContext()).put("borg_set", false);
    }else{
      borgImage.setBackground(getResources().getDrawable(R.mipmap.icon_lecture));
      borgText.setTextColor(getResources().getColor(R.color.maincolor));
      borgText.setText("Borg开关已开启");
      StorageManager.getInstance().getStorage(getApplicationContext()).put("borg_set", true);
    }
  }

  @Override
  protected void initData()
  {
    LinearLayout psw=(LinearLayout)findViewById(R.id.tv_ll_password);
    LinearLayout clear=(LinearLayout)findViewById(R.id.tv_ll_clear);
    final LinearLayout logout=(LinearLayout)findViewById(R.id.tv_ll_logout);
    final LinearLayout ble=(LinearLayout)findViewById(R.id.tv_ll_ble);
    LinearLayout show_brog=(LinearLayout)findViewById(R.id.tv_ll_show_brog);
    // borgImage and borgText must be bound before showBorgSwitchState runs below, because it
    // dereferences both.
    borgImage = (ImageView)findViewById(R.id.borg_img);
    borgText = (TextView)findViewById(R.id.borg_txt);
    // Runs once after the first layout pass to give initial focus to the BLE item, then
    // unregisters itself so that later layout passes do not pull focus back there.
    logout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        ble.requestFocus();
        logout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
    View.OnClickListener listener=new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        switch (view.getId()){
          case R.id.tv_ll_clear:
            // A click during an unfinished clear is dropped. The flag stays true from the dialog's
            // confirm until handleStateMessage resets it.
            if(cacheClearing){
              return;
            } else{
              confirmClearDownloads();
            }
            break;
          case R.id.tv_ll_ble:
            Intent bleScanActivityIntent =
                    new Intent(FunctionActivity.this, TvBLEHeartRateDeviceActivity.class);
            startActivity(bleScanActivityIntent);
            break;
          case R.id.tv_ll_password:
            Intent intent=new Intent(FunctionActivity.this, ResetPaswordByCodeActivity.class);
            startActivity(intent);
            break;
          case R.id.tv_ll_logout:
            confirmLogout();
            break;
          case R.id.tv_ll_show_brog:
            // After toggling, control falls into default, which only breaks.
            toggleBorgSwitch();
          default:
            break;
        }
      }
    };
    // Renders the persisted Borg state before any click can toggle it.
    showBorgSwitchState();
    clear.setOnClickListener(listener);
    psw.setOnClickListener(listener);
    logout.setOnClickListener(listener);
    ble.setOnClickListener(listener);
    show_brog.setOnClickListener(listener);
  }

  /**
   * 确认是否退出登录
   */
  private void confirmLogout(){
    // Dismissing by tapping outside is allowed; only the positive button logs out and opens the
    // login screen.
    CustomDialog.Builder builder = new CustomDialog.Builder(this);
    builder.setCancelable(true);
    builder.setTitle(R.string.logout_dialog_title);
    builder.setMessage(R.string.logout_dialog_confirmation);
    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The user is logged out before the login screen opens.
        accountService.logout();
        Intent intent = new Intent(FunctionActivity.this, LoginActivity.class);
        startActivity(intent);
        recordActivityName(LoginActivity.class.getName());
        dialog.dismiss();
      }
    });
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.build().show();
  }

  private void confirmClearDownloads(){
    // The method returns without showing anything when the storage permissions are not granted.
    if (!super.checkPermissions(storagePermissions, false)){
      return;
    }
    CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
    dialogBuilder.setCancelable(true);
    dialogBuilder.setTitle(R.string.del_download_title);
    dialogBuilder.setMessage(R.string.del_download_content);
    dialogBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which){
        // The flag is raised before the clear is started, so repeated clicks are ignored from this
        // point on. If message 80001026 never arrives, the clear item stays inert for the life of
        // this activity.
        cacheClearing=true;
        cacheService.clearDownloadCache();
        dialog.dismiss();
      }
    });
    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
      @Override
      public void onClick(DialogInterface dialog, int which){
        dialog.dismiss();
      }
    });
    dialogBuilder.build().show();
  }

  /**
   * Shared between the click listener, the dialog's confirm handler and handleStateMessage; it
   * starts false.
   */
  private boolean cacheClearing=false;

  @Override
  protected void loadData()
  {

  }

  @Override
  protected void handleStateMessage(Message message){
    super.handleStateMessage(message);
    switch (message.what){
      // Only this message code resets the clear guard; every other code is left to the base class
      // alone.
      case 80001026:
        cacheClearing=false;
        break;
    }
  }

  @Override
  protected void initListeners()
  {

  }

  @Override
  protected int getLayoutResId()
  {
    return R.layout.activity_app_function;
  }

}
