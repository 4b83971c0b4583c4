/*
 * Shows a paged, searchable list of lectures for one ApplicationEnum and lecture type, and lets
 * the user like, collect or share a lecture from a popup menu. Loading runs over the shared event
 * bus: loadLectures and reload post a CoursesLoadDataEvent carrying a CourseCriteria, and the
 * reply arrives in resultCoursesData, which either replaces the adapter's list (page 1) or appends
 * to it. The pageNo, pageableInfo and lectureId fields carry state between those posts and their
 * replies. Like, collect and share requests go through CourseContract, and their outcome comes
 * back through handleStateMessage, which reloads page 1 on a matched success.
 */
package com.obnoro.kangxi.business.ui.dianbo;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.CourseCriteria;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.PageableInfo;
import com.obnoro.kangxi.business.model.RequestResult;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.LectureUser;
import com.obnoro.kangxi.business.model.courses.ResultMessageAction2;
import com.obnoro.kangxi.business.model.event.CoursesLoadDataEvent;
import com.obnoro.kangxi.business.model.event.LectureEvent;
import com.obnoro.kangxi.business.model.event.LectureRefreshYPEvent;
import com.obnoro.kangxi.business.model.lecture.ApplicationEnum;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.share.ShareTool;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.ShareImageBuilder;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DianboYPListFragment extends BasicFragment {
    private RecyclerView recyclerView;
    private LectureListAdapter adapter;
    /**
     * Paging info from the last reply that matched this list's movement type. It is null until
     * then, and while it is null a load-more request is sent without checking the total page
     * count.
     */
    private PageableInfo pageableInfo;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Next page number to request. A refresh sets it to 1, a kept page-1 reply moves it to 2, and
     * each later non-empty page moves it on by one.
     */
    private int pageNo = 1;

    private ApplicationEnum applicationEnum;
    private CourseContract courseContract;
    /**
     * Id of the lecture whose popup menu was opened last. Success replies in handleStateMessage
     * for any other id are ignored, and it is reset to 0 after a matched success.
     */
    private int lectureId;

    /**
     * Taken from the "sourceType" argument in initView and sent as a decimal string in every
     * CourseCriteria.
     */
    private int lectureType = 0;

    TextView likeView ;
    TextView collectView ;
    TextView shareView;
    PopupWindow popupWindow;
    private EditText searchEdit;
    private ImageView searchButton;

    /**
     * Stores the type and the enum in the arguments bundle under the keys that initView reads
     * back. Fragment arguments are kept when the system recreates the fragment.
     */
    public static final DianboYPListFragment newInstance(ApplicationEnum applicationEnum, int type) {
        DianboYPListFragment fragment = new DianboYPListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sourceType", type);
        bundle.putSerializable("applicationEnum", applicationEnum);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the @Subscribe methods refrshYPList and resultCoursesData. Registration lasts
        // from here until onDestroy, which is longer than the view's life.
        BusHolder.getBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_courses_forum,container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        searchButton = (ImageView) view.findViewById(R.id.lecture_search);
        searchEdit = (EditText) view.findViewById(R.id.lecture_edt);
        // initView reads the arguments, wires the list and listeners and posts the first page-1
        // load, so the views found above must be assigned before it runs.
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);
    }

    /**
     * Builds the request from the current search text and lecture type. A refresh, or no adapter
     * yet, asks for page pn with action 40001008. Otherwise it is a load-more: if pageableInfo
     * says the current page is already the last (e.g. page 3 of 3), it posts only action 40001001
     * with no criteria and stops. Otherwise it sends action 40001009 with pn and the id of the
     * last shown lecture as a cursor.
     */
    private void loadLectures(final int pn, final boolean isRefresh) {
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pn);
        criteria.setMovementType(applicationEnum.getId());
        criteria.setMovementName(searchEdit.getText().toString());
        criteria.setLectureType(""+lectureType);

        int actionId;
        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        // In the calls from initView the adapter already exists, so there it is the isRefresh flag
        // that picks 40001008.
        if (adapter == null || isRefresh) {
            Log.e("===","---------------4444");
            actionId = 40001008;
        } else {
            if (pageableInfo != null) {
                Log.e("===","---------------111");
                if (pageableInfo.getCurrentPageno() >= pageableInfo.getTotalPages()) {
                    Log.e("===","---------------2222");
                    event.setActionId(40001001);
                    BusHolder.getBus().post(event);
                    return;
                }
            }
            Log.e("===","---------------3333");
            // getLastRecordId returns an empty string for an empty list, so the cursor is blank in
            // that case.
            criteria.setLastRecordId(adapter.getLastRecordId());
            actionId = 40001009;
        }

        event.setActionId(actionId);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }


    private void initView() {
        // Both values come from the bundle written by newInstance.
        applicationEnum = (ApplicationEnum) getArguments().getSerializable("applicationEnum");
        int typeIndex = getArguments().getInt("sourceType");
        lectureType = typeIndex;

        getResources().getStringArray(R.array.spinner_lecture_type);
        adapter = new LectureListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Load-more is triggered by scrolling to the end of the list; see LoadMoreScrollListener.
        recyclerView.addOnScrollListener(new LoadMoreScrollListener());
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadLectures(pageNo, true);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // The first load is a refresh, so it always requests page 1 with action 40001008 even
        // though the adapter is already set.
        pageNo = 1;
        loadLectures(pageNo, true);
    }

    /**
     * Asks for pageNo, without refresh, when a scroll settles with the last item visible. It also
     * needs more than one item and a last scroll step that moved down or not at all vertically. So
     * a list of 0 or 1 items, or a scroll whose last step went up, never loads more.
     */
    private class LoadMoreScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Starts true, so settling before any onScrolled call loads nothing.
         */
        boolean scrollingUp = true;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalCount = layoutManager.getItemCount();

                if (lastVisibleItem == totalCount - 1 && totalCount > 1 && !scrollingUp) {
                    loadLectures(pageNo, false);
                }
            }

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Records only the most recent step: a dy of -5 sets it true, and a dy of 0 or 12 sets
            // it false.
            scrollingUp = dy < 0;
        }
    }


    @Subscribe
    public void refrshYPList(LectureRefreshYPEvent lectureRefreshYPEvent) {
        if (lectureRefreshYPEvent.flag ==1) {
            reload();
        }
    }

    /**
     * Shares a fixed app title, URL and text rather than the chosen lecture. The image path comes
     * from ShareImageBuilder, and BasicFragment.share does the sending.
     */
    private void shareApp() {
        ShareTool.ShareContent shareContent = new ShareTool.ShareContent();
        shareContent.setTitle("乐活健身，您的运动健康专家");
        shareContent.setUrl("http://share.example/");
        shareContent.setText("健康数据跟踪、时尚运动课程学习、引领健康生活元素！让人们在生活中体验到体育科技带给生活的便捷，享受运动健康生活，传播运动健康生活方式！");

        ShareImageBuilder imageBuilder = new ShareImageBuilder(getActivity());
        shareContent.setImagePath(imageBuilder.build(getActivity()));

        super.share(getActivity(),shareContent);
    }


    @Subscribe
    public void resultCoursesData(ResultMessageAction2 resultMessage) {
        // The refresh spinner is stopped for every reply, including ones this list goes on to
        // ignore.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (resultMessage == null || adapter == null) {
            return;
        }
        int actionId = resultMessage.getActionId();
        switch (actionId) {
            case 40001008:
            case 40001009:
                List<LectureInfo> results = null;

                // The reply data is cast to RequestResult and its result to a List<LectureInfo>. A
                // reply of another shape throws ClassCastException here.
                RequestResult requestResult = (RequestResult) resultMessage.getResultData();

                CourseCriteria criteria = (CourseCriteria) resultMessage.getCriteria();
                // This drops replies whose criteria movement type is not this instance's
                // applicationEnum id. pageableInfo is taken only from replies that are kept.
                if (criteria.getMovementType() == applicationEnum.getId()) {
                    pageableInfo = requestResult.getPageableInfo();
                    results = (List<LectureInfo>) requestResult.getResult();
                } else {
                    return;
                }
                if (criteria == null) {
                    return;
                }

                // Pages after the first are appended once, when they are pageNo, and pageNo
                // advances only when they bring items. An empty page leaves pageNo alone, so the next scroll asks for the same
                // page again. Page 1 replaces the list and always advances pageNo, so after a
                // refresh pageNo is 2.
                if (criteria.getCurrentPageno() > 1) {
                    if (criteria.getCurrentPageno() == pageNo && results != null && results.size() > 0) {
                        pageNo++;
                        adapter.appendLectures(results, criteria.getMovementType());
                    }
                } else {
                    // A null result clears the list rather than leaving the old items.
                    adapter.setLectures(results, criteria.getMovementType());
                    pageNo++;
                }
                break;
            default:

                break;
        }
    }

    public class LectureListAdapter extends RecyclerView.Adapter {
        private Context context;
        private List<LectureInfo> lectures;
        private ItemClickListener itemClickListener;
        private String movementType;
        public LectureListAdapter(Context context) {
            this.context = context;
            itemClickListener = new ItemClickListener();
            lectures = new ArrayList<>();
        }

        /**
         * Cursor for load-more requests: the id of the last item as a string, e.g. "57" when the
         * last lecture has id 57, or "" when the list is empty.
         */
        public String getLastRecordId() {
            if (lectures == null || lectures.size() <= 0) {
                return "";
            }
            return "" + lectures.get(lectures.size() - 1).getId();
        }

        /**
         * movementType is stored even when the page is empty. New items go after the existing ones
         * with no check for duplicates.
         */
        public void appendLectures(List<LectureInfo> lectureList, String movementType) {
            this.movementType = movementType;
            if (lectureList != null && lectureList.size() > 0) {
                lectures.addAll(lectureList);
                notifyDataSetChanged();
            }

        }

        /**
         * Replaces the contents in place. A null list swaps in a new empty list.
         */
        public void setLectures(List<LectureInfo> lectureList, String movementType) {
            this.movementType = movementType;
            if (lectureList == null) {
                lectures = new ArrayList<>();
            } else {
                lectures.clear();
                lectures.addAll(lectureList);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            if (lectures == null) {
                return 0;
            }
            return lectures.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // If the lecture at this position is null, nothing is rebound, so a recycled row keeps
            // what it showed before.
            final LectureInfo lecture = lectures.get(position);
            if (lecture != null) {
                LectureViewHolder itemHolder = (LectureViewHolder) viewHolder;


                // ItemClickListener reads this position tag to find the lecture, so it must be set
                // again on every bind as rows are recycled.
                itemHolder.picView.setTag(Integer.valueOf(position));
                itemHolder.moreImage.setTag(Integer.valueOf(position));


                itemHolder.titleView.setText(StringUtils.isEmpty(lecture.getTitle())?"":lecture.getTitle());
                // A missing author leaves the field blank instead of showing the bare prefix.
                itemHolder.authorView.setText(StringUtils.isEmpty(lecture.getAuthor())?"":"作者:"+lecture.getAuthor());
                itemHolder.introView.setText(StringUtils.isEmpty(lecture.getAuthorIntro())?"":lecture.getAuthorIntro());
                // Joins the time label, the total time and the minutes label with no spaces
                // between them.
                itemHolder.durationView.setText(context.getResources().getString(R.string.course_forum_time) +
                        lecture.getTotaltime() +
                        context.getResources().getString(R.string.course_forum_min));

                // A null create time leaves only the label, with nothing after it.
                String createDate = lecture.getCreatetime()!=null?DateUtils.formatDateString(lecture.getCreatetime(), "yyyy-MM-dd"):"";
                itemHolder.publishTimeView.setText(context.getResources().getString(R.string.course_forum_publish_time) +
                        createDate);

                Log.e("XXXXXXXXXXX",lecture.getViewcount()+"=="+lecture.getLikescount()+"=="+lecture.getSharecount());

                // All three counts use the same suffix string resource.
                itemHolder.viewCountView.setText(lecture.getViewcount() + context.getResources().getString(R.string.course_forum_brocast_num));
                itemHolder.likeCountView.setText(lecture.getLikescount() + context.getResources().getString(R.string.course_forum_brocast_num));
                itemHolder.shareCountView.setText(lecture.getSharecount() + context.getResources().getString(R.string.course_forum_brocast_num));

                itemHolder.picView.setOnClickListener(itemClickListener);
                // A new listener is made on each bind because it captures this row's lecture. The
                // popup gets that lecture object directly, not one looked up by the position tag.
                itemHolder.moreImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPopupMenu(view,lecture);
                    }
                });

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_lecture_yp_list_item, parent, false);
            return new LectureViewHolder(itemView);
        }

        /**
         * Finds every row view once per inflated row, so binding does not search the view tree
         * again.
         */
        public class LectureViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout layoutDiv;
            private ImageView picView;
            private TextView titleView;
            private TextView authorView;
            private TextView introView;
            private TextView durationView;
            private TextView publishTimeView;
            private TextView viewCountView;
            private TextView likeCountView;
            private TextView shareCountView;
            private ImageView moreImage;

            public LectureViewHolder(View itemView) {
                super(itemView);
                layoutDiv = (LinearLayout) itemView.findViewById(R.id.layout_div);

                picView = (ImageView) itemView.findViewById(R.id.img_pic);
                titleView = (TextView) itemView.findViewById(R.id.textView2);
                authorView = (TextView) itemView.findViewById(R.id.txt_author);
                introView = (TextView) itemView.findViewById(R.id.textView3);
                durationView = (TextView) itemView.findViewById(R.id.textView4);
                publishTimeView = (TextView) itemView.findViewById(R.id.textView7);
                viewCountView = (TextView) itemView.findViewById(R.id.textView6);
                likeCountView = (TextView) itemView.findViewById(R.id.textView8);
                shareCountView = (TextView) itemView.findViewById(R.id.textView9);
                moreImage = (ImageView) itemView.findViewById(R.id.more_img);
            }
        }


        /**
         * One instance is shared by all rows. It maps the tapped picture back to a lecture through
         * the position tag and posts a LectureEvent carrying it on the bus.
         */
        class ItemClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                int position = ((Integer)v.getTag()).intValue();
                LectureInfo lecture = lectures.get(position);
                LectureEvent event = new LectureEvent();
                event.setLectureInfo(lecture);
                BusHolder.getBus().post(event);
            }
        }
    }

    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        switch (msg.what) {
            case 130001040:
                ResultMessageAction2 res = (ResultMessageAction2) msg.obj;
                LectureCriteria criteria = (LectureCriteria) res.getCriteria();
                // A lecture id that is not a decimal integer makes Integer.valueOf throw
                // NumberFormatException.
                int id = Integer.valueOf(criteria.getLectureid()).intValue();
                if (id != lectureId) {
                    return;
                }
                showToast("操作成功",Toast.LENGTH_LONG,null);
                // After the reset to 0, a later success reply for the same lecture no longer
                // matches and is dropped.
                lectureId = 0;
                pageNo = 1;
                loadLectures(pageNo, true);
                break;
            case 130001041:
                showToast("操作失败,请重试",Toast.LENGTH_LONG,null);
                break;

            case 7777:
                LectureCriteria shareCriteria = new LectureCriteria();
                // Uses whatever lectureId holds when the message arrives: the lecture of the last
                // opened popup, or 0 after a handled success.
                shareCriteria.setLectureid(""+lectureId);
                shareCriteria.setColumn("sharecount");
                courseContract.operateLecture(shareCriteria);
                break;
        }
    }

    /**
     * Opens the like, collect and share menu for one lecture. Its id is kept in the lectureId
     * field so the reply in handleStateMessage can be matched to it, which means opening a second menu
     * changes which reply is accepted.
     */
    public void showPopupMenu(View view, final LectureInfo lectureInfo) {
        lectureId  = lectureInfo.getId();
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_yp_opter, null);
        // 设置按钮的点击事件
        likeView = (TextView) contentView.findViewById(R.id.txt_like);
        collectView = (TextView) contentView.findViewById(R.id.txt_collect);
        shareView = (TextView) contentView.findViewById(R.id.txt_share);

        // The true last argument makes the window focusable. Together with the background drawable
        // and outside-touch setting below, this lets a tap outside close it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(contentView);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(view);

        // Like and collect each disable their own button, send an update for lectureId with their
        // column name and close the popup. The reply arrives in handleStateMessage.
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeView.setClickable(false);

                LectureCriteria criteria = new LectureCriteria();
                criteria.setLectureid("" + lectureId);
                criteria.setColumn("likescount");
                courseContract.operateLecture(criteria);

                popupWindow.dismiss();
            }
        });
        collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectView.setClickable(false);

                LectureCriteria criteria = new LectureCriteria();
                criteria.setLectureid(""+lectureId);
                criteria.setColumn("collectcount");
                courseContract.operateLecture(criteria);

                popupWindow.dismiss();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
                popupWindow.dismiss();
            }
        });


        // The state is applied after the listeners are set. This lets setDoneState remove the like
        // and share listeners, while collect stays clickable even when already collected. Without
        // a user record, all three start in the normal state.
        if(lectureInfo.getTolu()!=null){

            LectureUser toLu = lectureInfo.getTolu();
            if(toLu.getLiked()>0){
                setDoneState(likeView,"like");
            }else {
                setNormalState(likeView, "like");
            }

            if(toLu.getCollected()>0){
                setDoneState(collectView,"collect");
            }else {
                setNormalState(collectView, "collect");
            }

            if(toLu.getShared()>0){
                setDoneState(shareView,"share");
            }else {
                setNormalState(shareView, "share");
            }

        }else {
            setNormalState(likeView, "like");
            setNormalState(collectView, "collect");
            setNormalState(shareView, "share");
        }
    }

    /**
     * Marks a done action with its text and the main color. Like and share are made unclickable
     * and lose their listener. Collect keeps both and returns early. An unknown type changes
     * nothing.
     */
    private void setDoneState(TextView view,String type){
        if("like".equals(type)) {
            view.setText("已点赞");
        }else if("collect".equals(type)) {
            view.setText("已收藏");
            view.setTextColor(getResources().getColor(R.color.maincolor));
            view.setClickable(true);
            return;
        }else if("share".equals(type)) {
            view.setText("已分享");
        }else {
            return;
        }
        view.setTextColor(getResources().getColor(R.color.maincolor));
        view.setClickable(false);
        view.setOnClickListener(null);

    }

    /**
     * Restores the normal text, the grey color and clickability. It sets no listener, so it relies
     * on the one installed in showPopupMenu. An unknown type changes nothing.
     */
    private void setNormalState(TextView view,String type){
        if("like".equals(type)) {
            view.setText("点赞");
        }else if("collect".equals(type)) {
            view.setText("收藏");
        }else if("share".equals(type)) {
            view.setText("分享");
        }else {
            return;
        }
        view.setTextColor(getResources().getColor(R.color.content_txt_color_888));
        view.setClickable(true);
    }


    @Override
    protected void initData() {
        // The like, collect and sharecount calls read courseContract, so this must have run before
        // any popup button or 7777 message is handled.
        courseContract = getService(CourseContract.class);
    }

    /**
     * Sends the same request as a refresh through loadLectures: page 1, action 40001008, the
     * current search text and the lecture type. It also hides the keyboard first. The list is
     * replaced when the reply arrives in resultCoursesData.
     */
    public void reload(){
        CommonUtils.hideSoftInput(searchEdit,DianboYPListFragment.this.getActivity());
        pageNo = 1;
        CourseCriteria criteria = new CourseCriteria();
        criteria.setCurrentPageno(pageNo);
        criteria.setMovementType(applicationEnum.getId());
        criteria.setLectureType("" + lectureType);
        criteria.setMovementName(searchEdit.getText().toString());

        CoursesLoadDataEvent event = new CoursesLoadDataEvent();
        event.setActionId(40001008);
        event.setObj(criteria);
        BusHolder.getBus().post(event);
    }
}
