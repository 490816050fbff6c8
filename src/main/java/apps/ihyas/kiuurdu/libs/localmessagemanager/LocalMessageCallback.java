package apps.ihyas.kiuurdu.libs.localmessagemanager;

/**
 * Receives every message sent through LocalMessageManager while it is added, on the main thread.
 */
public interface LocalMessageCallback {
    void handleMessage(LocalMessage localMessage);
}
