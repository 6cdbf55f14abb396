/*
 * Holds two arbitrary values as one Serializable pair; serialising it works only if both values
 * are themselves serialisable.
 */
package com.norvevo.mobiletimer.helpers;

import java.io.Serializable;

public class Duo implements Serializable {
    private Object first;
    private Object second;

    public Duo(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }
}
