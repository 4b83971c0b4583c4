/*
 * RecyclerView adapter that lists PracticeInfo items as exercise cards with a title, optional
 * body-range and equipment lines, a participant count, a signed-up marker and a Picasso-loaded
 * cover. setPractices replaces the list and appendPractices adds further items. markSignedUp and
 * markSignedOut change the signup flag of a matching item and refresh the list, so the marker
 * redraws without a reload. A shared ItemClickListener uses each card's position tag to open
 * HealthCareDetailActivity with the item's signup state, id, title and cover as extras.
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
import com.obnoro.kangxi.business.ui.courses.healthCare.HealthCareDetailActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class CourseHealthcareAapter extends RecyclerView.Adapter {
    private Context context;
    private List<PracticeInfo> practices;
    private ItemClickListener clickListener;

    public CourseHealthcareAapter(Context context) {
        this.context = context;
        this.clickListener = new ItemClickListener();
        this.practices = new ArrayList<>();
    }

    /**
     * Returns the last item's id as text, or an empty string for an empty list. For example, ids 5
     * and 9 give "9".
     */
    public String getLastId() {
        return this.practices != null && this.practices.size() > 0 ?
                this.practices.get(this.practices.size() - 1).getId() + "" : "";
    }

    /**
     * Sets signup to 1 on the first item whose id equals the argument, then refreshes and stops.
     * Later items with the same id are left as they were. If no id matches, nothing changes and no
     * refresh happens.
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
     * Adds to whatever list is currently held, which may be the caller's object passed to
     * setPractices. A null or empty batch is ignored with no refresh.
     */
    public void appendPractices(List<PracticeInfo> practices) {
        if (practices != null && practices.size() > 0) {
            this.practices.addAll(practices);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Mirrors markSignedUp but writes 0, so the bound marker switches to INVISIBLE on the next
     * bind.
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
     * Unlike the copy-based setter in the forum adapter, this keeps the caller's list object.
     * Later appends and the mark methods therefore change that same list, which the caller still
     * holds.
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

        // Null entries return before the cast and leave the recycled holder with its previous
        // contents and tag.
        if(this.practices.get(position) == null){
            return;
        }

        HealthcareViewHolder holder = (HealthcareViewHolder) viewholder;
        PracticeInfo pInfo = this.practices.get(position);
        holder.layoutDiv.setTag(position);
        holder.layoutDiv.setOnClickListener(this.clickListener);
        String title = StringUtils.isEmpty(pInfo.getTitle()) ? "" : pInfo.getTitle();
        holder.titleView.setText(title);
        // Range and equipment rows are set to GONE when empty, which removes their space. They are
        // set back to VISIBLE otherwise, so a recycled holder never keeps the wrong visibility.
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
        holder.participantsView.setText(pInfo.getParticipants() + this.context.getResources().getString(R.string.course_forum_brocast_num));
        // Only signup == 1 counts as signed up. Any other value hides the marker with INVISIBLE,
        // which keeps its space so the row layout does not shift.
        boolean signed = pInfo.getSignup() == 1;
        if (!signed) {
            holder.signupIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.signupIcon.setVisibility(View.VISIBLE);
        }
        // An empty cover becomes "-" so that Picasso never receives an empty path. The ic_default1
        // placeholder shows while the image loads.
        String cover = StringUtils.isEmpty(pInfo.getCoverImage()) ? "-" : pInfo.getCoverImage();
        Picasso.with(context).load(cover).placeholder(R.mipmap.ic_default1)
                .into(holder.coverView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTyp) {

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_exercise_course_list, viewGroup , false);

        return new HealthcareViewHolder(view);
    }

    public class HealthcareViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutDiv;
        private TextView titleView;
        private TextView nameView;
        private TextView rangeView;
        private TextView apparatusView;
        private TextView participantsView;
        private ImageView signupIcon;
        private ImageView coverView;

        public HealthcareViewHolder(View viewitem) {
            super(viewitem);

            layoutDiv = (LinearLayout) viewitem.findViewById(R.id.layout_div);
            nameView = (TextView) viewitem.findViewById(R.id.tv_title);
            titleView = (TextView) viewitem.findViewById(R.id.textView2);
            rangeView = (TextView) viewitem.findViewById(R.id.textView3);
            apparatusView = (TextView) viewitem.findViewById(R.id.textView4);
            // The id textView5 is cast to ImageView, so the layout must declare that id on an
            // image view or holder creation fails with a ClassCastException.
            signupIcon = (ImageView) viewitem.findViewById(R.id.textView5);
            participantsView = (TextView) viewitem.findViewById(R.id.textView6);
            coverView = (ImageView) viewitem.findViewById(R.id.imageView2);

        }

    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // The tag is the position stored at bind time. The item at that position supplies the
            // signup, id, title and cover extras.
            int position = (Integer)v.getTag();
            PracticeInfo pi = CourseHealthcareAapter.this.practices.get(position);
            Intent intent = new Intent(CourseHealthcareAapter.this.context, HealthCareDetailActivity.class);
            intent.putExtra("intent_sign_up", pi.getSignup());
            intent.putExtra("intent_course_id", pi.getId());
            intent.putExtra("intent_course_title",pi.getTitle());
            intent.putExtra("intent_course_cover_image",pi.getCoverImage());
            CourseHealthcareAapter.this.context.startActivity(intent);
        }
    }
}
