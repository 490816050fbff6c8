package apps.ihyas.kiuurdu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.UserData;
import apps.ihyas.kiuurdu.ui.activities.SubscriptionActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's cross-cutting rules (who may play, download and share, who sees ads) and small text
 * and colour helpers. The static members need no screen; an instance is bound to the activity
 * its dialogs are shown on.
 */
public class Utility {

    private final Activity activity;
    private AlertDialog dialog;

    public Utility(Activity activity) {
        this.activity = activity;
    }

    /**
     * **********************************************************************************************
     * Subscription rules
     * **********************************************************************************************
     */

    /**
     * True only when the user is logged in, is stored as subscribed and the expiry is still ahead,
     * the same rule that hides Home's premium card.
     */
    public static boolean isUserSubscribed() {
        return PreferenceSettings.isUserLoggedIn() && PreferenceSettings.getIsUserSubscribed()
                && TimUtil.isValidFutureDate(PreferenceSettings.getUserSubscriptionExpiryDate());
    }

    /**
     * Ads are for users without a valid subscription.
     */
    public static boolean shouldLoadAds() {
        return !isUserSubscribed();
    }

    /**
     * Stores a subscription the server or the store reported: the user counts as subscribed until
     * the expiry (isUserSubscribed still asks for a login and an expiry ahead).
     */
    public static void setUserBillingData(Context context, String plan, long expiry) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("user_subscription_plan", plan).apply();
        PreferenceSettings.setIsUserSubscribed(true);
        PreferenceSettings.setUserSubscriptionExpiryDate(expiry);
    }

    /**
     * The plan stored by setUserBillingData, "" when none was.
     */
    public static String getUserSubscriptionPlan() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        return prefs.getString("user_subscription_plan", "");
    }

    /**
     * From the stored user data; a user with none stored is not blocked.
     */
    public boolean isUserBlocked() {
        UserData userData = PreferenceSettings.getUserData();
        return userData != null && userData.isBlocked();
    }

    /**
     * A stream that is not free needs a valid subscription.
     */
    public boolean requiresUserSubscription(Livestreams livestreams) {
        return !livestreams.isIs_free() && !isUserSubscribed();
    }

    /**
     * A media that is not free needs a valid subscription.
     */
    public boolean requiresUserSubscription(Media media) {
        return !media.isIs_free() && !isUserSubscribed();
    }

    /**
     * Tells the user that this item is for subscribers; the positive button opens the subscription
     * screen. type is "livetv" for a live stream, otherwise the media type.
     */
    public void show_play_subscribe_alert(String type) {
        String message = "livetv".equalsIgnoreCase(type)
                ? activity.getString(R.string.subscribe_alert_livetv)
                : activity.getString(R.string.subscribe_alert_media);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.subscribe_alert_title)
                .setMessage(message)
                .setPositiveButton(R.string.subscribe_alert_button, (dialog, which) ->
                        activity.startActivity(new Intent(activity, SubscriptionActivity.class)))
                .setNegativeButton(R.string.subscribe_alert_cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * **********************************************************************************************
     * Dialogs
     * **********************************************************************************************
     */

    /**
     * Shows a message dialog that stays until hide_dialog or the user dismisses it.
     */
    public void show_alert(String title, String message) {
        hide_dialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .show();
    }

    public void hide_dialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }

    /**
     * **********************************************************************************************
     * Server
     * **********************************************************************************************
     */

    /**
     * Counts one view of an ebook or article on the server, sending {"id": id, "type": type}. The
     * answer is only logged.
     */
    public static void update_ebooks_articles_views(long id, String type) {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, App.getContext());
        service.update_views(object.toString()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d("update_views", String.valueOf(response.body()));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.e("update_views", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * **********************************************************************************************
     * Text and colours
     * **********************************************************************************************
     */

    /**
     * The plain text of an HTML fragment; "" for null.
     */
    public static String stripHtml(String html) {
        if (html == null) return "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }
        return Html.fromHtml(html).toString();
    }

    /**
     * Marks every occurrence of query in the view's text, ignoring case. An empty query leaves the
     * text as it is.
     */
    public static void setHighLightedText(TextView textView, String query) {
        if (query == null || query.trim().isEmpty()) return;
        String text = textView.getText().toString();
        Spannable spannable = new SpannableString(text);
        int color = ContextCompat.getColor(App.getContext(), R.color.colorAccent);
        Matcher matcher = Pattern.compile(Pattern.quote(query.trim()),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(text);
        boolean found = false;
        while (matcher.find()) {
            found = true;
            spannable.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (found) textView.setText(spannable);
    }

    /**
     * The colour with its brightness lowered by a fifth, e.g. for the status bar under a toolbar
     * of that colour.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The text of Base64 (UTF-8) content; the input itself when it is not Base64.
     */
    public static String getBase64DEcodedString(String encoded) {
        if (encoded == null) return "";
        try {
            return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encoded;
        }
    }

    /**
     * A random token of the given number of bytes as lowercase hex, twice that many characters.
     */
    public static String generateRandomHexToken(int byteLength) {
        byte[] bytes = new byte[byteLength];
        new SecureRandom().nextBytes(bytes);
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("%02x", b));
        return builder.toString();
    }

    /**
     * **********************************************************************************************
     * Lists
     * **********************************************************************************************
     */

    /**
     * The list the article reader opens at position 0: the tapped article first, then the ones
     * after it and last the ones before it, so swiping goes on in the list's order. The tapped
     * article is found by id; when absent it is put first and the list follows unchanged.
     */
    public static List<Articles> getDisplayArticles(List<Articles> articles, Articles tapped) {
        int index = -1;
        for (int i = 0; i < articles.size(); i++) {
            if (articles.get(i).getId() == tapped.getId()) {
                index = i;
                break;
            }
        }
        List<Articles> display = new ArrayList<>();
        if (index < 0) {
            display.add(tapped);
            display.addAll(articles);
        } else {
            display.addAll(articles.subList(index, articles.size()));
            display.addAll(articles.subList(0, index));
        }
        return display;
    }
}
