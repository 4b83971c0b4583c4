/*
 * Displays one lecture and plays its video from a local file. initData reads the lecture id from
 * the intent and asks the course presenter for details, and handleCommonMessage receives every
 * presenter result by message code: the lecture itself, the recommended list, and the outcome of
 * like, collect and share operations. bindLectureInfo resets the player, fills texts and action
 * states, prepares the video and then posts 6666, so recommended lectures are requested only after
 * lecture is set. Video plays only from an existing local .mp4 derived from the media path; a
 * missing file leads to a download dialog whose completion calls prepareVideo again. The prepared
 * and completed flags gate tap, pause and resume handling, and the watch position is saved to
 * per-user history when a new lecture replaces the current one or the screen is destroyed.
 */
package com.obnoro.kangxi.business.ui.courses;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.ijkplayer.widget.IjkVideoView;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.LectureUser;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.download.DownloadTask2;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.presenter.practice.PracticeContract;
import com.obnoro.kangxi.business.ui.adapter.LectureListAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Shows one lecture with its locally stored video, like/collect/share actions and a list of
 * related lectures. Presenter results arrive as handler messages in handleCommonMessage.
 */
public class ForumDetailActivitynew extends BasicActivity implements View.OnClickListener {

    /**
     * Reacts only to the header's back layout by finishing the activity; any other view id falls
     * through the switch unchanged.
     */
    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backLayout:
                    finish();
                    break;
            }
        }
    }

    private HeaderView header;
    private BackClickListener backListener;
    private TextView viewCountText;
    private TextView likeCountText;
    private TextView shareCountText;
    private TextView authorIntroText;
    private ImageView likeIcon;
    private TextView likeText;
    private LinearLayout likeLayout;
    private ImageView collectIcon;
    private TextView collectText;
    private LinearLayout collectLayout;
    private ImageView shareIcon;
    private TextView shareText;
    private LinearLayout shareLayout;
    private TextView contentText;
    private ScrollView scrollView;
    private RecyclerView likeList;
    private LinearLayout topLayout;
    private ImageView allowDownIcon;
    /**
     * The lecture currently shown; it stays null until a 50001011 message arrives, and click
     * handlers and messages 7777 and 6666 read it directly, so they rely on it having been set.
     */
    private LectureInfo lecture;
    private List<LectureInfo> lectures;
    private LectureListAdapter likeAdapter;

    private CourseContract coursePresenter;
    private PracticeContract lectureLoader;
    /**
     * Read from the intent; it is stored as a string in history records and passed to the
     * recommended-list adapter.
     */
    private int movementType;
    private int lectureId;
    private int startTime = 0;
    /**
     * Position captured by pauseVideo while playing, or -1 when the player was not playing;
     * resumeVideo seeks here only when it is not -1.
     */
    private int seekPosition;
    private IjkVideoView videoView;
    private ImageView coverImage;
    private RelativeLayout videoRl;
    private RelativeLayout videoMaskRl;
    private ImageView videoPlayIcon;

    /**
     * prepared turns true once the player reports onPrepared for the current local file. completed
     * is set true when a tap starts playback and false after a pause tap, a completion or a new
     * prepare. Both fields are read and written only through the synchronized accessors below.
     */
    private boolean prepared;
    private boolean completed;
    /**
     * Local file path computed by the most recent prepareVideo call.
     */
    private String localPath;
    /**
     * Download started from the dialog's confirm button; the cancel button cancels it when one
     * exists.
     */
    private DownloadTask2 downloadTask;

    private synchronized void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    private synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }


    /**
     * Switches one action (like, collect or share) to its highlighted icon, past-tense label and
     * main colour; any other key changes nothing. Only the like layout becomes unclickable here,
     * so a liked lecture cannot be liked again, while collect and share stay clickable.
     */
    private void setActionSelected(String key) {
        if ("like".equals(key)) {
            likeIcon.setImageResource(R.mipmap.icon_like_choose);
            likeText.setText("已点赞");
            likeText.setTextColor(getResources().getColor(R.color.maincolor));
            likeLayout.setClickable(false);
        } else if ("collect".equals(key)) {
            collectIcon.setImageResource(R.mipmap.icon_collection_choose);
            collectText.setText("已收藏");
            collectText.setTextColor(getResources().getColor(R.color.maincolor));
            collectLayout.setClickable(true);
        } else if ("share".equals(key)) {
            shareIcon.setImageResource(R.mipmap.icon_share_choose);
            shareText.setText("已分享");
            shareText.setTextColor(getResources().getColor(R.color.maincolor));
            shareLayout.setClickable(true);
        }
    }

    /**
     * Restores one action's normal icon, label and grey text and makes its layout clickable again;
     * unknown keys are ignored.
     */
    private void setActionNormal(String key) {
        if ("like".equals(key)) {
            likeIcon.setImageResource(R.mipmap.icon_like_normal);
            likeText.setText("点赞");
            likeText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            likeLayout.setClickable(true);
        } else if ("collect".equals(key)) {
            collectIcon.setImageResource(R.mipmap.icon_collection_normal);
            collectText.setText("收藏");
            collectText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            collectLayout.setClickable(true);
        } else if ("share".equals(key)) {
            shareIcon.setImageResource(R.mipmap.icon_share_normal);
            shareText.setText("分享");
            shareText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            shareLayout.setClickable(true);
        }
    }

    /**
     * Asks before downloading the lecture's media to path. Confirm starts a DownloadTask2 from the
     * remote media path to path, and its callback, for any result code, shows a toast and calls
     * prepareVideo so the new file is loaded. Cancel aborts any earlier task kept in downloadTask.
     */
    private void showDownloadDialog(final String path) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("提示");
        builder.setMessage("需要下载视频文件,请点击确定进行下载");
        builder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("TTT", lecture.getMediapath() + "======" + path);
                downloadTask = new DownloadTask2(ForumDetailActivitynew.this, lecture.getMediapath(), path, new DownloadTask2.DownloadCallback() {

                    @Override
                    public void onResult(int result) {
                        ForumDetailActivitynew.this.showToast("下载完成", 0, null);
                        prepareVideo();
                    }
                });
                downloadTask.execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
                dialog.dismiss();
            }
        });
        // The dialog-level setCancelable(false), applied after build, keeps back presses and
        // outside taps from closing it, so only the two buttons dismiss it.
        Dialog dialog = builder.build();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Rebuilds the screen for the lecture in the field and does nothing when it is null. It stops
     * and releases the previous player, fills the title, the author intro (falling back to the
     * title), the HTML content and the counters, sets each action from the user's record, loads
     * the cover, prepares the local video and finally requests recommended lectures.
     */
    private void bindLectureInfo() {
        if (lecture != null) {
            resetVideo();
            header.titleView.setText(lecture.getTitle());
            videoView.stopPlayback();
            videoView.release(true);
            authorIntroText.setText((StringUtils.isEmpty(lecture.getAuthorIntro())) ? lecture.getTitle() : lecture.getAuthorIntro());
            contentText.setText((StringUtils.isEmpty(lecture.getContent())) ? "" : Html.fromHtml(lecture.getContent().trim()));
            String authorName = lecture.getTitle();
            if (StringUtils.isEmpty(authorName)) {
                authorName = "";
            }
            // Counts are shown with a 次 suffix, so a view count of 12 becomes 12次.
            viewCountText.setText(lecture.getViewcount() + "次");
            likeCountText.setText(lecture.getLikescount() + "次");
            shareCountText.setText(lecture.getSharecount() + "次");

            // getTolu holds the current user's relation to the lecture; a positive liked,
            // collected or shared value selects that action. Without it, all three actions are
            // reset to normal and made clickable.
            if (lecture.getTolu() != null) {

                LectureUser tou = (LectureUser) lecture.getTolu();
                if (tou.getLiked() > 0) {
                    setActionSelected("like");
                } else {
                    likeLayout.setClickable(true);
                    setActionNormal("like");
                }
                if (tou.getCollected() > 0) {
                    setActionSelected("collect");
                } else {
                    setActionNormal("collect");
                }

                if (tou.getShared() > 0) {
                    setActionSelected("share");
                } else {
                    setActionNormal("share");
                }
            } else {
                likeLayout.setClickable(true);
                collectLayout.setClickable(true);
                shareLayout.setClickable(true);

                setActionNormal("like");
                setActionNormal("collect");
                setActionNormal("share");
            }
            Glide.with(this)
                    .load(lecture.getCover())
                    .placeholder(R.mipmap.video_default_image)
                    .centerCrop()
                    .into(coverImage);
            // Returns quietly when no local .mp4 exists; the download is offered later, when the
            // video area is tapped.
            prepareVideo();
            // request the related lecture list
            getHandler().sendEmptyMessage(6666);
        }
    }

    /**
     * Records the current lecture in the user's history map, stored under a key built from the
     * user id. Inside the map the key is the lecture id, so reopening a lecture overwrites its
     * entry. Position and duration are read from the player at call time, and viewtime is today's
     * date formatted yyyy-MM-dd. Callers invoke it only when the player position is above 0.
     */
    private void saveHistoryRecord() {
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");

        Map<String, LectureInfo> histories = (Map<String, LectureInfo>) StorageManager.getInstance().getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
        // A missing history map is replaced by an empty one, so the first saved lecture creates
        // it.
        if (histories == null) {
            histories = new HashMap<String, LectureInfo>();
        }
        lecture.setCurrenttime(videoView.getCurrentPosition());
        lecture.setDuration(videoView.getDuration());
        lecture.setMovementType("" + movementType);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        lecture.setViewtime(sdf.format(new Date()));
        histories.put("" + lecture.getId(), lecture);
        StorageManager.getInstance().getStorage(getBaseContext()).put("lecture_history_record_" + userInfo.getId(), (Serializable) histories);
    }

    /**
     * Shares a fixed app promotion (title, link, text and a generated image) through the base
     * class share method; none of the lecture's own data is included.
     */
    private void shareApp() {
        ShareTool.ShareContent content = new ShareTool.ShareContent();
        content.setTitle("悦享健身，您的运动健康专家");
        content.setUrl("http://app.example/");
        content.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
        content.setImagePath(new ShareImageBuilder(this).build(this));
        super.share(this, content);
    }

    /**
     * Maps the remote media path to a file under the lecture directory by removing the media host
     * prefix and passing the rest through UriPathUtils.toSafePath. Playback is set up only when
     * that file exists and its path contains .mp4; otherwise the method returns with prepared left
     * unchanged.
     */
    private void prepareVideo() {
        String savePath = lecture.getMediapath().replace("http://media.example", "");
        localPath = StoragePathUtils.getLectureDir(this) + UriPathUtils.toSafePath(savePath);

        if (StringUtils.isEmpty(localPath)) {
            return;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }

        // indexOf accepts .mp4 anywhere in the path, not only as the file extension.
        if (localPath.indexOf(".mp4") == -1) {
            return;
        }

        // Both flags are cleared before the new source is set, so taps are ignored until
        // onPrepared fires.
        setPrepared(false);
        setCompleted(false);

        videoView.stopPlayback();

        videoView.setVideoPath(localPath);
        // On prepare the player is rewound to 0 and paused, so it waits for a tap instead of
        // playing on its own, and the cover is loaded again.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                setPrepared(true);
                Log.e("ZZZZ", "=========1111");
                videoView.seekTo(0);
                videoView.pause();
                loadCover();
            }
        });
        // When playback ends, completed is cleared and the mask is shown, so the next tap takes
        // the start branch of onVideoClicked and calls start again.
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                Log.e("ZZZZ", "=========3333");
                setCompleted(false);
                showVideoMask();
            }
        });
    }

    /**
     * Pauses, rewinds, stops and releases the current player and shows the play mask;
     * bindLectureInfo calls it before showing a new lecture so the previous video no longer plays.
     */
    private void resetVideo() {
        Log.e("ZZZZ", "=========1111");
        videoView.pause();
        videoView.seekTo(0);
        videoView.stopPlayback();
        videoView.release(true);
        showVideoMask();
        Log.e("zzzzz", "========" + coverImage.isShown());
    }

    private void loadCover() {
        Glide.with(this)
                .load(lecture.getCover())
                .placeholder(R.mipmap.video_default_image)
                .centerCrop()
                .into(coverImage);
    }

    private void hideVideoMask() {
        videoPlayIcon.setVisibility(View.GONE);
        videoMaskRl.setVisibility(View.GONE);
    }

    private void showVideoMask() {
        videoPlayIcon.setVisibility(View.VISIBLE);
        videoMaskRl.setVisibility(View.VISIBLE);
    }

    private synchronized boolean isPrepared() {
        Log.e("ZZZZ", "=========7777" + prepared);
        return prepared;
    }

    private synchronized boolean isCompleted() {
        return completed;
    }

    /**
     * Tap handler for the video area. It derives the local path the same way prepareVideo does,
     * without reading the field. A missing file opens the download dialog, and an existing but
     * unprepared file ignores the tap. Once prepared, completed works as a play/pause toggle:
     * false starts playback, hides the mask and cover and sets it true; true pauses, shows the
     * mask and sets it false.
     */
    private void onVideoClicked() {
        String savePath = lecture.getMediapath().replace("http://media.example", "");
        String localPath = StoragePathUtils.getLectureDir(this) + UriPathUtils.toSafePath(savePath);

        File file = new File(localPath);
        if (!file.exists()) {
            showDownloadDialog(localPath);
        } else {
            if (isPrepared()) {
                Log.e("ZZZZ", "=========99999");
                if (!isCompleted()) {
                    Log.e("ZZZZ", "=========8888");
                    hideVideoMask();
                    setCompleted(true);
                    coverImage.setVisibility(View.GONE);
                    videoView.start();

                } else {
                    showVideoMask();
                    setCompleted(false);
                    videoView.pause();
                }

            }

        }
    }

    /**
     * Sets result code 200 before any other step, then reads id, title, movementType and
     * currentTime from the launching intent. The id defaults to -1, so a missing or non-positive
     * id skips the detail request and shows a toast instead.
     */
    @Override
    protected void initData() {
        setResult(200);
        if (getIntent() != null) {
            lectureId = getIntent().getIntExtra("id", -1);
            String title = getIntent().getStringExtra("title");
            if (StringUtils.isEmpty(title)) {
                title = "";
            }
            movementType = getIntent().getIntExtra("movementType", 0);
            startTime = getIntent().getIntExtra("currentTime", 0);
            header.titleView.setText(title);
        }

        if (lectureId > 0) {
            coursePresenter.loadLectureDetail(lectureId);
        } else {
            showToast("抱歉，没有该课程，已被关闭", 1, null);
        }
    }

    /**
     * Dispatches presenter results by message code. 50001011 carries a new LectureInfo, 50001101
     * the recommended list, 130001040 a successful operation and 130001041 a failed one; 7777 and
     * 6666 trigger requests instead.
     */
    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            // Requests a sharecount operation only when the user's record shows no share yet, so a
            // lecture already shared is not counted again from here.
            case 7777:
                if (lecture.getTolu().getShared() < 1) {
                    LectureCriteria criteria = new LectureCriteria();
                    criteria.setLectureid("" + lecture.getId());
                    criteria.setColumn("sharecount");
                    coursePresenter.operateLecture(criteria);
                }
                break;
            // Posted by bindLectureInfo; the recommended lectures are requested by the lecture's
            // id and directory id.
            case 6666:
                CourseCriteria c = new CourseCriteria();
                c.setId("" + lecture.getId());
                c.setMovementType("" + lecture.getDirectoryid());
                coursePresenter.loadRecommendedLectures(c);
                break;
            case 50001011:
                if (msg.obj != null) {
                    // The old lecture is saved before it is replaced: if its video had reached
                    // position 15000, that position goes into history and only then is the new
                    // lecture bound.
                    if (videoView.getCurrentPosition() > 0) {
                        saveHistoryRecord();
                    }
                    lecture = (LectureInfo) msg.obj;
                    bindLectureInfo();
                }
                break;
            case 50001101:
                // A null or empty list leaves the previous adapter in place; a non-empty one gets
                // a fresh adapter each time.
                lectures = (List) msg.obj;

                if (lectures != null && lectures.size() > 0) {
                    likeAdapter = new LectureListAdapter(getBaseContext(), coursePresenter);
                    likeList.setAdapter(likeAdapter);
                    LinearLayoutManager llm = new LinearLayoutManager(getBaseContext());
                    likeList.setLayoutManager(llm);
                    likeList.setHasFixedSize(true);
                    likeAdapter.setLectures(lectures, "" + movementType);
                }
                break;
            // The operator string in the result data selects the action by substring. For collect,
            // addCollect must parse to a positive number, otherwise collect is shown as normal:
            // "1" selects it, while "0" or a missing value resets it. An operator naming none of
            // the three actions changes nothing.
            case 130001040:
                String key = "";
                ResultMessageAction2 ma = (ResultMessageAction2) msg.obj;
                Map map = (Map) ma.getResultData();
                String operator = map.get("operator").toString();
                if (operator.indexOf("like") != -1) {
                    key = "like";
                } else if (operator.indexOf("collect") != -1) {
                    key = "collect";
                    if (map.get("addCollect") == null || Integer.valueOf((String) map.get("addCollect")) <= 0) {
                        setActionNormal(key);
                        break;
                    }
                } else if (operator.indexOf("share") != -1) {
                    key = "share";
                } else {
                    break;
                }
                setActionSelected(key);
                break;
            // On failure, like becomes clickable again only when its label does not already show
            // the liked text, and collect is always re-enabled, undoing the disable done in
            // onClick.
            case 130001041:
                likeLayout.setClickable(!"已点赞".equals(likeText.getText().toString()));
                collectLayout.setClickable(true);
                showToast("操作失败,请重试", 1, null);
                break;
        }
    }

    /**
     * Routes the action layouts, the arrow icon and the video views to this activity's onClick;
     * the back layout uses its own listener.
     */
    @Override
    protected void bindListeners() {
        backListener = new BackClickListener();
        header.backLayout.setOnClickListener(backListener);
        likeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        allowDownIcon.setOnClickListener(this);
        videoRl.setOnClickListener(this);
        videoMaskRl.setOnClickListener(this);
        videoPlayIcon.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forum_detail;
    }

    @Override
    protected void findViews() {
        header = (HeaderView) findViewById(R.id.header_view);
        header.backImage.setImageResource(R.mipmap.back);
        authorIntroText = (TextView) findViewById(R.id.tv_authorIntro);
        contentText = (TextView) findViewById(R.id.tv_content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        likeList = (RecyclerView) findViewById(R.id.likerecyclerView);
        viewCountText = (TextView) findViewById(R.id.lecture_video_txt);
        likeCountText = (TextView) findViewById(R.id.lecture_like_txt);
        shareCountText = (TextView) findViewById(R.id.lecture_share_txt);
        likeIcon = (ImageView) findViewById(R.id.click_like_img);
        collectIcon = (ImageView) findViewById(R.id.click_collect_img);
        shareIcon = (ImageView) findViewById(R.id.click_share_img);
        likeText = (TextView) findViewById(R.id.click_like_txt);
        collectText = (TextView) findViewById(R.id.click_collect_txt);
        shareText = (TextView) findViewById(R.id.click_share_txt);
        likeLayout = (LinearLayout) findViewById(R.id.click_like_layout);
        collectLayout = (LinearLayout) findViewById(R.id.click_collect_layout);
        shareLayout = (LinearLayout) findViewById(R.id.click_share_layout);
        topLayout = (LinearLayout) findViewById(R.id.top_layout);
        allowDownIcon = (ImageView) findViewById(R.id.icon_allow_down);
        likeList = (RecyclerView) findViewById(R.id.likerecyclerView);
        videoView = (IjkVideoView) findViewById(R.id.ijkview);
        videoRl = (RelativeLayout) findViewById(R.id.video_rl);
        videoMaskRl = (RelativeLayout) findViewById(R.id.video_mask_rl);
        videoPlayIcon = (ImageView) findViewById(R.id.video_play_iv);
        coverImage = (ImageView) findViewById(R.id.cover_image);
    }

    /**
     * Called from onResume. Playback resumes at seekPosition only when the player is prepared,
     * completed is true (playback was started by a tap) and pauseVideo captured a position rather
     * than -1.
     */
    public void resumeVideo() {
        if (videoView != null && isPrepared()) {
            if (seekPosition != -1 && isPrepared() && isCompleted()) {
                videoView.seekTo(seekPosition);
                videoView.start();
                hideVideoMask();
            }

        }
    }


    /**
     * Called from onPause. A playing video stores its position in seekPosition and pauses;
     * otherwise seekPosition becomes -1 so resumeVideo will not restart it. The mask is shown
     * either way, and completed is left unchanged, so a video that was playing at pause is treated
     * as playing on resume.
     */
    public void pauseVideo() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                seekPosition = videoView.getCurrentPosition();
                videoView.pause();
            } else {
                seekPosition = -1;
            }
            showVideoMask();
        }
    }

    /**
     * Looks up both presenters from the base class; every request in this screen goes through
     * coursePresenter.
     */
    @Override
    protected void initPresenter() {
        coursePresenter = getService(CourseContract.class);
        lectureLoader = (PracticeContract) super.getService(PracticeContract.class);
    }

    /**
     * Like and collect disable their layout before sending the operation, so a second tap cannot
     * send another request while the first is pending; the result messages set clickability again.
     * The arrow icon shows or hides topLayout and swaps its icon between up and down.
     */
    @Override
    public void onClick(View view) {
        LectureCriteria criteria;
        switch (view.getId()) {
            case R.id.video_rl:
            case R.id.video_mask_rl:
                onVideoClicked();
                break;
            case R.id.click_like_layout:
                likeLayout.setClickable(false);
                criteria = new LectureCriteria();
                criteria.setLectureid("" + lecture.getId());
                criteria.setColumn("likescount");
                coursePresenter.operateLecture(criteria);
                break;
            case R.id.click_collect_layout:
                collectLayout.setClickable(false);
                criteria = new LectureCriteria();
                criteria.setLectureid("" + lecture.getId());
                criteria.setColumn("collectcount");
                coursePresenter.operateLecture(criteria);
                break;
            case R.id.click_share_layout:
                shareApp();
                break;
            case R.id.icon_allow_down:
                if (topLayout.getVisibility() == View.GONE) {
                    topLayout.setVisibility(View.VISIBLE);
                    allowDownIcon.setImageResource(R.mipmap.icon_allow_up);
                } else {
                    topLayout.setVisibility(View.GONE);
                    allowDownIcon.setImageResource(R.mipmap.icon_allow_down);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // History is saved only when playback moved past 0, so a lecture whose video was never
        // played is not recorded.
        if (videoView.getCurrentPosition() > 0) {
            saveHistoryRecord();
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.release(true);
        }
        // Result code 200 (set in initData) and message 50001105 tell the caller and listeners
        // that this screen has closed.
        getHandler().sendEmptyMessage(50001105);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        pauseVideo();
        super.onPause();
    }

    @Override
    protected void onResume() {
        resumeVideo();

        super.onResume();
    }

}
