/*
 * Exposes app files through a FileProvider whose authority is the package name plus
 * ".filepicker.provider"; getUriForFile supplies it, so callers pass only a context and file.
 */
package apps.ihyas.kiuurdu.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class FilePickerProvider extends FileProvider {
    private static final String FILE_PROVIDER = ".filepicker.provider";

    public static String getAuthority(Context context) {
        return context.getPackageName() + FILE_PROVIDER;
    }
    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, getAuthority(context), file);
    }

}
