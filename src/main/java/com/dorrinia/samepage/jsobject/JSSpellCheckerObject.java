/*
 * Checks a string for misspellings or fetches replacement words through Android's text services,
 * for the page's "check" and "suggest" calls. Both public entry points feed callSpellChecker,
 * which picks a locale, opens a session, strips trailing non-word characters and submits the text
 * as a single sentence. The listener turns the sentence results into a JSON array and hands it to
 * the page's callback. When no session can be made or nothing remains after stripping, the same
 * callback gets an empty array at once, so the page is answered on that path too.
 */
package com.dorrinia.samepage.jsobject;

import android.content.Context;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;
import android.webkit.JavascriptInterface;

import com.dorrinia.samepage.jsengine.JSAuxObjectManager;
import com.dorrinia.samepage.logging.Dbg;
import com.dorrinia.samepage.utils.JSONUtils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridge object exposed as "spellcheck"; every request opens a fresh spell-checker session,
 * answers through the JS callback and closes the session.
 */
public class JSSpellCheckerObject extends JSAuxObject
{
    private final static String JS_OBJECT_NAME = "spellcheck";

    public static String getJSObjectName()
    {
        return JS_OBJECT_NAME;
    }

    public JSSpellCheckerObject(JSAuxObjectManager jsAuxObjMan)
    {
        super(jsAuxObjMan);
    }

    private String obfuscateString(final String plaintext)
    {
        return plaintext.replaceAll("[A-Za-z0-9]", "*");
    }

    private void callSpellChecker(final String command, final String str, final String lang, final String callbackId)
    {
        Locale locale;
        // A null or blank language falls back to the device locale; any other string becomes the
        // locale's language, so "de" gives German.
        if (lang != null && !lang.trim().isEmpty())
            locale = new Locale(lang);
        else
            locale = Locale.getDefault();

        JSONArray result = new JSONArray();
        TextServicesManager tsm = (TextServicesManager)jsAuxObjMan.getMainActivity().getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
        // Held in an array so the listener can close the session that it belongs to.
        final SpellCheckerSession[] session = new SpellCheckerSession[1];
        // newSpellCheckerSession returns null when no spell checker is enabled, and the check
        // below handles that. The final false makes the session use the given locale rather than
        // the user's spell-checker language settings.
        session[0] = tsm.newSpellCheckerSession(null, locale, new SpellCheckerSession.SpellCheckerSessionListener()
        {
            // Left empty because only getSentenceSuggestions is called, and its results arrive in
            // onGetSentenceSuggestions.
            @Override
            public void onGetSuggestions(final SuggestionsInfo[] results)
            {
            }

            @Override
            public void onGetSentenceSuggestions(final SentenceSuggestionsInfo[] results)
            {
                for (final SentenceSuggestionsInfo ssi : results)
                {
                    if (ssi != null)
                    {
                        int ssiCount = ssi.getSuggestionsCount();
                        for (int i = 0; i < ssiCount; i++)
                        {
                            int off = ssi.getOffsetAt(i);
                            int len = ssi.getLengthAt(i);
                            int attribs = ssi.getSuggestionsInfoAt(i).getSuggestionsAttributes();
                            if (command.equalsIgnoreCase("check") && (attribs & SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO) != 0)
                            {
                                JSONObject misspelledWord = new JSONObject();
                                JSONUtils.put(misspelledWord, "from", off);
                                JSONUtils.put(misspelledWord, "to", off + len);
                                result.put(misspelledWord);
                            }
                            else if (command.equalsIgnoreCase("suggest"))
                            {
                                SuggestionsInfo si = ssi.getSuggestionsInfoAt(i);
                                if (si.getSuggestionsCount() > 0)
                                {
                                    for (int j = 0; j < si.getSuggestionsCount(); j++)
                                    {
                                        result.put(si.getSuggestionAt(j));
                                    }
                                }
                            }
                        }
                    }
                }

                // One sentence is sent, so its one batch answers the request and ends the session.
                jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
                session[0].close();
            }
        }, false);

        // Strip trailing non-word characters before checking
        String fixedStr = str.replaceAll("[^\\w]+$", "");

        if (session[0] != null && fixedStr.length() > 0)
        {
            // The 10 limits suggestions per word, not the number of flagged words.
            session[0].getSentenceSuggestions(
                    new TextInfo[] {new TextInfo(fixedStr)}, 10);
        }
        else
        {
            Dbg.warning("JSSpellCheckerObject.checkAsync: processing issue: session: " + session[0] + ", fixedStr.lenght: " + fixedStr.length());
            // The empty array still reaches the page, and a session that did open is closed here
            // because no request was submitted for the listener to answer.
            jsAuxObjMan.getMainWebView().invokeJSCallback(callbackId, result);
            if (session[0] != null)
                session[0].close();
        }
    }

    /**
     * Answers with the from/to offsets of the spans the checker flags as likely typos.
     */
    @JavascriptInterface
    public void checkAsync(final String str, final String lang, String callbackId)
    {
        callSpellChecker("check", str, lang, callbackId);
    }

    /**
     * Answers with replacement words rather than positions.
     */
    @JavascriptInterface
    public void suggestAsync(final String str, final String lang, String callbackId)
    {
        callSpellChecker("suggest", str, lang, callbackId);
    }
}
