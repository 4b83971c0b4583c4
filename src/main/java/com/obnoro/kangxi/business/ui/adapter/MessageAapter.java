/*
 * Backs a list of app messages that can be replaced, appended to, or shrunk by id, and shows only
 * each message's title. A tap opens MyMessageDetialActivity for that message. A long press opens a
 * dialog that either copies the title to the clipboard or asks for deletion. Deleting does not
 * touch the list here: it posts a MessageEvent of type 2 with the message on the shared bus, and
 * taking the row out is left to removeMessage. Rows find their message through a position kept in
 * the row's tag, so each change to the list is followed by a notify call that rebinds the affected
 * rows.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.event.MessageEvent;
import com.obnoro.kangxi.business.model.setting.AppMessageInfo;
import com.obnoro.kangxi.business.ui.basic.view.CustomDialog;
import com.obnoro.kangxi.business.ui.myMesage.MyMessageDetialActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/*
    我的消息列表
 */
public class MessageAapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Holds a list from construction on, because the constructor and setMessages both assign one.
     */
    private List<AppMessageInfo> messages;

    /**
     * 列表点击事件处理
     */
    private MessageClickListener clickListener;
    /**
     * 消息长按事件处理
     */
    private MessageLongClickListener longClickListener;

    /**
     * Both listeners are created once and shared by every row.
     */
    public MessageAapter(Context context) {
        this.mContext = context;
        clickListener = new MessageClickListener();
        longClickListener = new MessageLongClickListener();
        this.messages = new ArrayList<>();
    }

    /**
     * Returns the last message's id as text, or an empty string when there are no messages.
     */
    public String getLastId() {
        if (messages != null && messages.size() > 0) {
            return "" + messages.get(messages.size() - 1).getId();
        }
        return "";
    }

    /**
     * Compares ids as strings and removes only the first match; an unknown id changes nothing. For
     * example, removing index 1 of 5 leaves 4 items and rebinds indexes 1 to 3.
     */
    public void removeMessage(String messageId) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (StringUtils.isEqual("" + messages.get(i).getId(), messageId)) {
                    messages.remove(i);
                    // The rows after it are bound again, so their position tags follow the shift.
                    notifyItemRemoved(i);
                    notifyItemRangeChanged(i, messages.size() - i);
                    break;
                }
            }
        }
    }

    /**
     * Null or empty input does nothing; otherwise the items go at the end and every row is
     * rebound.
     */
    public void addMessages(List<AppMessageInfo> messageInfos) {
        if (messageInfos != null && messageInfos.size() > 0) {
            messages.addAll(messageInfos);
            notifyDataSetChanged();
        }
    }

    /**
     * Null becomes an empty list. The given list becomes the adapter's own, so later addMessages
     * calls append to it.
     */
    public void setMessages(List<AppMessageInfo> messageInfos) {
        if (messageInfos == null) {
            messageInfos = new ArrayList<>();
        }
        messages = messageInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (messages == null)
            return 0;
        else
            return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppMessageInfo appMessageInfo = messages.get(position);
        if (appMessageInfo != null) {
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            // The tag is set on each bind, so a reused row reports its current index to both
            // listeners.
            viewHolder.layout.setOnClickListener(clickListener);
            viewHolder.layout.setOnLongClickListener(longClickListener);
            viewHolder.layout.setTag(position);
            // A message with an empty title shows blank text.
            viewHolder.titleText.setText(StringUtils.isEmpty(messages.get(position).getTitle()) ? "" : messages.get(position).getTitle());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_my_message, parent, false);
        return new MessageViewHolder(view);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layout;
        private TextView titleText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.layout_div);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }

    class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the row's index back from the tag set in onBindViewHolder.
            int position = (Integer) v.getTag();
            String messageId = "" + messages.get(position).getId();
            Intent intent = new Intent(mContext, MyMessageDetialActivity.class);
            // Both extras are sent as strings built from the message's fields.
            intent.putExtra("id", messageId);
            intent.putExtra("receiverid", "" + messages.get(position).getReceiverid());
            mContext.startActivity(intent);
            messages.get(position).getState();
        }
    }

    class MessageLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Captured when the dialog opens; both buttons later use it to find the message.
            final int position = (Integer) v.getTag();
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setCancelable(true);
            builder.setMessage("选择复制或删除，点击确认");
            builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
                    // Copies the title with surrounding spaces trimmed; a message without one copies
                    // the empty text its row shows.
                    clipboard.setText(StringUtils.isEmpty(messages.get(position).getTitle()) ? "" : messages.get(position).getTitle().trim());
                    dialog.dismiss();
                }
            });
            // The negative button is the delete choice.
            builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MessageEvent event=new MessageEvent();
                    // The event carries type 2 and the message; the adapter's list stays unchanged
                    // until removeMessage is called.
                    event.setType(2);
                    event.setMessageInfo(messages.get(position));
                    BusHolder.getBus().post(event);
                    dialog.dismiss();
                }
            });
            builder.build().show();
            // Returns true, so the long press is consumed and no click follows it.
            return true;
        }
    }

}
