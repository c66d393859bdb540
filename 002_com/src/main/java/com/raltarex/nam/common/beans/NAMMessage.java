package com.raltarex.nam.common.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NAMMessage {

    @JsonProperty("A")
    private String componentID;
    @JsonProperty("O")
    private String Component;
    @JsonProperty("I")
    private String EventId;
    @JsonProperty("L")
    private long level;
    @JsonProperty("G")
    private long grouping;
    private long flags;
    @JsonProperty("B")
    private String Originator;
    @JsonProperty("H")
    private long OriginatorType;
    @JsonProperty("U")
    private String Target;
    @JsonProperty("V")
    private long TargetType;
    @JsonProperty("Y")
    private String SubTarget;
    @JsonProperty("S")
    private String Text1;
    @JsonProperty("T")
    private String Text2;
    @JsonProperty("F")
    private String Text3;
    /**
     * The Value keys are the digits "1", "2" and "3". Like every long here they are primitives, so
     * a missing key reads as 0 and cannot be told apart from a sent 0.
     */
    @JsonProperty("1")
    private long Value1;
    @JsonProperty("2")
    private long Value2;
    @JsonProperty("3")
    private long Value3;
    @JsonProperty("M")
    private long MIMEHint;
    /**
     * Data is kept as plain text. Nothing in this class reads MIMEHint to interpret it.
     */
    @JsonProperty("D")
    private String Data;

    /**
     * @return the Component
     */
    public String getComponent() {
        return Component;
    }
    
    /**
     * Reads EventId as base-16 text, so "1A" gives 26. Throws NumberFormatException when EventId
     * is null or not hex. It also throws when the value exceeds Long.MAX_VALUE, for example a
     * 16-digit id starting with 8 or higher.
     */
    public long getEventIdLong(){
        return Long.parseLong(getEventId(), 16);
    }

    /**
     * @param Component the Component to set
     */
    public void setComponent(String Component) {
        this.Component = Component;
    }

    /**
     * @return the componentID
     */
    public String getComponentID() {
        return componentID;
    }

    /**
     * @param componentID the componentID to set
     */
    public void setComponentID(String componentID) {
        this.componentID = componentID;
    }

    /**
     * @return the Data
     */
    public String getData() {
        return Data;
    }

    /**
     * @param Data the Data to set
     */
    public void setData(String Data) {
        this.Data = Data;
    }

    /**
     * @return the EventId
     */
    public String getEventId() {
        return EventId;
    }

    /**
     * @param EventId the EventId to set
     */
    public void setEventId(String EventId) {
        this.EventId = EventId;
    }

    /**
     * @return the flags
     */
    public long getFlags() {
        return flags;
    }

    /**
     * @param flags the flags to set
     */
    public void setFlags(long flags) {
        this.flags = flags;
    }

    /**
     * @return the grouping
     */
    public long getGrouping() {
        return grouping;
    }

    /**
     * @param grouping the grouping to set
     */
    public void setGrouping(long grouping) {
        this.grouping = grouping;
    }

    /**
     * @return the level
     */
    public long getLevel() {
        return level;
    }

    /**
     * @param level the level to set
     */
    public void setLevel(long level) {
        this.level = level;
    }

    /**
     * @return the MIMEHint
     */
    public long getMIMEHint() {
        return MIMEHint;
    }

    /**
     * @param MIMEHint the MIMEHint to set
     */
    public void setMIMEHint(long MIMEHint) {
        this.MIMEHint = MIMEHint;
    }

    /**
     * @return the Originator
     */
    public String getOriginator() {
        return Originator;
    }

    /**
     * @param Originator the Originator to set
     */
    public void setOriginator(String Originator) {
        this.Originator = Originator;
    }

    /**
     * @return the OriginatorType
     */
    public long getOriginatorType() {
        return OriginatorType;
    }

    /**
     * @param OriginatorType the OriginatorType to set
     */
    public void setOriginatorType(long OriginatorType) {
        this.OriginatorType = OriginatorType;
    }

    /**
     * @return the SubTarget
     */
    public String getSubTarget() {
        return SubTarget;
    }

    /**
     * @param SubTarget the SubTarget to set
     */
    public void setSubTarget(String SubTarget) {
        this.SubTarget = SubTarget;
    }

    /**
     * @return the Target
     */
    public String getTarget() {
        return Target;
    }

    /**
     * @param Target the Target to set
     */
    public void setTarget(String Target) {
        this.Target = Target;
    }

    /**
     * @return the TargetType
     */
    public long getTargetType() {
        return TargetType;
    }

    /**
     * @param TargetType the TargetType to set
     */
    public void setTargetType(long TargetType) {
        this.TargetType = TargetType;
    }

    /**
     * @return the Text1
     */
    public String getText1() {
        return Text1;
    }

    /**
     * @param Text1 the Text1 to set
     */
    public void setText1(String Text1) {
        this.Text1 = Text1;
    }

    /**
     * @return the Text2
     */
    public String getText2() {
        return Text2;
    }

    /**
     * @param Text2 the Text2 to set
     */
    public void setText2(String Text2) {
        this.Text2 = Text2;
    }

    /**
     * @return the Text3
     */
    public String getText3() {
        return Text3;
    }

    /**
     * @param Text3 the Text3 to set
     */
    public void setText3(String Text3) {
        this.Text3 = Text3;
    }

    /**
     * @return the Value1
     */
    public long getValue1() {
        return Value1;
    }

    /**
     * @param Value1 the Value1 to set
     */
    public void setValue1(long Value1) {
        this.Value1 = Value1;
    }

    /**
     * @return the Value2
     */
    public long getValue2() {
        return Value2;
    }

    /**
     * @param Value2 the Value2 to set
     */
    public void setValue2(long Value2) {
        this.Value2 = Value2;
    }

    /**
     * @return the Value3
     */
    public long getValue3() {
        return Value3;
    }

    /**
     * @param Value3 the Value3 to set
     */
    public void setValue3(long Value3) {
        this.Value3 = Value3;
    }
}
