package com.sx.smartcampus.model;

import java.io.Serializable;

/**
 * One camera. _titleName and _itemType (1 title row, 2 camera row) are set by the app for lists.
 */
public class LookmeVideoModel implements Serializable {
    private String id;
    private String name;
    private String liveCover;
    /** The camera's live stream. */
    private String liveUrl;
    private String _titleName;
    private int _itemType;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLiveCover() {
        return liveCover;
    }

    public void setLiveCover(String liveCover) {
        this.liveCover = liveCover;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String get_titleName() {
        return _titleName;
    }

    public void set_titleName(String _titleName) {
        this._titleName = _titleName;
    }

    public int get_itemType() {
        return _itemType;
    }

    public void set_itemType(int _itemType) {
        this._itemType = _itemType;
    }
}
