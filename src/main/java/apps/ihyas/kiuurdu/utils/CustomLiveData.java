package apps.ihyas.kiuurdu.utils;

import androidx.lifecycle.MutableLiveData;

/**
 * A plain MutableLiveData of objects, used as a trigger holder.
 */
public class CustomLiveData extends MutableLiveData<Object> {
}
