/*
 * Backs a list of image folders that has one extra leading row standing for all images. Position 0
 * maps to no Folder and shows the total image count with the first folder's cover, and position i
 * maps to folders[i-1]. setFolders and setSelectedIndex change state and refresh the list. getView
 * shows the indicator only on the row whose position equals selectedIndex. Covers are loaded from
 * file with Glide as a coverSize square.
 */
package com.obnoro.kangxi.business.component.pictureselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obnoro.kangxi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends BaseAdapter {

	// 图片封面大小
	int coverSize;
	private Context context;
	//文件夹数据源
	private List<Folder> folders = new ArrayList<Folder>();
	
	private LayoutInflater inflater;
	
	/**
	 * An adapter position, not a folder index; 0 is the all-images row.
	 */
	int selectedIndex = 0;
	
	public FolderAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		coverSize = this.context.getResources().getDimensionPixelOffset(R.dimen.folder_cover_size);
	}
	
	/**
	 * Sums the images over all folders for the all-images row, so folders of 3 and 5 images give
	 * 8.
	 */
	private int getImageCount() {
		int count = 0;
		if (folders != null && folders.size() > 0) {
			for (Folder folder : folders) {
				count += folder.images.size();
			}
		}
		return count;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Returns null for the all-images row; position 2 returns folders.get(1).
	 */
	public Folder getFolder(int i) {
		if (i == 0) {
			return null;
		}

		return folders.get(i - 1);
	}
	
	public void setFolders(List<Folder> folders) {
		// A non-empty list is stored by reference. A null or empty one clears the list currently
		// held, which may be a list passed in an earlier call.
		if (folders != null && folders.size() > 0) {
			this.folders = folders;
		} else {
			this.folders.clear();
		}
		
		notifyDataSetChanged();
	}

	public void setSelectedIndex(int index) {
		// The same index skips the refresh.
		if (selectedIndex == index) {
			return;
		}
		
		this.selectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One more than the folder count because of the all-images row, so an empty adapter still
		// shows one row.
		return folders.size() + 1;
	}

	@Override
	public Object getItem(int i) {
		return getFolder(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		FolderViewHolder holder = null;
		// Recycled rows carry their holder in the view tag, which the FolderViewHolder constructor
		// sets.
		if (view == null) {
			view = inflater.inflate(R.layout.picture_selector_item_folder, viewGroup, false);
			holder = new FolderViewHolder(view);
		} else {
			holder = (FolderViewHolder)view.getTag();
		}

		if (holder != null) {
			if (i == 0) {
				holder.name.setText(context.getResources().getString(R.string.all_image));
				holder.size.setText(getImageCount() + "张");
				// With no folders, the all-images row leaves the cover view untouched.
				if (folders.size() > 0) {
					Folder folder = folders.get(0);
					Glide.with(context).load(new File(folder.cover.path))
				   		.error(R.mipmap.default_error)
				   		.override(coverSize, coverSize)
				    	.dontAnimate()
				    	.into(holder.cover);
				}
			} else {
				holder.bind(getFolder(i));
			}

            // Runs for both kinds of row, so a recycled view never keeps a stale indicator.
            if (selectedIndex == i) {
            	holder.indicator.setVisibility(View.VISIBLE);
            } else {
            	holder.indicator.setVisibility(View.INVISIBLE);
            }
		}

		return view;
	}

	class FolderViewHolder {
		ImageView cover;
		TextView name;
		TextView size;
		ImageView indicator;
		
		FolderViewHolder(View view) {
			cover = (ImageView)view.findViewById(R.id.cover);
			name = (TextView)view.findViewById(R.id.name);
			size = (TextView)view.findViewById(R.id.size);
			indicator = (ImageView)view.findViewById(R.id.indicator);
			view.setTag(this);
		}

		/**
		 * Shows the folder name, its image count with the 张 suffix, and its cover, using
		 * default_error as both the placeholder and the error image.
		 */
		void bind(Folder folder) {
			name.setText(folder.name);
			size.setText(folder.images.size() + "张");

			Glide.with(context).load(new File(folder.cover.path))
			   .placeholder(R.mipmap.default_error)
			   .error(R.mipmap.default_error)
			   .override(coverSize, coverSize)
			   .dontAnimate()
			   .into(cover);
		}
	}
}
