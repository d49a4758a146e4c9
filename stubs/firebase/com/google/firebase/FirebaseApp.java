// Stand-in for Firebase's FirebaseApp (not served by the registries): only the members the app
// calls. On a device the default app is set up at process start by Firebase's own provider from
// the project's Firebase settings; this stand-in's default app always exists.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT_APP = new FirebaseApp();

    public static FirebaseApp getInstance() {
        return DEFAULT_APP;
    }
}
