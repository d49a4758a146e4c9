/*
 * Holds a range from from to to. size gives its length, or 0 when to is before from, as for (5,
 * 2).
 */
package com.dorrinia.samepage.nativeInput;

public class NativeInputSelection {

    public int from;
    public int to;

    NativeInputSelection(int from, int to) {

        this.from = from;
        this.to = to;
    }


    public int size() {
        return to < from ? 0 : to - from;
    }


}
