/*
 * Part of the Baidu map stand-in (not served): the coordinate systems.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
