/* Stand-in for androidx.documentfile (not served here): a document of a folder granted through the storage
   access framework, with the members this app calls, done through DocumentsContract and the ContentResolver
   (queries in the Bundle form, the one a DocumentsProvider serves). */
package androidx.documentfile.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public class DocumentFile {
    private final Context context;
    private final Uri uri;

    private DocumentFile(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static DocumentFile fromTreeUri(Context context, Uri treeUri) {
        return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri)));
    }

    public static DocumentFile fromSingleUri(Context context, Uri singleUri) {
        return new DocumentFile(context, singleUri);
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * The display name the provider gives, or null.
     */
    public String getName() {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * The new document in this folder, or null when the provider refuses it.
     */
    public DocumentFile createFile(String mimeType, String displayName) {
        try {
            Uri created = DocumentsContract.createDocument(context.getContentResolver(), uri, mimeType, displayName);
            return created == null ? null : new DocumentFile(context, created);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * The child of this folder with the given display name, or null.
     */
    public DocumentFile findFile(String displayName) {
        Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
        String[] columns = {DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(children, columns, null, null)) {
            while (cursor.moveToNext()) {
                if (displayName.equals(cursor.getString(1))) {
                    return new DocumentFile(context, DocumentsContract.buildDocumentUriUsingTree(uri, cursor.getString(0)));
                }
            }
        }
        return null;
    }
}
