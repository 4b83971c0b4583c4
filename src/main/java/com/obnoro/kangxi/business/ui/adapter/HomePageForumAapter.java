/*
 * Feeds up to three forum entries into a home-page list, each showing a cover, title, duration,
 * creation date and view count. setForumList trims whatever list it is given down to that cap and
 * then refreshes. Tapping a row opens ForumDetailActivity with the entry's id, title and cover as
 * extras. Covers load through Picasso, with a bundled default image used as the placeholder or in
 * place of a missing URL.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obnoro.kangxi.business.model.homePage.HomeForumInfo;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页课程论坛
 */
public class HomePageForumAapter extends RecyclerView.Adapter {


    private Context context;


    private List<HomeForumInfo> forumList;

    /**
     * The most rows shown; setForumList enforces it by trimming the list.
     */
    private int maxCount = 3;

    //构造方法
    public HomePageForumAapter(Context context) {
        this.context = context;
        this.forumList = new ArrayList<>();
    }


    /**
     * Null keeps the current list but still triggers a refresh. A non-null list is kept and
     * shortened in place, so the caller's own list loses its extra items too.
     */
    public void setForumList(List<HomeForumInfo> forumList) {
        if (forumList != null) {
            this.forumList = forumList;
            if (this.forumList.size()>maxCount){
                // Removes from the end back down to index maxCount. For example, 5 items drop
                // indexes 4 and then 3, leaving 0 to 2; walking backwards keeps the remaining
                // indexes stable during removal.
                for (int i=this.forumList.size()-1;i>=maxCount;i--){
                    this.forumList.remove(i);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (forumList == null) {
            return 0;
        } else {
            return forumList.size();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeForumInfo forumInfo = forumList.get(position);
        if (forumInfo != null) {
            ForumViewHolder viewHolder = (ForumViewHolder) holder;
            // The click reads this position back and looks up the entry again from forumList at
            // click time.
            viewHolder.itemView.setTag(position);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    Intent intent = new Intent(context, ForumDetailActivity.class);
                    intent.putExtra("id", forumList.get(index).getId());
                    intent.putExtra("title", forumList.get(index).getTitle());
                    intent.putExtra("cover", forumList.get(index).getCover());
                    context.startActivity(intent);
                }
            });
            RequestCreator creator = null;
            // With a URL, the default image stands in while loading; with an empty URL, the
            // default itself is loaded.
            if (!StringUtils.isEmpty(forumInfo.getCover())) {
                creator = Picasso.with(context)
                        .load(forumInfo.getCover())
                        .placeholder(R.mipmap.ic_default2);
            } else {
                creator = Picasso.with(context)
                        .load(R.mipmap.ic_default2);
            }
            // Picasso replaces any earlier request for this ImageView, so a reused row does not
            // keep showing an older cover.
            creator.into(viewHolder.coverImage);
            viewHolder.nameText.setText(forumInfo.getTitle());
            // The shown number is the total time divided by 60, placed between the times_desc and
            // times_unit_desc strings.
            int times = Math.round(forumInfo.getTotaltime() / 60L);
            viewHolder.timesText.setText(context.getString(R.string.times_desc) + String.valueOf(times) + context.getString(R.string.times_unit_desc));
            // A null creation time leaves only the label; otherwise the date is formatted with the
            // yyyy-MM-dd pattern.
            viewHolder.createTimeText.setText(context.getString(R.string.create_time_desc) + (forumInfo.getCreatetime() != null ? DateUtils.formatDateString(forumInfo.getCreatetime(), "yyyy-MM-dd") : ""));
            // The view count sits between the view_num_desc and view_num_unit_desc strings.
            viewHolder.viewNumText.setText(context.getString(R.string.view_num_desc) + String.valueOf(forumInfo.getViewcount()) + context.getString(R.string.view_num_unit_desc));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the layout's own params while
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_home_page_forum, parent, false);
        return new ForumViewHolder(view);
    }


    /**
     * 论坛的viewHolder
     */
    public class ForumViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private RelativeLayout contentLayout;
        private ImageView coverImage;
        private TextView nameText;
        private TextView timesText;
        private TextView createTimeText;
        private TextView viewNumText;

        /**
         * Each child view is looked up once per holder, so binding does not search the view tree
         * again.
         */
        public ForumViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.home_forum_layout);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.home_forum_content_layout);
            coverImage = (ImageView) itemView.findViewById(R.id.home_forum_image);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            timesText = (TextView) itemView.findViewById(R.id.times_tv);
            createTimeText = (TextView) itemView.findViewById(R.id.create_time_tv);
            viewNumText = (TextView) itemView.findViewById(R.id.view_num_tv);
        }
    }


}
