/*
 * Lists lecture courses as cards showing a title, view, like and share counts, and a rounded cover
 * image. replaceLectures swaps the whole list, and onBindViewHolder writes each card and tags its
 * root layout with the item's position. A single shared CourseItemClickListener reads that
 * position back and asks the CourseContract to load the tapped lecture's detail.
 */
package com.obnoro.kangxi.business.tv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.obnoro.kangxi.business.utils.PicassoRoundTransform;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LectureCourseAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LectureInfo> lectures;
    private CourseContract actionListener;
    private CourseItemClickListener clickListener;
    private String sourceTag;

    public LectureCourseAdapter(Context context, CourseContract actionListener) {
        this.context = context;
        this.actionListener = actionListener;
        clickListener = new CourseItemClickListener();
        lectures = new ArrayList<>();
    }

    public void replaceLectures(List<LectureInfo> lecturesToAppend, String tag) {
        sourceTag = tag;
        // A null argument installs a fresh empty list; otherwise the contents are copied into the
        // existing list. In both cases the tag is stored and every row is refreshed.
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
            final CourseViewHolder holder = (CourseViewHolder) viewHolder;

            // CourseItemClickListener finds the lecture through this position tag. It is set on
            // every bind so a recycled card opens the lecture it now shows, not the one it showed
            // before.
            holder.rootLayout.setTag(position);
            holder.rootLayout.setOnClickListener(clickListener);
            holder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
            // Each count is followed by 次 ("times").
            holder.viewCountView.setText(lecture.getViewcount() + "次");
            holder.likeCountView.setText(lecture.getLikescount() + "次");
            holder.shareCountView.setText(lecture.getSharecount() + "次");

            // An empty cover URL becomes "-" because Picasso rejects an empty path. The
            // ic_default2 placeholder shows while the load runs.
            String imgUrl = (StringUtils.isEmpty(lecture.getCover()) ? "-" : lecture.getCover());
            Picasso.with(this.context)
                    .load(imgUrl)
                    .placeholder(R.mipmap.ic_default2)
                    .transform(new PicassoRoundTransform(8, 0))
                    .into(holder.coverImage);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_health_care_course_lis4, parent, false);
        return new CourseViewHolder(itemView);
    }

    /**
     * One instance serves every card. The tag is cast to an int position, so it depends on the
     * Integer set in onBindViewHolder. The lecture at that position in the current list supplies
     * the id passed to loadLectureDetail.
     */
    class CourseItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            LectureInfo lecture = lectures.get(index);
            actionListener.loadLectureDetail(lecture.getId());
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private TextView titleView;
        private TextView viewCountView;
        private TextView likeCountView;
        private TextView shareCountView;
        private ImageView coverImage;

        public CourseViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.ll_layout);
            titleView = (TextView) view.findViewById(R.id.textView2);
            viewCountView = (TextView) view.findViewById(R.id.textView6);
            likeCountView = (TextView) view.findViewById(R.id.textView8);
            shareCountView = (TextView) view.findViewById(R.id.textView9);
            coverImage = (ImageView) view.findViewById(R.id.img_pic);
        }
    }
}
