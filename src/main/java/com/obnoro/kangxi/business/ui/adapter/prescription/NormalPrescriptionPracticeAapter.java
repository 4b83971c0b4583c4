/*
 * Shows practice plan details as rows with a title, optional body-position and equipment lines,
 * and a cover image, and opens a detail screen when a row is tapped. Each row's layout is tagged
 * with its position, so the one shared click listener can look up the detail. That listener passes
 * the detail's id, title, cover image and position as intent extras, and also puts the whole
 * detail object into app storage under a fixed key before starting the activity. setDetails
 * replaces the list and appendDetails adds entries to it. getLastId reports the id of the last
 * loaded entry.
 */
package com.obnoro.kangxi.business.ui.adapter.prescription;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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
import com.obnoro.kangxi.business.model.courses.practice.NewPracticePlanDetail;
import com.obnoro.kangxi.business.ui.courses.prescription.NormalPrescriptionDetailActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NormalPrescriptionPracticeAapter extends RecyclerView.Adapter {
    private Context context;
    private List<NewPracticePlanDetail> details;
    /**
     * One listener instance serves every row; it tells rows apart only by the position tag set in
     * onBindViewHolder.
     */
    private ItemClickListener itemClickListener;

    public NormalPrescriptionPracticeAapter(Context context) {
        this.context = context;
        itemClickListener = new ItemClickListener();
        details = new ArrayList<>();
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag was stored as an int in onBindViewHolder, so the cast unboxes the bound
            // index of the tapped row.
            int position = (int) v.getTag();
            NewPracticePlanDetail detail = details.get(position);
            Intent intent = new Intent(context, NormalPrescriptionDetailActivity.class);
            intent.putExtra("normal_prescription_course_id", detail.getId());
            intent.putExtra("normal_prescription_title", detail.getTitle());
            intent.putExtra("normal_prescription_coverimage", detail.getCoverImage());
            intent.putExtra("normal_prescription_position", position);
            // Besides the four extras, the full detail object is made available through storage
            // under this key.
            StorageManager.getInstance().getStorage().put("normal_prescription_detail", detail);
            context.startActivity(intent);
        }
    }

    /**
     * The empty check guards details.get(size - 1), which would fail on an empty list; "" + turns
     * the id into text, and an empty list yields "".
     */
    public String getLastId() {
        if (null != details && details.size() > 0) {
            return "" + details.get(details.size() - 1).getId();
        }
        return "";
    }
    /**
     * A null or empty list is ignored, so no refresh is triggered for it.
     */
    public void appendDetails(List<NewPracticePlanDetail> list){
        if(null!= list && list.size()>0){
            // setDetails keeps the caller's list object itself, so entries are appended to that
            // same object.
            details.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Null is replaced with an empty list, so getItemCount and appendDetails always have a list to
     * work on.
     */
    public void setDetails(List<NewPracticePlanDetail> list) {
        if (null == list) {
            list = new ArrayList<>();
        }
        details = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (details == null) {
            return 0;
        } else {
            return details.size();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // A null entry is skipped and leaves the holder's views as they were.
        if (details.get(position) != null) {
            PracticeViewHolder viewHolder = (PracticeViewHolder) holder;
            NewPracticePlanDetail newDetail = details.get(position);
            viewHolder.layout.setTag(position);
            viewHolder.layout.setOnClickListener(itemClickListener);

            // A null or empty title is shown as empty text.
            viewHolder.titleView.setText(StringUtils.isEmpty(newDetail.getTitle()) ? "" : newDetail.getTitle());
            // The position and equipment lines each prefix a string resource label to the value
            // and are hidden when the value is empty, so a reused row does not keep an old line.
            if (!StringUtils.isEmpty(newDetail.getRangeInfos())) {
                viewHolder.rangeView.setText(context.getResources().getString(R.string.course_exercise_body_position) + newDetail.getRangeInfos());
                viewHolder.rangeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.rangeView.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(newDetail.getApparatusInfos())) {
                viewHolder.apparatusView.setText(context.getResources().getString(R.string.course_exercise_equipment) + newDetail.getApparatusInfos());
                viewHolder.apparatusView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.apparatusView.setVisibility(View.GONE);
            }
            // A missing cover becomes "-", which fails the http check below, so the row falls back
            // to the movement-type background; for example, "" becomes "-" and takes the local
            // branch.
            String coverImage = StringUtils.isEmpty(newDetail.getCoverImage()) ? "-" : newDetail.getCoverImage();
            RequestCreator creator = null;
            if(coverImage.length()>0 && coverImage.startsWith("http")){
                creator = Picasso.with(context).load(coverImage);

            }else{
                int resourceid = 0;
                // The movement type is trimmed before comparison; codes "4", "1" and "2" each pick
                // a bundled background, and any other code leaves resourceid at 0.
                if (newDetail.getMovementType().trim().equals("4")) {
                    resourceid = R.mipmap.bg_prescription_hbp_aerobic;
                } else if (newDetail.getMovementType().trim().equals("1")) {
                    resourceid = R.mipmap.bg_prescription_tnb_aerobic;
                } else if (newDetail.getMovementType().trim().equals("2")) {
                    resourceid = R.mipmap.bg_prescription_tnb_kz;
                }
                // A bundled image is loaded with NO_CACHE; with no match a null path is requested,
                // which in Picasso leaves only the placeholder on the view.
                creator = resourceid != 0
                        ? Picasso.with(context).load(resourceid).networkPolicy(NetworkPolicy.NO_CACHE)
                        : Picasso.with(context).load((String) null);
            }
            // Both branches share the same placeholder while the image loads.
            creator.placeholder(R.mipmap.ic_default1).into(viewHolder.coverImageView);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.adapter_normal_prescription_practice_list, parent, false);
        return new PracticeViewHolder(view);
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout layout;
        private TextView nameView;
        private TextView titleView, rangeView, apparatusView, extraView;
        private ImageView coverImageView;
        private ImageView coverIconView;

        public PracticeViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_div);
            nameView = (TextView) itemView.findViewById(R.id.tv_title);
            titleView = (TextView) itemView.findViewById(R.id.textView2);
            rangeView = (TextView) itemView.findViewById(R.id.textView3);
            apparatusView = (TextView) itemView.findViewById(R.id.textView4);
            coverIconView = (ImageView) itemView.findViewById(R.id.textView5);
            extraView = (TextView) itemView.findViewById(R.id.textView6);
            coverImageView = (ImageView) itemView.findViewById(R.id.imageView2);
        }
    }
}
