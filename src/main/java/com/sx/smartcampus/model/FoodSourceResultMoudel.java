/*
 * A list of food source entries with a separate total count.
 */
package com.sx.smartcampus.model;

import java.util.List;

public class FoodSourceResultMoudel {
    private List<FoodSourceDetailMoudel> datas;
    private int total;

    public List<FoodSourceDetailMoudel> getDatas() {
        return datas;
    }

    public int getTotal() {
        return total;
    }
}
