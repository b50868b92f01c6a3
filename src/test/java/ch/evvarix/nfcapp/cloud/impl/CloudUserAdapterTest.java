/*
 * Checks CloudUserAdapter with DBFlow on Robolectric's SQLite through the full life cycle of one
 * CloudUser. A nested holder registers Date and Boolean converters and a database with this single
 * adapter. The test initialises FlowManager with that holder and saves a user. It reads the user
 * back by email, saves it again after a change, and clears the token with an SQL update. Finally
 * it lists users by last login and deletes the user.
 */
package ch.evvarix.nfcapp.cloud.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.BooleanConverter;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

/** The DBFlow stand-in runs CloudUserAdapter on Robolectric's SQLite: save, query, update, delete. */
@RunWith(RobolectricTestRunner.class)
public class CloudUserAdapterTest {

    /**
     * Database definition holding only the CloudUser adapter, which is built with this definition
     * and registered with the holder passed in.
     */
    public static class TestDatabase extends DatabaseDefinition {
        public TestDatabase(DatabaseHolder holder) {
            addModelAdapter(new CloudUserAdapter(holder, this), holder);
        }

        @Override
        public Class<?> getAssociatedDatabaseClassFile() {
            return TestDatabase.class;
        }

        @Override
        public String getDatabaseName() {
            // A name of its own, so this database does not share a name with any other database
            // DBFlow opens.
            return "CloudUserAdapterTest";
        }

        @Override
        public int getDatabaseVersion() {
            return 1;
        }
    }

    /**
     * DBFlow creates this holder from its class in addDatabaseHolder, which is why it needs a
     * public no-argument constructor.
     */
    public static class TestHolder extends DatabaseHolder {
        public TestHolder() {
            // DateConverter keeps a Date as its millisecond value, so new Date(1000L) comes back
            // equal.
            typeConverters.put(Date.class, new DateConverter());
            typeConverters.put(Boolean.class, new BooleanConverter());
            // Kept only for its side effect: the definition's constructor registers the adapter
            // with this holder.
            new TestDatabase(this);
        }
    }

    @Test
    public void savesQueriesAndDeletesAUser() {
        // Has to come before any adapter lookup or SQLite query, as both find their tables through
        // FlowManager.
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication())
                .addDatabaseHolder(TestHolder.class)
                .build());
        // Looked up by model class, so it returns the CloudUserAdapter that TestDatabase
        // registered.
        ModelAdapter<CloudUser> adapter = FlowManager.getModelAdapter(CloudUser.class);

        CloudUser user = new CloudUser();
        user.setId("u1");
        user.setEmail("ann@example.com");
        user.setAccessToken("token");
        user.setLastLogin(new Date(1000L));
        user.setAccountActivated(true);
        assertTrue(adapter.save(user));

        // Query on the email column; querySingle gives null when nothing matches, and the next
        // line would then throw.
        CloudUser loaded = SQLite.select().from(CloudUser.class)
                .where(CloudUserAdapter.emailProperty.eq("ann@example.com"))
                .querySingle();
        assertEquals("u1", loaded.getId());
        assertEquals("token", loaded.getAccessToken());
        // 1000 ms after the epoch must come back as the same instant.
        assertEquals(new Date(1000L), loaded.getLastLogin());
        assertEquals(Boolean.TRUE, loaded.isAccountActivated());

        // saving the stored user again updates its row
        user.setFirstName("Ann");
        // A second save of the same object; the count of one below shows no second row was added.
        assertTrue(adapter.save(user));
        // No where clause, so every row is updated; with one row that is this user's.
        SQLite.update(CloudUser.class).set(CloudUserAdapter.accessTokenProperty.eq(null)).execute();
        List<CloudUser> all = SQLite.select().from(CloudUser.class)
                .orderBy(CloudUserAdapter.lastLoginProperty, false)
                .queryList();
        assertEquals(1, all.size());
        assertEquals("Ann", all.get(0).getFirstName());
        assertNull(all.get(0).getAccessToken());

        // delete reports whether a row was removed; the empty list afterwards confirms the table
        // is clear.
        assertTrue(adapter.delete(user));
        assertTrue(SQLite.select().from(CloudUser.class).queryList().isEmpty());
    }
}
