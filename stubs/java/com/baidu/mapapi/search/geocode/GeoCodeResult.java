// Stand-in for the Baidu map SDK's forward-geocode result; the app starts only reverse lookups.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
