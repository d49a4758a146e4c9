/*
 * Connects a native text input controller to the web page. JavaScript calls on the nativeInput
 * object are passed one to one to a NativeInputController. The controller reports back through the
 * listener methods here, which turn its data into JSON and send custom events on the main web
 * view: nativeInputDataAvailable with no data, nativeInputAction, nativeToolbarItem and
 * nativeToolbarSubmenuOpen. The controller is built in a field initializer with this object as its
 * listener, so both share one lifetime.
 */
package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorrinia.samepage.core.MainActivity;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.jsengine.jsevent.JSCustomEvent;
import com.dorrinia.samepage.jsengine.jsevent.JSEvent;
import com.dorrinia.samepage.nativeInput.NativeInputController;
import com.dorrinia.samepage.nativeToolbar.ToolbarEvent;
import com.dorrinia.samepage.utils.JSONUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSNativeInput extends JSAuxObject implements NativeInputController.NativeInputEventListener
{
	
    //-------------------------------------------------------------------------
    // JSAuxObject methods
    //-------------------------------------------------------------------------

	private static final String JS_OBJECT_NAME = "nativeInput";
	
    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }


    //-------------------------------------------------------------------------
    // Ctor
    //-------------------------------------------------------------------------

    private final NativeInputController nativeInput = new NativeInputController(this, getMainActivity(), getWebView(), false);
    
    /**
     * Java runs the nativeInput field initializer only after super(jsAuxObjMan) returns, so its
     * calls to getMainActivity() and getWebView() happen after the base constructor has finished.
     */
    public JSNativeInput(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }


	public WebView getWebView() {
		return jsAuxObjMan.getMainWebView().getWebView();
	}


	public NativeInputController getNativeInputController() {
		return nativeInput;
	}


	/**
	 * Reaches the activity through the main web view, not through the manager's getMainActivity
	 * used in the listener methods.
	 */
	public MainActivity getMainActivity() {
	    return jsAuxObjMan.getMainWebView().getMainActivity();
	}


	@Override
	public void onDataReady() {
        // Only signals that input is available; the event carries no data.
        jsAuxObjMan.getMainWebView().sendJSEvent(new JSEvent("nativeInputDataAvailable"));
	}

	
	
	@Override
	public void onAction(String action, HashMap <String, Object> params) {
		
        // Only the keys select, pos, up, fromIndex and toIndex are copied, and any other entry is
        // dropped. Null params give an empty params object.
        JSONObject jsonParams = new JSONObject();
        
        if (params != null) {
        	if (params.containsKey("select")) 
	    		JSONUtils.put(jsonParams, "select", params.get("select"));

        	if (params.containsKey("pos")) {        		
        		JSONArray jsonPos;
				try {
					// The JSONArray constructor needs pos to be an array. If it is not, the stack
					// trace is printed and the whole action is dropped with no event sent.
					jsonPos = new JSONArray(params.get("pos"));
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
        		JSONUtils.put(jsonParams, "pos", jsonPos);
        	}
        	
        	if (params.containsKey("up")) 
	    		JSONUtils.put(jsonParams, "up", params.get("up"));

        	if (params.containsKey("fromIndex")) 
	    		JSONUtils.put(jsonParams, "fromIndex", params.get("fromIndex"));

        	if (params.containsKey("toIndex")) 
	    		JSONUtils.put(jsonParams, "toIndex", params.get("toIndex"));
		}
        
        // Example: action "move" with params {up: true} sends nativeInputAction with data
        // {"action":"move","params":{"up":true}}.
        JSONObject jsonData = new JSONObject();
        JSONUtils.put(jsonData, "action", action);
        JSONUtils.put(jsonData, "params", jsonParams);
        
        JSCustomEvent event = new JSCustomEvent("nativeInputAction", jsonData);
        jsAuxObjMan.getMainActivity().getMainWebView().sendJSEvent(event);
	}


	@Override
	public void onToolbarEvent(ToolbarEvent event) {

        JSONObject jsonData = new JSONObject();
        
        if (event.context != null)
    		JSONUtils.put(jsonData, "context", event.context);

        if (event.itemId != null)
	        JSONUtils.put(jsonData, "itemId", event.itemId);	
        
        // Only Boolean, String and JSONObject values are copied; a value of any other type, such
        // as an Integer, leaves "value" out of the event.
        if (event.value != null) {

        	if (event.value instanceof Boolean) {
    	        JSONUtils.put(jsonData, "value", event.value);	
        		
        	} else if (event.value instanceof String) {
    	        JSONUtils.put(jsonData, "value", event.value);	
    	        
        	} else if (event.value instanceof JSONObject) {
    	        JSONUtils.put(jsonData, "value", event.value);	
        	}
        }

        String jsEventName = null;
        
        // Any type other than ToolbarEventItem is sent as nativeToolbarSubmenuOpen.
        if (event.type == ToolbarEvent.ToolbarEventType.ToolbarEventItem)
        	jsEventName = "nativeToolbarItem";
        
        else
        	jsEventName = "nativeToolbarSubmenuOpen";
        
        JSCustomEvent jsEvent = new JSCustomEvent(jsEventName, jsonData);
        jsAuxObjMan.getMainActivity().getMainWebView().sendJSEvent(jsEvent);
	}

    
    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------
    
    
    @JavascriptInterface
    public String readInput() {
    	// Whatever the controller's readInput yields becomes the JavaScript call's return value.
    	return nativeInput.readInput();
    }
    
    
    /**
     * Activates the native input
     * @param type - Input type
     * @param toolbarConfig - JSON object of toolbar configuration
     */
    @JavascriptInterface
    public void activate(String type, String toolbarConfig) {
		// The toolbar configuration is passed on as the raw JSON string; it is not parsed here.
		nativeInput.activate(type, toolbarConfig);
    }
    
    
    @JavascriptInterface
    public void setToolbarState(String state, String action) {
		nativeInput.setToolbarState(state, action);
    }
    
    
    @JavascriptInterface
    public void resetToolbar() {
    	nativeInput.resetToolbar();
    }
    
    
    /**
     * Deactivates the native input.
     */
    @JavascriptInterface
    public void deactivate() {
		nativeInput.deactivate();
    }
    
    
    /**
     * Sets text to the native control.
     * @param text New text
     */
    @JavascriptInterface
    public void setText(String text) {
    	nativeInput.setText(text);
    }
    
    /**
     * Sets text to the native control.
     * @param text New text
     * @param pos  Cursor position
     */
    @JavascriptInterface
    public void setTextAndPosition(String text, int pos) {
    	nativeInput.setTextAndPosition(text, pos);
    }
    
    
    /**
     * Sets selection to the text
     * @param start Selection start
     * @param end   Selection end
     */
    @JavascriptInterface
    public void setSelection(int start, int end) {
    	nativeInput.setSelection(start, end);
    }
}
