/*
 * Owns the app's single Couchbase Lite database and its two replications with a sync server.
 * Construction opens or creates the SQLite-backed database and registers a push filter, stores the
 * filter listener, builds a basic-auth authenticator, creates continuous push and pull
 * replications against the sync URL, and sets up a Jackson ObjectMapper that writes dates in UTC.
 * The order matters: the replications are created from mDatabase, and the push refers by name to
 * the filter registered when the database opened. Callers then start replication with startSync or
 * startInitialSync and use the document, view and query helpers on the same database.
 */
package com.cg.android.ptracker.data_source.db;

import android.content.Context;

import com.cg.android.ptracker.AppConstants;
import com.cg.android.ptracker.auth.InterfaceNetworkCallback;
import com.cg.android.ptracker.utils.SLUtils;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.ReplicationFilter;
import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.TransactionalTask;
import com.couchbase.lite.View;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.AuthenticatorFactory;
import com.couchbase.lite.replicator.Replication;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Singleton pattern
 * Couchbase Sync Manager
 */
public class CouchbaseManager {



    public static final String DOC_TYPE_MOOD = "DOC_TYPE_MOOD";
    public static final String DOC_TYPE_USER_SETTING = "DOC_TYPE_USER_SETTING";
    public static final String DOC_TYPE_CALENDAR_SYNC_SETTING = "DOC_TYPE_CALENDAR_SYNC_SETTING";
    public static final String DOC_TYPE_DEVICE_PROFILE = "DOC_TYPE_DEVICE_PROFILE";
    public static final String DOC_TYPE_MODULE_ORDERING = "DOC_TYPE_MODULE_ORDERING";
    public static final String DOC_TYPE_REMINDER = "DOC_TYPE_REMINDER";
    public static final String DOC_TYPE_DAILY_ENTRY = "DOC_TYPE_DAILY_ENTRY";
    public static final String DOC_TYPE_DAILY_ENTRY_PHOTO = "DOC_TYPE_DAILY_ENTRY_PHOTO";
    public static final String DOC_TYPE_SYMPTOM_LEVEL = "DOC_TYPE_SYMPTOM_LEVEL";
    public static final String DOC_TYPE_SYMPTOM = "DOC_TYPE_SYMPTOM";
    public static final String DOC_TYPE_DAILY_ENTRY_WEATHER = "DOC_TYPE_DAILY_ENTRY_WEATHER";
    public static final String DOC_TYPE_CALENDAR_SYNC = "DOC_TYPE_CALENDAR_SYNC";
    public static final String DOC_TYPE_CALENDAR_SELECTION = "DOC_TYPE_CALENDAR_SELECTION";
    public static final String DOC_TYPE_PREGNANCY = "DOC_TYPE_PREGNANCY";
    public static final String DOC_TYPE_PERIOD = "DOC_TYPE_PERIOD";
    public static final String DOC_TYPE_MEDICATION = "DOC_TYPE_MEDICATION";
    public static final String DEFAULT_CBL_CHANNEL_ID = "DEFAULT_CBL_CHANNEL_ID";
    public static final String DEFAULT_SYNCED_EMAIL = "DEFAULT_SYNCED_EMAIL";

    private static final String SYNC_URL_HTTP_PROD = "https://sync.example/period/";
    private static final String SYNC_USERNAME_PROD = "SYNC_USERNAME_PLACEHOLDER";
    private static final String SYNC_PASSWORD_PROD = "SYNC_PASSWORD_PLACEHOLDER";
    private static final String SYNC_URL_HTTP = "http://203.0.113.10:4984/period/";
    private static final String SYNC_USERNAME = "";
    private static final String SYNC_PASSWORD = "";
    /** System property naming the sync URL; by default the URLs above for the chosen servers. */
    public static final String SYNC_URL_PROPERTY = "ptracker.syncUrl";



    private Boolean mSyncPullCompleted = false;
    private Throwable mSyncPullLastError;


    private Replication mPush;
    private Replication mPull;


    /**
     * Consulted by replicationFilter for each revision to push; when it is null, every revision is
     * pushed.
     */
    private FilterListener mListener;
    /**
     * Set up in initObjectMapper to ignore unknown properties and invalid subtypes when reading,
     * and to omit null fields when writing.
     */
    private ObjectMapper mObjectMapper;
    private SimpleDateFormat mapperDateFormat;
    private Manager mManager;
    private Database mDatabase;
    private Authenticator mAuthenticator;

    public static final String DATABASE_NAME = "wedding";
    private static final String STORAGE_TYPE = "SQLite";
    public static final String DATABASE_NAME_SYNC_TEMP = "family-organizer-cb-temp";

    private static CouchbaseManager sharedInstance;

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    private Date mLastSavedDate = null;

    /**
     * Initialized from mSyncPullCompleted, which is declared earlier and is already false, so this
     * also starts as false.
     */
    private Boolean mSyncPushCompleted = mSyncPullCompleted;
    private Throwable mSyncPushLastError = null;

    /**
     * This pattern has no zone suffix. initObjectMapper sets it to UTC, so it formats in UTC only
     * after construction has finished.
     */
    SimpleDateFormat queryDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");


    private CouchbaseManager(Context appContext, FilterListener mListener) {
        initManager(appContext);
        initListener(mListener);
        initAuthenticator();
        // Needs mDatabase from initManager and mAuthenticator from initAuthenticator, so it must
        // run after both.
        initReplication();
        initObjectMapper();
    }

    /**
     * Creates the instance on the first call only. The Context and listener passed to later calls
     * are ignored, so use setListener to change the listener.
     */
    public static CouchbaseManager getInstance(Context appContext, FilterListener mListener) {

        if(sharedInstance == null) {
            sharedInstance = new CouchbaseManager(appContext, mListener);
        }

        return sharedInstance;
    }


    /**
     * A failure while creating the manager or opening the database is caught without being
     * reported, and mDatabase is then left unassigned.
     */
    public void initManager(Context appContext) {
        try {
            mManager = new Manager(new AndroidContext(appContext), Manager.DEFAULT_OPTIONS);
            DatabaseOptions options = new DatabaseOptions();
            options.setCreate(true);
            options.setStorageType(STORAGE_TYPE);
            mDatabase = mManager.openDatabase(DATABASE_NAME, options);
            // replicationFilter is a field initializer, so it is already assigned when the
            // constructor body calls this method. The name PushFilter is what initReplication
            // attaches to the push.
            mDatabase.setFilter("PushFilter", replicationFilter);
        } catch (Exception e) {
        }
    }

    void initListener(FilterListener mListener) {
        this.mListener = mListener;
    }

    void initAuthenticator() {

        // Chooses credentials by the same AppConstants flag that getSyncURL uses to pick the
        // default URL.
        if (AppConstants.USE_PRODUCTION_SERVERS) {
            mAuthenticator = AuthenticatorFactory.createBasicAuthenticator(SYNC_USERNAME_PROD, SYNC_PASSWORD_PROD);
        } else {
            mAuthenticator = AuthenticatorFactory.createBasicAuthenticator(SYNC_USERNAME, SYNC_PASSWORD);
        }
    }

    void initReplication() {
        mPush = mDatabase.createPushReplication(getSyncURL());
        mPush.addChangeListener(replicationPushChangeListener);
        mPush.setFilter("PushFilter");
        // Push and pull are configured as continuous here, but neither runs until startSync or
        // startInitialSync starts it.
        mPush.setContinuous(true);
        mPush.setAuthenticator(mAuthenticator);

        // The pull has no filter; its channels are set each time it is started.
        mPull = mDatabase.createPullReplication(getSyncURL());
        mPull.addChangeListener(replicationPullChangeListener);
        mPull.setContinuous(true);
        mPull.setAuthenticator(mAuthenticator);

    }

    void initObjectMapper() {

        mObjectMapper = new ObjectMapper();
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mObjectMapper.configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false);
        mObjectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        final TimeZone timeZone = TimeZone.getTimeZone("UTC");

        // The quoted 'Z' is a literal suffix, which matches the data only because the format's
        // zone is fixed to UTC on the next lines.
        mapperDateFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        mapperDateFormat.setTimeZone(timeZone);
        mObjectMapper.setDateFormat(mapperDateFormat);

        queryDateFormat.setTimeZone(timeZone);
        // Also sets the shared query date format in SLUtils to UTC.
        SLUtils.Companion.initQueryDateFormat(timeZone);
    }

    /**
     * The ptracker.syncUrl system property overrides the default chosen by the production flag; a
     * malformed URL makes this return null.
     */
    private URL getSyncURL() {
        URL url = null;
        try {
            url = new URL(System.getProperty(SYNC_URL_PROPERTY,
                    AppConstants.USE_PRODUCTION_SERVERS ? SYNC_URL_HTTP_PROD : SYNC_URL_HTTP));
        } catch (Exception e) {

        }
        return url;
    }



    private void syncComplete() 
    {

    }

    /**
     * Starts the continuous pull with the given channels, then the continuous push. Because
     * canSync and canPush return true unconditionally, this starts both and returns true.
     */
    public boolean startSync(List<String> channelIds) {

        if (canSync()) {
            startContinuousPull(channelIds);

            if(canPush()) {
                startContinuousPush();
            }
            return true;
        } else {

            return false;
        }
    }

    /**
     * Runs one-shot pull and push first. The listener is attached before starting so the pull's
     * STOPPED event is not missed; on it, success is reported (failure if the pull stopped on an
     * error), the listener removes itself, and
     * both replications switch to continuous.
     */
    public boolean startInitialSync(final List<String> mChannelIds, final InterfaceNetworkCallback interfaceNetworkCallback) {

        if (canSync()) {
            // Captured before the listener is attached, so the listener can tell whether the first
            // STOPPED event it sees comes from stopping this already-running pull.
            final boolean pullWasRunning = mPull.isRunning();
            mPull.addChangeListener(new Replication.ChangeListener() {
                // True while the STOPPED event of the old continuous pull is still expected; that
                // event restarts the pull instead of reporting a result.
                private boolean restartPending = pullWasRunning;

                @Override
                public void changed(Replication.ChangeEvent event) {
                    Replication.ReplicationStatus replicationStatus = event.getStatus();

                    if (replicationStatus == Replication.ReplicationStatus.REPLICATION_STOPPED) {

                        // The running pull has stopped; start the one-shot pull now.
                        if (restartPending) {
                            restartPending = false;
                            // Continuous mode was turned off and the channels were set before
                            // stop(), so this start runs the one-shot pull.
                            mPull.start();
                            return;
                        }

                        // A pull that stopped on an error (a network failure, say) is reported
                        // as failed.
                        if (interfaceNetworkCallback != null) {
                            // Only the pull's outcome is reported; the one-shot push started below
                            // is not waited for.
                            if (mPull.getLastError() != null) interfaceNetworkCallback.onFailed();
                            else interfaceNetworkCallback.onSuccess();
                        }

                        // Removed before the switch to continuous pull, so later STOPPED events do
                        // not call the callback again.
                        mPull.removeChangeListener(this);
                        startContinuousPull(mChannelIds);
                        if (canPush())
                        {
                            startContinuousPush();
                        }
                    }
                }
            });

            // One-shot mode and channels are set before stopping, so the restart inside the
            // listener picks them up.
            if (pullWasRunning) {
                mPull.setContinuous(false);
                mPull.setChannels(mChannelIds);
                mPull.stop();
            } else {
                startNonContinuousPull(mChannelIds);
            }
            if (canPush()) {
                startNonContinuousPush();
            }
            return true;
        } else {
            if (interfaceNetworkCallback != null)
                interfaceNetworkCallback.onFailed();
            return false;
        }
    }

    /**
     * Push is stopped before pull.
     */
    public void stopSync() {
        stopPush();
        stopPull();
    }

    //region Push Replication

    public void startContinuousPush() {
        mPush.setContinuous(true);
        mPush.start();
    }

    public void startContinuousPull(List<String> channels) {
        mPull.setContinuous(true);
        mPull.setChannels(channels);
        mPull.start();
    }

    /**
     * Stops, then starts, so a push that is already running is restarted as a one-shot run rather
     * than left continuous.
     */
    public void startNonContinuousPush() {
        mPush.setContinuous(false);
        mPush.stop();
        mPush.start();
    }

    /**
     * Channels are set before the restart so that this run pulls exactly those channels.
     */
    public void startNonContinuousPull(List<String> channels) {
        mPull.setContinuous(false);
        mPull.setChannels(channels);
        mPull.stop();
        mPull.start();
    }

    public void stopPush() {
        mPush.stop();
    }
    //endregion

    //region Pull Replication
    public void stopPull() {
        mPull.stop();
    }
    //endregion

    public boolean canSync() {
        return true;
    }

    public boolean canPush() {
        return true;
    }

    //region ReplicationFilter
    ReplicationFilter replicationFilter = new ReplicationFilter() {

        // Called for each revision the push considers; false keeps that revision local.
        @Override
        public boolean filter(SavedRevision revision, Map<String, Object> params) {

            return mListener != null ? mListener.canDocumentBePushed(revision.getDocument()) : true;
        }
    };
    //endregion

    //region ChangeListener
    Replication.ChangeListener replicationPushChangeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent event) {
        }
    };

    Replication.ChangeListener replicationPullChangeListener = new Replication.ChangeListener() {
        @Override
        public void changed(Replication.ChangeEvent event) {
        }
    };
    //endregion

    //region Database
    public Document documentWithId(String Id) {
        return mDatabase.getDocument(Id);
    }

    /**
     * Returns the existing document for Id, or otherwise a new document with a generated id rather
     * than Id.
     */
    public Document getDocumentForId(String Id) {
        Document existingDoc = mDatabase.getExistingDocument(Id);
        existingDoc = existingDoc != null ? existingDoc : mDatabase.createDocument();
        return existingDoc;
    }

    /**
     * Any non-null markDocDeletedDate value marks the properties as deleted.
     */
    public Boolean markDeleted(Map<String, Object> properties) {
        return properties.get("markDocDeletedDate") != null;
    }

    //region Mark Delete
    public Query allMarkDeletedQuery() {
        // Map functions live only in memory, so the map is registered only when this view has none
        // yet in this process. The version string "1" must change whenever the map changes, so
        // that the index is rebuilt.
        View view = mDatabase.getView("allMarkDeletedQuery");
        if (view.getMap() == null) {
            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> mapDic, Emitter emitter) {
                    String type = (String) mapDic.get("type");
                    if (type != null) {
                        // Emits every document with a non-null type, using its full property map
                        // as both key and value; documents without markDocDeletedDate are included
                        // as well.
                        emitter.emit(mapDic, mapDic);
                    }
                }
            }, "1");
        }
        return view.createQuery();
    }

    /**
     * Returns null when the query fails, so callers must check for null.
     */
    public QueryEnumerator markDeletedDocuments() {
        try {

            return allMarkDeletedQuery().run();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    //region Empty Doc Type
    public Query allEmptyDocTypeQuery() {
        // Uses the same map as allMarkDeletedQuery: it emits only documents whose type is
        // non-null, keyed by their full properties.
        View view = mDatabase.getView("allEmptyDocTypeQuery");
        if (view.getMap() == null) {
            view.setMap(new Mapper() {
                @Override
                public void map(Map<String, Object> mapDic, Emitter emitter) {
                    String type = (String) mapDic.get("type");
                    if (type != null) {
                        emitter.emit(mapDic, mapDic);
                    }
                }
            }, "1");
        }
        return view.createQuery();
    }

    public QueryEnumerator allEmptyDoc() {
        try {

            return allEmptyDocTypeQuery().run();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    //endregion

    public Document createDocument() {
        return mDatabase.createDocument();
    }

    /**
     * Runs the task inside one database transaction; in Couchbase Lite, a false result from the
     * task rolls the transaction back.
     */
    public void runAsBatch(TransactionalTask transactionalTask) {
        mDatabase.runInTransaction(transactionalTask);
    }

    public View getView(String viewName) {
        return mDatabase.getView(viewName);
    }

    public Query createAllDocumentsQuery() {
        return mDatabase.createAllDocumentsQuery();
    }

    //endregion


    public void deleteDB() {
        try {
            mDatabase.delete();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the listener that replicationFilter consults; the change applies to revisions
     * pushed after this call.
     */
    public void setListener(FilterListener listener) {
        this.mListener = listener;
    }
}
