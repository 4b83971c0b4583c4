/*
 * Shows purchasable packages as cards in a RecyclerView. setGoodsPackages copies a new list in,
 * and onCreateViewHolder inflates a card whose root layout carries the shared
 * DebouncedClickListener. onBindViewHolder fills each card from its package and from the first
 * entry of that package's sale list. Each bind also stores the package itself as the root layout's
 * tag, so a tapped card can be matched to its package.
 */
package com.obnoro.kangxi.business.tv.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.goods.SaleFreeInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsPackageAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<GoodsPackageInfo> goodsPackages = new ArrayList<>();

    /**
     * The constructor applies the pattern "0.#": at most one decimal and no trailing zero. A price
     * of 30.0 shows as "30", 19.9 as "19.9", and 9.96 rounds to "10".
     */
    private DecimalFormat priceFormat = new DecimalFormat();

    private DebouncedClickListener clickListener;

    public GoodsPackageAdapter(Context context, DebouncedClickListener clickListener){
        this.context = context;
        priceFormat.applyPattern("0.#");
        this.clickListener = clickListener;
    }

    public void setGoodsPackages(List<GoodsPackageInfo> goodsPackages) {
        // The entries are copied into the adapter's own list rather than keeping the caller's
        // list. A null or empty list returns before clear(), so the cards already shown stay. Only
        // a non-empty list replaces them and refreshes every row.
        if (goodsPackages != null){
            if (goodsPackages.size() == 0){
                return;
            }

            this.goodsPackages.clear();
            this.goodsPackages.addAll(goodsPackages);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        // The list field is never reassigned, so this is just its size, and 0 when it is empty.
        if (goodsPackages != null && goodsPackages.size() != 0) {
            return goodsPackages.size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final GoodsPackageInfo goodsPackage = goodsPackages.get(position);

        if (goodsPackage != null && goodsPackage.getCommodityComboSalesInfos() != null) {
            //如果销售list为空，不显示此商品
            if (goodsPackage.getCommodityComboSalesInfos().size() == 0){
                // Binding needs a package with a non-empty sale list; otherwise no view in the
                // card is touched.
                return;
            }

            GoodsPackageViewHolder holder = (GoodsPackageViewHolder) viewHolder;

            //是否显示HOT标签
            if (goodsPackage.getRecommend()==1){
                // Only a recommend value of exactly 1 shows the HOT image. Any other value hides
                // it with GONE, so a recycled card does not keep the label.
                holder.hotImage.setVisibility(View.VISIBLE);
            }else holder.hotImage.setVisibility(View.GONE);

            //商品图片
            if (!StringUtils.isEmpty(goodsPackage.getMainImg())) {
                // default_avatar is used both when this load fails and, below, when there is no
                // image URL.
                Picasso.with(context)
                        .load(goodsPackage.getMainImg())
                        .error(R.mipmap.default_avatar)
                        .into(holder.goodsImage);
            } else {
                // Cancelling first stops an earlier Picasso load for this recycled ImageView from
                // finishing later and replacing the default picture.
                Picasso.with(context).cancelRequest(holder.goodsImage);
                holder.goodsImage.setImageResource(R.mipmap.default_avatar);
            }

            List<GoodsPackageSaleInfo> commodityComboSalesInfos = goodsPackage.getCommodityComboSalesInfos();
            if (commodityComboSalesInfos != null) {
                // Only the first sale entry is shown. The empty-list check above guarantees get(0)
                // has an element.
                GoodsPackageSaleInfo goodsPackageSaleInfo = commodityComboSalesInfos.get(0);
                if (goodsPackageSaleInfo!=null) {
                    // 现价
                    holder.priceText.setText(priceFormat.format(goodsPackageSaleInfo.getPrice())+goodsPackage.getUnit());
                    // 原价
                    if (goodsPackageSaleInfo.getPrice()<goodsPackageSaleInfo.getOriPrice()) {
                        // The struck-through original price appears only when the current price is
                        // below it. For example, 80 against 100 shows both, while 100 against 100
                        // shows only the current price.
                        holder.oldPriceText.setVisibility(View.VISIBLE);
                        holder.oldPriceText.setText(goodsPackageSaleInfo.getOriPrice()+ goodsPackage.getUnit());
                        // 中划线
                        holder.oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        holder.oldPriceText.setVisibility(View.GONE);
                    }

                    // This tag is set on the same view that the holder gave the click listener.
                    holder.rootLayout.setTag(goodsPackage);

                    // 动态填充特权
                    List<SaleFreeInfo> saleFreeInfoList = goodsPackageSaleInfo.getCommodityComboSalesFreeInfos();
                    // Old perk rows are cleared on every bind, so a package without perks does not
                    // show the rows of a previously bound package.
                    holder.freeInfoLayout.removeAllViews();
                    // Each perk becomes a TextView built in code. Its name is parsed as HTML, and
                    // a grey circle icon is drawn to its left.
                    if (saleFreeInfoList!=null && saleFreeInfoList.size()>0) {
                        for (SaleFreeInfo saleFreeInfo : saleFreeInfoList) {
                            TextView subTv = new TextView(context);
                            subTv.setText(Html.fromHtml(saleFreeInfo.getName()));

                            Drawable drawable = context.getResources().getDrawable(R.mipmap.icon_circle_grey);
                            // setCompoundDrawables draws a drawable only within bounds already set
                            // on it. Without these bounds the icon would not appear.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            subTv.setCompoundDrawables(drawable, null, null, null);

                            // The drawable padding and top padding are raw pixels. setTextSize(14)
                            // is in scaled pixels.
                            subTv.setCompoundDrawablePadding(4);
                            subTv.setTextSize(14);
                            subTv.setTextColor(Color.parseColor("#ffffff"));
                            subTv.setPadding(0, 8, 0, 0);
                            holder.freeInfoLayout.addView(subTv);
                        }
                    }
                }
            }


        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_item_tv_charge_courses, parent, false);
        return new GoodsPackageViewHolder(itemView);
    }

    /**
     * Views are looked up once per created card, and the click listener is attached here rather
     * than on each bind.
     */
    public class GoodsPackageViewHolder extends RecyclerView.ViewHolder {
        // 商品图
        private ImageView goodsImage;


        //HOT标签
        private ImageView hotImage;

        // 商品价格
        private TextView priceText;

        // 原价格
        private TextView oldPriceText;

         // 动态填充特权
        private LinearLayout freeInfoLayout;

        // 商品卡片最外层Layout
        private LinearLayout rootLayout;

        public GoodsPackageViewHolder(View view) {
            super(view);

            goodsImage = (ImageView) view.findViewById(R.id.goods_iv);
            hotImage = (ImageView) view.findViewById(R.id.hot_iv);
            priceText = (TextView) view.findViewById(R.id.price_tv);
            oldPriceText = (TextView) view.findViewById(R.id.old_price_tv);
            freeInfoLayout = (LinearLayout) view.findViewById(R.id.member_detail_lin_lay);

            rootLayout = (LinearLayout) view.findViewById(R.id.tv_ll_root);
            rootLayout.setOnClickListener(clickListener);
        }
    }
}
