/*
 * Lists a user's orders. Each row shows the order id, total, status and a nested detail block,
 * rebuilt on every bind from the order's product, shipments and date. Status codes 2, 4, 6 and 8
 * map through two tables, filled in the constructor, to a status color and label, and a switch on
 * the same code sets the action button. The caller's DebouncedClickListener is attached once to
 * each row's button and root, and each bind tags both views with the current order so that
 * listener can read it. setOrders replaces the list, appendOrders adds pages, and getLastOrderId
 * reports the last loaded order.
 */
package com.obnoro.kangxi.business.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.member.ContentDetail;
import com.obnoro.kangxi.business.model.mybill.OrderListInfo;
import com.obnoro.kangxi.business.ui.basic.DebouncedClickListener;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyBillAdapter extends RecyclerView.Adapter {

    private Context context;
    private DebouncedClickListener clickListener;
    private List<OrderListInfo> orders;
    /**
     * Maps a status code to a text color; a code missing here falls back to v3_font_color_1 in the
     * bind.
     */
    private HashMap<Integer, Integer> colorByStatus = new HashMap<>();
    /**
     * Maps a status code to a label; a code missing here shows an empty label.
     */
    private HashMap<Integer, String> textByStatus = new HashMap<>();
    /**
     * The pattern "0.00" always prints two decimals, e.g. 12.5 gives "12.50" and 3 gives "3.00".
     */
    private DecimalFormat priceFormat;

    public MyBillAdapter(Context context, DebouncedClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.orders = new ArrayList<>();
        this.colorByStatus.put(8, ContextCompat.getColor(this.context, R.color.v3_font_color_1));
        this.colorByStatus.put(4, ContextCompat.getColor(this.context, R.color.v3_font_color));
        this.colorByStatus.put(2, ContextCompat.getColor(this.context, R.color.maincolor));
        this.colorByStatus.put(6, ContextCompat.getColor(this.context, R.color.my_bill_sent));
        this.textByStatus.put(8, context.getString(R.string.my_bill_done));
        this.textByStatus.put(4, context.getString(R.string.my_bill_payed));
        this.textByStatus.put(2, context.getString(R.string.my_bill_pending_for_pay));
        this.textByStatus.put(6, context.getString(R.string.my_bill_sent));
        this.priceFormat = new DecimalFormat();
        this.priceFormat.applyPattern("0.00");
    }

    /**
     * Builds a detached detail block for one order. It is inflated without a parent, so the layout
     * root's own layout_ attributes are dropped, and explicit MATCH_PARENT width and WRAP_CONTENT
     * height are set instead. A null order returns the empty template. Otherwise the price is
     * filled and ll_content is rebuilt as a 14sp member-name line, one 12sp line per shipment
     * entry, and a purchase-date line.
     */
    public View buildOrderView(OrderListInfo orderInfo) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View orderView = LayoutInflater.from(this.context).inflate(R.layout.item_my_bill_detail, null);
        orderView.setLayoutParams(params);
        if (null == orderInfo) {
            return orderView;
        }
        TextView priceView = (TextView) orderView.findViewById(R.id.price_tv);
        LinearLayout billContent = (LinearLayout) orderView.findViewById(R.id.ll_content);
        priceView.setText(this.priceFormat.format(orderInfo.getProductPrice()));
        billContent.removeAllViews();
        TextView vipName = new TextView(this.context);
        // Both the name and shipment lines go through Html.fromHtml, so any markup in the resource
        // string or the names is rendered rather than shown as tags.
        vipName.setText(Html.fromHtml(this.context.getString(R.string.my_bill_kx_member) + orderInfo.getProductName()));
        vipName.setTextSize(14);
        vipName.setTextColor(ContextCompat.getColor(this.context, R.color.v3_font_color));
        // setPadding takes pixels, so the 8 top padding is not scaled by screen density.
        vipName.setPadding(0, 8, 0, 0);
        billContent.addView(vipName);
        // A null or empty shipment list adds no lines between the name and the date.
        if (orderInfo.getCommodityOrderShipmentsListInfos() != null && orderInfo.getCommodityOrderShipmentsListInfos().size() != 0) {
            for (ContentDetail contentDetail : orderInfo.getCommodityOrderShipmentsListInfos()) {
                TextView contentView = new TextView(this.context);
                contentView.setText(Html.fromHtml(contentDetail.getName()));
                contentView.setTextSize(12);
                contentView.setTextColor(ContextCompat.getColor(this.context, R.color.v3_font_color_1));
                contentView.setPadding(0, 8, 0, 0);
                billContent.addView(contentView);
            }
        }
        TextView purchaseDate = new TextView(this.context);
        purchaseDate.setText("购买日期：" + orderInfo.getOrderCreateTime());
        purchaseDate.setTextSize(12);
        purchaseDate.setTextColor(ContextCompat.getColor(this.context, R.color.v3_font_color_1));
        purchaseDate.setPadding(0, 8, 0, 0);
        billContent.addView(purchaseDate);

        return orderView;
    }

    /**
     * Returns the id of the last order in the list as a string, or "" when no orders are loaded.
     */
    public String getLastOrderId() {

        if (orders != null && orders.size() > 0) {
            return orders.get(orders.size() - 1).getId() + "";
        } else {
            return "";
        }
    }

    /**
     * A null or empty page is ignored and no redraw happens.
     */
    public void appendOrders(List<OrderListInfo> orders) {

        if (null != orders && orders.size() > 0) {
            this.orders.addAll(orders);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so a later appendOrders adds into the
     * caller's list; null becomes a new empty list.
     */
    public void setOrders(List<OrderListInfo> orders) {
        this.orders = orders == null ? new ArrayList<OrderListInfo>() : orders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (orders == null) {
            return 0;
        } else {
            return orders.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final OrderListInfo order = orders.get(position);
        if (order != null) {
            BillItemHolder billHolder = (BillItemHolder) holder;
            // The detail block is rebuilt on every bind, and clearing first keeps a recycled row
            // from stacking the previous order's block.
            billHolder.billInfoLayout.removeAllViews();
            billHolder.billInfoLayout.addView(buildOrderView(order));
            if (!StringUtils.isEmpty(order.getProductImg())) {
                Picasso.with(context)
                        .load(order.getProductImg())
                        .error(R.mipmap.default_avatar)
                        .into(billHolder.goodsImage);

            } else {
                // Cancelling first stops a still-running load for the previous order from
                // replacing the default image on this recycled view.
                Picasso.with(context).cancelRequest(billHolder.goodsImage);
                billHolder.goodsImage.setImageResource(R.mipmap.default_avatar);
            }
            // Both tags are set on each bind because the listener was attached once in the holder
            // and finds the order through the clicked view's tag.
            billHolder.statusButton.setTag(order);
            billHolder.rootLayout.setTag(order);
            billHolder.billIdView.setText(order.getOrderId() == null ? "" : order.getOrderId());
            billHolder.dealPriceView.setText(priceFormat.format(order.getOrderTotalPrice()));
            // A status code with no table entry gets the fallback color and an empty label; for
            // example, status 3 shows no label.
            billHolder.statusView.setTextColor(colorByStatus.get(order.getOrderStatus()) == null ? ContextCompat.getColor(context, R.color.v3_font_color_1) : colorByStatus.get(order.getOrderStatus()));
            billHolder.statusView.setText(textByStatus.get(order.getOrderStatus()) == null ? "" : textByStatus.get(order.getOrderStatus()));

            // Visibility is reset on every bind, then only these states hide the price layout or
            // button, so a recycled row does not carry it over to the next order.
            billHolder.finalPriceLayout.setVisibility(View.VISIBLE);
            billHolder.statusButton.setVisibility(View.VISIBLE);
            switch (order.getOrderStatus()) {
                // Pending payment hides the final price block and offers to pay.
                case 2:
                    billHolder.finalPriceLayout.setVisibility(View.GONE);
                    billHolder.statusButton.setText(context.getString(R.string.my_bill_bt_to_pay));
                    break;
                // Done offers to buy again.
                case 8:
                    billHolder.statusButton.setText(context.getString(R.string.my_bill_bt_buy_again));
                    break;
                // Sent offers to confirm.
                case 6:
                    billHolder.statusButton.setText(context.getString(R.string.my_bill_bt_confirm));
                    break;
                // Paid has no action, so the button is hidden.
                case 4:
                    billHolder.statusButton.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        view = LayoutInflater.from(this.context).inflate(R.layout.adapter_my_bill, parent, false);

        return new BillItemHolder(view);
    }


    public class BillItemHolder extends RecyclerView.ViewHolder {

        private Button statusButton;
        private TextView billIdView;
        private TextView dealPriceView;
        private TextView statusView;
        private ImageView goodsImage;
        private LinearLayout billInfoLayout, rootLayout;
        private RelativeLayout finalPriceLayout;

        public BillItemHolder(View itemView) {
            super(itemView);
            billInfoLayout = (LinearLayout) itemView.findViewById(R.id.bill_info);
            statusButton = (Button) itemView.findViewById(R.id.bt_status);
            // Listeners are attached once per holder; binds only replace the tags these views
            // carry.
            statusButton.setOnClickListener(clickListener);
            finalPriceLayout = (RelativeLayout) itemView.findViewById(R.id.rl_final_price);
            goodsImage = (ImageView) itemView.findViewById(R.id.goods_iv);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.ll_root);
            rootLayout.setOnClickListener(clickListener);
            dealPriceView = (TextView) itemView.findViewById(R.id.tv_deal_price);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            billIdView = (TextView) itemView.findViewById(R.id.tv_bill_id);
        }
    }


}
