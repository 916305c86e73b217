package compat;

import android.content.Context;

import java.io.File;

public class CompatUtils {

    /**
     * The app's external files dirs, primary storage first, as absolute paths.
     */
    public static String[] getStorageDirs(Context context, String type) {
        File[] dirs = context.getExternalFilesDirs(type);
        String[] paths = new String[dirs.length];
        for (int i = 0; i < dirs.length; i++) {
            paths[i] = dirs[i].getAbsolutePath();
        }
        return paths;
    }
}
