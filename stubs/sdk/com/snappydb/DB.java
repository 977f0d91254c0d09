// Stand-in for SnappyDB's DB (com.snappydb:snappydb-lib, native code that cannot run on the JVM): an open handle
// on the key-value store. Only the calls the app makes.
package com.snappydb;

public interface DB {
    boolean exists(String key) throws SnappydbException;

    String get(String key) throws SnappydbException;

    long getLong(String key) throws SnappydbException;

    void put(String key, String value) throws SnappydbException;

    void putLong(String key, long value) throws SnappydbException;

    void close() throws SnappydbException;

    void destroy() throws SnappydbException;
}
