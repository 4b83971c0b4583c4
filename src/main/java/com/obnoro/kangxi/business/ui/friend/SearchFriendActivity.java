/*
 * Lets the user look up another user by phone number and open a friend application for them. A
 * typed number is checked against an 11-digit pattern, converted to a long and passed to the
 * FriendCircleContract service. The outcome comes back later as a Message in handleCommonMessage.
 * A found user replaces the adapter's list with a one-item list, while a result code instead shows
 * a status panel and empties the list. One ClickHandler instance serves the header, search and
 * share buttons and also the bind buttons inside the adapter's rows, which carry the friend id as
 * their view tag.
 */
package com.obnoro.kangxi.business.ui.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.ui.adapter.friend.FriendSearchAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchFriendActivity extends BasicActivity {

	private final String tag = SearchFriendActivity.class.getSimpleName();
	private HeaderView header;
	private EditText phoneEdit;
	private TextView searchButton;
	private TextView resultMsg;
	private TextView shareView;
	private RelativeLayout resultBody;
	private RecyclerView resultList;
	private FriendSearchAdapter adapter;
	private ClickHandler clickHandler;
	private FriendCircleContract searchService;

	/**
	 * Dispatches taps by view id. findViews passes this same instance to FriendSearchAdapter, so
	 * taps on the bind button in each result row also arrive here, beside the taps on this
	 * screen's own buttons.
	 */
	public class ClickHandler implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.search_friend_activity_share_tv:
					// Builds a fixed share payload (title, link, text and image) and hands it to
					// the base activity's share routine.
					ShareTool.ShareContent content = new ShareTool.ShareContent();
					content.setTitle("悦动健身，您的运动健康专家");
					content.setUrl("http://sportapp.example/");
					content.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
					content.setImageUrl("http://service.sportapp.example/upload/editor/image/20160923/20160923103421_77.png");
					SearchFriendActivity.super.share(SearchFriendActivity.this, content);
					break;
				case R.id.friendSearchButton :
					searchByPhone();
					break;
				case R.id.backLayout :
					finish();
					break;
				case R.id.friend_search_adapter_bind_tv :
					//获取好友id
					int friendId = (int)v.getTag();
					// A negative id in the tag is ignored, so no application screen opens.
					if(friendId < 0){
						break;
					}

					// Opens the application screen with the chosen user's id under the "uid"
					// extra.
					Intent intent = new Intent(SearchFriendActivity.this, ApplyFriendActivity.class);
					intent.putExtra("uid", friendId);
					startActivity(intent);
					break;
			}
		}
	}

	/**
	 * Shows the status panel with the given text and turns the share link on or off. A null or
	 * empty message changes nothing, leaving the panel and share link as they were. Only the
	 * unregistered result passes true, which offers sharing the app instead of a friend request.
	 */
	private void showResultMessage(String msg, boolean isVisible){

		if(msg != null && msg.length() > 0){
			resultBody.setVisibility(View.VISIBLE);
			resultMsg.setText(msg);
			int visibility;

			if(isVisible){
				visibility = View.VISIBLE;
			}
			else{
				visibility = View.GONE;
			}
			shareView.setVisibility(visibility);
		}
	}

	private void hideResultBody() {
		resultBody.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		LinearLayoutManager mLinearManager = new LinearLayoutManager(this);
		resultList.setLayoutManager(mLinearManager);
		resultList.setHasFixedSize(true);
		resultList.setAdapter(adapter);
	}

	@Override
	protected void handleCommonMessage(Message msg) {
		super.handleCommonMessage(msg);
		// Replies to queryFriendByPhone arrive here. The first code carries the found user: the
		// status panel is hidden and the list shows only that entry. The second carries a result
		// code string: its status text is shown and the list is emptied, even when the code is
		// unknown.
		switch(msg.what){
			case 110001001:
				if(msg.obj != null) {
					FriendDetailInfo friendDetailInfo = (FriendDetailInfo) msg.obj;
					List<FriendDetailInfo> items = new ArrayList<>();
					items.add(friendDetailInfo);
					this.hideResultBody();
					adapter.setItems(items);
				}
				break;
			case 110001002:
				if(msg.obj != null){
					String resultCode = (String) msg.obj;
					showSearchResult(resultCode);
					adapter.setItems(null);
				}
				break;
		}
	}

	/**
	 * The number must be exactly 11 digits and start with 1, followed by one of 3, 4, 5, 7 or
	 * 8. For example, 13812345678 passes and 12812345678 fails. The context argument is unused.
	 */
	public boolean isValidPhone(String phone, Context context) {

		if(StringUtils.isEmpty(phone)){
			return false;
		}

		Pattern p = Pattern.compile("(^1[34578][0-9]{9}$)");
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	@Override
	protected void bindListeners() {
		// Needs findViews to have created clickHandler and the views first. Row buttons get the
		// same handler through the adapter rather than here.
		this.header.backLayout.setOnClickListener(clickHandler);
		searchButton.setOnClickListener(clickHandler);
		shareView.setOnClickListener(clickHandler);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_friend_search;
	}

	@Override
	protected void findViews() {
		this.header = (HeaderView) this.findViewById(R.id.header_view);
		this.header.backImage.setImageResource(R.mipmap.back);
		this.header.titleView.setText(R.string.friend_add);
		clickHandler = new ClickHandler();
		// The adapter receives the click handler so that its row buttons route through
		// ClickHandler.onClick.
		this.adapter = new FriendSearchAdapter(this, clickHandler);
		resultMsg = (TextView)this.findViewById(R.id.search_friend_activity_result_msg_tv);
		shareView = (TextView)this.findViewById(R.id.search_friend_activity_share_tv);
		resultBody = (RelativeLayout)this.findViewById(R.id.search_friend_activity_result_body_rlayout);
		// The status panel starts hidden until a search reports a result code.
		resultBody.setVisibility(View.GONE);

		resultList = (RecyclerView)this.findViewById(R.id.rv_search_result);

		phoneEdit = (EditText)this.findViewById(R.id.friendPhoneET);
		searchButton = (TextView)this.findViewById(R.id.friendSearchButton);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);//默认弹出软键盘
	}

	/**
	 * Maps a result code to a status text, and only the unregistered code also shows the share
	 * link. Any other code is only logged, and the panel keeps whatever it showed before.
	 */
	public void showSearchResult(String resultCode){

		if("3003".equals(resultCode)){//未注册
			String msg = this.getResources().getString(R.string.friend_search_response_unregist);
			showResultMessage(msg, true);
		}
		else if("3502".equals(resultCode)){//已成为好友
			String msg = this.getResources().getString(R.string.friend_search_response_exist);
			showResultMessage(msg, false);
		}
		else if("3503".equals(resultCode)){//等待验证
			String msg = this.getResources().getString(R.string.friend_search_response_pedding);
			showResultMessage(msg, false);
		}
		else if("3504".equals(resultCode)){//已发送邀请，等待验证
			String msg = this.getResources().getString(R.string.friend_search_response_sent);
			showResultMessage(msg, false);
		}
		else if("3505".equals(resultCode)){//查找自己的手机号
			String msg = this.getResources().getString(R.string.friend_search_response_add_yourself);
			showResultMessage(msg, false);
		}
		else{
			AppLog.debug(tag, "遇到未知的亲友状态：resultCode=" + resultCode);
			return;
		}
	}

	protected void searchByPhone() {
		String phone = phoneEdit.getText().toString();

		// isValidPhone already rejects empty input. Any failure shows a long toast and sends no
		// request.
		if(StringUtils.isEmpty(phone) || !this.isValidPhone(phone, SearchFriendActivity.this)){
			this.showToast(this.getResources().getString(R.string.friend_search_phone_err), Toast.LENGTH_LONG, null);
			return;
		}

		// The pattern admits only 11 digits, so parsing cannot throw and the value fits in a long.
		// The reply comes back later through handleCommonMessage.
		long userPhone = Long.valueOf(phone);
		searchService.queryFriendByPhone(userPhone);
	}

	@Override
	protected void initPresenter() {
		// searchService has to be set before any search tap reaches searchByPhone.
		searchService = this.getService(FriendCircleContract.class);
	}
}
