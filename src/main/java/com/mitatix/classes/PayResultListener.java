/*
 * Receives payment results from the dcLoader SDK and reports each to PayActivity as 1 for success
 * or 0 for failure, tagged with the current order.
 */
package com.mitatix.classes;

import android.content.Context;

import com.unicom.dcLoader.Utils;

public class PayResultListener implements Utils.UnipayPayResultListener {
    private PayActivity context;

    public PayResultListener(Context context) {
        // The cast throws ClassCastException unless the given Context is a PayActivity.
        this.context = (PayActivity) context;
    }

    @Override
    public void PayResult(String paycode, int flag, int leftday, String message) {

        // 在这里进行用户是否获得道具的判断
        System.out.println("---flag:" + flag);
        // Only flag 1 reports 1; flags 2 and 3 report 0; any other flag reports nothing.
        switch (flag) {
            case 1: // 已获得道具，成功进行支付
                // The order id is read from static PayActivity.curorder when the result arrives.
                context.callBack(PayActivity.curorder, 1);
                break;
            case 2: // 未获得道具，成功进行支付
                System.out.println("flag2:"+leftday+",error:"+message);
                context.callBack(PayActivity.curorder, 0);
                break;

            case 3: // 支付失败
                context.callBack(PayActivity.curorder, 0);
                break;
            default:
                break;
        }
    }
}
