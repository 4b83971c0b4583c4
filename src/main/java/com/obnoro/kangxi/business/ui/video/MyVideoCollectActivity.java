/*
 * Shows the signed-in user's collected lectures as a paged list. It supports pull-to-refresh,
 * loading more on scroll, multi-select deletion, and a bottom bar that plays one lecture. Requests
 * go out through the CourseContract service in loadPage, and replies arrive later as handler
 * messages in handleCommonMessage. List replies go on to handleCollectResult, which merges local
 * watch history, fills the adapter and advances pageNo, while several other message codes reload
 * page one. Playback starts when an Otto LectureCollectEvent reaches initMusicData, which builds a
 * VideoPlayer tied to the seek bar. The bus and call-state registrations made in initData and
 * bindListeners are undone in onDestroy.
 */
package com.obnoro.kangxi.business.ui.video;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.LectureCollectEvent;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.adapter.CollectLectureAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;
import com.obnoro.kangxi.framework.component.net.NetRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyVideoCollectActivity extends BasicActivity implements View.OnClickListener {

    /**
     * Next page number to request. It is reset to 1 for a refresh and advanced only by
     * handleCollectResult, so after page 1 arrives it becomes 2 and the scroll listener asks for
     * page 2.
     */
    private int pageNo = 1;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private CollectLectureAdapter lectureAdapter;
    /**
     * Paging metadata from the most recent list reply, or null before the first one;
     * loadNextOrRefresh reads it to stop at the last page.
     */
    private PageableInfo pageableInfo;
    private CourseContract lectureService;
    private HeaderView headerView;
    private LinearLayout operatorLayout;
    private TextView allChooseText;
    private TextView allDeleteText;
    /**
     * Player bar, hidden from findViews until a lecture event starts playback.
     */
    View bottomView;
    private ImageView playPauseButton;
    private ImageView closeButton;
    private VideoPlayer videoPlayer;
    private SeekBar progressBar;
    /**
     * Kept in a field so onDestroy can unregister the same listener instance.
     */
    private CallStateListener callStateListener;

    /**
     * Only sends the request. The result comes back asynchronously through handleCommonMessage, which
     * is where pageNo and the list are updated.
     */
    private void loadPage(int page) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(page);
        lectureService.loadCollectedLectures(criteria);
    }

    /**
     * A refresh skips the page check and shows no loading indicator. A load-more returns without
     * any request once the current page reaches the total, for example page 3 of 3. While
     * pageableInfo is still null the check is skipped and the page is requested.
     */
    private void loadNextOrRefresh(int pageNo, boolean isRefresh) {
        if (lectureAdapter != null && pageableInfo != null && !isRefresh) {
            int currentPage = pageableInfo.getCurrentPageno();
            int totalPage = pageableInfo.getTotalPages();
            if (currentPage >= totalPage) {
                //数据已加载完毕!
                return;
            } else {
                showLoading();
            }
        }

        loadPage(pageNo);
    }

    @Override
    protected void initData() {
        BusHolder.getBus().register(this);
        headerView.titleView.setText("我的收藏");
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText("编辑");

        lectureAdapter = new CollectLectureAdapter(MyVideoCollectActivity.this);
        recyclerView.setAdapter(lectureAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerView.setHasFixedSize(true);

        // The first request goes out as a refresh, so no last-page check applies before any
        // metadata exists.
        pageNo = 1;
        loadNextOrRefresh(pageNo, true);
        allChooseText.setOnClickListener(this);
        allDeleteText.setOnClickListener(this);
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        // Whatever the message code, the loading indicator and the refresh spinner are cleared
        // first.
        super.handleCommonMessage(msg);

        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        switch (msg.what) {
            // Code 50001103 carries a ResultMessageAction2 list reply; a null payload is ignored.
            case 50001103:
                if (msg.obj != null) {
                    ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
                    handleCollectResult(action);
                }
                break;
            // Both codes reload the list from page 1 through the refresh path.
            case 50001105:
            case 50001107:
                pageNo = 1;
                loadNextOrRefresh(pageNo, true);
                break;
            // The selection and the all-checked flag are cleared before page 1 is reloaded, so
            // chosen ids do not carry over into the new list.
            case 50001106:
                lectureAdapter.selectedIds.clear();
                if (lectureAdapter.allChecked) {
                    lectureAdapter.allChecked = false;
                }
                pageNo = 1;
                loadPage(1);
                break;

            case 50001104:
                break;

            // Resets the player bar: start icon, progress 0, player released and bar hidden.
            case 33333:
                playPauseButton.setImageResource(R.drawable.ic_player_start);
                progressBar.setProgress(0);
                videoPlayer.release();
                bottomView.setVisibility(View.GONE);
                break;

            // Only makes the player bar visible again.
            case 989898:
                Log.e("ZZZZZ","======================");
                bottomView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Also callable directly. A null action or a missing adapter leaves the list untouched,
     * although the spinner is still stopped.
     */
    public void handleCollectResult(ResultMessageAction2 action) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }

        if (action == null || lectureAdapter == null) {
            return;
        }

        // The casts require the result data to be a RequestResult whose result is a list of
        // LectureInfo.
        RequestResult requestResult = (RequestResult)action.getResultData();
        pageableInfo = requestResult.getPageableInfo();
        CourseCriteria criteria = (CourseCriteria)action.getCriteria();
        List<LectureInfo> lectureInfoList = (List<LectureInfo>)requestResult.getResult();

        //计算历史观看记录:
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // Watch history is stored per user under a key built from the user's id, and its values
        // are matched to the listed lectures by id.
        Map<String, LectureInfo> historyRecord = (Map<String, LectureInfo>) StorageManager.getInstance().getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
        // A null list is treated as empty, so the merge is skipped and the replace or append below
        // gets the null list.
        for (LectureInfo lectureInfo : lectureInfoList != null ? lectureInfoList : new ArrayList<LectureInfo>()) {
            if (historyRecord != null) {
                for (LectureInfo historyInfo : historyRecord.values()) {
                    // The first history entry with the same id wins. Its saved time is copied,
                    // with zero or negative values stored as 0, and its directory id becomes the
                    // movement type.
                    if (lectureInfo.getId() == historyInfo.getId()) {
                        if (historyInfo.getCurrenttime() > 0) {
                            lectureInfo.setCurrenttime(historyInfo.getCurrenttime());
                        } else {
                            lectureInfo.setCurrenttime(0);
                        }
                        lectureInfo.setMovementType("" + historyInfo.getDirectoryid());
                        break;
                    }
                }
            }
            // Lectures with no matching history, or whose history gave an empty value, fall back
            // to their own directory id.
            if (StringUtils.isEmpty(lectureInfo.getMovementType())) {
                lectureInfo.setMovementType("" + lectureInfo.getDirectoryid());
            }
        }

        // Without criteria the reply changes no rows, although pageableInfo has already been
        // replaced above.
        if (criteria != null) {
            // Pages after the first are appended only when they hold items and are pageNo, and only
            // then does pageNo advance. An empty later page leaves pageNo where it is.
            if (criteria.getCurrentPageno() > 1) {
                if (criteria.getCurrentPageno() == pageNo && lectureInfoList != null && lectureInfoList.size() > 0) {
                    pageNo = pageNo + 1;
                    lectureAdapter.appendLectures(lectureInfoList, "");
                }
            } else {
                // A first-page reply replaces the whole list whatever its size, and pageNo
                // advances unconditionally; after a refresh reset it goes from 1 to 2.
                lectureAdapter.replaceLectures(lectureInfoList, "");
                pageNo = pageNo + 1;
            }
        }
    }

    @Override
    protected void bindListeners() {

        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Toggles edit mode. It stops playback, clears the selection, flips checkbox display and
        // swaps the header label. The label and the operator bar follow the bar's own visibility,
        // not showCheckbox. INVISIBLE keeps the bar's space in the layout.
        headerView.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomView.setVisibility(View.GONE);
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
                lectureAdapter.selectedIds.clear();
                lectureAdapter.allChecked = false;
                if (lectureAdapter.showCheckbox) {
                    lectureAdapter.showCheckbox = false;
                } else {
                    lectureAdapter.showCheckbox = true;
                }
                lectureAdapter.notifyDataSetChanged();

                if (operatorLayout.getVisibility() == View.VISIBLE) {
                    headerView.rightButton.setText("编辑");
                    operatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    headerView.rightButton.setText("取消");
                    operatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        // A pull gesture reloads from page 1 as a refresh.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadNextOrRefresh(pageNo, true);
            }
        });

        // The icon is chosen from the state before togglePause, so a playing video gets the start
        // icon because it is about to pause.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (videoPlayer.mediaPlayer.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_player_start);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_player_pause);
                }
                videoPlayer.togglePause();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPlayer.release();
                bottomView.setVisibility(View.GONE);
            }
        });

        // Call-state events go to the listener until onDestroy re-registers it with LISTEN_NONE.
        TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Ringing stops the player through stopAndSave, idle resumes it, and off-hook does nothing.
     * Both actions check for null because no player exists until the first lecture event.
     */
    private final class CallStateListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state){
                case TelephonyManager.CALL_STATE_RINGING:
                    if (videoPlayer != null) {
                        videoPlayer.stopAndSave();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (videoPlayer != null) {
                        videoPlayer.resume();
                    }
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect_lecture;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);

        operatorLayout = (LinearLayout)findViewById(R.id.operator_layout);
        allChooseText = (TextView)findViewById(R.id.all_choose_txt);
        allDeleteText = (TextView)findViewById(R.id.all_delete_txt);

        bottomView = findViewById(R.id.bottom);
        playPauseButton = (ImageView)findViewById(R.id.restart_or_pause);
        closeButton = (ImageView)findViewById(R.id.full_screen);
        progressBar = (SeekBar)findViewById(R.id.skbProgress);
        progressBar.setOnSeekBarChangeListener(new ProgressSeekListener());
        bottomView.setVisibility(View.GONE);
    }

    /**
     * Otto delivers this while the activity is registered on the bus in initData. An event with no
     * lecture info stops and hides the player. Otherwise the screen leaves edit mode, releases any
     * previous player and starts the new lecture from the beginning.
     */
    @Subscribe
    public void initMusicData(LectureCollectEvent lecture){
        if (lecture.getLectureInfo() == null) {
            if (videoPlayer != null) {
                videoPlayer.release();
            }
            bottomView.setVisibility(View.GONE);
            return;
        }

        operatorLayout.setVisibility(View.GONE);
        lectureAdapter.selectedIds.clear();
        lectureAdapter.showCheckbox = false;
        lectureAdapter.notifyDataSetChanged();
        headerView.rightButton.setText("编辑");

        playPauseButton.setImageResource(R.drawable.ic_player_start);
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        bottomView.setVisibility(View.VISIBLE);
        // A fixed host prefix in the media path is substituted before NetRequest.resolveUrl builds
        // the final address.
        String playUrl = NetRequest.resolveUrl(lecture.getLectureInfo().getMediapath().replace("http://static.media.example", "http://192.168.188.200:8080"));
        // A new player is built for each lecture and given the seek bar and the activity's
        // handler.
        videoPlayer = new VideoPlayer(playUrl, progressBar, getHandler());
        videoPlayer.playFromStart();
        playPauseButton.setImageResource(R.drawable.ic_player_pause);
    }

    @Override
    protected void initPresenter() {
        lectureService = getService(CourseContract.class);
    }

    /**
     * Any returning activity reloads page 1 directly through loadPage, with no loading indicator
     * and no last-page check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        pageNo = 1;
        loadPage(pageNo);
    }

    /**
     * Maps the bar position onto the media: seekTarget = progress × duration / max, so progress 50
     * of max 100 on a 200000-long duration gives 100000. The seek is applied only when the touch
     * ends, not on every change.
     */
    class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

        int seekTarget;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekTarget = progress * videoPlayer.mediaPlayer.getDuration() / seekBar.getMax();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            videoPlayer.mediaPlayer.seekTo(seekTarget);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_choose_txt:
                bottomView.setVisibility(View.GONE);
                if (videoPlayer != null) {
                    videoPlayer.release();
                }
                lectureAdapter.toggleSelectMode();
                break;
            // An empty selection shows a toast and sends nothing. Otherwise the selected keys are
            // comma-joined and wrapped in parentheses, so keys "3" and "7" become "(3,7)", in the
            // map's key order.
            case R.id.all_delete_txt:
                if (lectureAdapter.selectedIds == null || lectureAdapter.selectedIds.size() <= 0) {
                    showToast("请选择一项再进行操作", 0, null);
                    break;
                }

                String ids = "";
                Iterator<String> iterator = lectureAdapter.selectedIds.keySet().iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    ids += (id + ",");
                }
                // Drops the trailing comma left by the join loop.
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                lectureService.deleteCollectedLectures("(" + ids + ")");
                break;
            case R.id.backLayout:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When scrolling settles with the last item visible, more than one item in the list, and the
     * last movement not upward, the next page is requested. For example, with 10 items and
     * position 9 visible, pageNo is loaded.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Starts true, so no load happens until a downward scroll has been seen.
         */
        boolean isScrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int posLast = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();

                if ((posLast == totalCount - 1) && (totalCount > 1)) {
                    if (!isScrollingUp) {
                        loadNextOrRefresh(pageNo, false);
                    }
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A negative dy means the list moved toward its start; zero counts as not upward.
            isScrollingUp = dy < 0;
        }
    }

    /**
     * Unregisters from the bus and the call state and frees the player so no events or media
     * outlive the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
        if (callStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (videoPlayer != null) {
            videoPlayer.release();
        }
    }
}
