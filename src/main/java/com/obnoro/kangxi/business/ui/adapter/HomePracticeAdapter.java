/*
 * Backs a home-page RecyclerView of MyPracticeInfo practice entries, showing the whole list given
 * to setItems or only its first five entries when it is longer and showAll is false. Tapping a row
 * opens PracticeDetailActivity. Long-pressing a type "1" entry opens a popup that pins or unpins
 * it, with at most three pinned entries among the shown rows. Confirming flips placedTop, re-sorts
 * both lists with PracticeComparator, redraws the list and notifies OnPracticeTopListener. Row
 * positions travel from onBindViewHolder to the click and long-press handlers as view tags.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.homePage.MyPracticeInfo;
import com.obnoro.kangxi.business.ui.courses.practice.PracticeDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomePracticeAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Holds the caller's list by reference, so the sort after a pin change reorders that list in
     * place.
     */
    private List<MyPracticeInfo> sourceList;
    /**
     * The rows actually bound: all of sourceList, or its first maxCount entries when that list is
     * longer and showAll is false. Positions and tags index this list.
     */
    private List<MyPracticeInfo> displayList;
    private int maxCount = 5;
    /**
     * Upper bound on pinned type "1" rows among those displayed, enforced only when pinning
     * through a long press.
     */
    private int maxTopCount = 3;
    private boolean showAll;
    private OnPracticeTopListener listener;
    /**
     * Stored so the popup's own click handler can dismiss it. Each showPopup call overwrites it.
     */
    private PopupWindow popupWindow;

    public HomePracticeAdapter(Context context, OnPracticeTopListener listener) {
        this.context = context;
        this.sourceList = new ArrayList<>();
        this.displayList = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Counts displayed type "1" entries whose placedTop is "1". Rows beyond maxCount are ignored,
     * so they never block a new pin.
     */
    private int countTopItems() {
        int count = 0;
        for (MyPracticeInfo item : displayList) {
            if ("1".equals(item.getType())) {
                // 通联课程
                if ("1".equals(item.getPlacedTop())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Places the popup centred on the anchor horizontally and above it. Example: anchor x 40,
     * width 200, popup width 120 gives popX 40+100-60 = 80. Anchor y 300, height 60, popup height
     * 50 gives popY 300+20-50 = 270, so the popup overlaps the top third of the anchor.
     */
    private void showPopup(View anchorPoint, final MyPracticeInfo item, final boolean isTop) {
        int[] location = new int[2];
        anchorPoint.getLocationOnScreen(location);
        int anchorWidth = anchorPoint.getWidth();
        int anchorHeight = anchorPoint.getHeight();
        int popWidth = (int) context.getResources().getDimension(R.dimen.home_page_pop_width);
        int popHeight = (int) context.getResources().getDimension(R.dimen.home_page_pop_height);
        int popX = location[0] + anchorWidth / 2 - popWidth / 2;
        int popY = location[1] + anchorHeight / 3 - popHeight;
        View popView = LayoutInflater.from(context).inflate(R.layout.home_page_popup_layout, null);
        // An already pinned item (isTop) gets the cancel-pin text. An unpinned one gets the pin
        // text.
        int descRes = R.string.top_desc;
        if (isTop) {
            descRes = R.string.cancel_top_desc;
        }
        TextView popTv = (TextView) popView.findViewById(R.id.pop_tv);
        popTv.setText(descRes);
        popupWindow = new PopupWindow(popView, popWidth, popHeight, true);//显示内容，宽度，高度；
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag and re-sorts both lists so pinned rows lead their type group.
                // displayList keeps the same members in a new order, because it is not rebuilt
                // from sourceList here.
                item.setPlacedTop(isTop ? "0" : "1");
                PracticeComparator comparator = new PracticeComparator();
                Collections.sort(sourceList, comparator);
                Collections.sort(displayList, comparator);
                notifyDataSetChanged();
                // Called without a null check, so a non-null listener must be supplied to the
                // constructor before a popup can be confirmed.
                listener.onPlacedTopChanged(item);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        // With a transparent background set, the outside-touchable flag lets a tap outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(anchorPoint, Gravity.TOP | Gravity.LEFT, popX, popY);
    }

    /**
     * Null input leaves the rows as they were but still redraws. Example: with maxCount 5, an
     * 8-item list shows items 0 to 4, and a 3-item list shows all three.
     */
    public void setItems(List<MyPracticeInfo> list) {
        if (null != list) {
            this.sourceList = list;
            displayList.clear();
            if (showAll || sourceList.size() <= maxCount) {
                displayList.addAll(sourceList);
            } else {
                for (int i = 0; i < maxCount; i++) {
                    displayList.add(sourceList.get(i));
                }
            }
        }
        notifyDataSetChanged();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(context).inflate(R.layout.item_home_page_practice, parent, false);
        return new PracticeViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyPracticeInfo item = displayList.get(position);
        if (null != item) {
            final PracticeViewHolder practiceHolder = (PracticeViewHolder) holder;

            // Rewritten on each bind because recycled holders carry stale positions. Both handlers
            // use this tag to look up displayList.
            practiceHolder.itemView.setTag(position);
            practiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    MyPracticeInfo courseInfo = displayList.get(position);

                    Intent intent = new Intent(context, PracticeDetailActivity.class);
                    // Passes 1 for type "1" entries and 0 otherwise, under the key intent_sign_up.
                    intent.putExtra("intent_sign_up", "1".equals(courseInfo.getType()) ? 1 : 0);
                    intent.putExtra("intent_course_id", courseInfo.getId());
                    intent.putExtra("intent_course_title", courseInfo.getTitle());
                    intent.putExtra("intent_course_cover_image", courseInfo.getCoverImage());
                    context.startActivity(intent);
                }
            });
            practiceHolder.itemView.setOnLongClickListener(new PracticeLongClickListener());
            // Any pinned entry gets the highlighted background, whatever its type.
            int topRes = R.drawable.home_small_item_bg;
            if ("1".equals(item.getPlacedTop())) {
                topRes = R.drawable.home_practice_top_bg;
            }
            practiceHolder.layout.setBackgroundResource(topRes);
            practiceHolder.nameText.setText(item.getTitle());

            // 通联课程显示练习周数，非通联课程显示参与人数
            if ("1".equals(item.getType())) {
                // Type "1" rows hide the participant line and show weeknum and score, each capped
                // at 9999 (for example 10500 shows as 9999).
                practiceHolder.joinNumText.setVisibility(View.GONE);
                practiceHolder.recommendedText.setVisibility(View.GONE);
                long weeknum = item.getWeeknum();
                if (weeknum > 9999) {
                    weeknum = 9999;
                }
                practiceHolder.weekNumText.setText(String.valueOf(weeknum));
                long score = item.getScore();
                if (score > 9999) {
                    score = 9999;
                }
                practiceHolder.scoreText.setText(String.valueOf(score));
                practiceHolder.weekNumDescText.setVisibility(View.VISIBLE);
                practiceHolder.weekNumText.setVisibility(View.VISIBLE);
                practiceHolder.weekNumUnitText.setVisibility(View.VISIBLE);
                practiceHolder.rightLayout.setVisibility(View.VISIBLE);
            } else {
                // Non type "1" rows hide the week labels and right-hand block, then show
                // participants followed by a suffix string and the recommended mark.
                practiceHolder.weekNumDescText.setVisibility(View.GONE);
                practiceHolder.weekNumText.setVisibility(View.GONE);
                practiceHolder.weekNumUnitText.setVisibility(View.GONE);
                practiceHolder.rightLayout.setVisibility(View.GONE);
                practiceHolder.joinNumText.setText(item.getParticipants() + context.getString(R.string.join_num_desc));
                practiceHolder.joinNumText.setVisibility(View.VISIBLE);
                practiceHolder.recommendedText.setVisibility(View.VISIBLE);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return (displayList == null) ? 0 : displayList.size();
    }

    public interface OnPracticeTopListener {
        void onPlacedTopChanged(MyPracticeInfo info);
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public RelativeLayout leftLayout;
        public RelativeLayout rightLayout;
        private TextView nameText;
        private TextView weekNumDescText;
        private TextView weekNumText;
        private TextView weekNumUnitText;
        private TextView joinNumText;
        private TextView recommendedText;
        private TextView scoreText;

        public PracticeViewHolder(View v) {
            super(v);
            layout = (LinearLayout) v.findViewById(R.id.home_practice_layout);
            leftLayout = (RelativeLayout) v.findViewById(R.id.left_layout);
            rightLayout = (RelativeLayout) v.findViewById(R.id.right_layout);
            nameText = (TextView) v.findViewById(R.id.name_tv);
            weekNumDescText = (TextView) v.findViewById(R.id.week_num_desc_tv);
            weekNumText = (TextView) v.findViewById(R.id.week_num_tv);
            weekNumUnitText = (TextView) v.findViewById(R.id.week_num_unit_tv);
            joinNumText = (TextView) v.findViewById(R.id.join_num_tv);
            recommendedText = (TextView) v.findViewById(R.id.recommended_mark_tv);
            scoreText = (TextView) v.findViewById(R.id.score_tv);
        }
    }

    /**
     * Sorts by type ascending, with a null type counting as "2". The type result is negated after
     * comparing right-hand against left-hand. Within type "1", pinned ("1") sorts before unpinned,
     * then practiceDate is compared as a string in descending order, with a missing date counting
     * as empty and so placed last, then id ascending. Other types sort by participants,
     * descending, and equal counts return 0.
     */
    class PracticeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            int result = 0;

            MyPracticeInfo i1 = (MyPracticeInfo) lhs;
            MyPracticeInfo i2 = (MyPracticeInfo) rhs;

            String type1 = i2.getType() == null ? "2" : i2.getType();
            String type2 = i1.getType() == null ? "2" : i1.getType();
            result = type1.compareTo(type2);
            if (result != 0) {
                return 0 - result;
            }

            if ("1".equals(i1.getType())) {
                // 通联课程根据置顶状态、练习日期和编号排列
                String placedTop1 = i2.getPlacedTop() == null ? "0" : i2.getPlacedTop();
                String placedTop2 = i1.getPlacedTop() == null ? "0" : i1.getPlacedTop();
                result = placedTop1.compareTo(placedTop2);
                if (result != 0) {
                    return result;
                }
                String practiceTime1 = (i2.getPracticeDate() == null) ? "" : i2.getPracticeDate();
                String practiceTime2 = (i1.getPracticeDate() == null) ? "" : i1.getPracticeDate();
                result = practiceTime1.compareTo(practiceTime2);
                if (result != 0) {
                    return result;
                }
                // The final tie-break gives equal-date type "1" entries a stable order by
                // ascending id. Example: ids 7 and 12 give -5, so 7 comes first.
                return i1.getId() - i2.getId();
            } else {
                if (i1.getParticipants() == i2.getParticipants()) {
                    return 0;
                } else if (i2.getParticipants() > i1.getParticipants()) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }

    /**
     * Only type "1" entries react. A pinned one always gets the unpin popup. An unpinned one gets
     * the pin popup only while countTopItems is below maxTopCount. Otherwise it returns false and
     * shows nothing, for example when three shown rows are already pinned.
     */
    class PracticeLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Reads the tag set on itemView in onBindViewHolder, which is the view this listener
            // is attached to.
            int position = (int) v.getTag();

            MyPracticeInfo item = displayList.get(position);
            if ("1".equals(item.getType())) {
                // 通联课程
                if ("1".equals(item.getPlacedTop())) {
                    showPopup(v, item, true);
                    return true;
                } else if (countTopItems() < maxTopCount) {
                    showPopup(v, item, false);
                    return true;
                }
            }

            return false;
        }
    }
}
