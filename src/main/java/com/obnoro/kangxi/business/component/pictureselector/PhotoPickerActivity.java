/*
 * Shows the pictures the media store lists in a grid, newest first, and lets the user tick them up
 * to a limit read from the intent. A spinner narrows the grid to one folder. initData fills
 * allImages and the folder list once. The spinner sets which list shownImages points at, and the
 * grid adapter draws that list with a tick for each path in resultList. resultList is the one
 * selection state: it drives the grid ticks, the done button count and each result intent, and a
 * camera photo is added to it before the screen finishes.
 */
package com.obnoro.kangxi.business.component.pictureselector;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bumptech.glide.Glide;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Lists the device's pictures, by folder, for ticking up to max_select_count of them (one in
 * SINGLE mode), with the camera when show_camera is set. Done, a photo taken or back returns the
 * ticked paths under "select_result".
 */
public class PhotoPickerActivity extends BasicActivity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;

	private HeaderView headerView;
	private FolderAdapter folderAdapter;
	private ImageAdapter imageAdapter;
	private ImageCaptureManager captureManager;

	/**
	 * shownImages is set to this very list object when the spinner is at position 0.
	 */
	private List<Image> allImages = new ArrayList<>();
	private List<Image> shownImages = new ArrayList<>();
	/**
	 * Ticked paths in tick order. They are seeded from default_result, restored from the bundle
	 * and handed back under select_result.
	 */
	private ArrayList<String> resultList = new ArrayList<>();
	private int maxCount;
	private boolean singleMode;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photo_picker;
	}

	@Override
	protected void findViews() {
		// The defaults are 9 pictures and multi mode. The mode extra carries a SelectModel
		// ordinal, so any value other than SINGLE's ordinal means multi.
		maxCount = getIntent().getIntExtra("max_select_count", 9);
		singleMode = getIntent().getIntExtra("select_count_mode", SelectModel.MULTI.ordinal()) == SelectModel.SINGLE.ordinal();
		if (getIntent().getStringArrayListExtra("default_result") != null) {
			resultList.addAll(getIntent().getStringArrayListExtra("default_result"));
		}

		headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.titleView.setText(R.string.picture_select_title);
		headerView.backImage.setImageResource(R.mipmap.back);
		headerView.backLayout.setOnClickListener(this);
		headerView.rightBtnLayout.setOnClickListener(this);
		// Called before any tap, so the button shows the seeded count at once, e.g. 2/9 for two
		// default paths.
		updateDoneText();

		findViewById(R.id.bt_camera).setVisibility(getIntent().getBooleanExtra("show_camera", false) ? View.VISIBLE : View.GONE);
		findViewById(R.id.bt_camera).setOnClickListener(this);
		captureManager = new ImageCaptureManager(this);

		imageAdapter = new ImageAdapter();
		((GridView) findViewById(R.id.gridView)).setAdapter(imageAdapter);
		folderAdapter = new FolderAdapter(this);
		((Spinner) findViewById(R.id.sp_folder)).setAdapter(folderAdapter);
	}

	@Override
	protected void bindListeners() {
		((GridView) findViewById(R.id.gridView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				String path = shownImages.get(pos).path;
				// A successful remove means the path was ticked, so the tap unticks it and skips
				// the limit check.
				if (!resultList.remove(path)) {
					// Clearing first makes single mode replace the old tick with the new path
					// instead of meeting the limit.
					if (singleMode) resultList.clear();
					// With maxCount 9 and nine ticked, a tenth tap only shows the toast, with # in
					// the message replaced by 9, and changes nothing.
					if (resultList.size() >= maxCount) {
						showToast(getString(R.string.picture_select_max).replace("#", String.valueOf(maxCount)), 0, null);
						return;
					}
					resultList.add(path);
				}
				imageAdapter.notifyDataSetChanged();
				updateDoneText();
			}
		});
		// 位置 0 是所有图片, 其余是各个文件夹
		((Spinner) findViewById(R.id.sp_folder)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				folderAdapter.setSelectedIndex(pos);
				shownImages = pos == 0 ? allImages : folderAdapter.getFolder(pos).images;
				imageAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Reads the pictures from the media store, newest first, grouped by their folder.
	 */
	@Override
	protected void initData() {
		// Keyed by the parent folder's path text. Insertion order plus the newest-first query put
		// the folders in the order of their newest picture, and that newest picture becomes each
		// folder's cover.
		LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Image image = new Image();
				image.path = cursor.getString(0);
				allImages.add(image);

				// A path with no parent gives a null dir; String.valueOf turns it into the key
				// "null", and the folder gets an empty name.
				File dir = new File(image.path).getParentFile();
				Folder folder = folders.get(String.valueOf(dir));
				if (folder == null) {
					folder = new Folder();
					folder.name = dir == null ? "" : dir.getName();
					folder.cover = image;
					folder.images = new ArrayList<>();
					folders.put(String.valueOf(dir), folder);
				}
				folder.images.add(image);
			}
			cursor.close();
		}
		shownImages = allImages;
		imageAdapter.notifyDataSetChanged();
		folderAdapter.setFolders(new ArrayList<>(folders.values()));
	}

	private void updateDoneText() {
		headerView.rightButton.setText(getString(R.string.sure) + "(" + resultList.size() + "/" + maxCount + ")");
	}

	/**
	 * Back and done both send resultList, so only the result code tells a cancel from a confirm.
	 */
	private void finishWithResult(int resultCode) {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", resultList);
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finishWithResult(RESULT_CANCELED);
				break;
			case R.id.right_btn_Layout:
				finishWithResult(RESULT_OK);
				break;
			case R.id.bt_camera:
				// This is the same limit as the grid, checked before the camera is asked for, so a
				// full selection gets the toast and no capture starts.
				if (resultList.size() >= maxCount) {
					showToast(getString(R.string.picture_select_max).replace("#", String.valueOf(maxCount)), 0, null);
					return;
				}
				// When checkPermissions returns false, the click ends here and no camera intent is
				// started.
				if (!super.checkPermissions(new String[]{Manifest.permission.CAMERA}, false)) {
					return;
				}
				try {
					startActivityForResult(captureManager.createCaptureIntent(), REQUEST_CAMERA);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍好的照片加入媒体库并勾上, 然后返回
		if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && captureManager.getCurrentPhotoPath() != null) {
			captureManager.galleryAddPic();
			// In single mode the photo replaces any tick. The result goes back at once with
			// RESULT_OK, without the photo being shown in the grid.
			if (singleMode) resultList.clear();
			resultList.add(captureManager.getCurrentPhotoPath());
			finishWithResult(RESULT_OK);
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The capture manager's state and the ticks go into the bundle, so onRestoreInstanceState
		// can give them back to a recreated screen.
		captureManager.onSaveInstanceState(outState);
		outState.putStringArrayList("select_result", resultList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		captureManager.onRestoreInstanceState(savedInstanceState);
		resultList = savedInstanceState.getStringArrayList("select_result");
		updateDoneText();
	}

	/**
	 * Draws shownImages, reusing a recycled cell when one is given, and sets each checkbox from
	 * resultList. That way notifyDataSetChanged after a tick or a folder change redraws both the
	 * pictures and the ticks.
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownImages.size();
		}

		@Override
		public Object getItem(int position) {
			return shownImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.picture_selector_item_image, parent, false);
			}
			String path = shownImages.get(position).path;
			Glide.with(PhotoPickerActivity.this).load(new File(path))
					.placeholder(R.mipmap.default_error)
					.error(R.mipmap.default_error)
					.centerCrop()
					.dontAnimate()
					.into((ImageView) view.findViewById(R.id.image));
			((CheckBox) view.findViewById(R.id.checkmark)).setChecked(resultList.contains(path));
			return view;
		}
	}
}
