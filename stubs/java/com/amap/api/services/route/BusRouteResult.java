// Stand-in for the AMap search SDK (com.amap.api.services): a bus route result (never produced).
package com.amap.api.services.route;

public class BusRouteResult {
}
