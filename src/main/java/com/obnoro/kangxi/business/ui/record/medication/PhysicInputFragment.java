/*
 * Shows one category's medicine entries in a vertical list and lets the user toggle a single
 * selection that is shared with sibling fragments. The constructor receives the category's entries
 * and a selection list owned by the hosting screen. onCreateView inflates the layout, sets up the
 * RecyclerView and then attaches the adapter, which needs the RecyclerView to exist first. Row
 * taps come back through ItemSelectListener, which updates the isSelected flags, the shared
 * selection list and the stored copy under "medicinalselected". State messages hide the loading
 * indicator and show a toast for two specific codes.
 */
package com.obnoro.kangxi.business.ui.record.medication;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.medicinal.MedicinalDirectoryInfo;
import com.obnoro.kangxi.business.ui.adapter.medication.PhysicInputAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.dialog.DialogEditBase;
import com.obnoro.kangxi.business.utils.EditDialogUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.List;

public class PhysicInputFragment extends BasicFragment implements View.OnClickListener {

    private View rootView;

    private RecyclerView recyclerView;

    private PhysicInputAdapter adapter;


    private List<MedicinalDirectoryInfo> directoryList;

    private  List<MedicinalDirectoryInfo> selectedList;

    /**
     * Keeps the given references rather than copies, so every fragment handed the same selection
     * list sees changes made by the others. A null entry list becomes empty so the adapter and the
     * click handler never see null; a null selection list is not replaced.
     */
    public PhysicInputFragment(List<MedicinalDirectoryInfo> list,List<MedicinalDirectoryInfo> data) {
        directoryList = list;
        selectedList = data;
        if(directoryList == null) {
            directoryList = new ArrayList<>();
        }

    }

    /**
     * No-argument form, as used when the framework recreates a fragment: it starts with no entries
     * and its own private selection list, so its selection is not shared with other tabs.
     */
    public PhysicInputFragment() {
        this(null, new ArrayList<MedicinalDirectoryInfo>());
    }

    private void prepareData() {
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.physic_list_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Changes in the adapter's content will not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
    }

    private void initAdapter() {
        adapter = new PhysicInputAdapter(getContext(),new ItemSelectListener());
        recyclerView.setAdapter(adapter);
        // The adapter gets the same list object the click handler indexes into, so a row's tag
        // position maps directly onto directoryList.
        adapter.setItems(directoryList);
    }

    private RecordRepository presenter;

    @Override
    protected void initData() {
        presenter = getService(RecordRepository.class);

    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    public void handleStateMessage(Message message) {
        // The loading indicator is hidden for every message, including codes that return below
        // without a toast.
        hideLoading();
        int code = message.what;
        int textId;
        switch (code) {
            // Two codes map to the success and failure strings; any other code returns with no
            // toast.
            case 170001001:
                textId = R.string.person_information_modify_success;
                break;
            case 170001002:
                textId = R.string.person_information_modify_fail;
                break;
            default:
                return;
        }
        showToast(textId, Toast.LENGTH_LONG, null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pulse_lin_lay:
                String title = getString(R.string.print_doing);
                String message = getString(R.string.print_tip);
                // Opens a number-input dialog anchored on rootView, using the title and message
                // strings read just above.
                EditDialogUtils.showEditDialog(getContext(), title, message, rootView, DialogEditBase.Type.NUMBER);
                break;
            case R.id.save_btn:
                showLoading();

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_physic_input, container, false);
        prepareData();
        initRecyclerView();

        initAdapter();
        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Refreshing rows when this tab becomes visible picks up selection changes made in other tabs
     * that share selectedList. The adapter is null until onCreateView runs, hence the check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && adapter != null) {
            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Handles row taps. The tapped view's tag must hold the row's index in directoryList as an
     * Integer, otherwise the cast fails.
     */
    public class ItemSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.physic_input_root_rl:
                    if(directoryList != null && directoryList.size()>0) {
                        int index = (int) v.getTag();
                        MedicinalDirectoryInfo info = directoryList.get(index);
                        // The flag is toggled before the loop below. Example: A is selected in tab
                        // 1 and the user taps B in tab 2. B becomes true, the loop clears A, and B
                        // is added. If the user taps the selected A again, it toggles to false,
                        // the loop clears it again, and nothing is added, so the selection becomes
                        // empty.
                        info.isSelected = !info.isSelected;
                        // only one item may stay selected across all tabs
                        for (MedicinalDirectoryInfo temp : selectedList) {
                            temp.isSelected = false;
                        }
                        selectedList.clear();
                        if(info.isSelected) {
                            selectedList.add(info);
                        }
                        for (int i = 0;i < directoryList.size();i++) {
                        }
                        adapter.notifyDataSetChanged();
                        // Saves the current selection, which holds at most one entry, under
                        // "medicinalselected" after every tap.
                        StorageManager.getInstance().getStorage().put("medicinalselected",selectedList);
                    }
                    break;

            }
        }
    }

}
