package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Livestreams;

/**
 * Taps on a live stream row.
 */
public interface LiveStreamsClickListener {
    void OnItemClick(Livestreams livestreams);
}
