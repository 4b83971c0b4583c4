/*
 * Lists users returned by a search, each with avatar, name and phone. setItems replaces the whole
 * list, and every row's add text reports clicks to one handler owned by the search screen.
 */
package com.obnoro.kangxi.business.ui.adapter.friend;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.friend.FriendDetailInfo;
import com.obnoro.kangxi.business.ui.friend.SearchFriendActivity;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 按手机号搜索到的用户; 添加按钮的tag为用户id, 由ClickHandler打开好友申请
 */
public class FriendSearchAdapter extends RecyclerView.Adapter<FriendSearchAdapter.SearchViewHolder> {

    private Context context;
    /**
     * One handler instance is shared by the add text of every row, so it can tell rows apart only
     * by the tag set in onBindViewHolder.
     */
    private SearchFriendActivity.ClickHandler clickHandler;
    private List<FriendDetailInfo> items = new ArrayList<>();

    public FriendSearchAdapter(Context context, SearchFriendActivity.ClickHandler clickHandler) {
        this.context = context;
        this.clickHandler = clickHandler;
    }

    /**
     * null清空列表
     */
    public void setItems(List<FriendDetailInfo> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend_search, parent, false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        // Entries must not be null. An empty avatar address loads the default image, and a failed
        // download falls back to it as well.
        FriendDetailInfo info = items.get(position);
        (StringUtils.isEmpty(info.getAvatar()) ? Picasso.with(context).load(R.mipmap.default_avatar) : Picasso.with(context).load(info.getAvatar()).error(R.mipmap.default_avatar))
                .into(holder.avatarView);
        holder.nameText.setText(info.getName());
        holder.phoneText.setText(info.getPhone());
        // The tag is rewritten on every bind because recycled rows move between users. Without it,
        // a click would carry the id of the user the row showed before.
        holder.bindText.setTag(info.getId());
    }

    class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameText;
        TextView phoneText;
        TextView bindText;

        SearchViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.avatar_image_view);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            phoneText = (TextView) itemView.findViewById(R.id.tv_phone);
            bindText = (TextView) itemView.findViewById(R.id.friend_search_adapter_bind_tv);
            // Registered once per holder rather than on each bind, since the handler stays the
            // same and only the tag changes.
            bindText.setOnClickListener(clickHandler);
        }
    }
}
