package apps.ihyas.kiuurdu;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import timber.log.Timber;

/**
 * The application. Its context is kept statically for the preferences, the database and the
 * resources that the code reaches through getContext().
 */
public class App extends Application implements Configuration.Provider {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Trees are kept statically by Timber, so one is planted only once per process.
        if (Timber.treeCount() == 0) Timber.plant(new Timber.DebugTree());
        // No manifest merger runs, so the startup provider that would initialise WorkManager is
        // absent. getInstance initialises it here from getWorkManagerConfiguration, and only once
        // per process (WorkManager.initialize would throw on a second application instance).
        WorkManager.getInstance(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    /**
     * The application context; valid once onCreate has run.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
