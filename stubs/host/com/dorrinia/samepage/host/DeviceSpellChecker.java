// Host stand-in: the device's spell checker service, which Robolectric lacks. A session checks
// each word of a sentence against a small English word list: a word not on it looks like a typo,
// and the listed words within two edits of it are its suggestions. Results reach the session's
// listener on the main thread, as the platform delivers them. It counts the sessions that are open,
// as the service holds a connection for each until the app closes it.
package com.dorrinia.samepage.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the device's spell checker with a word-list check: each word found is marked in the
 * dictionary if it is in WORDS, or as a typo with listed words within two edits, up to the limit,
 * as suggestions.
 */
public class DeviceSpellChecker {
    private static final List<String> WORDS = Arrays.asList(
            "a", "an", "and", "are", "at", "be", "call", "file", "for", "from", "hello", "here", "i", "in", "is",
            "it", "meeting", "message", "my", "new", "note", "of", "on", "page", "share", "team", "that", "the",
            "there", "this", "to", "today", "was", "we", "where", "with", "word", "world", "you");

    @Implements(TextServicesManager.class)
    public static class Service {
        @Implementation
        protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
                SpellCheckerSession.SpellCheckerSessionListener listener, boolean referToSpellCheckerLanguageSettings) {
            // The platform can return null when no spell checker is enabled; this stub always
            // opens a session and ignores the bundle, locale and settings flag.
            return new SpellCheckerSession(null, null, listener, new Handler(Looper.getMainLooper())::post);
        }
    }

    @Implements(SpellCheckerSession.class)
    public static class Session {
        private static int open;
        private SpellCheckerSession.SpellCheckerSessionListener listener;
        private Executor executor;

        /** The sessions that the app opened and has not closed. */
        public static int openSessions() {
            return open;
        }

        @Implementation
        protected void __constructor__(SpellCheckerInfo info, TextServicesManager tsm,
                SpellCheckerSession.SpellCheckerSessionListener listener, Executor executor) {
            this.listener = listener;
            this.executor = executor;
            open++;
        }

        @Implementation
        protected void close() {
            open--;
        }

        @Implementation
        protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) {
            final SentenceSuggestionsInfo[] results = new SentenceSuggestionsInfo[textInfos.length];
            for (int t = 0; t < textInfos.length; t++) {
                final List<SuggestionsInfo> infos = new ArrayList<>();
                final List<Integer> offsets = new ArrayList<>();
                final List<Integer> lengths = new ArrayList<>();
                final Matcher word = Pattern.compile("[\\p{L}']+").matcher(textInfos[t].getText());
                while (word.find()) {
                    final String lower = word.group().toLowerCase(Locale.ROOT);
                    if (WORDS.contains(lower)) {
                        infos.add(new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, new String[0]));
                    } else {
                        final List<String> suggestions = new ArrayList<>();
                        for (String known : WORDS) {
                            if ((suggestions.size() < suggestionsLimit) && (distance(lower, known) <= 2))
                                suggestions.add(known);
                        }
                        infos.add(new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO
                                | SuggestionsInfo.RESULT_ATTR_HAS_RECOMMENDED_SUGGESTIONS, suggestions.toArray(new String[0])));
                    }
                    offsets.add(word.start());
                    lengths.add(word.end() - word.start());
                }
                results[t] = new SentenceSuggestionsInfo(infos.toArray(new SuggestionsInfo[0]),
                        offsets.stream().mapToInt(Integer::intValue).toArray(), lengths.stream().mapToInt(Integer::intValue).toArray());
            }
            // The results are worked out at once on the caller's thread, not in a separate
            // service, and only their delivery waits for the main looper.
            executor.execute(() -> listener.onGetSentenceSuggestions(results));
        }

        private static int distance(String a, String b) {
            final int[][] d = new int[a.length() + 1][b.length() + 1];
            for (int i = 0; i <= a.length(); i++)
                d[i][0] = i;
            for (int j = 0; j <= b.length(); j++)
                d[0][j] = j;
            for (int i = 1; i <= a.length(); i++) {
                for (int j = 1; j <= b.length(); j++) {
                    final int change = (a.charAt(i - 1) == b.charAt(j - 1)) ? 0 : 1;
                    d[i][j] = Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1), d[i - 1][j - 1] + change);
                }
            }
            return d[a.length()][b.length()];
        }
    }
}
