// Stand-in for Couchbase Lite 1.x's Android SQLite storage engine: implements java-core's
// SQLiteStorageEngine on org.xerial sqlite-jdbc (one connection per database, guarded by a lock
// that a transaction holds until it ends), with the JSON, JSON_ASCII, JSON_RAW and REVID
// collations that java-core's SQL names implemented in Java.
package com.couchbase.lite.android;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.storage.Cursor;
import com.couchbase.lite.storage.SQLException;
import com.couchbase.lite.storage.SQLiteStorageEngine;
import com.couchbase.lite.support.security.SymmetricKey;

import org.sqlite.SQLiteConfig;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class JdbcSQLiteStorageEngine implements SQLiteStorageEngine {

    /** Indexed by the CONFLICT_* constants, as in android.database.sqlite.SQLiteDatabase. */
    private static final String[] CONFLICT_CLAUSES =
            {"", " OR ROLLBACK", " OR ABORT", " OR FAIL", " OR IGNORE", " OR REPLACE"};

    private static final int BUSY_TIMEOUT_MILLIS = 10000;

    private final ReentrantLock lock = new ReentrantLock();
    /** One entry per open transaction level: whether it was marked successful. */
    private final Deque<Boolean> transactionLevels = new ArrayDeque<>();
    private boolean innerTransactionFailed;
    private Connection connection;

    @Override
    public boolean open(String path, SymmetricKey encryptionKey) throws SQLException {
        lock.lock();
        try {
            if (connection != null) {
                return true;
            }
            if (encryptionKey != null) {
                throw new SQLException(SQLException.SQLITE_ENCRYPTION_NOTAVAILABLE,
                        "Encryption not available");
            }
            SQLiteConfig config = new SQLiteConfig();
            config.setBusyTimeout(BUSY_TIMEOUT_MILLIS);
            Connection opened = config.createConnection("jdbc:sqlite:" + path);
            try {
                JsonCollation.register(opened);
                RevIdCollation.register(opened);
            } catch (java.sql.SQLException e) {
                opened.close();
                throw e;
            }
            connection = opened;
            return true;
        } catch (java.sql.SQLException e) {
            throw toStorageException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isOpen() {
        lock.lock();
        try {
            return connection != null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void close() {
        lock.lock();
        try {
            if (connection != null) {
                try {
                    connection.close();
                } catch (java.sql.SQLException e) {
                    throw toStorageException(e);
                } finally {
                    connection = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getVersion() {
        lock.lock();
        try (Statement statement = connection().createStatement();
             ResultSet rs = statement.executeQuery("PRAGMA user_version")) {
            return rs.next() ? rs.getInt(1) : 0;
        } catch (java.sql.SQLException e) {
            throw toStorageException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setVersion(int version) {
        execSQL("PRAGMA user_version = " + version);
    }

    // Transactions follow android.database.sqlite.SQLiteDatabase: they nest, belong to the thread
    // that began them (other threads wait for the lock), and commit only if every level was
    // marked successful.

    @Override
    public void beginTransaction() {
        lock.lock();
        boolean begun = false;
        try {
            if (transactionLevels.isEmpty()) {
                innerTransactionFailed = false;
                // The outermost level opens with BEGIN IMMEDIATE. Android's
                // SQLiteDatabase.beginTransaction begins in EXCLUSIVE mode.
                execute("BEGIN IMMEDIATE", null);
            }
            transactionLevels.push(Boolean.FALSE);
            begun = true;
        } finally {
            if (!begun) {
                lock.unlock();
            }
        }
    }

    @Override
    public void setTransactionSuccessful() {
        checkTransactionOwner();
        transactionLevels.pop();
        transactionLevels.push(Boolean.TRUE);
    }

    @Override
    public void endTransaction() {
        checkTransactionOwner();
        try {
            if (!transactionLevels.pop()) {
                innerTransactionFailed = true;
            }
            if (transactionLevels.isEmpty()) {
                if (innerTransactionFailed) {
                    execute("ROLLBACK", null);
                } else {
                    try {
                        execute("COMMIT", null);
                    } catch (SQLException e) {
                        rollbackQuietly();
                        throw e;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    private void checkTransactionOwner() {
        if (!lock.isHeldByCurrentThread() || transactionLevels.isEmpty()) {
            throw new IllegalStateException("No transaction is open on this thread");
        }
    }

    private void rollbackQuietly() {
        try (Statement statement = connection().createStatement()) {
            statement.execute("ROLLBACK");
        } catch (java.sql.SQLException | RuntimeException ignored) {
            // The failed COMMIT may already have ended the transaction.
        }
    }

    @Override
    public void execSQL(String sql) throws SQLException {
        execute(sql, null);
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) throws SQLException {
        execute(sql, bindArgs);
    }

    @Override
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        lock.lock();
        try (PreparedStatement statement = connection().prepareStatement(stripLeadingSeparators(sql))) {
            bindAll(statement, selectionArgs);
            List<Object[]> rows = new ArrayList<>();
            if (statement.execute()) {
                try (ResultSet rs = statement.getResultSet()) {
                    ResultSetMetaData metaData = rs.getMetaData();
                    int columnCount = metaData.getColumnCount();
                    while (rs.next()) {
                        Object[] row = new Object[columnCount];
                        for (int i = 0; i < columnCount; i++) {
                            row[i] = rs.getObject(i + 1);
                        }
                        rows.add(row);
                    }
                }
            }
            return new RowsCursor(rows);
        } catch (java.sql.SQLException e) {
            throw toStorageException(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
        } catch (SQLException e) {
            return -1;
        }
    }

    @Override
    public long insertOrThrow(String table, String nullColumnHack, ContentValues values)
            throws SQLException {
        return insertWithOnConflict(table, nullColumnHack, values, CONFLICT_NONE);
    }

    /** Returns the new row id, or -1 if no row was inserted (e.g. ignored on conflict). */
    @Override
    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                     int conflictAlgorithm) {
        StringBuilder sql = new StringBuilder("INSERT")
                .append(CONFLICT_CLAUSES[conflictAlgorithm])
                .append(" INTO ").append(table).append(" (");
        List<Object> args = new ArrayList<>();
        if (values != null && values.size() > 0) {
            StringBuilder placeholders = new StringBuilder();
            for (Map.Entry<String, Object> entry : values.valueSet()) {
                if (!args.isEmpty()) {
                    sql.append(',');
                    placeholders.append(',');
                }
                sql.append(entry.getKey());
                placeholders.append('?');
                args.add(entry.getValue());
            }
            sql.append(") VALUES (").append(placeholders).append(')');
        } else {
            sql.append(nullColumnHack).append(") VALUES (NULL)");
        }
        lock.lock();
        try {
            if (execute(sql.toString(), args.toArray()) <= 0) {
                return -1;
            }
            try (Statement statement = connection().createStatement();
                 ResultSet rs = statement.executeQuery("SELECT last_insert_rowid()")) {
                return rs.next() ? rs.getLong(1) : -1;
            } catch (java.sql.SQLException e) {
                throw toStorageException(e);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (values == null || values.size() == 0) {
            throw new IllegalArgumentException("Empty values");
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(table).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            if (!args.isEmpty()) {
                sql.append(',');
            }
            sql.append(entry.getKey()).append("=?");
            args.add(entry.getValue());
        }
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        if (whereArgs != null) {
            for (String arg : whereArgs) {
                args.add(arg);
            }
        }
        return execute(sql.toString(), args.toArray());
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(table);
        if (whereClause != null && !whereClause.isEmpty()) {
            sql.append(" WHERE ").append(whereClause);
        }
        return execute(sql.toString(), whereArgs);
    }

    @Override
    public boolean supportEncryption() {
        return false;
    }

    /** Like the core's own engine without SQLCipher: no key derivation. */
    @Override
    public byte[] derivePBKDF2SHA256Key(String password, byte[] salt, int rounds) {
        return null;
    }

    /**
     * Runs the first statement of sql (as Android's execSQL does) and returns the number of rows
     * it changed.
     */
    private int execute(String sql, Object[] bindArgs) {
        lock.lock();
        try (PreparedStatement statement = connection().prepareStatement(stripLeadingSeparators(sql))) {
            bindAll(statement, bindArgs);
            if (statement.execute()) {
                statement.getResultSet().close();
                return 0;
            }
            return Math.max(statement.getUpdateCount(), 0);
        } catch (java.sql.SQLException e) {
            throw toStorageException(e);
        } finally {
            lock.unlock();
        }
    }

    private Connection connection() {
        if (connection == null) {
            throw new SQLException(SQLException.SQLITE_ERROR, "Database is not open");
        }
        return connection;
    }

    private static String stripLeadingSeparators(String sql) {
        int start = 0;
        while (start < sql.length()
                && (sql.charAt(start) == ';' || Character.isWhitespace(sql.charAt(start)))) {
            start++;
        }
        return sql.substring(start);
    }

    /** Binds values the way android.database.sqlite.SQLiteProgram does. */
    private static void bindAll(PreparedStatement statement, Object[] args)
            throws java.sql.SQLException {
        if (args == null) {
            return;
        }
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            int index = i + 1;
            if (arg == null) {
                statement.setNull(index, Types.NULL);
            } else if (arg instanceof byte[]) {
                statement.setBytes(index, (byte[]) arg);
            } else if (arg instanceof Double || arg instanceof Float) {
                statement.setDouble(index, ((Number) arg).doubleValue());
            } else if (arg instanceof Long || arg instanceof Integer
                    || arg instanceof Short || arg instanceof Byte) {
                statement.setLong(index, ((Number) arg).longValue());
            } else if (arg instanceof Boolean) {
                statement.setLong(index, ((Boolean) arg) ? 1 : 0);
            } else {
                statement.setString(index, arg.toString());
            }
        }
    }

    private static SQLException toStorageException(java.sql.SQLException e) {
        int code = e.getErrorCode() & 0xff;
        return new SQLException(code != 0 ? code : SQLException.SQLITE_ERROR, e);
    }

    /**
     * A cursor over rows read in full when the query ran, so it needs neither the connection nor
     * the lock afterwards. Values keep their SQLite storage class and are converted on access.
     */
    private static final class RowsCursor implements Cursor {
        private final List<Object[]> rows;
        private int position = -1;

        RowsCursor(List<Object[]> rows) {
            this.rows = rows;
        }

        @Override
        public boolean moveToNext() {
            if (position < rows.size()) {
                position++;
            }
            return position < rows.size();
        }

        @Override
        public boolean isAfterLast() {
            return rows.isEmpty() || position >= rows.size();
        }

        @Override
        public String getString(int column) {
            Object value = value(column);
            if (value == null) {
                return null;
            }
            if (value instanceof byte[]) {
                // A BLOB is decoded here as UTF-8 text, whereas Android's cursor throws an
                // SQLiteException when getString meets BLOB data.
                return new String((byte[]) value, StandardCharsets.UTF_8);
            }
            return value.toString();
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            Object value = value(column);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value == null) {
                return 0;
            }
            String text = getString(column).trim();
            try {
                return Long.parseLong(text);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(text);
                } catch (NumberFormatException e2) {
                    return 0;
                }
            }
        }

        @Override
        public byte[] getBlob(int column) {
            Object value = value(column);
            if (value == null || value instanceof byte[]) {
                return (byte[]) value;
            }
            // INTEGER and FLOAT values come back here as the UTF-8 bytes of their decimal text,
            // whereas Android's cursor throws an SQLiteException when getBlob meets them.
            return value.toString().getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public boolean isNull(int column) {
            return value(column) == null;
        }

        @Override
        public void close() {
        }

        private Object value(int column) {
            if (position < 0 || position >= rows.size()) {
                throw new IllegalStateException("Cursor is not on a row (position " + position
                        + " of " + rows.size() + ")");
            }
            return rows.get(position)[column];
        }
    }
}
