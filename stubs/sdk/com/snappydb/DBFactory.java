// Stand-in for SnappyDB's DBFactory (com.snappydb:snappydb-lib, native code that cannot run on the JVM): opens the
// app's key-value store, a file in its files folder ("snappydb"). Every handle of the process on that file shares
// one table, and each write is saved to the file before it returns, so the store outlives the process. Values
// are text; a long is kept as its decimal text. Reading a missing key, or a closed handle, fails as in SnappyDB.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DBFactory {
    private static final Map<String, Properties> OPEN = new HashMap<>();

    private DBFactory() {
    }

    /**
     * SnappyDB keeps the store under this name as a LevelDB folder; in this stub it is a single
     * properties file.
     */
    public static DB open(Context context) throws SnappydbException {
        File file = new File(context.getFilesDir(), "snappydb");
        synchronized (OPEN) {
            Properties table = OPEN.get(file.getPath());
            if (table == null) {
                table = new Properties();
                if (file.exists()) {
                    try (InputStream in = new FileInputStream(file)) {
                        table.load(in);
                    } catch (IOException e) {
                        throw new SnappydbException("Failed to open the database: " + e.getMessage());
                    }
                }
                OPEN.put(file.getPath(), table);
            }
            return new Handle(file, table);
        }
    }

    private static final class Handle implements DB {
        private final File file;
        private final Properties table;
        private boolean open = true;

        Handle(File file, Properties table) {
            this.file = file;
            this.table = table;
        }

        @Override
        public boolean exists(String key) throws SnappydbException {
            synchronized (OPEN) {
                checkOpen(key);
                return table.containsKey(key);
            }
        }

        @Override
        public String get(String key) throws SnappydbException {
            synchronized (OPEN) {
                checkOpen(key);
                String value = table.getProperty(key);
                if (value == null) throw new SnappydbException("Failed to get a String: NotFound: " + key);
                return value;
            }
        }

        @Override
        public long getLong(String key) throws SnappydbException {
            String value = get(key);
            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                throw new SnappydbException("Failed to get a long: " + key + " holds no long");
            }
        }

        @Override
        public void put(String key, String value) throws SnappydbException {
            synchronized (OPEN) {
                checkOpen(key);
                if (value == null) throw new SnappydbException("Value must not be null: " + key);
                table.setProperty(key, value);
                save();
            }
        }

        @Override
        public void putLong(String key, long value) throws SnappydbException {
            put(key, Long.toString(value));
        }

        @Override
        public void close() throws SnappydbException {
            synchronized (OPEN) {
                checkOpen("");
                open = false;
            }
        }

        @Override
        public void destroy() throws SnappydbException {
            synchronized (OPEN) {
                checkOpen("");
                open = false;
                table.clear();
                OPEN.remove(file.getPath());
                if (file.exists() && !file.delete()) throw new SnappydbException("Failed to destroy the database");
            }
        }

        private void checkOpen(String key) throws SnappydbException {
            if (!open) throw new SnappydbException("Database is not open");
            if (key == null) throw new SnappydbException("Key must not be null");
        }

        private void save() throws SnappydbException {
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                table.store(out, null);
            } catch (IOException e) {
                throw new SnappydbException("Failed to save the database: " + e.getMessage());
            }
            if (!tmp.renameTo(file)) throw new SnappydbException("Failed to save the database");
        }
    }
}
