/*
 * Builds the menu rows from the nav_drawer_items titles and the nav_drawer_icons icons, matched by
 * index. A row tap calls displayView, which clears the back stack, pushes that row's screen as the
 * only entry and hides the menu. onBackPressed finishes the activity once only that entry is left,
 * so back never leaves frame_container empty. The menu is a plain ListView that is shown and
 * hidden by changing its visibility.
 */
package com.midetia;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The app's start: a side menu over frame_container, where each screen is shown. The action
 * bar's home button shows and hides the menu.
 */
public class MainActivity extends FragmentActivity {
	private ListView mDrawerList;
	private String[] navMenuTitles;
	private TypedArray navMenuIcons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
		// The TypedArray is kept for the activity's life because getView reads icon ids from it on
		// every row.
		navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
		mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
		mDrawerList.setAdapter(new NavDrawerListAdapter());
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		// On a restore the fragment manager brings back the screen that was shown, so the first
		// menu screen is opened only on a fresh start.
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	/**
	 * Opens the screen of a menu row in frame_container, on an emptied back stack, and hides the
	 * menu.
	 */
	private void displayView(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			fragment = new Category_activity();
			break;
		case 1:
			fragment = new Business_activity();
			Bundle bundle = new Bundle();
			// From the menu, Business_activity always gets the category_id key, set to an empty
			// string.
			bundle.putString("category_id", "");
			fragment.setArguments(bundle);
			break;
		case 2:
			fragment = new Playlist_activity();
			break;
		case 3:
			fragment = new FavBusinesses();
			break;
		case 4:
			fragment = new FavCoupons();
			break;
		case 5:
			fragment = new FavFeeds();
			break;
		case 6:
			fragment = new FavGallery();
			break;
		case 7:
			fragment = new App_info_activity();
			break;
		// Positions past 7 leave fragment null, so the tap changes nothing and the menu stays
		// open.
		default:
			break;
		}
		if (fragment != null) {
			// A menu row's screen is the back stack's first entry, so emptying the stack takes the
			// last path's screens away without bringing its first screen back.
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame_container, fragment).addToBackStack(null).commit();
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setVisibility(View.GONE);
		}
	}

	/**
	 * Back on a menu row's screen, the back stack's first entry, leaves the app.
	 */
	@Override
	public void onBackPressed() {
		// Example: a menu screen with a business page on top gives a count of 2, so back pops to
		// the menu screen; at 1, back finishes the activity instead.
		if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
			super.onBackPressed();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			mDrawerList.setVisibility(mDrawerList.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class NavDrawerListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows the titles array; navMenuIcons is read at the same positions, so
			// it needs an entry for each title.
			return navMenuTitles.length;
		}

		@Override
		public Object getItem(int position) {
			return navMenuTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows set both icon and title again, so no earlier row's content carries
			// over.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.drawer_list_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(navMenuIcons
					.getResourceId(position, -1));
			((TextView) convertView.findViewById(R.id.title)).setText(navMenuTitles[position]);
			return convertView;
		}
	}
}
