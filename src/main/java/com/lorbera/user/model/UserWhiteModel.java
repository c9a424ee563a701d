/*
 * Carries a single int state, which reads 0 until it is set from outside.
 */
package com.lorbera.user.model;

public class UserWhiteModel {
    private int state;

    public int getState() {
        return state;
    }
}
