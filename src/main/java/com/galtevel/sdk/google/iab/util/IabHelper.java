/*
 * Client for the store's in-app billing service that binds to it, lists owned items, consumes them
 * and runs the purchase screen. startSetup comes first: its connection callback stores the service
 * interface and sets mSetupDone from isBillingSupported. Query and consume run on a new thread and
 * report through finishAsync on the main looper, while launchPurchaseFlow holds its listener until
 * handleActivityResult receives the screen's result. mAsyncOperation, guarded by the object's
 * lock, allows one such operation at a time, and disposeWhenFinished defers unbinding until it
 * ends.
 */
package com.galtevel.sdk.google.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (API version 3) for consumable "inapp" items. Every
 * purchase that the store reports is checked against the app's public key before it is used. One
 * asynchronous operation runs at a time; results come back on the UI thread.
 */
public class IabHelper {

    private static final String TAG = IabHelper.class.getSimpleName();

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Package-visible so IabResult.isSuccess can compare against it; only 0 counts as success.
     */
    static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own result codes.
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_VERIFICATION_FAILED = -1003;
    private static final int IABHELPER_USER_CANCELLED = -1005;
    private static final int IABHELPER_SETUP_NOT_DONE = -1006;

    /**
     * Every service call names this version; isBillingSupported at setup checks that the store
     * accepts it for in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * bindService does not accept an implicit intent, so the bind intent below is also given the
     * store's package.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper, so finishAsync's reports run on the UI thread whichever thread
     * posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private boolean mDebugLog = false;
    private boolean mSetupDone = false;
    private boolean mDisposed = false;
    /**
     * Set by disposeWhenFinished while an operation runs; flagEndAsync reads and clears it, then
     * disposes.
     */
    private boolean mDisposeAfterAsync = false;
    private boolean mBound = false;
    /**
     * Name of the running async operation, or null when idle; read and written under the object's
     * lock.
     */
    private String mAsyncOperation = null;

    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    /**
     * Request code of the pending purchase screen; handleActivityResult accepts a result only when
     * its code matches and mPurchaseListener is still set.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the binding is not tied to the activity that created
        // the helper.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the store's billing service; setup succeeds once it is bound and supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A lost connection only drops the interface; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A connection arriving after dispose is ignored, so a disposed helper calls no
                // setup listener.
                if (mDisposed) return;
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starts as billing-unavailable so a null interface reports failure, not success.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try {
                    if (mService != null) {
                        response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    }
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only response 0 sets up; e.g. 3 from the store or -1001 from a RemoteException
                // leaves launchPurchaseFlow refusing with -1006.
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "In-app billing unavailable."));
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
        try {
            // A false return or a SecurityException both report billing unavailable to the
            // listener right away.
            mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            mBound = false;
        }
        if (!mBound) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "In-app billing unavailable."));
        }
    }

    /**
     * Lists the owned in-app items off the UI thread; purchases whose signature fails are left out
     * and make the result a failure.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before the thread starts if another operation runs, so the caller has to handle
        // the exception.
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result;
                try {
                    // RemoteException and JSONException become results instead of escaping the
                    // thread.
                    result = queryPurchases(inventory);
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
                final IabResult finalResult = result;
                // finishAsync clears the busy flag on the UI thread before the listener runs, so
                // the listener may start another operation.
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            // Owned items come in pages; a null token asks for the first page and each later call
            // passes the token the previous page returned.
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            ArrayList<String> purchaseDataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Missing lists with response 0 become -1002 so a bad reply never reads as success; a
            // non-zero store response is passed on as it is.
            if (response != BILLING_RESPONSE_RESULT_OK || purchaseDataList == null || signatureList == null) {
                return new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                        "Error refreshing inventory (querying owned items).");
            }
            for (int i = 0; i < purchaseDataList.size(); i++) {
                // Data and signature are paired by index; a failed check skips that item and the
                // loop goes on, e.g. three items with one bad signature give an inventory of two
                // and a -1003 result.
                if (verifyPurchase(purchaseDataList.get(i), signatureList.get(i))) {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i)));
                } else {
                    Log.w(TAG, "Purchase signature verification FAILED for " + purchaseDataList.get(i));
                    verificationFailed = true;
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));

        // Reported only after every page is read, so the inventory still holds every item that
        // passed.
        if (verificationFailed) {
            return new IabResult(IABHELPER_VERIFICATION_FAILED, "Error refreshing inventory (verifying purchases).");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // The purchase token names what to consume; the store's response code becomes
                    // the result as it is, so 0 means success.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consuming sku " + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase + ": " + e);
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        }).start();
    }

    /**
     * Starts the store's purchase screen for a result with requestCode; the outcome reaches the
     * listener through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Checked before flagStartAsync, so this refusal leaves no operation marked as running.
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SETUP_NOT_DONE, "Billing setup has not succeeded."), null);
            return;
        }
        flagStartAsync("launchPurchaseFlow");
        try {
            // The buy request is sent with an empty developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            // The flag is cleared here because no result will come back through
            // handleActivityResult for a refused buy intent.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, since its result can arrive any time after.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            // Listener and flag are cleared so a later result for this code is ignored and a new
            // purchase can start.
            mPurchaseListener = null;
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start purchase flow: " + e), null);
        }
    }

    /**
     * Takes the purchase screen's result for the request code that launchPurchaseFlow was given;
     * returns false for any other result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also false when no purchase is pending, e.g. the same result arriving twice: the first
        // call has already cleared mPurchaseListener.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Taken and cleared before the listener runs, so a listener that starts another purchase
        // does not have its new listener wiped.
        mPurchaseListener = null;
        flagEndAsync();

        IabResult result;
        Purchase purchase = null;
        // No data counts as a bad response; a bundle without RESPONSE_CODE counts as 0 through
        // getResponseCode.
        int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
        // Cancel wins over any other outcome: RESULT_CANCELED from the screen or store code 1 both
        // give -1005.
        if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // Any other activity result code or a non-zero store code is passed on as the store's
            // response code.
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            // verifyPurchase returns false for null data or signature, so missing extras end as
            // -1003.
            if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void disposeWhenFinished() {
        // Under the lock so the check cannot interleave with flagStartAsync; if an operation runs,
        // flagEndAsync disposes when it ends.
        synchronized (this) {
            if (mAsyncOperation != null) {
                mDisposeAfterAsync = true;
                return;
            }
        }
        dispose();
    }

    private void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        // Unbinds only when bindService succeeded, since unbinding a connection that was never
        // registered throws.
        if (mBound) mContext.unbindService(mServiceConn);
        mBound = false;
        mService = null;
        // Dropping the listener makes a late purchase result fall through handleActivityResult as
        // unhandled.
        mPurchaseListener = null;
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // One operation at a time; the message names both the refused and the running one.
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " runs.");
        }
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        boolean dispose;
        synchronized (this) {
            mAsyncOperation = null;
            // The pending-dispose flag is read and cleared under the lock, but dispose itself runs
            // outside it.
            dispose = mDisposeAfterAsync;
            mDisposeAfterAsync = false;
        }
        if (dispose) dispose();
    }

    /** On the UI thread: ends the running operation, then reports to its listener unless disposed. */
    private void finishAsync(final Runnable report) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                // Checked after the flag is cleared: if a dispose was pending, flagEndAsync has
                // just run it, so that operation's listener is skipped.
                if (!mDisposed) report.run();
            }
        });
    }

    private int getResponseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A missing code is taken as success; a value that is not a Number, e.g. a String, gives
        // -1002.
        if (code == null) return BILLING_RESPONSE_RESULT_OK;
        if (code instanceof Number) return ((Number) code).intValue();
        return IABHELPER_BAD_RESPONSE;
    }

    /** True only when the signature is the store's RSA signature of the data under the app's key. */
    private boolean verifyPurchase(String signedData, String signature) {
        if (signedData == null || signature == null) return false;
        try {
            // The key is decoded and parsed on every call; a bad key or signature encoding throws
            // IllegalArgumentException or a GeneralSecurityException, both meaning not verified.
            byte[] keyBytes = Base64.decode(mSignatureBase64, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes)));
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "Signature verification failed: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
