/*
 * Describes an event sent from native code to the page as a name plus a method that produces a
 * script allocating a matching DOM Event into a variable named event. Subclasses such as
 * JSCustomEvent replace that script to attach data while keeping the same variable name, so the
 * code that runs the script can dispatch the event the same way for every subclass. The constants
 * hold the event names the native side sends.
 */
package com.dorrinia.samepage.jsengine.jsevent;

/*
* Event Special - does not push js event directly. Call evaluateJavaScript and generateBuildJSEventAllocScript
* to invoke and push any js event to browser.
* */
public class JSEvent
{
    // Events constant names
    public static final String NATIVE_READY = "nativeReady";
    public static final String APP_ACTIVE = "appActive";
    public static final String APP_INACTIVE = "appInactive";
    public static final String PUSH_NOTIFICATION_RECEIVED = "pushNotificationReceived";
    public static final String NAVIGATION_DETECTED = "navigationDetected";
    public static final String NATIVE_BACK_BUTTON_PRESSED = "nativeBackButtonPressed";
    public static final String NATIVE_TOOLBAR_ITEM = "nativeToolbarItem";
    public static final String NATIVE_TOOLBAR_SUBMENU_OPEN = "nativeToolbarSubmenuOpen";
    public static final String WEB_RTC_CALL_REJECTED = "webRtcCallRejected";
    public static final String WEB_RTC_CALL_CHANGE_AUDIO_IO = "webRtcCallChangeAudioIO";
    public static final String NATIVE_XML_HTTP_REQUEST_PROGRESS = "nativeXMLHttpRequestProgressEvent";
    public static final String NATIVE_XML_HTTP_REQUEST_LOAD = "nativeXMLHttpRequestLoadEvent";
    public static final String NATIVE_XML_HTTP_REQUEST_ERROR = "nativeXMLHttpRequestErrorEvent";
    public static final String TEST_FILE_READY = "testFileReady";
    public static final String NATIVE_INPUT_DATA_AVAILABLE = "nativeInputDataAvailable";
    public static final String NATIVE_INPUT_ACTION = "nativeInputAction";
    public static final String KEYBOARD_HEIGHT_DID_CHANGE = "keyboardHeightDidChange";

    /**
     * Event type string, stored as given and placed between single quotes in the generated script;
     * it is protected so subclasses can build their own scripts from it.
     */
    protected final String name;

    public JSEvent(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public String generateBuildJSEventAllocScript()
    {
        // Example: NATIVE_READY gives var event = new Event('nativeReady');
        return "var event = new Event('" + name + "');";
    }
}
