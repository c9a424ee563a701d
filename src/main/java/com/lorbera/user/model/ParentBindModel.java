/*
 * One family member's binding row: relation, phone and whether the phone may be edited.
 * FamilyNumEditAdapter reads all three and writes the phone back while editable is true.
 */
package com.lorbera.user.model;

public class ParentBindModel {
    private String relation;
    private String phone;
    private boolean editable;

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
