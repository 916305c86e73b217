/*
 * Stand-in for Android's documents provider of the shared storage (authority
 * com.android.externalstorage.documents), which Robolectric lacks: root "primary" over the folder
 * Environment.getExternalStorageDirectory(), document ids "primary:" + the path below it, as on a
 * phone. It serves the queries, file opening and document creation the app's storage access
 * framework calls make.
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

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DocumentsStandIn extends DocumentsProvider {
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

    /**
     * Registered without the manifest entry of a real documents provider: the info gets what that
     * entry declares, which DocumentsProvider requires.
     */
    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        super.attachInfo(context, info);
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
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Root.COLUMN_ROOT_ID, Root.COLUMN_DOCUMENT_ID, Root.COLUMN_FLAGS});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, ROOT).add(Root.COLUMN_DOCUMENT_ID, ROOT + ":")
                .add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_CREATE | Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        if (!getFile(documentId).exists()) {
            throw new FileNotFoundException(documentId);
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        addRow(cursor, documentId);
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        File[] children = getFile(parentDocumentId).listFiles();
        if (children == null) {
            throw new FileNotFoundException(parentDocumentId);
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_COLUMNS);
        for (File child : children) {
            addRow(cursor, childId(parentDocumentId, child.getName()));
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        return documentId.startsWith(childId(parentDocumentId, ""));
    }

    @Override
    public String createDocument(String parentDocumentId, String mimeType, String displayName) throws FileNotFoundException {
        String documentId = childId(parentDocumentId, displayName);
        try {
            getFile(documentId).createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return documentId;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }
}
