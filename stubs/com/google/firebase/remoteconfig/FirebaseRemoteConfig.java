// Stand-in for Firebase Remote Config (FirebaseRemoteConfig): the values are the in-app defaults
// read from the XML; a fetch has no server to reach and completes successfully with no new values.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.alberio.editor.bikephotoframe.bikephotoeditor.R;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import unnamed.ContentServer;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final HashMap<String, String> values = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** Settings only pace fetches from the server, which this stand-in does not have. */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        setConfigSettings(settings);
        return Tasks.forResult(null);
    }

    /** Reads a defaults map: entry elements, each with a key and a value. */
    public void setDefaults(int xmlResId) {
        try {
            // Firebase takes its context from the app process; so does this stand-in.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            XmlResourceParser parser = context.getResources().getXml(xmlResId);
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    values.put(key, parser.getText().replace("{content_host}", contentHost(context)));
                }
            }
            parser.close();
        } catch (Exception e) {
            Log.e("RemoteConfig", "defaults not read", e);
        }
    }

    /** The content_host setting: a system property of that name, else the string resource. */
    private static String contentHost(Context context) {
        return System.getProperty(ContentServer.HOST_SETTING, context.getString(R.string.content_host));
    }

    public Task<Void> setDefaultsAsync(int xmlResId) {
        setDefaults(xmlResId);
        return Tasks.forResult(null);
    }

    /** There is no server: the fetch succeeds and activates nothing new (result false). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
