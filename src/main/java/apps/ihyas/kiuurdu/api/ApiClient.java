package apps.ihyas.kiuurdu.api;

import android.os.Handler;
import android.os.Looper;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Plain client without the authorization header, used for the file downloads.
 */
public class ApiClient {

    /**
     * Builds the service against the base url of R.string.api_base_url. Callbacks run on the main
     * looper.
     */
    public static <S> S createHttpService(Class<S> serviceClass) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        return create(serviceClass, client);
    }

    /**
     * The service over the given client, with plain string bodies and callbacks on the main
     * looper, as on a device.
     */
    static <S> S create(Class<S> serviceClass, OkHttpClient client) {
        Handler handler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(App.getContext().getString(R.string.api_base_url))
                .client(client)
                .callbackExecutor(handler::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
