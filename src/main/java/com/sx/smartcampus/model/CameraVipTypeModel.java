/*
 * One camera VIP package: id, name, unit price, the most units that can be bought, and its
 * discount tiers.
 */
package com.sx.smartcampus.model;

import java.util.List;

public class CameraVipTypeModel {
    private String id;
    private String name;
    private double price;
    /**
     * May be null; BaseVipBuyActivity then allows only one unit.
     */
    private Integer max_num;
    private List<VipSchoolPriceDiscountModel> vipSchoolPriceDiscountDTO;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public Integer getMax_num() {
        return max_num;
    }

    public List<VipSchoolPriceDiscountModel> getVipSchoolPriceDiscountDTO() {
        return vipSchoolPriceDiscountDTO;
    }
}
