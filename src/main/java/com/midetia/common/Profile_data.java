/*
 * Static String fields, starting empty, shared process-wide by every reader and writer.
 */
package com.midetia.common;

public class Profile_data {
	public static String categoryname="",contactno="",websiteurl="";
	public static String address="",companyname="",user_image="";
	public static String Owner_name="",user_id="",business_id="";
}
