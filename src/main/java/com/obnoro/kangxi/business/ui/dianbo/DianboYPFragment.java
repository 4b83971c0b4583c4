/*
 * Shows a tabbed pager of DianboYPListFragment pages above a bottom audio bar. The bar plays the
 * URL it receives from message 90901, which AudioCheckCallback sends. On view creation,
 * bindControls asks the presenter set in initData for the tab entries. The reply comes back as
 * message 130001042, and setupTabs builds one page per entry. handleStateMessage also drives the
 * bar for messages 33333, 989898 and 949401. A phone-state listener stops playback while a call
 * rings and resumes it when the line is idle.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.app.Service;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.video.VideoPlayer;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.ArrayList;
import java.util.List;

public class DianboYPFragment extends BasicFragment {
	private CourseContract presenter;
	private HeaderView headerView;

	private ViewPager viewPager;
	private TabLayout tabLayout;

	/**
	 * Created empty in bindControls and filled by setupTabs in the same order as applicationEnums.
	 * The pager adapter reads both lists by index.
	 */
	private List<DianboYPListFragment> fragments = null;
	private ImageView restartOrPauseButton;
	private ImageView closeButton;
	View bottomBar;
	private SeekBar progressBar;
	private VideoPlayer videoPlayer;
	/**
	 * Kept so onDestroyView can stop listening with the same object.
	 */
	private PhoneStateListener callStateListener;

	class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
		int seekPosition;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (videoPlayer != null && videoPlayer.mediaPlayer != null) {
				// Converts bar progress to milliseconds by multiplying before dividing, which
				// keeps the precision. For example, progress 50 of max 100 on a 200000 ms track
				// gives 100000.
				seekPosition = progress
						* videoPlayer.mediaPlayer.getDuration()
						/ seekBar.getMax();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (videoPlayer != null && videoPlayer.mediaPlayer != null) {
				// The seek is applied only when the finger lifts, so dragging does not seek on
				// every step.
				videoPlayer.mediaPlayer.seekTo(seekPosition);
			}
		}

	}

	private List<ApplicationEnum> applicationEnums = null;

	private final class CallStateListener extends android.telephony.PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Off-hook has no case, so answering a call changes nothing; the player resumes when
			// the line returns to idle.
			case TelephonyManager.CALL_STATE_RINGING:
				if (videoPlayer != null)
					videoPlayer.stopAndSave();
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (videoPlayer != null)
					videoPlayer.resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		// The loading indicator is hidden for every message, whichever case follows.
		hideLoading();
		switch (message.what) {
		case 33333:
			 restartOrPauseButton.setImageResource(R.drawable.ic_player_start);
			progressBar.setProgress(0);
			videoPlayer.release();
			bottomBar.setVisibility(View.GONE);
			break;
		case 989898:
			bottomBar.setVisibility(View.VISIBLE);
			break;
		case 949401:
			// audio file not found
			showToast("音频文件不存在", Toast.LENGTH_SHORT, null);
			break;
		case 90901:
			hideLoading();
			String audioUrl = message.obj.toString();
			Log.e("QQQQ", "" + audioUrl);
			 restartOrPauseButton.setImageResource(R.drawable.ic_player_start);
			if (videoPlayer != null)
				videoPlayer.release();
			// The previous player is released before the new one is made, so only one plays at a
			// time. The icon shows pause once playback has started.
			bottomBar.setVisibility(View.VISIBLE);
			videoPlayer = new VideoPlayer(audioUrl, progressBar, getHandler());
			videoPlayer.playFromStart();
			restartOrPauseButton.setImageResource(R.drawable.ic_player_pause);
			break;
		// Tab list from the presenter, which the loadLectureTabs call in bindControls requests.
		// Any cast failure happens when the list is read, not here.
		case 130001042:
			applicationEnums = new ArrayList<ApplicationEnum>();
			applicationEnums = (List<ApplicationEnum>) message.obj;
			// setupTabs appends to fragments, and only bindControls empties that list.
			setupTabs();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BusHolder.getBus().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BusHolder.getBus().unregister(this);
		// Releases the player when the fragment is destroyed, not when its view is, so playback
		// can outlast the view.
		if (videoPlayer != null) {
			videoPlayer.release();
			videoPlayer = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Listening stops before the base class tears down the view. This pairs with the
		// registration in onCreateView.
		if (callStateListener != null) {
			TelephonyManager tm = (TelephonyManager) getActivity()
					.getSystemService(Service.TELEPHONY_SERVICE);
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			callStateListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_dianbo_yp_v3, container,
				false);
		headerView = (HeaderView) view.findViewById(R.id.header_view);
		headerView.rightBtnLayout.setVisibility(View.INVISIBLE);
		headerView.backLayout.setVisibility(View.INVISIBLE);
		headerView.titleView.setText(R.string.navigation_dianbo);
		viewPager = (ViewPager) view.findViewById(R.id.dianbo_viewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

		bottomBar = view.findViewById(R.id.bottom);
		restartOrPauseButton = (ImageView) view
				.findViewById(R.id.restart_or_pause);
		closeButton = (ImageView) view.findViewById(R.id.full_screen);
		progressBar = (SeekBar) view.findViewById(R.id.skbProgress);
		progressBar
				.setOnSeekBarChangeListener(new ProgressSeekListener());
		// The bar stays hidden until message 90901 or 989898 arrives.
		bottomBar.setVisibility(View.GONE);
		// A listener is registered on every onCreateView and is unregistered in onDestroyView.
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Service.TELEPHONY_SERVICE);// 获取电话通讯服务
		callStateListener = new CallStateListener();
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);// 创建一个监听对象，监听电话状态改变事件
		bindControls();
		return view;
	}

	protected void bindControls() {
		fragments = new ArrayList<DianboYPListFragment>();
		// Needs a sourceType argument, and Bundle.getInt returns 0 if it is missing. The tab list
		// arrives later as message 130001042.
		presenter.loadLectureTabs(getArguments().getInt("sourceType"));
		restartOrPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon shows what the button will do after the toggle: while playing it
				// switches to start, because togglePause is about to pause.
				if (videoPlayer.mediaPlayer.isPlaying()) {
					restartOrPauseButton
							.setImageResource(R.drawable.ic_player_start);
				} else {
					restartOrPauseButton
							.setImageResource(R.drawable.ic_player_pause);
				}
				videoPlayer.togglePause();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Releases the player and hides the bar, but the videoPlayer reference is kept.
				videoPlayer.release();
				bottomBar.setVisibility(View.GONE);
			}
		});
	}

	class DianboYPPagerAdapter extends FragmentPagerAdapter {

		public DianboYPPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		@Nullable
		public CharSequence getPageTitle(int position) {
			// Titles are looked up by the same index as the pages, which matches because setupTabs
			// adds pages in applicationEnums order.
			return applicationEnums.get(position).getCaption();
		}
	}

	private void setupTabs() {
		// More than three entries makes the tabs scrollable; for example, four entries scroll and
		// three are fixed.
		if (applicationEnums.size() > 3)
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		else
			tabLayout.setTabMode(TabLayout.MODE_FIXED);
		for (ApplicationEnum item : applicationEnums) {
			DianboYPListFragment fragment = DianboYPListFragment.newInstance(item,
					getArguments().getInt("sourceType"));
			fragments.add(fragment);
		}
		// Keeps three pages alive on each side of the current one, so tab lists up to seven long
		// are not rebuilt on swipe.
		viewPager.setOffscreenPageLimit(3);
		// The child fragment manager is used because the pages are nested inside this fragment.
		viewPager.setAdapter(new DianboYPPagerAdapter(getChildFragmentManager()));
		tabLayout.setupWithViewPager(viewPager);
	}

	@Override
	protected void initData() {
		// bindControls calls presenter.loadLectureTabs, so this lookup must have run before then.
		presenter = getService(CourseContract.class);
	}

}
