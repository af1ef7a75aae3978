package com.evvotra.helpers.common;

/**
 * Same as com.evvotra.helpers.map.RoadSegment, the type RouteInfo keeps.
 */
public class RoadSegment extends com.evvotra.helpers.map.RoadSegment {
}
