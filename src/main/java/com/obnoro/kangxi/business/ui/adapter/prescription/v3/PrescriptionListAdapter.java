/*
 * Shows a list of prescriptions whose state (0 to 4) picks the status text, whether the action
 * button appears and whether a download bar is shown. One debounced listener serves both the cover
 * image and the action button. It reads the row position from the view's tag, records the movement
 * type in shared storage and forwards the tap to the PrescriptionActionListener. Opening an in-use
 * prescription records pendingPosition, and a later applyPendingSelection call moves that row to
 * the top as the quick-start item. When a single-scheme download starts, itemTag is handed out
 * through the row's download layout and feeds progress back into the row at pendingSchemeIndex.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription.v3;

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
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方列表适配器
 */
public class PrescriptionListAdapter extends RecyclerView.Adapter {
    /**
     * 当前上下文
     */
    private Context context;
    /**
     * 处方数据集
     */
    private List<PrescriptionInfo> prescriptions;

    /**
     * 当前分组选中处方的position
     */
    private int pendingSchemeIndex = -1;

    private boolean hasPending = false;
    /**
     * 当前下载进度
     */
    private int downloadProgress = 0;

    /**
     * 待切换的处方position
     */
    private int pendingPosition = -1;

    /**
     * 状态
     */
    private final int stateDisabled = 0;
    /**
     * These finals have constant initializers, so Java treats them as constant variables and the
     * switch statements below can use them as case labels. They are compared directly with
     * PrescriptionInfo.getState().
     */
    private final int stateQuickStart = 1;
    private final int stateInUse = 2;
    private final int stateDone = 3;
    private final int stateExpired = 4;

    /**
     * 点击事件监听器
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Both clickable views carry the row position as an Integer tag, set in
            // onBindViewHolder.
            int position = (int) v.getTag();
            // The item is changed in place: its cover resource is chosen by movement type (4, 1,
            // 2, otherwise 0) before any listener call, so listeners receive it already set.
            PrescriptionInfo info = prescriptions.get(position);
            //暂存movementtype
            StorageManager.getInstance().getStorage().put("prescription_open", info.getMovementType());
            //字段赋值
            if (info.getMovementType() == 4) {//心脑
                info.setCoverimage(R.mipmap.bg_prescription_hbp_aerobic);
            } else if (info.getMovementType() == 1) {//糖尿病
                info.setCoverimage(R.mipmap.bg_prescription_tnb_aerobic);
            } else if (info.getMovementType() == 2) {//糖尿病抗阻
                info.setCoverimage(R.mipmap.bg_prescription_tnb_kz);
            } else {
                info.setCoverimage(0);
            }


            // Cover taps on in-use rows open the prescription and remember the row as pending;
            // quick-start rows are set to state 1 again. Both paths then call onStart, so an
            // in-use row triggers onOpenPrescription followed by onStart.
            if (v.getId() == R.id.iv_prescription_coverimage) {
                //只处理处于开启或进行中状态的处方
                if (info.getState() != stateInUse && info.getState() != stateQuickStart) {
                    return;
                }
                if (info.getState() == stateInUse) {
                    actionListener.onOpenPrescription(info);
                    // 切换在applyPendingSelection时完成
                    pendingPosition = position;
                } else {
                    //将该位置处方选中
                    info.setState(1);
                }
                actionListener.onStart(info);

            } else if (v.getId() == R.id.go_next_ll) {

                switch (info.getState()) {
                    case stateQuickStart://开启
                        if (info.getSchemes() == 1) {
                            // The button's text view holds the row's download layout as its tag,
                            // set in bind. That layout gets itemTag as its new tag, so whoever
                            // receives onChooseSchemeWithTag can report progress back to this
                            // adapter.
                            LinearLayout downloadLayout = (LinearLayout) ((TextView) v.findViewById(R.id.tv_go_next)).getTag();
                            //只有一个scheme时把下载布局交给监听器
                            downloadLayout.setTag(itemTag);
                            // Next, pendingSchemeIndex is read from the go_next_ll tag. Since v is
                            // that layout and findViewById matches the view itself first, this is
                            // the same position read at the top; tapping row 3 marks row 3 for
                            // progress.
                            actionListener.onChooseSchemeWithTag(info, downloadLayout);
                            // Remembers which row shows download progress.
                            pendingSchemeIndex = (int) ((LinearLayout) v.findViewById(R.id.go_next_ll)).getTag();
                        } else {
                            actionListener.onChooseScheme(info);
                        }
                        break;
                    case stateInUse://进行中
                        actionListener.onOpenPrescription(info);
                        // Same lookup as above, giving the tapped row. The actual move to the top
                        // happens later in applyPendingSelection.
                        pendingPosition = (int) ((LinearLayout) v.findViewById(R.id.go_next_ll)).getTag();
                        break;
                    case stateExpired://过期
                    case stateDone://完成
                    case stateDisabled://不可用
                    // Finished, expired and disabled rows ignore the button; bind also hides the
                    // button for these states.
                    default:
                }
            }

        }
    };
    private PrescriptionActionListener actionListener;

    public PrescriptionListAdapter(Context context, PrescriptionActionListener actionListener) {
        this.context = context;
        prescriptions = new ArrayList<>();
        this.actionListener = actionListener;
    }

    /**
     * Only the first quick-start row is marked done, and nothing is notified, so callers refresh
     * the list to show the change.
     */
    public void markCurrentDone() {
        if (prescriptions == null && prescriptions.size() == 0) {
            return;
        }
        for (int i = 0; i < prescriptions.size(); i++) {
            PrescriptionInfo info = prescriptions.get(i);
            if (info.getState() == stateQuickStart) {
                info.setState(stateDone);
                break;
            }
        }
    }

    public void addPrescriptions(List<PrescriptionInfo> prescriptionInfos) {
        if (prescriptionInfos != null && prescriptionInfos.size() > 0) {
            // Only incoming items whose index is at or past the current size get a bgid equal to
            // that index. For example, with 3 items held and 5 incoming, incoming items 3 and 4
            // get bgids 3 and 4, and items 0 to 2 keep theirs. All incoming items are appended,
            // not merged.
            for (int j = prescriptions.size(); j < prescriptionInfos.size(); j++) {
                prescriptionInfos.get(j).setBgid(j);
            }
            prescriptions.addAll(prescriptionInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * These guards reject any position outside the list, including the -1 that means nothing is
     * pending.
     */
    public void applyPendingSelection() {
        if (prescriptions == null && prescriptions.size() == 0) {
            return;
        }
        if (pendingPosition >= prescriptions.size()) {
            return;
        }
        if (pendingPosition < 0) {
            return;
        }
        // The first quick-start row, if any, is demoted to in-use here, before the branch below.
        PrescriptionInfo originalSelection = null;
        for (int i = 0; i < prescriptions.size(); i++) {
            PrescriptionInfo info = prescriptions.get(i);
            if (info.getState() == stateQuickStart) {
                info.setState(stateInUse);
                originalSelection = info;
                break;
            }
        }
        // If no item is quick-start, the pending item becomes quick-start and swaps places with
        // item 0. Otherwise the current quick-start item goes back to in-use in place, and the
        // pending item becomes quick-start and swaps places with item 0.
        if (originalSelection == null) {
            originalSelection = prescriptions.get(pendingPosition);
            originalSelection.setState(1);    //movement选中
            prescriptions.set(pendingPosition, prescriptions.get(0));   //与第一个位置的数据交换
            prescriptions.set(0, originalSelection);
        } else {
            originalSelection.setState(2);    //原选中项改回状态2
            PrescriptionInfo pendingSelection = prescriptions.get(pendingPosition);
            pendingSelection.setState(1);    //movement选中
            // 被选中的与第一个位置的数据交换
            prescriptions.set(pendingPosition, prescriptions.get(0));
            prescriptions.set(0, pendingSelection);
        }
        // Clearing the pending index keeps a repeated call from swapping again.
        pendingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Each incoming item gets its list index as bgid. The items are copied into this adapter's
     * list after it is cleared, and null swaps in a new empty list.
     */
    public void setPrescriptions(List<PrescriptionInfo> prescriptionInfos) {
        if (prescriptionInfos == null) {
            this.prescriptions = new ArrayList<>();
        } else {
            for (int index = 0; index < prescriptionInfos.size(); index++) {
                prescriptionInfos.get(index).setBgid(index);
            }
            this.prescriptions.clear();
            this.prescriptions.addAll(prescriptionInfos);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.prescriptions == null) {
            return 0;
        }
        return this.prescriptions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cover is picked by movement type 4, 1 or 2, and otherwise falls back to the default
        // image, which also serves as the placeholder while Picasso loads.
        PrescriptionInfo prescription = prescriptions.get(position);
        if (prescription == null) {
            return;
        }

        PrescriptionViewHolder prescriptionViewHolder = (PrescriptionViewHolder) holder;

        int coverImage = R.mipmap.ic_default1;
        if (prescription.getMovementType() == 4) {//心脑
            coverImage = R.mipmap.bg_prescription_hbp_aerobic;
        } else if (prescription.getMovementType() == 1) {//糖尿病
            coverImage = R.mipmap.bg_prescription_tnb_aerobic;
        } else if (prescription.getMovementType() == 2) {//糖尿病抗阻
            coverImage = R.mipmap.bg_prescription_tnb_kz;
        }
        Picasso.with(this.context)
                .load(coverImage)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.mipmap.ic_default1)
                .into(prescriptionViewHolder.coverImage);

        prescriptionViewHolder.nameText.setText(prescription.getTitle());
        // Concatenating with an empty string yields a String, so these calls go through
        // setText(CharSequence) whatever numeric type the getters return, rather than an int being
        // taken as a resource id.
        prescriptionViewHolder.daysText.setText("" + prescription.getTimetype());
        prescriptionViewHolder.rateText.setText("" + prescription.getOnedaytimes());
        prescriptionViewHolder.schemeText.setText("" + prescription.getSchemes());
        prescriptionViewHolder.timesText.setText("" + prescription.getSchedules());
        prescriptionViewHolder.startTimeText.setText(prescription.getPracticeBeginDate());

        // Only quick-start and in-use rows show the action button, each with its own label, icon
        // and background color; the other known states hide it.
        switch (prescription.getState()) {
            case stateDisabled://不可用
                prescriptionViewHolder.stateText.setText(this.context.getString(R.string.prescription_disable));
                prescriptionViewHolder.goNextLayout.setVisibility(View.GONE);
                break;
            case stateQuickStart://开启
                prescriptionViewHolder.stateText.setText(this.context.getString(R.string.prescription_in_use));
                prescriptionViewHolder.goNextText.setText(this.context.getString(R.string.prescription_quick_start));
                prescriptionViewHolder.goNextIcon.setImageResource(R.mipmap.prescription_icon_quick_start);
                prescriptionViewHolder.goNextLayout.setBackgroundColor(this.context.getResources().getColor(R.color.presctiption_quick_start_bg));
                prescriptionViewHolder.goNextLayout.setVisibility(View.VISIBLE);
                break;
            case stateInUse://进行中
                prescriptionViewHolder.stateText.setText(this.context.getString(R.string.prescription_in_use));
                prescriptionViewHolder.goNextText.setText(this.context.getString(R.string.prescription_open));
                prescriptionViewHolder.goNextIcon.setImageResource(R.mipmap.prescription_icon_start);
                prescriptionViewHolder.goNextLayout.setBackgroundColor(this.context.getResources().getColor(R.color.presctiption_open_bg));
                prescriptionViewHolder.goNextLayout.setVisibility(View.VISIBLE);
                break;
            case stateExpired://过期
                prescriptionViewHolder.stateText.setText(this.context.getString(R.string.prescription_expired));
                prescriptionViewHolder.goNextLayout.setVisibility(View.GONE);
                break;
            case stateDone://完成
                prescriptionViewHolder.stateText.setText(this.context.getString(R.string.prescription_done));
                prescriptionViewHolder.goNextLayout.setVisibility(View.GONE);
                break;
        }
        // These tags are what the click listener reads: the row position on the button and the
        // cover, and the row's download layout on the button's text view.
        prescriptionViewHolder.goNextLayout.setTag(position);
        prescriptionViewHolder.goNextText.setTag(prescriptionViewHolder.downloadLayout);
        prescriptionViewHolder.coverImage.setTag(position);

        // The cover's listener is attached on each bind, while the button's listener is attached
        // once in the view holder.
        prescriptionViewHolder.coverImage.setOnClickListener(clickListener);

        // The row awaiting a download shows its bar until progress reaches 100; for example,
        // progress 40 shows the bar at 40 and progress 100 hides it. In-use rows always show the
        // bar, and all other rows hide it.
        if (position == pendingSchemeIndex) {
            prescriptionViewHolder.downloadProgressBar.setProgress(downloadProgress);
            if (downloadProgress != 100) {
                prescriptionViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
            } else {
                prescriptionViewHolder.downloadProgressBar.setVisibility(View.GONE);
            }
        } else if (prescription.getState() == stateInUse) {
            //进行中的处方显示下载进度条
            prescriptionViewHolder.downloadProgressBar.setVisibility(View.VISIBLE);
        } else {
            prescriptionViewHolder.downloadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_list_item_v3, parent, false);
        return new PrescriptionViewHolder(view);
    }

    public class PrescriptionViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        RelativeLayout practiceActionLayout;
        HorizontalProgressBarWithNumber downloadProgressBar;
        LinearLayout downloadLayout;
        LinearLayout goNextLayout;
        LinearLayout rootLayout;
        TextView goNextText;
        ImageView goNextIcon;
        TextView stateText;
        TextView nameText;
        TextView startTimeText;
        TextView daysText;
        TextView rateText;
        TextView timesText;
        TextView schemeText;

        /**
         * Each inflated row looks its views up once; the action button's listener is set here,
         * since it does not depend on the bound item.
         */
        public PrescriptionViewHolder(View itemView) {
            super(itemView);

            stateText = (TextView) itemView.findViewById(R.id.tv_prescription_state);
            coverImage = (ImageView) itemView.findViewById(R.id.iv_prescription_coverimage);
            goNextLayout = (LinearLayout) itemView.findViewById(R.id.go_next_ll);
            downloadLayout = (LinearLayout) itemView.findViewById(R.id.download_ll);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ly_root);
            goNextIcon = (ImageView) itemView.findViewById(R.id.iv_go_next);
            goNextText = (TextView) itemView.findViewById(R.id.tv_go_next);
            nameText = (TextView) itemView.findViewById(R.id.tv_prescription_name);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_prescription_start_time_value);
            daysText = (TextView) itemView.findViewById(R.id.tv_prescription_days_value);
            timesText = (TextView) itemView.findViewById(R.id.tv_prescription_times_value);
            rateText = (TextView) itemView.findViewById(R.id.tv_prescription_rate_value);
            schemeText = (TextView) itemView.findViewById(R.id.tv_prescription_scheme_value);
            downloadProgressBar = (HorizontalProgressBarWithNumber) itemView.findViewById(R.id.practice_download_progressbar);
            practiceActionLayout = (RelativeLayout) itemView.findViewById(R.id.practice_action_layout);

            goNextLayout.setOnClickListener(clickListener);

            CommonUtils.requestFocusIfNeeded(coverImage);
        }
    }

    /**
     * The tag of the download layout handed to onChooseSchemeWithTag: the screen reports the
     * download through it, and it updates the pending row's progress bar.
     */
    private ItemTag itemTag = new ItemTag() {
        @Override
        public void refreshList() {
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadLayoutChanged(LinearLayout actionView) {
            notifyDataSetChanged();
        }

        @Override
        public void onDownloadProgress(int progress) {
            // Only the row at pendingSchemeIndex is redrawn, and onBindViewHolder takes that row's
            // bar value from downloadProgress.
            downloadProgress = progress;
            notifyItemChanged(pendingSchemeIndex);
        }
    };

    /**
     * Declares no methods of its own. refreshList, onDownloadLayoutChanged and onDownloadProgress,
     * which itemTag overrides, come from the PrescriptionActionListener nested in the other
     * PrescriptionListAdapter, not from the interface below.
     */
    public interface ItemTag extends com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionListAdapter.PrescriptionActionListener {
    }

    /**
     * These callbacks are invoked by the click listener. Each receives the tapped item after its
     * cover resource has been set and its movement type stored.
     */
    public interface PrescriptionActionListener {
        //开始一个处方的点击事件
        public void onStart(PrescriptionInfo prescription);

        //开始一个处方的点击事件(下载)
        public void onChooseSchemeWithTag(PrescriptionInfo prescription, LinearLayout loadingView);

        //开始一个处方的点击事件(选择scheme)
        public void onChooseScheme(PrescriptionInfo prescription);

        //开启一个处方的点击事件
        public void onOpenPrescription(PrescriptionInfo prescription);
    }
}
