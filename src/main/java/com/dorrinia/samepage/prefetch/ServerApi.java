/*
 * Builds and sends POST requests through its own XMLHttpRequestManager, either as form-encoded
 * token refreshes or as JSON-RPC 2.0 calls with bearer-token headers. Each public call picks a
 * fresh random UUID as its request id. It describes the request as a map of url path, headers and
 * a form or JSON body, and passes that map to sendRequest, which registers a listener, opens, sets
 * headers and sends. Success and error events from the listener are forwarded to the caller's
 * RequestCallback on the activity's UI thread, and progress events are dropped.
 */
package com.dorrinia.samepage.prefetch;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.net.XMLHttpRequestManager;
import com.dorrinia.samepage.net.XMLHttpRequestStateListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ServerApi {
    private final static String SERVER_API_LOGIN_URL = "/login/api/jsonrpc";

    private final static String SERVER_API_LOGIN_OAUTH_TOKEN_URL = "/login/oauth/token";
    private final static String SERVER_API_APP_URL = "/api/app/jsonrpc";

    /**
     * Keys of the internal request-description map that sendRequest reads.
     */
    private final static String SERVER_API_REQUEST_URL = "url";
    private final static String SERVER_API_REQUEST_FORM_DATA = "formData";
    private final static String SERVER_API_REQUEST_JSON_DATA = "jsonData";
    private final static String SERVER_API_REQUEST_HEADERS = "headers";

    private final String baseUrl;
    private final XMLHttpRequestManager requestManager;
    private final MainActivity mainActivity;
    /**
     * JSON-RPC id for the next call. It starts at 1 and is incremented for each envelope built.
     */
    private int jsonRequestId = 1;

    public ServerApi(String baseUrl, MainActivity mainActivity) {
        this.baseUrl = baseUrl;
        this.mainActivity = mainActivity;

        requestManager = new XMLHttpRequestManager(mainActivity);
    }

    /**
     * Joins entries as key=value pairs separated by &, encoding the values but not the keys. The
     * order follows the map's iteration, so a HashMap gives no fixed order. For example,
     * {grant_type: refresh_token, x: a b&c} can give grant_type=refresh_token&x=a+b%26c.
     */
    private String stringFromFormData(Map<String, String> formData) {
        StringBuilder str = new StringBuilder(formData.size() * 20);
        for (Map.Entry<String, String> item : formData.entrySet()) {
            if (str.length() > 0)
                str.append("&");
            str.append(String.format("%s=%s", item.getKey(), encodeFormValue(item.getValue())));
        }
        return str.toString();
    }

    // URL-encodes a form value so that '&', '=' or '+' in it can't alter the body
    private static String encodeFormValue(Object value) {
        try {
            // String.valueOf turns a null value into the text null before encoding. UTF-8 is
            // always available, so the catch exists only to satisfy the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return String.valueOf(value);
        }
    }

    public interface RequestCallback {
        void callback(boolean success, Map<String, List<String>> headers, String response);
    }

    private void sendRequest(String requestId, Map requestParams, RequestCallback callback) {
        requestManager.newRequest(requestId, new XMLHttpRequestStateListener() {
            @Override
            public void onError(String requestId) {
                callResponseCallback(callback, false, null, null);
            }

            @Override
            public void onSuccess(String requestId, Map<String, List<String>> headers, String response) {
                callResponseCallback(callback, true, headers, response);
            }

            @Override
            public void onProgress(String requestId, long total, long done) {
            }
        });

        // The stored base URL and the path are joined with no separator added, so the path's
        // leading slash provides it.
        String url = baseUrl + requestParams.get(SERVER_API_REQUEST_URL);
        requestManager.open(requestId, "POST", url, true);

        // Headers
        Map<String, String> headers = (Map<String, String>)requestParams.get(SERVER_API_REQUEST_HEADERS);
        if (headers == null) {
            Dbg.warning("ServerApi.sendRequest: no headers in request params");
        } else {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestManager.setRequestHeader(requestId, header.getKey(), header.getValue());
            }
        }

        // Data - form data
        String data = "";
        // Form data wins when both bodies are present. With neither, an empty body is sent.
        if (requestParams.containsKey(SERVER_API_REQUEST_FORM_DATA)) {
            data = stringFromFormData((Map<String, String>) requestParams.get(SERVER_API_REQUEST_FORM_DATA));
        } else 
        // Data - json data
        if (requestParams.containsKey(SERVER_API_REQUEST_JSON_DATA)) {            
            // The JSON-RPC envelope map is serialised through JSONObject to form the body text.
            JSONObject obj = new JSONObject((Map) requestParams.get(SERVER_API_REQUEST_JSON_DATA));
            data = obj.toString();
        }

        requestManager.send(requestId, data);
    }

    private void callResponseCallback(RequestCallback callback, boolean success, Map<String, List<String>> headers, String response) {
        // Hops to the activity's UI thread, so every RequestCallback runs there whichever thread
        // the listener event came from.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(success, headers, response);
            }
        });
    }

    /**
     * Sends formData URL-encoded to the OAuth token path. The reply headers and body reach
     * callback unparsed.
     */
    public void refresh(Map formData, RequestCallback callback) {
        String requestId = UUID.randomUUID().toString();

        Map headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        Map requestParams = new HashMap();
        requestParams.put(SERVER_API_REQUEST_URL, SERVER_API_LOGIN_OAUTH_TOKEN_URL);
        requestParams.put(SERVER_API_REQUEST_FORM_DATA, formData);
        requestParams.put(SERVER_API_REQUEST_HEADERS, headers);

        sendRequest(requestId, requestParams, callback);
    }

    private Map requestParams(String forUrl, Map params, String method, Map headers) {
        Map requestData = new HashMap();
        // Uses post-increment, so the first envelope gets id 1 and the next gets 2.
        requestData.put("id", jsonRequestId++);
        requestData.put("jsonrpc", "2.0");
        requestData.put("method", method);
        requestData.put("params", params);

        Map requestParams = new HashMap();
        // The method name is also repeated in the query, for example
        // /api/app/jsonrpc?method=Bootstrap.bootstrap.
        requestParams.put(SERVER_API_REQUEST_URL, String.format("%s?method=%s", forUrl, method));
        requestParams.put(SERVER_API_REQUEST_HEADERS, headers);
        requestParams.put(SERVER_API_REQUEST_JSON_DATA, requestData);

        return requestParams;
    }

    /**
     * 
     * @param params params for json request
     * @return request headers
     */
    private Map prepareJsonRequestHeaders(Map params) {
        // Content-Type is always set, and each optional value adds its header only when present.
        // For example, accessToken abc gives Authorization: Bearer abc.
        Map headers = new HashMap(5);
        /*
         * params
         *   accessToken - String - optional
         *   clientId - String - optional
         *   clientVersion - String - optional
         */
        // Headers - jsonData
        String token = (String)params.get("accessToken");
        String clientId = (String)params.get("clientId");
        String clientVersion = (String)params.get("clientVersion");
        headers.put("Content-Type", "application/json");
        if (token != null)
            headers.put("Authorization", String.format("Bearer %s", token));
        if (clientId != null)
            headers.put("Dorrinia-Client-Id", clientId);
        if (clientVersion != null)
            headers.put("Dorrinia-Client", clientVersion);
        return headers;
    }

    public void loadBootstrap(Map params, Map authInfo, RequestCallback callback){
        String requestId = UUID.randomUUID().toString();

        Map headers = prepareJsonRequestHeaders(authInfo);

        // The JSON-RPC params are the caller's params map unchanged, with method
        // Bootstrap.bootstrap.
        Map requestParams = requestParams(SERVER_API_APP_URL, params, "Bootstrap.bootstrap", headers);

        sendRequest(requestId, requestParams, callback);
    }
}
