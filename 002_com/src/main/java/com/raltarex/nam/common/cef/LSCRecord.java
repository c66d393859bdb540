package com.raltarex.nam.common.cef;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Jackson writes properties in this order instead of the order of the source. Each name must equal
 * the bean property name taken from the getter (getEventID gives "eventID"). A property added
 * later but left out of this list is written after these.
 */
@JsonPropertyOrder({"eventID", "description", "originatorTitle", "targetTitle", "subtargetTitle", "text1Title", "text2Title", "text3Title", "value1Title", "value1Type", "value2Title", "value2Type", "value3Title", "value3Type", "groupTitle", "groupType", "dataTitle", "dataType", "displaySchema"})
public class LSCRecord {

    // Every field is a String, the *Type ones too, so no conversion or checking happens here.
    // Unset fields stay null.
    private String eventID;
    private String description;
    private String originatorTitle;
    private String targetTitle;
    private String subtargetTitle;
    private String text1Title;
    private String text2Title;
    private String text3Title;
    private String value1Title;
    private String value1Type;
    private String value2Title;
    private String value2Type;
    private String value3Title;
    private String value3Type;
    private String groupTitle;
    private String groupType;
    private String dataTitle;
    private String dataType;
    // displaySchema is last in the output although its getter comes first in the class. The
    // annotation, not the source order, sets its position.
    private String displaySchema;


    /**
     * @return the displaySchema
     */
    public String getDisplaySchema() {
        return displaySchema;
    }

    /**
     * @return the eventID
     */
    public String getEventID() {
        return eventID;
    }

    /**
     * @param displaySchema the displaySchema to set
     */
    public void setDisplaySchema(String displaySchema) {
        this.displaySchema = displaySchema;
    }

    /**
     * @param eventID the eventID to set
     */
    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    /**
     * @return the dataTitle
     */
    public String getDataTitle() {
        return dataTitle;
    }

    /**
     * @param dataTitle the dataTitle to set
     */
    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    /**
     * @return the dataType
     */
    public String getDataType() {
        return dataType;
    }

    /**
     * @param dataType the dataType to set
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the groupTitle
     */
    public String getGroupTitle() {
        return groupTitle;
    }

    /**
     * @param groupTitle the groupTitle to set
     */
    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    /**
     * @return the groupType
     */
    public String getGroupType() {
        return groupType;
    }

    /**
     * @param groupType the groupType to set
     */
    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * @return the originatorTitle
     */
    public String getOriginatorTitle() {
        return originatorTitle;
    }

    /**
     * @param originatorTitle the originatorTitle to set
     */
    public void setOriginatorTitle(String originatorTitle) {
        this.originatorTitle = originatorTitle;
    }

    /**
     * @return the subtargetTitle
     */
    public String getSubtargetTitle() {
        return subtargetTitle;
    }

    /**
     * @param subtargetTitle the subtargetTitle to set
     */
    public void setSubtargetTitle(String subtargetTitle) {
        this.subtargetTitle = subtargetTitle;
    }

    /**
     * @return the targetTitle
     */
    public String getTargetTitle() {
        return targetTitle;
    }

    /**
     * @param targetTitle the targetTitle to set
     */
    public void setTargetTitle(String targetTitle) {
        this.targetTitle = targetTitle;
    }

    /**
     * @return the text1Title
     */
    public String getText1Title() {
        return text1Title;
    }

    /**
     * @param text1Title the text1Title to set
     */
    public void setText1Title(String text1Title) {
        this.text1Title = text1Title;
    }

    /**
     * @return the text2Title
     */
    public String getText2Title() {
        return text2Title;
    }

    /**
     * @param text2Title the text2Title to set
     */
    public void setText2Title(String text2Title) {
        this.text2Title = text2Title;
    }

    /**
     * @return the text3Title
     */
    public String getText3Title() {
        return text3Title;
    }

    /**
     * @param text3Title the text3Title to set
     */
    public void setText3Title(String text3Title) {
        this.text3Title = text3Title;
    }

    /**
     * @return the value1Title
     */
    public String getValue1Title() {
        return value1Title;
    }

    /**
     * @param value1Title the value1Title to set
     */
    public void setValue1Title(String value1Title) {
        this.value1Title = value1Title;
    }

    /**
     * @return the value1Type
     */
    public String getValue1Type() {
        return value1Type;
    }

    /**
     * @param value1Type the value1Type to set
     */
    public void setValue1Type(String value1Type) {
        this.value1Type = value1Type;
    }

    /**
     * @return the value2Title
     */
    public String getValue2Title() {
        return value2Title;
    }

    /**
     * @param value2Title the value2Title to set
     */
    public void setValue2Title(String value2Title) {
        this.value2Title = value2Title;
    }

    /**
     * @return the value2Type
     */
    public String getValue2Type() {
        return value2Type;
    }

    /**
     * @param value2Type the value2Type to set
     */
    public void setValue2Type(String value2Type) {
        this.value2Type = value2Type;
    }

    /**
     * @return the value3Title
     */
    public String getValue3Title() {
        return value3Title;
    }

    /**
     * @param value3Title the value3Title to set
     */
    public void setValue3Title(String value3Title) {
        this.value3Title = value3Title;
    }

    /**
     * @return the value3Type
     */
    public String getValue3Type() {
        return value3Type;
    }

    /**
     * @param value3Type the value3Type to set
     */
    public void setValue3Type(String value3Type) {
        this.value3Type = value3Type;
    }
}
