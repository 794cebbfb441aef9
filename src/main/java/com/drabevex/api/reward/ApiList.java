/*
 * Holds the ad-network query URL, whose five %s are to be filled in the order listed.
 */
package com.drabevex.api.reward;

public class ApiList {

	// AppID, Type, AdsID, UID, DeviceID
	public static String apiAdsNetWork = "http://api.host.example/PlatformAppToolsAPI/API_Ads_Network.svc/get_ads_network?AppID=%s&Type=%s&AdsID=%s&UID=%s&DeviceID=%s";
}
