package com.evvotra.model.map;

/**
 * Indices are stored unchecked; nothing enforces start <= end or non-negative values.
 */
public class IndexRange {
    private int startIndex;
    private int endIndex;
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * The survey list names below reach the fields above: title is label, iconResId is
     * startIndex, and the survey type (also read as module and value) is endIndex.
     */
    public void setTitle(String title) {
        this.label = title;
    }

    public void setIconResId(int iconResId) {
        this.startIndex = iconResId;
    }

    public void setSurveyType(int surveyType) {
        this.endIndex = surveyType;
    }

    public int getSurveyType() {
        return endIndex;
    }

    public int getModule() {
        return endIndex;
    }

    public int getValue() {
        return endIndex;
    }
}
