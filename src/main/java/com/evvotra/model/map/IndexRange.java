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
}
