/*
 * Feeds a RecyclerView with prescription scheme rows of two kinds. A scheme whose actionCount is
 * above zero gets a statistics row showing its header description; any other gets a content row
 * with a cover image, the title with its group count, and the level text. getItemViewType picks
 * the kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it by
 * checking the holder's class. Content rows keep their position as the title's tag; when a row's
 * root gains focus, that position is read back and passed to the OnItemFocusListener, which has to
 * be set before any content row can take focus.
 */
package com.obnoro.kangxi.business.tv.ui.adapter.prescription;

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
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处方选择方案adapter
 */
public class TvPrescriptionSchemeAdapter extends RecyclerView.Adapter
{

    private List<PrescriptionSchemeInfo> schemes = null;
    private Context context;
    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; any type
     * other than typeContent gets the statistics layout.
     */
    private final int typeContent = 1;
    private final int typeStatistics = 2;

    private OnItemFocusListener focusListener;

    public interface OnItemFocusListener
    {
        public void onItemFocused(int position);
    }

    /**
     * Must be called before content rows can gain focus, because the focus handler calls the
     * listener without a null check.
     */
    public void setOnItemFocusListener(OnItemFocusListener focusListener)
    {
        this.focusListener = focusListener;
    }

    public TvPrescriptionSchemeAdapter(Context context)
    {
        this.context = context;
        schemes = new ArrayList<PrescriptionSchemeInfo>();
    }

    /**
     * Stores the given list itself; null gives a fresh empty list.
     */
    public void setSchemes(List<PrescriptionSchemeInfo> schemes)
    {
        this.schemes = schemes != null ? schemes : new ArrayList<PrescriptionSchemeInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return schemes == null ? 0 : schemes.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: an actionCount of 3 gives the statistics row, and 0 or a negative count gives
        // the content row.
        if (schemes.get(position).actionCount > 0)
        {
            return typeStatistics;
        }
        else
        {
            return typeContent;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // On a null entry the recycled holder keeps showing whatever it showed before.
        if (schemes.size() <= 0 || schemes.get(position) == null)
        {
            return;
        }
        PrescriptionSchemeInfo schemeInfo = schemes.get(position);
        if (viewHolder instanceof SchemeViewHolder)
        {
            SchemeViewHolder contentHolder = (SchemeViewHolder) viewHolder;
            String coverImage = schemeInfo.getCoverImage();
            // An empty URL loads the bundled default image; otherwise the URL is fetched without
            // checking Picasso's disk cache, with the default image as placeholder.
            if (StringUtils.isEmpty(coverImage))
            {
                Picasso.with(context).load(R.mipmap.ic_default1).into(contentHolder.coverImage);
            }
            else
            {
                Picasso.with(context).load(coverImage).networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1).into(contentHolder.coverImage);
            }
            // For a title of Walk with 3 groups this shows Walk·3组.
            contentHolder.titleText.setText(schemeInfo.getTitle() + "·" + schemeInfo.getGroups() + "组");
            contentHolder.timeText.setText(schemeInfo.getPracticeLevelstr());
            // This position tag is what the focus handler reads back.
            contentHolder.titleText.setTag(position);
            contentHolder.rootLayout.setTag(schemeInfo);
        }
        else if (viewHolder instanceof StatisticsViewHolder)
        {
            StatisticsViewHolder statisticsHolder = (StatisticsViewHolder) viewHolder;
            statisticsHolder.descText.setText(schemeInfo.getActionHeadDesc());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        if (viewType == typeContent)
        {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_content_item, viewGroup, false);
            SchemeViewHolder contentHolder = new SchemeViewHolder(view);
            return contentHolder;
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_prescription_statistics_item, viewGroup, false);
            StatisticsViewHolder statisticsHolder = new StatisticsViewHolder(view);
            return statisticsHolder;
        }
    }

    public class SchemeViewHolder extends RecyclerView.ViewHolder
    {

        TextView titleText;

        TextView timeText;

        ImageView coverImage;

        LinearLayout rootLayout;

        public SchemeViewHolder(View view)
        {
            super(view);
            titleText = (TextView) view.findViewById(R.id.tv_action_name);
            timeText = (TextView) view.findViewById(R.id.tv_action_time);
            coverImage = (ImageView) view.findViewById(R.id.iv_scheme_content);
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_div);

            rootLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    PrescriptionSchemeInfo schemeInfo = (PrescriptionSchemeInfo) view.getTag();
                    if (schemeInfo == null) {
                        return;
                    }
                }
            });

            rootLayout.setOnFocusChangeListener(new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View view, boolean hasFocus)
                {
                    if (hasFocus)
                    {
                        // findViewById searches the focused root's descendants, so it reaches this
                        // row's title and the position bound to it.
                        int position = (Integer) (view.findViewById(R.id.tv_action_name).getTag());
                        focusListener.onItemFocused(position);
                    }
                }
            });
        }
    }

    /**
     * Holds only the description text; statistics rows get no click or focus handling here.
     */
    public class StatisticsViewHolder extends RecyclerView.ViewHolder
    {

        TextView descText;

        public StatisticsViewHolder(View view)
        {
            super(view);
            descText = (TextView) view.findViewById(R.id.tv_des);
        }
    }
}
