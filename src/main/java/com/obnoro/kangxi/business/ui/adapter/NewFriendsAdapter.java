/*
 * Lists friend requests in a RecyclerView, covering both requests the user received and requests
 * the user sent. Each row shows an avatar, a name (or the phone number when the name is empty),
 * and either a status label or an accept area, chosen by isAddMe and state. setFriends replaces
 * the rows and calls OnDataChangedListener.onLoadMore when the new list is longer than the current
 * one; appendFriends adds a page. Long presses and accept taps go to the listeners passed to the
 * constructor, which get the friend read back through the Integer position tag set at each bind.
 */
package com.obnoro.kangxi.business.ui.adapter;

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
import com.squareup.picasso.RequestCreator;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.ApplyFriendInfo;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友列表适配器
 */

public class NewFriendsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<ApplyFriendInfo> friends;
    private OnFriendAcceptListener acceptListener;
    private OnFriendLongClickListener longClickListener;
    /**
     * Called without a null check, so it must be non-null whenever setFriends may receive a longer
     * list.
     */
    private OnDataChangedListener dataChangedListener;
    private int defaultCount = 3;

    public NewFriendsAdapter(Context context, OnFriendAcceptListener listener,
                             OnFriendLongClickListener longClickListener, OnDataChangedListener dataChangedListener) {
        this.context = context;
        this.dataChangedListener = dataChangedListener;
        this.friends = new ArrayList<>();
        this.acceptListener = listener;
        this.longClickListener = longClickListener;
    }

    /**
     * Returns "" when there are no rows, otherwise the last row's id as text.
     */
    public String getLastItemId() {
        if (friends != null && friends.size() > 0) {
            return friends.get(friends.size() - 1).getId() + "";
        }
        return "";
    }

    public void setFriends(List<ApplyFriendInfo> friends) {
        if (friends != null) {
            // The sizes are compared before replacing: e.g. 10 current rows and a new list of 20
            // call onLoadMore once, while a list of 10 or fewer does not; null becomes an empty
            // list without any callback.
            if (friends.size() > this.friends.size()) {
                dataChangedListener.onLoadMore();
            }
        } else {
            friends = new ArrayList<>();
        }
        // Stores the caller's list itself, so appendFriends later adds to that same list.
        this.friends = friends;
        notifyDataSetChanged();
    }

    public void appendFriends(List<ApplyFriendInfo> friends) {
        // A null or empty page is ignored and causes no redraw.
        if (friends != null && friends.size() > 0) {
            this.friends.addAll(friends);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return friends == null ? 0 : friends.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null entry binds nothing and leaves the recycled holder's old content.
        ApplyFriendInfo friend = friends.get(position);

        if (friend != null) {
            FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
            // An empty avatar loads the default picture; a URL falls back to the default on error
            // but shows no placeholder while loading.
            RequestCreator creator = StringUtils.isEmpty(friend.getAvatar())
                    ? Picasso.with(context).load(R.mipmap.default_avatar)
                    : Picasso.with(context).load(friend.getAvatar()).error(R.mipmap.default_avatar);
            creator.into(friendViewHolder.avatarView);

            friendViewHolder.nameView.setText(
                    StringUtils.isEmpty(friend.getName()) ? friend.getPhone() : friend.getName());
            friendViewHolder.phoneView.setText(friend.getPhone());

            friendViewHolder.rootLayout.setTag(position);
            // A new listener is set at each bind; it reads the position from the tag at press
            // time, so it matches this view's most recent bind.
            friendViewHolder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The tag is the Integer set above, unboxed here.
                    int position = (int) v.getTag();
                    ApplyFriendInfo friend = friends.get(position);

                    longClickListener.onFriendLongClick(friend);

                    return true;
                }
            });

            if (friend.getIsAddMe() == 1) {//好友请求
                //state 好友请求状态1：同意0：待定
                if (friend.getState() == 0) {
                    // Pending received request: the status label is hidden and the accept area is
                    // shown with this row's position tag.
                    friendViewHolder.statusView.setVisibility(View.GONE);

                    friendViewHolder.acceptLayout.setVisibility(View.VISIBLE);
                    friendViewHolder.acceptLayout.setTag(position);
                    friendViewHolder.acceptLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            ApplyFriendInfo friend = friends.get(position);

                            acceptListener.onFriendAccept(friend);
                        }
                    });
                } else if (friend.getState() == 1) {
                    // An accepted received request hides the accept area and shows the accepted
                    // label.
                    friendViewHolder.acceptLayout.setVisibility(View.GONE);
                    friendViewHolder.statusView.setText(R.string.friend_accept_status_accepted);
                    friendViewHolder.statusView.setVisibility(View.VISIBLE);
                } else {
                    // A received request with any state other than 0 or 1 shows the refused text.
                    friendViewHolder.acceptLayout.setVisibility(View.GONE);
                    friendViewHolder.statusView.setText(R.string.friend_add_status_refused);
                    friendViewHolder.statusView.setVisibility(View.VISIBLE);
                }
            } else {// 自己添加好友
                // Requests the user sent never show the accept area: state 0 shows added, 1
                // accepted, -1 refused, and any other value hides the label.
                friendViewHolder.acceptLayout.setVisibility(View.GONE);
                if (friend.getState() == 0) {
                    friendViewHolder.statusView.setText(R.string.friend_add_status_added);
                    friendViewHolder.statusView.setVisibility(View.VISIBLE);
                } else if (friend.getState() == 1) {
                    friendViewHolder.statusView.setText(R.string.friend_add_status_accepted);
                    friendViewHolder.statusView.setVisibility(View.VISIBLE);
                } else if (friend.getState() == -1) {
                    friendViewHolder.statusView.setText(R.string.friend_add_status_refused);
                    friendViewHolder.statusView.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.statusView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_friends, parent, false);
        return new FriendViewHolder(view);
    }

    /**
     * Holds one request row's views; the accept tap listener is set on acceptLayout, not on the
     * button.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView phoneView;
        private LinearLayout acceptLayout;
        private Button acceptButton;
        private TextView statusView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.new_friends_layout);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            phoneView = (TextView) itemView.findViewById(R.id.phone_tv);
            acceptLayout = (LinearLayout) itemView.findViewById(R.id.accept_layout);
            acceptButton = (Button) itemView.findViewById(R.id.accept_btn);
            statusView = (TextView) itemView.findViewById(R.id.status_tv);
        }
    }

    /**
     * Called with the tapped row's request when its accept area is clicked.
     */
    public interface OnFriendAcceptListener {
        void onFriendAccept(ApplyFriendInfo friend);
    }

    /**
     * Called on a long press of a row; the press is always consumed.
     */
    public interface OnFriendLongClickListener {
        void onFriendLongClick(ApplyFriendInfo friend);
    }

    /**
     * Called from setFriends when the new list holds more rows than the current one.
     */
    public interface OnDataChangedListener {
        void onLoadMore();
    }
}
