/*
 * Shows a user's collected lectures in two row types, chosen from each lecture's media type, and
 * keeps a set of selected lecture ids for the hosting collection screen. appendLectures and
 * replaceLectures fill one list that getItemViewType, onBindViewHolder and both click paths read
 * by position. The public fields showCheckbox, allChecked and selectedIds are shared with the
 * activity. Binds read them to show and check each box, while the checkbox listeners and
 * toggleSelectMode write selectedIds. Tapping a cover either opens the detail screen for a result
 * or posts a LectureCollectEvent on the bus, depending on the row type.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.event.LectureCollectEvent;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.ui.video.MyVideoCollectActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.business.utils.PicassoRoundTransform;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectLectureAdapter extends RecyclerView.Adapter {

    /**
     * Hosting screen, used to inflate rows, load images, read string resources and start the
     * detail screen for a result.
     */
    private MyVideoCollectActivity activity;
    private List<LectureInfo> lectures;
    /**
     * One listener instance serves every course-row cover; it finds its lecture through the
     * clicked view's position tag, not by capturing it.
     */
    private CollectItemClickListener itemClickListener;
    /**
     * Read on each bind, so a change shows only on rows bound afterwards; when false the checkbox
     * keeps its space in the row but is INVISIBLE.
     */
    public boolean showCheckbox = false;
    /**
     * Whether "select all" is on; toggleSelectMode then puts every loaded lecture's id in
     * selectedIds.
     */
    public boolean allChecked = false;
    /**
     * Key and value are both the lecture id as a string built with "" + getId(); only key
     * membership is read, through containsKey in the binds, so every writer must use this same
     * string form for a row to show as checked.
     */
    public Map<String, String> selectedIds = new HashMap<>();

    /**
     * Clears the selection before flipping allChecked, selects every loaded lecture when it is on,
     * then rebinds every row so each checkbox shows the selection.
     */
    public void toggleSelectMode() {
        selectedIds.clear();
        allChecked = !allChecked;
        if (allChecked) {
            for (LectureInfo lecture : lectures) {
                selectedIds.put("" + lecture.getId(), "" + lecture.getId());
            }
        }
        notifyDataSetChanged();
    }

    public CollectLectureAdapter(MyVideoCollectActivity activity) {
        this.activity = activity;
        itemClickListener = new CollectItemClickListener();
        // Starts empty and non-null so getItemCount and the binds can run before any data arrives.
        this.lectures = new ArrayList<>();
    }

    /**
     * Adds a page to the end and redraws; a null or empty page changes nothing and triggers no
     * redraw.
     */
    public void appendLectures(List<LectureInfo> lectures, String keyword) {

        if (null != lectures && lectures.size() > 0) {
            this.lectures.addAll(lectures);
            notifyDataSetChanged();
        }
    }

    /**
     * Null resets to an empty list. The adapter's own list is already shown and is left as it is;
     * any other list replaces the items, whatever its size.
     */
    public void replaceLectures(List<LectureInfo> lectures, String keyword) {

        if (null == lectures) {
            this.lectures = new ArrayList<>();
        } else {
            // Without this return, clear() on the same object would empty the source before addAll
            // copies it, leaving no items.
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

    /**
     * Media type 3 maps to view type 2 (LectureItemHolder, with author, counts and publish date);
     * every other media type maps to 1 (CourseItemHolder, with watch progress). onCreateViewHolder
     * and onBindViewHolder switch on these same two numbers.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.lectures.get(position).getMediatype() == 3) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LectureInfo lecture = lectures.get(position);
        switch (holder.getItemViewType()) {
            case 1:
                CollectLectureAdapter.CourseItemHolder courseHolder = null;
                if (lecture != null) {
                    courseHolder = (CollectLectureAdapter.CourseItemHolder) holder;
                    // CollectItemClickListener reads this position tag on click to find the
                    // lecture.
                    courseHolder.coverView.setTag(position);
                    courseHolder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
                    // Watched share as a percentage, e.g. currenttime 90 of duration 200 gives
                    // 45.0, shown with the ".00" pattern as "已看至 45.00%"; a value not above zero
                    // shows "已看至 0%".
                    float watchedPercent = lecture.getCurrenttime() * 100.0f / lecture.getDuration();
                    if (watchedPercent > 0) {
                        DecimalFormat df = new DecimalFormat(".00");
                        String percentText = df.format(watchedPercent);
                        courseHolder.progressView.setText("已看至 " + percentText + "%");
                    } else {
                        courseHolder.progressView.setText("已看至 0%");
                    }

                    // Picasso's load rejects an empty path, so a missing cover becomes "-" and the
                    // placeholder and rounding transform still apply.
                    String imgUrl = StringUtils.isEmpty(lecture.getCover()) ? "-" : lecture.getCover();
                    Picasso.with(activity)
                            .load(imgUrl)
                            .placeholder(R.mipmap.ic_default2)
                            .transform(new PicassoRoundTransform((int) 8, 0))
                            .into(courseHolder.coverView);

                    courseHolder.coverView.setOnClickListener(itemClickListener);
                    // The listener is replaced before setChecked below so that, on a recycled
                    // holder, the programmatic check change updates this lecture's id and not the
                    // id of the lecture the holder showed before.
                    courseHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedIds.put("" + lecture.getId(), "" + lecture.getId());
                            } else {
                                selectedIds.remove("" + lecture.getId());
                            }

                        }
                    });
                    if (showCheckbox) {
                        courseHolder.checkBox.setVisibility(View.VISIBLE);
                        // Restores the check from selectedIds so it follows the lecture, not the
                        // recycled view; through the listener just set, this put or remove leaves
                        // selectedIds as it was.
                        courseHolder.checkBox.setChecked(selectedIds.containsKey("" + lecture.getId()));
                    } else {
                        courseHolder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 2:
                CollectLectureAdapter.LectureItemHolder lectureHolder = null;
                if (lecture != null) {
                    lectureHolder = (CollectLectureAdapter.LectureItemHolder) holder;

                    lectureHolder.moreImage.setTag(position);
                    lectureHolder.coverView.setTag(position);
                    lectureHolder.titleView.setText(StringUtils.isEmpty(lecture.getTitle()) ? "" : lecture.getTitle());
                    lectureHolder.authorView.setText(StringUtils.isEmpty(lecture.getAuthor()) ? "" : "作者:" + lecture.getAuthor());
                    lectureHolder.introView.setText(StringUtils.isEmpty(lecture.getAuthorIntro()) ? "" : lecture.getAuthorIntro());
                    // Duration text is the course_forum_time string, the raw total time, then
                    // course_forum_min.
                    lectureHolder.durationView.setText(activity.getResources().getString(R.string.course_forum_time)
                            + lecture.getTotaltime() + activity.getResources().getString(R.string.course_forum_min));

                    // A null create time leaves only the publish label; otherwise the date is
                    // shown as yyyy-MM-dd.
                    String publishStr = lecture.getCreatetime() != null ? DateUtils.formatDateString(lecture.getCreatetime(),"yyyy-MM-dd") : "";
                    lectureHolder.publishView.setText(activity.getResources().getString(R.string.course_forum_publish_time) + publishStr);
                    lectureHolder.viewCountView.setText(lecture.getViewcount() + activity.getResources().getString(R.string.course_forum_brocast_num));
                    lectureHolder.likeCountView.setText(lecture.getLikescount() + activity.getResources().getString(R.string.course_forum_brocast_num));
                    lectureHolder.shareCountView.setText(lecture.getSharecount() + activity.getResources().getString(R.string.course_forum_brocast_num));

                    // Unlike course rows, this cover posts a LectureCollectEvent instead of
                    // opening the detail screen; the lecture is looked up at click time with the
                    // position captured at bind time.
                    lectureHolder.coverView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LectureInfo info= lectures.get(position);
                            LectureCollectEvent event = new LectureCollectEvent();
                            event.setLectureInfo(info);
                            BusHolder.getBus().post(event);
                        }
                    });

                    // The more button is hidden on every lecture row of this screen.
                    lectureHolder.moreImage.setVisibility(View.GONE);
                    // Replaced before setChecked for the same recycling reason as on the course
                    // row.
                    lectureHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                selectedIds.put("" + lecture.getId(), "" + lecture.getId());
                            } else {
                                selectedIds.remove("" + lecture.getId());
                            }

                        }
                    });
                    // Same checkbox logic as the course row: visibility from showCheckbox, checked
                    // state from selectedIds.
                    if (showCheckbox) {
                        lectureHolder.checkBox.setVisibility(View.VISIBLE);
                        lectureHolder.checkBox.setChecked(selectedIds.containsKey("" + lecture.getId()));
                    } else {
                        lectureHolder.checkBox.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            default:
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case 1:
                // Each view type must pair with its layout, because each holder looks up ids that
                // exist in that layout: type 1 uses the course layout with progress text, type 2
                // the lecture layout.
                return new CollectLectureAdapter.CourseItemHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_health_care_course_list4, parent,false));
            case 2:
                return new CollectLectureAdapter.LectureItemHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_lecture_yp_list_item2, parent,false));
            default:
                return null;
        }
    }

    /**
     * Caches the course row's views once per holder so binds avoid repeated findViewById calls.
     */
    public class CourseItemHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView titleView;
        private TextView progressView;
        private ImageView coverView;
        private LinearLayout layoutDiv;

        public CourseItemHolder(View itemView) {
            super(itemView);
            layoutDiv = (LinearLayout) itemView.findViewById(R.id.layout_div);
            checkBox = (CheckBox) itemView.findViewById(R.id.id_checkbox);
            titleView = (TextView) itemView.findViewById(R.id.textView2);
            coverView = (ImageView) itemView.findViewById(R.id.img_pic);
            progressView = (TextView) itemView.findViewById(R.id.textView6);
        }
    }

    /**
     * Caches the lecture row's views once per holder; the checkbox, cover and more button are also
     * the click targets set in the bind.
     */
    public class LectureItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout layoutDiv;
        private TextView titleView;
        private TextView authorView;
        private TextView introView;
        private TextView durationView;
        private TextView publishView;
        private TextView viewCountView;
        private ImageView coverView;
        private CheckBox checkBox;
        private TextView likeCountView;
        private TextView shareCountView;
        private ImageView moreImage;
        public LectureItemHolder(View itemView) {
            super(itemView);
            layoutDiv = (LinearLayout) itemView.findViewById(R.id.layout_div);
            checkBox = (CheckBox) itemView.findViewById(R.id.id_checkbox);
            coverView = (ImageView) itemView.findViewById(R.id.img_pic);
            titleView = (TextView) itemView.findViewById(R.id.textView2);
            authorView = (TextView) itemView.findViewById(R.id.txt_author);
            introView = (TextView) itemView.findViewById(R.id.textView3);
            durationView = (TextView) itemView.findViewById(R.id.textView4);
            publishView = (TextView) itemView.findViewById(R.id.textView7);
            viewCountView = (TextView) itemView.findViewById(R.id.textView6);
            likeCountView = (TextView) itemView.findViewById(R.id.textView8);
            shareCountView = (TextView) itemView.findViewById(R.id.textView9);
            moreImage = (ImageView) itemView.findViewById(R.id.more_img);
        }
    }

    /**
     * Handles course-row cover taps: it first posts a LectureCollectEvent with a null lecture on
     * the bus, then opens ForumDetailActivity for the tagged lecture.
     */
    class CollectItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            LectureCollectEvent event = new LectureCollectEvent();
            event.setLectureInfo(null);
            BusHolder.getBus().post(event);

            // The tag is the adapter position set at bind time, and the lecture is read from the
            // current list, so that list must still reach that position when the tap happens.
            int position = (Integer) v.getTag();
            Intent netSchoolIntent = new Intent(activity, ForumDetailActivity.class);
            netSchoolIntent.putExtra("id", lectures.get(position).getId());
            netSchoolIntent.putExtra("title", lectures.get(position).getTitle());
            netSchoolIntent.putExtra("cover", lectures.get(position).getCover());
            netSchoolIntent.putExtra("movementType",lectures.get(position).getDirectoryid());
            // Request code 200 identifies this screen's result in the activity's onActivityResult;
            // the extras carry the lecture's id, title, cover and directory id under the keys id,
            // title, cover and movementType.
            activity.startActivityForResult(netSchoolIntent,200);
        }
    }
}
