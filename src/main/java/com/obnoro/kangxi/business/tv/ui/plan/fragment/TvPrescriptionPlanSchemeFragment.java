/*
 * Shows a plan's exercise actions in three horizontal rows, warm-up, practice and relax, taken
 * from a map keyed by category label, plus a total action count. onCreateView only looks up the
 * views; showActions must come after it, because it builds the row adapters through setupRecyclers
 * and writes into those views. Each row hides itself when its category is missing or empty, and
 * moving focus to an item scrolls that row to it. Exceptions while filling are caught and printed,
 * which can leave the views partly updated.
 */
package com.obnoro.kangxi.business.tv.ui.plan.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.tv.ui.adapter.prescription.TvPrescriptionSchemeAdapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ValidFragment")
public class TvPrescriptionPlanSchemeFragment extends TvBasicFragment {
    private RecyclerView prescriptionList;
    private TextView actionCountText;
    private TextView statisticsText;
    private TvPrescriptionSchemeAdapter mainAdapter;
    private TextView name1Text;
    private TextView name2Text;
    private TextView name3Text;
    private LinearLayout practiceLayout;
    private LinearLayout warmupLayout;
    private LinearLayout relaxLayout;

    private TextView practiceDesc;
    private TextView warmupDesc;
    private TextView relaxDesc;

    private RecyclerView practiceRecycler;
    private RecyclerView warmupRecycler;
    private RecyclerView relaxRecycler;

    private TvPrescriptionSchemeAdapter practiceAdapter;
    private TvPrescriptionSchemeAdapter warmupAdapter;
    private TvPrescriptionSchemeAdapter relaxAdapter;

    private int planType;
    List<PrescriptionSchemeInfo> schemeList;
    private String planName;

    /**
     * Holds the last map handed to showActions.
     */
    HashMap<String, List<PrescriptionSchemeInfo>> actionsByType;

    /**
     * Plan name and type are kept as given; schemeList starts as an empty list.
     */
    @SuppressLint("ValidFragment")
    public TvPrescriptionPlanSchemeFragment(String planName, int planType) {

        this.planType = planType;
        schemeList = new ArrayList<>();

        this.planName = planName;

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void handleMessage(Message msg) {

    }
    public void showActions(HashMap<String, List<PrescriptionSchemeInfo>> actionsByType) {
        // A null or empty map returns at once, leaving the previous rows and totals as they were.
        if (actionsByType == null) {
            return;
        }
        if (actionsByType.size() == 0) {
            return;
        }

        try {

            this.actionsByType = actionsByType;
            int actionCount = 0;
            // Runs first so the three row adapters exist before setSchemes; each call builds fresh
            // row adapters and reattaches them.
            setupRecyclers();
            List<PrescriptionSchemeInfo> warmupList = actionsByType.get("热身");

            List<PrescriptionSchemeInfo> relaxList = actionsByType.get("放松");
            List<PrescriptionSchemeInfo > practiceList = actionsByType.get("练习");
            // Example: 4 warm-up, 6 practice and no relax actions give "·4个" and "·6个", hide the
            // relax row and show "10个动作" in total.
            if (warmupList != null && warmupList.size() > 0) {
                warmupLayout.setVisibility(View.VISIBLE);
                warmupAdapter.setSchemes(warmupList);
                warmupDesc.setText("·"+warmupList.size()+"个");
                actionCount += warmupList.size();
            } else {
                warmupLayout.setVisibility(View.GONE);
            }
            if (practiceList != null && practiceList.size() > 0) {
                practiceLayout.setVisibility(View.VISIBLE);
                practiceAdapter.setSchemes(practiceList);
                practiceDesc.setText("·"+practiceList.size()+"个");
                actionCount += practiceList.size();
            } else {
                practiceLayout.setVisibility(View.GONE);
            }
            if (relaxList != null && relaxList.size() > 0) {
                relaxLayout.setVisibility(View.VISIBLE);
                relaxAdapter.setSchemes(relaxList);
                relaxDesc.setText("·"+relaxList.size()+"个");
                actionCount += relaxList.size();
            } else {
                relaxLayout.setVisibility(View.GONE);
            }
            // The total sums only the visible categories, since hidden rows add nothing.
            statisticsText.setText(""+actionCount + "个动作");
        } catch (Exception e) {
            // If showActions runs before onCreateView, the null views throw here and the screen
            // simply stays unfilled.
            e.printStackTrace();
        }

    }
    public void setSchemeList(final List<PrescriptionSchemeInfo> schemeList) {
        if (schemeList == null) {
            return;
        }
        if (schemeList.size() == 0) {

            return;
        }
    }
    private void setupRecyclers() {
        // The main adapter is reused if it already holds items, while the three row adapters below
        // are always recreated.
        if (mainAdapter == null || mainAdapter.getItemCount() == 0) {
            mainAdapter = new TvPrescriptionSchemeAdapter(getActivity());
        }
        prescriptionList.setAdapter(mainAdapter);
        prescriptionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        prescriptionList.setHasFixedSize(true);

        // Each RecyclerView needs its own LayoutManager instance, because one instance cannot be
        // attached to two RecyclerViews at once.
        LinearLayoutManager linearLayoutManager_practice = new LinearLayoutManager(getContext());
        linearLayoutManager_practice.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager linearLayoutManager_warmup = new LinearLayoutManager(getContext());
        linearLayoutManager_warmup.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager linearLayoutManager_relax = new LinearLayoutManager(getContext());
        linearLayoutManager_relax.setOrientation(LinearLayoutManager.HORIZONTAL);

        warmupAdapter = new TvPrescriptionSchemeAdapter(getActivity());
        practiceAdapter = new TvPrescriptionSchemeAdapter(getActivity());
        relaxAdapter = new TvPrescriptionSchemeAdapter(getActivity());

        // Each listener scrolls only its own row, so the focused card is brought into view without
        // moving the other rows.
        warmupAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int focusPosition) {
                warmupRecycler.smoothScrollToPosition(focusPosition);
            }
        });
        practiceAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int focusPosition) {
                practiceRecycler.smoothScrollToPosition(focusPosition);
            }
        });
        relaxAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int focusPosition) {
                relaxRecycler.smoothScrollToPosition(focusPosition);
            }
        });

        practiceRecycler.setLayoutManager(linearLayoutManager_practice);

        practiceRecycler.setHasFixedSize(true);
        practiceRecycler.setAdapter(practiceAdapter);

        warmupRecycler.setLayoutManager(linearLayoutManager_warmup);
        warmupRecycler.setHasFixedSize(true);
        warmupRecycler.setAdapter(warmupAdapter);

        relaxRecycler.setLayoutManager(linearLayoutManager_relax);
        relaxRecycler.setHasFixedSize(true);
        relaxRecycler.setAdapter(relaxAdapter);

        if (mainAdapter != null) {
            mainAdapter.getItemCount();
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views here; rows are populated later by showActions.
        View view = inflater.inflate(R.layout.fragment_prescription_scheme, container, false);
        prescriptionList = (RecyclerView) view.findViewById(R.id.rv_prescription_scheme);
        actionCountText = (TextView) view.findViewById(R.id.tv_prescription_action_count_valuet);
        statisticsText = (TextView) view.findViewById(R.id.statistics_tv);

        practiceLayout = (LinearLayout) view.findViewById(R.id.ll_practice);
        warmupLayout = (LinearLayout) view.findViewById(R.id.ll_warmup);
        relaxLayout = (LinearLayout) view.findViewById(R.id.ll_relax);
        warmupDesc = (TextView) view.findViewById(R.id.tv_warmup_desc);
        practiceDesc = (TextView) view.findViewById(R.id.tv_pratice_desc);
        relaxDesc = (TextView) view.findViewById(R.id.tv_relax_desc);
        name1Text = (TextView) view.findViewById(R.id.tv_1_name);
        name2Text = (TextView) view.findViewById(R.id.tv_2_name);
        name3Text = (TextView) view.findViewById(R.id.tv_3_name);

        practiceRecycler = (RecyclerView) view.findViewById(R.id.rv_practice);
        warmupRecycler = (RecyclerView) view.findViewById(R.id.rv_warmup);
        relaxRecycler = (RecyclerView) view.findViewById(R.id.rv_relax);
        return view;
    }

}
