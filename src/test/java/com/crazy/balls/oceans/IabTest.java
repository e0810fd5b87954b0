/*
 * Robolectric tests for IabLuaBridge and IabHelper against the billing service Host.store. They
 * cover setup, inventory queries, purchase results, signature checks, a missing store, and the
 * rule of one async operation at a time. startAndSetUp starts the activity, sets handler 3 and
 * waits for setup's first inventory query, so each purchase test begins with billing set up.
 */
package com.crazy.balls.oceans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galtevel.sdk.google.iab.IabLuaBridge;
import com.galtevel.sdk.google.iab.util.IabHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IabTest {

    /**
     * Purchase data for "gems", whose purchaseToken is the value consumePurchase in the stub store
     * matches on.
     */
    private static final String GEMS = "{\"productId\":\"gems\",\"purchaseToken\":\"token\"}";

    private ActivityController<AppActivity> startAndSetUp() {
        ActivityController<AppActivity> controller = Host.start();
        IabLuaBridge.setListener(3);
        assertTrue(Host.await("Iab", "Query inventory was successful.", 1));
        return controller;
    }

    @Test
    public void setupQueriesOwnedItemsAgainOnBroadcastAndOwnedItemsStayBehindTheSignatureCheck() throws Exception {
        ActivityController<AppActivity> controller = startAndSetUp();
        // An owned purchase is added with this signature. The refresh that the broadcast triggers
        // then fails while verifying purchases.
        Host.store.addOwnedPurchase(GEMS, "c2lnbmF0dXJl");
        controller.get().sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        assertTrue(Host.await("Iab", "Failed to query inventory: IabResult: Error refreshing inventory (verifying purchases).", 1));
        // The item stays owned in the store and nothing reaches handler 3, so a failed check
        // neither consumes nor reports the item.
        assertEquals(1, Host.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        assertTrue(Cocos2dxLuaJavaBridge.received(3).isEmpty());

        controller.pause().stop().destroy();
        // Destroy unbinds one service connection.
        assertEquals(1, shadowOf(controller.get().getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void purchaseStartsTheStoreFlowAndTakesOnlyItsOwnResult() {
        ActivityController<AppActivity> controller = startAndSetUp();
        ShadowActivity screens = shadowOf(controller.get());
        IabLuaBridge.purchase("gems");
        ShadowActivity.IntentForResult flow = screens.getNextStartedActivityForResult();
        assertEquals(10001, flow.requestCode);
        // The store's purchase screen carries the requested sku.
        assertEquals("gems", flow.intent.getStringExtra("sku"));

        // A result under another request code (999) is ignored, and no purchase finishes.
        controller.get().onActivityResult(999, Activity.RESULT_OK, new Intent());
        assertEquals(0, Host.count("Iab", "Purchase finished"));
        // Cancelling the purchase screen gives the user-canceled error.
        screens.receiveResult(flow.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, Host.count("Iab", "Error purchasing: IabResult: User canceled."));
    }

    @Test
    public void purchaseWithABadSignatureIsRefused() {
        ActivityController<AppActivity> controller = startAndSetUp();
        IabLuaBridge.purchase("gems");
        ShadowActivity screens = shadowOf(controller.get());
        // Response code 0 with purchase data passes the store checks and reaches the signature
        // check, which refuses it.
        screens.receiveResult(screens.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", GEMS).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals(1, Host.count("Iab", "Error purchasing: IabResult: Signature verification failed."));
        assertTrue(Cocos2dxLuaJavaBridge.received(3).isEmpty());
    }

    @Test
    public void withoutTheStoreSetupFailsAndPurchasesAreRefused() {
        // This starts with a null store, so setup fails and a later purchase is refused with the
        // setup error.
        Host.start(null);
        assertEquals(1, Host.count("Iab", "Problem setting up in-app billing"));
        IabLuaBridge.purchase("gems");
        assertEquals(1, Host.count("Iab", "Error purchasing: IabResult: Billing setup has not succeeded."));
    }

    @Test
    public void secondAsyncOperationWhileOneRunsThrows() throws Exception {
        Host.start();
        // A helper is built with an empty key. Its first inventory query is left running with no
        // Host.idle, so a second query throws IabAsyncInProgressException.
        IabHelper helper = new IabHelper(RuntimeEnvironment.getApplication(), "");
        helper.startSetup(result -> { });
        Host.idle();
        helper.queryInventoryAsync((result, inventory) -> { });
        assertThrows(IabHelper.IabAsyncInProgressException.class, () -> helper.queryInventoryAsync((result, inventory) -> { }));
    }
}
