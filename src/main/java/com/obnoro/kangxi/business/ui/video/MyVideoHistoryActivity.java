/*
 * Shows the signed-in user's locally stored watch history in an expandable list grouped by viewing
 * date, with an edit mode for selecting and deleting entries. loadHistory reads the per-user
 * history map from storage and rebuilds groupTitles and childItems, parallel lists that the
 * adapter reads by index. It runs at start, after returning from a detail screen, and after a
 * deletion. Row checkboxes and toggleAllSelected fill the activity's selectedIds map. The delete
 * click removes those ids from the stored map and writes it back. Tapping a row opens
 * ForumDetailActivity with that lecture's saved position.
 */
package com.obnoro.kangxi.business.ui.video;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.courses.LectureInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.ui.courses.ForumDetailActivity;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MyVideoHistoryActivity extends BasicActivity implements View.OnClickListener {

    private HeaderView headerView;
    private ExpandableListView listView;
    private MyVideoHistoryActivity.HistoryExpandableAdapter adapter;
    /**
     * groupTitles.get(i) is the header of the group whose rows are childItems.get(i); both lists
     * are cleared and refilled in place, never replaced.
     */
    private List<String> groupTitles = new ArrayList<>();
    private List<List<LectureInfo>> childItems = new ArrayList<>();
    private Context activityContext = MyVideoHistoryActivity.this;
    private HashSet<String> expandedGroups;
    private LinearLayout operatorLayout;
    private TextView allChooseText;
    private TextView allDeleteText;
    /**
     * Keyed and valued by the lecture id as a string. It holds both the checked rows and the set
     * the delete click removes.
     */
    private Map<String, String> selectedIds = new HashMap<>();

    /**
     * Called from initData after the adapter is set. Returning false from the group click keeps
     * the default expand and collapse behavior.
     */
    private void setupListeners() {
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                expandedGroups = new HashSet<>();
            }
        });

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                // Positions index straight into childItems, so the lists must match what the
                // adapter showed.
                LectureInfo lectureInfo = childItems.get(groupPosition).get(childPosition);

                Intent intent = new Intent(getBaseContext(), ForumDetailActivity.class);
                intent.putExtra("id", lectureInfo.getId());
                intent.putExtra("title", lectureInfo.getTitle());
                intent.putExtra("cover", lectureInfo.getCover());
                intent.putExtra("movementType", lectureInfo.getDirectoryid());
                intent.putExtra("currentTime", lectureInfo.getCurrenttime());
                // onActivityResult ignores this request code and reloads the history on any
                // return.
                startActivityForResult(intent, 200);
                return false;
            }
        });
    }

    /**
     * Clears both lists, then builds a label-to-date map. Entries viewed today get one label,
     * entries with a daysBetween result of 1 get another, and every other date labels itself. Each
     * label then collects every entry whose view time equals its date. Group order follows HashMap
     * key iteration, not date order.
     */
    private void loadHistory() {
        if (!groupTitles.isEmpty()) {
            groupTitles.clear();
        }
        if (!childItems.isEmpty()) {
            childItems.clear();
        }

        Map<String, String> dateDifferencesMap = new HashMap<>();

        UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
        // A missing history map is treated as empty, leaving no groups.
        Map<String, LectureInfo> historyRecord = (Map<String, LectureInfo>) StorageManager.getInstance().getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
        if (historyRecord == null) {
            historyRecord = new HashMap<>();
        }

        Log.e("XXXX11", new Gson().toJson(historyRecord));
        Log.e("XXXX22", groupTitles.size() + "===" + childItems.size());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (LectureInfo lectureInfo : historyRecord.values()) {
            // The comparison is between strings, so only view times stored in yyyy-MM-dd form can
            // match today.
            if (lectureInfo.getViewtime().equals(simpleDateFormat.format(new Date()))) {
                dateDifferencesMap.put("今天", lectureInfo.getViewtime());
            } else if (DateUtils.daysBetween(lectureInfo.getViewtime(), simpleDateFormat.format(new Date())) == 1) {
                dateDifferencesMap.put("昨天", lectureInfo.getViewtime());
            } else {
                dateDifferencesMap.put(lectureInfo.getViewtime(), lectureInfo.getViewtime());
            }
        }

        // Second pass: for each group, scans the whole history again and keeps entries whose view
        // time equals that group's date.
        for (String title : dateDifferencesMap.keySet()) {
            groupTitles.add(title);

            String key = dateDifferencesMap.get(title);
            List<LectureInfo> childList = new ArrayList<>();
            for (LectureInfo lectureInfo : historyRecord.values()) {
                if (key.equals(lectureInfo.getViewtime())) {
                    childList.add(lectureInfo);
                }
            }
            childItems.add(childList);
        }
        Log.e("XXXX11==", new Gson().toJson(historyRecord));
        Log.e("XXXX22==", groupTitles.size() + "===" + childItems.size());
    }

    @Override
    protected void initData() {
        headerView.titleView.setText("观看历史");

        loadHistory();
        headerView.rightText.setText("编辑");
        adapter = new MyVideoHistoryActivity.HistoryExpandableAdapter();

        listView.setAdapter(adapter);
        for(int i = 0; i < groupTitles.size(); i++) {
            listView.expandGroup(i);
        }
        setupListeners();
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Toggles edit mode. It clears the selection and the all-selected flag, flips checkbox
        // display, and swaps the header label and operator bar according to the bar's current
        // visibility.
        headerView.rightBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.clear();
                adapter.allSelected = false;
                if (adapter.editMode) {
                    adapter.editMode = false;
                } else {
                    adapter.editMode = true;
                }
                adapter.notifyDataSetChanged();

                if (operatorLayout.getVisibility() == View.VISIBLE) {
                    headerView.rightButton.setText("编辑");
                    operatorLayout.setVisibility(View.INVISIBLE);
                } else {
                    headerView.rightButton.setText("取消");
                    operatorLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        allChooseText.setOnClickListener(this);
        allDeleteText.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forum_history;
    }

    @Override
    protected void findViews() {
        listView = (ExpandableListView)findViewById(R.id.exlistview);
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        headerView.backLayout.setVisibility(View.VISIBLE);
        headerView.rightBtnLayout.setVisibility(View.VISIBLE);
        headerView.rightButton.setText("编辑");

        operatorLayout = (LinearLayout)findViewById(R.id.operator_layout);
        allChooseText = (TextView)findViewById(R.id.all_choose_txt);
        allDeleteText = (TextView)findViewById(R.id.all_delete_txt);
    }

    @Override
    protected void initPresenter() {
    }

    /**
     * Reloads from storage and redraws on any result, whatever the request or result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadHistory();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_choose_txt:
                adapter.toggleAllSelected();
                break;
            case R.id.all_delete_txt:

                // Each selected id is removed from the stored map, and the map is written back
                // under the same per-user key. Removal only matches where the map's keys are
                // lecture ids in the same string form. An empty selection writes the map back
                // unchanged.
                UserInfo userInfo = (UserInfo) StorageManager.getInstance().getStorage().get("userInfo");
                Map<String, LectureInfo> historyRecord = (Map<String, LectureInfo>) StorageManager.getInstance().getStorage(getBaseContext()).get("lecture_history_record_" + userInfo.getId());
                for (String currentId : selectedIds.values()) {
                    historyRecord.remove(currentId);
                }

                StorageManager.getInstance().getStorage(getBaseContext()).put("lecture_history_record_" + userInfo.getId(), (Serializable) historyRecord);
                loadHistory();
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * Caches the group header's text view in the row's tag so recycled rows skip the lookup.
     */
    private class GroupViewHolder {
        TextView titleText;
    }

    /**
     * Caches a child row's views in its tag; getChildView fills them for each bound lecture.
     */
    public class ChildViewHolder
    {
        CheckBox checkBox;
        private TextView titleText;
        private TextView progressText;
        private ImageView coverImage;
    }

    /**
     * Reads the outer activity's lists and selectedIds directly rather than keeping copies.
     * editMode controls checkbox visibility, and allSelected tracks the select-all toggle.
     */
    private class HistoryExpandableAdapter extends BaseExpandableListAdapter {

        private boolean editMode;
        private boolean allSelected = false;

        /**
         * Selecting puts the id of every row in every group into selectedIds; deselecting leaves
         * the map empty. For example, two groups of 2 and 3 rows give 5 entries.
         */
        public void toggleAllSelected() {
            allSelected = !allSelected;
            selectedIds.clear();
            if (allSelected) {
                for (List<LectureInfo> group : childItems) {
                    for (LectureInfo info : group) {
                        selectedIds.put("" + info.getId(), "" + info.getId());
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childItems.get(groupPosition).get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are positions within the group, and group ids are group positions.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            MyVideoHistoryActivity.ChildViewHolder holder;
            if (convertView == null) {
                holder = new MyVideoHistoryActivity.ChildViewHolder();
                convertView = View.inflate(activityContext, R.layout.adapter_health_care_course_list4,
                        null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.id_checkbox);
                holder.titleText = (TextView)convertView.findViewById(R.id.textView2);
                holder.coverImage = (ImageView)convertView.findViewById(R.id.img_pic);
                holder.progressText = (TextView)convertView.findViewById(R.id.textView6);
                convertView.setTag(holder);
            } else {
                holder = (MyVideoHistoryActivity.ChildViewHolder) convertView.getTag();
            }

            final LectureInfo lectureInfo = childItems.get(groupPosition).get(childPosition);
            holder.titleText.setText(StringUtils.isEmpty(lectureInfo.getTitle()) ? "" : lectureInfo.getTitle());

            // Progress percent is currenttime × 100 / duration as a float, formatted with two
            // decimals: 30 of 120 gives 25.0, shown as "25.00". Values under 1 drop the leading
            // zero, so 0.5 shows as ".50".
            float result = lectureInfo.getCurrenttime() * 100.0F / lectureInfo.getDuration();
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String percentText = decimalFormat.format(result);
            holder.progressText.setText("已看至 "+ percentText + "%");

            // An empty cover is replaced with "-" because Picasso rejects an empty path; the
            // placeholder shows until the image loads.
            String cover = StringUtils.isEmpty(lectureInfo.getCover()) ? "-" : lectureInfo.getCover();
            Picasso.with(getBaseContext()).load(cover).placeholder(R.mipmap.ic_default2).into(holder.coverImage);

            // The listener is set before setChecked below, which only restores the stored selection.
            // Recycled rows get a fresh listener bound to the current lecture.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.put("" + lectureInfo.getId(), "" + lectureInfo.getId());
                    } else {
                        selectedIds.remove("" + lectureInfo.getId());
                    }
                }
            });

            if (editMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // In edit mode each row's check follows selectedIds. Outside it the box is hidden
                // but keeps its space.
                holder.checkBox.setChecked(selectedIds.containsKey("" + lectureInfo.getId()));
            } else {
                holder.checkBox.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childItems.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groupTitles.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if(convertView == null) {
                holder = new GroupViewHolder();
                convertView = View.inflate(activityContext, R.layout.expand_item_group, null);
                holder.titleText = (TextView) convertView.findViewById(R.id.id_group_text);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // The header shows the label built in loadHistory: today's label, yesterday's label or
            // the raw date.
            holder.titleText.setText(groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
