/*
 * setLectures fills one list that getItemCount, onBindViewHolder and LectureItemClickListener all
 * read by position. Each bind fills the title, author intro, duration, publish date, view count
 * and a rounded cover image. In both modes a row tap ends at the same callback method: either the
 * lecture is captured directly when the row is bound, or it is found through the row's position
 * tag when the row is tapped.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.audio.CourseContract;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.PicassoRoundTransform;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single view-type lecture list. Row clicks go to callback.loadLectureDetail with the lecture id; the row
 * layout depends on MainActivity.isTvMode.
 */
public class LectureListAdapter extends RecyclerView.Adapter {


    private Context context;
    private List<LectureInfo> lectures;
    private LectureItemClickListener clickListener;
    private CourseContract callback;
    private String keyword;

    public LectureListAdapter(Context context, CourseContract CourseContract) {
        this.context = context;
        this.callback = CourseContract;
        // One listener instance serves all non-TV rows and reads the position from each row's tag.
        clickListener = new LectureItemClickListener();
        lectures = new ArrayList<>();
    }

    /**
     * The keyword is stored even when the list is then skipped. The adapter's own list is already
     * shown and does not redraw; any other list replaces the items, whatever its size.
     */
    public void setLectures(List<LectureInfo> lectures, String keyword) {
        this.keyword = keyword;
        if (null == lectures) {
            this.lectures = new ArrayList<>();
        } else {
            if (this.lectures == lectures) {
                return;
            }
            this.lectures.clear();
            this.lectures.addAll(lectures);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (lectures == null) {
            return 0;
        } else {
            return lectures.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LectureInfo lecture = lectures.get(position);
        if (lecture != null) {
            LectureListAdapter.LectureListItemHolder lectureHolder = (LectureListAdapter.LectureListItemHolder) holder;
            // rootLayout is the ll_layout view of whichever layout was inflated; if that layout
            // has no such view it is null and the row gets no click handler.
            if (lectureHolder.rootLayout != null) {
                if (MainActivity.isTvMode) {
                    // In TV mode the lecture is captured at bind time, and its id and title are
                    // logged before the callback runs.
                    lectureHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.e("TTTT", "===" + lecture.getId() +"====="+ lecture.getTitle());
                            callback.loadLectureDetail(lecture.getId());
                        }
                    });
                }else {
                    // Outside TV mode the position goes in the tag and the shared listener looks
                    // the lecture up at click time.
                    lectureHolder.rootLayout.setTag(position);
                    lectureHolder.rootLayout.setOnClickListener(clickListener);
                }

            }

            lectureHolder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
            lectureHolder.authorIntroView.setText(StringUtils.isEmpty(lecture.getAuthorIntro()) ? "" : lecture.getAuthorIntro());
            // Duration text is course_forum_time, then the total time, then course_forum_min; a
            // null create time leaves only the publish label.
            lectureHolder.durationView.setText(this.context.getResources().getString(R.string.course_forum_time)
                    + lecture.getTotaltime() + this.context.getResources().getString(R.string.course_forum_min));

            String publishStr = lecture.getCreatetime() != null ? DateUtils.formatDateString(lecture.getCreatetime(), "yyyy-MM-dd") : "";
            lectureHolder.publishView.setText(this.context.getResources().getString(R.string.course_forum_publish_time) + publishStr);
            lectureHolder.viewCountView.setText(lecture.getViewcount() + this.context.getResources().getString(R.string.course_forum_brocast_num));

            // Picasso's load rejects an empty path, so a missing cover becomes "-", and the
            // placeholder shows while loading.
            String imgUrl = StringUtils.isEmpty(lecture.getCover()) ? "-" : lecture.getCover();
            Picasso.with(this.context)
                    .load(imgUrl)
                    .placeholder(R.mipmap.ic_default2)
                    .transform(new PicassoRoundTransform((int) 8, 0))
                    .into(lectureHolder.coverView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // The layout is fixed when the holder is created, so a recycled holder keeps it even if
        // the flag changes later.
        if (MainActivity.isTvMode) {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_health_care_course_list4, parent, false);
        }else {
            view = LayoutInflater.from(this.context).inflate(R.layout.adapter_health_care_course_list3, parent, false);
        }
        return new LectureListItemHolder(view);
    }

    public class LectureListItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView titleView;
        private TextView authorIntroView;
        private TextView durationView;
        private TextView publishView;
        private TextView viewCountView;
        private ImageView coverView;

        public LectureListItemHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.ll_layout);
            titleView = (TextView) itemView.findViewById(R.id.textView2);
            authorIntroView = (TextView) itemView.findViewById(R.id.textView3);
            durationView = (TextView) itemView.findViewById(R.id.textView4);
            publishView = (TextView) itemView.findViewById(R.id.textView7);
            viewCountView = (TextView) itemView.findViewById(R.id.textView6);
            coverView = (ImageView) itemView.findViewById(R.id.img_pic);
        }
    }

    class LectureItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The position comes from the tag set at bind time, and the lecture is read from the
            // current list at click time.
            int position = (Integer) v.getTag();
            callback.loadLectureDetail(lectures.get(position).getId());
        }
    }
}
