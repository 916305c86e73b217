/*
 * Holds a ContentValues and returns it unchanged. The dbId argument is not stored.
 */
package app.config;

import android.content.ContentValues;

public class ValuesHolder {
    private ContentValues values;
    public ValuesHolder( long dbId, ContentValues values ) {
        this.values = values;
    }
    public ContentValues getValues() {
        return values;
    }
}
