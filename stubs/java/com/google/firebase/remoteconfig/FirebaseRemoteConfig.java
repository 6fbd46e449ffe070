// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): the called members only.
// There is no server: the values are the defaults set from an XML resource (<defaultsMap> of
// <entry><key/><value/></entry>, read with the context given to FirebaseApp.initializeApp), a
// fetch succeeds at once on the main thread with nothing new, and activateFetched keeps them.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public void setDefaults(int resourceId) {
        FirebaseApp app = FirebaseApp.getInstance();
        // With no initialized app the defaults are skipped without a word; the real
        // FirebaseRemoteConfig.getInstance() already throws in that case.
        if (app == null) {
            return;
        }
        XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resourceId);
        try {
            String tag = null, key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    values.put(key, parser.getText().trim());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read Remote Config defaults", e);
        } finally {
            parser.close();
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * Only "true", in any case, gives true here; the real class also reads values such as "1",
     * "yes" or "on" as true.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    /**
     * The cache expiration is ignored here; the real class answers from its cache while the last
     * fetch is younger than it.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        return new DoneTask();
    }

    public boolean activateFetched() {
        return false;
    }

    /** A task that has succeeded; listeners run on the main thread. */
    private static final class DoneTask extends Task<Void> {
        private final List<OnCompleteListener<Void>> listeners = new ArrayList<>();

        @Override
        public Task<Void> addOnCompleteListener(final OnCompleteListener<Void> listener) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(DoneTask.this);
                }
            });
            return this;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return true;
        }

        @Override
        public Exception getException() {
            return null;
        }
    }
}
