/*
 * RecyclerView adapter for PracticeInfo exercise cards, built the same way as the healthcare
 * course adapter and inflating the same item layout. The differences are that the participant
 * suffix is a literal string and a click opens PracticeDetailActivity. setPractices replaces the
 * list, appendPractices adds further items, and markSignedUp and markSignedOut flip the signup
 * flag of the first matching item and refresh. Each card's root layout carries its position as a
 * tag, which the shared ItemClickListener uses to build the detail intent.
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
import com.obnoro.kangxi.business.model.courses.PracticeInfo;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CoursePracticeAapter extends RecyclerView.Adapter {
    private Context context;
    private List<PracticeInfo> practices;
    private ItemClickListener clickListener;

    public CoursePracticeAapter(Context context) {
        this.context = context;
        this.clickListener = new ItemClickListener();
        this.practices = new ArrayList<>();
    }

    /**
     * Returns the id of the last loaded item as text, or an empty string when the list is empty.
     * For example, ids 2, 4 and 6 give "6".
     */
    public String getLastId() {
        return this.practices != null && this.practices.size() > 0 ?
                this.practices.get(this.practices.size() - 1).getId() + "" : "";
    }

    /**
     * Only the first item with a matching id is set to 1, and the loop stops there. If no item
     * matches, nothing changes and no refresh is requested.
     */
    public void markSignedUp(int id) {
        if (this.practices != null) {
            for (int i = 0; i < this.practices.size(); i++) {
                if (this.practices.get(i).getId() == id) {
                    this.practices.get(i).setSignup(1);
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }


    /**
     * Appends to the currently held list, which after setPractices is the caller's own object. A
     * null or empty batch is ignored without a refresh.
     */
    public void appendPractices(List<PracticeInfo> practices) {
        if (practices != null && practices.size() > 0) {
            this.practices.addAll(practices);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Sets signup to 0 on the first matching item, so on the next bind the marker is hidden with
     * INVISIBLE.
     */
    public void markSignedOut(int id) {
        if (this.practices != null) {
            for (int i = 0; i < this.practices.size(); i++) {
                if (this.practices.get(i).getId() == id) {
                    this.practices.get(i).setSignup(0);
                    this.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Keeps the given list object itself rather than copying it, so appends and mark calls change
     * the caller's list too. A null argument starts a fresh empty list.
     */
    public void setPractices(List<PracticeInfo> practices) {
        if (practices == null) {
            this.practices = new ArrayList<PracticeInfo>();
        } else {
            this.practices = practices;
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.practices == null) {
            return 0;
        } else {
            return this.practices.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        // A null entry returns before anything is bound, so the recycled holder keeps its old
        // text, cover and position tag.
        if(this.practices.get(position) == null){
            return;
        }

        PracticeViewHolder holder = (PracticeViewHolder)viewholder;
        PracticeInfo pInfo = this.practices.get(position);
        holder.layoutDiv.setTag(position);
        holder.layoutDiv.setOnClickListener(this.clickListener);
        String title = StringUtils.isEmpty(pInfo.getTitle()) ? "" : pInfo.getTitle();
        holder.titleView.setText(title);
        // Empty range or equipment info sets that row to GONE. Non-empty info sets it back to
        // VISIBLE with its label prefix, so recycled rows show the right state.
        if(!StringUtils.isEmpty(pInfo.getRangeInfos())){
            String bodyPosition = "" + this.context.getResources().getString(R.string.course_exercise_body_position) + pInfo.getRangeInfos();
            holder.rangeView.setText(bodyPosition);
            holder.rangeView.setVisibility(View.VISIBLE);
        }else{
            holder.rangeView.setVisibility(View.GONE);
        }
        if(!StringUtils.isEmpty(pInfo.getApparatusInfos())){
            String equip = "" + this.context.getResources().getString(R.string.course_exercise_equipment) + pInfo.getApparatusInfos();
            holder.apparatusView.setText(equip);
            holder.apparatusView.setVisibility(View.VISIBLE);
        }else{
            holder.apparatusView.setVisibility(View.GONE);
        }
        // The suffix here is a literal Chinese string rather than a string resource. For example,
        // 12 participants shows "12" followed by that text.
        holder.participantsView.setText(pInfo.getParticipants() + "人已参加");
        // A signup of exactly 1 shows the marker. Any other value, such as 0, hides it with
        // INVISIBLE, which keeps its space so the row does not shift.
        boolean signed = pInfo.getSignup() == 1;
        if (!signed) {
            holder.signupIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.signupIcon.setVisibility(View.VISIBLE);
        }
        // An empty cover is swapped for "-" so that Picasso gets a non-empty path. ic_default1
        // shows as the placeholder while the image loads.
        String cover = StringUtils.isEmpty(pInfo.getCoverImage()) ? "-" : pInfo.getCoverImage();
        Picasso.with(context).load(cover).placeholder(R.mipmap.ic_default1)
                .into(holder.coverView);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTyp) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_exercise_course_list, viewGroup , false);

        return new PracticeViewHolder(view);
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutDiv;
        private TextView titleView;
        private TextView nameView;
        private TextView rangeView;
        private TextView apparatusView;
        private TextView participantsView;
        private ImageView signupIcon;
        private ImageView coverView;

        public PracticeViewHolder(View viewitem) {
            super(viewitem);

            layoutDiv = (LinearLayout) viewitem.findViewById(R.id.layout_div);
            nameView = (TextView) viewitem.findViewById(R.id.tv_title);
            titleView = (TextView) viewitem.findViewById(R.id.textView2);
            rangeView = (TextView) viewitem.findViewById(R.id.textView3);
            apparatusView = (TextView) viewitem.findViewById(R.id.textView4);
            // The view with id textView5 is cast to ImageView, so the item layout must use an
            // image view for that id.
            signupIcon = (ImageView) viewitem.findViewById(R.id.textView5);
            participantsView = (TextView) viewitem.findViewById(R.id.textView6);
            coverView = (ImageView) viewitem.findViewById(R.id.imageView2);

        }

    }


    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Uses the position tagged at bind time to fetch the item whose signup, id, title and
            // cover go into the PracticeDetailActivity intent.
            int position = (Integer)v.getTag();
            PracticeInfo pi = CoursePracticeAapter.this.practices.get(position);
            Intent intent = new Intent(CoursePracticeAapter.this.context, PracticeDetailActivity.class);
            intent.putExtra("intent_sign_up", pi.getSignup());
            intent.putExtra("intent_course_id", pi.getId());
            intent.putExtra("intent_course_title",pi.getTitle());
            intent.putExtra("intent_course_cover_image",pi.getCoverImage());
            CoursePracticeAapter.this.context.startActivity(intent);

        }
    }
}
