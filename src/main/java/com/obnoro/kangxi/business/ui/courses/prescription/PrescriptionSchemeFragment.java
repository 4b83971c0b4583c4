/*
 * Shows the actions of one prescription scheme in a RecyclerView, with an "N个动作" count above it.
 * The adapter exists only once the view is created. setSchemes therefore always stores the list
 * and pushes it to the views only when the adapter exists. onCreateView replays the stored list.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.adapter.prescription.PrescriptionSchemeAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;

import java.util.List;

/**
 * One tab of a prescription schedule: the actions of its scheme. setSchemes may come before the
 * view exists, so the list is kept and shown when the view is created.
 */
public class PrescriptionSchemeFragment extends BasicFragment {

    private RecyclerView schemeList;
    private TextView statisticsText;
    private PrescriptionSchemeAdapter adapter;
    private List<PrescriptionSchemeInfo> schemes;

    /**
     * Android recreates fragments through this public no-argument constructor.
     */
    public PrescriptionSchemeFragment() {
    }

    public PrescriptionSchemeFragment(String scheduleKey) {
    }

    public void setSchemes(List<PrescriptionSchemeInfo> schemes) {
        this.schemes = schemes;
        // A non-null adapter means onCreateView has run, so statisticsText is set too.
        if (adapter != null) {
            adapter.setInfos(schemes);
            // A null list counts as 0, shown as "0个动作".
            statisticsText.setText((schemes == null ? 0 : schemes.size()) + "个动作");
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prescription_scheme, container, false);
        schemeList = (RecyclerView) rootView.findViewById(R.id.rv_prescription_scheme);
        statisticsText = (TextView) rootView.findViewById(R.id.statistics_tv);
        schemeList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new PrescriptionSchemeAdapter(getActivity());
        schemeList.setAdapter(adapter);
        // Replays a list given before the view existed. A list set later goes straight to the
        // adapter.
        if (schemes != null) {
            setSchemes(schemes);
        }
        return rootView;
    }
}
