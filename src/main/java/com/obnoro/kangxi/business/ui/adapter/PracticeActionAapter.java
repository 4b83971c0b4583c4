/*
 * Shows practice actions, each with a cover, a title, a repeat count and, between consecutive
 * actions, a rest-time strip. The rest strip is hidden only on the last row, since no action
 * follows it. Covers load through Picasso with a bundled default image as placeholder or fallback.
 * The list lives in the actions field and starts empty.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.practice.Action;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习的动作列表
 */
public class PracticeActionAapter extends RecyclerView.Adapter {

    private Context context;


    /**
     * Starts as an empty list, so getItemCount reports 0 until items are placed in it.
     */
    private List<Action> actions;

    //构造方法
    public PracticeActionAapter(Context context) {
        this.context = context;
        this.actions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (actions == null) {
            return 0;
        } else {
            return actions.size();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Action action = actions.get(position);
        if (action != null) {
            PracticeActionViewHolder viewHolder = (PracticeActionViewHolder) holder;
            // The row's position is stored in the item view's tag on each bind.
            viewHolder.itemView.setTag(position);
            RequestCreator creator = null;
            // With a URL, the default image shows while loading; an empty URL loads the default
            // directly.
            if (!StringUtils.isEmpty(action.getCoverImage())) {
                creator = Picasso.with(context)
                        .load(action.getCoverImage())
                        .placeholder(R.mipmap.ic_default1);
            } else {
                creator = Picasso.with(context)
                        .load(R.mipmap.ic_default1);
            }
            // Picasso replaces any earlier request for this ImageView, so a reused row shows its
            // own cover.
            creator.into(viewHolder.coverImage);
            viewHolder.titleText.setText(action.getTitle());
            // The count is followed by the action_times_unit string.
            viewHolder.timesText.setText(String.valueOf(action.getTimes()) + context.getString(R.string.action_times_unit));
            // For example, with 3 actions, rows 0 and 1 show their rest time and row 2 hides the
            // strip.
            if (position == actions.size() - 1) {
                //是最后一项，隐藏休息时间
                viewHolder.restLayout.setVisibility(View.GONE);
            } else {
                viewHolder.restTimeText.setText(String.valueOf(action.getRestTime()) + context.getString(R.string.action_rest_time_unit));
                // VISIBLE is set again because a reused holder may last have been bound as the
                // final row, with the strip GONE.
                viewHolder.restLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's layout params but leaves attaching to RecyclerView.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_paractice_detail_action, parent, false);
        return new PracticeActionViewHolder(view);
    }


    /**
     * 练习详情的动作
     */
    public class PracticeActionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private RelativeLayout contentLayout;
        private ImageView coverImage;
        private TextView titleText;
        private TextView timesText;
        private RelativeLayout restLayout;
        private TextView restTimeText;

        public PracticeActionViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.detail_action_layout);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.action_content_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.action_cover_image);
            titleText = (TextView) itemView.findViewById(R.id.action_title_tv);
            timesText = (TextView) itemView.findViewById(R.id.action_times_tv);
            restLayout = (RelativeLayout) itemView.findViewById(R.id.action_rest_layout);
            restTimeText = (TextView) itemView.findViewById(R.id.action_rest_time_tv);
        }
    }


}
