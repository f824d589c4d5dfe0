/*
 * Pages over FavGallery's image list instead of Image_activity's, by overriding getList.
 */
package com.midetia;

import com.midetia.common.Category;

import java.util.ArrayList;

/**
 * Image_largebusiness's pages over the favourite images.
 */
public class FavGalleryImageViewer extends Image_largebusiness {
	@Override
	protected ArrayList<Category> getList() {
		return FavGallery.image_list;
	}
}
