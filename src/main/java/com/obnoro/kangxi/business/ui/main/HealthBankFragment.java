/*
 * Shows the health-bank screen as a RecyclerView driven by HealthBankAdapter. Loads are requested
 * from presenters obtained through getService, and handleStateMessage receives Messages and,
 * according to their what code, passes the payload to the adapter or shows a toast. onCreateView
 * builds the views and registers with the Otto bus, onActivityCreated creates the adapter and
 * starts the first loads, and onDestroyView unregisters. Four boolean flags record which core
 * loads have answered so setActive can retry the rest. lastRefreshTime, in epoch seconds, lets
 * onResume reload after 30 minutes.
 */
package com.obnoro.kangxi.business.ui.main;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.api.HealthContract;
import com.obnoro.kangxi.business.data.person.IndexPresenter;
import com.obnoro.kangxi.business.audio.PracticeLogContract;
import com.obnoro.kangxi.business.model.event.PhysiologyEvent;
import com.obnoro.kangxi.business.model.healthBank.HealthInfo;
import com.obnoro.kangxi.business.model.healthBank.PhysiologicalIndexRecordInfo;
import com.obnoro.kangxi.business.model.person.PersonInfo;
import com.obnoro.kangxi.business.model.person.PersonalDocument;
import com.obnoro.kangxi.business.model.person.PhysiologyInfo;
import com.obnoro.kangxi.business.ui.adapter.HealthBankAdapter;
import com.obnoro.kangxi.business.ui.basic.BasicFragment;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.BusHolder;

import java.util.Date;
import java.util.List;

public class HealthBankFragment extends BasicFragment {

    protected String TAG = "HealthBankFragment";

    private RecyclerView recyclerView;
    private HealthBankAdapter healthBankAdapter;
    private HealthContract healthBankPresenter;
    private IndexPresenter indexPresenter;
    private PracticeLogContract physiologyPresenter;
    private SwipeRefreshLayout refreshLayout;
    private HeaderView headerView;

    private void initViews(View view) {
        headerView = (HeaderView) view.findViewById(R.id.heade_view);
        headerView.titleView.setText(getResources().getString(R.string.navigation_bank));
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        // Tells the RecyclerView that adapter changes never alter its own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);

        //初始化刷新控件
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull only re-requests the summary. The spinner stops when the next message of
                // any code reaches handleStateMessage, because that method clears refreshing
                // before its switch.
                healthBankPresenter.loadSummary();
            }
        });
    }

    /**
     * Epoch seconds of the last overview reload. loadData, the two codes 50001042 and 50001043 in
     * handleStateMessage, and onResume all set it, and only onResume's 30-minute check reads it.
     */
    private long lastRefreshTime;

    //加载数据
    private void loadData() {
        healthBankPresenter.loadHealthOverview();
        indexPresenter.loadPhysiologyInfo();
        indexPresenter.loadPersonInfo();
        healthBankPresenter.loadSummary();
        // Each key asks for today's record of one indicator, so five separate requests go out, one
        // per key.
        healthBankPresenter.loadTodayPhysioRecord("oto_heart_rate");
        healthBankPresenter.loadTodayPhysioRecord("oto_blood_pressure");
        healthBankPresenter.loadTodayPhysioRecord("oto_gi");
        healthBankPresenter.loadTodayPhysioRecord("oto_tg");
        healthBankPresenter.loadTodayPhysioRecord("oto_bmi");

        // Dividing milliseconds by 1000 gives seconds, the unit of onResume's 30 * 60 threshold;
        // for example, 1,700,000,000,123 ms becomes 1,700,000,000.
        lastRefreshTime = new Date().getTime() / 1000;
    }

    @Override
    protected void initData() {
        // initViews' refresh listener, loadData, setActive and onResume all dereference
        // healthBankPresenter with no null check, so this lookup must happen before any of them
        // runs.
        healthBankPresenter = getService(HealthContract.class);
        indexPresenter = getService(IndexPresenter.class);
        physiologyPresenter = getService(PracticeLogContract.class);
    }

    @Override
    public void handleStateMessage(Message msg) {
        // Every message, even one whose code the switch ignores, stops the spinner and hides the
        // loading overlay that onDataSaved shows. refreshLayout is null-checked in case a message
        // arrives before onCreateView.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        hideLoading();
        switch (msg.what) {
            case 60001001:
                // msg.obj is cast with no null or type check; the flag set after it stops
                // setActive from requesting the overview again.
                HealthInfo health = (HealthInfo) msg.obj;
                healthBankAdapter.setHealthInfo(health);
                healthInfoLoaded = true;
                break;
            case 60001010:
                List list = (List) msg.obj;
                // The List here replaces the adapter's index records, while code 60001016 updates
                // records and 60001014 merges them.
                healthBankAdapter.setIndexRecords(list);
                indexListLoaded = true;
                break;
            case 60001016:
                List records = (List) msg.obj;
                healthBankAdapter.updateIndexRecord(records);
                String tipSuccess;
                // The # in the string resource is replaced by the first record's title; with a
                // null or empty list the adapter's getTitle supplies the name instead.
                if (records != null && records.size() > 0) {
                    tipSuccess = new String(getResources().getString(R.string.physiological_today_record_save_success).replace("#", ((PhysiologicalIndexRecordInfo) records.get(0)).getTitle()));
                    showToast(tipSuccess, 1, null);
                } else {
                    tipSuccess = new String(getResources().getString(R.string.physiological_today_record_save_success).replace("#", healthBankAdapter.getTitle()));
                    showToast(tipSuccess, 1, null);
                }
                break;
            case 60001014:
                List mergeList = (List) msg.obj;
                healthBankAdapter.mergeRecords(mergeList);
                break;
            // These codes get no handling beyond the spinner and overlay cleanup done before the
            // switch.
            case 60001002:
            case 60001011:
            case 60001015:
            case 90001005:
                break;
            case 60001017:
                // msg.obj is not read here, so the name put in place of # always comes from the
                // adapter's getTitle.
                String tipFail = new String(getResources().getString(R.string.physiological_today_record_save_fail).replace("#", healthBankAdapter.getTitle()));
                showToast(tipFail, 1, null);
                break;
            case 90001001:
                if (msg.obj != null) {
                    PersonInfo pinfo = (PersonInfo) msg.obj;
                    healthBankAdapter.setPersonInfo(pinfo);
                }
                // The flag is set even when obj is null, so an empty answer still counts as loaded
                // and setActive will not retry it; physiologyLoaded below works the same way.
                personInfoLoaded = true;
                break;
            case 90001002:
                showToast(R.string.not_person_info, 1, null);
                break;
            case 90001004:
                if (msg.obj != null) {
                    PhysiologyInfo physiologyInfo = (PhysiologyInfo) msg.obj;
                    healthBankAdapter.setPhysiologyInfo(physiologyInfo);
                }
                physiologyLoaded = true;
                break;
            // Either code reloads only the overview and restarts the 30-minute window, so an
            // onResume within that window skips its full reload.
            case 50001042:
            case 50001043:
                healthBankPresenter.loadHealthOverview();
                lastRefreshTime = new Date().getTime() / 1000;
                break;
            case 90001007:
                // A null payload leaves the adapter's current document unchanged; the hint case
                // below does the same.
                if (msg.obj != null) {
                    PersonalDocument personalDocument = (PersonalDocument) msg.obj;
                    healthBankAdapter.setPersonalDocument(personalDocument);
                }
                break;
            case 90001011:
                if (msg.obj != null) {
                    String hint = (String) msg.obj;
                    healthBankAdapter.setHint(hint);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void setActive() {
        super.setActive();
        // Each flag becomes true only when its success code arrives, so setActive retries just the
        // loads still outstanding. indexListLoaded
        // triggers the summary.
        if (!healthInfoLoaded) {
            healthBankPresenter.loadHealthOverview();
        }
        if (!physiologyLoaded) {
            indexPresenter.loadPhysiologyInfo();
        }
        if (!personInfoLoaded) {
            indexPresenter.loadPersonInfo();
        }
        // Unlike loadData, setActive never re-requests today's per-indicator records.
        if (!indexListLoaded) {
            healthBankPresenter.loadSummary();
        }
    }


    @Subscribe
    public void getPhysiologyChangeInfo(PhysiologyEvent event) {
        // Otto calls this for each posted PhysiologyEvent while the fragment is registered. The
        // adapter check covers events arriving after onCreateView registers but before
        // onActivityCreated creates the adapter.
        if (event != null && event.getPhysiologyInfo() != null) {
            if (healthBankAdapter != null) {
                healthBankAdapter.setPhysiologyInfo(event.getPhysiologyInfo());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter receives the same healthBankPresenter, so initData must already have run. In
        // the listener, a save shows the overlay that the next handleStateMessage hides, and
        // errors become toasts.
        healthBankAdapter = new HealthBankAdapter(getActivity(), healthBankPresenter, new HealthBankAdapter.Listener() {

            @Override
            public void onDataSaved() {
                showLoading();
            }

            @Override
            public void onViewShown(View view) {
            }

            @Override
            public void onError(String errorMsg) {
                showToast(errorMsg, 1, null);
            }
        });
        recyclerView.setAdapter(healthBankAdapter);

        // loadData runs only after the adapter is attached, because handleStateMessage writes to
        // healthBankAdapter without a null check.
        loadData();
    }

    /**
     * All four flags start false and only handleStateMessage sets them to true. Nothing in this
     * class clears them, so each flag stays true once its load has answered.
     */
    boolean healthInfoLoaded = false;
    boolean personInfoLoaded = false;
    boolean physiologyLoaded = false;
    boolean indexListLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_healthblank, container, false);
        initViews(view);
        // Registering here and unregistering in onDestroyView ties bus delivery to the view's
        // lifetime, so a recreated view registers again after the old one has unregistered.
        BusHolder.getBus().register(this);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusHolder.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only reloads while the network is available. Because lastRefreshTime starts at 0, a resume before
        // loadData has run would pass the check.
        if (networkAvailable) {
            long now = new Date().getTime() / 1000;
            // 距上次刷新超过30分钟时重新加载
            if (now - lastRefreshTime >= 30 * 60) {
                // Unlike loadData, this path does not call loadPhysiologyInfo or loadPersonInfo.
                healthBankPresenter.loadHealthOverview();
                lastRefreshTime = now;
                healthBankPresenter.loadSummary();
                healthBankPresenter.loadTodayPhysioRecord("oto_heart_rate");
                healthBankPresenter.loadTodayPhysioRecord("oto_blood_pressure");
                healthBankPresenter.loadTodayPhysioRecord("oto_gi");
                healthBankPresenter.loadTodayPhysioRecord("oto_tg");
                healthBankPresenter.loadTodayPhysioRecord("oto_bmi");

            }
        }
    }
}
