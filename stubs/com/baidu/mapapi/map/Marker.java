// Stand-in for the Baidu map SDK's Marker (the stand-in map draws none, so none is ever clicked).
package com.baidu.mapapi.map;

public class Marker {
}
