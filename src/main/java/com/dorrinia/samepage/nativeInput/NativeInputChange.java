/*
 * Describes one text edit: where it starts, how many characters it replaced and added, and the
 * text before and after. dump turns it into a single log line.
 */
package com.dorrinia.samepage.nativeInput;

class NativeInputChange {

    private static final String DUMP_STR_REPLACEMENT = ".";

    int startIndex;
    int replacedCharsCount;
    int newCharsCount;
    String oldString;
    /**
     * Not set by the constructor; it has to be assigned before dump runs, because dump reads its
     * length.
     */
    String newString;

    NativeInputChange(int startIndex, int replacedCharsCount, int newCharsCount, String oldString) {
        this.startIndex = startIndex;
        this.replacedCharsCount = replacedCharsCount;
        this.newCharsCount = newCharsCount;
        this.oldString = oldString;
    }

    String dump(boolean isDebugMode) {
        // Sized for both strings plus about 100 characters of labels. Outside debug mode only the
        // lengths of the two strings are written, which keeps typed text out of the log.
        return new StringBuilder(oldString.length() + newString.length() + 100)
                .append("NativeInputChange: ")
                .append("startIndex: ").append(startIndex)
                .append(", replacedCharsCount: ").append(replacedCharsCount)
                .append(", newCharsCount: ").append(newCharsCount)
                .append(", oldString: ").append(isDebugMode ? "'" + oldString + "'" : "oldString.length: " + oldString.length())
                .append(", newString: ").append(isDebugMode ? "'" + newString + "'" : "newString.length: " + newString.length())
                .append("")
                .toString();
    }

}
