/*
 * Process-wide mutable static state that screens read and write directly, such as start and review
 * flags, page indexes and the current map location, center and zoom. Values live only as long as
 * the process and start from the defaults given here.
 */
package com.eldera.compass.app;

import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class GlobalValue {
	public static boolean startApp = false;
	public static LatLngBounds.Builder latLngBoundToSearch = null;
	public final static String REVIEW = "REVIEW";
	public static Uri uriPhoto;
	public static String wiki_app_id = "com.dictionary.aard.pro";
	public static int questionIndexGoto = 0, pageIndexGoto = 0, numberPage = 0;
	public static boolean isReview = false;
	public static int startAd = 1;
	public static int ramSize = 512;

	/*
	* Google map
	* */
	public static double mLatitude, mLongtitude;
	public static String cityName = "";
	public static int mLatitudeCenterScreen, mLongtitudeCenterScreen;
	public static LatLng pointMyLocation = new LatLng(0, 0);
	public static LatLng pointCenterScreen = new LatLng(0, 0);
	public static float zomLeverCurrent = 13;

	public static String start_address = "";
	public static String distanceRicRac = "";
}
