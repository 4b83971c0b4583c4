package com.obnoro.kangxi.business.net.shuweikang;

import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.swk.SwkRecordData;

import java.util.List;

/**
 * Gson type of the paged list under "data" (GetEcgData); its paging comes apart under "pageInfo".
 */
class PageDataListType extends TypeToken<List<SwkRecordData>> {

    /**
     * Subclassing TypeToken keeps List<SwkRecordData> available to Gson at runtime despite
     * erasure.
     */
    PageDataListType(SwkHttpManager manager) {
    }
}
