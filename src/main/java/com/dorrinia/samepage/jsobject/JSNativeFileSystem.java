package com.dorrinia.samepage.jsobject;

import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.filesystem.FSException;
import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//-------------------------------------------------------------------------
// Native File System JavaScript Interface
//-------------------------------------------------------------------------

public class JSNativeFileSystem extends JSAuxObject {

    //-------------------------------------------------------------------------
    // Data members
    //-------------------------------------------------------------------------

    private static final String JS_OBJECT_NAME = "nativeFileSystem";


    //-------------------------------------------------------------------------
    // JSAuxObject methods
    //-------------------------------------------------------------------------

    public static String getJSObjectName() {
        // The name under which this object is exposed to JavaScript.
        return JS_OBJECT_NAME;
    }


    //-------------------------------------------------------------------------
    // Ctor
    //-------------------------------------------------------------------------

    public JSNativeFileSystem(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }


    //-------------------------------------------------------------------------
    // @JavascriptInterface
    //-------------------------------------------------------------------------

    // Returns parameters of the specified file as JSON object.
    // <filePath>  Full file path name.
    // <CALLBACK>
    //     fileSize         Size of the file.
    //     lastModifiedDate Last modification date of the file.
    //     mimeTypeForFile  MIME type of the file.
    //     fileName         File name without path.
    @JavascriptInterface
    public void getFileInfo(String filePath, String strCallback) {
        // Filled field by field, so a failure part way leaves only the fields read before it.
        Map tmpMap = new HashMap<>();
        // Return currently available information.
        try {
            // File size.
            tmpMap.put("fileSize", jsAuxObjMan.getMainActivity().getFSManager().getFileSize(filePath));
            // Last modification date.
            tmpMap.put("lastModifiedDate", jsAuxObjMan.getMainActivity().getFSManager().getLastModifiedDate(filePath));
            // MIME type.
            tmpMap.put("mimeTypeForFile", jsAuxObjMan.getMainActivity().getFSManager().getMimeTypeForFile(filePath));
            // File name.
            tmpMap.put("fileName", jsAuxObjMan.getMainActivity().getFSManager().getFileName(filePath));
        } catch (FSException ex) {
            Dbg.warning("JSNativeFileSystem.getFileInfo: error " + ex.getMessage());
        } finally {
            // Runs in finally, so the callback fires once even after an FSException, possibly with
            // a partial or empty object; other exceptions still propagate after it.
            jsAuxObjMan.getMainWebView().invokeJSCallback(strCallback, new JSONObject(tmpMap));
        }
    }

    // Calls back with the absolute path of the folder where temporary files are supposed to be stored.
    // <CALLBACK>
    //     dirPath Absolute path of the cache folder.
    @JavascriptInterface
    public void getCacheDir(String strCallback) {
        // This is the app's private cache directory, returned as an absolute path string.
        String cacheDir = jsAuxObjMan.getMainActivity().getCacheDir().getAbsolutePath();
        jsAuxObjMan.getMainWebView().invokeJSCallback(strCallback, cacheDir);
    }

    // Appends <data> string to the file specified by <filePath>.
    // <CALLBACK>
    //     bSucc if success 'true', otherwise 'false'.
    @JavascriptInterface
    public void appendToFile(String filePath, String data, String
        strCallback) 
    {
        // Not supported.
        jsAuxObjMan.getMainWebView().invokeJSCallback(strCallback, false);
    }

    // Returns the content of a file.
    // <filePath> Full path name of the file to be read.
    // <CALLBACK>
    //     fileContent Read file content. Base64-encoded string is used for binary files.
    @JavascriptInterface
    public void readFile(String filePath, String strCallback) {
        // Not supported.
        jsAuxObjMan.getMainWebView().invokeJSCallback(strCallback, "");
    }

    // Copies file from <filePath> to <destPath>.
    // <CALLBACK>
    //     bSucc if success 'true', otherwise 'false'.
    @JavascriptInterface
    public void copyFile(String filePath, String destPath, String
        strCallback) 
    {
        // Not supported.
        jsAuxObjMan.getMainWebView().invokeJSCallback(strCallback, false);
    }

    // Deletes file specified by <filePath>.
    @JavascriptInterface
    public void deleteFile(String filePath) {
        // Not supported.
    }
}
