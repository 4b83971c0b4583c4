/*
 * Shows the actions of a practice course as a RecyclerView list, one row per CourseContentInfo.
 * setItems swaps in a new list and refreshes it. onCreateViewHolder inflates each row and wraps it
 * in a CourseContentHolder, which caches the row's views. onBindViewHolder then fills those views
 * with the cover image, name, 1-based index, group, duration, calories and a count or steps block.
 * The ItemTouchAdapter callbacks are implemented but leave the list unchanged.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.practice.CourseContentInfo;
import com.obnoro.kangxi.business.ui.adapter.touch.ItemTouchAdapter;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 练课详情适配器
 */
public class CourseContentAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private static final String TAG = "m";
    private Context context;
    private EmptyClickListener clickListener;
    private List<CourseContentInfo> courseContents;
    private String category;
    private MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener listener;

    /**
     * Prints at most three fraction digits and drops trailing zeros, so 12.5 shows as "12.5" and
     * 3.0 shows as "3". One instance is shared by every row.
     */
    private NumberFormat numberFormat = new DecimalFormat("0.###");

    public CourseContentAdapter(Context context, String category,MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener listener) {
        this.context = context;
        this.clickListener = new EmptyClickListener();
        this.courseContents = new ArrayList<>();
        this.category = category;
        this.listener = listener;
    }

    /**
     * Null becomes an empty list, so getItemCount and onBindViewHolder never see null. The given
     * list is kept by reference and is not copied.
     */
    public void setItems(List<CourseContentInfo> array) {
        this.courseContents = (array == null ? new ArrayList<CourseContentInfo>() : array);
        notifyDataSetChanged();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        if (listener != null && courseContents != null && position < courseContents.size()) {
            // Dismissing an item has no effect here.
        }
    }
    @Override
    public int getItemCount() {
        return this.courseContents == null ? 0 : this.courseContents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on onCreateViewHolder always returning a CourseContentHolder. A null
        // entry skips binding, so a recycled row keeps the data of its previous item.
        CourseContentInfo content = this.courseContents.get(position);
        if (content != null) {
            CourseContentHolder contentHolder = (CourseContentHolder) holder;
            RequestCreator imageLoader = null;
            // With no image URL the default drawable is loaded directly. Otherwise that drawable
            // is only a placeholder while the remote image loads.
            if (StringUtils.isEmpty(content.getActionImage())) {
                imageLoader = Picasso.with(context).load(R.mipmap.ic_default1);
            } else {
                imageLoader = Picasso.with(context).load(content.getActionImage()).placeholder(R.mipmap.ic_default1);
            }
            imageLoader.into(contentHolder.cover);

            contentHolder.nameText.setText(content.getActionName());
            // Positions are zero-based, so the first row shows "1".
            contentHolder.indexText.setText((position + 1) + "");
            contentHolder.groupText.setText(content.getGroup() + "");
            if (content.getMin() == 0) {
                // Lets hide minutes in this case.
                contentHolder.minuteLabel.setVisibility(View.GONE);
                contentHolder.minuteText.setVisibility(View.GONE);
            } else {
                // Otherwise, its visible.
                contentHolder.minuteLabel.setVisibility(View.VISIBLE);
                contentHolder.minuteText.setVisibility(View.VISIBLE);

            }
            // The minute value is written even when hidden, so it is current if the row is shown
            // again after recycling.
            contentHolder.minuteText.setText(content.getMin() + "");
            contentHolder.secondText.setText(content.getSec() + "");
            // Format this to be a number for display purposes.
            contentHolder.calorieText.setText(numberFormat.format(content.getCarolie()));
            // This preset is overwritten below whenever the count block picks the count. It is
            // left as the steps value in every other case.
            contentHolder.stepsText.setText(content.getSteps() + "");

            if (content.getNumber() == 0 && content.getSteps() == 0) {
                //这个是训练的类别。包含有次数或者步数两种。如果都是0，表示没有数
                contentHolder.countLayout.setVisibility(View.GONE);
            } else {
                // The count branch wins when the count is positive, or when it is zero and the
                // steps are negative; a row with count 0 and steps 40 shows the steps.
                if (content.getNumber() > 0 || (content.getNumber() == 0 && content.getSteps() < 0)) {
                    // 表示次数>=0的有数，否则没有任何数
                    contentHolder.countTitleText.setText(context.getString(R.string.videoaudio_practice_number_name));
                    contentHolder.stepsText.setText(content.getNumber() + "");
                    contentHolder.countLabelText.setText(context.getString(R.string.videoaudio_practice_number));
                } else if (content.getSteps() >= 0) {
                    // 表示步数>=0的有数，否则没有任何数。
                    contentHolder.countTitleText.setText(context.getString(R.string.videoaudio_step_count));
                    contentHolder.stepsText.setText(content.getSteps() + "");
                    contentHolder.countLabelText.setText(context.getString(R.string.videoaudio_step));
                }
                // This must be set every time, because a recycled row may have been hidden by the
                // all-zero case.
                contentHolder.countLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself. The parent only
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_videoaudio_course_content_item, parent, false);
        return new CourseContentHolder(view);
    }

    /**
     * 展示的容器
     */
    public class CourseContentHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per inflated row so binding does not search the hierarchy
         * again.
         */
        private ImageView cover;
        private TextView indexText, nameText, groupText, minuteText, secondText, calorieText, minuteLabel, stepsText, countTitleText, countLabelText;
        private LinearLayout countLayout;

        public CourseContentHolder(View itemView) {
            super(itemView);
            this.cover = (ImageView) itemView.findViewById(R.id.iv_content);
            this.indexText = (TextView) itemView.findViewById(R.id.tv_id);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_action_title);
            this.groupText = (TextView) itemView.findViewById(R.id.tv_group_value);
            this.minuteText = (TextView) itemView.findViewById(R.id.tv_duration_minute_value);
            this.secondText = (TextView) itemView.findViewById(R.id.tv_duration_second_value);
            this.calorieText = (TextView) itemView.findViewById(R.id.tv_calorie_ca_value);
            this.minuteLabel = (TextView) itemView.findViewById(R.id.tv_duration_min);
            // This one view shows either the count or the steps, depending on the branch taken
            // while binding.
            this.stepsText = (TextView) itemView.findViewById(R.id.tv_step_value);
            // Wraps the count title, value and label, so hiding it hides the whole block.
            this.countLayout = (LinearLayout) itemView.findViewById(R.id.ly_count);
            this.countLabelText = (TextView) itemView.findViewById(R.id.tv_step);
            this.countTitleText = (TextView) itemView.findViewById(R.id.tv_step_title);
        }
    }

    /**
     * A click handler whose onClick does nothing.
     */
    class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }
}
