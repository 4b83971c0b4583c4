/*
 * Binds a list of AddressInfo into editable rows through EasyRecyclerView's RecyclerArrayAdapter.
 * Each row shows the consignee, mobile, concatenated address and a default radio. Edit, delete and
 * checking the radio are forwarded to an AddressActionListener with the row's data position. A
 * binding flag keeps the radio changes made during setData from being reported.
 */
package com.obnoro.kangxi.business.ui.adapter.address;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.address.AddressInfo;

import java.util.List;

public class AddressManageAdapter extends RecyclerArrayAdapter<AddressInfo> {
    /**
     * This must be set before any row is tapped, because the handlers call it directly.
     */
    private AddressActionListener listener;

    /**
     * Every position passed here comes from getDataPosition, the index into the adapter's data
     * list.
     */
    public interface AddressActionListener {

        void onEdit(int position);

        /**
         * Only ever called with isChecked true, since unchecking is not reported.
         */
        void onDefaultChecked(int position, boolean isChecked);

        void onDelete(int position);
    }

    public AddressManageAdapter(Context context, List<AddressInfo> addressInfos) {
        super(context, addressInfos);
    }

    public void setListener(AddressActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder inflates item_address_manage itself through its BaseViewHolder constructor.
        return new AddressManageHolder(parent);
    }

    public class AddressManageHolder extends BaseViewHolder<AddressInfo> {

        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private RadioButton defaultRadio;
        private TextView editButton;
        private TextView deleteButton;
        /**
         * True only while setData is changing the radio.
         */
        private boolean binding;

        public AddressManageHolder(ViewGroup parent) {
            super(parent, R.layout.item_address_manage);
            nameText = (TextView) $(R.id.address_name_txt);
            phoneText = (TextView) $(R.id.address_phone_txt);
            addressText = (TextView) $(R.id.address_info_txt);
            defaultRadio = (RadioButton) $(R.id.normal_rdo);
            editButton = (TextView) $(R.id.editor_tv);
            deleteButton = (TextView) $(R.id.delete_tv);

            defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking is never forwarded, and nor is any change made while binding.
                    if (isChecked && !binding) {
                        listener.onDefaultChecked(getDataPosition(), isChecked);
                    }
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(getDataPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(getDataPosition());
                }
            });
        }

        @Override
        public void setData(AddressInfo addressInfo) {
            // setData checks or unchecks the radio, which also fires the change listener; that
            // change is ignored while binding, so only a user's change reports onDefaultChecked.
            super.setData(addressInfo);
            nameText.setText(addressInfo.getConsignee());
            phoneText.setText(addressInfo.getMobile());
            // The parts are joined with no separator, in province, city, zone, street order.
            CharSequence address = addressInfo.getProvince() + addressInfo.getCity() + addressInfo.getZone() + addressInfo.getAddress();
            addressText.setText(address);
            binding = true;
            // A state of 0 marks a non-default address, and any other value checks the radio.
            if (addressInfo.getState() == 0) {
                defaultRadio.setChecked(false);
            } else {
                defaultRadio.setChecked(true);
            }
            binding = false;

        }
    }


}
