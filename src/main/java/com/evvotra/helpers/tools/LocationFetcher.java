package com.evvotra.helpers.tools;

/**
 * Same as com.evvotra.helpers.common.LocationFetcher (and its LocationCallback).
 */
public class LocationFetcher extends com.evvotra.helpers.common.LocationFetcher {
}
