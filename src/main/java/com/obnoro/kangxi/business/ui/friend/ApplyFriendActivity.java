/*
 * Lets the signed-in user send a friend request to the user whose uid came in the launching
 * intent, with an optional message and remark. findViews creates the views and one shared click
 * listener, and bindListeners attaches that listener to the back and send controls. initData reads
 * the stored user to build a default message hint. Pressing send packs the uid and text into an
 * ApplyFriendReq for the FriendCircleContract presenter. The reply comes back through
 * handleCommonMessage, which closes the screen on success or turns a failure result code into a
 * toast.
 */
package com.obnoro.kangxi.business.ui.friend;

import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.req.ApplyFriendReq;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * ApplyFriendActivity:
 * Description: 申请加好友界面
 */
public class ApplyFriendActivity extends BasicActivity {

    private HeaderView headerView; //标题栏
    private ApplyFriendClickListener clickListener;
    private FriendCircleContract presenter;
    private TextView sendButton; //发送按钮
    private EditText messageEdit;  //留言输入框
    private EditText relationEdit;  //备注
    private UserInfo userInfo;  //当前用户信息对象
    private int friendUid;  //亲友Id
    private final String tag = ApplyFriendActivity.class.getSimpleName();
    @Override
    protected void initData() {
        // Reads the user object cached under the "userInfo" key; the hint set below writes to
        // messageEdit, so findViews must already have assigned it.
        userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // -1 is kept when the intent has no "uid" extra, and that value is sent unchanged in the
        // request.
        friendUid = getIntent().getIntExtra("uid",-1);
        if(!StringUtils.isEmpty(userInfo.getName())){
            // The hint doubles as the default message, since onClick sends it when the field is
            // left empty; for example a name "Wang" gives "Wang" followed by the
            // apply_friend_message text.
            messageEdit.setHint(userInfo.getName()+getResources().getString(R.string.apply_friend_message));
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        // Loading is hidden for every message, including codes that neither case handles, which
        // otherwise do nothing here.
        hideLoading();
        switch (msg.what){
            case 110001021:
                 showToast(getResources().getString(R.string.friend_apply_sent),Toast.LENGTH_LONG,null);
                 //发送好友申请成功
                 finish();
                break;
            // A failure carrying a String result code goes to handleResultCode; without one, a
            // generic failure toast is shown and the screen stays open.
            case 110001022:
                 //发送好友申请失败
                if(msg.obj!=null)
                    handleResultCode((String) msg.obj);
                else
                    showToast(getResources().getString(R.string.friend_apply_failure),Toast.LENGTH_LONG,null);
                break;
        }
    }

    /**
     * Each recognised code shows its own toast and returns. 3503 and 3504 also close the screen
     * first, while 3003, 3502 and 3505 leave it open. An unmatched code only reaches the debug
     * log, so the user sees nothing for it.
     */
    private void handleResultCode(String resultCode){
          //按各种可以处理的返回码处理，否则记录日志
          if("3003".equals(resultCode)){
                showToast(getResources().getString(R.string.friend_search_response_unregist), Toast.LENGTH_LONG,null);
              return;
          }
        if("3502".equals(resultCode)){
              showToast(getResources().getString(R.string.friend_search_response_exist), Toast.LENGTH_LONG,null);
              //已经是亲友
              return;
        }
        if("3503".equals(resultCode)){
            //待审批检测项
            finish();
            showToast(getResources().getString(R.string.friend_search_response_pedding), Toast.LENGTH_LONG,null);
            return;
        }
        if("3504".equals(resultCode)){
            //'已经发送过申请'
            finish();
              showToast(getResources().getString(R.string.friend_search_response_sent), Toast.LENGTH_LONG,null);
            return;
        }
        if("3505".equals(resultCode)){
            showToast(getResources().getString(R.string.friend_search_response_add_yourself), Toast.LENGTH_LONG,null);
            //'不能添加自己
            return;
        }
        AppLog.debug(tag, "遇到未知的亲友状态：resultCode=" + resultCode);

    }
    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friend_apply;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.titleView.setText(R.string.friend_add);
        clickListener = new ApplyFriendClickListener();
        sendButton = (TextView) findViewById(R.id.activity_friend_apply_sendbutton_tv);
        messageEdit = (EditText)findViewById(R.id.activity_friend_apply_message_et);
        relationEdit = (EditText)findViewById(R.id.activity_friend_apply_relation_et);
    }

    @Override
    protected void initPresenter() {
        presenter = getService(FriendCircleContract.class);
    }

    /**
     * The back layout and the send button share one instance, so the clicked view's id selects the
     * action.
     */
    public class ApplyFriendClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.backLayout:
                    finish();
                    break;
                case R.id.activity_friend_apply_sendbutton_tv:
                      //发送好友申请
                    ApplyFriendReq applyFriendReq = new ApplyFriendReq();
                    applyFriendReq.setFriendUserid(friendUid);
                    // An empty message falls back to the hint built in initData.
                    applyFriendReq.setAddMsg(StringUtils.isEmpty(messageEdit.getText().toString())? messageEdit.getHint().toString():messageEdit.getText().toString());
                    // A blank remark is sent as an empty string rather than left unset.
                    applyFriendReq.setFriendRename(StringUtils.isEmpty(relationEdit.getText().toString())? "":relationEdit.getText().toString());
                    // The outcome arrives later as a message handled by handleCommonMessage.
                    presenter.applyFriend(applyFriendReq);
                    break;
            }
        }
    }
}
