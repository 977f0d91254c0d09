// Stand-in for SnappyDB's SnappydbException (com.snappydb:snappydb-lib, native code that cannot run on the JVM):
// a failed read or write of the key-value store.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException() {
    }

    public SnappydbException(String message) {
        super(message);
    }
}
