// Stand-in for androidx.core's FileProvider.getUriForFile: builds the content URI that
// SharedFileProvider serves, for files inside the app's cache dir only.
package fileprovider;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

public final class SharedFileUris {
    private SharedFileUris() {
    }

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = cachePath(context, file);
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        if (path == null) {
            throw new IllegalArgumentException("Not inside the cache dir: " + file);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath("cache");
        for (String segment : path.split(File.separator)) {
            builder.appendPath(segment); // appendPath encodes the segment
        }
        return builder.build();
    }

    /**
     * The file's path relative to the cache dir, or null when it lies outside. Canonical paths, so
     * .. segments and symbolic links cannot escape; the separator keeps a sibling such as cache2
     * from passing the prefix check.
     */
    static String cachePath(Context context, File file) throws IOException {
        String root = context.getCacheDir().getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(root + File.separator) ? path.substring(root.length() + 1) : null;
    }
}
