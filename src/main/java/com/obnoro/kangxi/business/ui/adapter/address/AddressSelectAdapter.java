/*
 * Binds a read-only list of AddressInfo for picking a delivery address, showing consignee, mobile
 * and the concatenated address. A row whose state is not 0 is marked as the chosen one. It gets a
 * visible split line and an orange "[已选择]" prefix rendered through Html.fromHtml.
 */
package com.obnoro.kangxi.business.ui.adapter.address;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.address.AddressInfo;

import java.util.List;

public class AddressSelectAdapter extends RecyclerArrayAdapter<AddressInfo> {


    public AddressSelectAdapter(Context context, List<AddressInfo> addressInfos) {

        super(context, addressInfos);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressSelectHolder(parent);
    }

    public class AddressSelectHolder extends BaseViewHolder<AddressInfo> {

        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        /**
         * Shown only on the chosen row.
         */
        private View splitLine;

        public AddressSelectHolder(ViewGroup parent) {
            super(parent, R.layout.item_address_list);
            nameText = (TextView) $(R.id.address_name_txt);
            phoneText = (TextView) $(R.id.address_phone_txt);
            addressText = (TextView) $(R.id.address_info_txt);
            splitLine = $(R.id.line_split);

        }

        @Override
        public void setData(AddressInfo addressInfo) {
            super.setData(addressInfo);
            nameText.setText(addressInfo.getConsignee());
            phoneText.setText(addressInfo.getMobile());
            CharSequence address = addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getZone() + addressInfo.getAddress();
            // State 0 shows the plain address. Any other value shows the marked-up, selected form.
            if (addressInfo.getState() == 0) {
                splitLine.setVisibility(View.GONE);
                addressText.setText(address);
            } else {
                splitLine.setVisibility(View.VISIBLE);
                // htmlEncode escapes characters such as < and & in the address, so fromHtml
                // displays them literally rather than reading them as markup.
                addressText.setText(Html.fromHtml("<font color='#ffa63e'>[已选择]" + TextUtils.htmlEncode(address.toString())));
            }
        }
    }


}
