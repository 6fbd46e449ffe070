/*
 * Tests replication through a local SyncServer: a period saved on one device is pushed, and a
 * second device's empty store pulls it during its initial sync. A device profile saved next to a
 * period never reaches the server. setUp starts the server before resetting the singletons and
 * signs in a verified account. tearDown stops the sync, closes the server, clears the sync URL
 * system property and empties the account store, in that order.
 */
package com.cg.android.ptracker.sync;

import com.cg.android.ptracker.AppDriver;
import com.cg.android.ptracker.auth.InterfaceNetworkCallback;
import com.cg.android.ptracker.data_source.db.CouchbaseManager;
import com.cg.android.ptracker.data_source.db.DBDataSource;
import com.cg.android.ptracker.model.Period;
import com.cg.android.stubs.SyncServer;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.LocalAccountStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReplicationTest {

    private static final String EMAIL = "sync@example.com";
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        // The server is started before the singletons are reset, and tearDown clears the
        // CouchbaseManager sync URL property so no value from this test carries into the next.
        server = AppDriver.startSyncServer();
        AppDriver.resetSingletons();
        // Sync runs only for a signed-in user with a verified e-mail.
        LocalAccountStore.reset();
        LocalAccountStore.addAccount(EMAIL, "secret1", true);
        FirebaseAuth.getInstance().signInWithEmailAndPassword(EMAIL, "secret1");
        // Gives the stub sign-in time to complete before a test starts syncing.
        AppDriver.settle(Duration.ofMillis(200));
    }

    @After
    public void tearDown() {
        DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).stopSync();
        server.close();
        System.clearProperty(CouchbaseManager.SYNC_URL_PROPERTY);
        LocalAccountStore.reset();
    }

    @Test
    public void periodSavedOnOneDeviceIsPushedAndPulledIntoAnother() throws Exception {
        // Device one: the setup screen coming to the foreground starts the sync; it saves a period.
        Date start = AppDriver.completeInitialSetup(10, 6, 0);
        // Turns the period's start date into the numeric day key the store queries by. For
        // example, 2 January 2024 gives 20240102. Locale.US keeps the digits ASCII so parseInt
        // accepts them.
        int key = Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(start));
        String id = periods(DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()), key).get(0).get_id();
        // Waits up to 20000 ms for the server to hold the period. Sync is stopped before the
        // singletons are reset, so device one is no longer running when device two opens.
        assertNotNull(server.awaitDocument(id, 20000));
        DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication()).stopSync();

        // Device two: an empty store in its own directory restores from the server.
        AppDriver.resetSingletons();
        DBDataSource second = DBDataSource.Companion.getInstance(AppDriver.secondDevice());
        assertTrue(periods(second, key).isEmpty());
        // Stays null until one of the callbacks fires. The wait below polls for up to sixty
        // seconds until either one has set it.
        AtomicReference<Boolean> outcome = new AtomicReference<>();
        second.startInitialSync(new InterfaceNetworkCallback() {
            @Override
            public void onSuccess() {
                outcome.set(true);
            }

            @Override
            public void onFailed() {
                outcome.set(false);
            }
        });
        AppDriver.waitFor(() -> outcome.get() != null, Duration.ofSeconds(60));

        // Comparing with Boolean.TRUE fails when onFailed ran, and the pulled period must then
        // carry the same id as the pushed one.
        assertEquals(Boolean.TRUE, outcome.get());
        List<Period> pulled = periods(second, key);
        assertEquals(1, pulled.size());
        assertEquals(id, pulled.get(0).get_id());
    }

    @Test
    public void deviceOnlyDocumentsStayOnTheDevice() throws Exception {
        DBDataSource dbDataSource = DBDataSource.Companion.getInstance(RuntimeEnvironment.getApplication());
        // saveModel returns the saved document's id, which is kept to look both documents up on
        // the server.
        String profileId = dbDataSource.saveModel(dbDataSource.createNewDeviceProfile());
        Period period = dbDataSource.createNewPeriod();
        period.setStartDateKey("20261201");
        period.setEndDateKey("20261205");
        period.setDuration(5);
        String periodId = dbDataSource.saveModel(period);

        assertTrue(dbDataSource.startSync());

        // The period is awaited first, so the push has run before the profile's absence is
        // checked. Without that wait, a missing profile could simply not have been pushed yet.
        assertNotNull(server.awaitDocument(periodId, 20000));
        assertNull(server.document(profileId));
    }

    /**
     * Queries a single day by passing the same key as both bounds.
     */
    private static List<Period> periods(DBDataSource dbDataSource, int key) {
        return dbDataSource.getPeriodItemsBetweenDates(key, key);
    }
}
