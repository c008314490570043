package app.sqlite;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * A pooled SQLite query holding its bound arguments.
 */
public class SqliteQuery implements SupportSQLiteQuery, SupportSQLiteProgram {

    /**
     * An ordered collection of executable queries.
     */
    static final TreeMap<Integer, SqliteQuery> pool = new TreeMap<>();

    private volatile String sql;

    int argCount;
    final int capacity;
    private final int[] types;
    final long[] longs;
    final double[] doubles;
    final String[] strings;
    final byte[][] blobs;

    /**
     * Bind indexes are 1-based and slot 0 is never used, so each array gets capacity + 1 entries.
     * For example, capacity 3 gives arrays of length 4, indexed 1 to 3.
     */
    private SqliteQuery(int capacity) {
        this.capacity = capacity;
        int size = capacity + 1;
        this.types = new int[size];
        this.longs = new long[size];
        this.doubles = new double[size];
        this.strings = new String[size];
        this.blobs = new byte[size][];
    }

    /**
     * Acquire an executable query from the queue. Must call {@link #release()} after using.
     *
     * @param sql      for the query.
     * @param argCount count of arguments.
     * @return an executable query.
     */
    public static SqliteQuery acquire(String sql, int argCount) {
        // The pool is keyed by capacity, so ceilingEntry picks the smallest pooled query that
        // fits. With pooled capacities {2, 5, 9}, argCount 4 takes the 5. The entry is removed
        // under the lock so no other thread can take the same query.
        synchronized (SqliteQuery.pool) {
            Map.Entry<Integer, SqliteQuery> entry = SqliteQuery.pool.ceilingEntry(argCount);
            if (entry != null) {
                SqliteQuery.pool.remove(entry.getKey());
                SqliteQuery query = entry.getValue();
                query.init(sql, argCount);
                return query;
            }
        }
        // Built outside the lock with capacity exactly argCount.
        SqliteQuery query = new SqliteQuery(argCount);
        query.init(sql, argCount);
        return query;
    }

    /**
     * Trims the pool down to ten queries once it holds more than fifteen.
     */
    private static void trimPool() {
        // Only called from release while the pool lock is held. Above 15 entries it keeps 10,
        // dropping the largest capacities first: 16 entries lose the 6 largest.
        if (SqliteQuery.pool.size() > 15) {
            int removeCount = SqliteQuery.pool.size() - 10;
            Iterator<Integer> iterator = SqliteQuery.pool.descendingKeySet().iterator();
            while (removeCount-- > 0) {
                iterator.next();
                iterator.remove();
            }
        }
    }

    @Override
    public void bindLong(int index, long value) {
        types[index] = 2;
        longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        types[index] = 5;
        blobs[index] = value;
    }

    @Override
    public String getSql() {
        return sql;
    }

    /**
     * Replays every stored binding from index 1 to argCount onto program. Slots whose tag is not 1
     * to 5 are skipped.
     */
    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1, count = argCount; index <= count; index++) {
            switch (types[index]) {
                case 1:
                    program.bindNull(index);
                    break;
                case 2:
                    program.bindLong(index, longs[index]);
                    break;
                case 3:
                    program.bindDouble(index, doubles[index]);
                    break;
                case 4:
                    program.bindString(index, strings[index]);
                    break;
                case 5:
                    program.bindBlob(index, blobs[index]);
                    break;
            }
        }
    }

    @Override
    public void bindString(int index, String value) {
        types[index] = 4;
        strings[index] = value;
    }

    @Override
    public void bindNull(int index) {
        types[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        types[index] = 3;
        doubles[index] = value;
    }

    @Override
    public void close() {

    }

    /**
     * Initializes executable query for use.
     *
     * @param sql      for this query.
     * @param argCount count for this query.
     */
    void init(String sql, int argCount) {
        this.sql = sql;
        this.argCount = argCount;
    }

    /**
     * Releases this query back to the pool.
     */
    public void release() {
        // The query must not be used after this call. Because put keys on capacity, it replaces
        // any query already pooled with the same capacity.
        synchronized (SqliteQuery.pool) {
            SqliteQuery.pool.put(capacity, this);
            trimPool();
        }
    }
}
