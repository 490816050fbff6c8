package apps.ihyas.kiuurdu.libs.localmessagemanager;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends messages by id, with an optional object, to every added listener inside the process.
 * Messages may be sent from any thread; they are always delivered later on the main thread, in
 * the order they were sent, to the listeners added at delivery time.
 */
public class LocalMessageManager {
    private static LocalMessageManager instance;

    private final List<LocalMessageCallback> listeners = new CopyOnWriteArrayList<>();

    private LocalMessageManager() {
    }

    public static synchronized LocalMessageManager getInstance() {
        if (instance == null) {
            instance = new LocalMessageManager();
        }
        return instance;
    }

    /**
     * Adding a listener that is already added does nothing, so one removeListener always removes
     * it.
     */
    public void addListener(LocalMessageCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocalMessageCallback listener) {
        listeners.remove(listener);
    }

    public void send(int id) {
        send(id, null);
    }

    public void send(int id, Object object) {
        final LocalMessage message = new LocalMessage(id, object);
        // A handler per message keeps delivery on whatever looper is the main one right now.
        new Handler(Looper.getMainLooper()).post(() -> dispatch(message));
    }

    private void dispatch(LocalMessage message) {
        for (LocalMessageCallback listener : listeners) {
            // A listener removed by an earlier one while handling this message is skipped.
            if (listeners.contains(listener)) listener.handleMessage(message);
        }
    }
}
