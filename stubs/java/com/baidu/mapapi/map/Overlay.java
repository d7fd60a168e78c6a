// Plain stand-in for an overlay on Baidu's map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
