/*
 * Three independent settings, each stored and returned as given. Nothing checks that the title is
 * non-empty or the URL well formed, so a reader of isShowCityPulse must cope with a true flag
 * alongside a null title or URL.
 */
package com.evvotra.model;

/**
 * The city pulse menu settings. showCityPulse starts false, and the title and URL stay null until
 * set.
 */
public class CityPulseData {
    private boolean showCityPulse;
    private String navigationTitle;
    private String redirectUrl;

    public boolean isShowCityPulse() {
        return showCityPulse;
    }

    public void setShowCityPulse(boolean showCityPulse) {
        this.showCityPulse = showCityPulse;
    }

    public String getNavigationTitle() {
        return navigationTitle;
    }

    public void setNavigationTitle(String navigationTitle) {
        this.navigationTitle = navigationTitle;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}
