/*
 * Holds one home-menu entry read from JSON: string codes that name each button kind, and fields
 * for its label, image, jump target and image width. parseJsonToList turns a JSON array into a
 * list of these entries with Gson, which fills each field from the JSON key of the same name.
 * Apart from that one method, instances are plain mutable beans.
 */
package com.lorbera.user.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class HomeMenuModel {
    /**
     * Literal button code values, grouped by feature area; changing a value changes what any exact
     * string comparison against it matches, while renaming a constant does not.
     */
    public static final String BUTTON_CHILD_FAMILY = "myFamily";
    public static final String BUTTON_CHILD_WRONG = "myWrong";
    public static final String BUTTON_CHILD_BABY = "myBaby";
    public static final String BUTTON_CHILD_LOCATION = "myLocation";
    public static final String BUTTON_CHILD_RECORD = "myRecord";
    public static final String BUTTON_SUBSTITUTE = "substitute";
    public static final String BUTTON_WHERE = "where";
    public static final String BUTTON_DO_HOMEWORK = "doHomework";
    public static final String BUTTON_GROWTH_RECORD = "growthRecord";
    public static final String BUTTON_CLASS_CIRCLE = "classCircle";
    public static final String BUTTON_CLASS_PHOTOS = "classPhotos";
    public static final String BUTTON_LOOKBACK = "lookBack";

    public static final String BUTTON_NEW_SQUARE = "topicSquare";
    public static final String BUTTON_NEW_SCHOOLSAFE = "schooSafe";
    public static final String BUTTON_NEW_MENU = "menu";
    public static final String BUTTON_NEW_FOODSOURCE = "foodSource";
    public static final String BUTTON_NEW_FEEDBACK = "feedback";

    public static final String BUTTON_LOOKME = "lookme";
    public static final String BUTTON_HABIT = "habit";
    public static final String BUTTON_SCORE = "score";
    public static final String BUTTON_SYLLABUS = "syllabus";
    public static final String BUTTON_MICRO = "micro";
    public static final String BUTTON_SCORE_ANALYSIS = "scoreAnalysis";

    /**
     * Gson matches these field names to JSON keys, so renaming one, including imgeUrl and imgeText
     * as spelled, changes which JSON property fills it.
     */
    private String id;
    private String code;
    private String name;
    private String imgeUrl;
    /**
     * Integer wrappers stay null when the JSON key is absent, so a missing value can be told apart
     * from 0.
     */
    private Integer jumpType;
    private String jumpUrl;
    private Integer imageWidth;
    private String imgeText;

    /**
     * A primitive int, so it stays 0 when the JSON omits it.
     */
    private int isChangeClass;

    public int getIsChangeClass() {
        return isChangeClass;
    }

    public void setIsChangeClass(int isChangeClass) {
        this.isChangeClass = isChangeClass;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgeUrl() {
        return imgeUrl;
    }

    public void setImgeUrl(String imgeUrl) {
        this.imgeUrl = imgeUrl;
    }

    public Integer getJumpType() {
        return jumpType;
    }

    public void setJumpType(Integer jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImgeText() {
        return imgeText;
    }

    public void setImgeText(String imgeText) {
        this.imgeText = imgeText;
    }


    /**
     * Returns null instead of an empty list when parsing throws, for example on malformed JSON;
     * Gson also returns null for null or empty input, so callers must null-check.
     */
    public static List<HomeMenuModel> parseJsonToList(String json) {
        try {
            // The anonymous TypeToken subclass keeps the generic type List<HomeMenuModel>, so Gson
            // builds HomeMenuModel elements instead of generic maps.
            Type listType = new TypeToken<List<HomeMenuModel>>() {
            }.getType();
            return new Gson().fromJson(json, listType);
        } catch (Exception e) {
            return null;
        }
    }
}
