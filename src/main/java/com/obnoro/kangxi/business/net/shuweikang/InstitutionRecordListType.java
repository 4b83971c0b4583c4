package com.obnoro.kangxi.business.net.shuweikang;

import com.google.gson.reflect.TypeToken;
import com.obnoro.kangxi.business.model.swk.SwkRecordList;

import java.util.List;

/**
 * Gson type of the institution record list (QueryAllRecords).
 */
class InstitutionRecordListType extends TypeToken<List<SwkRecordList>> {

    /**
     * Subclassing TypeToken captures List<SwkRecordList> so Gson can rebuild the element type at
     * runtime.
     */
    InstitutionRecordListType(SwkHttpManager manager) {
    }
}
