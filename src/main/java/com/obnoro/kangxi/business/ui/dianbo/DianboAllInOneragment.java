/*
 * Hosts the on-demand tab pages together with a bottom player bar. setupControls asks the
 * CourseContract service for all lecture tabs, and the reply, code 130001058 in
 * handleStateMessage, makes setupTabs build a list page for each kept ApplicationEnum. A
 * LectureEvent on the bus starts a network check of the lecture's media file on an OkHttp thread,
 * whose outcome is sent as a message code. Code 90901 replaces any current VideoPlayer with one
 * for that file and shows the bar. A PhoneStateListener registered with the view pauses and saves
 * playback when a call rings and resumes it when the line goes idle.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.event.LectureCloseEvent;
import com.obnoro.kangxi.business.model.event.LectureEvent;
import com.obnoro.kangxi.business.model.event.LectureRefreshYPEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.video.VideoPlayer;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.net.NetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DianboAllInOneragment extends BasicFragment {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HeaderView header;

    /**
     * Tab pages in display order; created empty by setupControls and filled by setupTabs.
     */
    private List<BasicFragment> fragments = null;
    /**
     * Tab entries that line up with fragments by position once setupTabs has filtered them.
     */
    private List<ApplicationEnum> applications = null;
    private CourseContract lectureController;
    private View bottomBar;
    private ImageView playPauseButton;
    private ImageView closeButton;
    private SeekBar progressBar;
    /**
     * Null until the first lecture plays; a new instance replaces it for each lecture.
     */
    private VideoPlayer player;
    /**
     * Held so onDestroyView can unregister the same listener instance.
     */
    private PhoneCallListener phoneCallListener;

    public static final DianboAllInOneragment newInstance() {
        return new DianboAllInOneragment();
    }

    @Override
    protected void initData() {
        lectureController = getService(CourseContract.class);
    }

    @Override
    public void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        // The loading indicator is hidden for every message code, including codes not handled
        // below.
        hideLoading();
        switch (msg.what) {
            case 50001011:
                if (msg.obj != null) {
                    // A 50001011 message with a payload is forwarded as a LectureRefreshYPEvent(1)
                    // on the bus.
                    BusHolder.getBus().post(new LectureRefreshYPEvent(1));
                }
                break;
            case 130001058:
                applications = new ArrayList<>();
                applications = (List<ApplicationEnum>) msg.obj;
                setupTabs();
                break;

            case 949401:
                hideLoading();
                showToast("音频文件不存在", Toast.LENGTH_SHORT, null);
                break;
            case 90901:
                // Sent by checkMediaFile only after a 200 reply whose body length is above zero.
                LectureInfo lectureInfo = (LectureInfo) msg.obj;
                String mediapath = lectureInfo.getMediapath();
                Log.e("QQQQ", mediapath + "");
                playPauseButton.setImageResource(R.drawable.ic_player_start);
                // Any earlier player is released before the new one takes over the progress bar.
                if (player != null) {
                    player.release();
                }
                bottomBar.setVisibility(View.VISIBLE);
                hideLoading();
                // The path is resolved the same way as in checkMediaFile, so the URL that was
                // checked is the one played.
                player = new VideoPlayer(NetRequest.resolveUrl(mediapath), progressBar, getHandler());
                player.playFromStart();
                playPauseButton.setImageResource(R.drawable.ic_player_pause);
                // Lecture details are requested once playback has started.
                lectureController.loadLectureDetail(lectureInfo.getId());
                break;

            case 989898:
                bottomBar.setVisibility(View.VISIBLE);
                break;

            case 33333:
                playPauseButton.setImageResource(R.drawable.ic_player_start);
                progressBar.setProgress(0);
                player.release();
                bottomBar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @SuppressWarnings("ResourceType")
    private void setupTabs() {

        // The mode is chosen from the unfiltered count, before entries are skipped below: e.g.,
        // four entries scroll and three stay fixed.
        tabLayout.setTabMode(applications.size() > 3 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);

        List<ApplicationEnum> shown = new ArrayList<>();
        for (ApplicationEnum ap : applications) {
            // Only source types "1" and "3" get a page; other entries are skipped, and
            // applications is narrowed to the kept entries so getPageTitle matches fragments by
            // position.
            switch (ap.getSourceType()) {
                case "1":
                    // The string source type is parsed to an int and passed to the new page.
                    DianboSPListFragment spListFragment = DianboSPListFragment.newInstance(ap, Integer.valueOf(ap.getSourceType()));
                    fragments.add(spListFragment);
                    shown.add(ap);
                    break;
                case "3":
                    DianboYPListFragment ypListFragment = DianboYPListFragment.newInstance(ap, Integer.valueOf(ap.getSourceType()));
                    fragments.add(ypListFragment);
                    shown.add(ap);
                    break;
            }
        }
        applications = shown;
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentTabAdapter(getChildFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Pages come from fragments and titles from applications at the same position, so both lists
     * must be the same length.
     */
    class FragmentTabAdapter extends FragmentPagerAdapter {

        public FragmentTabAdapter(FragmentManager fm) {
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

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return applications.get(position).getCaption();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dianbo_allinone_v3, container, false);


        header = (HeaderView) view.findViewById(R.id.header_view);
        header.rightBtnLayout.setVisibility(View.INVISIBLE);
        header.backLayout.setVisibility(View.INVISIBLE);
        header.titleView.setText(R.string.navigation_dianbo);

        viewPager = (ViewPager) view.findViewById(R.id.dianbo_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);

        bottomBar = view.findViewById(R.id.bottom);
        playPauseButton = (ImageView) view.findViewById(R.id.restart_or_pause);
        closeButton = (ImageView) view.findViewById(R.id.full_screen);
        progressBar = (SeekBar) view.findViewById(R.id.skbProgress);
        progressBar.setOnSeekBarChangeListener(new SeekBarListener());
        bottomBar.setVisibility(View.GONE);
        // The call-state listener is registered with each view and removed again in onDestroyView.
        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Service.TELEPHONY_SERVICE);
        PhoneCallListener pcl = new PhoneCallListener();
        phoneCallListener = pcl;
        tm.listen(pcl, PhoneStateListener.LISTEN_CALL_STATE);

        // Pairs with the unregister call in onDestroy.
        BusHolder.getBus().register(this);
        setupControls();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (phoneCallListener != null) {
            TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Service.TELEPHONY_SERVICE);
            // LISTEN_NONE stops all call-state callbacks to this listener.
            tm.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
        if (player != null) {
            player.release();
        }
    }

    @Subscribe
    public void closeOrPageCover(LectureCloseEvent lectureCloseEvent) {
        // Only close flag 1 acts: the bar hides whenever the view exists, but the player is paused
        // and released only if it is playing at that moment.
        if (lectureCloseEvent.getCloseFlag() == 1) {
            if (bottomBar == null) return;
            bottomBar.setVisibility(View.GONE);
            if (player != null) {
                if (player.mediaPlayer != null) {
                    if (player.mediaPlayer.isPlaying()) {
                        player.togglePause();
                        player.release();
                    }
                }
            }
        }

    }

    protected void setupControls() {
        // The list must exist before loadAllLectureTabs, since its result adds tab fragments to it.
        fragments = new ArrayList<BasicFragment>();
        // The reply arrives as message 130001058 and builds the tabs.
        lectureController.loadAllLectureTabs();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the state after the toggle: a playing track is about to pause, so
                // the start icon is set.
                if (player.mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_player_start);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_player_pause);
                }
                player.togglePause();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.release();
                bottomBar.setVisibility(View.GONE);
            }
        });
    }

    @Subscribe
    public void initMusicData(LectureEvent info) {
        Log.e("YYYY111", info.getLectureInfo().getMediapath() + "=================");

        // A missing or empty media path reports 949401 without any network check.
        if (info == null || TextUtils.isEmpty(info.getLectureInfo().getMediapath())) {
            sendEmptyMessage(949401);
        } else {
            showLoading();
            checkMediaFile(info.getLectureInfo());
        }
    }

    // Starts playback only if the media file is reachable and not empty
    private void checkMediaFile(final LectureInfo lectureInfo) {
        // A new client is made for each check; the request runs on an OkHttp background thread and
        // the outcome comes back only through messages.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(NetRequest.resolveUrl(lectureInfo.getMediapath())).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendEmptyMessage(949401);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.body().byteStream();
                Log.e("ssss", response.code() + "");
                // Only a 200 reply with a known body length above zero counts as present; OkHttp
                // reports an unknown length as -1, which is treated like an empty file.
                if (response.code() == 200) {
                    if (response.body().contentLength() > 0) {
                        Message msg = new Message();
                        msg.what = 90901;
                        msg.obj = lectureInfo;
                        sendMessage(msg);
                    } else {
                        sendEmptyMessage(949401);
                    }
                } else {
                    sendEmptyMessage(949401);
                }
            }
        });
    }

    //实时改变进度条的bar
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * Target position in milliseconds, computed while dragging and applied only when the touch
         * ends.
         */
        int seekTarget;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (player != null) {
                if (player.mediaPlayer != null) {
                    // Scales progress to the media duration: e.g., progress 50 of max 100 on a
                    // 240000 ms track gives 120000.
                    seekTarget = progress * player.mediaPlayer.getDuration() / seekBar.getMax();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                if (player.mediaPlayer != null) {
                    player.mediaPlayer.seekTo(seekTarget);
                }
            }
        }
    }


    /**
     * A ringing call stops and saves playback, and a return to idle resumes it; other call states
     * are ignored.
     */
    private final class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.stopAndSave();
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.resume();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
