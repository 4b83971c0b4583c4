/*
 * Binds prescription summaries into cards showing a cover chosen by movement type, a title,
 * numeric fields, a start date, a state label and an action strip whose text, icon, colour and
 * visibility follow the state. Clicks on the cover and on the action strip both go to
 * clickListener, which gets the row position through the view tag; the action text view also
 * carries the row's download layout in its tag. A download progress bar is driven by
 * highlightPosition and progress. The highlighted row shows the stored progress and hides the bar
 * once it reaches 100, while every other row shows the bar only in state 2.
 * PrescriptionActionListener declares callbacks for refreshing the list, download layout changes
 * and download progress.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;

import java.util.List;

public class PrescriptionListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<PrescriptionInfo> infos;
    DebouncedClickListener clickListener;
    /**
     * Index of the row whose progress bar shows the progress field; compared with the position in
     * onBindViewHolder.
     */
    private int highlightPosition;
    /**
     * Value put on the highlighted row's bar; exactly 100 hides the bar.
     */
    private int progress;

    @Override
    public int getItemCount() {
        if (null == infos) {
            return 0;
        } else {
            return infos.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry skips all binding for this row.
        PrescriptionInfo info = infos.get(position);

        if (info!=null) {
            PrescriptionViewHolder viewHolder = (PrescriptionViewHolder) holder;
            // Integer movement types 4, 1 and 2 each map to a bundled background; any other value
            // loads a null path, so only the placeholder appears.
            int resourceid=0;
            if(info.getMovementType() == 4){
                resourceid=R.mipmap.bg_prescription_hbp_aerobic;
            }else if(info.getMovementType() == 1){
                resourceid=R.mipmap.bg_prescription_tnb_aerobic;
            }else if(info.getMovementType() == 2){
                resourceid=R.mipmap.bg_prescription_tnb_kz;
            }
            if (resourceid != 0) {
                Picasso.with(context).load(resourceid).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1).into(viewHolder.coverView);
            } else {
                Picasso.with(context).load((String) null).placeholder(R.mipmap.ic_default1).into(viewHolder.coverView);
            }
            viewHolder.nameView.setText(info.getTitle());
            // "" + turns the numbers into text so setText(CharSequence) is used; setText(int)
            // would treat the number as a string resource id.
            viewHolder.daysView.setText("" + info.getTimetype());
            viewHolder.rateView.setText("" + info.getOnedaytimes());
            viewHolder.schemeView.setText("" + info.getSchemes());
            viewHolder.timesView.setText("" + info.getSchedules());
            viewHolder.startTimeView.setText(info.getPracticeBeginDate());

            // States 1 and 2 show the action strip with their own text, icon and colour, and
            // states 0, 3 and 4 hide it. Any other value leaves the label and strip as the
            // recycled row last had them.
            switch (info.getState()) {
                case 0:  //0：已失效，1：在用，2：待开启，3：已完成，4：已过期
                    viewHolder.stateView.setText(context.getString(R.string.prescription_disable));
                    viewHolder.goNextLayout.setVisibility(View.GONE);

                    break;
                case 1:
                    viewHolder.stateView.setText(context.getString(R.string.prescription_in_use));
                    viewHolder.goNextText.setText(context.getString(R.string.prescription_quick_start));
                    viewHolder.goNextIcon.setImageResource(R.mipmap.prescription_icon_quick_start);
                    viewHolder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_quick_start_bg));
                    viewHolder.goNextLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    viewHolder.stateView.setText(context.getString(R.string.prescription_unuse));
                    viewHolder.goNextText.setText(context.getString(R.string.prescription_open));
                    viewHolder.goNextIcon.setImageResource(R.mipmap.prescription_icon_start);
                    viewHolder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_open_bg));
                    viewHolder.goNextLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.stateView.setText(context.getString(R.string.prescription_done));
                    viewHolder.goNextLayout.setVisibility(View.GONE);
                    break;
                case 4:
                    viewHolder.stateView.setText(context.getString(R.string.prescription_expired));
                    viewHolder.goNextLayout.setVisibility(View.GONE);
                    break;
                default:
            }

            // The position tag lets clickListener know which row's action strip was tapped.
            viewHolder.goNextLayout.setTag(position);
            // The download layout is carried on the text view's tag so the listener can reach this
            // row's download area from the row.
            viewHolder.goNextText.setTag(viewHolder.downloadLayout);
            //设置封面图可点击
            viewHolder.coverView.setTag(position);
            // Cover taps go to the same listener as the action strip and are told apart by the
            // clicked view.
            viewHolder.coverView.setOnClickListener(clickListener);


            //防止复用的时候出现数据展示问题
            if (position == highlightPosition) {
                viewHolder.progressBar.setProgress(progress);
                if (progress != 100) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            } else {
                if (info.getState() == 2) {
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_prescription_list_item, parent, false);
        return new PrescriptionViewHolder(view);
    }

    public class PrescriptionViewHolder extends RecyclerView.ViewHolder {
        TextView stateView, nameView, startTimeView, daysView, timesView, rateView, schemeView, goNextText;
        RelativeLayout actionLayout;
        LinearLayout goNextLayout, downloadLayout;
        ImageView goNextIcon, coverView;
        HorizontalProgressBarWithNumber progressBar;

        public PrescriptionViewHolder(View itemView) {
            super(itemView);
            stateView = (TextView) itemView.findViewById(R.id.tv_prescription_state);
            coverView = (ImageView) itemView.findViewById(R.id.iv_prescription_coverimage);
            goNextLayout = (LinearLayout) itemView.findViewById(R.id.go_next_ll);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.download_ll);
            goNextIcon = (ImageView) itemView.findViewById(R.id.iv_go_next);
            goNextText = (TextView) itemView.findViewById(R.id.tv_go_next);
            nameView = (TextView) itemView.findViewById(R.id.tv_prescription_name);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_prescription_start_time_value);
            daysView = (TextView) itemView.findViewById(R.id.tv_prescription_days_value);
            timesView = (TextView) itemView.findViewById(R.id.tv_prescription_times_value);
            rateView = (TextView) itemView.findViewById(R.id.tv_prescription_rate_value);
            schemeView = (TextView) itemView.findViewById(R.id.tv_prescription_scheme_value);
            progressBar = (HorizontalProgressBarWithNumber) itemView.findViewById(R.id.practice_download_progressbar);
            actionLayout = (RelativeLayout) itemView.findViewById(R.id.practice_action_layout);
            // The listener is read from the field when the holder is created, so clickListener
            // must be set before holders exist; a later reassignment does not reach holders
            // already built.
            goNextLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * 处理点击事件的接口
     */
    public interface PrescriptionActionListener {
        void refreshList();

        void onDownloadLayoutChanged(LinearLayout actionView);

        void onDownloadProgress(int progress);
    }

}
