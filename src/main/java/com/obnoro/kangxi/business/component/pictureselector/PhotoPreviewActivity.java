/*
 * Shows a list of picture paths one per page and lets the user delete the page in view. paths is
 * both the pager's data and the result. Each delete rebuilds the pages and updates the title.
 * Emptying the list or going back finishes with RESULT_OK and the remaining paths.
 */
package com.obnoro.kangxi.business.component.pictureselector;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the pictures of extra_photos from extra_current_item on; the one shown can be
 * deleted. Going back returns the paths kept under "preview_result".
 */
public class PhotoPreviewActivity extends BasicActivity implements View.OnClickListener {

	private HeaderView headerView;
	private ViewPager viewPager;
	private PhotoPagerAdapter pagerAdapter;
	/**
	 * Filled by copying extra_photos. When that extra is absent the list stays empty, which gives
	 * zero pages.
	 */
	private ArrayList<String> paths = new ArrayList<>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_photo_preview;
	}

	@Override
	protected void findViews() {
		if (getIntent().getStringArrayListExtra("extra_photos") != null) {
			paths.addAll(getIntent().getStringArrayListExtra("extra_photos"));
		}

		headerView = (HeaderView) findViewById(R.id.header_view);
		headerView.backImage.setImageResource(R.mipmap.back);
		headerView.backLayout.setOnClickListener(this);
		headerView.rightButton.setText(R.string.delete);
		headerView.rightBtnLayout.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Set after the adapter, since a ViewPager with no adapter has no page to move to. The
		// title then reads this position.
		viewPager.setCurrentItem(getIntent().getIntExtra("extra_current_item", 0));
		updateTitle();
	}

	@Override
	protected void bindListeners() {
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTitle();
			}
		});
	}

	@Override
	protected void initData() {
	}

	private void updateTitle() {
		// The position is shown 1-based: the third of five pages reads 3/5 after the title text.
		headerView.titleView.setText(getString(R.string.picture_preview_title) + " " + (viewPager.getCurrentItem() + 1) + "/" + paths.size());
	}

	private void finishWithResult() {
		Intent data = new Intent();
		data.putStringArrayListExtra("preview_result", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backLayout:
				finishWithResult();
				break;
			case R.id.right_btn_Layout:
				// 删掉当前这张, 删完了就返回
				paths.remove(viewPager.getCurrentItem());
				if (paths.size() == 0) {
					// Deleting the last picture returns an empty list instead of leaving a pager
					// with no pages.
					finishWithResult();
					return;
				}
				// updateTitle runs after the adapter change, so it reads the position and count
				// the pager has once it has rebuilt its pages.
				pagerAdapter.notifyDataSetChanged();
				updateTitle();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object that instantiateItem returns is the ImageView itself, so identity is
			// the whole test.
			return view == object;
		}

		// 删除后所有页重新生成
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(PhotoPreviewActivity.this);
			String path = paths.get(position);
			// 与图片列表相同: "/upload/" 开头的在服务器上, 其余是本地文件
			Uri uri = path.startsWith("/upload/") ? Uri.parse("https://media.example" + path) : Uri.fromFile(new File(path));
			Glide.with(PhotoPreviewActivity.this).load(uri)
					.placeholder(R.mipmap.default_error)
					.error(R.mipmap.default_error)
					.fitCenter()
					.dontAnimate()
					.into(imageView);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
