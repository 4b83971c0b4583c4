/*
 * Builds selectable membership cards, each showing an image, a hot badge, the current price with
 * its unit, a struck-through original price when that is higher, and the free items from the first
 * sales entry. OnCreateViewHolder creates a MemberHolder that inflates item_member_intro and
 * caches its views. setData resets and refills those views on every bind because holders are
 * recycled. A tap on a card's choose area passes the holder's position to the OnChooseListener
 * given through setListener. The card border follows the model's isChoose flag.
 */
package com.obnoro.kangxi.business.ui.adapter.member;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.goods.SaleFreeInfo;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MemberAdapter extends RecyclerArrayAdapter<GoodsPackageInfo> {

    /**
     * The pattern "0.#" keeps at most one decimal and drops a trailing zero, so 12.0 is shown as
     * "12" and 12.34 as "12.3". Only the two-argument constructor applies this pattern.
     */
    private DecimalFormat priceFormat = new DecimalFormat();

    private Context context;
    /**
     * Called on every tap of a choose area, so a listener must be set through setListener before
     * the first click.
     */
    private OnChooseListener listener;

    public MemberAdapter(Context context) {
        super(context);
    }

    public MemberAdapter(Context context, List<GoodsPackageInfo> goodsPackageInfos) {
        super(context, goodsPackageInfos);
        this.context = context;
        priceFormat.applyPattern("0.#");
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(parent);
    }

    public void setListener(OnChooseListener onChooseListener) {
        listener = onChooseListener;
    }

    /**
     * Receives the position of the tapped card. The adapter itself never changes any item's
     * isChoose flag.
     */
    public interface OnChooseListener {
        void onItemChoose(int position);
    }

    public class MemberHolder extends BaseViewHolder<GoodsPackageInfo> {

        private ImageView goodsImage;
        private ImageView hotImage;
        private TextView priceText;
        private TextView oldPriceText;
        private LinearLayout detailLayout;
        private RelativeLayout chooseLayout;

        public MemberHolder(ViewGroup itemView) {
            super(itemView, R.layout.item_member_intro);
            goodsImage = (ImageView) $(R.id.goods_iv);
            hotImage = (ImageView) $(R.id.hot_iv);
            priceText = (TextView) $(R.id.price_tv);
            oldPriceText = (TextView) $(R.id.old_price_tv);
            detailLayout = (LinearLayout) $(R.id.member_detail_lin_lay);
            chooseLayout = (RelativeLayout) $(R.id.choose_lin_lay);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void setData(GoodsPackageInfo goodsPackageInfo) {
            super.setData(goodsPackageInfo);

            // Only a recommend value of exactly 1 shows the hot badge. Any other value hides it,
            // which clears a badge left by the card's previous item.
            if (goodsPackageInfo.getRecommend() == 1) {
                hotImage.setVisibility(View.VISIBLE);
            } else {
                hotImage.setVisibility(View.GONE);
            }

            // An empty image URL shows the default image, so a recycled card drops the last one.
            if (!StringUtils.isEmpty(goodsPackageInfo.getMainImg())) {
                // If the load fails, Picasso puts the default image into the view.
                Picasso.with(context).load(goodsPackageInfo.getMainImg()).error(R.mipmap.default_avatar).into(goodsImage);
            } else {
                // Cancelling first stops an earlier load still pending for this recycled view from
                // overwriting the default image later.
                Picasso.with(context).cancelRequest(goodsImage);
                goodsImage.setImageResource(R.mipmap.default_avatar);
            }

            // Holders are recycled, so the price, old price and detail views are reset first.
            priceText.setText("");
            oldPriceText.setVisibility(View.GONE);
            detailLayout.removeAllViews();

            List<GoodsPackageSaleInfo> goodsPackageSaleInfoList = goodsPackageInfo.getCommodityComboSalesInfos();
            if (null != goodsPackageSaleInfoList && !goodsPackageSaleInfoList.isEmpty()) {
                // Price data comes only from the first sales entry. A null or empty list leaves the
                // price, old price and detail views reset.
                GoodsPackageSaleInfo goodsPackageSaleInfo = goodsPackageSaleInfoList.get(0);
                if (null != goodsPackageSaleInfo) {
                    // The formatted price is followed by the package unit. For example, a price of
                    // 99.5 with unit "/年" is shown as "99.5/年".
                    priceText.setText(priceFormat.format(goodsPackageSaleInfo.getPrice()) + goodsPackageInfo.getUnit());

                    // The comparison is strict, so an original price equal to the current price
                    // hides the old-price line.
                    if (goodsPackageSaleInfo.getPrice() < goodsPackageSaleInfo.getOriPrice()) {
                        oldPriceText.setVisibility(View.VISIBLE);
                        // Unlike the current price, the original price is concatenated as it is
                        // and is not passed through priceFormat.
                        oldPriceText.setText("原价" + goodsPackageSaleInfo.getOriPrice() + goodsPackageInfo.getUnit());
                        // setFlags replaces the paint's whole flag set with the strike-through
                        // flag, so the old price is drawn crossed out.
                        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        oldPriceText.setVisibility(View.GONE);
                    }

                    List<SaleFreeInfo> infoList = goodsPackageSaleInfo.getCommodityComboSalesFreeInfos();
                    if (null != infoList && infoList.size() > 0) {
                        // The rows are cleared before rebuilding because holders are recycled.
                        // They are also cleared above on every bind.
                        detailLayout.removeAllViews();
                        for (SaleFreeInfo saleFreeInfo : infoList) {
                            TextView textView = new TextView(context);
                            textView.setText(Html.fromHtml(saleFreeInfo.getName()));
                            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_circle_grey);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            textView.setCompoundDrawables(drawable, null, null, null);
                            textView.setCompoundDrawablePadding(4);

                            textView.setTextSize(14);
                            textView.setTextColor(Color.parseColor("#888888"));
                            textView.setPadding(0, 8, 0, 0);
                            detailLayout.addView(textView);
                        }
                    }
                }
            }

            // The border color reflects the isChoose flag as it stands at bind time, so the new
            // selection only shows after the item is rebound.
            if (goodsPackageInfo.isChoose()) {
                chooseLayout.setBackgroundResource(R.drawable.selector_yellow_line_5);
            } else {
                chooseLayout.setBackgroundResource(R.drawable.selector_grey_line_5);
            }

            // A new click listener is attached on every bind, which replaces the one set for the
            // card's previous item.
            chooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getPosition reads the holder's position when the click happens, not when it
                    // was bound, so the reported index matches the card's current place in the
                    // list.
                    listener.onItemChoose(getPosition());
                }
            });
        }

    }
}
