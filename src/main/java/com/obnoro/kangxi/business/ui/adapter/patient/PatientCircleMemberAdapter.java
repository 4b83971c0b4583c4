/*
 * Lists patient circle members (FriendDetailInfo) in a RecyclerView, one row per member with
 * avatar, display name, phone, three glucose figures, sex and age. Every row uses the same layout,
 * but the last position gets its own view type so that its holder shows a footer with the member
 * count. The listeners are attached once per holder and read the position and member details from
 * view tags when an event arrives, then forward it to the activity's HeadClickListener.
 * removeItem, addMembers and setMembers change the list and rebind all rows, and removeItem tells
 * the listener when the list becomes empty.
 */
package com.obnoro.kangxi.business.ui.adapter.patient;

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
import com.obnoro.kangxi.business.ui.patient.PatientCircleActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PatientCircleMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String tag = PatientCircleMemberAdapter.class.getSimpleName();
    //普通项
    private final int normalViewType =1000;
    //尾部项
    private final int footerViewType =1001;

    private Context mContext;
    /**
     * Serves as the View.OnClickListener for the head area and also receives openItemMenu and
     * notifyEmpty calls.
     */
    private PatientCircleActivity.HeadClickListener listener;
    // 患者信息
    private List<FriendDetailInfo> members;

    public PatientCircleMemberAdapter(Context context,PatientCircleActivity.HeadClickListener listener) {
        this.mContext = context;
        this.listener=listener;
        members = new ArrayList<FriendDetailInfo>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creation is split into inflating the row and wrapping it in a holder; the view type is
        // passed along so the holder can decide whether the footer is visible.
        return onCompatCreateViewHolder(onCreateContentView(parent, viewType), viewType);
    }

    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(mContext).inflate(R.layout.item_patient_circle_member_details, parent, false);
    }

    public RecyclerView.ViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
       return new MemberViewHolder(realContentView,viewType);
    }

    /**
     * 删除一项
     */
    public void removeItem(int position){
        // On an empty list nothing is removed, but the rows are still rebound. Otherwise position
        // must be a valid index, or List.remove throws. With one member, removeItem(0) leaves the
        // size at 0, so notifyEmpty is called.
        if(members != null && members.size() > 0){
            members.remove(position);
        }
        notifyDataSetChanged();
        if (members!=null&&members.size()==0){
            listener.notifyEmpty();
        }
    }

    /**
     * 添加更多
     */
    public void addMembers(List<FriendDetailInfo> list) {
        // A null or empty list is ignored and triggers no rebind.
        if (list != null && list.size() > 0) {
            members.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 重新填充列表
     */
    public void setMembers(List<FriendDetailInfo> list){
        // The contents are copied into the adapter's own list, so later changes to the caller's
        // list do not reach the adapter; null yields a new empty list.
        if(list == null){
            members = new ArrayList<FriendDetailInfo>();
        }else{
            members.clear();
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (members == null) {
            return 0;
        }
        return members.size();
    }

    @Override
    public int getItemViewType(int position) {
       // Only the last position is the footer type. With 5 members, positions 0 to 3 are normal
       // and 4 is the footer; with one member the only row is the footer.
       if(position+1== members.size()){
           return footerViewType;
       }else{
           return normalViewType;
       }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (members.size() > 0) {
            FriendDetailInfo info = members.get(i);
            if (info != null) {
               final MemberViewHolder holder = (MemberViewHolder) viewHolder;
            ((StringUtils.isEmpty(info.getAvatar())) ? Picasso.with(mContext).load(R.mipmap.default_avatar) : Picasso.with(mContext).load(info.getAvatar()).error(R.mipmap.default_avatar))
                    .into(holder.avatarView);
                String nameRemark = info.getFriendRename();
                // The rename set for the friend takes priority, and the name is used only when the
                // rename is empty.
                if (StringUtils.isEmpty(nameRemark)) nameRemark=info.getName();
                holder.nameView.setText(""+nameRemark);
                holder.phoneView.setText(""+info.getPhone());
                // A negative value is shown as 无; any other value is formatted through
                // DecimalEditText.formatDecimal with 4 and 2. The next two figures follow the same
                // rule.
                String bloodSugar = mContext.getResources().getString(R.string.health_bank_nullgi) + "：" + (info.getGi() < 0 ? "无" : DecimalEditText.formatDecimal(String.valueOf(info.getGi()), 4, 2));
                holder.bloodSugarView.setText(bloodSugar);
                holder.noMealSugarView.setText("三餐血糖平均：" + (info.getThreemealsGiAvg() < 0 ? "无" : DecimalEditText.formatDecimal(String.valueOf(info.getThreemealsGiAvg()), 4, 2)));
                holder.afterMealSugarView.setText("运动降糖：" + (info.getGiDecreasedProportion() < 0 ? "无" : (DecimalEditText.formatDecimal(String.valueOf(info.getGiDecreasedProportion()), 4, 2))));
                // A sex of 1 selects the man string, and any other value selects the woman string.
                String sex = info.getSex() == 1 ? mContext.getResources().getString(R.string.health_bank_man) : mContext.getResources().getString(R.string.health_bank_woman);
                holder.sexView.setText(sex);
                // Age shows 无 only when it equals the empty String; otherwise 岁 is appended, so
                // "35" becomes "35岁".
                String age = "".equals(info.getAge()) ? "无" : info.getAge() + "岁";
                holder.ageView.setText(age);
                // The head area carries the id, the displayed name, the ranking and the position
                // under resource-id keys, because its click listener receives only the view.
                holder.headLayout.setTag(R.id.friend_id,info.getId());
                holder.headLayout.setTag(R.id.friend_name,holder.nameView.getText().toString());
                holder.headLayout.setTag(R.id.friend_ranking,info.getRanking());
                holder.headLayout.setTag(R.id.friend_postion,i);
                // The root keeps the plain position for its long-press handler.
                holder.rootLayout.setTag(i);
                // The footer text is set only on the last row. The # in the template is replaced
                // by the count padded with spaces, so 12 members insert " 12 ".
                if(i+1==members.size()){
                    holder.footerText.setText(new String(mContext.getResources().getString(R.string.number_of_patient).replace("#", " " + members.size() + " ")));
                }
            }
        }
    }

    //绑定view
    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private TextView bloodSugarView;
        private TextView noMealSugarView;
        private TextView afterMealSugarView;
        private TextView sexView;
        private TextView ageView;
        private TextView typeView;
        public LinearLayout footerLayout;
        public TextView footerText;
        public LinearLayout headLayout;
        public LinearLayout rootLayout;
        /**
         * Footer visibility is fixed here by view type. This works because a holder only binds
         * positions of its own type, and only the last position has the footer type.
         */
        public MemberViewHolder(View itemView,int viewType) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_phone);
            bloodSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_xuetang);
            noMealSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_wucanxuetang);
            afterMealSugarView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_wancanxuetang);
            sexView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_sex);
            ageView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_age);
            typeView = (TextView) itemView.findViewById(R.id.activity_patient_circle_tv_type);
            footerLayout= (LinearLayout) itemView.findViewById(R.id.firend_circle_recycleview_foot_layout);
            footerText= (TextView) itemView.findViewById(R.id.patient_circle_recycleview_foot_tv);
            headLayout= (LinearLayout) itemView.findViewById(R.id.patient_circle_recyclevew_head);
            footerLayout.setVisibility(viewType== footerViewType ? View.VISIBLE:View.GONE);
            rootLayout= (LinearLayout) itemView.findViewById(R.id.friend_circle_layout_root);
            // Both long-press handlers read the position from a tag when the event arrives, so
            // they follow whichever member the holder is bound to at that time. They open the same
            // item menu and return true to consume the event.
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag();
                    FriendDetailInfo info = members.get(position);
                    listener.openItemMenu(info,position);

                    return true;
                }
            });
            // Plain clicks on the head area go straight to the listener, which can read the tags
            // set during binding.
            headLayout.setOnClickListener(listener);
            headLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int) v.getTag(R.id.friend_postion);
                    FriendDetailInfo info = members.get(position);
                    listener.openItemMenu(info,position);

                    return true;
                }
            });
        }
    }
}
