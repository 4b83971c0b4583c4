/*
 * RecyclerView adapter that shows LectureInfo items as cards with a title, author intro, duration,
 * publish date, view, like and share counts, and a cover image loaded by Picasso. setLectures
 * replaces the contents and appendLectures adds further items to the same list. getLastId exposes
 * the id of the last loaded item. Each card's root layout carries its list position as a tag. One
 * shared ItemClickListener reads that tag and opens the TV or phone detail screen, chosen by
 * MainActivity.isTvMode.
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.tv.ui.video.TvDianboDetailActivity;
import com.obnoro.kangxi.business.ui.MainActivity;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseForumAapter extends RecyclerView.Adapter {
    private Context context;
    private List<LectureInfo> lectures;
    private ItemClickListener clickListener;
    private String listKey;

    public CourseForumAapter(Context context) {
        this.context = context;
        this.clickListener = new ItemClickListener();
        this.lectures = new ArrayList<>();
    }

    /**
     * Returns the last item's id as text, or an empty string when nothing is loaded. For example,
     * items with ids 3, 7 and 12 give "12".
     */
    public String getLastId() {
        return this.lectures != null && this.lectures.size() > 0 ?
                this.lectures.get(this.lectures.size() - 1).getId() + "" : "";
    }

    /**
     * Adds to the existing list in place. A null or empty batch changes nothing and triggers no
     * refresh, although listKey is still updated.
     */
    public void appendLectures(List<LectureInfo> lectures, String listKey) {
        this.listKey = listKey;
        if (lectures != null && lectures.size() > 0) {
            this.lectures.addAll(lectures);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Copies the elements into the adapter's own list rather than keeping the caller's list
     * object, so later structural changes to the argument do not reach the adapter. A null
     * argument resets to a new empty list.
     */
    public void setLectures(List<LectureInfo> lectures, String listKey) {
        this.listKey = listKey;
        if (lectures == null) {
            this.lectures = new ArrayList<LectureInfo>();
        } else {
            this.lectures.clear();
            this.lectures.addAll(lectures);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.lectures == null) {
            return 0;
        } else {
            return this.lectures.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        // A null entry returns early, so the recycled holder keeps whatever text, image and
        // position tag it last had.
        LectureInfo lInfo = this.lectures.get(position);
        if(lInfo == null){
            return;
        }

        ForumViewHolder holder = (ForumViewHolder)viewholder;
        // The position tag is how ItemClickListener finds the item. It is reset on every bind so a
        // recycled view always points at its current row.
        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(this.clickListener);
        String title = StringUtils.isEmpty(lInfo.getTitle()) ? "" : lInfo.getTitle();
        holder.titleView.setText(title);
        String brief = StringUtils.isEmpty(lInfo.getAuthorIntro()) ? "" : lInfo.getAuthorIntro();
        holder.introView.setText(brief);
        // Duration text is the prefix resource, then the total time, then the minutes resource.
        // For example, a total time of 45 becomes prefix + "45" + suffix.
        String timeLength = "" + context.getResources().getString(R.string.course_forum_time) + lInfo.getTotaltime() + context.getResources().getString(R.string.course_forum_min);
        holder.timeView.setText(timeLength);
        // A null create time leaves only the publish-time label with nothing after it. Otherwise
        // the date is formatted as yyyy-MM-dd.
        String timeOfPublish =
                lInfo.getCreatetime() != null ? DateUtils.formatDateString(lInfo.getCreatetime(), "yyyy-MM-dd")
                        : "";
        holder.publishTimeView.setText(context.getResources().getString(R.string.course_forum_publish_time) + timeOfPublish);
        holder.viewCountView.setText(lInfo.getViewcount() + context.getResources().getString(R.string.course_forum_brocast_num));
        holder.likeCountView.setText(lInfo.getLikescount() +context.getResources().getString(R.string.course_forum_brocast_num));
        holder.shareCountView.setText(lInfo.getSharecount() +context.getResources().getString(R.string.course_forum_brocast_num));
        // An empty cover is replaced by "-" so that Picasso is never given an empty path, which it
        // rejects. The ic_default2 placeholder shows while the image loads.
        String cover = StringUtils.isEmpty(lInfo.getCover()) ? "-" : lInfo.getCover();
        Picasso.with(context).load(cover).placeholder(R.mipmap.ic_default2)
                .into(holder.coverView);
        holder.itemLayout.setOnClickListener(this.clickListener);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTyp) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_health_care_course_list2, viewGroup , false);

        return new ForumViewHolder(view);
    }

    public class ForumViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;

        private ImageView coverView;
        private TextView titleView;
        private TextView introView;
        private TextView timeView;
        private TextView publishTimeView;
        private TextView viewCountView;
        private TextView likeCountView;
        private TextView shareCountView;

        public ForumViewHolder(View viewitem) {
            super(viewitem);

            itemLayout = (LinearLayout) viewitem.findViewById(R.id.layout_div);
            titleView = (TextView) viewitem.findViewById(R.id.textView2);
            introView = (TextView) viewitem.findViewById(R.id.textView3);
            timeView = (TextView) viewitem.findViewById(R.id.textView4);
            publishTimeView = (TextView) viewitem.findViewById(R.id.textView7);
            viewCountView = (TextView) viewitem.findViewById(R.id.textView6);
            likeCountView = (TextView) viewitem.findViewById(R.id.textView8);
            shareCountView = (TextView) viewitem.findViewById(R.id.textView9);

            coverView = (ImageView) viewitem.findViewById(R.id.img_pic);

        }

    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Reads back the bind-time position tag. The extras id, title, cover and movementType
            // are taken from that item, with movementType carrying the item's directory id.
            int position = (Integer) v.getTag();
            Intent intent = null;
            if(MainActivity.isTvMode){
                intent = new Intent(CourseForumAapter.this.context, TvDianboDetailActivity.class);
            }else{
                intent = new Intent(CourseForumAapter.this.context, ForumDetailActivity.class);
            }
            intent.putExtra("id", CourseForumAapter.this.lectures.get(position).getId());
            intent.putExtra("title", CourseForumAapter.this.lectures.get(position).getTitle());
            intent.putExtra("cover", CourseForumAapter.this.lectures.get(position).getCover());
            intent.putExtra("movementType", CourseForumAapter.this.lectures.get(position).getDirectoryid());
            CourseForumAapter.this.context.startActivity(intent);
        }
    }
}
