/*
 * Shows lectures in a TV list where each card has play, like and collect buttons. appendLectures
 * adds a page to the end, getLastLectureId reports the last item's id, and replaceLectures swaps
 * the whole list. onBindViewHolder tags each button with its position and attaches one shared
 * LectureItemClickListener. That listener posts a LectureEvent on the bus for play, and for like
 * or collect it sends a LectureCriteria naming a count column to the CourseContract. The like and
 * collect buttons are styled from the lecture's Tolu record, and binding adds a long-press delete
 * confirmation while deletable is true.
 */
package com.obnoro.kangxi.business.tv.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.criteria.LectureCriteria;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.courses.LectureUser;
import com.obnoro.kangxi.business.model.event.LectureEvent;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TvCourseForumYPAapter extends RecyclerView.Adapter {

    private Context context;
    private List<LectureInfo> lectures;
    private LectureItemClickListener clickListener;
    private CourseContract criteriaListener;
    /**
     * onBindViewHolder attaches the long-press delete dialog only while this is true.
     */
    private boolean deletable = false;
    /**
     * Set to the tapped lecture's id on every button tap, before the listener check, so it changes
     * even when nothing is sent. It stays 0 until the first tap.
     */
    public int selectedLectureId = 0;
    private String sourceTag;
    /**
     * Receives the delete request from the confirmation dialog, with what set to 4444 and obj set
     * to the lecture id.
     */
    private Handler handler;
    public TvCourseForumYPAapter(Context context, CourseContract criteriaListener) {
        this.context = context;
        clickListener = new LectureItemClickListener();
        lectures = new ArrayList<>();
        this.criteriaListener = criteriaListener;
    }

    /**
     * Leaves criteriaListener null, so tapping like or collect on an adapter built this way sends
     * nothing.
     */
    public TvCourseForumYPAapter(Context context) {
        this.context = context;
        clickListener = new LectureItemClickListener();
        lectures = new ArrayList<>();
    }

    public String getLastLectureId() {
        // Returns the last loaded lecture's id as a string, for example "12" for ids 5, 9 and 12.
        // It returns an empty string when nothing is loaded.
        return (lectures != null && lectures.size() > 0) ? "" + lectures.get(lectures.size() - 1).getId() : "";
    }

    public void appendLectures(List<LectureInfo> lecturesToAppend, String tag) {
        sourceTag = tag;
        // Unlike replaceLectures, existing items are kept and the new ones go at the end. A null
        // or empty page still updates sourceTag but changes no items and skips the refresh.
        if (lecturesToAppend != null && lecturesToAppend.size() > 0) {
            lectures.addAll(lecturesToAppend);
            notifyDataSetChanged();
        }
    }

    public void replaceLectures(List<LectureInfo> lecturesToAppend, String tag) {
        sourceTag = tag;
        // A null list installs a fresh empty list, while any other list is copied into the
        // existing one.
        if (lecturesToAppend == null) {
            lectures = new ArrayList<>();
        } else {
            lectures.clear();
            lectures.addAll(lecturesToAppend);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return lectures == null ? 0 : lectures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final LectureInfo lecture = lectures.get(position);

        if (lecture != null) {
            final LectureViewHolder holder = (LectureViewHolder) viewHolder;

            /** TV删除*/
            if (deletable) {
                // The listener captures this bind's lecture, so confirming targets the lecture the
                // card showed when it was bound.
                holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CustomDialog.Builder builder = new CustomDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setTitle("提示");
                        builder.setMessage("确定要删除吗？");
                        builder.setPositiveButton(R.string.bt_create_shortcut, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter does not remove the item itself; it only sends the
                                // id through handler.
                                Message msg = new Message();
                                msg.what = 4444;
                                msg.obj = lecture.getId();
                                handler.sendMessage(msg);
                            }
                        });
                        builder.setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        builder.build().show();
                        // Returning false leaves the long press unconsumed by this listener.
                        return false;
                    }
                });
            }

            holder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
            holder.introView.setText(StringUtils.isEmpty(lecture.getAuthorIntro()) ? "" : lecture.getAuthorIntro());
            // Built as the course_forum_time resource, then the total time, then the
            // course_forum_min resource.
            holder.timeView.setText(this.context.getResources().getString(R.string.course_forum_time) + lecture.getTotaltime() + this.context.getResources().getString(R.string.course_forum_min));
            String time = "";
            // Without a create time, the publish line shows only its label; otherwise DateUtils
            // formats the date as yyyy-MM-dd.
            if (lecture.getCreatetime() != null) {
                time = DateUtils.formatDateString(lecture.getCreatetime(), "yyyy-MM-dd");
            }
            holder.publishTimeView.setText(this.context.getResources().getString(R.string.course_forum_publish_time) + time);
            holder.viewCountView.setText(lecture.getViewcount() + this.context.getResources().getString(R.string.course_forum_brocast_num));
            holder.likeCountView.setText(lecture.getLikescount() + this.context.getResources().getString(R.string.course_forum_brocast_num));
            holder.shareCountView.setText(lecture.getSharecount() + this.context.getResources().getString(R.string.course_forum_brocast_num));
            final int index = position;

            // All three buttons carry the same position tag, and the listener tells them apart by
            // view id. setOnClickListener also marks a view clickable again, which undoes a
            // setClickable(false) left by an earlier tap on a recycled card.
            holder.playLayout.setTag(index);
            holder.playLayout.setOnClickListener(clickListener);
            holder.likeLayout.setTag(index);
            holder.likeLayout.setOnClickListener(clickListener);
            holder.collectLayout.setTag(index);
            holder.collectLayout.setOnClickListener(clickListener);

            // The listeners are attached above before any state is applied, so applyActivatedState
            // can then remove the like listener for a lecture that is already liked. Values above
            // 0 count as liked or collected. Without a Tolu record, both buttons are styled as
            // normal.
            if (lecture.getTolu() != null) {
                LectureUser lu = lecture.getTolu();
                if (lu.getLiked() > 0) {
                    applyActivatedState(holder.likeText, holder.likeLayout, "like");
                } else {
                    applyNormalState(holder.likeText, holder.likeLayout, "like");
                }

                if (lu.getCollected()>0) {
                    applyActivatedState(holder.collectText, holder.collectLayout, "collect");
                } else {
                    applyNormalState(holder.collectText, holder.collectLayout, "collect");
                }
            } else {
                applyNormalState(holder.likeText, holder.likeLayout, "like");
                applyNormalState(holder.collectText, holder.collectLayout, "collect");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_lecture_yp_list2, parent, false);
        return new LectureViewHolder(itemView);
    }

    class LectureItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is the position set at bind, looked up in the current list.
            int index = (int) view.getTag();
            LectureInfo lecture = lectures.get(index);
            selectedLectureId = lecture.getId();
            int id = view.getId();
            // With no CourseContract there is nowhere to send like or collect, so those taps do nothing.
            if (criteriaListener == null && id != R.id.play_layout) {
                return;
            }
            // Like is handled after the switch, while play and collect are handled inside it. Any
            // other id falls to the default and does nothing.
            if (id != R.id.like_layout) {

                switch (id) {
                    case R.id.play_layout:
                        // Play needs no CourseContract; it posts the lecture on the bus from
                        // BusHolder.
                        LectureEvent event = new LectureEvent();
                        event.setLectureInfo(lecture);
                        BusHolder.getBus().post(event);
                        break;
                    case R.id.collect_layout:
                        // The button is made unclickable before the request is sent, so repeated
                        // taps cannot send duplicates until a rebind reattaches its listener.
                        view.setClickable(false);
                        LectureCriteria criteria = new LectureCriteria();
                        criteria.setLectureid("" + lecture.getId());
                        criteria.setColumn("collectcount");
                        criteriaListener.operateLecture(criteria);
                        break;
                    default:
                        break;
                }
            } else {
                // Same guard as for collect. The "likescount" column names the count that
                // operateLecture works on.
                view.setClickable(false);
                LectureCriteria criteria = new LectureCriteria();
                criteria.setLectureid("" + lecture.getId());
                criteria.setColumn("likescount");
                criteriaListener.operateLecture(criteria);
            }
        }
    }

    /**
     * Sets the idle label, 点赞 for like or 收藏 for collect, in white and makes the button clickable.
     * Any other fieldName returns without changing anything.
     */
    private void applyNormalState(TextView textView, View subview, String fieldName) {
        String content = "";
        if ("like".equals(fieldName)) {
            content = "点赞";
        } else if ("collect".equals(fieldName)) {
            content = "收藏";
        } else {
            return;
        }

        textView.setText(content);
        textView.setTextColor(this.context.getResources().getColor(R.color.white));
        subview.setClickable(true);
    }

    /**
     * For like, the layout's click listener is removed, so the card cannot like the lecture again
     * until a rebind reattaches it. For collect, only the label and colour change and the layout
     * keeps its listener, so a tap still sends another "collectcount" request. Both use maincolor,
     * and any other fieldName does nothing.
     */
    private void applyActivatedState(TextView textView, View subview, String fieldName) {
        if ("like".equals(fieldName)) {
            textView.setText("已点赞");
            textView.setTextColor(this.context.getResources().getColor(R.color.maincolor));
            textView.setClickable(false);
            subview.setOnClickListener(null);
        } else if ("collect".equals(fieldName)) {
            textView.setText("已收藏");
            textView.setTextColor(this.context.getResources().getColor(R.color.maincolor));
            textView.setClickable(true);
        }
    }

    /**
     * Views are looked up once per created card. The four layouts are public, while the text and
     * image views stay private to the adapter.
     */
    public class LectureViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout playLayout;
        public LinearLayout likeLayout;
        public LinearLayout collectLayout;
        private TextView titleView;
        private TextView introView;
        private TextView timeView;
        private TextView publishTimeView;
        private TextView viewCountView;
        private TextView likeCountView;
        private TextView shareCountView;
        private ImageView coverImage;
        private TextView likeText;
        private TextView collectText;

        public LectureViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_layout);
            playLayout = (LinearLayout) view.findViewById(R.id.play_layout);
            likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
            collectLayout = (LinearLayout) view.findViewById(R.id.collect_layout);
            titleView = (TextView) view.findViewById(R.id.textView2);
            introView = (TextView) view.findViewById(R.id.textView3);
            timeView = (TextView) view.findViewById(R.id.textView4);
            publishTimeView = (TextView) view.findViewById(R.id.textView7);
            viewCountView = (TextView) view.findViewById(R.id.textView6);
            likeCountView = (TextView) view.findViewById(R.id.textView8);
            shareCountView = (TextView) view.findViewById(R.id.textView9);
            coverImage = (ImageView) view.findViewById(R.id.img_pic);
            likeText = (TextView) view.findViewById(R.id.like_txt);
            collectText = (TextView) view.findViewById(R.id.collect_txt);
        }
    }
}
