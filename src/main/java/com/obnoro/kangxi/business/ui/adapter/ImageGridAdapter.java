/*
 * Backs a GridView of picture paths and keeps its own copy of the path list, which the constructor
 * and setPaths fill. getView inflates item_image only for new cells and caches the cell's child
 * views in an ImageViewHolder stored as the view tag, so recycled cells skip the lookups. Each
 * cell shows one of two things: a dotted add-picture slot for the marker entry, or the picture
 * loaded through Glide. That picture comes from a remote host for paths under "/upload/" and from
 * local storage otherwise. The useThumbnail flag is fixed at construction and decides whether
 * Glide first shows a preview at 10% of full size.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.obnoro.kangxi.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择图片GridView
 */

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The adapter's own list, filled by copying, so later changes to the caller's list only reach
     * the grid through setPaths.
     */
    private ArrayList<String> paths = new ArrayList<>();
    private boolean useThumbnail = false;

    public ImageGridAdapter(Context c, ArrayList<String> paths, boolean useThumbnail) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.useThumbnail = useThumbnail;
        this.paths.addAll(paths);
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    /**
     * Replaces the whole content and redraws the grid; the argument must not be null, because
     * ArrayList.addAll throws on null.
     */
    public void setPaths(ArrayList<String> strs) {
        this.paths.clear();
        this.paths.addAll(strs);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever setPaths reorders or shortens the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        // Returns no view for a negative position or an empty list; in every other case both
        // branches below produce a view whose tag is a holder.
        if (position < 0 || paths.size() == 0) return null;
        ImageViewHolder holder = null;
        // Only a new cell inflates the layout and looks up its children; a recycled cell takes the
        // holder back from its tag.
        if (null == convertView) {
            holder = new ImageViewHolder();
            view = inflater.inflate(R.layout.item_image, parent, false);
            holder.imageView = (ImageView) view.findViewById(R.id.imageView);
            holder.rootLayout = (LinearLayout) view.findViewById(R.id.ly_root);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageViewHolder) view.getTag();

        }

        String path = paths.get(position);

        // "000000" marks the slot for picking a new picture
        if (path.equals("000000")) {
            // The add slot swaps the cell's ImageView for a new one that keeps the old layout
            // params, and the holder now points at the new view, so later binds of this cell style
            // and load into it.
            ViewGroup.LayoutParams layoutParam = holder.imageView.getLayoutParams();
            holder.rootLayout.removeAllViews();
            holder.imageView = new ImageView(context);
            holder.imageView.setLayoutParams(layoutParam);
            holder.rootLayout.addView(holder.imageView);

            holder.imageView.setPadding(50, 50, 50, 50);
            holder.imageView.setBackgroundResource(R.drawable.bg_round_dotted_rect);
            holder.imageView.setImageResource(R.mipmap.ic_pick_pic);
        } else {
            // Undoes the add-slot padding and dotted background, since a recycled cell may have
            // shown that slot before.
            holder.imageView.setBackgroundColor(Color.TRANSPARENT);
            holder.imageView.setPadding(0, 0, 0, 0);

            Uri uri = null;
            // Paths starting with "/upload/" are server-relative and get the media host prepended;
            // any other path is opened as a local file.
            if (path.startsWith("/upload/")) {
                uri = Uri.parse("https://media.example" + path);
            } else {
                uri = Uri.fromFile(new File(path));
            }

            (useThumbnail
                    ? Glide.with(context).load(uri)
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)
                    .thumbnail(0.1f)
                    : Glide.with(context).load(uri)
                    .placeholder(R.mipmap.default_error)
                    .error(R.mipmap.default_error)).dontAnimate().centerCrop().into(holder.imageView);
        }


        return view;
    }

    /**
     * Cached children of one grid cell, kept in the cell's tag between binds.
     */
    class ImageViewHolder {
        LinearLayout rootLayout;
        ImageView imageView;
    }


}
