/*
 * Shows a prescription scheme as a list that mixes content rows and statistics rows. Content rows
 * have a cover, a title with a group count and a level text, and statistics rows have a
 * description. getItemViewType picks the statistics kind when an item's actionCount is above zero.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder binds by checking the
 * holder's class. Tapping a content row puts its tagged PrescriptionSchemeInfo into app storage
 * under a fixed key and opens the scheme detail screen without intent extras.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.courses.prescription.PrescriptionSchemeDetailActivity;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionSchemeAdapter extends RecyclerView.Adapter {
    private List<PrescriptionSchemeInfo> infos;
    private Context context;
    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private final int typeContent = 1;
    private final int typeStatistics = 2;

    public PrescriptionSchemeAdapter(Context context) {
        this.context = context;
        infos = new ArrayList<PrescriptionSchemeInfo>();
    }

    /**
     * Null becomes an empty list; otherwise the caller's list object is kept as is.
     */
    public void setInfos(List<PrescriptionSchemeInfo> infos) {
        if (null == infos) {
            infos = new ArrayList<PrescriptionSchemeInfo>();
        }
        this.infos = infos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (null == infos) {
            return 0;
        } else {
            return infos.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: an item with actionCount 3 gives typeStatistics (2), and one with 0 or less
        // gives typeContent (1).
        if (infos.get(position).actionCount > 0) {
            return typeStatistics;
        }
        return typeContent;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty list or a null entry leaves the holder unbound.
        if (infos.size() <= 0 || infos.get(position) == null) {
            return;
        }
        PrescriptionSchemeInfo newInfo = infos.get(position);
        // The holder's class, not the view type number, decides which fields are bound.
        if (holder instanceof SchemeViewHolder) {
            SchemeViewHolder schemeViewHolder = (SchemeViewHolder) holder;
            String coverImage = newInfo.getCoverImage();
            RequestCreator creator = null;
            // An empty cover loads the bundled default image directly; otherwise the URL is loaded
            // with NO_CACHE and the same default image as placeholder.
            if(StringUtils.isEmpty(coverImage)){
                creator = Picasso.with(context).load(R.mipmap.ic_default1);
            }else{
                creator = Picasso.with(context).load(coverImage).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1);
            }
            creator.into(schemeViewHolder.coverView);
            // The title is built as title, "·", group count and "组"; for example, title "A" with 3
            // groups gives "A·3组".
            schemeViewHolder.titleView.setText(newInfo.getTitle() + "·" + newInfo.getGroups() + "组");
            schemeViewHolder.timeView.setText(newInfo.getPracticeLevelstr());
            // The tag carries the whole info object to the row's click handler.
            schemeViewHolder.layout.setTag(newInfo);
        } else if (holder instanceof StatisticsViewHolder) {
            StatisticsViewHolder statisticsViewHolder = (StatisticsViewHolder) holder;
            statisticsViewHolder.descView.setText(newInfo.getActionHeadDesc());
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than typeContent gets the statistics layout.
        if (viewType == typeContent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.adapter_prescription_content_item, parent, false);
            return new SchemeViewHolder(view);
        }
        Log.e("dddddddd", (context == null) + "----------------------------------------" + (parent == null));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_prescription_statistics_item, parent, false);
        return new StatisticsViewHolder(view);
    }

    public class SchemeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView timeView;
        ImageView coverView;
        LinearLayout layout;

        public SchemeViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_action_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_action_time);
            coverView = (ImageView) itemView.findViewById(R.id.iv_scheme_content);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_div);

            // One listener per holder reads the info from the tag at click time, so it follows
            // later rebinds; an untagged row does nothing.
            layout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    PrescriptionSchemeInfo info = (PrescriptionSchemeInfo) v.getTag();
                    if (null == info) {
                        return;
                    }
                    Intent intent = new Intent(context, PrescriptionSchemeDetailActivity.class);
                    // The detail screen gets no extras, so the info is handed over through storage
                    // under this key before the activity starts.
                    StorageManager.getInstance().getStorage().put("intent_scheme_detail", info);
                    context.startActivity(intent);
                }
            });
            CommonUtils.requestFocusIfNeeded(layout);
        }
    }

    /**
     * Holds only the description text shown for items whose actionCount is above zero.
     */
    public class StatisticsViewHolder extends RecyclerView.ViewHolder {
        TextView descView;

        public StatisticsViewHolder(View itemView) {
            super(itemView);
            descView = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }
}
