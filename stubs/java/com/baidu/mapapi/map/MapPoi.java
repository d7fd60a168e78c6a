// Plain stand-in for a point of interest on Baidu's map.
package com.baidu.mapapi.map;

public class MapPoi {
}
