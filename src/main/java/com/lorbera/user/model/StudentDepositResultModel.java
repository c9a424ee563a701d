/*
 * One result holding a deposit list and its agreement text; either field stays null when it is
 * never filled.
 */
package com.lorbera.user.model;

import java.util.List;

public class StudentDepositResultModel {
    private List<StudentDepositModel> depositList;
    private String depositAgreement;

    public List<StudentDepositModel> getDepositList() {
        return depositList;
    }

    public String getDepositAgreement() {
        return depositAgreement;
    }
}
