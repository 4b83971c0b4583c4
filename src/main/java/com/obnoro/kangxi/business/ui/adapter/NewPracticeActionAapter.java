/*
 * Shows a list of NewAction items, each row with a cover image and a title. setActions replaces
 * the list and refreshes every row. Covers load through Picasso and fall back to a bundled default
 * image when the action has no cover URL. Binding fills only the cover image and the title.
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
import com.obnoro.kangxi.business.model.courses.practice.NewAction;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新的练习的动作列表
 */
public class NewPracticeActionAapter extends RecyclerView.Adapter {

    private Context context;


    /**
     * Starts as an empty list, so the count is 0 until setActions is called.
     */
    private List<NewAction> actions;

    //构造方法
    public NewPracticeActionAapter(Context context) {
        this.context = context;
        this.actions = new ArrayList<>();
    }


    /**
     * Null becomes an empty list; a non-null list is kept by reference, not copied.
     */
    public void setActions(List<NewAction> actions) {
        if (actions == null) {
            actions = new ArrayList<>();
        }
        this.actions = actions;
        this.notifyDataSetChanged();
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
        NewAction newAction = actions.get(position);
        if (newAction != null) {
            NewPracticeActionViewHolder viewHolder = (NewPracticeActionViewHolder) holder;
            // The row's position is stored in the item view's tag on each bind.
            viewHolder.itemView.setTag(position);
            RequestCreator creator = null;
            // A URL loads with the default image as placeholder; an empty one loads the default
            // itself. Either way a reused row gets a new request for its cover.
            if (!StringUtils.isEmpty(newAction.getCoverImage())) {
                creator = Picasso.with(context)
                        .load(newAction.getCoverImage())
                        .placeholder(R.mipmap.ic_default1);
            } else {
                creator = Picasso.with(context)
                        .load(R.mipmap.ic_default1);
            }
            // Picasso replaces any earlier request for this ImageView, so an older cover does not
            // land in a reused row.
            creator.into(viewHolder.coverImage);
            viewHolder.titleText.setText(newAction.getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context and the parent's layout params, without attaching;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.new_item_paractice_detail_action, parent, false);
        return new NewPracticeActionViewHolder(view);
    }


    /**
     * 练习详情的动作
     */
    public class NewPracticeActionViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private RelativeLayout contentLayout;
        private ImageView coverImage;
        private TextView titleText;
        private TextView timesText;
        private RelativeLayout restLayout;
        private TextView restTimeText;

        /**
         * Each child view is looked up once here, so binding does not search the tree on every
         * call.
         */
        public NewPracticeActionViewHolder(View itemView) {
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
