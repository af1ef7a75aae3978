package com.evvotra.helpers.survey;

/**
 * Same as com.evvotra.helpers.common.LocationFetcher (and its LocationCallback).
 */
public class LocationFetcher extends com.evvotra.helpers.common.LocationFetcher {
}
