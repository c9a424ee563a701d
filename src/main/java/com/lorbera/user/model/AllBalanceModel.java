/*
 * Holds one balance value, kBi, kept as a string and exposed read-only.
 */
package com.lorbera.user.model;

public class AllBalanceModel {
    private String kBi;

    public String getkBi() {
        return kBi;
    }
}
