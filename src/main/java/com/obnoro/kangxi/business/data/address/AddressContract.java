package com.obnoro.kangxi.business.data.address;

import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;

/**
 * 地址列表契约类
 *
 */
public interface AddressContract {
    /**
     * Sends a delete request for this id.
     */
    void deleteAddress(int id);

    void saveAddress(AddressInfo info);

    /**
     * Loads one page of addresses described by info.
     */
    void loadPages(PageInfo info);
}
