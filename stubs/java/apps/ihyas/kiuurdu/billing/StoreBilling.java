package apps.ihyas.kiuurdu.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the store's billing client (Google Play Billing), which is not served here. Every
 * purchase ends "not completed", so nothing can be bought through it.
 */
public class StoreBilling {

    /** The store's answer to one purchase, given on the main thread. */
    public interface PurchaseListener {
        void onPurchaseCompleted(String plan, long expiry);

        void onPurchaseNotCompleted();
    }

    /**
     * Asks the store to buy a subscription to the plan. The answer comes later, as the store's
     * does, never during this call.
     */
    public void purchase(Activity activity, String plan, PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onPurchaseNotCompleted);
    }
}
