/*
 * Shows the user's friends one row each, with avatar, display name, phone, three blood-sugar
 * figures, sex and age. The list is owned here and changed through setItems, addItems and
 * removeItem, each of which redraws the whole list. Each row's head block stores the friend's id,
 * name, ranking and position as view tags for the shared head click listener. Long-pressing the
 * row or its head sends the friend and current position to the same listener's menu callback, and
 * the listener is also told when a removal leaves the list empty.
 */
package com.obnoro.kangxi.business.ui.adapter.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.ui.basic.view.DecimalEditText;
import com.obnoro.kangxi.business.ui.friend.FriendCircleActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲友列表: 头像, 备注名, 电话和几项健康数据; 点击头部打开亲友的健康银行, 长按打开删除/修改备注菜单
 */
public class FriendDetailAdapter extends RecyclerView.Adapter<FriendDetailAdapter.FriendViewHolder> {

    private Context mContext;
    /**
     * One object from the hosting screen receives head clicks, long-press menu requests and the
     * empty-list signal.
     */
    private FriendCircleActivity.FriendHeadClickListener listener;
    private List<FriendDetailInfo> friends;

    public FriendDetailAdapter(Context context, FriendCircleActivity.FriendHeadClickListener listener) {
        this.mContext = context;
        this.listener = listener;
        friends = new ArrayList<FriendDetailInfo>();
    }

    /**
     * 删除一项, 删空后显示空视图
     */
    public void removeItem(int position) {
        // The size check only guards an empty list; position must still be a valid index.
        // showEmptyView is called whenever the list is empty afterwards, including when it was
        // already empty.
        if (friends.size() > 0) {
            friends.remove(position);
        }
        // 全部重绘, 使各行的位置tag与新位置一致
        notifyDataSetChanged();
        if (friends.size() == 0) {
            listener.showEmptyView();
        }
    }

    /**
     * 添加更多
     */
    public void addItems(List<FriendDetailInfo> list) {
        // Appends in arrival order. A null or empty page causes no redraw.
        if (list != null && list.size() > 0) {
            friends.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 重新填充列表
     */
    public void setItems(List<FriendDetailInfo> list) {
        // Unlike addItems, this always redraws. A null list yields an empty list without calling
        // showEmptyView.
        friends.clear();
        if (list != null) {
            friends.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_circle_member_details, parent, false);
        return new FriendViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, int i) {
        // A null entry returns early, so the row's views are not updated for it.
        FriendDetailInfo info = friends.get(i);
        if (info == null) {
            return;
        }
        ((StringUtils.isEmpty(info.getAvatar())) ? Picasso.with(mContext).load(R.mipmap.default_avatar) : Picasso.with(mContext).load(info.getAvatar()).error(R.mipmap.default_avatar))
                .into(holder.avatarView);
        // 备注名优先, 没有备注时显示本人的名字
        String nameRemark = info.getFriendRename();
        if (StringUtils.isEmpty(nameRemark)) nameRemark = info.getName();
        holder.nameView.setText("" + nameRemark);
        holder.phoneView.setText("" + info.getPhone());
        // A negative figure means no data and shows the none text. Otherwise the value is passed
        // as a string to DecimalEditText.formatDecimal with 4 and 2.
        holder.bloodSugarView.setText(mContext.getResources().getString(R.string.health_bank_nullgi) + "：" + (info.getGi() < 0 ? "无" : DecimalEditText.formatDecimal(String.valueOf(info.getGi()), 4, 2)));
        holder.noMealSugarView.setText("三餐血糖平均：" + (info.getThreemealsGiAvg() < 0 ? "无" : DecimalEditText.formatDecimal(String.valueOf(info.getThreemealsGiAvg()), 4, 2)));
        holder.afterMealSugarView.setText("运动降糖：" + (info.getGiDecreasedProportion() < 0 ? "无" : DecimalEditText.formatDecimal(String.valueOf(info.getGiDecreasedProportion()), 4, 2)));
        // Sex code 1 shows the man label and any other code shows the woman label. An empty age
        // string shows the none text; any other age gets a years suffix.
        holder.sexView.setText(info.getSex() == 1 ? mContext.getResources().getString(R.string.health_bank_man) : mContext.getResources().getString(R.string.health_bank_woman));
        holder.ageView.setText("".equals(info.getAge()) ? "无" : info.getAge() + "岁");
        // 点击头部时监听器从tag中取得亲友的id, 名称和排名
        holder.headLayout.setTag(R.id.friend_id, info.getId());
        // The name tag is read back from the name view, so it carries the same remark-or-name text
        // the row displays.
        holder.headLayout.setTag(R.id.friend_name, holder.nameView.getText().toString());
        holder.headLayout.setTag(R.id.friend_ranking, info.getRanking());
        holder.headLayout.setTag(R.id.friend_postion, i);
        // The root tag holds the position at bind time. The long-press listener below does not
        // read it; it asks getAdapterPosition instead, which follows removals made since the last
        // bind.
        holder.rootLayout.setTag(i);
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView bloodSugarView;
        private TextView noMealSugarView;
        private TextView afterMealSugarView;
        private TextView sexView;
        private TextView ageView;
        public LinearLayout headLayout;
        public LinearLayout rootLayout;

        public FriendViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_phone);
            bloodSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_xuetang);
            noMealSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_wucanxuetang);
            afterMealSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_wancanxuetang);
            sexView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_sex);
            ageView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_age);
            headLayout = (LinearLayout) itemView.findViewById(R.id.friend_circle_recyclevew_head);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.friend_circle_layout_root);
            // Head clicks go straight to the hosting screen's listener, which takes the friend's
            // data from the head tags set in onBindViewHolder.
            headLayout.setOnClickListener(listener);
            // 长按行或头部都打开该行的菜单
            View.OnLongClickListener menuListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Reads the position at press time and looks the friend up in the adapter's
                    // current list. Returning true consumes the long press, so no click follows
                    // it.
                    int position = getAdapterPosition();
                    listener.showFriendMenu(friends.get(position), position);
                    return true;
                }
            };
            rootLayout.setOnLongClickListener(menuListener);
            headLayout.setOnLongClickListener(menuListener);
        }
    }
}
