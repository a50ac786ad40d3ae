/*
 * Holds the application ID and the banner and app-wall position IDs as public static string
 * constants.
 */
package com.fenrivex.filemanager.fragment;

public class Constants {
	// 请将APPID替换成你申请的APPID
	public static final String APPID = "YOUR_APP_ID";
	// Banner条位ID
	public static final String BannerPosID = "YOUR_BANNER_POS_ID"; // 请将PosID替换成你自己的Banner条位ID

	public static final String APPWallPosID = "YOUR_APPWALL_POS_ID"; // 请将PosID替换成你自己的APP推荐墙条位ID
}
