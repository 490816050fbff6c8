package apps.ihyas.kiuurdu.api;

import android.content.Context;

import apps.ihyas.kiuurdu.db.PreferenceSettings;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Client for the JSON endpoints: request and answer bodies are plain strings, and every request
 * carries the stored authorization key.
 */
public class StringApiClient {

    /**
     * Builds the service against the base url of R.string.api_base_url. The key is read on each
     * request, so a key stored later is sent too; none is sent while it is empty. Callbacks run
     * on the main looper.
     */
    public static <S> S createHttpServiceWithToken(Class<S> serviceClass, Context context) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder()
                            .header("Accept", "application/json");
                    String key = PreferenceSettings.getAuthorizationKey();
                    if (key != null && !key.isEmpty()) {
                        builder.header("Authorization", "Bearer " + key);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
        return ApiClient.create(serviceClass, client);
    }
}
