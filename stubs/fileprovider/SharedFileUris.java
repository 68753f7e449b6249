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
        String root;
        String path;
        try {
            // Canonical paths, so .. segments and symbolic links cannot escape the cache dir.
            root = context.getCacheDir().getCanonicalPath();
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        // The separator keeps a sibling such as cache2 from passing the prefix check.
        if (!path.startsWith(root + File.separator)) {
            throw new IllegalArgumentException("Not inside the cache dir: " + file);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath("cache");
        for (String segment : path.substring(root.length() + 1).split(File.separator)) {
            builder.appendPath(segment); // appendPath encodes the segment
        }
        return builder.build();
    }
}
