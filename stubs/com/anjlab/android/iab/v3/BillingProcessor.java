// Stand-in for the billing library's BillingProcessor: unpaid until a test opens its store.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingProcessor {
    public static final int REQUEST_CODE = 0xB1;
    private static final String TAG = "Billing";

    /** Closed for each new processor; only a test's own call opens it. */
    private static boolean storeOpen;

    private final IBillingHandler handler;
    private String pendingProductId;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        storeOpen = false;
        // The real processor reports this only after its billing service connects; here it comes
        // before the constructor returns.
        handler.onBillingInitialized();
    }

    public static void openStore() {
        storeOpen = true;
    }

    public boolean purchase(Activity activity, String productId) {
        if (!storeOpen) {
            return false;
        }
        pendingProductId = productId;
        activity.startActivityForResult(new Intent("com.anjlab.PURCHASE").putExtra("product_id", productId), REQUEST_CODE);
        return true;
    }

    /** RESULT_OK with "data" and "signature" is a purchase; any other result code is the error code. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            PurchaseInfo info = new PurchaseInfo(data.getStringExtra("data"), data.getStringExtra("signature"));
            handler.onProductPurchased(pendingProductId, new TransactionDetails(info));
        } else {
            handler.onBillingError(resultCode, null);
        }
        return true;
    }

    public boolean consumePurchase(String productId) {
        Log.i(TAG, "consumePurchase " + productId);
        return true;
    }

    public void release() {
        Log.i(TAG, "release");
    }
}
