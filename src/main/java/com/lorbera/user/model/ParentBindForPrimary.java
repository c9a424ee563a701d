/*
 * One parent entry with a checked flag and a state, both of which can be changed after creation.
 * Identity rests on userId alone: equals and hashCode both use only that field, so two entries for
 * the same parent are equal even when their checked or state values differ.
 */
package com.lorbera.user.model;

public class ParentBindForPrimary {
    private String userId;
    private String username;
    private String relation;
    private String image_url;
    /**
     * Boxed, so getState can return null, while setState only accepts a plain int.
     */
    private Integer state;
    /**
     * False until setChecked is called.
     */
    private boolean checked;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getRelation() {
        return relation;
    }

    public String getImage_url() {
        return image_url;
    }

    public Integer getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The same parent (userId) is one entry, as List.contains needs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParentBindForPrimary)) return false;
        String other = ((ParentBindForPrimary) o).userId;
        // Two entries whose userIds are both null count as equal.
        return userId == null ? other == null : userId.equals(other);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null userId, which keeps it consistent with equals, where null ids match
        // each other.
        return userId == null ? 0 : userId.hashCode();
    }
}
