/*
 * Shows the user's membership status: the expiry date, the packages already bought and a set of
 * recommended packages to buy. initData asks the presenter for the membership data, which comes
 * back as message 190001011. showMembership draws it, using createOrderView for each bought order
 * and createComboView for each recommended package. Tapping a recommended package marks it with a
 * yellow border, remembers it in selectedView and reveals the order button. The order button
 * copies the selected package into a GoodsPackageInfo stored under goodspackagechoose and opens
 * OrderActivity, the same handoff the package list screen uses.
 */
package com.obnoro.kangxi.business.ui.member;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.login.UserInfo;
import com.obnoro.kangxi.business.model.member.CommodityComboInfo;
import com.obnoro.kangxi.business.model.member.CommodityComboSalesInfo;
import com.obnoro.kangxi.business.model.member.CommodityOrderInfo;
import com.obnoro.kangxi.business.model.member.ContentDetail;
import com.obnoro.kangxi.business.model.member.MyMembershipSituation;
import com.obnoro.kangxi.business.ui.basic.BasicActivity;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.business.ui.basic.view.HeaderView;
import com.obnoro.kangxi.business.utils.CommonUtils;
import com.obnoro.kangxi.business.utils.DateUtils;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会员详情页面
 */
public class MemberDetailActivity extends BasicActivity {

    LinearLayout recommendLayout;

    private HeaderView headerView;
    private Button orderButton;

    // 价格格式化
    private DecimalFormat priceFormat = new DecimalFormat();
    private OrderContract memberPresenter;

    // 当前选中的套餐条目
    private View selectedView;

    private List<CommodityComboInfo> recommendedCombos = new ArrayList<>();

    /**
     * One listener serves the back layout, the order button and the charge button, and chooses the
     * action by view id.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.order_btn:
                    // Nothing happens until a package has been tapped, because the selected combo
                    // is held only in selectedView's tag.
                    if (selectedView == null) return;

                    GoodsPackageInfo goodsPackageInfo=new GoodsPackageInfo();
                    CommodityComboInfo  commodityComboInfo = (CommodityComboInfo) selectedView.getTag();
                    goodsPackageInfo.setBuyLimit(commodityComboInfo.getBuyLimit());
                    goodsPackageInfo.setId(commodityComboInfo.getId());
                    goodsPackageInfo.setIntro(commodityComboInfo.getIntro());
                    goodsPackageInfo.setName(commodityComboInfo.getName());
                    goodsPackageInfo.setRecommend(commodityComboInfo.getRecommend());
                    goodsPackageInfo.setUnit(commodityComboInfo.getUnit());
                    goodsPackageInfo.setCommodityComboSalesInfos(commodityComboInfo.getGoodsPackageSaleInfos());
                    StorageManager.getInstance().getStorage().put("goodspackagechoose", goodsPackageInfo);
                    startActivity(new Intent(MemberDetailActivity.this, OrderActivity.class));
                    break;
                // This case is reached only if HeaderView's backLayout carries the id
                // R.id.backLayout; any other id falls through the switch and the tap does nothing.
                case R.id.backLayout:
                    finish();
                    break;

                case R.id.bt_charge:
                    startActivity(new Intent(MemberDetailActivity.this, MemberBuyActivity.class));
                    // This screen closes after opening the package list, so going back from there
                    // skips this page.
                    finish();
                    break;
            }
        }
    };

    /**
     * 显示会员详细信息
     *
     * @param membershipSituation 会员详细信息
     */
    private void showMembership(MyMembershipSituation membershipSituation) {
        // The expiry line is filled only when a validity string is present; otherwise tv_validity
        // keeps its layout text.
        if (!StringUtils.isEmpty(membershipSituation.getMembershipValidity())) {
            // The date string is parsed and reformatted with DateUtils before the expiry suffix is
            // appended.
            TextView tvValidity = (TextView) findViewById(R.id.tv_validity);
            String date = DateUtils.formatDateByType(DateUtils.parseDateTime(membershipSituation
                    .getMembershipValidity()), 1100);
            tvValidity.setText(date + "到期");
        }

        LinearLayout existingOrdersLayout = (LinearLayout) findViewById(R.id.ll_exist);
        // Both list layouts are emptied before they are filled, so a repeated membership message
        // redraws them instead of appending to them.
        existingOrdersLayout.removeAllViews();
        LinearLayout existingOrdersHeader = (LinearLayout) findViewById(R.id.ll_exist_head);
        // 是否有已购订单
        if (membershipSituation.getCommodityOrderInfos() == null ||
                membershipSituation.getCommodityOrderInfos().size() == 0) {
            existingOrdersHeader.setVisibility(View.GONE);
        } else {
            existingOrdersHeader.setVisibility(View.VISIBLE);
            for (CommodityOrderInfo info : membershipSituation.getCommodityOrderInfos()) {
                // Null entries are skipped rather than drawn, here and in the recommended list
                // below.
                if (info == null) continue;

                existingOrdersLayout.addView(createOrderView(info));
            }
        }

        // 推荐套餐
        recommendLayout = (LinearLayout) findViewById(R.id.ll_recomemed);
        // recommendLayout is looked up again on each call and kept in the field because
        // resetComboBorders walks its children.
        recommendLayout.removeAllViews();

        if (membershipSituation.getCommodityComboInfos() != null
                && membershipSituation.getCommodityComboInfos().size() != 0) {
            recommendedCombos = membershipSituation.getCommodityComboInfos();
            for (CommodityComboInfo comboInfo : membershipSituation.getCommodityComboInfos()) {
                if (comboInfo == null) continue;

                recommendLayout.addView(createComboView(comboInfo));
            }
        }
    }

    // 重置背景
    private void resetComboBorders() {
        // Every recommended item goes back to the grey border before a new one is marked. This
        // assumes each child of recommendLayout is an item_member_intro view whose root is a
        // LinearLayout, with the border holder as a direct RelativeLayout child; any other root
        // fails the cast.
        int childCount = recommendLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            LinearLayout comboRow = (LinearLayout) recommendLayout.getChildAt(i);
            for (int j = 0; j < comboRow.getChildCount(); j++) {
                View view = comboRow.getChildAt(j);
                if (view instanceof RelativeLayout) {
                    view.setBackgroundResource(R.drawable.selector_grey_line_5);
                }
            }
        }
    }

    // 推荐套餐
    public View createComboView(final CommodityComboInfo comboInfo) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margin and padding values in these item builders are raw pixels, while the setTextSize
        // values are scaled pixels.
        layoutParams.topMargin = 20;
        layoutParams.gravity = Gravity.CENTER;

        final View itemView = LayoutInflater.from(this).inflate(R.layout.item_member_intro, null);
        itemView.setId(comboInfo.getId());
        itemView.setLayoutParams(layoutParams);

        // 套餐图示
        ImageView goodsIv = (ImageView) itemView.findViewById(R.id.goods_iv);
        ImageView hotIv = (ImageView) itemView.findViewById(R.id.hot_iv);
        TextView priceTv = (TextView) itemView.findViewById(R.id.price_tv);
        TextView oldPriceTv = (TextView) itemView.findViewById(R.id.old_price_tv);
        final LinearLayout benefitsLayout = (LinearLayout) itemView.findViewById(R.id.member_detail_lin_lay);// 权益列表
        final RelativeLayout chooseLayout = (RelativeLayout) itemView.findViewById(R.id.choose_lin_lay);// 用来设置选中边框，选中黄色，未选中灰色

        if (comboInfo.getCommodityComboSalesInfos() != null && comboInfo.getCommodityComboSalesInfos().size() != 0) {
            // Only the first sales entry of a combo feeds the price and the benefits list.
            CommodityComboSalesInfo salesInfo = comboInfo.getCommodityComboSalesInfos().get(0);

            // With the 0.# pattern a price of 12.0 shows as 12, 12.5 as 12.5 and 12.34 as 12.3,
            // followed by the combo's unit.
            priceTv.setText(priceFormat.format(salesInfo.getPrice()) + comboInfo.getUnit());

            List<ContentDetail> frees = salesInfo.getCommodityComboSalesFreeInfos();
            if (frees != null && frees.size() > 0) {

                benefitsLayout.removeAllViews();
                for (ContentDetail free : frees) {
                    TextView textView = new TextView(this);
                    // Benefit names are parsed as HTML, so markup in them is rendered as styled
                    // text.
                    textView.setText(Html.fromHtml(free.getName()));
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_circle_grey);
                    // setCompoundDrawables draws nothing without bounds, so the icon is sized to
                    // its minimum dimensions first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                    textView.setCompoundDrawablePadding(4);
                    textView.setTextSize(14);
                    textView.setTextColor(Color.parseColor("#888888"));
                    textView.setPadding(0, 8, 0, 0);
                    benefitsLayout.addView(textView);
                }
            }
        }

        // 套餐图示
        if (!StringUtils.isEmpty(comboInfo.getMainImg())) {
            // No load starts for an empty image address, which leaves goods_iv as the layout draws
            // it; a failed load shows the default avatar.
            Picasso.with(this).load(comboInfo.getMainImg())
                    .error(R.mipmap.default_avatar).into(goodsIv);
        }

        // 点击监听
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All borders go grey first and then the tapped item turns yellow, so at most one
                // item is highlighted.
                resetComboBorders();

                if (selectedView != null) {
                    chooseLayout.setBackgroundResource(R.drawable.selector_grey_line_5);
                } else {
                    // On the first selection the order button is enabled and made visible; later
                    // taps only move the highlight.
                    orderButton.setEnabled(true);
                    orderButton.setVisibility(View.VISIBLE);
                }
                selectedView = itemView;
                // The combo is attached as the tag so the order button can read the selection back
                // without a separate field.
                selectedView.setTag(comboInfo);

                chooseLayout.setBackgroundResource(R.drawable.selector_yellow_line_5);
            }
        });

        // Every new item starts unselected with the grey border.
        chooseLayout.setBackgroundResource(R.drawable.selector_grey_line_5);
        return itemView;
    }

    // 已有订单
    public View createOrderView(CommodityOrderInfo orderInfo) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View itemView = LayoutInflater.from(this).inflate(R.layout.item_member_detail, null);
        itemView.setLayoutParams(layoutParams);

        // A null order still yields an empty item view, so the caller gets a view back in every
        // case.
        if (orderInfo == null) return itemView;

        TextView priceTv = (TextView) itemView.findViewById(R.id.price_tv);
        LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.ll_content);
        // 套餐名
        priceTv.setText(orderInfo.getProductName());

        // 套餐权益
        contentLayout.removeAllViews();
        if (orderInfo.getCommodityOrderShipmentsListInfos() != null
                && orderInfo.getCommodityOrderShipmentsListInfos().size() != 0) {
            // Each shipment entry becomes one grey line with the same icon and styling as the
            // combo benefits.
            for (ContentDetail shipmentsInfos : orderInfo.getCommodityOrderShipmentsListInfos()) {
                TextView textView = new TextView(this);
                textView.setText(Html.fromHtml(shipmentsInfos.getName()));
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_circle_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(4);
                textView.setTextSize(14);
                textView.setTextColor(Color.parseColor("#888888"));
                textView.setPadding(0, 8, 0, 0);
                contentLayout.addView(textView);
            }
        }

        // 购买日期
        TextView textView = new TextView(this);
        // The purchase date line is appended after the benefits for every non-null order, even one
        // with no shipment entries.
        textView.setText("购买日期：" + orderInfo.getOrderCreateTime());
        textView.setTextSize(11);
        textView.setTextColor(Color.parseColor("#888888"));
        textView.setPadding(0, 8, 0, 0);
        contentLayout.addView(textView);

        return itemView;
    }


    @Override
    protected void initData() {
        // The membership data arrives later as message 190001011 and is drawn from
        // handleCommonMessage.
        memberPresenter.loadMembership();
    }

    @Override
    protected void handleCommonMessage(Message msg) {
        super.handleCommonMessage(msg);
        switch (msg.what) {
            case 190001011://查我的会员套餐
                MyMembershipSituation membershipSituation = (MyMembershipSituation) msg.obj;
                // A null payload is ignored, and the screen keeps whatever it showed before.
                if (membershipSituation == null) return;
                showMembership(membershipSituation);
                break;
        }
    }

    @Override
    protected void bindListeners() {
        headerView.backLayout.setOnClickListener(clickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_bill_detail;
    }

    @Override
    protected void findViews() {
        // The 0.# pattern prints at most one decimal digit and drops a trailing zero;
        // createComboView formats each price with it.
        priceFormat.applyPattern("0.#");
        headerView = (HeaderView) findViewById(R.id.header_view);
        headerView.titleView.setText(R.string.title_member);
        headerView.backImage.setImageResource(R.mipmap.back);
        orderButton = (Button) findViewById(R.id.order_btn);

        // The username line shows the stored user's phone; with no stored user it keeps its layout
        // text.
        UserInfo userInfo = CommonUtils.getUserInfo();
        if (userInfo != null) {
            ((TextView) findViewById(R.id.tv_username)).setText("" + userInfo.getPhone());
        }

        orderButton.setOnClickListener(clickListener);

        Button chargeButton = (Button) findViewById(R.id.bt_charge);
        chargeButton.setOnClickListener(clickListener);
    }

    @Override
    protected void initPresenter() {
        memberPresenter = getService(OrderContract.class);
    }

}
