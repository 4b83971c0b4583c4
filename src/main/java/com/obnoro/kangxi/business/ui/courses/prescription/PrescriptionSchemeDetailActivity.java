/*
 * Shows one scheme action read from shared storage. findViews binds the header and four views, and
 * bindListeners makes the header's back area close the screen. initData fills the views from the
 * stored PrescriptionSchemeInfo, so it depends on the views found earlier.
 */
package com.obnoro.kangxi.business.ui.courses.prescription;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.prescription.PrescriptionSchemeInfo;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

/**
 * One action of a prescription scheme: cover, title with groups, level and introduction. The
 * scheme list puts the action into the cache under "intent_scheme_detail".
 */
public class PrescriptionSchemeDetailActivity extends BasicActivity {

    private HeaderView headerView;
    private ImageView coverImage;
    private TextView titleText;
    private TextView levelText;
    private TextView introText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_prescription_scheme_detail;
    }

    @Override
    protected void findViews() {
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.backImage.setImageResource(R.mipmap.back);
        coverImage = (ImageView) findViewById(R.id.iv_scheme_content);
        titleText = (TextView) findViewById(R.id.tv_action_name);
        levelText = (TextView) findViewById(R.id.tv_action_time);
        introText = (TextView) findViewById(R.id.tv_des);
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        // The cast assumes the key holds a PrescriptionSchemeInfo; another type throws
        // ClassCastException.
        PrescriptionSchemeInfo info = (PrescriptionSchemeInfo) StorageManager.getInstance().getStorage().get("intent_scheme_detail");
        // Nothing stored leaves every view as the layout defines it.
        if (info == null) {
            return;
        }
        // Empty or null fields show as an empty string rather than a placeholder.
        headerView.titleView.setText(StringUtils.isEmpty(info.getTitle()) ? "" : info.getTitle());
        // E.g. title 深蹲 with 3 groups shows 深蹲·3组.
        titleText.setText(info.getTitle() + "·" + info.getGroups() + "组");
        levelText.setText(StringUtils.isEmpty(info.getPracticeLevelstr()) ? "" : info.getPracticeLevelstr());
        introText.setText(StringUtils.isEmpty(info.getIntro()) ? "" : info.getIntro());
        // Without a cover URL the default image loads directly; with one, the default shows as a
        // placeholder while Picasso fetches the URL.
        if (StringUtils.isEmpty(info.getCoverImage())) {
            Picasso.with(this).load(R.mipmap.ic_default1).into(coverImage);
        } else {
            Picasso.with(this).load(info.getCoverImage()).placeholder(R.mipmap.ic_default1).into(coverImage);
        }
    }
}
