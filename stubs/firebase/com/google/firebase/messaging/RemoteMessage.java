// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served by the registries): only the
// members the app calls. A message is a Bundle: "from" names the sender, every other string
// entry is the message's data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            // Unlike Firebase, this keeps "google."- and "gcm."-prefixed keys in the data.
            if (!key.equals("from") && (bundle.get(key) instanceof String))
                data.put(key, bundle.getString(key));
        }
        return data;
    }
}
