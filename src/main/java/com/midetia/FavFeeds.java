/*
 * Shows this device's favorite feed items in a list and lets the user like, rate or remove each
 * one. onCreateView inflates the layout, sets up the action bar and starts FavFeedsList, which
 * posts a list_fav_content request off the UI thread, turns the JSON reply into Category objects
 * in the shared category_array field and then hands that list to a new FavFeedAdapter. The like,
 * rating and delete actions each fill the shared likeList field with request parameters and then
 * start a task that posts them. When the reply has no error text, the whole list is fetched again
 * from scratch. Tapping a row opens FavFeedsViewer with that item's details in its arguments.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.ServiceHandler;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;
import com.midetia.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavFeeds extends Fragment {

	/**
	 * Parsed favorites, written by FavFeedsList on a worker thread and read in its onPostExecute,
	 * which hands this same list object to the adapter.
	 */
	ArrayList<Category> category_array;
	/**
	 * Made visible only when the loaded list has no items.
	 */
	TextView textEmpty;
	private ListView listView;
	/**
	 * Request parameters for the like, rating and delete calls; each task reads whatever this
	 * holds when its doInBackground runs, so the caller fills it before starting the task.
	 */
	List<NameValuePair> likeList = null;
	/**
	 * Root of the inflated layout, kept so setUIUpdate can find child views in it.
	 */
	private View view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,

	Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.favorite_gallery_activity, container,

		false);

		// Must come after the inflate, because setUIUpdate looks up its views in view.
		setUIUpdate();
		setActionbar();
		return view;
	}
	
	/**
	 * setHomeButtonEnabled exists only from API level 14, which this annotation declares.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar()
	{
		// Inflated without a parent because setCustomView below attaches it to the action bar.
		View v = getActivity().getLayoutInflater().inflate(R.layout.custom_actionbar, null);
		
		ImageView image=(ImageView)v.findViewById(R.id.custom_img_action);	
		TextView text_str=(TextView)v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("Favorite Feeds");
		ActionBar bar=getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		// Shows the up arrow next to the custom title view.
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);		
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);
		
	}

	private void setUIUpdate() {

		
		listView = (ListView) view.findViewById(R.id.favList);
		textEmpty = (TextView) view.findViewById(R.id.text_empty);
		// Loading starts on every onCreateView, so coming back to this screen from the back stack
		// fetches the list again.
		new FavFeedsList().execute();
	}

	/**
	 * Loads the favorites list: shows a progress dialog, posts the request and parses the reply on
	 * a worker thread, then binds the result on the UI thread.
	 */
	private class FavFeedsList extends AsyncTask<String, ArrayList<Category>, Void> {
		
		/**
		 * Built from the activity when the task object is created, so a task is constructed only
		 * while the fragment is attached.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
	
		protected void onPreExecute() {
			super.onPreExecute();
			
			if (!dialog.isShowing()) {
				dialog.setMessage("Loading......");
				dialog.show();
			}
	
		}
	
		@Override
		protected Void doInBackground(String... params) {
			// getActivity() is null once the screen is left, and then nothing is loaded.
			if (!isAdded()) {
				return null;
			}
	
			// The device ID is sent as deviceUDID, so the request is tied to this device rather
			// than to a login.
			TelephonyManager tm = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceUDID = tm.getDeviceId();
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("deviceUDID", deviceUDID));
			param.add(new BasicNameValuePair("method_name", "list_fav_content"));
			param.add(new BasicNameValuePair("contentType", "T"));
	
			
			// When offline, no request is made and category_array keeps its earlier value: null on
			// the first load, or the last loaded list on a reload, which onPostExecute then shows
			// again.
			if (new Webservices().CheckInternet(getActivity())) {
				
				@SuppressWarnings("static-access")
				ServiceHandler serviceHandler = new ServiceHandler();
				String s = serviceHandler.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
						param);
				// Reset before parsing, so a null reply or a JSON error gives an empty list and
				// shows the empty text instead of the old list.
				category_array = new ArrayList<Category>();
	
				try {
	
					if (s != null) {
	
						// Expected reply: an object whose result object holds the list_fav_content
						// array; getJSONObject and getJSONArray throw JSONException on a missing
						// key, and the catch below then leaves an empty or partly filled list.
						JSONObject jsonObject = new JSONObject(s);
						JSONObject res_object = jsonObject
								.getJSONObject("result");
						JSONArray js_array = res_object
								.getJSONArray("list_fav_content");
						if (js_array != null) {
							category_array = new ArrayList<Category>();
							// Walks the array from its last element to its first, so a reply of
							// [a, b, c] is shown as c, b, a.
							for (int i = js_array.length() - 1; i >= 0; i--) {
								Category category = new Category();
	
								JSONObject object_recent = js_array
										.getJSONObject(i);
	
								if (object_recent.has("content_name")) {
									category.content_name = object_recent
											.getString("content_name");
								}
								if (object_recent.has("id")) {
									category.fav_id = object_recent
											.getString("id");
								}
								if (object_recent.has("content_image")) {
									category.business_image = object_recent
											.getString("content_image");
								}
								if (object_recent.has("content_video_image")) {
									category.image_video = object_recent
											.getString("content_video_image");
								}
								if (object_recent.has("content_video")) {
									category.content_video = object_recent
											.getString("content_video");
								}
	
								if (object_recent.has("content_coupons")) {
									category.coupan_image = object_recent
											.getString("content_coupons");
								}
								if (object_recent.has("content_date")) {
									category.content_date = object_recent
											.getString("content_date");
								}
								if (object_recent.has("content_desc")) {
									category.content_desc = object_recent
											.getString("content_desc");
								}
								if (object_recent.has("youtube_url")) {
									category.youtube_url = object_recent
											.getString("youtube_url");
								}
	
								if (object_recent.has("user_id")) {
									category.user_id = object_recent
											.getString("user_id");
								}
								// From here on each field falls back to an empty string when its
								// key is missing, so the adapter can call length() on it; the
								// fields above are left unset when their key is absent.
								if (object_recent.has("user_image")) {
									category.user_image = object_recent
											.getString("user_image");
								} else {
									category.user_image = "";
								}
								if (object_recent.has("business_image")) {
									category.new_business_image = object_recent
											.getString("business_image");
								} else {
									category.new_business_image = "";
								}
								if (object_recent.has("content_message")) {
									category.desc_text_status = object_recent
											.getString("content_message");
								}else
								{
									category.desc_text_status = "";
								}
								if (object_recent.has("content_id")) {
									category.content_id = object_recent
											.getString("content_id");
								}else
								{
									category.content_id = "";
								}
								
								if (object_recent.has("business_name")) {
									category.business_name = object_recent
											.getString("business_name");
								}else
								{
									category.business_name = "";
								}
								
								if (object_recent.has("like_count")) {
									category.likes = object_recent
											.getString("like_count");
								}else
								{
									category.likes = "";
								}
								if (object_recent.has("rating")) {
									category.ratings = object_recent
											.getString("rating");
								}else
								{
									category.ratings = "";
								}
								
	
								category_array.add(category);
	
							}
						}

					}
	
				} catch (JSONException e2) {
					
					e2.printStackTrace();
				}
			} else {
	
				// The dialog must be shown on the UI thread, while doInBackground runs on a worker
				// thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
	
						new Webservices().showdailog("Check internet connection",
								getActivity());
					}
				});
	
			}
			return null;
		}
	
		/**
		 * Cancelling does not end loading; a new task is started in place of this one.
		 */
		protected void onCancelled() {
			super.onCancelled();
	
			new FavFeedsList().execute();
		}
	
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			// No list is loaded when there was no connection
			if (category_array == null) {
				category_array = new ArrayList<Category>();
			}
			
			// Each load builds a new adapter over category_array and replaces any earlier one on
			// the list view.
			FavFeedAdapter adapter = new FavFeedAdapter(getActivity(), category_array);
			listView.setAdapter(adapter);
			if (category_array.size() > 0) {
				textEmpty.setVisibility(View.GONE);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends a like_content request for one item; it calls getActivity() directly, so the fragment
	 * must be attached when it runs.
	 */
	public void likeMethod(String content_id) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceUDID = tm.getDeviceId();
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", deviceUDID));
		likeList.add(new BasicNameValuePair("content_id", content_id));
		new callLikeWebservice().execute();
	}

	/**
	 * rating is sent as text; the star touch handler passes a whole number from 1 to 5.
	 */
	public void ratingMethod(String content_id, String rating) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceUDID = tm.getDeviceId();
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", deviceUDID));
		likeList.add(new BasicNameValuePair("content_id", content_id));
		likeList.add(new BasicNameValuePair("rating", rating));
		new callRatingWebservice().execute();
	}

	/**
	 * Posts likeList behind a dialog that the user cannot dismiss, then reloads the favorites list
	 * when the reply reports no error.
	 */
	private class callLikeWebservice extends AsyncTask<Void, String, String> {

		ProgressDialog pd = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please wait......");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServiceHandler jsonParser = new ServiceHandler();
			@SuppressWarnings("static-access")
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
					likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns an empty string when error is absent, so a missing and an
					// empty error field both count as success; a null reply or non-JSON text
					// leaves the list unchanged.
					String res = jsonObject.optString("error");
					if (res.equals("")) {

						new FavFeedsList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same flow as callLikeWebservice, for the content_rating request that ratingMethod builds.
	 */
	private class callRatingWebservice extends AsyncTask<Void, String, String> {

		ProgressDialog pd = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please wait......");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			ServiceHandler jsonParser = new ServiceHandler();
			@SuppressWarnings("static-access")
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
					likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String res = jsonObject.optString("error");
					if (res.equals("")) {

						new FavFeedsList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Deletes by fav_id, taken from the favorite's id field rather than content_id, and unlike the
	 * like and rating calls it sends no device ID.
	 */
	private void dltFavoriteMethod(String id) {
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "delete_fav"));
		likeList.add(new BasicNameValuePair("fav_id", id));
		new callFavoriteWebservice().execute();
	}

	/**
	 * Same post-and-reload flow as callLikeWebservice; on success the list is fetched again, so
	 * the screen shows the server's list after the delete.
	 */
	private class callFavoriteWebservice extends
			AsyncTask<Void, String, String> {

		ProgressDialog pd = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please wait......");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {

			ServiceHandler jsonParser = new ServiceHandler();
			@SuppressWarnings("static-access")
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
					likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String res = jsonObject.optString("error");
					if (res.equals("")) {

						new FavFeedsList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Binds each Category to a fav_feed_list_item row and wires that row's like, delete, rating
	 * and open actions back to the fragment's methods.
	 */
	private class FavFeedAdapter extends BaseAdapter {
		
		Context con;
		ArrayList<Category> recent_array;
		LayoutInflater inflater;
		ImageLoader loader;

		/**
		 * Stores the given list itself, not a copy; a later load assigns a new list to
		 * category_array and builds a new adapter instead of changing this one.
		 */
		public FavFeedAdapter(Activity a, ArrayList<Category> category_array) {
			recent_array = category_array;
			con = a;
			
			loader = new ImageLoader(con);
		}

		@Override
		public int getCount() {
			return recent_array.size();
		}

		@Override
		public Object getItem(int position) {
			return recent_array.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ViewHolder holder;
			// A new row view is inflated only when the list has none to recycle; its child views
			// are found once and kept in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fav_feed_list_item, parent,
						false);
				holder = new ViewHolder();
				holder.image_video = (ImageView) convertView
						.findViewById(R.id.imageLogoFeed);
				holder.text_time = (TextView) convertView
						.findViewById(R.id.feedTimeText);
				holder.text_contentname = (TextView) convertView
						.findViewById(R.id.textNameFeed);
				holder.text_contentdesc = (TextView) convertView
						.findViewById(R.id.textLineFeed);
				holder.ratingText = (TextView) convertView
						.findViewById(R.id.feedRatingText);
				holder.likeText = (TextView) convertView
						.findViewById(R.id.feedLikeText);
				holder.ratingStar = (RatingBar) convertView
						.findViewById(R.id.feedItemRating);
				holder.couponDltBtn = (ImageButton) convertView
						.findViewById(R.id.couponDltBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// business_name and desc_text_status are never null after parsing, because the loader
			// fills them with an empty string when missing.
			if (recent_array.get(position).business_name.length() > 0) {
				holder.text_contentname.setText(recent_array
						.get(position).business_name);
			} else {
				holder.text_contentname.setText("");
			}
			
			if (recent_array.get(position).desc_text_status.length() > 0) {
				holder.text_contentdesc.setText(recent_array
						.get(position).desc_text_status);
			} else {
				holder.text_contentdesc.setText("");
			}
			
			// content_date is turned into display text by Webservices.get_hours before it is
			// shown.
			if (recent_array.get(position).content_date.length() > 0) {
				holder.text_time.setText(Webservices.get_hours(recent_array
						.get(position).content_date));
			} else {
				holder.text_time.setText("");
			}

			// Image choice: a non-empty business image is loaded as given; otherwise a non-empty
			// user image is loaded with Urlclass.Userimages_url in front; otherwise the default
			// drawable is set.
			if (recent_array.get(position).new_business_image.length() > 0) {
				loader.DisplayImage(
						recent_array.get(position).new_business_image,
						getActivity(),
						holder.image_video,
						new ProgressBar(getActivity()),
						R.drawable.list_defualt_img_xhdpi);
			}else if(!recent_array.get(position).user_image.equalsIgnoreCase("") ) {

				if (recent_array.get(position).user_image.length() > 0) {
					loader.DisplayImage(
							Urlclass.Userimages_url
									+ recent_array.get(position).user_image,
							getActivity(),
							holder.image_video,
							new ProgressBar(getActivity()),
							R.drawable.list_defualt_img_xhdpi);
				} 
			}else{

				holder.image_video.setImageResource(R.drawable.list_defualt_img_xhdpi);
			}

			holder.likeText.setText(recent_array
					.get(position).likes);
			// Listeners are set again on every call because recycled rows are reused for other
			// positions, and each listener captures the position it was built for.
			holder.likeText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					likeMethod(recent_array.get(position).content_id);
				}
			});
			
			holder.couponDltBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					// Removes the favorite by its fav_id, which then reloads the list on success.
					dltFavoriteMethod(recent_array.get(position).fav_id);
				}
			});
			
			
			holder.ratingText.setText(recent_array
					.get(position).ratings);
			// Items without a rating come with an empty string
			holder.ratingStar.setRating(recent_array.get(position).ratings.length() > 0
					? Float.parseFloat(recent_array.get(position).ratings) : 0);

			final ViewHolder holder1 = holder;
			// Turns a tap on the stars into a rating request instead of letting the RatingBar
			// change its own value.
			holder.ratingStar.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						float touchPositionX = event.getX();
						float widthX = holder1.ratingStar.getWidth();

						// The touch point's share of the bar's width scaled to five stars; for x =
						// 130 on a width of 200 this gives 3.25.
						float starsf = (touchPositionX / widthX) * 5.0f;

						// Truncates and adds one, then clamps to 1..5: 3.25 gives 4, x = 0 gives
						// 1, and a touch at the far right edge gives 6, clamped to 5.
						int stars = Math.min(5, Math.max(1, (int) starsf + 1));

						holder1.ratingStar.setRating(stars);
						String Rat = String.valueOf(stars);

						ratingMethod(recent_array.get(position).content_id,
								Rat);

						v.setPressed(false);

					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						v.setPressed(true);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {

						v.setPressed(false);

					}

					// Returning true consumes every event, so the RatingBar never handles the
					// touch itself; the pressed state is set by hand above instead.
					return true;
				}
			});
			
			// Opening a row passes its details to FavFeedsViewer through the fragment arguments.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					Bundle bundle = new Bundle();
					// Same image choice as the row itself: the business image as given, else the
					// user image with Urlclass.Userimages_url in front; when user_image is empty
					// only the prefix is sent.
					if (recent_array.get(position).new_business_image.length() > 0) {
						bundle.putString("user_image", recent_array.get(position).new_business_image);
					}else
					{
						bundle.putString("user_image", Urlclass.Userimages_url+recent_array.get(position).user_image);
					}
					bundle.putString("content_message", recent_array.get(position).desc_text_status);
					bundle.putString("content_name", recent_array.get(position).content_name);
					bundle.putString("content_desc", recent_array.get(position).content_desc);
					bundle.putString("content_id", recent_array.get(position).content_id);
					bundle.putString("like_count", recent_array.get(position).likes);
					bundle.putString("rating", recent_array.get(position).ratings);
					
					Fragment fr = new FavFeedsViewer();
					fr.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Replaces whatever is in frame_container and adds the change to the back
					// stack, so Back returns to this list.
					ft.replace(R.id.frame_container, fr);
					ft.addToBackStack(null);
					ft.commit();
					
				}
			});

			return convertView;
		}

		/**
		 * Child views of one row, found once when the row is inflated and reused each time that
		 * row view is recycled.
		 */
		class ViewHolder {
			ImageView image_video;
			TextView text_time;
			TextView text_contentname;
			TextView text_contentdesc;
			TextView ratingText;
			TextView likeText;
			RatingBar ratingStar;
			ImageButton couponDltBtn;
		}
	}
}
