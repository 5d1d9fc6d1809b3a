// Stand-in for Firebase Realtime Database's DatabaseError: a code and a message. The in-memory
// database has no security rules or network, so its operations do not fail.
package com.google.firebase.database;

/**
 * Unlike the SDK's class, this one has no getMessage, getDetails or toException.
 */
public class DatabaseError {

    private final int code;
    private final String message;

    DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
