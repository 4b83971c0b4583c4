/*
 * Lists the user's medication schemes in a RecyclerView and opens MedicationManagerActivity to add
 * or view a scheme. onCreateView finds the views, binds the add button and calls setupList, which
 * creates an empty scheme list and the adapter and asks the RecordRepository for pending schemes.
 * Results come back through handleMessage: 170001014 refills the list, 170001024 removes a deleted
 * scheme by id, 170001022 reloads and 170001025 shows a toast. The schemes list is shared with
 * ItemClickListener, which reads rows by the position held in each view's tag and sends delete
 * requests.
 */
package com.obnoro.kangxi.business.ui.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.data.record.RecordRepository;
import com.obnoro.kangxi.business.model.record.medicinal.MyMedicinalSchemeList;
import com.obnoro.kangxi.business.ui.adapter.medication.MedicationAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.record.medication.MedicationManagerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 我的健康 -》 用药.
 */

public class MedicationFragment extends BasicFragment implements View.OnClickListener {

    /**
     * updateAddButton hides this when some scheme has state 1; deleting a state-1 scheme shows it
     * again.
     */
    private RelativeLayout addButton;
    private RecyclerView recyclerView;
    private MedicationAdapter adapter;
    /**
     * Created in setupList and handed to the adapter through setSchemes, so each change here is
     * followed by an adapter notification.
     */
    private List<MyMedicinalSchemeList> schemes;

    private View rootView;
    private boolean viewCreated;
    private RecordRepository presenter;

    /**
     * create
     */
    public static MedicationFragment newInstance() {
        Bundle args = new Bundle();
        MedicationFragment fragment = new MedicationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MedicationFragment() {
    }

    private void initArguments() {
    }

    private void initViews() {
        addButton = (RelativeLayout) rootView.findViewById(R.id.medication_add_rl);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.medicinal_scheme_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
    }

    // 存在已启用的方案时隐藏新增按钮
    private void updateAddButton() {
        // The loop stops at the first scheme with state 1. If no scheme has that state, the button
        // keeps whatever visibility it had.
        for (MyMedicinalSchemeList scheme : schemes) {
            if (scheme.getState() == 1) {
                addButton.setVisibility(View.GONE);
                break;
            }
        }
    }


    private void bindListeners() {
        addButton.setOnClickListener(this);
    }

    private void setupList() {
        // Created before loadPending, so handleMessage and the click handlers find a non-null list
        // once the view exists.
        schemes = new ArrayList<>();

        // ItemClickListener is an inner class, so it reads this fragment's schemes and presenter
        // directly.
        adapter = new MedicationAdapter(getContext(), new ItemClickListener());
        recyclerView.setAdapter(adapter);
        presenter.loadPending();
    }

    @Override
    protected void initData() {
        presenter = getService(RecordRepository.class);
    }

    @Override
    public void handleMessage(Message msg) {
        // Records whether the removed scheme had state 1, so the add button can reappear after
        // that scheme is deleted.
        boolean isOn = false;
        switch (msg.what) {
            case 170001022:
                presenter.loadPending();
                break;
            case 170001024:
                // msg.obj carries the scheme id that was passed to deleteMedicinalScheme from the
                // swipe delete handler; its current row is looked up, as rows may have moved since.
                int id = (int) msg.obj;
                if (schemes == null) {
                    return;
                }

                // Example: for ids 7, 9, 12 and a result for 9, pos is 1; after removal 7 and 12
                // remain and row 1 is announced as removed. An id not in the list returns with no
                // change.
                int pos = -1;
                for (int i = 0; i < schemes.size(); i++) {
                    if (schemes.get(i).getId() == id) {
                        pos = i;
                        break;
                    }
                }
                if (pos < 0) {
                    return;
                }

                isOn = schemes.get(pos).getState() == 1;
                schemes.remove(pos);
                adapter.notifyItemRemoved(pos);
                // Rows from pos onward have moved up by one, so they are rebound;
                // ItemClickListener reads positions from view tags.
                adapter.notifyItemRangeChanged(pos, schemes.size());

                if (isOn) {
                    addButton.setVisibility(View.VISIBLE);
                }
                break;
            case 170001025:
                showToast("删除失败", 1, null);
                break;
            case 170001014:
                // A null result leaves the current list and adapter untouched.
                if (msg.obj == null) {
                    return;
                }
                // Old rows are cleared and announced before the new ones are added; the adapter
                // then receives this same list object through setSchemes.
                schemes.clear();
                adapter.notifyDataSetChanged();
                schemes.addAll((List<MyMedicinalSchemeList>) msg.obj);
                adapter.setSchemes(schemes);

                updateAddButton();

                break;
        }
    }

    @Override
    public void handleStateMessage(Message msg) {
        if (!viewCreated) {
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.medication_add_rl:
                intent= new Intent(getContext(), MedicationManagerActivity.class);
                break;
            // For this view the first scheme in the list is opened; a null or empty list opens
            // nothing.
            case R.id.active_medicinal_scheme_ll:
                if (schemes == null) {
                    return;
                }

                if (schemes.size() == 0) {
                    return;
                }

                intent = new Intent(getContext(), MedicationManagerActivity.class);
                intent.putExtra("medicinalscheme", schemes.get(0).getId());
                break;
        }

        // Ids not handled above leave intent null, so no activity starts.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /*
     * 创建视图.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medication, container, false);

        initArguments();
        initViews();
        bindListeners();
        setupList();

        viewCreated = true;
        return rootView;
    }

    /**
     * ItemClickListener
     * 1. 方案列表的item点击事件
     * 2. delete
     */
    public class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int pos;
            Intent intent = null;
            switch (view.getId()) {
                case R.id.item_medication_add_rl:
                    intent = new Intent(getContext(), MedicationManagerActivity.class);
                    startActivity(intent);
                    break;
                case R.id.inactive_medicinal_scheme_ll:
                    pos = (int) view.getTag();
                    if (schemes == null) {
                        return;
                    }

                    if (schemes.size() == 0) {
                        return;
                    }

                    intent = new Intent(getContext(), MedicationManagerActivity.class);
                    // The id of the scheme at that position is passed under "medicinalscheme", the
                    // same extra that onClick uses for the first scheme.
                    intent.putExtra("medicinalscheme", schemes.get(pos).getId());
                    startActivity(intent);
                    break;
                case R.id.swipe_menu_ll:
                    if (schemes == null) {
                        return;
                    }

                    if (schemes.size() == 0) {
                        return;
                    }

                    // The view tag holds the adapter position; the scheme's id goes with the
                    // request so the delete result can find its current row.
                    pos = (int) view.getTag();
                    MyMedicinalSchemeList scheme = schemes.get(pos);
                    if (scheme == null) {
                        return;
                    }

                    // When the result arrives, handleMessage's 170001024 case looks up the row
                    // whose id matches and removes it.
                    presenter.deleteMedicinalScheme(scheme.getId(), scheme.getId());
                    break;
            }
        }
    }
}
