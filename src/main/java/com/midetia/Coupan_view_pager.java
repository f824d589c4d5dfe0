/*
 * Shows a list of coupons as swipeable pages, each with an image, name and description, starting
 * at the page whose index comes in the "position" argument. onCreateView gets the list from
 * getList, which subclasses override to page over another list, and hands it to a
 * CoupanPagerAdapter. ListPagerAdapter holds the page counting and removal logic that
 * Image_largebusiness's adapter also extends. openUserLink is the shared way both screens push
 * Activity_webview onto the back stack.
 */
package com.midetia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.PreferenceConnector;
import com.midetia.common.Urlclass;
import com.midetia.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through a business's coupons, opened at the tapped one; a coupon's image opens its link.
 */
public class Coupan_view_pager extends Fragment {

	/**
	 * Default source is the static list that Coupan_activity fills; the adapter keeps this same
	 * reference rather than its own list.
	 */
	protected ArrayList<Category> getList() {
		return Coupan_activity.coupan_array;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_coupan_view_pager, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(new CoupanPagerAdapter(getList()));
		// A missing "position" key reads as 0, so the pager then opens on the first page.
		pager.setCurrentItem(getArguments().getInt("position"));
		return view;
	}

	/**
	 * Opens a user link in Activity_webview, the way the coupon list does.
	 */
	static void openUserLink(Fragment from, String link) {
		// A null or empty link returns before anything is written or pushed, so tapping a coupon
		// without a link does nothing.
		if (link == null || link.equals("")) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("user_link", link);
		// The preference is written against the calling fragment's activity, so from must still be
		// attached when this runs.
		PreferenceConnector.writeString(from.getActivity(), "url_link", "userlink_check");
		Fragment fragment = new Activity_webview();
		fragment.setArguments(bundle);
		FragmentTransaction ft = from.getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.frame_container, fragment);
		// Adding to the back stack lets back return to the pager instead of leaving it.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pages over a list, each page a view that the subclass makes.
	 */
	abstract static class ListPagerAdapter extends PagerAdapter {
		/**
		 * Every page index is read from this list, so its size is the page count.
		 */
		final ArrayList<Category> list;

		ListPagerAdapter(ArrayList<Category> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Each page's key object is its own root view, as instantiateItem returns it, so
			// removal and the identity check both work on that view.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	private class CoupanPagerAdapter extends ListPagerAdapter {
		CoupanPagerAdapter(ArrayList<Category> list) {
			super(list);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A fresh page is inflated on every call; the pager keeps only pages near the current
			// one and destroyItem removes the rest.
			final Category coupan = list.get(position);
			View page = getActivity().getLayoutInflater().inflate(R.layout.subactivity_viewpager,
					container, false);
			ImageView image = (ImageView) page.findViewById(R.id.largecoupan_image);
			// An empty coupan_image passes null instead of the bare base URL; otherwise the name
			// is appended to content_imageurl.
			new ImageLoader(getActivity()).DisplayImage(
					coupan.coupan_image.length() > 0 ? Urlclass.content_imageurl
							+ coupan.coupan_image : null, getActivity(), image,
					new ProgressBar(getActivity()), R.drawable.profile_img_big2x);
			((TextView) page.findViewById(R.id.txt_coupn_name)).setText(coupan.coupan_name);
			((TextView) page.findViewById(R.id.txt_coupn_desc)).setText(coupan.coupan_desc);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// coupan is final, so each listener opens the link of its own page's coupon,
					// not of whichever page is current.
					openUserLink(Coupan_view_pager.this, coupan.User_link);
				}
			});
			// The page is added before it is returned, because isViewFromObject matches the
			// returned object against the views in the container.
			container.addView(page);
			return page;
		}
	}
}
