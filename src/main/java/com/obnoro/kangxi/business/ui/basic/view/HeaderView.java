/*
 * A title-bar view that inflates header_view into itself and exposes each child as a public field
 * for callers to fill in or attach listeners to. All three constructors run initViews, so the
 * fields are ready as soon as construction returns.
 */
package com.obnoro.kangxi.business.ui.basic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnoro.kangxi.R;

public class HeaderView extends RelativeLayout {
    public View rootView = null;
    public RelativeLayout headerLayout;
    public LinearLayout backLayout;
    public LinearLayout middleLayout;
    public LinearLayout addLayout;
    public TextView headerPoint;
    public TextView titleView;
    public TextView rightText;
    public ImageView rightImage;
    public LinearLayout rightBtnLayout;
    public Button rightButton;
    public ImageView backImage;

    public HeaderView(Context context) {
        super(context);
        initViews();
    }

    public HeaderView(Context context, AttributeSet atts) {
        super(context, atts);
        initViews();
    }

    /**
     * This constructor also runs initViews, so all public view fields are set when it is used.
     */
    public HeaderView(Context context, AttributeSet atts, int defStyle) {
        super(context, atts, defStyle);
        initViews();
    }

    private void initViews() {
        // Because the layout is inflated with this as the parent and attached to it, the returned
        // rootView is this HeaderView itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.header_view, this);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);
        rightBtnLayout = (LinearLayout) rootView.findViewById(R.id.right_btn_Layout);
        rightButton = (Button) rootView.findViewById(R.id.right_btn);
        // Not clickable, so touches on the button are left to the surrounding layout. Setting a
        // click listener on it makes it clickable again.
        rightButton.setClickable(false);
        middleLayout = (LinearLayout) rootView.findViewById(R.id.middleLayout);
        titleView = (TextView) rootView.findViewById(R.id.headertitle);
        titleView.setSelected(true);
        backLayout = (LinearLayout) rootView.findViewById(R.id.backLayout);
        addLayout = (LinearLayout) rootView.findViewById(R.id.setadd);
        rightText = (TextView) rootView.findViewById(R.id.tvRight);
        rightImage = (ImageView) rootView.findViewById(R.id.right_imageView);
        backImage = (ImageView) rootView.findViewById(R.id.back);
        // Same as the right button: taps on the back arrow go to backLayout unless a listener is
        // set on the image itself.
        backImage.setClickable(false);
        headerPoint = (TextView) rootView.findViewById(R.id.header_point);
    }
}
