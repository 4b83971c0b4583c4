/*
 * Shows one prescription plan's scheme list with a progress ring, a title, a level and stage line,
 * a cover image and a continue button. onCreateView finds the views and binds the button.
 * onActivityCreated then calls updateViews, which sets up the list and fills the header from
 * values read through StorageManager. setSchemes can run before or after the views exist, since it
 * null-checks the views it touches, but updateProgress needs them. The continue button posts a
 * MessageEvent on the shared Otto bus, and the fragment itself receives String events on that bus
 * from onCreateView until onDestroy.
 */
package com.obnoro.kangxi.business.ui.courses.plan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.event.MessageEvent;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanInfo;
import com.obnoro.kangxi.business.model.prescription.plan.PrescriptionPlanLevel;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.RoundProgressBar;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint would otherwise reject the two-argument constructor; when Android recreates the fragment it
 * uses the no-argument constructor, so title stays null and mode falls back to 0.
 */
@SuppressLint("ValidFragment")
public class PrescriptionPlanSchemeFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private PrescriptionSchemeAdapter adapter;
    private Context context;
    private TextView statisticsText;
    private RelativeLayout continueLayout;
    private RoundProgressBar progressBar;
    private TextView actionCountText;
    private TextView levelText;
    private TextView practiceLevelStage;
    /**
     * Set only through the two-argument constructor; the default 0 hides the continue button in
     * updateViews.
     */
    private int mode = 0;

    /**
     * Starts with an empty list so schemes is never null before setSchemes replaces it.
     */
    public PrescriptionPlanSchemeFragment() {
        schemes = new ArrayList<>();
    }

    public PrescriptionPlanSchemeFragment(String t ,int mode) {
        this.mode = mode;
        schemes = new ArrayList<>();
     this.title =t;
    }

    List<PrescriptionSchemeInfo> schemes;
    private TextView practiceTitle;
    private String title;
    private ImageView coverImage;


    @Override
    protected void initData() {

    }

    /**
     * Needs the views from onCreateView; for 40 the ring is set to 40 and the level text reads
     * "40%", until a "cancel" event resets the text.
     */
    public void updateProgress(int percent) {
        progressBar.setProgress(percent);
        levelText.setText(percent + "%");

    }


    @Override
    protected void handleStateMessage(Message msg) {

    }

    /**
     * A null or empty list is ignored, so whatever list and adapter contents were there before
     * stay on screen.
     */
    public void setSchemes(List<PrescriptionSchemeInfo> schemes) {
        Log.e("VVVVv",(schemes == null ? 0 : schemes.size())+"===="+ new Gson().toJson(schemes));
        if (schemes == null ) {
            return;
        } else if (schemes.size() == 0)
        {
            return;
        }
        this.schemes = schemes;
        // Created here if setSchemes runs before updateViews, which then keeps it because it
        // already has items.
        if (adapter == null) {
            adapter = new PrescriptionSchemeAdapter(context);

        }
        adapter.setInfos(schemes);
        // The title comes from the second entry, and only when there are at least three entries; a
        // list of 2 leaves the title that updateViews set.
        if(schemes.size()>2){
            if (schemes.get(1) != null && practiceTitle != null) {
                PrescriptionSchemeInfo info = schemes.get(1);
                practiceTitle.setText(info.getUprescriptionschedulestr());
            }
        }
        // The count shown is the list size minus three: 5 entries display "2个动作".
        if(statisticsText!=null){
            statisticsText.setText((schemes.size()-3)+"个"+"动作");
        }


    }

    /**
     * Runs from onActivityCreated, after onCreateView has found every view it touches.
     */
    private void updateViews() {
        // An adapter that already holds items from an earlier setSchemes call is kept; an empty or
        // missing one is replaced with a fresh one.
        if (adapter == null || adapter.getItemCount() == 0) {

            adapter = new PrescriptionSchemeAdapter(context);

        }
        recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setHasFixedSize(true);

        // The cover background is picked from the stored plan's movement type with the "d"
        // variant, unless the stored prescription_open flag is 1, which forces a fixed background.
        PrescriptionPlanInfo infoPlan = (PrescriptionPlanInfo)   StorageManager.getInstance().getStorage().get("store_plan_uprecription");
        int  prescription_open = StorageManager.getInstance().getStorage().getInt("prescription_open");
        int res=    CommonUtils.getPrescriptionBackground(infoPlan.getMovementType(),"d");
        if(prescription_open==1){
            practiceTitle.setText(title);
            res= R.mipmap.bg_prescription_tnb_aerobic_d;
        }else {
            practiceTitle.setText(title);

        }

        // Level and stage come from storage; a missing level or an empty stage string becomes
        // empty, so with no level and stage "X" the line reads two spaces then "X".
        PrescriptionPlanLevel level= (PrescriptionPlanLevel) StorageManager.getInstance().getStorage().get("PlanLevel");

      String  moreInfoName= StorageManager.getInstance().getStorage().getString("PlanStageStr");

        practiceLevelStage.setText((level==null?"":level.getLevelstr())+"  "+ (TextUtils.isEmpty(moreInfoName)?"":moreInfoName));




        // only modes 1 and 3 show the continue button
        if(mode!=1&&mode!=3){
            // Clearing the listener undoes the one bindContinueClick attached in onCreateView, so
            // a hidden button cannot post the event.
            continueLayout.setVisibility(View.INVISIBLE);
            continueLayout.setOnClickListener(null);
        }else{
            continueLayout.setVisibility(View.VISIBLE);
        }
        // A resource id of 0 from the lookup falls back to the default image, which also serves as
        // the placeholder while loading.
        Picasso
                .with(getContext())
                .load(res != 0 ? res : R.mipmap.ic_default1)
                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.mipmap.ic_default1)
                .into(coverImage);
        if(adapter!=null)
        {
            adapter.getItemCount();
        }


    }

    /**
     * Called from onCreateView; each click posts a MessageEvent of type 887 to the shared bus for
     * whichever subscriber handles it.
     */
    public void bindContinueClick() {
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageEvent event = new MessageEvent();
                event.setType(887);
                BusHolder.getBus().post(event);
            }
        });

    }


    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        updateViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building the adapter and the layout manager; onAttach runs before onCreateView,
        // so updateViews has it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prescription_plan_scheme, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_prescription_scheme);
        continueLayout = (RelativeLayout) view.findViewById(R.id.continue_layout);
        progressBar = (RoundProgressBar) view.findViewById(R.id.round_progress_bar);
        levelText = (TextView) view.findViewById(R.id.level_tv);
        actionCountText = (TextView) view.findViewById(R.id.tv_prescription_action_count_valuet);
        statisticsText = (TextView) view.findViewById(R.id.statistics_tv);
        practiceTitle = (TextView) view.findViewById(R.id.practice_title_tv);
        practiceLevelStage = (TextView) view.findViewById(R.id.practice_level_stage);
        coverImage = (ImageView) view.findViewById(R.id.iv_practice_coverimage);
        // Registered here and released in onDestroy, so resetRoundTxt receives bus events from
        // view creation until the fragment is destroyed.
        BusHolder.getBus().register(this);
        bindContinueClick();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusHolder.getBus().unregister(this);

    }
    /**
     * Otto calls this for every String posted on the bus; only "cancel", in any letter case, acts,
     * turning the percentage text back to the 练习 label.
     */
    @Subscribe
    public void resetRoundTxt(String txt) {

        if ("cancel".equalsIgnoreCase(txt)) {
            levelText.setText("练习");
        }
    }


}
