/*
 * Binds a list of AddressInfo records to rows of an EasyRecyclerView array adapter and sends taps
 * on each row back to one AddressActionListener. The adapter makes an AddressViewHolder for each
 * row. setData fills in the name, the phone, a joined address line and the default radio. The
 * holder's click and check listeners report the row's data position to the listener stored on the
 * adapter. setActionListener has to be called before any row is tapped, because the holders call
 * the listener without checking it.
 */
package com.obnoro.kangxi.business.tv.ui.shop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.obnoro.kangxi.R;
import com.obnoro.kangxi.business.model.address.AddressInfo;

import java.util.List;

public class AddressListAdapter extends RecyclerArrayAdapter<AddressInfo> {

    /**
     * Each callback receives only the row's data position, as getDataPosition returns it at the
     * moment of the tap.
     */
    public interface AddressActionListener {
        void onEdit(int position);

        /**
         * The holder only calls this with value true: it reports a radio becoming checked by the
         * user, never one being unchecked.
         */
        void onDefaultChanged(int position, boolean value);

        void onDelete(int position);
    }

    public class AddressViewHolder extends BaseViewHolder<AddressInfo> {

        private TextView nameText;
        private TextView phoneText;
        private TextView infoText;
        private RadioButton defaultRadio;
        private TextView editText;
        private TextView deleteText;
        private LinearLayout itemLayout;
        private LinearLayout editLayout,deleteLayout;
        private boolean binding;

        /**
         * Listeners are attached once here and read the position at tap time, so a recycled holder
         * reports the row it shows now, not the row it was first built for.
         */
        public AddressViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_address_manage);
            nameText = (TextView) $(R.id.address_name_txt);
            phoneText = (TextView) $(R.id.address_phone_txt);
            infoText = (TextView) $(R.id.address_info_txt);
            defaultRadio = (RadioButton) $(R.id.normal_rdo);
            editText = (TextView) $(R.id.editor_tv);
            deleteText = (TextView) $(R.id.delete_tv);
            itemLayout = (LinearLayout) $(R.id.tvlayout00);
            editLayout = (LinearLayout) $(R.id.tvlayout01);
            deleteLayout = (LinearLayout) $(R.id.tvlayout02);

            // Edit and delete each have two tap targets, the layout and its text, and both targets
            // call the same listener method.
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(getDataPosition());
                }
            });

            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(getDataPosition());
                }
            });

            defaultRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking is ignored, so clearing the radio by itself sends nothing; a row
                    // can only become default by being checked.
                    if (isChecked && !binding)
                        listener.onDefaultChanged(getDataPosition(), isChecked);
                }
            });

            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEdit(getDataPosition());
                }
            });

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDelete(getDataPosition());
                }
            });
        }

        @Override
        public void setData(AddressInfo data) {
            super.setData(data);

            nameText.setText(data.getConsignee());
            phoneText.setText(data.getMobile());

            // The four parts are joined with no separator, so province, city, zone and street text
            // run together in one string.
            String address = data.getProvince() + data.getCity() + data.getZone() + data.getAddress();
            infoText.setText(address);

            // state 0 means not default, any other value means default. The binding flag keeps
            // setChecked here from reporting onDefaultChanged through the listener above.
            binding = true;
            if(data.getState() == 0){
                defaultRadio.setChecked(false);
            }else{
                defaultRadio.setChecked(true);
            }
            binding = false;
        }
    }


    /**
     * Shared by every holder and read at tap time, so replacing it also takes effect for rows
     * already on screen.
     */
    private AddressActionListener listener;

    public AddressListAdapter(Context context, List<AddressInfo> list) {
        super(context, list);
    }

    public void setActionListener(AddressActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new AddressViewHolder(parent);
    }
}
