/*
 * Wraps a ProgressBar in a frame and lays white marker strips over it at every segment boundary.
 * This lets progress read as finished segments plus a fraction of the current one. The first
 * measure pass records the content width and builds the markers; earlier calls to buildLattice
 * only store the segment count. setProgressAnimated maps segments done plus a fraction to a
 * progress value where 10000 is the full bar.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.obnoro.kangxi.R;

public class PracticeVideoProgressBar extends FrameLayout {
    /**
     * Never below 1; buildLattice ignores counts of 1 or less.
     */
    private int segmentCount = 1;
    private ProgressBar progressBar;
    private ObjectAnimator progressAnimator;
    protected int contentWidth;
    private boolean sizeMeasured;

    public PracticeVideoProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void buildLattice(int segmentCount) {
        if (segmentCount > 1) {
            this.segmentCount = segmentCount;
        }
        // Before the first measure the width is still 0. onMeasure calls back here with the stored
        // count.
        if (contentWidth == 0) {
            return;
        }
        // Integer division happens before the float conversion, e.g. 1000/3 gives 333.0. The last
        // marker is therefore pinned to the right edge rather than computed.
        float segmentLength = contentWidth / this.segmentCount;
        int latticeSideLength = getResources().getDimensionPixelSize(R.dimen.practice_video_progressbar_lattice_width);
        // Adds segmentCount + 1 markers: at the left edge, centered on each interior boundary, and
        // at the right edge. Example: width 1000, 4 segments, side 6 give left margins 0, 247,
        // 497, 747 and 994.
        for (int i = 0; i <= this.segmentCount; i++) {
            LinearLayout lattice = new LinearLayout(getContext());
            lattice.setBackgroundColor(getResources().getColor(R.color.white));
            lattice.setOrientation(LinearLayout.HORIZONTAL);
            lattice.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            int marginLeft = 0;
            LayoutParams latticeLayoutParams = new LayoutParams(latticeSideLength, LayoutParams.MATCH_PARENT);
            if (i == this.segmentCount) {
                marginLeft = contentWidth - latticeSideLength;
                latticeLayoutParams.leftMargin = marginLeft;
          } else if (i != 0) {
                marginLeft = (int) (i * segmentLength - latticeSideLength / 2);
                latticeLayoutParams.leftMargin = marginLeft;
            }
            // Markers are added after the progress bar, so the FrameLayout draws them on top.
            // Markers from earlier calls stay in place.
            addView(lattice, latticeLayoutParams);
        }
    }

    public void setProgressAnimated(int previousSegmentCount, float progressOfSegment, long duration, boolean animated) {
        if (progressBar != null) {
            // Example: 4 segments, 1 finished, 0.5 of the next gives 2500 + 1250 = 3750; a
            // fraction above 1 is capped at 1.
            int newProgress = previousSegmentCount * 10000 / segmentCount +
                    ((int) (10000 * (progressOfSegment > 1 ? 1 : progressOfSegment) / segmentCount));
            // Stops any running animation before starting toward the new target.
            if (progressAnimator != null) {
                progressAnimator.setupEndValues();
                progressAnimator.cancel();
            }
            if (animated) {
                // Built with only an end value, so it starts from the bar's current progress.
                progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", newProgress);
                progressAnimator.setDuration(duration);
                progressAnimator.setInterpolator(new LinearInterpolator());
                progressAnimator.start();
            }
            // Runs whether or not the change is animated.
            progressBar.setProgress(newProgress);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Found among the inflated children; if it is absent, the progress methods do nothing.
        progressBar = (ProgressBar) findViewById(R.id.progressbar_in_practive_video);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first measure pass records the width and builds the markers; later size changes
        // do not rebuild them.
        if (!sizeMeasured) {
            sizeMeasured = true;
            contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
            buildLattice(segmentCount);
        }
    }

    public void setProgressDrawableResId(int resId) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(getResources().getDrawable(resId));
        }
    }
}
