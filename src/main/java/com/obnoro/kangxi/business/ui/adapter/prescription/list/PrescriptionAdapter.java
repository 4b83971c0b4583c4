/*
 * Shows a paged list of prescriptions in a RecyclerView and turns taps on a row into calls on
 * PrescriptionItemListener, chosen by the row's state. Each row carries its adapter position as a
 * view tag, so a single debounced click listener can find the tapped PrescriptionInfo. Opening an
 * unused prescription only marks its row as pending. The caller later calls refreshList to make
 * that row the one in use and move it to the top, and calls refreshDownloadState to mark the
 * in-use row done. For an in-use row with one scheme, the row's download layout is handed out
 * tagged with downloadTag, through which the screen reports download progress back into this
 * adapter.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionListAdapter;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表适配器(分页): 状态 0失效 1在用(快速开始) 2待开启 3完成 4过期.
 * 快速开始只有一个方案的处方时, 把该行的下载布局交给监听器, 布局的tag是更新该行下载进度的PrescriptionActionListener.
 */
public class PrescriptionAdapter extends RecyclerView.Adapter {

    /**
     * Being final with constant initializers, these fields are compile-time constants, which is
     * what lets them label the switch cases below.
     */
    private final int stateDisabled = 0;
    private final int stateQuickStart = 1;
    private final int stateUnused = 2;
    private final int stateDone = 3;
    private final int stateExpired = 4;

    private Context context;
    private List<PrescriptionInfo> prescriptions;
    private PrescriptionItemListener listener;
    //正在下载的行
    private int downloadPosition = -1;
    /**
     * Percent for downloadPosition, where 100 hides the bar; a new download starts while this
     * still holds 100, so its bar appears with the first progress report.
     */
    private int downloadProgress = 0;
    //待切换为在用的行
    private int pendingPosition = -1;

    /**
     * 下载布局的tag: 下载过程中由界面回调, 更新下载行的进度条
     */
    private PrescriptionListAdapter.PrescriptionActionListener downloadTag = new PrescriptionListAdapter.PrescriptionActionListener() {
        @Override
        public void refreshList() {
            // Only redraws; unlike the adapter's own refreshList, it does not move or restate any
            // rows.
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadLayoutChanged(LinearLayout actionView) {
            // 下载结束时传入null
            if (actionView == null) {
                // Setting 100 and clearing the position together hide the bar on the next bind: if
                // row 3 was downloading, no row shows a bar after the null call.
                downloadProgress = 100;
                downloadPosition = -1;
            }
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadProgress(int progress) {
            downloadProgress = progress;
            // Progress that arrives when no row is marked is kept but redraws nothing.
            if (downloadPosition >= 0) {
                notifyItemChanged(downloadPosition);
            }
        }
    };

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // The tag is the position written in onBindViewHolder and is rewritten on every bind,
            // so after refreshList reorders rows and redraws, taps map to the new order.
            int position = (int) v.getTag();
            PrescriptionInfo info = prescriptions.get(position);
            // A tap on the cover acts only for unused and in-use rows: an unused row also calls
            // onItemClick and becomes pending before onPayClick, while an in-use row goes straight
            // to onPayClick.
            if (v.getId() == R.id.iv_prescription_coverimage) {
                //只处理在用或待开启的处方
                if (info.getState() != stateUnused && info.getState() != stateQuickStart) {
                    return;
                }
                if (info.getState() == stateUnused) {
                    listener.onItemClick(info);
                    // 切换在refreshList时完成
                    pendingPosition = position;
                } else {
                    info.setState(stateQuickStart);
                }
                listener.onPayClick(info);
                return;
            }
            switch (info.getState()) {
                case stateQuickStart:
                    if (info.getSchemes() == 1) {
                        // v is the tapped goNextLayout, and its goNextText child carries the row's
                        // download layout as its tag, set in onBindViewHolder.
                        LinearLayout downloadLayout = (LinearLayout) ((TextView) v.findViewById(R.id.tv_go_next)).getTag();
                        downloadLayout.setTag(downloadTag);
                        // The position is marked before the listener is called, so progress that
                        // is reported right away already lands on this row.
                        downloadPosition = position;
                        listener.onVideoClick(info, downloadLayout);
                    } else {
                        // With more than one scheme, the listener is asked to choose a scheme
                        // instead of starting a download.
                        listener.onStopClick(info);
                    }
                    break;
                case stateUnused:
                    listener.onItemClick(info);
                    // 切换在refreshList时完成
                    pendingPosition = position;
                    break;
                // Disabled, done and expired rows ignore taps on the action area, which
                // onBindViewHolder also hides for them.
                default:
            }
        }
    };

    public PrescriptionAdapter(Context context, PrescriptionItemListener listener) {
        this.context = context;
        this.listener = listener;
        prescriptions = new ArrayList<>();
    }

    /**
     * Replaces the content and numbers each item's bgid from 0 in list order, writing into the
     * caller's objects; a null list just empties the adapter.
     */
    public void setData(List<PrescriptionInfo> list) {
        prescriptions.clear();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setBgid(i);
            }
            prescriptions.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends a page and continues the bgid numbering from the current size: with 10 rows, a page
     * of 3 gets 10, 11 and 12. A null or empty page changes nothing and triggers no redraw.
     */
    public void addData(List<PrescriptionInfo> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setBgid(prescriptions.size() + i);
            }
            prescriptions.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 停用成功后: 待切换的处方成为在用并移到第一位, 原在用的处方回到待开启
     */
    public void refreshList() {
        // Without a pending row, or with a position that no longer fits the list, nothing changes.
        if (pendingPosition < 0 || pendingPosition >= prescriptions.size()) {
            return;
        }
        // Only the first in-use row is sent back to unused; the loop stops after one.
        for (PrescriptionInfo info : prescriptions) {
            if (info.getState() == stateQuickStart) {
                info.setState(stateUnused);
                break;
            }
        }
        // Example: [A in use, B unused, C unused] with pending 2 becomes [C in use, A unused, B
        // unused].
        PrescriptionInfo selected = prescriptions.remove(pendingPosition);
        selected.setState(stateQuickStart);
        prescriptions.add(0, selected);
        pendingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * 练习完成后: 在用的处方标记为完成
     */
    public void refreshDownloadState() {
        // The first in-use row becomes done; if there is none, the list is only redrawn.
        for (PrescriptionInfo info : prescriptions) {
            if (info.getState() == stateQuickStart) {
                info.setState(stateDone);
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return prescriptions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_list_item_v3, parent, false);
        return new PrescriptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PrescriptionInfo info = prescriptions.get(position);
        PrescriptionViewHolder holder = (PrescriptionViewHolder) viewHolder;
        // Movement types 4, 1 and 2 pick their own cover, and any other value keeps this default,
        // which also serves as the placeholder.
        int coverImage = R.mipmap.ic_default1;
        if (info.getMovementType() == 4) {//心脑
            coverImage = R.mipmap.bg_prescription_hbp_aerobic;
        } else if (info.getMovementType() == 1) {//糖尿病
            coverImage = R.mipmap.bg_prescription_tnb_aerobic;
        } else if (info.getMovementType() == 2) {//糖尿病抗阻
            coverImage = R.mipmap.bg_prescription_tnb_kz;
        }
        Picasso.with(context).load(coverImage).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1).into(holder.coverImage);
        holder.nameText.setText(info.getTitle());
        // The counts are turned into strings first, because an int passed to TextView.setText is
        // read as a resource id.
        holder.daysText.setText("" + info.getTimetype());
        holder.rateText.setText("" + info.getOnedaytimes());
        holder.schemeText.setText("" + info.getSchemes());
        holder.timesText.setText("" + info.getSchedules());
        holder.startTimeText.setText(info.getPracticeBeginDate());

        // Hidden first because holders are recycled; only in-use and unused rows show it again, so
        // a row in any other state never keeps a button from an earlier bind.
        holder.goNextLayout.setVisibility(View.GONE);
        switch (info.getState()) {
            case stateDisabled:
                holder.stateText.setText(context.getString(R.string.prescription_disable));
                break;
            case stateQuickStart:
                holder.stateText.setText(context.getString(R.string.prescription_in_use));
                holder.goNextText.setText(context.getString(R.string.prescription_quick_start));
                holder.goNextIcon.setImageResource(R.mipmap.prescription_icon_quick_start);
                holder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_quick_start_bg));
                holder.goNextLayout.setVisibility(View.VISIBLE);
                break;
            case stateUnused:
                holder.stateText.setText(context.getString(R.string.prescription_unuse));
                holder.goNextText.setText(context.getString(R.string.prescription_open));
                holder.goNextIcon.setImageResource(R.mipmap.prescription_icon_start);
                holder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_open_bg));
                holder.goNextLayout.setVisibility(View.VISIBLE);
                break;
            case stateDone:
                holder.stateText.setText(context.getString(R.string.prescription_done));
                break;
            case stateExpired:
                holder.stateText.setText(context.getString(R.string.prescription_expired));
                break;
        }
        // These tags are what the click listener reads: positions on the two clickable views, and
        // the download layout on goNextText.
        holder.goNextLayout.setTag(position);
        holder.goNextText.setTag(holder.downloadLayout);
        holder.coverImage.setTag(position);

        // 下载中的行显示进度, 到100隐藏
        if (position == downloadPosition && downloadProgress != 100) {
            // For example, row 2 downloading at 40 shows 40, and every other row hides its bar.
            holder.progressBar.setProgress(downloadProgress);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the row's views once per inflated row; both clickable views share clickListener,
     * which tells them apart by view id.
     */
    class PrescriptionViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        HorizontalProgressBarWithNumber progressBar;
        LinearLayout downloadLayout;
        LinearLayout goNextLayout;
        TextView goNextText;
        ImageView goNextIcon;
        TextView stateText;
        TextView nameText;
        TextView startTimeText;
        TextView daysText;
        TextView rateText;
        TextView timesText;
        TextView schemeText;

        PrescriptionViewHolder(View itemView) {
            super(itemView);
            stateText = (TextView) itemView.findViewById(R.id.tv_prescription_state);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_prescription_coverimage);
            goNextLayout = (LinearLayout) itemView.findViewById(R.id.go_next_ll);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.download_ll);
            goNextIcon = (ImageView) itemView.findViewById(R.id.iv_go_next);
            goNextText = (TextView) itemView.findViewById(R.id.tv_go_next);
            nameText = (TextView) itemView.findViewById(R.id.tv_prescription_name);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_start_time_value);
            daysText = (TextView) itemView.findViewById(R.id.tv_prescription_days_value);
            timesText = (TextView) itemView.findViewById(R.id.tv_prescription_times_value);
            rateText = (TextView) itemView.findViewById(R.id.tv_prescription_rate_value);
            schemeText = (TextView) itemView.findViewById(R.id.tv_prescription_scheme_value);
            progressBar = (HorizontalProgressBarWithNumber) itemView.findViewById(R.id.practice_download_progressbar);
            goNextLayout.setOnClickListener(clickListener);
            coverImage.setOnClickListener(clickListener);
        }
    }

    /**
     * Callbacks the hosting screen implements; the adapter only decides which one to call from the
     * row's state and scheme count.
     */
    public interface PrescriptionItemListener {
        //开启待开启的处方(设为在用)
        void onItemClick(PrescriptionInfo info);

        //打开处方的练习安排
        void onPayClick(PrescriptionInfo info);

        //选择方案
        void onStopClick(PrescriptionInfo info);

        //只有一个方案时直接准备练习(下载), progressVideo为该行的下载布局
        void onVideoClick(PrescriptionInfo info, LinearLayout progressVideo);
    }
}
