/*
 * Plain holder for an address string with integer lon and lat fields.
 */
package com.solneren.android.prometheus.view.branch;

class LocationDataList {
    public String addr;
    public int lon;
    public int lat;
}
