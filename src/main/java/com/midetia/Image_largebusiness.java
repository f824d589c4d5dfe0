/*
 * Shows a list of images as swipeable pages, opened at the "position" argument, and reuses
 * Coupan_view_pager's ListPagerAdapter for counting and removing pages. Each page shows the image
 * with its name and description. Tapping the image starts FullViewActivity with the URL built for
 * that page. A non-empty user link is shown under the image and opened through
 * Coupan_view_pager.openUserLink. Subclasses page over a different list by overriding getList.
 */
package com.midetia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.Urlclass;
import com.midetia.imageloader.ImageLoader;

import java.util.ArrayList;

/**
 * Pages through a business's images, opened at the tapped one; an image opens full screen, and a
 * user link under it opens in the web view.
 */
public class Image_largebusiness extends Fragment {

	/**
	 * Default source is the static list that Image_activity fills; the adapter keeps this
	 * reference.
	 */
	protected ArrayList<Category> getList() {
		return Image_activity.image_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_image_largebusiness, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.image_viewpager);
		pager.setAdapter(new ImagePagerAdapter(getList()));
		pager.setCurrentItem(getArguments().getInt("position"));
		return view;
	}

	private class ImagePagerAdapter extends Coupan_view_pager.ListPagerAdapter {
		ImagePagerAdapter(ArrayList<Category> list) {
			super(list);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final Category item = list.get(position);
			// Built once per page and final, so the tap listener sends the same URL that
			// ImageLoader was given; null marks an image with no file name.
			final String url = item.business_image.length() > 0 ? Urlclass.content_imageurl
					+ item.business_image : null;
			View page = getActivity().getLayoutInflater().inflate(R.layout.image_detail,
					container, false);
			ImageView image = (ImageView) page.findViewById(R.id.imageImageDetail);
			new ImageLoader(getActivity()).DisplayImage(url, getActivity(), image,
					new ProgressBar(getActivity()), R.drawable.profile_img_big2x);
			((TextView) page.findViewById(R.id.imageDetailName)).setText(item.imagename);
			((TextView) page.findViewById(R.id.imageDetailDescription)).setText(item.businessdesc);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without an image file name, tapping the image does nothing.
					if (url != null) {
						Intent intent = new Intent(getActivity(), FullViewActivity.class);
						intent.putExtra("Image_path", url);
						startActivity(intent);
					}
				}
			});
			TextView link = (TextView) page.findViewById(R.id.urlLinkText);
			link.setText(item.User_link);
			// GONE rather than INVISIBLE, so an empty link takes no room on the page.
			link.setVisibility(item.User_link.length() > 0 ? View.VISIBLE : View.GONE);
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Coupan_view_pager.openUserLink(Image_largebusiness.this, item.User_link);
				}
			});
			container.addView(page);
			return page;
		}
	}
}
