/*
 * Turns trade SDK results into JSON status objects for cart additions, payments and failures.
 */
package com.drasato.sq.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeCallback implements AlibcTradeCallback {

    private Activity modContext = null;

    public TradeCallback() {
    }

    public TradeCallback(Activity context) {

        modContext = context;
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {
        // Only cart and payment result types are handled: a cart result gets code 1 and a success
        // message, and any other type does nothing.
        if (tradeResult.resultType.equals(AlibcResultType.TYPECART)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 1);
                obj.put("msg", "加购成功");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (tradeResult.resultType.equals(AlibcResultType.TYPEPAY)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("code", 1);
                obj.put("orderid", tradeResult.payResult.paySuccessOrders);
                obj.put("msg", "支付成功!");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures get code 0 and a message embedding the SDK's error code and text: code 10 with
        // msg "x" ends in "[错误码=10 / 错误消息=x]".
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 0);
            obj.put("msg", "App出错了,请火速联系攻城狮QQ：123456789[错误码=" + code
                    + " / 错误消息=" + msg + "]");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
