/*
 * Callbacks through which a request reports failure, completion with response headers and body, or
 * progress as done out of total.
 */
package com.dorrinia.samepage.net;

import java.util.List;
import java.util.Map;

public interface XMLHttpRequestStateListener {

    void onError(String requestId);
    void onSuccess(String requestId, Map<String, List<String>> headers, String response);
    void onProgress(String requestId, long total, long done);
}
