package com.obnoro.kangxi.business.ui.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.presenter.FriendCircleContract;
import com.obnoro.kangxi.business.model.friend.UnreadInfo;
import com.obnoro.kangxi.business.model.healthDevice.req.BindHeathDeviceReq;
import com.obnoro.kangxi.business.model.homePage.UnReadCountInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.patient.req.QRInfo;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.healthdevice.HealthDeviceApi;
import com.obnoro.kangxi.business.homepage.HomePageApi;
import com.obnoro.kangxi.business.login.LoginApi;
import com.obnoro.kangxi.business.ui.address.AddressListActivity;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.friend.FriendCircleActivity;
import com.obnoro.kangxi.business.ui.healthdevice.MorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.NewMorningPulseMonitorActivity;
import com.obnoro.kangxi.business.ui.healthdevice.OffLineHearRateMonitorActivity;
import com.obnoro.kangxi.business.ui.login.LoginQuestionStep3Activity;
import com.obnoro.kangxi.business.ui.member.MemberBuyActivity;
import com.obnoro.kangxi.business.ui.member.MemberDetailActivity;
import com.obnoro.kangxi.business.ui.myMesage.MyMessageActivity;
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.business.ui.person.PersonActivity;
import com.obnoro.kangxi.business.ui.setting.AboutActivity;
import com.obnoro.kangxi.business.ui.setting.HelpActivity;
import com.obnoro.kangxi.business.ui.setting.MipcaActivityCapture;
import com.obnoro.kangxi.business.ui.setting.MyHealthDeviceActivity;
import com.obnoro.kangxi.business.ui.setting.MyScanActivity;
import com.obnoro.kangxi.business.ui.setting.SettingActivity;
import com.obnoro.kangxi.business.ui.setting.bill.MyBillActivity;
import com.obnoro.kangxi.business.ui.setting.healthDevice.ble.BLEHeartRateDeviceActivity;
import com.obnoro.kangxi.business.ui.setting.v3.MyCoursesActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoHistoryActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.framework.util.crypto.Md5Util;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.Arrays;
import java.util.Date;

/**
 * 应用设置页面
 */
public class SettingFragment extends BasicFragment implements View.OnClickListener {
	private final int requestCode = 1000;

	private ImageView imgHead;
	private TextView tvNickname;
	private TextView tvPhoneNo;
	private LinearLayout linePersonQuestion;
	private LinearLayout lineQrCodeLogin;
	private LinearLayout lineMyQrScan;
	private HeaderView headView;

	private LinearLayout linePhysicalDataCapture;
	private LinearLayout lineBleHeartRateDevice;
	private LinearLayout lineHeartRateMonitor;
	private LinearLayout lineMorningPulseMonitor;
	private LinearLayout lineService;
	private LinearLayout lineMyBill;
	private LinearLayout layoutMarket;

	private FriendCircleContract personalInfoPresenter;
	private HealthDeviceApi healthDevicePresenter;

	private HomePageApi healthDataPresenter;

	private LinearLayout lineOffLineHeartRateMonitor;
	private LinearLayout lineMyHistory;
	private LinearLayout lineMyCollect;
	private LinearLayout layoutDivMyCourse;
	private LoginApi qrLoginPresenter;

	@Override
	protected void initData() {
		personalInfoPresenter = getService(FriendCircleContract.class);
		healthDevicePresenter = getService(HealthDeviceApi.class);
		healthDataPresenter = getService(HomePageApi.class);
		qrLoginPresenter = getService(LoginApi.class);
	}

	/**
	 * 初始化界面控件
	 *
	 * @param view 视图
	 */
	private void initViews(View view) {
		imgHead = (ImageView) view.findViewById(R.id.img_head);
		tvNickname = (TextView) view.findViewById(R.id.tv_nickname);
		tvPhoneNo = (TextView) view.findViewById(R.id.tv_phone_no);

		ViewGroup.LayoutParams layoutParams = headView.backImage.getLayoutParams();
		layoutParams.height = CommonUtils.dpToPx(getContext(), 25);
		layoutParams.width = CommonUtils.dpToPx(getContext(), 25);
		headView.backImage.setLayoutParams(layoutParams);

		headView.backImage.setImageResource(R.mipmap.ic_title_left_setting);
		headView.addLayout.setVisibility(View.VISIBLE);

		headView.rightImage.setVisibility(View.VISIBLE);
		headView.headerPoint.setVisibility(View.GONE);
		headView.rightImage.setImageResource(R.mipmap.ic_title_right_setting);


		lineMyBill = (LinearLayout) view.findViewById(R.id.line_my_bill);
		layoutMarket = (LinearLayout) view.findViewById(R.id.layout_market);
		lineOffLineHeartRateMonitor = (LinearLayout) view.findViewById(R.id.off_line_heart_rate_monitor);
		lineMyHistory = (LinearLayout) view.findViewById(R.id.setting_ly_myhistory_line);
		lineMyCollect = (LinearLayout) view.findViewById(R.id.setting_ly_mycollect_line);
		linePersonQuestion = (LinearLayout) view.findViewById(R.id.line_person_question);

		// 我的地址
		View lineadd = view.findViewById(R.id.setting_ly_myaddress_line1);

		// 我的患者
		View linePatient = view.findViewById(R.id.ly_setting_my_patient);

		// 好友圈
		View linefriend = view.findViewById(R.id.ly_setting_my_circle);

		// 会员
		View linePatientMember = view.findViewById(R.id.ly_setting_my_member);

		// 我的二维码
		View linemyqrcode = view.findViewById(R.id.ly_setting_my_qr_code);

		View lineMyPatient = view.findViewById(R.id.matrix_line_2);

		UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
		if(userInfo!=null&&userInfo.getRoleids()!=null){
			Arrays.sort(userInfo.getRoleids());
			if (Arrays.binarySearch(userInfo.getRoleids(), 5) >= 0) {
				lineMyPatient.setVisibility(View.VISIBLE);
				lineadd.setVisibility(View.GONE);
				linePatient.setVisibility(View.VISIBLE);
			} else {
				lineMyPatient.setVisibility(View.GONE);
				linePatient.setVisibility(View.GONE);
				lineadd.setVisibility(View.VISIBLE);
			}
		}

		lineadd.setOnClickListener(this);
		linePatient.setOnClickListener(this);
		linefriend.setOnClickListener(this);
		linePatientMember.setOnClickListener(this);
		linemyqrcode.setOnClickListener(this);
		lineMyPatient.setOnClickListener(this);
		lineMyBill.setOnClickListener(this);
		layoutMarket.setOnClickListener(this);
		lineOffLineHeartRateMonitor.setOnClickListener(this);
		lineMyHistory.setOnClickListener(this);
		lineMyCollect.setOnClickListener(this);


		linePhysicalDataCapture = (LinearLayout) view.findViewById(R.id.line_physical_data_capture);
		lineBleHeartRateDevice = (LinearLayout) view.findViewById(R.id.line_ble_heart_rate_device);
		lineHeartRateMonitor = (LinearLayout) view.findViewById(R.id.line_heart_rate_monitor);
		lineMorningPulseMonitor = (LinearLayout) view.findViewById(R.id.line_morning_pulse_monitor);

		Button btPersonInfo = (Button) view.findViewById(R.id.bt_person_info);

		btPersonInfo.setOnClickListener(this);
		lineBleHeartRateDevice.setOnClickListener(this);
		linePhysicalDataCapture.setOnClickListener(this);
		lineHeartRateMonitor.setOnClickListener(this);
		lineMorningPulseMonitor.setOnClickListener(this);
		linePersonQuestion.setOnClickListener(this);

		lineMorningPulseMonitor.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setTitle("提示");
				builder.setCancelable(true);
				builder.setMessage("是否在桌面创建晨脉快捷方式？");
				builder.setPositiveButton("创建", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!CommonUtils.hasShortcut(getContext().getApplicationContext(), getString(R.string.morning_pulse_monitor_device))) {
							CommonUtils.createShortcut(getContext().getApplicationContext(), getString(R.string.morning_pulse_monitor_device));
							showToast("晨脉测量桌面快捷方式已创建", 0, null);
						} else {
							showToast("晨脉测量桌面快捷方式已经存在", 0, null);
						}
					}

				});
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.build().show();
				return true;
			}
		});
		layoutDivMyCourse = (LinearLayout) view.findViewById(R.id.layout_div_my_course);
		LinearLayout linePersonInfo = (LinearLayout) view.findViewById(R.id.line_person_info);
		LinearLayout lineHelp = (LinearLayout) view.findViewById(R.id.line_help);
		LinearLayout lineAbout = (LinearLayout) view.findViewById(R.id.line_about);
		lineMyQrScan = (LinearLayout) view.findViewById(R.id.line_my_qr_scan);
		lineService = (LinearLayout) view.findViewById(R.id.line_service);
		LinearLayout myHealthDevice = (LinearLayout) view.findViewById(R.id.line_my_heath_device);

		headerMsgNum = (TextView) view.findViewById(R.id.header_msg_num);
		lineQrCodeLogin = (LinearLayout) view.findViewById(R.id.line_qr_code_login);

		linePersonInfo.setOnClickListener(this);
		lineHelp.setOnClickListener(this);
		lineAbout.setOnClickListener(this);
		lineService.setOnClickListener(this);
		lineQrCodeLogin.setOnClickListener(this);
		headView.backLayout.setOnClickListener(this);
		headView.addLayout.setOnClickListener(this);

		lineMyQrScan.setOnClickListener(this);
		layoutDivMyCourse.setOnClickListener(this);
		myHealthDevice.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == this.requestCode) {
				String result = data.getStringExtra("result_for_qr_code");
				healthDevicePresenter.reportScanResult(result);
			}
		} else {
			if (requestCode == this.requestCode) {
				healthDevicePresenter.reportScanResult((String)null);
			}
		}

		if (requestCode == 2000) {
			boolean scanSuccess = false;
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getStringExtra("result_for_qr_code");
				Gson g = new Gson();
				try {
					QRInfo info = g.fromJson(result,QRInfo.class);
					if (info.getCodeType().equals("qr_for_login")) {
						scanSuccess = true;
						qrLoginPresenter.sweepLogin(info.getBindId());
					}
				} catch (Exception e) {
					scanSuccess = false;
				}
			}
			if (!scanSuccess) {
				showToast("该二维码不正确",Toast.LENGTH_LONG,null);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showPersonInfo(PersonInfo personInfo) {
		if (!StringUtils.isEmpty(personInfo.getAvatar())) {
			Picasso.with(getContext()).load(personInfo.getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(imgHead);
		}

		tvNickname.setText(StringUtils.isEmpty(personInfo.getNickname()) ? "" : personInfo.getNickname());
		tvPhoneNo.setText(personInfo.getPhone());
	}


	private TextView headerMsgNum;

	@Override
	public void handleStateMessage(android.os.Message msg) {
		hideLoading();
		if (!viewReady)
			return;
		switch (msg.what) {
			case 10001003:
				super.handleStateMessage(msg);
				break;
			case 90001001:
				if (msg.obj != null) {
					PersonInfo personInfo = (PersonInfo) msg.obj;
					showPersonInfo(personInfo);
				}
				break;
			case 140001003: {
				if (msg.obj != null) {
					String seq = (String) msg.obj;

					BindHeathDeviceReq bindHeathDeviceReq = new BindHeathDeviceReq();
					bindHeathDeviceReq.setSeq(seq);
					long timeInMillis = System.currentTimeMillis();

					bindHeathDeviceReq.setTimestr(timeInMillis + "");

					UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");

					String userId = "0";
					if (userInfo != null) {
						userId = userInfo.getId();
					}
					bindHeathDeviceReq.setUser(userId);

					String timePrefix = bindHeathDeviceReq.getTimestr().substring(0, 5);

					String sign = Md5Util.md5(bindHeathDeviceReq.getSeq() + timePrefix + userId);
					bindHeathDeviceReq.setSign(sign);
					showLoading();
					healthDevicePresenter.bindDevice(bindHeathDeviceReq);

				}
				break;
			}

			case 90001011: {
				if (msg.obj != null) {
					String avatarUrl = (String) msg.obj;

					Picasso.with(getContext()).load(avatarUrl).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(imgHead);

				}
				break;

			}

			case 90001007:

				if (msg.obj != null) {
					PersonalDocument personalDocument = (PersonalDocument) msg.obj;
					showPersonalDocument(personalDocument);
				}
				break;
			case 110001004:
				if (msg.obj != null) {
					UnreadInfo unreadInfo = (UnreadInfo) msg.obj;
					unreadCount = unreadInfo.getUnread();
					if (unreadCount > 99) {
						unreadCount = 99;
					}
					if (unreadCount > 0) {
						headerMsgNum.setText(String.valueOf(unreadCount));
						headerMsgNum.setVisibility(View.VISIBLE);
					} else {
						headerMsgNum.setText("");
						headerMsgNum.setVisibility(View.GONE);
					}
				}

				break;
			case 140001001:
				showToast(R.string.bind_health_device_sucess, Toast.LENGTH_LONG,null);
				break;
			case 140001002:
				showToast(R.string.bind_health_device_fail, Toast.LENGTH_LONG,null);
				break;

			case 30001011:
				UnReadCountInfo unReadCountInfo = (UnReadCountInfo) msg.obj;
				if (unReadCountInfo == null) {
					headView.headerPoint.setVisibility(View.GONE);
				} else {
					if (unReadCountInfo.getUnreadCount() > 0) {
						headView.headerPoint.setVisibility(View.VISIBLE);
					} else {
						headView.headerPoint.setVisibility(View.GONE);
					}
				}
				break;

			case 30001012:
				break;
		}

	}

	private void showPersonalDocument(PersonalDocument personalDocument) {
		tvNickname.setText(StringUtils.isEmpty(personalDocument.getNickname()) ? "" : personalDocument.getNickname());

	}

	private void updateUserInfo() {
		UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
		if (StringUtils.isEmpty(userInfo.getAvatar())) {
			imgHead.setImageResource(R.mipmap.default_avatar);
		} else {
			Picasso.with(getContext()).load(userInfo.getAvatar()).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.default_avatar).into(imgHead);
		}
		tvNickname.setText(userInfo.getNickname());
		tvPhoneNo.setText(userInfo.getPhone());

		if (StringUtils.isEmpty(userInfo.getDepartid()) || userInfo.getDepartid().equalsIgnoreCase("null")) {
			lineHeartRateMonitor.setVisibility(View.GONE);
		} else {
			lineHeartRateMonitor.setVisibility(View.VISIBLE);

		}
		refreshAfterLoad();
	}


	private int unreadCount;


	private void refreshAfterLoad() {
		headerMsgNum.setVisibility(View.GONE);
		personalInfoPresenter.loadUnreadRequestCount();

		lastRefreshTime = new Date().getTime() / 1000;
	}

	private boolean viewReady;

	private long lastRefreshTime;

	/**
	 * 点击事件
	 */
	public void onClick(View view) {
		Intent intent = null;
		int id = view.getId();

		if (id == R.id.layout_div_my_course) {
			intent = new Intent(getActivity(), MyCoursesActivity.class);
		} else if (id == R.id.line_person_info || id == R.id.bt_person_info) {
			intent = new Intent(getActivity(), PersonActivity.class);
		} else if (id == R.id.setadd) {
			intent = new Intent(getActivity(), MyMessageActivity.class);
		} else if (id == R.id.line_help) {
			intent = new Intent(getActivity(), HelpActivity.class);
		} else if (id == R.id.line_service) {

			String serviceNumber = getString(R.string.kx_service_number).replaceAll("-", "");

			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + new String(serviceNumber).trim().toString()));
		} else if (id == R.id.line_about) {
			intent = new Intent(getActivity(), AboutActivity.class);
		} else if (id == R.id.line_physical_data_capture) {
			intent = new Intent(getContext(), MipcaActivityCapture.class);
			startActivityForResult(intent, requestCode);
			return;
		} else if (id == R.id.line_ble_heart_rate_device) {
			intent = new Intent(getContext(), BLEHeartRateDeviceActivity.class);
		} else if (id == R.id.line_heart_rate_monitor) {
			String result =  StorageManager.getInstance().getStorage(getContext()).getString("MorningPulseMonitor_LastResultData");
			if(!StringUtils.isEmpty(result)){
				if(CommonUtils.isNetworkAvailable(getContext())){
					intent = new Intent(getContext(), NewMorningPulseMonitorActivity.class);
				}else{
					showToast("上次有氧运动练习数据没有提交,请连接网络", 0,null);
					return;
				}
			}else{
				intent = new Intent(getContext(), NewMorningPulseMonitorActivity.class);
			}

		} else if (id == R.id.line_morning_pulse_monitor) {

			if(StorageManager.getInstance().getStorage(getContext()).getBoolean("shortcut_first_ask")){
				intent = new Intent(getContext(), MorningPulseMonitorActivity.class);
			}else if(!CommonUtils.hasShortcut(getContext().getApplicationContext(), getString(R.string.morning_pulse_monitor_device))){
				CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
				builder.setCancelable(false);
				builder.setTitle("提示");
				builder.setMessage("是否创建晨脉测量快捷方式到桌面？");

				builder.setPositiveButton(R.string.bt_create_shortcut,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						StorageManager.getInstance().getStorage(getContext()).put("shortcut_first_ask",true);
						dialogInterface.dismiss();
						CommonUtils.createShortcut(getContext().getApplicationContext(), getString(R.string.morning_pulse_monitor_device));
						showToast("晨脉测量桌面快捷方式已创建", 0, null);
						Intent intent = new Intent(getContext(), MorningPulseMonitorActivity.class);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						StorageManager.getInstance().getStorage(getContext()).put("shortcut_first_ask",true);
						dialogInterface.dismiss();
						Intent intent = new Intent(getContext(), MorningPulseMonitorActivity.class);
						startActivity(intent);
					}
				});
				builder.build().show();
				return;
			}else{
				intent = new Intent(getContext(), MorningPulseMonitorActivity.class);
			}

		} else if (id == R.id.line_my_heath_device) {
			intent = new Intent(getActivity(), MyHealthDeviceActivity.class);
		} else if (id == R.id.line_my_bill) {
			intent = new Intent(getActivity(), MyBillActivity.class);
		} else if (id == R.id.line_person_question) {
			intent = new Intent(getActivity(), LoginQuestionStep3Activity.class);
			intent.putExtra("pageName", 150001005);
		} else if (id == R.id.line_qr_code_login) {
			intent = new Intent();
			intent.setClass(getContext(), MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 2000);
			return;
		} else if (id == R.id.setting_ly_myaddress_line1) {
			StorageManager.getInstance().getStorage().put("setting_for_address",true);
			intent = new Intent(getContext(), AddressListActivity.class);
		} else if (id == R.id.ly_setting_my_patient) {
			Intent listIntent = new Intent(getContext(), PatientCircleActivity.class);
			listIntent.putExtra("addMeUnread", 0);
			getContext().startActivity(listIntent);
			return;
		} else if (id == R.id.ly_setting_my_circle) {
			intent = new Intent(getContext(), FriendCircleActivity.class);
			intent.putExtra("addMeUnread", unreadCount);
			getContext().startActivity(intent);
			return;
		} else if (id == R.id.ly_setting_my_member) {
			StorageManager.getInstance().getStorage(getContext()).getString("goodsorderid");
			intent = new Intent(getActivity(), MemberDetailActivity.class);
		} else if (id == R.id.ly_setting_my_qr_code) {
			intent = new Intent(getActivity(), MyScanActivity.class);
		} else if (id == R.id.setting_ly_myhistory_line) {// 历史播放记录入口点击事件
			intent = new Intent(getActivity(), MyVideoHistoryActivity.class);
		} else if (id == R.id.setting_ly_mycollect_line) {// 我的收藏入口点击事件
			intent = new Intent(getActivity(), MyVideoCollectActivity.class);
		} else if (id == R.id.off_line_heart_rate_monitor) {
			String result =  StorageManager.getInstance().getStorage(getContext()).getString("OffLineHeartRate_LastResultData");
			if(!StringUtils.isEmpty(result)){
				if(CommonUtils.isNetworkAvailable(getContext())){
					intent = new Intent(getContext(), OffLineHearRateMonitorActivity.class);
				}else{
					showToast("上次线下课程练习数据没有提交,请连接网络", 0,null);
					return;
				}
			}else{
				intent = new Intent(getContext(), OffLineHearRateMonitorActivity.class);
			}

		} else if (id == R.id.layout_market) {
			intent = new Intent(getActivity(), MemberBuyActivity.class);
			intent.putExtra("title","康兮商城");
		} else if (id == R.id.backLayout) {
			intent = new Intent(getActivity(), SettingActivity.class);
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 初始化布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_setting_new, container, false);

		headView = (HeaderView) rootView.findViewById(R.id.headView);
		headView.titleView.setText(R.string.navigation_me);
		AppLog.debug("SettingFragment", "onCreateView");
		initViews(rootView);
		updateUserInfo();
		viewReady = true;
		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (networkAvailable) {
			long currentTime = new Date().getTime() / 1000;
			if ((currentTime - lastRefreshTime) >= 300) {
				personalInfoPresenter.loadUnreadRequestCount();
				lastRefreshTime = currentTime;
			}
			healthDataPresenter.loadUnreadCount();
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}

}
