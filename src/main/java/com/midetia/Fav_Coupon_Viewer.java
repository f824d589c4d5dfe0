/*
 * Pages over FavCoupons' coupon list instead of Coupan_activity's, by overriding getList.
 */
package com.midetia;

import com.midetia.common.Category;

import java.util.ArrayList;

/**
 * Coupan_view_pager's pages over the favourite coupons.
 */
public class Fav_Coupon_Viewer extends Coupan_view_pager {
	@Override
	protected ArrayList<Category> getList() {
		return FavCoupons.category_array;
	}
}
