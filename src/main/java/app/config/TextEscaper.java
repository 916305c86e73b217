package app.config;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import gmin.app.flashsms.free.R;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import storage.StorageAccess;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Writes the config rows of ConfigBackup as one text entry of a zip file in the granted folder,
 * AES-encrypted with the backup password when one is stored, and reads them back.
 */
public class TextEscaper {
    private static final String ENTRY_NAME = "config.txt";
    public static int restoreFlags = 0;

    /**
     * Every backup tag starts with "<", so a name or value is kept free of it ("&" is escaped first,
     * so unescape gives back exactly the text).
     */
    public static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }

    public static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&amp;", "&");
    }

    private static char[] getPassword(Activity activity) {
        String password = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
                .getString(activity.getString(R.string.appBackupPass_shPrefName), "");
        return password.isEmpty() ? null : password.toCharArray();
    }

    /**
     * Returns the path of the new document, whose last segment is the file's name, or "" on failure.
     */
    public static String backup(String path, Activity activity, ConfigDbHelper database) {
        try {
            StringBuilder text = new StringBuilder();
            for (String entry : ConfigBackup.buildBackupList(activity, database)) {
                text.append(entry);
            }
            String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + activity.getString(R.string.text_bcp_zipFileSuffix);
            DocumentFile file = DocumentFile.fromTreeUri(activity, new StorageAccess().getAccessUri(activity)).createFile("application/zip", name);
            char[] password = getPassword(activity);
            ZipParameters parameters = new ZipParameters();
            parameters.setFileNameInZip(ENTRY_NAME);
            if (password != null) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(EncryptionMethod.AES);
            }
            try (ZipOutputStream zip = new ZipOutputStream(activity.getContentResolver().openOutputStream(file.getUri()), password)) {
                zip.putNextEntry(parameters);
                zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return file.getUri().getPath();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Applies each row of the backup at uri. Returns false when the file cannot be read as such a
     * zip, or the password does not open it.
     */
    public static boolean restore(int flags, Uri uri, Activity activity, ConfigDbHelper database) {
        String lt = activity.getString(R.string.lt);
        try (ZipInputStream zip = new ZipInputStream(activity.getContentResolver().openInputStream(uri), getPassword(activity))) {
            if (zip.getNextEntry() == null) return false;
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = zip.read(buffer); n != -1; n = zip.read(buffer)) {
                text.write(buffer, 0, n);
            }
            // Each tagged line runs from its tag up to the next tag.
            for (String row : text.toString("UTF-8").split(Pattern.quote(activity.getString(R.string.ndr)))) {
                ConfigBackup.restoreFromBackup(activity, database, row.split("(?=" + Pattern.quote(lt) + ")"));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
