/*
 * Stand-in for Android's documents provider of the shared storage (authority
 * com.android.externalstorage.documents), which Robolectric lacks: root "primary" over the folder
 * Environment.getExternalStorageDirectory(), document ids "primary:" + the path below it, as on a
 * phone. It is a plain ContentProvider serving the DocumentsContract URIs that androidx's DocumentFile
 * and the app reach: a document and a folder's children through the five-argument query (the form
 * DocumentFile uses, which Robolectric hands on as it is and android.provider.DocumentsProvider
 * refuses), document creation through call() with DocumentsContract's create method, and openFile.
 *
 * The start and the tests register it, then play the system pickers' part:
 *     Robolectric.setupContentProvider(DocumentsStandIn.class, DocumentsStandIn.AUTHORITY);
 *     Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
 *     shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, DocumentsStandIn.answer(pick, "Backup"));
 * answer gives, for the folder picker (ACTION_OPEN_DOCUMENT_TREE, 17032/17033), the tree uri of the
 * folder at that path (made when missing, as the picker's new-folder button does), and for the file
 * picker (ACTION_OPEN_DOCUMENT, 17034) the document uri of the file at that path, e.g.
 * "Backup/x_cfg.zip"; both with persistable read and write grants.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DocumentsStandIn extends ContentProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT = "primary";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_SIZE, Document.COLUMN_FLAGS};

    public static Intent answer(Intent pick, String path) {
        Intent result = new Intent();
        if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(pick.getAction())) {
            new File(Environment.getExternalStorageDirectory(), path).mkdirs();
            result.setData(DocumentsContract.buildTreeDocumentUri(AUTHORITY, ROOT + ":" + path));
        } else {
            result.setData(DocumentsContract.buildDocumentUri(AUTHORITY, ROOT + ":" + path));
        }
        return result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    }

    private static File getFile(String documentId) {
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(documentId.indexOf(':') + 1));
    }

    private static void addRow(MatrixCursor cursor, String documentId) {
        File file = getFile(documentId);
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_SIZE, file.length())
                .add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
    }

    private static String childId(String parentDocumentId, String name) {
        return parentDocumentId.endsWith(":") ? parentDocumentId + name : parentDocumentId + "/" + name;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String documentId = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        if (!uri.getPath().endsWith("/children")) {
            if (getFile(documentId).exists()) {
                addRow(cursor, documentId);
            }
            return cursor;
        }
        File[] children = getFile(documentId).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            addRow(cursor, childId(documentId, children[i].getName()));
        }
        return cursor;
    }

    // DocumentsContract.createDocument: the new document's uri, under the parent's tree.
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!DocumentsContract.METHOD_CREATE_DOCUMENT.equals(method)) {
            return null;
        }
        Uri parent = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String documentId = childId(DocumentsContract.getDocumentId(parent), extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            getFile(documentId).createNewFile();
        } catch (IOException e) {
            return null;
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(parent, documentId));
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
