/* Stand-in for Firebase Remote Config (not served here): no network; it answers from the defaults it is given. */
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers getLong and getString only from the XML defaults, with 0 or an empty string for other
 * keys, as the library does; unlike the real service, settings are ignored and fetchAndActivate
 * fetches nothing yet reports success.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /** Reads the entry/key/value pairs of the given XML resource. */
    public void setDefaults(int xmlResId) {
        values.clear();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true);
    }

    public long getLong(String key) {
        return values.containsKey(key) ? Long.parseLong(values.get(key)) : 0;
    }

    public String getString(String key) {
        return values.containsKey(key) ? values.get(key) : "";
    }
}
