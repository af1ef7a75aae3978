package com.evvotra.helpers.tools;

/**
 * The survey API path prefix of com.evvotra.helpers.roads.ApiUrlProvider for a survey type, under
 * the name the obstruction screen calls it by.
 */
public class PathEncoder extends com.evvotra.helpers.roads.ApiUrlProvider {

    private static PathEncoder instance;

    public static PathEncoder getInstance() {
        return instance == null ? instance = new PathEncoder() : instance;
    }

    public String encode(int surveyType) {
        return getPathPrefix(surveyType);
    }
}
