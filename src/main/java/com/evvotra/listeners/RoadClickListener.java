/*
 * It has a single abstract method, so a lambda can serve as the listener.
 */
package com.evvotra.listeners;

import com.evvotra.model.map.RouteInfo;

/**
 * Told which road was tapped in the road survey list.
 */
public interface RoadClickListener {

    void onRoadSelected(RouteInfo road);
}
