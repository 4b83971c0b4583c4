// Stand-in for TSnackbar: a short message bar shown at the top of the screen for a while.
package com.androidadvance.topsnackbar;

import android.support.design.R;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TSnackbar {

    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(0xFF323232);
        TextView textView = new TextView(parent.getContext());
        textView.setId(R.id.snackbar_text);
        textView.setText(text);
        int padding = (int) (14 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        view.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public static TSnackbar make(View view, CharSequence text, int duration) {
        return new TSnackbar(findParent(view), text, duration);
    }

    public static TSnackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /** The screen's content frame above the view, else the top-most layout above it. */
    private static ViewGroup findParent(View view) {
        ViewGroup fallback = view instanceof ViewGroup ? (ViewGroup) view : null;
        while (view != null) {
            if (view instanceof FrameLayout && view.getId() == android.R.id.content) {
                return (ViewGroup) view;
            }
            if (view instanceof ViewGroup) {
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public View getView() {
        return view;
    }

    /**
     * Unlike the library, which queues bars through a manager so only one shows at a time and
     * slides each in, this stub adds the view at once with no animation.
     */
    public void show() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        parent.addView(view, params);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(view);
            }
        }, duration == LENGTH_SHORT ? 1500 : 2750);
    }
}
