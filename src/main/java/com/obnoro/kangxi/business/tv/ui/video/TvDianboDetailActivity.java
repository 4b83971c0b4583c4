/*
 * Shows one lecture's detail screen on a TV build. It reads the id, title, cover and movement type
 * from the launching intent, asks the CourseContract presenter for the lecture, and fills the
 * views when the reply comes back through handleMessage. Showing the detail sends a second request
 * for recommended lectures, whose list fills a horizontal RecyclerView. Like and collect clicks
 * send operateLecture requests, and the reply switches the button look. Playing first looks for a
 * local copy of the media file; without one, a dialog offers a DownloadTask2, and the downloading
 * flag blocks further play clicks until the download ends or the dialog is closed.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.LectureUser;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.LectureRefreshEvent;
import com.obnoro.kangxi.business.net.download.DownloadTask2;
import com.obnoro.kangxi.business.tv.ui.adapter.LectureCourseAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragmentActivity;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.StoragePathUtils;
import com.obnoro.kangxi.business.utils.UriPathUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class TvDianboDetailActivity extends TvBasicFragmentActivity implements
        View.OnClickListener {

    /**
     * Obtained in initPresenter; every request of this screen goes through it, and the
     * recommendation adapter receives the same instance.
     */
    private CourseContract presenter;
    private LectureCourseAdapter likeAdapter;
    /**
     * Null until the detail message arrives. The click handlers do nothing while it is null, but
     * messages 6666 and 7777 read it without a check.
     */
    private LectureInfo lectureInfo;
    private int currentTime = 0;
    private List<LectureInfo> lectureList;
    /**
     * The most recent download; the dialog's cancel button stops it only if one was ever started.
     */
    private DownloadTask2 downloadTask;
    /**
     * Both come from the intent. courseId defaults to -1, so a missing id stops the detail load;
     * movementType defaults to 0 and is passed as a string to the recommendation adapter and to
     * the player.
     */
    private int courseId, movementType;
    /**
     * True from the moment a missing file is found until the download callback, the cancel button
     * or a dialog dismissal clears it; while it is true, play clicks only show a toast.
     */
    private boolean downloading = false;

    /**
     * titleTopText
     */
    private TextView titleTopText;

    /**
     * back
     */
    private LinearLayout backLayout;
    /**
     * play left
     */
    private RelativeLayout leftPlayLayout;
    /**
     * big img left
     */
    private ImageView bigImgLeft;
    /**
     * title
     */
    private TextView titleView;

    /**
     * viewCountText
     */
    private TextView viewCountText;
    /**
     * likesCountText
     */
    private TextView likesCountText;

    private TextView shareCountText;

    /**
     * contentText
     */
    private TextView contentText;

    /**
     * play
     */
    private LinearLayout playLayout;

    /**
     * like
     */
    private LinearLayout likeLayout;

    private LinearLayout inLikeLayout;

    private ImageView clickLikeImg;

    private TextView clickLikeTxt;

    /**
     * collect
     */
    private LinearLayout collectLayout;

    private LinearLayout inCollectLayout;

    private ImageView clickCollectImg;

    private TextView clickCollectTxt;

    private RecyclerView likeRecycler;

    private TvDianboDetailActivity.BackClickListener backListener;

    @Override
    protected void initPresenter() {
        presenter = getService(CourseContract.class);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Lecture detail reply; a null object leaves the screen showing the intent's title and
            // cover.
            case 50001011://课程信息
                if (msg.obj != null) {
                    lectureInfo = (LectureInfo) msg.obj;
                    showLectureInfo();
                }
                break;
            // Sent by showLectureInfo once lectureInfo is set. It asks for recommendations using
            // the lecture's id and its directory id as the movement type, each turned into a
            // string by concatenation with an empty string.
            case 6666:
                CourseCriteria criteria = new CourseCriteria();
                criteria.setId("" + lectureInfo.getId());
                criteria.setMovementType("" + lectureInfo.getDirectoryid());
                presenter.loadRecommendedLectures(criteria);
                break;
            case 7777:
                // Counts a share only when the lecture's user record has shared equal to 1; any
                // other value sends nothing.
                if (lectureInfo.getTolu().getShared() == 1) {
                    LectureCriteria lectureCriteria = new LectureCriteria();
                    lectureCriteria.setLectureid("" + lectureInfo.getId());
                    lectureCriteria.setColumn("sharecount");
                    presenter.operateLecture(lectureCriteria);
                }
                break;

            case 50001101:
                // Recommendation reply. An empty or null list leaves the adapter's current items
                // untouched, and the adapter gets the intent's movementType, not the lecture's
                // directory id.
                lectureList = (List<LectureInfo>) msg.obj;
                if (lectureList != null && lectureList.size() > 0) {
                    likeAdapter.replaceLectures(lectureList, "" + movementType);
                }
                break;
            case 130001040:
                // Success reply for an operation. The map's operator text is matched by substring,
                // so like, collect and share are told apart by the word it contains, checked in
                // that order.
                ResultMessageAction2 action = (ResultMessageAction2) msg.obj;
                Map resultMap = (Map) action.getResultData();
                String type = resultMap.get("operator").toString();
                if (type.indexOf("like") != -1) {
                    setActiveState("like");
                } else if (type.indexOf("collect") != -1) {
                    // Collect is first shown as active, then the addCollect value decides: "1"
                    // keeps it active, while "0" or a missing value turns it back to inactive. A
                    // present value must be a numeric string, or Integer.valueOf throws.
                    setActiveState("collect");
                    if (resultMap.get("addCollect") != null && Integer.valueOf((String) resultMap.get("addCollect")) > 0) {
                        setActiveState("collect");
                    } else {
                        setInactiveState("collect");
                    }
                } else if (type.indexOf("share") != -1) {
                    setActiveState("share");
                }
                break;

            case 130001041:
                // Failure reply for an operation: only a retry toast is shown, and the button
                // looks are not changed.
                showToast("操作失败,请重试", 1, null);
                break;
            default:
                break;
        }
    }

    /**
     * Switches a button to its highlighted look. After a like, the like button stays unclickable,
     * so a second like cannot be sent, while the collect button stays clickable. Share has no
     * visual state.
     */
    private void setActiveState(String type) {
        if ("like".equals(type)) {
            inLikeLayout.setBackgroundResource(R.drawable.btn_roundcorner_main_color_midtran);
            clickLikeImg.setImageResource(R.mipmap.icon_like_choose);
            clickLikeTxt.setText("已点赞");
            clickLikeTxt.setTextColor(getResources().getColor(R.color.maincolor));
            likeLayout.setClickable(false);
        } else if ("collect".equals(type)) {
            inCollectLayout.setBackgroundResource(R.drawable.btn_roundcorner_main_color_midtran);
            clickCollectImg.setImageResource(R.mipmap.icon_collection_choose);
            clickCollectTxt.setText("已收藏");
            clickCollectTxt.setTextColor(getResources().getColor(R.color.maincolor));
            collectLayout.setClickable(true);
        } else if ("share".equals(type)) {

        }
    }

    /**
     * Restores the normal look and makes the button clickable again. It sets the initial state in
     * showLectureInfo and handles the collect reply when addCollect is not positive.
     */
    private void setInactiveState(String type) {
        if ("like".equals(type)) {
            inLikeLayout.setBackgroundResource(R.drawable.btn_roundcorner_white_color_midtran);
            clickLikeImg.setImageResource(R.mipmap.icon_like_normal);
            clickLikeTxt.setText("点赞");
            clickLikeTxt.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            likeLayout.setClickable(true);
        } else if ("collect".equals(type)) {
            inCollectLayout.setBackgroundResource(R.drawable.btn_roundcorner_white_color_midtran);
            clickCollectImg.setImageResource(R.mipmap.icon_collection_normal);
            clickCollectTxt.setText("收藏");
            clickCollectTxt.setTextColor(getResources().getColor(R.color.content_txt_color_888));
            collectLayout.setClickable(true);
        } else if ("share".equals(type)) {

        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_dian_bo_detail;
    }

    @Override
    protected void initData() {
        // Binds every view used later, so this must run before initViews and initListeners, which
        // read these fields.
        titleTopText = (TextView) findViewById(R.id.title_top_txt);
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        leftPlayLayout = (RelativeLayout) findViewById(R.id.left_play_layout);
        bigImgLeft = (ImageView) findViewById(R.id.big_img_left);
        titleView = (TextView) findViewById(R.id.textView1);
        viewCountText = (TextView) findViewById(R.id.textView2);
        likesCountText = (TextView) findViewById(R.id.textView3);
        shareCountText = (TextView) findViewById(R.id.textView4);
        contentText = (TextView) findViewById(R.id.textView6);
        playLayout = (LinearLayout) findViewById(R.id.play_layout);
        likeLayout = (LinearLayout) findViewById(R.id.like_layout);
        inLikeLayout = (LinearLayout) findViewById(R.id.in_like_layout);
        clickLikeImg = (ImageView) findViewById(R.id.click_like_img);
        clickLikeTxt = (TextView) findViewById(R.id.click_like_txt);
        collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
        inCollectLayout = (LinearLayout) findViewById(R.id.in_collect_layout);
        clickCollectImg = (ImageView) findViewById(R.id.click_collect_img);
        clickCollectTxt = (TextView) findViewById(R.id.click_collect_txt);


        likeRecycler = (RecyclerView) findViewById(R.id.likerecyclerView);

        // Registers on the shared bus; onDestroy holds the matching unregister.
        BusHolder.getBus().register(this);
    }


    @Override
    protected void initViews() {
        // Horizontal list for the recommendations, built on the views bound in initData.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        likeRecycler.setLayoutManager(linearLayoutManager);
        likeAdapter = new LectureCourseAdapter(getBaseContext(), presenter);
        likeRecycler.setAdapter(likeAdapter);
        likeRecycler.setHasFixedSize(true);

        String title = "";
        String thumb = "";
        if (getIntent() != null) {
            courseId = getIntent().getIntExtra("id", -1);
            // The intent's title and cover are shown at once; showLectureInfo later replaces both
            // with the server's values.
            title = StringUtils.isEmpty(getIntent().getStringExtra("title")) ? "" : getIntent().getStringExtra("title");
            thumb = StringUtils.isEmpty(getIntent().getStringExtra("cover")) ? "" : getIntent().getStringExtra("cover");
            movementType=getIntent().getIntExtra("movementType",0);
            currentTime = getIntent().getIntExtra("currentTime", 0);
            titleView.setText(title);
            // An empty cover becomes "-", so Picasso is never handed an empty path and shows the
            // placeholder while loading.
            String smallUrl = StringUtils.isEmpty(thumb) ? "-" : thumb;
            Picasso.with(getBaseContext()).load(smallUrl).placeholder(R.mipmap.ic_default2).into(bigImgLeft);
        }

        // Only a positive id is requested; 0 or the -1 default just shows a toast, and the screen
        // keeps its intent data.
        if (courseId > 0) {
            presenter.loadLectureDetail(courseId);
        } else {
            showToast("抱歉，没有该课程，已被关闭", Toast.LENGTH_LONG, null);
        }
    }

    @Override
    protected void initListeners() {

        backListener = new BackClickListener();
        // Both play areas go to one branch in onClick; the activity itself is the listener for
        // every clickable view here.
        leftPlayLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        playLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.back_layout:
                    finish();
                    break;
            }
        }
    }

    /**
     * 提示是否下载
     *
     * @param path
     */
    private void showDownloadDialog(final String path) {
        // Takes the local target path built in onClick. The caller sets downloading before showing
        // this dialog, so each way out of the dialog clears the flag again.
        CustomDialog.Builder builder = new CustomDialog.Builder(TvDianboDetailActivity.this);
        builder.setCancelable(true);
        builder.setTitle(R.string.video_hint);
        builder.setMessage("需要下载视频文件,请点击确定进行下载");
        builder.setPositiveButton(R.string.video_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Also set by the caller before the dialog opens. If the user dismisses the dialog
                // without pressing a button, the cancel listener clears the flag.
                downloading = true;
                Log.e("TTT", lectureInfo.getMediapath() + "======" + path);
                // Downloads from the lecture's remote media path into the local path. The callback
                // ignores the result code, so any finish shows the completion toast and re-enables
                // play.
                downloadTask = new DownloadTask2(TvDianboDetailActivity.this, lectureInfo.getMediapath(), path, new DownloadTask2.DownloadCallback() {
                    @Override
                    public void onResult(int code) {
                        showToast("下载完成", Toast.LENGTH_SHORT, null);
                        downloading = false;
                    }
                });
                downloadTask.execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.video_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On a first showing downloadTask is still null, so there is nothing to cancel.
                if (downloadTask != null) {
                    downloadTask.cancelDownload();
                }
                dialog.dismiss();
                downloading = false;
            }
        });
        Dialog dialog = builder.build();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloading = false;
            }
        });
        applyImmersiveMode(dialog);
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        LectureCriteria criteria = null;
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.play_layout:
            case R.id.left_play_layout:
                //播放
                if (lectureInfo == null) {
                    break;
                }
                // While a download runs, no path check or player launch happens.
                if (!downloading) {
                    // Local file name: the media path with its host prefix removed, passed through
                    // UriPathUtils.toSafePath and appended to the lecture directory. For a media
                    // path of that prefix followed by /a/b.mp4, the result is the lecture
                    // directory plus toSafePath("/a/b.mp4").
                    String name = lectureInfo.getMediapath();
                    name = name.replace("http://static1.media.example", "");
                    String pathName = StoragePathUtils.getLectureDir(this) + UriPathUtils.toSafePath(name);
                    boolean isExists = (new File(pathName)).exists();
                    if (!isExists) {//如果不存在
                        // Set before the dialog opens, so a second click while the dialog is up
                        // only shows the toast.
                        downloading = true;
                        showDownloadDialog(pathName);
                        return;
                    }else{
                        // With the file present, the player gets the whole LectureInfo as a
                        // Serializable under mLectureInfo and movementType as a string; the local
                        // path itself is not passed.
                        Intent intent = new Intent(this, TvPlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mLectureInfo", lectureInfo);
                        bundle.putString("movementType", ""+movementType);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    showToast("正在下载中", Toast.LENGTH_SHORT, null);
                }
                break;

            case R.id.like_layout:
                if (lectureInfo == null) {
                    break;
                }
                // Disabled before the request, so repeated clicks cannot send more than one like
                // while it is pending; a success reply keeps it disabled.
                likeLayout.setClickable(false);
                criteria = new LectureCriteria();
                criteria.setLectureid("" + lectureInfo.getId());
                criteria.setColumn("likescount");
                presenter.operateLecture(criteria);
                break;
            case R.id.collect_layout:
                if (lectureInfo == null) {
                    break;
                }
                // Same guard as for like; a success reply makes it clickable again through
                // setActiveState or setInactiveState.
                collectLayout.setClickable(false);
                criteria = new LectureCriteria();
                criteria.setLectureid("" + lectureInfo.getId());
                criteria.setColumn("collectcount");
                presenter.operateLecture(criteria);
                break;

            default:
                break;

        }
    }

    /**
     * Fills the views from lectureInfo and sets the like and collect look from its tolu user
     * record; without that record every button gets the normal look. Each count is shown with the
     * suffix 次. The closing 6666 message starts the recommendation request, so it is sent only
     * inside the null check.
     */
    private void showLectureInfo() {
        //有单个课程信息，更新标题、封面等
        if (lectureInfo != null) {
            LectureUser user;
            String titleT, smallUrl;
            titleView.setText(lectureInfo.getTitle());
            smallUrl = lectureInfo.getCover();
            titleTopText.setText("知行讲堂/" + lectureInfo.getTitle());


            // Content is trimmed and rendered as HTML; empty content clears the view.
            contentText.setText(StringUtils.isEmpty(lectureInfo.getContent()) ? "" : Html.fromHtml(lectureInfo.getContent().trim()));

            titleT = StringUtils.isEmpty(lectureInfo.getTitle()) ? "" : lectureInfo.getTitle();

            viewCountText.setText(lectureInfo.getViewcount() + "次");
            likesCountText.setText(lectureInfo.getLikescount() + "次");
            shareCountText.setText(lectureInfo.getSharecount() + "次");

            if (lectureInfo.getTolu() != null) {
                user = lectureInfo.getTolu();
                if (user.getLiked() > 0) {
                    setActiveState("like");
                } else {
                    setInactiveState("like");
                }

                if (user.getCollected() > 0) {
                    setActiveState("collect");
                } else {
                    setInactiveState("collect");
                }
            } else {
                setInactiveState("like");
                setInactiveState("collect");
                setInactiveState("share");
            }
            // The server cover replaces the intent cover loaded in initViews, with the same "-"
            // substitution for an empty value.
            String smallUrl2 = StringUtils.isEmpty(smallUrl) ? "-" : smallUrl;
            Picasso.with(getBaseContext()).load(smallUrl2).placeholder(R.mipmap.ic_default2).into(bigImgLeft);

            //相关推荐
            getHandler().sendEmptyMessage(6666);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posts a LectureRefreshEvent with value 1 on the shared bus and sets result code 200
        // before unregistering from the bus.
        BusHolder.getBus().post(new LectureRefreshEvent(1));
        setResult(200);
        BusHolder.getBus().unregister(this);
    }
}
