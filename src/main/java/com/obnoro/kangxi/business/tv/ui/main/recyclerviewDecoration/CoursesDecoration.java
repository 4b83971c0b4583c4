/*
 * Gives every item of the course grid the same spacing. The constructor converts the dp sizes to
 * pixels once, and getItemOffsets returns those four stored offsets to RecyclerView for each
 * child.
 */
package com.obnoro.kangxi.business.tv.ui.main.recyclerviewDecoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnoro.kangxi.business.utils.CommonUtils;

public class CoursesDecoration extends RecyclerView.ItemDecoration {

    private int bottomOffset;
    private int leftOffset;
    private int rightOffset;
    private int topOffset;

    public CoursesDecoration(Context context) {
        bottomOffset = CommonUtils.dpToPx(context, 27f);
        leftOffset = CommonUtils.dpToPx(context, 16f);
        rightOffset = CommonUtils.dpToPx(context, 16f);
        // There is no gap above items, so the 27dp bottom gap is the only vertical space between
        // stacked items.
        topOffset = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 调整grid布局item上下左右的间隔
        outRect.set(leftOffset,topOffset,rightOffset,bottomOffset);
    }
}
