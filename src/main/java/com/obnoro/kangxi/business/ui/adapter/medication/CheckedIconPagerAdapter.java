/*
 * Pages a fixed list of fragments and uses a small icon as each tab title, which gives a
 * dot-indicator look: position 0 gets the checked icon and every other page gets the unchecked
 * one. A null list counts as zero pages.
 */
package com.obnoro.kangxi.business.ui.adapter.medication;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.obnoro.kangxi.R;

import java.util.List;

/**
 * 使用选中/未选中图标作为标题，实现小圆点效果的适配器
 */
public class CheckedIconPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    //全局上下文环境
    private Context context;

    public CheckedIconPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return null == fragments ? null : fragments.get(position);
    }

    /**
     * 标题名称为图标
     *
     * @param position 页面位置
     * @return 标题名字
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // With no fragments this falls back to the base pager title.
        if (null == fragments || fragments.size() == 0)
            return super.getPageTitle(position);
        // The icon depends only on position, so the checked dot stays on the first tab whichever
        // page is shown.
        Drawable image = ContextCompat.getDrawable(context, 0 == position ? R.mipmap.icon_small_checked : R.mipmap.icon_small_unchecked);

        //设置宽高，不可忽略否则无法显示
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
        SpannableString spannableString = new SpannableString(" ");
        // The ImageSpan covers the title's only character, so the tab shows the icon alone.
        spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
