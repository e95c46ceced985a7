/*
 * Shares one writable SQLiteDatabase among callers by counting opens against closes. init must be
 * called with a helper before getInstance, which otherwise throws. Each openDatabase call should
 * be paired with one closeDatabase, and the connection is closed only when the count returns to
 * zero. Every method is synchronized, so the count and the connection change under a lock.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 以引用计数方式共享数据库连接
 */
public class DatabaseManager {
    private AtomicInteger openCount = new AtomicInteger();
    private static DatabaseManager instance;
    private static SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    public synchronized static void init(SQLiteOpenHelper helper) {
        // Calls to init after the first are ignored, so the first helper passed stays in use.
        if (instance == null) {
            instance = new DatabaseManager();
            openHelper = helper;
        }
    }
    
    public synchronized static DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }
    
    // Open the database connection.
    public synchronized SQLiteDatabase openDatabase() {
        // If getWritableDatabase throws, the count still rises and null is returned;
        // the next open tries again.
        if (openCount.incrementAndGet() == 1 || database == null) {
            try {
                database = openHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                database = null;
            }
        }
        return database;
    }
    
    // Close the database connection.
    public synchronized void closeDatabase() {
        // With three opens, the first two closes drop the count to 2 and then 1. The third close
        // shuts the connection. The field keeps the closed object, but the next open brings the
        // count back to 1, which reopens the connection.
        if (openCount.decrementAndGet() == 0 && database != null) {
            database.close();
        }
    }
}
