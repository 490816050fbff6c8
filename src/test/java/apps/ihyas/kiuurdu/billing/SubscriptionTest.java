/*
 * Checks the premium card on MainActivity, SubscriptionActivity's status and purchase messages,
 * and the subscription rules in Utility. Each state is set directly through PreferenceSettings
 * rather than by a login or a purchase. Activities are built with Robolectric. Started activities
 * are read from the shadow's intent queue instead of being launched, so a gate shows up either as
 * a recorded intent or as none.
 */
package apps.ihyas.kiuurdu.billing;

import static apps.ihyas.kiuurdu.TestEnv.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apps.ihyas.kiuurdu.MainActivity;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.TestEnv;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.UserData;
import apps.ihyas.kiuurdu.ui.activities.LiveStreamsPlayer;
import apps.ihyas.kiuurdu.ui.activities.SubscriptionActivity;
import apps.ihyas.kiuurdu.ui.fragments.HomeFragment;
import apps.ihyas.kiuurdu.utils.TimUtil;
import apps.ihyas.kiuurdu.utils.Utility;

/** Home's premium card, the subscription screen against the store stand-in, and the subscription rules. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Before
    public void setUp() throws Exception {
        TestEnv.startServer();
        TestEnv.reset();
    }

    private static SubscriptionActivity screen(Intent intent) {
        // A null intent is allowed and starts the screen with no extras.
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    private static String text(SubscriptionActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Subscribes and waits for the store's answer. */
    private static void subscribe(SubscriptionActivity screen) throws InterruptedException {
        View button = screen.findViewById(R.id.subscription_subscribe);
        button.performClick();
        // Read right after the click, before any idling, so it sees the pending message set
        // synchronously.
        assertEquals(screen.getString(R.string.subscription_purchase_pending), text(screen, R.id.subscription_message));
        // Waits until the button is enabled again, which here marks the end of the purchase
        // attempt.
        idleUntil(button::isEnabled, 5000);
    }

    @Test
    public void premiumCardOpensTheScreenAndTheStoreAnswersUnpaid() throws Exception {
        PreferenceSettings.setIsUserLoggedIn(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View card = main.findViewById(R.id.go_premium);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // Intents are recorded, not launched, so the screen is built from this intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SubscriptionActivity.class.getName(), intent.getComponent().getClassName());

        SubscriptionActivity screen = screen(intent);
        assertEquals(screen.getString(R.string.subscription_status_none), text(screen, R.id.subscription_status));
        subscribe(screen);
        assertEquals(screen.getString(R.string.subscription_purchase_not_completed), text(screen, R.id.subscription_message));
        assertFalse(Utility.isUserSubscribed());
        // An unpaid answer leaves the user unsubscribed, so ads still load.
        assertTrue(Utility.shouldLoadAds());
    }

    /** Not logged in, expired, valid (set here), blocked: the state shown and the gate on a paid stream. */
    @Test
    public void subscriptionRulesBranches() throws Exception {
        // One day either side of now, so the expiry checks do not depend on the clock's exact
        // value.
        long future = System.currentTimeMillis() + DAY;
        long past = System.currentTimeMillis() - DAY;
        PreferenceSettings.setIsUserSubscribed(true);
        PreferenceSettings.setUserSubscriptionExpiryDate(future);
        // A future expiry and the subscribed flag are not enough here, because login was never
        // set.
        assertFalse(Utility.isUserSubscribed());
        SubscriptionActivity screen = screen(null);
        assertEquals(screen.getString(R.string.subscription_status_logged_out), text(screen, R.id.subscription_status));

        PreferenceSettings.setIsUserLoggedIn(true);
        PreferenceSettings.setUserSubscriptionExpiryDate(past);
        assertFalse(Utility.isUserSubscribed());
        screen = screen(null);
        // The expired message embeds TimUtil.timeAgo of the same past time, so both sides format
        // one value.
        assertEquals(screen.getString(R.string.subscription_status_expired, TimUtil.timeAgo(past)),
                text(screen, R.id.subscription_status));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.go_premium).getVisibility());
        // The home fragment is found by the string form of the nav_home id.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.nav_home));
        Livestreams paid = new Livestreams();
        paid.setIs_free(false);
        home.OnItemClick(paid);
        // A paid stream without a valid subscription starts nothing and shows a dialog instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PreferenceSettings.setUserSubscriptionExpiryDate(future);
        // Logged in, flagged, and expiring in the future: now counted as subscribed, and ads are
        // turned off.
        assertTrue(Utility.isUserSubscribed());
        assertFalse(Utility.shouldLoadAds());
        home.OnItemClick(paid);
        assertEquals(LiveStreamsPlayer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // main is rebuilt to check the card, but home still belongs to the earlier activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.go_premium).getVisibility());

        UserData user = new UserData();
        user.setBlocked(true);
        PreferenceSettings.setUserData(user);
        // The blocked flag is read from the stored UserData.
        assertTrue(new Utility(main).isUserBlocked());
        home.OnItemClick(paid);
        // Checked on home's own activity, the one its clicks start from. A blocked user is refused
        // even with a valid subscription.
        assertNull(shadowOf(home.getActivity()).getNextStartedActivity());
    }
}
