/*
 * Feeds a RecyclerView with prescription rows, each built from a PrescriptionInfo whose integer
 * state (0 to 4) picks the status text and whether the action button shows. onBindViewHolder
 * stores row positions and the download layout as view tags. The debounced click handler reads
 * those tags back to choose a PrescriptionItemListener callback and to record selectedPosition or
 * pendingPosition. promotePending later uses pendingPosition to reorder the list so the chosen
 * item becomes ready at index 0, and finishActive marks the first ready item done. State changes
 * are written straight into the shared PrescriptionInfo objects, so the listener sees them too.
 */
package com.obnoro.kangxi.business.tv.ui.adapter.prescription;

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
import com.obnoro.kangxi.business.tv.ui.base.view.common.TVLinearLayout;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HorizontalProgressBarWithNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方list adapter
 */
public class PrescriptionListAdapter extends RecyclerView.Adapter
{

    /**
     * State codes compared with PrescriptionInfo.getState(); as final ints with constant values
     * they can serve as case labels in the switches below.
     */
    private final int stateDisabled = 0;

    private final int stateReady = 1;

    private final int stateInUse = 2;

    private final int stateDone = 3;

    private final int stateExpired = 4;

    /**
     * Backing list; the constructor replaces the null start value, and setItems with null installs
     * a fresh empty list.
     */
    private List<PrescriptionInfo> items = null;

    private Context context;

    private PrescriptionItemListener listener;

    /**
     * Position of the row whose quick start was pressed; only that row shows the stored progress
     * value, and -1 means no row.
     */
    private int selectedPosition = -1;

    private boolean downloading = false;

    /**
     * Progress shown on the selected row's bar; the bar hides once it reaches 100.
     */
    private int progress = 0;

    /**
     * Position of the in-use row whose action was pressed, recorded by the click handler and then
     * consumed and reset to -1 by promotePending.
     */
    private int pendingPosition = -1;

    /**
     * Empty marker object set as the tag of the download layout handed to onStart.
     */
    private Marker marker = new Marker() {};

    /**
     * Marks only the first ready item, scanning from index 0, as done; no notifyDataSetChanged is
     * issued here, so the caller has to refresh the list.
     */
    public void finishActive() {
        if (items != null && items.size() == 0) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            PrescriptionInfo item = items.get(i);
            if (item.getState() == stateReady) {
                item.setState(stateDone);
                break;
            }
        }
    }

    /**
     * Appends items and redraws. Before appending, bgid is set only on incoming entries whose
     * index is at least the current size, to that index: with 2 items held and 5 incoming,
     * incoming entries 2, 3 and 4 get bgid 2, 3 and 4, while entries 0 and 1 keep theirs.
     */
    public void addItems(List<PrescriptionInfo> items) {
        if (items != null && items.size() > 0) {
            for (int i = this.items.size(); i < items.size(); i++) {
                PrescriptionInfo item = items.get(i);
                item.setBgid(i);
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Needs a pendingPosition set by an in-use click; it returns early when the list is empty or
     * the position is out of range, so a value of -1 leaves the list untouched.
     */
    public void promotePending() {
        if (items != null && items.size() == 0) {
            return;
        }
        if (pendingPosition >= items.size()) {
            return;
        }
        if (pendingPosition < 0) {
            return;
        }
        //find the ready item, switch it to the in-use state and swap it with the pending item
        PrescriptionInfo oldItem = null;
        int oldIndex = -1;
        // Only the first ready item is taken, and it is switched to in use during the scan.
        for (int i = 0; i < items.size(); i++) {
            PrescriptionInfo item = items.get(i);
            if (item.getState() == stateReady) {
                oldItem = item;
                oldIndex = i;
                item.setState(stateInUse);
                break;
            }
        }

        if (oldItem == null) {
            //no ready item: make the pending item ready and swap it with the first item
            PrescriptionInfo newItem = items.get(pendingPosition);
            newItem.setState(stateReady);
            items.set(pendingPosition, items.get(0));
            items.set(0, newItem);
        } else {
            // The former ready item, now in use, takes the pending slot, and the pending item goes
            // to index 0. The old occupant of index 0 takes the former ready item's slot.
            oldItem.setState(stateInUse);
            PrescriptionInfo newItem = items.get(pendingPosition);
            newItem.setState(stateReady);
            // Order matters, because index 0's old occupant is copied out before index 0 is
            // overwritten. Example with pending 3 and ready at 1 over [X, R, Y, P]: after the
            // three sets the list is [P, X, Y, R].
            items.set(oldIndex, items.get(0));
            items.set(0, newItem);
            items.set(pendingPosition, oldItem);

        }
        // Cleared so that a second call does nothing until another in-use click records a
        // position.
        pendingPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Callbacks fired from the row click handler; the adapter holds the one instance passed to its
     * constructor.
     */
    public interface PrescriptionItemListener
    {
        public void onChooseScheme(PrescriptionInfo practice);

        public void onOpenPrescription(PrescriptionInfo practice);

        public void onResume(PrescriptionInfo practice);

        public void onStart(PrescriptionInfo practice, LinearLayout ll);
    }

    /**
     * Empty type; the adapter only uses an instance of it as a view tag.
     */
    public interface Marker{
    }

    public PrescriptionListAdapter(Context context, PrescriptionItemListener listener)
    {
        this.context = context;
        items = new ArrayList<PrescriptionInfo>();
        this.listener = listener;
    }

    /**
     * Numbers each incoming item's bgid by its index, then copies the references into the held
     * list, so later changes to the caller's list do not reach the adapter, though the
     * PrescriptionInfo objects are shared.
     */
    public void setItems(List<PrescriptionInfo> items)
    {
        if (items == null )
        {
            this.items = new ArrayList<PrescriptionInfo>();
        }
        else
        {
            for (int i = 0; i < items.size(); i++) {
                PrescriptionInfo item = items.get(i);
                item.setBgid(i);
            }
            this.items.clear();
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        PrescriptionInfo item = items.get(position);
        if (item == null)
        {
            return;
        }
        PrescriptionViewHolder holder = (PrescriptionViewHolder) viewHolder;
        // Movement types 4, 1 and 2 map to the run, walk and strength backgrounds; any other type
        // yields 0 and the default image.
        int coverImage = (item.getMovementType() == 4) ? R.mipmap.bg_prescription_run :
                (item.getMovementType() == 1) ? R.mipmap.bg_prescription_walk :
                        (item.getMovementType() == 2) ? R.mipmap.bg_prescription_strength : 0;
        if (coverImage == 0) {
            // Cancelling first stops an earlier Picasso load into this recycled ImageView from
            // replacing the default image.
            Picasso.with(context).cancelRequest(holder.coverImage);
            holder.coverImage.setImageResource(R.mipmap.ic_default1);
        } else {
            Picasso.with(context).load(coverImage).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1).into(holder.coverImage);
        }
        holder.nameText.setText(item.getTitle());
        // Numbers are joined to an empty string so setText receives text and does not treat the
        // int as a resource id.
        holder.daysText.setText(item.getTimetype() + "");
        holder.rateText.setText(item.getOnedaytimes() + "");
        holder.schemeText.setText(item.getSchemes() + "");
        holder.timesText.setText(item.getSchedules() + "");
        holder.startTimeText.setText(item.getPracticeBeginDate());
        switch (item.getState()) {
            // The ready state shows goNextLayout as quick start, the in-use state as open.
            case stateDisabled:
                holder.stateText.setText(context.getString(R.string.prescription_disable));
                holder.goNextLayout.setVisibility(View.GONE);
                break;
            case stateDone:
                holder.stateText.setText(context.getString(R.string.prescription_done));
                holder.goNextLayout.setVisibility(View.GONE);
                break;
            case stateExpired:
                holder.stateText.setText(context.getString(R.string.prescription_expired));
                holder.goNextLayout.setVisibility(View.GONE);
                break;
            case stateInUse:
                holder.stateText.setText(context.getString(R.string.prescription_in_use));
                holder.goNextText.setText(context.getString(R.string.prescription_open));
                holder.goNextIcon.setImageResource(R.mipmap.prescription_icon_start);
                holder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_open_bg));
                holder.goNextLayout.setVisibility(View.VISIBLE);
                break;
            case stateReady:
                holder.stateText.setText(context.getString(R.string.prescription_in_use));
                holder.goNextText.setText(context.getString(R.string.prescription_quick_start));
                holder.goNextIcon.setImageResource(R.mipmap.prescription_icon_quick_start);
                holder.goNextLayout.setBackgroundColor(context.getResources().getColor(R.color.presctiption_quick_start_bg));
                holder.goNextLayout.setVisibility(View.VISIBLE);
                break;
        }
        // The click handler reads these tags back: positions on both layouts, and the download
        // layout on the action text so that a ready click can hand it to onStart.
        holder.goNextLayout.setTag(position);
        holder.goNextText.setTag(holder.downloadLayout);
        holder.rootLayout.setTag(position);
        // Only the selected row shows the stored progress; for example, 40 shows a bar at 40, and
        // 100 hides the bar.
        if (position == selectedPosition) {
            holder.progressBar.setProgress(progress);
            if (progress != 100) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        } else {
            if (item.getState() == stateInUse) {
                //items in the in-use state keep their progress bar visible
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_list_item_v3, viewGroup, false);
        PrescriptionViewHolder holder = new PrescriptionViewHolder(view);
        return holder;
    }

    /**
     * Shared by every row; the view holder attaches it to rootLayout, and it branches on the
     * clicked view's id.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            // The tag is the row position set in onBindViewHolder, unboxed from Integer.
            int position = (int) (view.getTag());
            final PrescriptionInfo item = items.get(position);

            int coverImage = (item.getMovementType() == 4) ? R.mipmap.bg_prescription_run :
                    (item.getMovementType() == 1) ? R.mipmap.bg_prescription_walk :
                            (item.getMovementType() == 2) ? R.mipmap.bg_prescription_strength : 0;
            // The cover resource is stored on the item before any callback runs.
            item.setCoverimage(coverImage);
            if (view.getId() == R.id.iv_prescription_coverimage || view.getId() == R.id.ly_root) {
                // A root or cover click on an in-use item opens it and then resumes it, while a
                // ready item only resumes; both end in the ready state. Other states ignore the
                // click.
                if (item.getState() == stateInUse || item.getState() == stateReady) {
                    if (item.getState() == stateInUse) {
                        listener.onOpenPrescription(item);
                    }
                    item.setState(stateReady);
                    listener.onResume(item);
                }
                return;
            }
            if (view.getId() != R.id.go_next_ll) {
                return;
            }
            switch (item.getState()) {
                case stateDisabled:
                    //just do nothing
                    break;
                case stateReady:
                    // A single scheme starts at once; any other scheme count goes to the scheme
                    // chooser.
                    if (item.getSchemes() == 1) {
                        // findViewById also searches descendants, so from the action layout this
                        // reaches its tv_go_next child and the download layout stored in that
                        // child's tag.
                        LinearLayout otherStateWrapperLl = (LinearLayout) (view.findViewById(R.id.tv_go_next)).getTag();
                        otherStateWrapperLl.setTag(marker);
                        listener.onStart(item, otherStateWrapperLl);
                        int selected = (int) (((LinearLayout) (view.findViewById(R.id.go_next_ll))).getTag());
                        // Read from the action layout's own tag, the bound position, so the
                        // progress bar follows this row.
                        selectedPosition = selected;
                    } else {
                        listener.onChooseScheme(item);
                    }
                    break;
                case stateInUse:
                    listener.onOpenPrescription(item);
                    // Remembered so that promotePending can later move this item to index 0 as
                    // ready.
                    pendingPosition = (int) (((LinearLayout) (view.findViewById(R.id.go_next_ll))).getTag());
                    break;
                case stateDone:
                    //just do nothing
                    break;
                case stateExpired:
                    //just do nothing
                    break;
            }
        }
    };

    /**
     * Looks up the row views once per inflated layout; only rootLayout gets the shared click
     * listener here.
     */
    public class PrescriptionViewHolder extends RecyclerView.ViewHolder
    {

        TextView stateText;

        ImageView coverImage;

        LinearLayout goNextLayout;

        LinearLayout downloadLayout;

        TVLinearLayout rootLayout;

        ImageView goNextIcon;

        TextView goNextText;

        TextView nameText;

        TextView startTimeText;

        TextView daysText;

        TextView timesText;

        TextView rateText;

        TextView schemeText;

        HorizontalProgressBarWithNumber progressBar;

        RelativeLayout actionLayout;

        public PrescriptionViewHolder(View view)
        {
            super(view);
            stateText = (TextView) view.findViewById(R.id.tv_prescription_state);
            coverImage = (ImageView) view.findViewById(R.id.iv_prescription_coverimage);
            goNextLayout = (LinearLayout) view.findViewById(R.id.go_next_ll);
            downloadLayout = (LinearLayout) view.findViewById(R.id.download_ll);
            rootLayout = (TVLinearLayout) view.findViewById(R.id.ly_root);
            goNextIcon = (ImageView) view.findViewById(R.id.iv_go_next);
            goNextText = (TextView) view.findViewById(R.id.tv_go_next);
            nameText = (TextView) view.findViewById(R.id.tv_prescription_name);
            startTimeText = (TextView) view.findViewById(R.id.tv_prescription_start_time_value);
            daysText = (TextView) view.findViewById(R.id.tv_prescription_days_value);
            timesText = (TextView) view.findViewById(R.id.tv_prescription_times_value);
            rateText = (TextView) view.findViewById(R.id.tv_prescription_rate_value);
            schemeText = (TextView) view.findViewById(R.id.tv_prescription_scheme_value);
            progressBar = (HorizontalProgressBarWithNumber) view.findViewById(R.id.practice_download_progressbar);
            actionLayout = (RelativeLayout) view.findViewById(R.id.practice_action_layout);

            rootLayout.setOnClickListener(clickListener);
        }
    }
}
