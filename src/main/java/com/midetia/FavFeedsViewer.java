package com.midetia;

/**
 * A favourite feed, shown as Text_status_details shows a business's text post.
 */
public class FavFeedsViewer extends Text_status_details {
}
