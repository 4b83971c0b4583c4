/*
 * Shows the payment QR code for an order and polls until the order is reported as bought. initData
 * reads the payment type and order from the intent, starts QrCodeTask for types 1 and 2, and lists
 * the chosen package's price and free items. loadData then schedules message 66, and each 66
 * queries the order whose id is stored under "goodsorderid". A 190001009 reply with a non-empty
 * list clears the stored order and closes the screen, while an empty list or a 190001010 reply
 * schedules the next query 5 seconds later. The back key posts a PayEvent on the bus, which is
 * registered in onStart and unregistered in onDestroy.
 */
package com.obnoro.kangxi.business.tv.ui.main.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.component.qr.QrCodeEncoder;
import com.obnoro.kangxi.business.order.OrderContract;
import com.obnoro.kangxi.business.model.event.PayEvent;
import com.obnoro.kangxi.business.model.goods.GoodsPackageInfo;
import com.obnoro.kangxi.business.model.goods.GoodsPackageSaleInfo;
import com.obnoro.kangxi.business.model.goods.SaleFreeInfo;
import com.obnoro.kangxi.business.model.pay.OrderInfo;
import com.obnoro.kangxi.business.tv.ui.base.TvBasicActivity;
import com.obnoro.kangxi.business.utils.BusHolder;
import com.obnoro.kangxi.framework.component.storage.StorageManager;
import com.obnoro.kangxi.framework.util.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class ChargeCoursesQRCodeActivity extends TvBasicActivity {

    ImageView placeholderImageView;
    ImageView qrImageView;
    TextView tipTextView;
    /**
     * initData applies the pattern "0.#", so prices print with at most one decimal: 99.0 becomes
     * "99" and 12.34 becomes "12.3".
     */
    private DecimalFormat priceFormat = new DecimalFormat();

    /**
     * Returns the app's external files directory when external storage is mounted and that
     * directory exists; otherwise it returns the internal files directory.
     */
    private String getQrSavePath(Context context) {
        String dataPath;
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File e = context.getExternalFilesDir(null);
            dataPath = e != null ? e.getAbsolutePath() : context.getFilesDir().getAbsolutePath();
        } else {
            dataPath = context.getFilesDir().getAbsolutePath();
        }

        return dataPath;
    }
    /**
     * Set from the "orderInfo" extra; QrCodeTask encodes its getOrderInfo() text.
     */
    OrderInfo orderInfo;
    private List<GoodsPackageInfo> goodsPackages;
    private OrderContract orderService;
    /**
     * Full path of the generated image, named by payment type and set only for types 1 and 2.
     */
    private String qrFilePath;
    /**
     * initData overwrites this with the "payState" extra, and Bundle.getInt yields 0 when that
     * extra is absent, which selects the placeholder branch.
     */
    int payState = 2;

    // 在后台生成支付二维码
    private void showTokenInvalidDialog() {
        QrCodeTask task = new QrCodeTask();
        task.execute(0);
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        dismissProgressDialog();
        Log.e("XXX", new Gson().toJson(msg.obj));
        switch (msg.what) {
            case 66:
                // Removing any other pending 66 keeps the 5-second polls from stacking up.
                getHandler().removeMessages(66);
                final String orderId = StorageManager.getInstance().getStorage(this.getApplicationContext())
                        .getString("goodsorderid");
                Log.e("BBBBBBBBB222", orderId + "======rrrr");

                // Without a stored order id, no query is sent, and since only replies reschedule
                // 66, polling stops.
                if (!StringUtils.isEmpty(orderId)) {
                    orderService.queryOrderDetail(orderId);
                }
                break;
            case 190001009: {
                Log.e("SSSSSSSS", "===================2222");
                goodsPackages = (List<GoodsPackageInfo>) msg.obj;
                // An empty result schedules the next poll 5 seconds out. A non-empty one cancels
                // polling, clears the stored order and closes the screen.
                if (goodsPackages == null || goodsPackages.size() == 0) {
                    Log.e("send", "================66");
                    getHandler().sendEmptyMessageDelayed(66, 5000);
                } else {
                    Log.e("send", "================00");
                    getHandler().removeMessages(66);
                    Log.e("cccc", goodsPackages.size() + "====222");
                    showToast("购买订单成功", 1, null);
                    StorageManager.getInstance().getStorage(this.getApplicationContext())
                            .put("orderinfo", null);
                    StorageManager.getInstance().getStorage(this.getApplicationContext())
                            .put("goodsorderid", null);
                    this.finish();
                }
            }
            break;
            case 190001010: {
                Log.e("ffff", "----------------11111");
                getHandler().removeMessages(66);
                Log.e("ffff", "----------------22222");
                // Restarts the 5-second timer so polling continues after this reply.
                getHandler().sendEmptyMessageDelayed(66, 5000);

            }
            break;
        }

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pay_for_courses;
    }

    @Override
    protected void initData() {
        Log.e("QQQQQ", "=============================1111111111111111");
        try {
            priceFormat.applyPattern("0.#");
            payState = getIntent().getExtras().getInt("payState");
            Log.e("QQQQQ", "=============================1111111111111111===" + payState);
            // The order comes from the intent, but the package comes from storage under
            // "goodspackagechoose", where the course list put it on click.
            orderInfo = (OrderInfo) getIntent().getExtras().getSerializable("orderInfo");
            final GoodsPackageInfo goodsPackageInfo = (GoodsPackageInfo) StorageManager.getInstance().getStorage()
                    .get("goodspackagechoose");
            LinearLayout freeLl = (LinearLayout) findViewById(R.id.member_detail_lin_lay);
            TextView priceText = (TextView) findViewById(R.id.price_tv);
            placeholderImageView = (ImageView) findViewById(R.id.imageView4);
            qrImageView = (ImageView) findViewById(R.id.imageView5);
            tipTextView = (TextView) findViewById(R.id.tip_txt);

            // Payment type 1 writes qr_zhifubao.jpg with the Alipay tip and type 2 writes
            // qr_weixing.jpg with the WeChat tip. Any other value, such as 0, shows the static
            // placeholder and starts no task.
            if(payState == 1){
                placeholderImageView.setVisibility(View.GONE);
                qrImageView.setVisibility(View.VISIBLE);
                qrFilePath = getQrSavePath(this) + File.separator + "qr_zhifubao.jpg";
                tipTextView.setText("1、请使用支付宝扫一扫左侧二维码支付；");
                showTokenInvalidDialog();
            }else if(payState == 2){
                placeholderImageView.setVisibility(View.GONE);
                qrImageView.setVisibility(View.VISIBLE);
                tipTextView.setText("1、请使用微信扫一扫左侧二维码支付；");
                qrFilePath = getQrSavePath(this) + File.separator + "qr_weixing.jpg";
                showTokenInvalidDialog();
            }else {
                tipTextView.setText("1、请使用支付宝或微信扫一扫左侧二维码支付；");
                placeholderImageView.setVisibility(View.VISIBLE);
                qrImageView.setVisibility(View.GONE);
            }

            // Without a stored package, the price and free-item list keep their layout defaults.
            if (goodsPackageInfo == null) {
                return;
            }
            final List<GoodsPackageSaleInfo> goodsPackageSaleInfos = goodsPackageInfo.getCommodityComboSalesInfos();
            if (goodsPackageSaleInfos == null || goodsPackageSaleInfos.size() <= 0) {

            } else {
                final GoodsPackageSaleInfo goodsPackageSaleInfo = goodsPackageSaleInfos.get(0);
                if (goodsPackageSaleInfo == null) {

                } else {
                    // Uses the first sales entry's price, formatted by priceFormat and followed by
                    // the package unit.
                    priceText.setText(priceFormat.format(goodsPackageSaleInfo.getPrice()) + goodsPackageInfo.getUnit());
                    List<SaleFreeInfo> saleFreeInfo = goodsPackageSaleInfo.getCommodityComboSalesFreeInfos();
                    if (saleFreeInfo == null || saleFreeInfo.size() <= 0) {

                    } else {
                        // Removes the views already in the layout so only the current free items
                        // are shown.
                        freeLl.removeAllViews();
                        for (SaleFreeInfo info : saleFreeInfo) {
                            TextView freeText = new TextView(this);
                            // Each free item name is parsed as HTML and shown as 14sp white text
                            // with a grey circle icon on its left; the 4 and 8 paddings are in
                            // pixels.
                            freeText.setText(Html.fromHtml(info.getName()));

                            Drawable nav_up = getResources().getDrawable(R.mipmap.icon_circle_grey);
                            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                            freeText.setCompoundDrawables(nav_up, null, null, null);
                            freeText.setCompoundDrawablePadding(4);
                            freeText.setTextSize(14);
                            freeText.setTextColor(Color.parseColor("#ffffff"));
                            freeText.setPadding(0, 8, 0, 0);
                            freeLl.addView(freeText);
                        }

                    }
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        orderService = (OrderContract) getService(OrderContract.class);
        getHandler().sendEmptyMessageDelayed(66, 5000);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onDestroy() {
        // Unregistering matches the registration in onStart, and clearing "goodspackagechoose"
        // ends the hand-off from the course list.
        BusHolder.getBus().unregister(this);
        StorageManager.getInstance().getStorage().put("goodspackagechoose", null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back posts a PayEvent marked for deletion with type 1, then finishes and returns
            // true so the default back handling does not run.
            case KeyEvent.KEYCODE_BACK: {
                PayEvent payEvent = new PayEvent();
                payEvent.setDel(true);
                payEvent.setType(1);
                BusHolder.getBus().post(payEvent);
                this.finish();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();

        BusHolder.getBus().register(this);
    }

    /**
     * Generates the QR image off the main thread: onPreExecute shows progress, doInBackground
     * writes the image and returns its success as a string, and onPostExecute shows the image or
     * closes the screen.
     */
    public class QrCodeTask extends AsyncTask<Integer, Integer, String> {

        protected void onProgress(Integer... progress) {
        }

        protected String createQrCode(Integer... params) {
            // Needs orderInfo to be set. The text is encoded into a 400 by 400 image with a logo
            // chosen by payState, or none for other values, and saved at qrFilePath.
            final String textToEncode = ChargeCoursesQRCodeActivity.this.orderInfo.getOrderInfo();
            Log.e("qr_code", textToEncode + "");
            Bitmap logoBitmap = null;
            if(payState == 1){
                logoBitmap = BitmapFactory
                        .decodeResource(getResources(), R.mipmap.icon_pay_treasure);
            }else if(payState == 2){
                logoBitmap = BitmapFactory
                        .decodeResource(getResources(), R.mipmap.iconfont_weixin);
            }
            Boolean succuess = QrCodeEncoder.createQrImage(textToEncode, 400, 400, logoBitmap, qrFilePath);
            return String.valueOf(succuess);
        }

        protected void onQrCodeCreated(String succeussString) {
            Boolean success = Boolean.valueOf(succeussString);
            // On success, Picasso loads the same file into both image views; on failure, a toast
            // is shown and the screen closes.
            if (success) {
                ChargeCoursesQRCodeActivity.this.dismissProgressDialog();
                File logoFile = new File(qrFilePath);
                Picasso.with(getApplicationContext()).load(logoFile).into(placeholderImageView);
                Picasso.with(getApplicationContext()).load(logoFile).into(qrImageView);
            } else {
                ChargeCoursesQRCodeActivity.this.showToast("二维码生成失败", 1, null);
                ChargeCoursesQRCodeActivity.this.finish();
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            return createQrCode(params);
        }

        @Override
        protected void onPostExecute(String succeussString) {
            onQrCodeCreated(succeussString);
        }

        @Override
        protected void onPreExecute() {
            ChargeCoursesQRCodeActivity.this.showProgressDialog();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }
    }
}
