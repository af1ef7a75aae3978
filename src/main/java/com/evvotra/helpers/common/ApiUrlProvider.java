package com.evvotra.helpers.common;

/**
 * The survey API path prefix of com.evvotra.helpers.roads.ApiUrlProvider under the names the
 * survey screens call it by; each takes the survey type (0 footpath, 1 street light, 2 public
 * amenities).
 */
public class ApiUrlProvider extends com.evvotra.helpers.roads.ApiUrlProvider {

    private static ApiUrlProvider instance;

    public static ApiUrlProvider getInstance() {
        return instance == null ? instance = new ApiUrlProvider() : instance;
    }

    public String getSurveyPath(int surveyType) {
        return getPathPrefix(surveyType);
    }

    public String getModulePath(int surveyType) {
        return getPathPrefix(surveyType);
    }

    public String getApiUrl(int surveyType) {
        return getPathPrefix(surveyType);
    }
}
