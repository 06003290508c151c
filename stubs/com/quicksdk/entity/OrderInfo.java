/*
 * Stand-in for the channel SDK com.quicksdk (sign-in, pay, exit), which is not part of this
 * project and no registry serves.
 */
package com.quicksdk.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/** An order for the SDK's pay; toString lists what was set. */
public class OrderInfo {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setCpOrderID(String cpOrderID) {
        values.put("cpOrderID", cpOrderID);
    }

    public String getCpOrderID() {
        return (String) values.get("cpOrderID");
    }

    public void setGoodsName(String goodsName) {
        values.put("goodsName", goodsName);
    }

    public void setCount(int count) {
        values.put("count", count);
    }

    public void setAmount(float amount) {
        values.put("amount", amount);
    }

    public void setGoodsID(String goodsID) {
        values.put("goodsID", goodsID);
    }

    public void setExtrasParams(String extrasParams) {
        values.put("extrasParams", extrasParams);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
