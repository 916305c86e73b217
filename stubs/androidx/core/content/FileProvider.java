/* Stand-in for androidx.core's FileProvider (not served here): content uris for files under the roots named in
   the provider's paths xml (manifest meta-data android.support.FILE_PROVIDER_PATHS; the app's uses only
   external-files-path), and serving those files to the apps the uris are granted to. */
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class FileProvider extends ContentProvider {

    /**
     * The roots of the provider's paths xml by name, as canonical folders.
     */
    private static Map<String, File> getRoots(Context context, String authority) throws Exception {
        Map<String, File> roots = new HashMap<>();
        XmlResourceParser paths = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS");
        while (paths.next() != XmlResourceParser.END_DOCUMENT) {
            if (paths.getEventType() == XmlResourceParser.START_TAG && "external-files-path".equals(paths.getName())) {
                roots.put(paths.getAttributeValue(null, "name"),
                        new File(context.getExternalFilesDir(null), paths.getAttributeValue(null, "path")).getCanonicalFile());
            }
        }
        return roots;
    }

    /**
     * content://authority/root name/path below the root.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        try {
            String path = file.getCanonicalPath();
            for (Map.Entry<String, File> root : getRoots(context, authority).entrySet()) {
                if (path.startsWith(root.getValue().getPath() + File.separator)) {
                    return new Uri.Builder().scheme("content").authority(authority).appendPath(root.getKey())
                            .appendEncodedPath(Uri.encode(path.substring(root.getValue().getPath().length() + 1), "/")).build();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + file);
    }

    private File getFile(Uri uri) throws FileNotFoundException {
        String name = uri.getPathSegments().get(0);
        File root;
        try {
            root = getRoots(getContext(), uri.getAuthority()).get(name);
        } catch (Exception e) {
            throw new FileNotFoundException(e.toString());
        }
        if (root == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return new File(root, uri.getPath().substring(name.length() + 2));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            File file = getFile(uri);
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.newRow().add(OpenableColumns.DISPLAY_NAME, file.getName()).add(OpenableColumns.SIZE, file.length());
            return cursor;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        String type = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        return type != null ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
