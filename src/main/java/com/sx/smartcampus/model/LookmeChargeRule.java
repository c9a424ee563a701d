/*
 * Holds one text field, service_know, read through its getter.
 */
package com.sx.smartcampus.model;

public class LookmeChargeRule {
    private String service_know;

    public String getService_know() {
        return service_know;
    }
}
