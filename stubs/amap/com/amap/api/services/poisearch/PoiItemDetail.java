// Stand-in for AMap Search SDK's PoiItemDetail: only a parameter type of OnPoiSearchListener; the
// stand-in never searches details.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
