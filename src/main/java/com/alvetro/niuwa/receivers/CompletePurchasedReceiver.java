/*
 * Passes a purchase broadcast to whichever listener the receiver was built with. A receiver built
 * with PayResultListener is told of every broadcast and gets no data. One built with
 * PurchaseListener gets the purchased item and order id when EXTRA_PURCHASED is present. It also
 * gets the item id when EXTRA_CREATE_ORDER is true, so a single broadcast can trigger both of its
 * callbacks.
 */
package com.alvetro.niuwa.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alvetro.niuwa.logic.network.json.SkuBridge;

public class CompletePurchasedReceiver extends BroadcastReceiver {

    private PayResultListener payResultListener;
    private PurchaseListener purchaseListener;

    public static final String EXTRA_PURCHASED = "extra_key_purchased";
    public static final String EXTRA_OID = "extra_key_oid";
    public static final String EXTRA_CREATE_ORDER = "extra_key_create_order";
    public static final String EXTRA_ITEM_ID = "extra_key_itemId";
    /**
     * The action string is the prefix joined directly to the fully qualified class name, with no
     * separator between them.
     */
    public static final String ACTION_COMPLETE_PURCHASED = "com.alvetro.niuwa.service"
            + CompletePurchasedReceiver.class.getName();

    /**
     * @param payResultListener result listener
     */
    public CompletePurchasedReceiver(PayResultListener payResultListener) {
        this.payResultListener = payResultListener;
    }

    /**
     * @param purchaseListener completed purchase listener
     */
    public CompletePurchasedReceiver(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each constructor sets only one listener, so for any receiver at most one of the two
        // listener paths below can fire.
        if (payResultListener != null) {
            payResultListener.onReceivedSuccessPayResult();
        }

        SkuBridge skuBridge = (SkuBridge) intent.getSerializableExtra(EXTRA_PURCHASED);
        String oid = intent.getStringExtra(EXTRA_OID);
        if (skuBridge != null && purchaseListener != null) {
            purchaseListener.onReceivedSuccessPayResult(skuBridge, oid);
        }

        // A missing flag reads as false, and itemId can still be null when the flag is true.
        boolean hasCreateOrder = intent.getBooleanExtra(EXTRA_CREATE_ORDER, false);
        String itemId = intent.getStringExtra(EXTRA_ITEM_ID);
        if (hasCreateOrder && purchaseListener != null) {
            purchaseListener.onReceivedSuccessCreateOrder(itemId);
        }

    }

    public interface PayResultListener {
        void onReceivedSuccessPayResult();
    }

    public interface PurchaseListener {
        void onReceivedSuccessPayResult(SkuBridge skuBridge, String oid);

        void onReceivedSuccessCreateOrder(String itemId);
    }

}
