/*
 * Lists a user's practice records with cover, title, last exercise date, weekly, monthly and total
 * counts, and a score coloured by band. Each bound row stores its position as a tag on the row
 * container and on the stats link. One shared ItemClickListener reads that tag back to pick the
 * record and start an activity. Which activity opens depends on courseType, fixed at construction.
 * A swipe-dismiss passes the record's identifiers to the OnCourseClickListener.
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

/**
 * Practice 列表
 */
public class PracticeListAdapter extends RecyclerView.Adapter implements ItemTouchAdapter {

    private Context context;
    private ItemClickListener clickListener;
    private List<PracticeDetailInfo> practices;
    /**
     * The code branches only on "1" and "2". Any other value leaves row clicks inert, while the
     * stats link still opens the record screen.
     */
    private String courseType;                    // 课程类型
    private MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener listener;

    public PracticeListAdapter(Context context, String type, MyPracticeCourseAndHealthcareAdapter.OnCourseClickListener listener) {
        this.context = context;
        this.clickListener = new ItemClickListener();
        this.practices = new ArrayList<>();
        this.courseType = type;
        this.listener = listener;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returning false reports that no drag move took place, so rows cannot be reordered.
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
        // Out-of-range positions are ignored. The adapter neither removes the item nor notifies
        // the RecyclerView; that is left to the listener.
        if (listener != null && practices != null && position < practices.size()) {
            listener.onCourseSelected(practices.get(position).getUcourseid(), practices.get(position).getId(), courseType);
        }
    }
    @Override
    public int getItemCount() {
        return this.practices == null ? 0 : this.practices.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips binding entirely, so the recycled row keeps its old content and click
        // tags.
        if (practices.get(position) != null) {
            PracticeViewHolder practiceHolder = (PracticeViewHolder) holder;
            // The tag is the position at bind time. ItemClickListener unboxes it to index into
            // practices.
            practiceHolder.container.setTag(position);
            practiceHolder.container.setOnClickListener(clickListener);

            practiceHolder.practiceLinkText.setTag(position);
            practiceHolder.practiceLinkText.setOnClickListener(clickListener);
            // 设置备注图标
            Picasso.with(context).load(R.mipmap.ic_square_transparent).into(practiceHolder.markImage);

            // 设置封面 封面
            RequestCreator imageLoader = null;
            if (StringUtils.isEmpty(practices.get(position).getCoverImage())) {
                imageLoader = Picasso.with(context).load(R.mipmap.ic_default1);
            } else {
                imageLoader = Picasso.with(context).load(practices.get(position).getCoverImage()).placeholder(R.mipmap.ic_default1);
            }
            imageLoader.into(practiceHolder.bgImage);
            //标题
            practiceHolder.titleText.setText(StringUtils.isEmpty(practices.get(position).getTitle()) ? "" : practices.get(position).getTitle());
            //最后练习时间
            String dateStr = "";
            // A date that fails to format is logged, and the row falls back to an empty date line
            // instead of failing the bind.
            try {
                String dateString = practices.get(position).getLastExerciseDate();
                if (!StringUtils.isEmpty(dateString)) {
                    // The result is the resource label, two spaces, then the date in yyyy-MM-dd.
                    dateStr = context.getResources().getString(R.string.last_exercise_date) + "  " + DateUtils.formatDateString(dateString, "yyyy-MM-dd");
                }
            } catch (Exception e) {
                AppLog.error("VideoAudioCurrentActionAapter", e);
            }
            // This is set even when empty, to clear a recycled row's date.
            practiceHolder.dateText.setText(dateStr);
            //统计
            String staticsString = "周练习" + practices.get(position).getWeeknum() + "次    月练习" + practices.get(position).getMonthnum() + "次    共练习" + practices.get(position).getTotalnum() + "次";
            // With weeknum 3, monthnum 10 and totalnum 25 this reads "周练习3次    月练习10次    共练习25次".
            practiceHolder.practiceLinkText.setText(staticsString);
            // setFlags replaces every paint flag with underline alone, which clears anti-aliasing.
            // The next call turns anti-aliasing back on, so the two calls must stay in this order.
            practiceHolder.practiceLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            practiceHolder.practiceLinkText.getPaint().setAntiAlias(true);
            //分数
            int score = practices.get(position).getScore();
            practiceHolder.scoreText.setText(practices.get(position).getScore() + "");
            //颜色
            int colorResId = R.color.score_default;
            // Bands: 80 and up uses score_80, 60 to 79 uses score_60, and anything lower,
            // including negatives, uses score_default. A score of 75 therefore gets score_60.
            if (score >= 80)
                colorResId = R.color.score_80;
            else if (score >= 60)
                colorResId = R.color.score_60;
            practiceHolder.scoreText.setTextColor(context.getResources().getColor(colorResId));
            practiceHolder.scoreLabelText.setTextColor(context.getResources().getColor(colorResId));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_my_practice_healthcare_item, parent, false);
        return new PracticeViewHolder(view);
    }


    /**
     * Null becomes an empty list. The given list is kept by reference, not copied.
     */
    public void setItems(List<PracticeDetailInfo> practices) {
        this.practices = (practices == null ? new ArrayList<PracticeDetailInfo>() : practices);
        notifyDataSetChanged();
    }

    /**
     * 页面容器
     */
    public class PracticeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are cached once per inflated row. container and practiceLinkText are the two click
         * targets.
         */
        private TextView titleText, dateText, practiceLinkText, scoreText, scoreLabelText;
        private RelativeLayout container, rightLayout;
        private ImageView markImage, bgImage;

        public PracticeViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.layout_div);
            markImage = (ImageView) itemView.findViewById(R.id.iv_mark_bg);
            bgImage = (ImageView) itemView.findViewById(R.id.iv_bg);
            titleText = (TextView) itemView.findViewById(R.id.tv_text1);
            dateText = (TextView) itemView.findViewById(R.id.tv_text2);
            practiceLinkText = (TextView) itemView.findViewById(R.id.tv_text3);
            scoreText = (TextView) itemView.findViewById(R.id.tv_text4);
            scoreLabelText = (TextView) itemView.findViewById(R.id.tv_text5);
            rightLayout = (RelativeLayout) itemView.findViewById(R.id.layout_right_div);
            // Reads the enclosing adapter's courseType, so every holder of a type-"2" adapter
            // hides the right block. INVISIBLE keeps its space in the layout.
            if (StringUtils.isEqual("2", courseType)) {
                rightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 点击事件处理
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer position stored during binding. Only the container and the stats
            // link carry such a tag.
            int position = (int) v.getTag();
            Intent intent = null;
            switch (v.getId()) {
                // Type "1" opens the practice detail screen and type "2" opens the health-care
                // detail screen. Any other type returns without starting anything. Both screens
                // receive sign-up flag 1 and the record's id, title and cover.
                case R.id.layout_div:
                    if (StringUtils.isEqual("1", courseType))
                        intent = new Intent(context, PracticeDetailActivity.class);
                    else if (StringUtils.isEqual("2", courseType))
                        intent = new Intent(context, HealthCareDetailActivity.class);
                    else return;
                    intent.putExtra("intent_sign_up", 1);
                    intent.putExtra("intent_course_id", practices.get(position).getId());
                    intent.putExtra("intent_course_title", practices.get(position).getTitle());
                    intent.putExtra("intent_course_cover_image", practices.get(position).getCoverImage());
                    break;
                // The stats link opens the practice record screen for this record and passes along
                // the course type.
                case R.id.tv_text3:
                    intent = new Intent(context, MyPracticeRecordActivity.class);
                    intent.putExtra("intent_course_id", practices.get(position).getId());
                    intent.putExtra("intent_course_title", practices.get(position).getTitle());
                    intent.putExtra("intent_course_type", courseType);
                    break;
                default:
                    return;
            }
            context.startActivity(intent);
        }
    }
}
