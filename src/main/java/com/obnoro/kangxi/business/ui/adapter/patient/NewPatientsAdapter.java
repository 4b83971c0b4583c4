/*
 * Shows friend requests (ApplyFriendInfo) in a RecyclerView, one row per request with avatar,
 * name, phone and either an accept control or a status text. setFriends replaces the list and
 * addFriends extends it, and each change rebinds every row through notifyDataSetChanged. Each row
 * stores its position in a view tag, so the accept and long-press handlers look the item up in the
 * current list when they fire and pass it to the callbacks given to the constructor.
 */
package com.obnoro.kangxi.business.ui.adapter.patient;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewPatientsAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private List<ApplyFriendInfo> friends;
    private int maxShown = 3;
    private OnAcceptClickListener acceptListener;
    private OnItemLongClickListener longClickListener;

    /**
     * Turns the last item's id into a String by concatenation, or returns an empty String when the
     * list is null or empty; if the last of three items has id 42, it returns "42".
     */
    public String getLastId() {
        return (friends != null && friends.size() > 0) ? ("" + friends.get(friends.size() - 1).getId()) : "";
    }

    public NewPatientsAdapter(Context context,
                              OnAcceptClickListener acceptListener,
                              OnItemLongClickListener longClickListener,
                              OnLoadMoreListener loadMoreListener) {
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        friends = new ArrayList<>();
        this.acceptListener = acceptListener;
        this.longClickListener = longClickListener;
    }

    /**
     * The caller's list becomes the backing list and is not copied. The load-more callback fires
     * before the swap and only when the new list is strictly longer than the current one: going
     * from 10 to 20 items fires it, but 20 to 20 does not. A null argument is replaced by a new
     * empty list.
     */
    public void setFriends(List<ApplyFriendInfo> friends) {
        if (friends != null) {
            if (friends.size() > this.friends.size()) {
                loadMoreListener.onLoadMore();
            }
        } else {
            friends = new ArrayList<ApplyFriendInfo>();
        }
        this.friends = friends;
        this.notifyDataSetChanged();
    }

    /**
     * A null or empty argument changes nothing and does not trigger a rebind.
     */
    public void addFriends(List<ApplyFriendInfo> friends) {
        if (friends != null && friends.size() > 0) {
            this.friends.addAll(friends);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        if (friends == null) {
            return 0;
        }
        return friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ApplyFriendInfo friendInfo = friends.get(i);
        if (friendInfo != null) {

            // onCreateViewHolder only ever returns NewPatientViewHolder, so this cast holds.
            NewPatientViewHolder holder = (NewPatientViewHolder) viewHolder;
            //加载图片
            ((StringUtils.isEmpty(friendInfo.getAvatar())) ? Picasso.with(context).load(R.mipmap.default_avatar) : Picasso.with(context).load(friendInfo.getAvatar()).error(R.mipmap.default_avatar))
                    .into(holder.avatarView);
            //显示姓名
            String name = friendInfo.getName();
            // An empty name falls back to the phone number, so the name slot is not left blank.
            if (StringUtils.isEmpty(name)) {
                name = friendInfo.getPhone();
            }
            holder.nameView.setText(name);
            //显示电话
            holder.phoneView.setText(friendInfo.getPhone());
            // The listener reads the position back from the tag when it fires, so it uses whatever
            // item is at that position at that time.
            holder.friendsLayout.setTag(i);
            holder.friendsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int i = (Integer) v.getTag();
                    ApplyFriendInfo applyFriendInfo = friends.get(i);
                    longClickListener.onItemLongClick(applyFriendInfo);
                    return true;
                }
            });

            //如果是添加我的，则显示接受按钮
            if (friendInfo.getIsAddMe() == 1) {
                // When isAddMe is 1, state 0 hides the status text and shows the accept control;
                // any other state hides the control and shows the accepted text for 1 and the
                // refused text for every other value.
                if (friendInfo.getState() == 0) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.acceptLayout.setVisibility(View.VISIBLE);
                    holder.acceptLayout.setTag(i);
                    holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int i = (Integer) v.getTag();
                            ApplyFriendInfo applyFriendInfo = friends.get(i);
                            acceptListener.onAcceptClick(applyFriendInfo);
                        }
                    });
                    // Returning here skips the final step that shows the status text, so it stays
                    // hidden while the accept control is shown.
                    return;
                } else if (friendInfo.getState() == 1) {
                    holder.acceptLayout.setVisibility(View.GONE);
                    holder.statusView.setText(R.string.friend_accept_status_accepted);
                } else {
                    holder.acceptLayout.setVisibility(View.GONE);
                    holder.statusView.setText(R.string.friend_add_status_refused);
                }
            } else {//如果是我添加的，则不显示接收按钮
                // Other requests never show the accept control; states 0, 1 and -1 map to the
                // added, accepted and refused texts.
                holder.acceptLayout.setVisibility(View.GONE);
                if (friendInfo.getState() == 0) {
                    holder.statusView.setText(R.string.friend_add_status_added);
                } else if (friendInfo.getState() == 1) {
                    holder.statusView.setText(R.string.friend_add_status_accepted);
                } else if (friendInfo.getState() == -1) {
                    holder.statusView.setText(R.string.friend_add_status_refused);
                } else {
                    // Any other state hides the status text and returns before it could be shown
                    // again.
                    holder.statusView.setVisibility(View.GONE);
                    return;
                }
            }
            // Every branch that set a status text reaches this step. It is needed because a
            // recycled row may still have a status view hidden by an earlier bind.
            holder.statusView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params apply.
        View view = inflater.inflate(R.layout.item_new_patients, viewGroup, false);
        return new NewPatientViewHolder(view);
    }

    /**
     * setFriends calls this when a replacement list is longer than the current one.
     */
    public interface OnLoadMoreListener {
        public void onLoadMore();
    }

    //监听同意按钮的点击
    public interface OnAcceptClickListener {
        public void onAcceptClick(ApplyFriendInfo info);
    }

    //监听长按事件
    public interface OnItemLongClickListener {
        public void onItemLongClick(ApplyFriendInfo friend);
    }

    //****************对应列表项
    public class NewPatientViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout friendsLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private LinearLayout acceptLayout;
        private Button acceptButton;
        private TextView statusView;


        /**
         * Views are looked up once per holder; accept clicks are attached to acceptLayout during
         * binding, not to acceptButton.
         */
        public NewPatientViewHolder(View itemView) {
            super(itemView);
            friendsLayout = (RelativeLayout) itemView.findViewById(R.id.new_friends_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            phoneView = (TextView) itemView.findViewById(R.id.phone_tv);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.accept_layout);
            acceptButton = (Button) itemView.findViewById(R.id.accept_btn);
            statusView = (TextView) itemView.findViewById(R.id.status_tv);

        }
    }
}
