package com.obnoro.kangxi.business.data.address;

import com.obnoro.kangxi.business.model.address.AddressInfo;
import com.obnoro.kangxi.business.model.setting.PageInfo;

/**
 * 地址列表契约类
 *
 */
public interface AddressContract {
    /**
     * Implemented as a delete request for this id, not a fetch.
     */
    void loadAddress(int id);

    void saveAddress(AddressInfo info);

    /**
     * Loads one page of addresses described by info.
     */
    void loadPages(PageInfo info);
}
