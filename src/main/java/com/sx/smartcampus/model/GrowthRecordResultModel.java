/*
 * A list of numeric growth record values behind one getter.
 */
package com.sx.smartcampus.model;

import java.util.List;

public class GrowthRecordResultModel {
    private List<Double> records;

    public List<Double> getRecords() {
        return records;
    }
}
