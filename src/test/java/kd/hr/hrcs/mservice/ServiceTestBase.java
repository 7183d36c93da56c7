/*
 * A new H2 URL per test makes the DB stub build the schema on its first connection; seed.sql then
 * fills it, and the permission caches are emptied afterwards.
 */
package kd.hr.hrcs.mservice;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.db.DB;
import kd.hr.hrcs.bussiness.service.perm.HRPermCacheMgr;

import org.junit.jupiter.api.BeforeEach;

/** Each test starts on a fresh in-memory database loaded with seed.sql, with empty caches. */
public abstract class ServiceTestBase {

    private static final AtomicInteger DATABASES = new AtomicInteger();

    @BeforeEach
    void freshDatabase() {
        // The counter keeps each URL unique within the JVM. DB_CLOSE_DELAY=-1 keeps the in-memory
        // database alive between connections, which matters because DB opens a new connection for
        // every call.
        System.setProperty("hr.db.url", "jdbc:h2:mem:test" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1");
        DB.runScript(new InputStreamReader(getClass().getResourceAsStream("/seed.sql"), StandardCharsets.UTF_8));
        HRPermCacheMgr.clearAllCache();
        HRPermCacheMgr.clearAllManageCache();
    }
}
