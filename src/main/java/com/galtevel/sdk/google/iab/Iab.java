/*
 * Runs Google Play in-app billing through the IabHelper utility. The constructor starts setup
 * asynchronously. On success it registers a receiver for purchase-update broadcasts and queries
 * the inventory, and each broadcast triggers the same query. The inventory and purchase listeners
 * hand purchases to consumeAsync according to their item type, and each successful consume sends a
 * "consumed" event with the sku to IabLuaBridge. The helper allows one async operation at a time:
 * a call made while another is running is logged and dropped, not retried. onDestroy nulls the
 * helper, and every listener checks for null first so late callbacks do nothing.
 */
package com.galtevel.sdk.google.iab;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.crazy.balls.oceans.R;
import com.galtevel.sdk.google.iab.util.IabBroadcastReceiver;
import com.galtevel.sdk.google.iab.util.IabHelper;
import com.galtevel.sdk.google.iab.util.IabResult;
import com.galtevel.sdk.google.iab.util.Inventory;
import com.galtevel.sdk.google.iab.util.Purchase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Iab implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = Iab.class.getSimpleName();

    /**
     * Request code that lets handleActivityResult match the purchase screen's result to the flow
     * started in purchase.
     */
    private static final int RC_REQUEST = 10001;

    private Activity mActivity;
    private IabHelper mHelper;
    private IabBroadcastReceiver mBroadcastReceiver;

    public Iab(Activity activity) {
        mActivity = activity;

        String base64EncodedPublicKey = mActivity.getString(R.string.google_iab_public_key);

        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);

        Log.d(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                // On failure no receiver is registered and no query runs, so mBroadcastReceiver
                // stays null and onDestroy skips unregistering.
                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                } else if (mHelper != null) {

                    // The receiver is registered only after successful setup, so a broadcast can
                    // never start a query before the helper is ready.
                    mBroadcastReceiver = new IabBroadcastReceiver(Iab.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);

                    Log.d(TAG, "Setup successful. Querying inventory.");
                    try {
                        // This first query picks up purchases already owned when billing starts.
                        mHelper.queryInventoryAsync(mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }


    /**
     * Called when the store broadcasts a purchase update; it reruns the inventory query so
     * purchases made outside this flow also reach the inventory listener.
     */
    @Override
    public void receivedBroadcast() {

        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");
        }

    }

    /**
     * Shared by the setup query and the broadcast-triggered queries.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            List<Purchase> purchases = inventory.getAllPurchases();
            // Each consume is started independently, and an in-progress error is only logged
            // before the loop moves on. With several owned items, the first call may still be
            // running when the next is made, so later ones can be dropped until another query
            // runs.
            for(Purchase purchase : purchases) {
                if(purchase.getItemType() == "inapp") {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d(TAG, "Error consuming. Another async operation in progress.");
                    }
                }
            }

            Log.d(TAG, "Initial inventory query finished");

        }
    };


    /**
     * Invoked after handleActivityResult processes the purchase screen's result; a failure or a
     * failed payload check returns without sending any event to the script side.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG, "Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG, "Purchase successful.");

            try {

                if(purchase.getItemType() == "inapp") {
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } else {
                    try {
                        JSONObject event = new JSONObject();
                        JSONObject data = new JSONObject();
                        event.put("name", "purchased");
                        data.put("productName", purchase.getSku());
                        event.put("data", data);
                        IabLuaBridge.onEvent(event.toString());
                    } catch(JSONException e) {
                    }
                }

            } catch(IabHelper.IabAsyncInProgressException e) {
                Log.d(TAG, "Error consuming Another. async operation in progress.");
            }
        }

    };

    public boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    /**
     * A successful consume emits "consumed" with the sku; a failed one only logs, so the script
     * side gets no event.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                try {
                    JSONObject event = new JSONObject();
                    JSONObject data = new JSONObject();
                    event.put("name", "consumed");
                    data.put("productName", purchase.getSku());
                    event.put("data", data);
                    IabLuaBridge.onEvent(event.toString());
                } catch(JSONException e) {
                }
            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * The product name is used as the sku; an in-progress operation makes this call log and return
     * without opening the purchase screen.
     */
    public void purchase(String productName) {

        Log.d(TAG, "onPurchase()");
        try {
            mHelper.launchPurchaseFlow(mActivity, productName, RC_REQUEST, mPurchaseFinishedListener);
        } catch(IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
        }

    }

    /**
     * The receiver is unregistered before the helper is disposed, and both fields are nulled so a
     * second call does nothing and pending listeners return early.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");

        if (mBroadcastReceiver != null) {
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

    }

    /**
     * The host activity must forward its results here so a purchase started with RC_REQUEST can
     * complete; after onDestroy the result is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
}
