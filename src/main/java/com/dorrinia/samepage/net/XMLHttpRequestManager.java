/*
 * Keeps a registry of XMLHttpRequest objects keyed by caller-chosen string ids and forwards open,
 * header, send, file-send and abort calls to the request registered under an id. A caller
 * registers first with newRequest and then drives the request through its id; ServerApi does this
 * as register, open, set headers, send. A call naming an id that is not registered only logs a
 * warning and does nothing. Every read and write of the map takes the lock on this manager.
 */
package com.dorrinia.samepage.net;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;

public class XMLHttpRequestManager {

    /**
     * Guarded by this manager's monitor. Registering an id that is already present replaces the
     * earlier request, which can then no longer be reached by id.
     */
    private final HashMap<String, XMLHttpRequest> requests;
    private final MainActivity mainActivity;

    public XMLHttpRequestManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        requests = new HashMap<>();
    }

    public void newRequest(String requestId, XMLHttpRequestStateListener listener) {
        // The request is built outside the lock and is given this manager. Only the map update
        // needs to be synchronised.
        XMLHttpRequest request = new XMLHttpRequest(requestId, this, listener);

        synchronized (this) {
            requests.put(requestId, request);
        }
    }

    /**
     * Package-private, so only code in this package can drop an entry. Removing an unknown id is a
     * no-op.
     */
    void removeRequest(String requestId) {
        synchronized (this) {
            Dbg.debug("XMLHttpRequestManager.removeRequest: id: " + requestId);
            requests.remove(requestId);
        }
    }

    public XMLHttpRequest getRequest(String requestId) {
        synchronized (this) {
            return requests.get(requestId);
        }
    }

    public void abort(String requestId) {
        XMLHttpRequest request = getRequest(requestId);
        if (request != null) {
            request.abort();
        } else {
            Dbg.warning("XMLHttpRequestManager.abort: no request found for id: " + requestId);
        }
    }

    public void open(String requestId, String method, String url, boolean async) {
        XMLHttpRequest request = getRequest(requestId);
        if (request != null) {
            Dbg.debug("XMLHttpRequestManager.open: id: " + requestId + ", method: " + method + ", url: " + url);
            request.open(method, url, async);
        } else {
            Dbg.warning("XMLHttpRequestManager.open: no request found for id: " + requestId);
        }
    }

    public void sendFile(String requestId, String file) {
        XMLHttpRequest request = getRequest(requestId);
        if (request != null) {
            request.sendFile(file);
        } else {
            Dbg.warning("XMLHttpRequestManager.sendFile: no request found for id: " + requestId);
        }
    }

    public void send(String requestId, String data) {
        XMLHttpRequest request = getRequest(requestId);
        if (request != null) {
            request.send(data);
        } else {
            Dbg.warning("XMLHttpRequestManager.send: no request found for id: " + requestId);
        }
    }
    
    public void setRequestHeader(String requestId, String header, String value) {
        XMLHttpRequest request = getRequest(requestId);
        if (request != null) {
            request.setRequestHeader(header, value);
        } else {
            Dbg.warning("XMLHttpRequestManager.setRequestHeader: no request found for id: " + requestId);
        }
    }
    
    public MainActivity getMainActivity() {
        return mainActivity;
    }

}
