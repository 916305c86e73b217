package storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import gmin.app.flashsms.free.R;

/**
 * The storage access framework from the app's side: the system pickers for the backup folder
 * (17032, or 17033 when a backup waits for it) and for a backup file (17034), and the folder grant,
 * kept as a persisted uri permission with its tree uri in the app's preferences.
 */
public class StorageAccess {

    public void pickFolder(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 17032);
    }

    public void requestAccess(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 17033);
    }

    /**
     * Opens the file picker, in the granted folder when one is given.
     */
    public void pickBackupFile(Activity activity, Uri folder) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (folder != null) {
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                    DocumentsContract.buildDocumentUriUsingTree(folder, DocumentsContract.getTreeDocumentId(folder)));
        }
        activity.startActivityForResult(intent, 17034);
    }

    /**
     * Keeps the grant of the picked folder across restarts and remembers its tree uri.
     */
    public void saveAccess(Context context, Intent data) {
        Uri uri = data.getData();
        context.getContentResolver().takePersistableUriPermission(uri,
                data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.appShPref_safTreeUri), uri.toString()).commit();
    }

    public boolean hasAccess(Context context) {
        return getAccessUri(context) != null;
    }

    /**
     * The remembered folder while its write grant still holds, else null.
     */
    public Uri getAccessUri(Context context) {
        String saved = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString(context.getString(R.string.appShPref_safTreeUri), null);
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission.getUri().toString().equals(saved) && permission.isWritePermission()) {
                return permission.getUri();
            }
        }
        return null;
    }

    public Uri getUriFromIntent(Context context, Intent data) {
        return data.getData();
    }

    /**
     * The display name the provider gives the document.
     */
    public String getFileName(Context context, Uri uri) {
        return DocumentFile.fromSingleUri(context, uri).getName();
    }
}
