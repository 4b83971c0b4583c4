/*
 * Shows a user's practice courses in a RecyclerView, one card per PracticeDetailInfo. Each card
 * has a cover, title, last exercise date, week, month and total counts and a score coloured by
 * band. setCourses replaces the rows, appendCourses adds a page, and getLastItemId reports the
 * last row's id. Every click goes through one shared CourseClickListener, which finds its row from
 * the Integer position tag that onBindViewHolder sets on both clickable views at each bind.
 * courseType decides which detail screen opens and, for "2", hides the score block. A swipe
 * dismiss is handed to OnCourseClickListener instead of removing the row here.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.healthBank.PracticeDetailInfo;
import com.obnoro.kangxi.business.ui.adapter.touch.ItemTouchAdapter;
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareDetailActivity;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;
import com.obnoro.kangxi.business.ui.healthBank.MyPracticeRecordActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.AppLog;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MyPracticeCourseAndHealthcareAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {
    private Context context;
    private List<PracticeDetailInfo> courses;
    /**
     * One listener instance for all rows; it tells rows apart only by the position tag set in
     * onBindViewHolder.
     */
    private CourseClickListener clickHandler;
    private String courseType = "";//课程类型,1:养生瑜伽 2：中医养生
    /**
     * Receives the swipe-dismiss callback; when it is null, dismiss does nothing.
     */
    private OnCourseClickListener listener;

    public MyPracticeCourseAndHealthcareAdapter(Context context, String courseType, OnCourseClickListener listener) {
        this.context = context;
        this.clickHandler = new CourseClickListener();
        courses = new ArrayList<>();
        this.courseType = courseType;
        this.listener = listener;
    }

    /**
     * Returns "" when there are no rows, otherwise the last row's id as text, e.g. id 42 gives
     * "42".
     */
    public String getLastItemId() {
        if (courses != null && courses.size() > 0) {
            return courses.get(courses.size() - 1).getId() + "";
        }
        return "";
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Dragging to reorder is never accepted: this always returns false and leaves the list
        // unchanged.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // The row is not removed here; the listener gets the row's ucourseid and id plus this
        // adapter's courseType, and positions at or past the end are ignored.
        if (listener != null && courses != null && position < courses.size()) {
            listener.onCourseSelected(courses.get(position).getUcourseid(), courses.get(position).getId(), courseType);
        }
    }

    /**
     * Adds a page at the end; a null or empty page changes nothing and triggers no redraw.
     */
    public void appendCourses(List<PracticeDetailInfo> courses) {
        if (courses != null && courses.size() > 0) {
            this.courses.addAll(courses);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws only the first row whose ucourseid matches; if no row matches, nothing is notified.
     */
    public void updateCourse(int ucourseid) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getUcourseid() == ucourseid) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later appends and removals also change
     * the caller's list; null becomes an empty list.
     */
    public void setCourses(List<PracticeDetailInfo> courses) {
        this.courses = courses == null ? new ArrayList<PracticeDetailInfo>() : courses;
        notifyDataSetChanged();
    }

    /**
     * Removes only the first matching row and notifies that position so the removal animates; the
     * rows after it are bound again, so their position tags follow the shift.
     */
    public void removeCourse(int ucourseid) {
        if (courses != null) {
            for (int i = 0; i < courses.size(); i++) {
                if (courses.get(i).getUcourseid() == ucourseid) {
                    courses.remove(i);
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, courses.size() - i);
                    break;
                }
            }
        }
    }

    class CourseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag is the row position at the last bind, set in onBindViewHolder.
            int position = (Integer) v.getTag();
            Intent intent = null;
            switch (v.getId()) {
                case R.id.layout_div:
                    // Tapping the card opens PracticeDetailActivity for type "1" and
                    // HealthCareDetailActivity for "2"; any other type ignores the tap.
                    if (StringUtils.isEqual("1", courseType)) {
                        intent = new Intent(context, PracticeDetailActivity.class);
                    } else if (StringUtils.isEqual("2", courseType)) {
                        intent = new Intent(context, HealthCareDetailActivity.class);
                    } else {
                        return;
                    }
                    // The detail screen gets a sign-up flag of 1 plus the tapped row's course id,
                    // title and cover image.
                    intent.putExtra("intent_sign_up", 1);
                    intent.putExtra("intent_course_id", courses.get(position).getId());
                    intent.putExtra("intent_course_title", courses.get(position).getTitle());
                    intent.putExtra("intent_course_cover_image", courses.get(position).getCoverImage());
                    break;

                case R.id.tv_text3://练习记录
                    // The record screen also gets courseType, beside the course id and title.
                    intent = new Intent(context, MyPracticeRecordActivity.class);
                    intent.putExtra("intent_course_id", courses.get(position).getId());
                    intent.putExtra("intent_course_title", courses.get(position).getTitle());
                    intent.putExtra("intent_course_type", courseType);
                    break;

                default:
                    // Clicks on any other view return early, so startActivity is only reached with
                    // an intent built above.
                    return;
            }
            context.startActivity(intent);
        }
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout divLayout;
        private ImageView markBackground;
        private ImageView background;
        private TextView titleView;
        private TextView dateView;
        private TextView recordsView;
        private TextView scoreView;
        private TextView scoreUnitView;
        private RelativeLayout rightLayout;

        public CourseViewHolder(View view) {
            super(view);
            divLayout = (RelativeLayout) view.findViewById(R.id.layout_div);
            markBackground = (ImageView) view.findViewById(R.id.iv_mark_bg);
            background = (ImageView) view.findViewById(R.id.iv_bg);
            titleView = (TextView) view.findViewById(R.id.tv_text1);
            dateView = (TextView) view.findViewById(R.id.tv_text2);
            recordsView = (TextView) view.findViewById(R.id.tv_text3);
            scoreView = (TextView) view.findViewById(R.id.tv_text4);
            scoreUnitView = (TextView) view.findViewById(R.id.tv_text5);
            rightLayout = (RelativeLayout) view.findViewById(R.id.layout_right_div);

            // For type "2" the right-hand block keeps its space in the layout but is hidden; this
            // is decided once per holder, since nothing here changes courseType after
            // construction.
            if (StringUtils.isEqual("2", courseType)) {//1:养生瑜伽 2：中医养生
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return null == courses ? 0 : courses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing, so the recycled holder keeps whatever it showed before.
        PracticeDetailInfo courseInfo = courses.get(position);
        if (null != courseInfo) {
            CourseViewHolder courseViewHolder = (CourseViewHolder) holder;
            //-------------------------  事件  -------------------------
            courseViewHolder.divLayout.setTag(position);
            // Tags and listeners are set again on every bind, because holders are reused at other
            // positions.
            courseViewHolder.divLayout.setOnClickListener(clickHandler);

            courseViewHolder.recordsView.setTag(position);
            courseViewHolder.recordsView.setOnClickListener(clickHandler);

            //-------------------------  赋值  -------------------------
            Picasso.with(context)
                    .load(R.mipmap.ic_square_transparent)
                    .into(courseViewHolder.markBackground);

            // An empty cover URL loads the default drawable directly; a real URL uses that
            // drawable as its placeholder while downloading.
            RequestCreator requestCreator = StringUtils.isEmpty(courses.get(position).getCoverImage())
                    ? Picasso.with(context).load(R.mipmap.ic_default1)
                    : Picasso.with(context).load(courses.get(position).getCoverImage()).placeholder(R.mipmap.ic_default1);
            requestCreator.into(courseViewHolder.background);

            courseViewHolder.titleView.setText(
                    StringUtils.isEmpty(courses.get(position).getTitle())
                            ? ""
                            : courses.get(position).getTitle());

            // The date stays empty when there is no last exercise date or formatting throws; the
            // error is logged and the rest of the row still binds.
            String date = "";
            try {
                String lastExerciseDate = courses.get(position).getLastExerciseDate();
                if (!StringUtils.isEmpty(lastExerciseDate)) {
                    date = context.getResources().getString(R.string.last_exercise_date)
                            + "  "
                            + DateUtils.formatDateString(lastExerciseDate, "yyyy-MM-dd");
                }
            } catch (Exception e) {
                AppLog.error("MyPracticeCourseAndHealthcareAapter", e);
            }
            courseViewHolder.dateView.setText(date);

            // For example, weeknum 2, monthnum 8 and totalnum 30 give "周练习2次    月练习8次    共练习30次".
            String records = "周练习" + courses.get(position).getWeeknum() + "次    月练习"
                    + courses.get(position).getMonthnum() + "次    共练习" + courses.get(position).getTotalnum()
                    + "次";
            courseViewHolder.recordsView.setText(records);
            // setFlags replaces every paint flag with underline alone, which is why anti-aliasing
            // is switched back on on the next line.
            courseViewHolder.recordsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
            courseViewHolder.recordsView.getPaint().setAntiAlias(true);//抗锯齿

            int score = courses.get(position).getScore();
            courseViewHolder.scoreView.setText(courses.get(position).getScore() + "");
            // Score bands: 80 and up, 60 to 79, and below 60 keeps score_default; e.g. 75 gets
            // score_60 and 59 gets the default.
            int colorInt = R.color.score_default;
            if (score >= 80) {
                colorInt = R.color.score_80;
            } else if (score >= 60) {
                colorInt = R.color.score_60;
            }

            // The number and its unit always share the band colour.
            courseViewHolder.scoreView.setTextColor(context.getResources().getColor(colorInt));
            courseViewHolder.scoreUnitView.setTextColor(context.getResources().getColor(colorInt));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_practice_healthcare_item, parent, false);
        return new CourseViewHolder(view);
    }

    /**
     * Swipe-dismiss callback, given the course's ucourseid, its id and the adapter's type string.
     */
    public interface OnCourseClickListener {
        void onCourseSelected(int ucourseid, int courseid, String courseType);
    }
}
