/*
 * Holds category, content, user and business values as public mutable String fields with no
 * methods, so callers set and read them directly.
 */
package com.midetia.common;

public class Category {
	/**
	 * These eight fields start as empty strings, while the fields declared in the two lists below
	 * stay null until assigned.
	 */
	public String category_id="";
	public String category_alias="";
	public String category_name="";
	public String status="";
	public String category_image="";
	public String categoryLike="";
	public String categoryRating="";
	public String User_link = "";
	
	
	public String imagename, fristname, video_type, content_video, likes, ratings,
			content_date, shares, user_id, feeds, content_id, user_image,
			content_desc, content_name, user_email, content_type;

	public String business_id, user_description, business_image,
			company_name, business_address, business_cityname, business_zipcode,
			business_contactno, new_business_image, playlistid,
			business_lastname,
			business_name, business_statename, business_url, businessdesc,
			desc_text_status, video_id,
			image_video, youtub_image, name_video, youtube_url, fav_id, urlLink,
			content_disc, recommend_id, content_vimeo, coupan_name,
			coupan_image, coupan_desc, milesDistance,latitude,longtitude;


}
