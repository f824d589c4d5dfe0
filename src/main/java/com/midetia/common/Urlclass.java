/*
 * Static endpoint strings, mostly built by appending paths to one base address; static
 * initializers run in textual order, so WS_URL must stay declared before the fields that
 * concatenate it.
 */
package com.midetia.common;

public class Urlclass {

	/**
	 * Standalone endpoint that is not built from WS_URL.
	 */
	public static String NEW_WS_URL = "http://mediaportal.example/iphone/webservice.php";
	public static String WS_URL = "http://mediaportal.example/";
	/**
	 * Each derived value is computed once at class initialization, so assigning WS_URL later does
	 * not change it.
	 */
	public static String Categoryurl = WS_URL+"iphone/category.php?";
	/**
	 * Media folder bases end in '/', so a file name can be appended directly.
	 */
	public static String Category_imgurl = WS_URL+"front_media/images/category_images/";
	public static String Business_listbycatid = WS_URL+ "iphone/business_list_by_category_id.php?";
	/**
	 * Unlike most endpoints here, this one has no trailing '?' for query parameters.
	 */
	public static String Businesslisturl = WS_URL+"iphone/business_list.php";
	public static String Userimages_url = WS_URL+ "front_media/images/user_images/";
	public static String Business_videourl = WS_URL+"iphone/video_list_by_business_id.php?";
	public static String Business_imageurl = WS_URL+"iphone/images_list_by_business_id.php?";
	public static String content_imageurl = WS_URL+"front_media/images/content_images/";
	public static String play_videourl = WS_URL+"front_media/content_videos/";
	public static String Business_coupanurl = WS_URL+"iphone/coupons_list_by_business_id.php?";
	public static String video_img_url = WS_URL+"front_media/content_video_image/";
	public static String Add_playlist_url = WS_URL+"iphone/add_to_play_list.php?";
	public static String Playlist_videourl = WS_URL+"iphone/play_list_by_device_id.php?";
	public static String Delete_playlisturl = WS_URL+"iphone/delete_id_from_play_list.php?";
	public static String recent_content_Url = WS_URL+"iphone/recent_content_list.php?";
	public static String get_user_details_Url = WS_URL+"iphone/get_user_details.php?";
	public static String text_status_url = WS_URL+"iphone/text_list_by_business_id.php?";
	public static String recommended_url = WS_URL+"iphone/get_recommend_user_by_category.php?";
	
}
