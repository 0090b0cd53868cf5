// Stand-in for AMap's BaseHoleOptions: a hole cut out of a polygon (none are drawn by this stand-in).
package com.amap.api.maps.model;

public abstract class BaseHoleOptions {
}
