/*
 * Shows a list of strings as rows in a RecyclerView and reports the adapter position of a tapped
 * row to an ItemClickListener. onCreateViewHolder and onBindViewHolder hand off to
 * createTextViewHolder and bindTextViewHolder. setItems swaps the whole list and redraws every
 * row.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;

import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter{

	Context context;
	List<String> items;

	public TextItemAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	static class TextViewHolder extends RecyclerView.ViewHolder{

		TextView titleText;
		LinearLayout rootLayout;

		public TextViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.title_name);
			rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
		}
	}

	private ItemClickListener listener;

	public interface ItemClickListener{
		void onItemClick(int position);
	}

	public TextViewHolder createTextViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ssq, parent, false);

		TextViewHolder holder = new TextViewHolder(v);

		// The listener is attached once per holder and reads the position when tapped, so a
		// recycled holder reports its current row; the value can be RecyclerView.NO_POSITION (-1)
		// once the holder's item has been removed.
		holder.rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				listener.onItemClick(position);
			}
		});

		return holder;
	}

	public void setItemClickListener(ItemClickListener listener){
		this.listener = listener;
	}

	public void bindTextViewHolder(TextViewHolder holder, int position) {
		holder.titleText.setText(items.get(position));
	}

	/**
	 * Stores the caller's list reference instead of a copy, and notifyDataSetChanged rebinds every
	 * visible row.
	 */
	public void setItems(List<String> data){
		this.items = data;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindTextViewHolder((TextViewHolder)holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createTextViewHolder(viewGroup, viewType);
	}
}
