/*
 * Pages a list of fragments and builds each tab title as an icon followed by the matching text
 * from titles. Position 0 gets its checked icon and the others their unchecked icon. Without icon
 * arrays the title is plain text, and a null fragment list counts as zero pages.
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

import java.util.List;

/**
 * 标题为图标加文字的适配器
 */
public class IconTitlePagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    //全局上下文环境
    private Context context;
    private List<CharSequence> titles;
    //左侧图标
    private int[] checkedIcons;
    private int[] uncheckedIcons;

    public IconTitlePagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, List<CharSequence> titles, int[] checkedIcons, int[] uncheckedIcons) {
        super(fm);
        this.context = context;
        this.fragments = fragments;
        this.titles = titles;
        this.checkedIcons = checkedIcons;
        this.uncheckedIcons = uncheckedIcons;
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
     * 标题为图标加文字
     *
     * @param position 页面位置
     * @return 标题名字
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of a non-null titles list get an empty title instead of an index
        // error.
        if(null != titles && position >= titles.size())
            return "";
        if (null == titles || titles.size() == 0)
            return super.getPageTitle(position);
        // The three leading spaces give the icon a slot: the span below covers the first space,
        // leaving two spaces between the icon and the text.
        SpannableString spannableString = new SpannableString("   " + String.valueOf(titles.get(position)));
        if (null != checkedIcons) {
            // When checkedIcons is set, only checkedIcons[0] is read, while uncheckedIcons must be
            // non-null and have an entry for every other position.
            Drawable image = ContextCompat.getDrawable(context, 0 == position ? checkedIcons[position] : uncheckedIcons[position]);
            //设置宽高，不可忽略否则无法显示
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(image, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
