// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (not served by the
// registries): only the member the app calls. Nothing is measured; the connection is handed back
// as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
