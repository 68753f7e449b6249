// Stand-in for androidx.core's FileProvider: serves the content://<authority>/cache/... URIs made
// by SharedFileUris, read-only, from the app's cache dir.
package fileprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class SharedFileProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    // Always read-only, whatever mode is asked for, so a receiving app cannot write the cache.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2 || !"cache".equals(segments.get(0))) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        File file = getContext().getCacheDir();
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        // The same check as the URIs are made with, so decoded .. segments or links cannot reach
        // outside the cache dir.
        String path;
        try {
            path = SharedFileUris.cachePath(getContext(), file);
        } catch (IOException e) {
            throw new FileNotFoundException("Failed to resolve " + uri);
        }
        if (path == null) {
            throw new SecurityException("Outside the cache dir: " + uri);
        }
        // Only regular files are served; directories count as missing.
        if (!file.isFile()) {
            throw new FileNotFoundException("No such file: " + uri);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    // No table behind this provider: files are reached through openFile only.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only provider");
    }
}
