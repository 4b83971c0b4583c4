/*
 * Declares the order, goods, payment and membership operations that OrderPresenter carries out
 * asynchronously, reporting each result as a dispatched message.
 */
package com.obnoro.kangxi.business.order;

import com.obnoro.kangxi.business.criteria.MyBillPageableCriteria;
import com.obnoro.kangxi.business.model.pay.req.OrderReq;
import com.obnoro.kangxi.business.model.setting.PageInfo;

public interface OrderContract {
    void queryBills(MyBillPageableCriteria criteria);

    void createOrder(OrderReq orderReq);

    void queryGoodsPage(PageInfo pageInfo);

    void queryOrderDetail(String id);

    void payOrder(OrderReq orderReq);

    void loadMembership();
}
