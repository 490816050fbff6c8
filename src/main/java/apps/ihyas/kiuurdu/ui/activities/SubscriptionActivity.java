package apps.ihyas.kiuurdu.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.billing.StoreBilling;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.utils.TimUtil;
import apps.ihyas.kiuurdu.utils.Utility;

/**
 * Shows the user's subscription state and asks the store to buy a subscription. Only a purchase
 * the store reports completed is stored (Utility.setUserBillingData); any other answer leaves the
 * subscription as it was.
 */
public class SubscriptionActivity extends AppCompatActivity implements View.OnClickListener,
        StoreBilling.PurchaseListener {

    private static final String PLAN = "premium";

    private TextView status, message;
    private Button subscribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.subscription_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        status = findViewById(R.id.subscription_status);
        message = findViewById(R.id.subscription_message);
        subscribe = findViewById(R.id.subscription_subscribe);
        subscribe.setOnClickListener(this);
        show_status();
    }

    /**
     * Logged out, subscribed (plan and expiry), expired, or never subscribed.
     */
    private void show_status() {
        long expiry = PreferenceSettings.getUserSubscriptionExpiryDate();
        if (!PreferenceSettings.isUserLoggedIn()) {
            status.setText(R.string.subscription_status_logged_out);
        } else if (Utility.isUserSubscribed()) {
            status.setText(getString(R.string.subscription_status_active, Utility.getUserSubscriptionPlan(),
                    TimUtil.timeAgo(expiry)));
        } else if (PreferenceSettings.getIsUserSubscribed() && expiry != 0) {
            status.setText(getString(R.string.subscription_status_expired, TimUtil.timeAgo(expiry)));
        } else {
            status.setText(R.string.subscription_status_none);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.subscription_subscribe) {
            subscribe.setEnabled(false);
            message.setText(R.string.subscription_purchase_pending);
            PreferenceSettings.setBillingOngoing(true);
            new StoreBilling().purchase(this, PLAN, this);
        }
    }

    @Override
    public void onPurchaseCompleted(String plan, long expiry) {
        PreferenceSettings.setBillingOngoing(false);
        Utility.setUserBillingData(this, plan, expiry);
        message.setText(R.string.subscription_purchase_completed);
        subscribe.setEnabled(true);
        show_status();
    }

    @Override
    public void onPurchaseNotCompleted() {
        PreferenceSettings.setBillingOngoing(false);
        message.setText(R.string.subscription_purchase_not_completed);
        subscribe.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
