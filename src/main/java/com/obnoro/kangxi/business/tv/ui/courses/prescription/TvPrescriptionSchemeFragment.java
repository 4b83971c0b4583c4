/*
 * Shows an exercise scheme as up to three horizontal rows of items, with a total item count. A
 * caller passes showSchemes a map keyed by row name. It rebuilds the adapters through
 * setupRecyclerViews, fills each row whose list is non-empty, hides the rows with no items, and
 * writes the summed count. The views it writes to are bound in onCreateView, so showSchemes has
 * effect only after the view has been inflated.
 */
package com.obnoro.kangxi.business.tv.ui.courses.prescription;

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

public class TvPrescriptionSchemeFragment extends TvBasicFragment {

    private RecyclerView schemeList;
    private TextView actionCountTv,statisticsTv;
    private TvPrescriptionSchemeAdapter mainAdapter;
    List<PrescriptionSchemeInfo> schemeInfos = new ArrayList<>();
    private String schemeType;
    private LinearLayout practiceLayout,warmupLayout,relaxLayout;
    private TextView warmupDescTv,practiceDescTv,relaxDescTv,name1Tv,name2Tv,name3Tv;
    private RecyclerView practiceRv,warmupRv,relaxRv;
    private TvPrescriptionSchemeAdapter warmupAdapter;
    private TvPrescriptionSchemeAdapter practiceAdapter;
    private TvPrescriptionSchemeAdapter relaxAdapter;
    /**
     * Holds the last non-empty map given to showSchemes; it is replaced on each such call.
     */
    HashMap<String,List<PrescriptionSchemeInfo>> schemeMap;

    /**
     * The no-argument constructor lets the framework re-create this fragment on its own after
     * process death or a configuration change.
     */
    public TvPrescriptionSchemeFragment() {
    }

    /**
     * schemeType lives only in this field and is not put into the arguments bundle, so an instance
     * re-created through the no-argument constructor has it as null.
     */
    public TvPrescriptionSchemeFragment(String schemeType) {
        this.schemeType = schemeType;
    }
    /**
     * Wires the vertical main list and the three horizontal rows. The main adapter is reused only
     * when it already has items. The three row adapters are created fresh on every call, so any
     * earlier row data is dropped until setSchemes runs again; showSchemes calls setSchemes right
     * after this method.
     */
    private void setupRecyclerViews(){
        if (mainAdapter==null || mainAdapter.getItemCount()==0){
            mainAdapter = new TvPrescriptionSchemeAdapter(getActivity());

        }
        schemeList.setAdapter(mainAdapter);

        LinearLayoutManager schemeLayoutManager = new LinearLayoutManager(getActivity());
        schemeList.setLayoutManager(schemeLayoutManager);

        // Tells RecyclerView that adapter changes do not alter the list's own bounds, so item
        // updates skip a full relayout of the list's size.
        schemeList.setHasFixedSize(true);

        // Horizontal managers let each row scroll sideways as D-pad focus moves across its items.
        LinearLayoutManager practiceLayoutManager = new LinearLayoutManager(getContext());
        practiceLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager warmupLayoutManager = new LinearLayoutManager(getContext());
        warmupLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager relaxLayoutManager = new LinearLayoutManager(getContext());
        relaxLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        warmupAdapter = new TvPrescriptionSchemeAdapter(getActivity());
        practiceAdapter=new TvPrescriptionSchemeAdapter(getActivity());
        relaxAdapter=new TvPrescriptionSchemeAdapter(getActivity());
        // keep the focused item of each row scrolled into view
        warmupAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int position) {
                warmupRv.smoothScrollToPosition(position);
            }
        });
        practiceAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int position) {
                practiceRv.smoothScrollToPosition(position);
            }
        });
        relaxAdapter.setOnItemFocusListener(new TvPrescriptionSchemeAdapter.OnItemFocusListener() {
            @Override
            public void onItemFocused(int position) {
                relaxRv.smoothScrollToPosition(position);
            }
        });
        practiceRv.setLayoutManager(practiceLayoutManager);
        practiceRv.setHasFixedSize(true);
        practiceRv.setAdapter(practiceAdapter);
        warmupRv.setLayoutManager(warmupLayoutManager);
        warmupRv.setHasFixedSize(true);
        warmupRv.setAdapter(warmupAdapter);
        relaxRv.setLayoutManager(relaxLayoutManager);
        relaxRv.setHasFixedSize(true);
        relaxRv.setAdapter(relaxAdapter);

        if (mainAdapter!=null){
            mainAdapter.getItemCount();
        }
    }

    /**
     * A null or empty map returns at once, which leaves schemeMap and the current display as they
     * were. For example, a map with 3 warmup items, 5 practice items and no relax key hides the
     * relax row and shows a total of 8.
     */
    public void showSchemes(HashMap<String,List<PrescriptionSchemeInfo>> schemes){
        if (schemes==null ||schemes.size()==0) {
            return;
        }
        try {

        schemeMap=schemes;
        setupRecyclerViews();
        int actionCount=0;
        // The keys must match the producer's keys exactly. A missing key gives null, and the
        // matching row is then hidden.
        List<PrescriptionSchemeInfo> warmupList=schemes.get("热身");
        List<PrescriptionSchemeInfo> relaxList=schemes.get("放松");
        List<PrescriptionSchemeInfo> practiceList=schemes.get("练习");
        if (warmupList!=null &&warmupList.size()>0){
            warmupLayout.setVisibility(View.VISIBLE);
            warmupAdapter.setSchemes(warmupList);
            // The label is a middle dot, the count and a counting suffix, so a list of 3 shows
            // "·3个".
            warmupDescTv.setText("·"+warmupList.size()+"个");
            actionCount+=warmupList.size();

        }else{
            warmupLayout.setVisibility(View.GONE);
        }

        if (practiceList!=null &&practiceList.size()>0){
            practiceLayout.setVisibility(View.VISIBLE);
            practiceAdapter.setSchemes(practiceList);
            practiceDescTv.setText("·"+practiceList.size()+"个");
            actionCount+=practiceList.size();
        }else{
            practiceLayout.setVisibility(View.GONE);
        }
        if (relaxList!=null &&relaxList.size()>0){
            relaxLayout.setVisibility(View.VISIBLE);
            relaxAdapter.setSchemes(relaxList);
            relaxDescTv.setText("·"+relaxList.size()+"个");
            actionCount+=relaxList.size();
        }else{
            relaxLayout.setVisibility(View.GONE);
        }
            // The total counts only the rows made visible above, because hidden rows add nothing
            // to actionCount.
            statisticsTv.setText(actionCount+"个动作");

        }catch (Exception ex){
            // Any exception in this block is printed and not rethrown, so a failure partway
            // through can leave some rows updated and others not. Such an exception can come from
            // views that onCreateView has not yet bound.
            ex.printStackTrace();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void handleStateMessage(Message msg) {

    }
    public void showPrescriptionSchemes(List<PrescriptionSchemeInfo> infos){

        if (infos!=null && infos.size()==0){

            return;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view that setupRecyclerViews and showSchemes write to; both rely on this
        // having run first.
        View rootView = inflater.inflate(R.layout.fragment_prescription_scheme, container, false);
        schemeList=(RecyclerView) rootView.findViewById(R.id.rv_prescription_scheme);
        actionCountTv=(TextView) rootView.findViewById(R.id.tv_prescription_action_count_valuet);
        statisticsTv=(TextView) rootView.findViewById(R.id.statistics_tv);
        practiceLayout=(LinearLayout) rootView.findViewById(R.id.ll_practice);
        warmupLayout=(LinearLayout) rootView.findViewById(R.id.ll_warmup);
        relaxLayout=(LinearLayout) rootView.findViewById(R.id.ll_relax);
        warmupDescTv=(TextView) rootView.findViewById(R.id.tv_warmup_desc);
        practiceDescTv=(TextView) rootView.findViewById(R.id.tv_pratice_desc);
        relaxDescTv=(TextView) rootView.findViewById(R.id.tv_relax_desc);
        name1Tv=(TextView) rootView.findViewById(R.id.tv_1_name);
        name2Tv=(TextView) rootView.findViewById(R.id.tv_2_name);
        name3Tv=(TextView) rootView.findViewById(R.id.tv_3_name);

        practiceRv=(RecyclerView) rootView.findViewById(R.id.rv_practice);
        warmupRv=(RecyclerView) rootView.findViewById(R.id.rv_warmup);
        relaxRv=(RecyclerView) rootView.findViewById(R.id.rv_relax);

        return rootView;
    }
}
