// Stand-in for Couchbase Lite 1.x's com.couchbase.lite.android.AndroidContext: adapts an Android
// Context to couchbase-lite-java-core's Context, with SQLite storage provided by sqlite-jdbc
// (JdbcSQLiteStorageEngine) instead of the native libraries of couchbase-lite-android.
package com.couchbase.lite.android;

import com.couchbase.lite.Context;
import com.couchbase.lite.Manager;
import com.couchbase.lite.NetworkReachabilityManager;
import com.couchbase.lite.storage.SQLiteStorageEngineFactory;

import java.io.File;

public class AndroidContext implements Context {

    private final android.content.Context wrappedContext;
    private NetworkReachabilityManager networkReachabilityManager;

    public AndroidContext(android.content.Context wrappedContext) {
        if (wrappedContext == null) {
            throw new IllegalArgumentException("wrappedContext must not be null");
        }
        this.wrappedContext = wrappedContext;
    }

    public android.content.Context getWrappedContext() {
        return wrappedContext;
    }

    @Override
    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }

    @Override
    public File getTempDir() {
        return wrappedContext.getCacheDir();
    }

    @Override
    public synchronized void setNetworkReachabilityManager(
            NetworkReachabilityManager networkReachabilityManager) {
        this.networkReachabilityManager = networkReachabilityManager;
    }

    @Override
    public synchronized NetworkReachabilityManager getNetworkReachabilityManager() {
        if (networkReachabilityManager == null) {
            networkReachabilityManager = new AndroidNetworkReachabilityManager(wrappedContext);
        }
        return networkReachabilityManager;
    }

    @Override
    public SQLiteStorageEngineFactory getSQLiteStorageEngineFactory() {
        return JdbcSQLiteStorageEngine::new;
    }

    @Override
    public String getUserAgent() {
        return Manager.getUserAgent();
    }
}
