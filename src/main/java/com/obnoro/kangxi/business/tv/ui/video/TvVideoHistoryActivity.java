/*
 * Shows the watch history as a three-column grid. initData creates the adapter, loadData attaches
 * it and calls loadHistory to fill it, and every return from another screen fills it again. The
 * history map is read from context-bound storage under a key built from the stored user's id, so
 * only that user's entries appear.
 */
package com.obnoro.kangxi.business.tv.ui.video;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.tv.ui.adapter.TvCourseForumAapter;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.framework.component.storage.StorageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * TV watch history: the lectures of the locally stored per-user history record, newest view date
 * first.
 */
public class TvVideoHistoryActivity extends TvBasicActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private RecyclerView recyclerView;
    private TvCourseForumAapter adapter;

    private void loadHistory() {
        // A UserInfo must already be stored under "userInfo"; its id selects which user's history
        // map is read.
        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        Map<String, LectureInfo> historyRecord = (Map<String, LectureInfo>) StorageManager.getInstance()
                .getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
        List<LectureInfo> lectures = new ArrayList<>();
        // With no stored record, the adapter gets an empty list.
        if (historyRecord != null) {
            lectures.addAll(historyRecord.values());
        }
        // viewtime is "yyyy-MM-dd", so the string order is the date order.
        Collections.sort(lectures, new Comparator<LectureInfo>() {
            @Override
            public int compare(LectureInfo l1, LectureInfo l2) {
                // Putting l2 before l1 gives descending order. String.valueOf turns a null
                // viewtime into "null", which compares greater than any string starting with a
                // digit, so such entries come first.
                return String.valueOf(l2.getViewtime()).compareTo(String.valueOf(l1.getViewtime()));
            }
        });
        // The adapter must already exist. loadData attaches it to the RecyclerView before calling
        // this method.
        adapter.setLectures(lectures, "");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_collect_lecture;
    }

    @Override
    protected void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.back_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = new TvCourseForumAapter(this);
    }

    @Override
    protected void loadData() {
        recyclerView.setAdapter(adapter);
        loadHistory();
    }

    /**
     * The player saves the position into the history record, so the list is read again on return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads on every result, whatever the request or result code.
        loadHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
        }
    }
}
