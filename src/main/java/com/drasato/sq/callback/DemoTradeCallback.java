/*
 * Handles the outcome of an Alibc trade call. On success it checks the result type: for an
 * add-to-cart result it builds a JSON object with code 1 and a message, and for a payment result
 * it also stores the paid orders under orderid. On failure it builds a JSON object with code 0 and
 * a message that carries errCode and errMsg. A JSONException is only printed.
 */
package com.drasato.sq.callback;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DemoTradeCallback implements AlibcTradeCallback {
    private Activity modContext = null;

    public DemoTradeCallback() {
    }

    public DemoTradeCallback(Activity Context) {
        modContext = Context;
    }

    @Override
    public void onTradeSuccess(AlibcTradeResult tradeResult) {
        // Result types other than cart and pay match neither branch, so nothing is built for them.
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
    public void onFailure(int errCode, String errMsg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", 0);
            obj.put("msg", "App出错了,请火速联系攻城狮QQ：123456789[错误码=" + errCode + " / 错误消息=" + errMsg + "]");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
