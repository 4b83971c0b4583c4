/*
 * Shows one lecture as a forum-style detail page: a video player, author and content text, view,
 * like and share counts, like, collect and share actions, and a list of recommended lectures.
 * initData reads intent extras, sets up the player and asks the presenter for the lecture detail.
 * Results come back as numbered messages in handleCommonMessage: 50001011 binds the lecture,
 * binding sends 6666 to request recommended lectures, 50001101 fills the list, and 130001040 and
 * 130001041 report action results. The play button plays a local copy of the media and offers a
 * download dialog when the file is missing. Playback progress goes into per-user watch history
 * before a new lecture replaces the current one and when the activity is destroyed.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.LectureUser;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.LectureCloseEvent;
import com.obnoro.kangxi.business.model.event.LectureRefreshEvent;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.net.download.DownloadTask2;
import com.obnoro.kangxi.business.ui.adapter.LectureListAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.BusHolder;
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

/**
 * 论坛详情
 */
public class ForumDetailActivity extends BasicActivity implements View.OnClickListener{
    /**
     * Set only by message 50001011 and null until then; the like, collect and play paths check for
     * null first.
     */
    private LectureInfo lecture;
    private HeaderView header;
    private BackClickListener backListener;

    private TxVideoPlayerController playerController;

    private TextView authorIntroText;
    private TextView contentText;
    private TextView videoCountText;
    private TextView likeCountText;
    private TextView shareCountText;

    private ImageView likeIcon;
    private ImageView collectIcon;
    private ImageView shareIcon;
    private TextView likeText;
    private TextView collectText;
    private TextView shareText;

    private LinearLayout likeLayout;
    private LinearLayout collectLayout;
    private LinearLayout shareLayout;
    private LinearLayout topLayout;
    private ImageView allowDownIcon;

    private NiceVideoPlayer videoPlayer;
    private ScrollView scrollView;

    private RecyclerView likersRecycler;
    private LectureListAdapter likerAdapter;
    private List<LectureInfo> likers;

    private CourseContract presenter;

    /**
     * Taken from the "id" intent extra; it is -1 when the extra is absent.
     */
    private int lectureId;

    private int playTime = 0;   //播放进度

    /**
     * Intent extra that is passed to watch history and, as a string, to the recommended-list
     * adapter.
     */
    private int movementType;

    /**
     * True from the confirm tap until the download callback fires; while it is true,
     * playOrDownload only shows a toast.
     */
    private boolean downloading = false;
    private DownloadTask2 downloadTask;

    private void showDownloadDialog(final String filePath) {
        // Asks before downloading the media into filePath. Confirm starts a DownloadTask2, and
        // cancel stops a task started earlier, if there is one.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setCancelable(true);
        customBuilder.setTitle("提示");
        customBuilder.setMessage("需要下载视频文件,请点击确定进行下载");

        customBuilder.setPositiveButton(R.string.download_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                // Set before the task starts, so a second play tap during the download is refused.
                downloading = true;
                Log.e("TTT",lecture.getMediapath()+"======"+filePath);
                downloadTask = new DownloadTask2(ForumDetailActivity.this, lecture.getMediapath(), filePath, new DownloadTask2.DownloadCallback() {
                    @Override
                    public void onResult(int taskFlag) {
                        // Clears the flag so that the next play tap checks for the local file
                        // again.
                        showToast("下载完成",0,null);
                        downloading = false;
                    }
                });
                downloadTask.execute();
                dialogInterface.dismiss();
            }
        });

        customBuilder.setNegativeButton(R.string.download_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloading = false;
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
                dialogInterface.dismiss();
            }
        });

        Dialog dialog = customBuilder.build();
        // The built dialog is made non-cancelable after the builder's setting, so back does not
        // dismiss it and only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void playOrDownload() {
        // 发送关闭通知
        LectureCloseEvent closeEvent = new LectureCloseEvent();
        // Posted before the null check, so every play tap sends the close event, even when no
        // lecture is loaded yet.
        closeEvent.setCloseFlag(1);
        BusHolder.getBus().post(closeEvent);

        if(lecture == null) {
            return;
        }

        if(!downloading) {
            String url = lecture.getMediapath();
            // Removes the fixed host prefix so that only the path part becomes a safe file name
            // under the lecture directory; the same media path leads to the same local file name.
            url = url.replace("http://static1.vendor.example", "");

            String filePath = StoragePathUtils.getLectureDir(this);
            filePath += UriPathUtils.toSafePath(url);
            // A missing file opens the download dialog instead of playing the remote URL.
            if (!new File(filePath).exists()) {
                showDownloadDialog(filePath);
                return;
            }

            videoPlayer.setUp(filePath, null);

            // start is called only when the player is idle, so a tap on a player that is already
            // running does not restart it.
            if (videoPlayer.isIdle()) {
                videoPlayer.start();
            }
        }else{
            showToast("正在下载中",0,null);
        }
    }

    /**
     * Resets one action to its normal icon, label and grey text and makes it clickable; an unknown
     * name changes nothing.
     */
    private void setActionInactive(String actionName){
        if("like".equals(actionName)) {
            likeIcon.setImageResource(R.mipmap.icon_like_normal);
            likeText.setText("点赞");
            likeText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            likeLayout.setClickable(true);
        }else if("collect".equals(actionName)){
            collectIcon.setImageResource(R.mipmap.icon_collection_normal);
            collectText.setText("收藏");
            collectText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            collectLayout.setClickable(true);
        }else if("share".equals(actionName)){
            shareIcon.setImageResource(R.mipmap.icon_share_normal);
            shareText.setText("分享");
            shareText.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            shareLayout.setClickable(true);
        }
    }

    /**
     * Marks one action as done. Like becomes unclickable so it cannot be sent twice. Collect and
     * share stay clickable, and a later collect result carrying delCollect turns collect back to
     * inactive.
     */
    private void setActionActive(String actionName){
        if("like".equals(actionName)) {
            likeIcon.setImageResource(R.mipmap.icon_like_choose);
            likeText.setText("已点赞");
            likeText.setTextColor(getResources().getColor(R.color.maincolor));
            likeLayout.setClickable(false);
        }else if("collect".equals(actionName)){
            collectIcon.setImageResource(R.mipmap.icon_collection_choose);
            collectText.setText("已收藏");
            collectText.setTextColor(getResources().getColor(R.color.maincolor));
            collectLayout.setClickable(true);
        }else if("share".equals(actionName)){
            shareIcon.setImageResource(R.mipmap.icon_share_choose);
            shareText.setText("已分享");
            shareText.setTextColor(getResources().getColor(R.color.maincolor));
            shareLayout.setClickable(true);
        }
    }

    private void bindLecture() {
        if (lecture != null) {
            header.titleView.setText(lecture.getTitle());

            // Releases any player in use before the new lecture's data is shown.
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();

            // Falls back to the title when there is no author intro; the content is trimmed and
            // then rendered as HTML.
            authorIntroText.setText(StringUtils.isEmpty(lecture.getAuthorIntro()) ? lecture.getTitle() : lecture.getAuthorIntro());
            contentText.setText(StringUtils.isEmpty(lecture.getContent()) ? "" : Html.fromHtml(lecture.getContent().trim()));

            if (!StringUtils.isEmpty(lecture.getTitle())) {
                String title = lecture.getTitle();
            }

            // Each count is shown as the number followed by 次, so 12 views give "12次".
            videoCountText.setText(lecture.getViewcount() + "次");
            likeCountText.setText(lecture.getLikescount() + "次");
            shareCountText.setText(lecture.getSharecount() + "次");

            // Tolu holds this user's own state, and each positive flag shows that action as done;
            // without it, all three actions are inactive and clickable.
            LectureUser lectureUser = lecture.getTolu();
            if (lectureUser != null) {
                if (lectureUser.getLiked() > 0) {
                    setActionActive("like");
                } else {
                    likeLayout.setClickable(true);
                    setActionInactive("like");
                }

                if (lectureUser.getCollected() > 0) {
                    setActionActive("collect");
                } else {
                    setActionInactive("collect");
                }

                if (lectureUser.getShared() > 0) {
                    setActionActive("share");
                } else {
                    setActionInactive("share");
                }
            }else{
                likeLayout.setClickable(true);
                collectLayout.setClickable(true);
                shareLayout.setClickable(true);

                setActionInactive("like");
                setActionInactive("collect");
                setActionInactive("share");
            }

            // Replaces the intent's cover with the lecture's own cover on the controller image.
            Glide.with(ForumDetailActivity.this).load(lecture.getCover())
                    .placeholder(R.mipmap.video_default_image).centerCrop().into(playerController.imageView());

            // Message 6666 is handled in handleCommonMessage, which builds its course query from
            // lecture. Sending it only after binding keeps lecture non-null there.
            getHandler().sendEmptyMessage(6666);
        }
    }

    /**
     * Stores the lecture's playback position, duration, movementType and today's date (yyyy-MM-dd)
     * in a map keyed by lecture id. The map is saved under a storage key ending with the user id,
     * and an existing entry for the same lecture is overwritten. It needs a stored userInfo and a
     * non-null lecture.
     */
    private void saveWatchHistory() {
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");

        // If no history exists yet for this user, a new empty map is started.
        Map<String, LectureInfo> lectureHistoryRecord = (Map<String, LectureInfo>) StorageManager.getInstance().getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
        if (lectureHistoryRecord == null) {
            lectureHistoryRecord = new HashMap<String, LectureInfo>();
        }

        // Position and duration are read from the live player, so callers save before bindLecture
        // or onDestroy release it.
        lecture.setCurrenttime(videoPlayer.getCurrentPosition());
        lecture.setDuration(videoPlayer.getDuration());
        lecture.setMovementType("" + movementType);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        lecture.setViewtime(sdf.format(now));

        lectureHistoryRecord.put("" + lecture.getId(), lecture);

        StorageManager.getInstance().getStorage(getBaseContext()).put("lecture_history_record_" + userInfo.getId(), (Serializable) lectureHistoryRecord);
    }

    /**
     * Builds fixed share text and a generated image, then hands them to the BasicActivity share
     * flow; nothing from the lecture goes into the content.
     */
    private void shareLecture(){
        ShareTool.ShareContent shareContent = new ShareTool.ShareContent();
        shareContent.setTitle("示例应用，您的运动健康专家");
        shareContent.setUrl("http://vendor.example/");
        shareContent.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");
        shareContent.setImagePath(new ShareImageBuilder(this).build(this));
        super.share(this, shareContent);
    }

    @Override
    protected void initData() {
        //获取到传递的值并显示
        if(getIntent() != null){
            // A missing id gives -1, which leads to the not-found toast at the end of this method.
            lectureId = getIntent().getIntExtra("id",-1);

            // A missing or empty title or cover becomes "", so setText and Glide get a non-null
            // value.
            String lectureTitle = StringUtils.isEmpty(getIntent().getStringExtra("title")) ? "" :
                    getIntent().getStringExtra("title");
            String lectureCover = StringUtils.isEmpty(getIntent().getStringExtra("cover")) ? "" :
                    getIntent().getStringExtra("cover");
            movementType = getIntent().getIntExtra("movementType",0);
            playTime = getIntent().getIntExtra("currentTime",0);

            // Shows the passed title at once; bindLecture replaces it when the detail arrives.
            header.titleView.setText(lectureTitle);

            //设置播放器
            videoPlayer.setPlayerType(111);
            // Each initData call creates a new controller and attaches it to the player below;
            // bindLecture later loads the lecture cover into its image.
            playerController = new TxVideoPlayerController(this);

            playerController.touchControl = true;
            playerController.setTitle(lectureTitle);

            // Clicks on playerController.centerStart go through playOrDownload.
            playerController.centerStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playOrDownload();
                }
            });

            Glide.with(this).load(lectureCover)
                    .placeholder(R.mipmap.video_default_image).centerCrop().into(playerController.imageView());
            videoPlayer.setController(playerController);
        }

        // Only positive ids are requested; otherwise the page keeps the intent data and shows a
        // toast.
        if(lectureId > 0){
            presenter.loadLectureDetail(lectureId);
        }else{
            showToast("抱歉，没有该课程，已被关闭",1,null);
        }
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        Map<String,Object> map;
        String operator;
        // The base handler runs first for every message, and then the codes below are handled.
        super.handleCommonMessage(msg);
        switch(msg.what){
            case 6666:
                // Requests lectures related to this one, sending its id, with its directoryid as
                // the movementType.
                CourseCriteria criteria = new CourseCriteria();
                criteria.setId(lecture.getId() + "");
                criteria.setMovementType(lecture.getDirectoryid() + "");
                presenter.loadRecommendedLectures(criteria);
                break;
            case 7777:
                // 分享
                if (lecture.getTolu() == null || lecture.getTolu().getShared() < 1) {
                    // 增加分享
                    LectureCriteria lectureCriteria = new LectureCriteria();
                    // The share count is raised only when this user has no share recorded yet, so
                    // repeated shares add to the count once.
                    lectureCriteria.setLectureid("" + lecture.getId());
                    lectureCriteria.setColumn("sharecount");
                    presenter.operateLecture(lectureCriteria);
                }
                break;
            case 50001011:
                //查询信息单个
                if(msg.obj != null){
                    // The previous lecture's progress is saved before lecture is replaced, because
                    // bindLecture then releases the player.
                    if(videoPlayer.getCurrentPosition() > 0) {
                        saveWatchHistory();
                    }

                    lecture = (LectureInfo) msg.obj;
                    bindLecture();
                }
                break;
            case 50001101:
                //查询信息列表
                likers = (List<LectureInfo>)msg.obj;
                // A null or empty list leaves the recycler unchanged.
                if(likers != null && likers.size() > 0){
                    // A new adapter and layout manager are set on every delivery of a non-empty
                    // list.
                    likerAdapter = new LectureListAdapter(getBaseContext(),presenter);
                    likersRecycler.setAdapter(likerAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
                    likersRecycler.setLayoutManager(layoutManager);
                    likersRecycler.setHasFixedSize(true);

                    likerAdapter.setLectures(likers,movementType+"");
                }
                break;
            case 130001040:
                // The operator string in the result map picks the action. Like is tested first, so
                // an operator containing both like and collect counts as like.
                map = (Map<String,Object>)((ResultMessageAction2)msg.obj).getResultData();
                operator = map.get("operator").toString();

                if(operator.indexOf("like") != -1){
                    setActionActive("like");
                }else if(operator.indexOf("collect") != -1){
                    // Collect results are checked in the order delCollect, addCollect, count, each
                    // read as a numeric string, and the first positive one decides. For example,
                    // delCollect "1" makes collect inactive even if count is also positive; with
                    // none positive, collect is shown inactive.
                    if(map.get("delCollect") != null && Integer.valueOf((String)map.get("delCollect")) > 0){
                        setActionInactive("collect");
                    }else if(map.get("addCollect") != null && Integer.valueOf((String)map.get("addCollect")) > 0){
                        setActionActive("collect");
                    }else if(map.get("count") != null && Integer.valueOf((String)map.get("count")) > 0){
                        setActionActive("collect");
                    }else{
                        setActionInactive("collect");
                    }
                }else if(operator.indexOf("share") != -1){
                    setActionActive("share");
                }
                break;
            case 130001041:
                // Failure only shows a toast and does not change any action's state.
                showToast("操作失败,请重试",1,null);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        // Back goes through BackClickListener; the action layouts and the arrow icon go through
        // this activity's onClick.
        backListener = new BackClickListener();
        header.backLayout.setOnClickListener(backListener);

        likeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        allowDownIcon.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forum_detail;
    }

    @Override
    protected void findViews() {
        // Registered here and unregistered in onDestroy, so bus events reach this activity for its
        // whole life.
        BusHolder.getBus().register(this);

        header = (HeaderView) findViewById(R.id.header_view);
        header.backImage.setImageResource(R.mipmap.back);

        authorIntroText = (TextView) findViewById(R.id.tv_authorIntro);
        contentText = (TextView) findViewById(R.id.tv_content);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        likersRecycler = (RecyclerView) findViewById(R.id.likerecyclerView);

        videoCountText = (TextView) findViewById(R.id.lecture_video_txt);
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

        likersRecycler = (RecyclerView) findViewById(R.id.likerecyclerView);

        videoPlayer = (NiceVideoPlayer) findViewById(R.id.forum_videoplayer);

    }

    @Override
    protected void initPresenter() {
        // initData calls presenter methods, so the presenter has to be set before that runs.
        presenter = getService(CourseContract.class);
    }

    class BackClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Only the header's back layout finishes the activity; other ids are ignored.
            switch(v.getId()){
                case R.id.backLayout:
                    ForumDetailActivity.this.finish();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        LectureCriteria lectureCriteria;
        switch(v.getId()){
            case R.id.click_like_layout:
                if(lecture == null) {
                    break;
                }
                // Disabled until a result arrives; a like result keeps it disabled through
                // setActionActive.
                likeLayout.setClickable(false);

                lectureCriteria = new LectureCriteria();
                lectureCriteria.setLectureid(lecture.getId() + "");
                lectureCriteria.setColumn("likescount");
                presenter.operateLecture(lectureCriteria);
                break;
            case R.id.click_collect_layout:
                //收藏
                if(lecture == null) {
                    break;
                }
                // Disabled until the collect result arrives; both setActionActive and
                // setActionInactive make it clickable again.
                collectLayout.setClickable(false);
                lectureCriteria = new LectureCriteria();
                lectureCriteria.setLectureid(lecture.getId() + "");
                lectureCriteria.setColumn("collectcount");
                presenter.operateLecture(lectureCriteria);
                break;
            // Sharing needs no loaded lecture; message 7777 handles the share count.
            case R.id.click_share_layout:
                //分享
                shareLecture();
                break;
            case R.id.icon_allow_down:
                // Toggles the top section and swaps the arrow icon to match.
                if(topLayout.getVisibility() == View.GONE) {
                    topLayout.setVisibility(View.VISIBLE);
                    allowDownIcon.setImageResource(R.mipmap.icon_allow_up);
                }else{
                    topLayout.setVisibility(View.GONE);
                    allowDownIcon.setImageResource(R.mipmap.icon_allow_down);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Tells bus listeners to refresh, with flag 1.
        LectureRefreshEvent ev = new LectureRefreshEvent(1);
        BusHolder.getBus().post(ev);

        // History is saved only if playback has advanced, and before the player is released below.
        if(videoPlayer.getCurrentPosition() > 0) {
            saveWatchHistory();
        }

        setResult(200);

        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();

        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // When NiceVideoPlayerManager.instance().onBackPressd() returns true, the back press is consumed and the
        // activity stays open.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }
}
