/*
 * Builds a card for each goods package that shows its name and a bulleted list of the free items
 * from the package's first sales entry. OnCreateViewHolder creates an IntroHolder, which inflates
 * item_member once and caches the title and detail views. setData then refills those views on
 * every bind. The detail rows are TextViews created in code from the context field, which only the
 * two-argument constructor stores.
 */
package com.obnoro.kangxi.business.ui.adapter.member;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.goods.SaleFreeInfo;

import java.util.List;

public class IntroAdapter extends RecyclerArrayAdapter<GoodsPackageInfo> {

    /**
     * Used in setData to create the detail rows and load their bullet icon. Only the two-argument
     * constructor assigns it.
     */
    private Context context;

    public IntroAdapter(Context context) {
        super(context);
    }

    public IntroAdapter(Context context, List<GoodsPackageInfo> goodsPackageInfos) {
        super(context, goodsPackageInfos);
        this.context = context;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntroHolder(parent);
    }

    /**
     * Holds one card. The views are looked up once when the holder is created and are reused for
     * whichever package it is bound to next.
     */
    public class IntroHolder extends BaseViewHolder<GoodsPackageInfo> {

        private TextView titleText;
        private LinearLayout detailLayout;

        public IntroHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_member);
            titleText = (TextView) $(R.id.title_tv);
            detailLayout = (LinearLayout) $(R.id.member_detail_lin_lay);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void setData(GoodsPackageInfo goodsPackageInfo) {
            super.setData(goodsPackageInfo);

            // The name is appended to a fixed label, so a null name shows as the text "null" after
            // the label.
            titleText.setText("名称：" + goodsPackageInfo.getName());
            // The old rows are cleared before new ones are added, because recycled
            // holders still hold the previous item's rows.
            detailLayout.removeAllViews();
            // Only the first sales entry is read. A null or empty list skips the detail rows.
            List<GoodsPackageSaleInfo> goodsPackageSaleInfoList = goodsPackageInfo.getCommodityComboSalesInfos();
            if (null != goodsPackageSaleInfoList && !goodsPackageSaleInfoList.isEmpty()) {
                GoodsPackageSaleInfo goodsPackageSaleInfo = goodsPackageSaleInfoList.get(0);
                if (null != goodsPackageSaleInfo) {
                    List<SaleFreeInfo> infoList = goodsPackageSaleInfo.getCommodityComboSalesFreeInfos();
                    if (null != infoList && infoList.size() > 0) {
                        for (SaleFreeInfo saleFreeInfo : infoList) {
                            // Each free item gets its own new TextView, so a package with three
                            // free items adds three rows to detailLayout.
                            TextView textView = new TextView(context);
                            // The item name is parsed as HTML, so markup in the name is shown
                            // styled rather than as raw tags.
                            textView.setText(Html.fromHtml(saleFreeInfo.getName()));
                            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_circle_grey);
                            // setCompoundDrawables draws a drawable at its current bounds, so
                            // without this call the bullet would have empty bounds and would not
                            // appear.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            textView.setCompoundDrawables(drawable, null, null, null);
                            // These sizes are plain pixel values, except the text size, which
                            // setTextSize reads as scaled pixels.
                            textView.setCompoundDrawablePadding(4);

                            textView.setTextSize(14);
                            textView.setTextColor(Color.parseColor("#888888"));
                            textView.setPadding(0, 8, 0, 0);
                            detailLayout.addView(textView);
                        }
                    }
                }
            }
        }
    }
}
