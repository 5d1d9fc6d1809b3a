// Stand-in for Firebase Realtime Database's ServerValue: the TIMESTAMP placeholder, which the
// in-memory database replaces with the current time when it writes the value.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
