/*
 * Registers a CompletePurchasedReceiver for the completion action at runtime and sends it two
 * broadcasts, recording each listener call as a string. The first carries the purchased item,
 * order id, create-order flag and item id, while the second carries only an order id. After the
 * main looper runs, exactly the two calls from the first broadcast are expected, payment before
 * order.
 */
package com.alvetro.niuwa.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alvetro.niuwa.logic.network.json.SkuBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A finished purchase, broadcast to the screens that wait for it, reaches their listener. */
@RunWith(RobolectricTestRunner.class)
public class CompletePurchasedReceiverTest {

    @Test
    public void purchaseAndNewOrderReachTheScreenThatWaits() {
        Context context = RuntimeEnvironment.getApplication();
        // Each call appends one line, so the final string checks both the order and the count of
        // calls.
        List<String> calls = new ArrayList<>();
        context.registerReceiver(new CompletePurchasedReceiver(new CompletePurchasedReceiver.PurchaseListener() {
            public void onReceivedSuccessPayResult(SkuBridge skuBridge, String oid) {
                calls.add("paid " + skuBridge.title + " " + oid);
            }

            public void onReceivedSuccessCreateOrder(String itemId) {
                calls.add("order " + itemId);
            }
        }), new IntentFilter(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED));

        SkuBridge sku = new SkuBridge();
        sku.title = "Phonics level 1";
        context.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED)
                .putExtra(CompletePurchasedReceiver.EXTRA_PURCHASED, sku)
                .putExtra(CompletePurchasedReceiver.EXTRA_OID, "o-9")
                .putExtra(CompletePurchasedReceiver.EXTRA_CREATE_ORDER, true)
                .putExtra(CompletePurchasedReceiver.EXTRA_ITEM_ID, "item-3"));
        // without the purchased item nothing was bought, and without the flag no order was made
        context.sendBroadcast(new Intent(CompletePurchasedReceiver.ACTION_COMPLETE_PURCHASED)
                .putExtra(CompletePurchasedReceiver.EXTRA_OID, "o-10"));
        // Runtime receivers get broadcasts on the main looper, so idling it delivers both before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();

        // The first broadcast gives "paid " + title + " " + oid = paid Phonics level 1 o-9, then
        // order item-3; the second adds nothing.
        assertEquals("[paid Phonics level 1 o-9, order item-3]", calls.toString());
    }
}
