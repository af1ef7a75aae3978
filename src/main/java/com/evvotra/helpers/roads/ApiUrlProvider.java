/*
 * Lazily created single instance that maps a component code to a path prefix. Code 1 gives
 * "street-lights/", code 2 gives an empty prefix, and 0 or any other code gives "footpaths/".
 */
package com.evvotra.helpers.roads;

public class ApiUrlProvider {

  private static ApiUrlProvider instance;

  public static ApiUrlProvider getInstance() {
    return instance == null ? instance = new ApiUrlProvider() : instance;
  }

  public String getPathPrefix(int component) {

    switch (component) {

      case 0: // footpath
        return "footpaths/";

      case 1:// Street light
        return "street-lights/";

      case 2:
        return "";

      default:
        return "footpaths/";
    }
  }
}
