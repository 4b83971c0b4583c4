/*
 * Shows a TV page of audio lecture categories as scrollable tabs, each backed by its own list
 * fragment, and plays a chosen lecture in a dialog at the bottom of the screen. Categories come
 * from the presenter as handler message 130001042; that message builds one list fragment per
 * category and a pager adapter over them, and search text is sent to the list fragment of the
 * selected tab. Playback starts when a LectureEvent arrives on the Otto bus: the media URL is
 * probed with an OkHttp request, and only a 200 response with a positive content length posts the
 * message that opens the player dialog. The fragment registers on the bus in onCreate and
 * unregisters in onDestroy, and the player, dialog and control views are shared fields that are
 * replaced each time the dialog opens.
 */
package com.obnoro.kangxi.business.tv.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.event.LectureCloseEvent;
import com.obnoro.kangxi.business.model.event.LectureEvent;
import com.obnoro.kangxi.business.model.event.LectureRefreshYPEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboListYPFragment;
import com.obnoro.kangxi.business.ui.video.VideoPlayer;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.framework.component.net.NetRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TvDianboMainYPFragment extends TvBasicFragment {

    private TabLayout tabLayout;
    /**
     * Stays null until initListeners creates it. Index i matches categories index i and tab
     * position i once setupTabs has run.
     */
    private List<TvDianboListYPFragment> listFragments = null;
    /**
     * Set only by message 130001042. The adapter reads titles and tab views from it by the same
     * index as listFragments.
     */
    private List<ApplicationEnum> categories = null;
    private CourseContract presenter;

    private ViewPager viewPager;

    private EditText searchEdit;
    private LinearLayout searchLayout;

    /**
     * Holds one player at a time. showPlayerDialog releases the previous one before creating the
     * next.
     */
    private VideoPlayer player;

    private ImageView playPauseImage;
    private ImageView fullScreenImage;
    private SeekBar progressBar;
    private LinearLayout playLayout;
    private LinearLayout closeLayout;
    View rootView;
    /**
     * A new dialog is built on every showPlayerDialog call, and this field points at the latest
     * one.
     */
    Dialog playerDialog;


    /**
     * Builds a fresh dialog on every call and rebinds the control fields to its new views, so the
     * listeners and message 33333 act on the latest dialog. Any earlier player is released before
     * the new one starts from the beginning.
     */
    private void showPlayerDialog(LectureInfo lectureInfo) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.music_layout_dialog, null);
        playPauseImage = (ImageView) view.findViewById(R.id.restart_or_pause);
        fullScreenImage = (ImageView) view.findViewById(R.id.full_screen);
        progressBar = (SeekBar) view.findViewById(R.id.skbProgress);
        progressBar.setOnSeekBarChangeListener(new ProgressListener());//绑定拖动事件监听器

        playLayout = (LinearLayout)view.findViewById(R.id.play_img_layout);
        closeLayout = (LinearLayout)view.findViewById(R.id.close_img_layout);

        playerDialog = new Dialog(getContext());
        playerDialog.setContentView(view);
        ViewGroup.LayoutParams layoutParams= view.getLayoutParams();
        // Widens the content view to the full screen width so the bottom-anchored dialog spans the
        // screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;//设置dialog宽与屏幕同宽
        view.setLayoutParams(layoutParams);
        playerDialog.getWindow().setGravity(Gravity.BOTTOM);//设置摆放在最底位置
        playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        playPauseImage.setImageResource(R.drawable.ic_player_start);

        if (player != null) {
            player.release();
        }
        String path = lectureInfo.getMediapath();

        player = new VideoPlayer(NetRequest.resolveUrl(path), progressBar, getHandler());
        player.playFromStart();
        // The start icon set above is replaced by the pause icon once playback has begun.
        playPauseImage.setImageResource(R.drawable.ic_player_pause);
        CommonUtils.bindFocusEffect(closeLayout);
        CommonUtils.bindFocusEffect(playLayout);
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon is chosen from the state before togglePause. A playing track therefore
                // shows the start icon after it is paused, and a paused track shows the pause icon
                // after it resumes.
                if (player.mediaPlayer.isPlaying()) {
                    playPauseImage.setImageResource(R.drawable.ic_player_start);
                } else {
                    playPauseImage.setImageResource(R.drawable.ic_player_pause);
                }
                player.togglePause();
            }

        });
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog and the player are released here; the player field keeps the
                // released instance until the next dialog replaces it.
                playerDialog.dismiss();
                player.release();
            }
        });
        playerDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.e("WWWW","============1111" + (keyCode == KeyEvent.KEYCODE_BACK));
                // Back releases the player and dismisses the dialog, and returning false lets the
                // dialog run its own back handling as well. Every other key returns true, which
                // marks it as consumed by this listener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    if(player != null){
                        player.release();
                    }

                    dialog.dismiss();
                    return false;
                } else {
                    return true;
                }


            }
        });
        playerDialog.show();
    }

    @Subscribe
    public void closeOrPageCover(LectureCloseEvent event) {
        if (event.getCloseFlag() == 1) {
            if (rootView != null) {
                rootView.setVisibility(View.GONE);
                if (player != null && player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.togglePause();//停止播放
                    player.release();//释放资源
                }
            }
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yinping_v3, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.dianbo_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        searchEdit = (EditText) view.findViewById(R.id.lecture_edt);
        initListeners();
        return view;
    }

    @Override
    protected void initPresenter() {
        presenter = getService(CourseContract.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHolder.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    /**
     * Clears and rebuilds the fragment list in category order, which keeps pager page, tab and
     * category aligned. For example, five categories give five pages and five tabs.
     */
    private void setupTabs() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        listFragments.clear();
        for (ApplicationEnum ae : categories) {
            TvDianboListYPFragment fragment = new TvDianboListYPFragment(ae);
            listFragments.add(fragment);
        }
        // Keeps up to three pages on each side of the current one alive instead of recreating
        // them.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager because that call creates the tabs from the adapter
        // titles. Each tab then gets a custom view with the same caption.
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(adapter.createTabView(index));
            }
        }
    }

    protected void initListeners() {
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedTabPosition is -1 while no tab exists, for example before the tab
                // message arrives. Emptiness is checked on the untrimmed text, and the query sent
                // is trimmed and upper-cased, so " ab " loads "AB".
                if (!StringUtils.isEmpty(searchEdit.getText().toString()) && tabLayout.getSelectedTabPosition() >= 0) {
                    listFragments.get(tabLayout.getSelectedTabPosition()).loadCoursesByName(searchEdit.getText().toString().trim().toUpperCase());
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                Log.e("focus",hasFocus+"");
                if(hasFocus){
                    // The soft keyboard is shown while the field has focus and hidden when focus
                    // leaves it.
                    CommonUtils.showSoftInput(view,getActivity());
                }else {
                    CommonUtils.hideKeyboard(getActivity());
                }
            }
        });

        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|528385);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-queries the selected tab's list. Text that is empty after trimming
                // returns early, so the list keeps its last results.
                if (StringUtils.isEmpty(searchEdit.getText().toString().trim()) || tabLayout.getSelectedTabPosition() < 0) {
                    return;
                }
                listFragments.get(tabLayout.getSelectedTabPosition()).loadCoursesByName(searchEdit.getText().toString().trim().toUpperCase());
            }
        });
        // Created before the tab request is sent, so setupTabs always finds a list to clear.
        listFragments = new ArrayList<>();
        // Type 3 is passed to the lecture tab request. Its result returns as message 130001042,
        // which builds the tabs.
        presenter.loadLectureTabs(3);

    }

    @Subscribe
    public void initMusicData(LectureEvent lectureEvent) {
        if (lectureEvent != null) {
            if (!TextUtils.isEmpty(lectureEvent.getLectureInfo().getMediapath())) {
                playLectureAudio(lectureEvent);
            } else {
                getHandler().sendEmptyMessage(949401);
            }
        } else {
            getHandler().sendEmptyMessage(949401);
        }
    }

    @Subscribe
    public void refreshYPLecture(LectureRefreshYPEvent refreshYPEvent) {
        Log.e("YYYYYY", "===============" + refreshYPEvent.flag);
        // Flag 1 reloads the selected tab with an empty name. Message 50001011 with a non-null
        // object posts this event, and this fragment receives it because it is registered on the
        // bus.
        if (refreshYPEvent.flag == 1) {
            //更新列表
            listFragments.get(tabLayout.getSelectedTabPosition()).loadCoursesByName("");
        }
    }

    /**
     * Creates a new OkHttpClient for each probe and sends a GET request to the resolved media URL.
     * A network failure shows the same toast that message 949401 shows, directly from the
     * callback.
     */
    private void playLectureAudio(final LectureEvent lectureEvent) {
        String path = lectureEvent.getLectureInfo().getMediapath();
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(NetRequest.resolveUrl(path)).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread, so results go through
                // postMessage/sendMessage to reach the UI thread instead of touching views here.
                // The response is closed once the probe has been read.
                response.body().byteStream();
                Log.e("ssss", "" + response.code());
                if (response.code() == 200) {
                    long total = response.body().contentLength();
                    // OkHttp reports -1 when the length is unknown, so a response without a
                    // content length counts as missing audio just like an empty one.
                    if (total > 0) {
                        Message msg = new Message();
                        msg.what = 90901;
                        msg.obj = lectureEvent.getLectureInfo();
                        getHandler().sendMessage(msg);
                    } else {
                        //发送没资源的提示
                        getHandler().sendEmptyMessage(949401);
                    }
                } else {
                    //发送没资源的提示
                    getHandler().sendEmptyMessage(949401);
                }
                response.close();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                showToast("音频文件不存在", Toast.LENGTH_SHORT, null);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        dismissDialog();
        switch (msg.what) {
            case 130001042:
                categories = (List<ApplicationEnum>) msg.obj;
                setupTabs();
                break;
            case 90901://音频直接播放
                LectureInfo lectureInfo = (LectureInfo) msg.obj;
                showPlayerDialog(lectureInfo);

                // The detail request is sent only after the player dialog is showing.
                presenter.loadLectureDetail(lectureInfo.getId());

                break;
            case 33333:
                // Assumes the player dialog has been shown at least once. Otherwise playerDialog,
                // playPauseImage and player are still null here.
                playerDialog.dismiss();
                playPauseImage.setImageResource(R.drawable.ic_player_start);
                player.release();
                break;
            case 949401:
                showToast("音频文件不存在", Toast.LENGTH_SHORT, null);
                break;
            case 50001011://我的课程
                if (msg.obj != null) {
                    // Posts the refresh event, which refreshYPLecture in this same fragment
                    // handles by reloading the selected tab.
                    BusHolder.getBus().post(new LectureRefreshYPEvent(1));
                }
                break;
            case 989898:
                Log.e("ZZZZZ", "======================");
                break;
        }
    }

    /**
     * Reads the outer listFragments and categories at call time, so setupTabs fills the list
     * before it sets the adapter.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return listFragments.get(position);
        }

        @Override
        public int getCount() {
            return listFragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).getCaption();
        }

        /**
         * Inflates the tab layout without a parent and shows the caption of the category at the
         * given index.
         */
        public View createTabView(final int index) {
            ApplicationEnum ae = categories.get(index);
            View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_item_tv, null);
            ((TextView) view.findViewById(R.id.tab_text)).setText(ae.getCaption());
            ImageView imageview = (ImageView) view.findViewById(R.id.iv_tab);
            LinearLayout rl_layout = (LinearLayout) view.findViewById(R.id.dianbo_layout);
            return view;
        }
    }

    /**
     * Turns the seek bar position into a media time in milliseconds and seeks only when the user
     * lets go of the bar.
     */
    class ProgressListener implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Position × duration ÷ max; for example, 25 on a bar with max 100 over a 200000 ms
            // track gives 50000 ms. Programmatic progress updates also recompute this value, but
            // they trigger no seek.
            this.progress = progress * player.mediaPlayer.getDuration()
                    / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            player.mediaPlayer.seekTo(progress);
        }
    }

}
