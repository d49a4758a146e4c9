/*
 * Builds the JavaScript that creates a browser CustomEvent whose detail carries a JSON payload.
 * Each convenience constructor turns one key and value into that payload through
 * JSONUtils.newObject. generateBuildJSEventAllocScript overrides the base version so the payload
 * is embedded as a literal in the script.
 */
package com.dorrinia.samepage.jsengine.jsevent;

import com.dorrinia.samepage.utils.JSONUtils;

import java.util.Collection;

import org.json.JSONObject;

public class JSCustomEvent extends JSEvent
{
    /**
     * Payload written into the script through its string form; a null payload would appear as
     * detail: null.
     */
    private final JSONObject dataObject;

    public JSCustomEvent(String name, JSONObject dataObject)
    {
        super(name);
        this.dataObject = dataObject;
    }

    public JSCustomEvent(String name, String dctName, String dctData)
    {
        super(name);
        dataObject = JSONUtils.newObject(dctName, dctData);
    }

    public JSCustomEvent(String name, String dctName, boolean dctData)
    {
        super(name);
        dataObject = JSONUtils.newObject(dctName, dctData);
    }

    public JSCustomEvent(String name, String dctName, Collection<Byte> dctData)
    {
        super(name);
        dataObject = JSONUtils.newObject(dctName, dctData);
    }

    @Override
    public String generateBuildJSEventAllocScript()
    {
        // Example: name testFileReady with payload {"ok":true} gives var event = new
        // CustomEvent('testFileReady', {detail: {"ok":true}}); the script only declares event, and
        // firing it is a separate step.
        return "var event = new CustomEvent('" + name + "', {detail: " + dataObject + "});";
    }
}
