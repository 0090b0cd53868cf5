// Stand-in for AMap's AimLessModeStat: named by the navigator listener; never produced by this walking-only stand-in.
package com.amap.api.navi.model;

public class AimLessModeStat {
}
