/*
 * Shows the device's favorite images, fetched from one web service endpoint, and lets the user
 * like, rate, delete or open each entry. onCreateView inflates the layout and calls setUIUpdate,
 * which starts FavGalleryList. That task posts the device id, parses the reply into the static
 * image_list and, on the UI thread, binds it through FavGalleryAdapter. Like, rate and delete each
 * first fill the shared likeList field, then start a task that posts that field from its
 * background thread. When the reply carries an empty or absent "error", the task starts a fresh
 * FavGalleryList, so the list is reloaded from the server.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class FavGallery extends Fragment {

	private View view;
	private ListView listView;
	TextView textEmpty;
	/**
	 * Static, so all instances of this fragment share it. It is replaced by setUIUpdate and by the
	 * loading task, and the adapter holds whichever reference was current when it was built.
	 */
	static ArrayList<Category> image_list;
	/**
	 * Request parameters for the latest like, rate or delete. Each action method replaces the list
	 * before starting its task, and the task reads the field only when its background step runs.
	 */
	List<NameValuePair> likeList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.favorite_gallery_activity, container,
				false);

		// Must follow the assignment of view above, since setUIUpdate looks its widgets up inside
		// it.
		setUIUpdate();
		setActionbar();

		return view;
	}

	/**
	 * Puts a custom view with a title text and logo into the activity's action bar and turns on
	 * the home/up affordance.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar() {
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getLayoutInflater();
		View v = mInflater.inflate(R.layout.custom_actionbar, null);
		ImageView image = (ImageView) v.findViewById(R.id.custom_img_action);
		TextView text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("Favorite Gallery");

		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);
	}

	private void setUIUpdate() {
		listView = (ListView) view.findViewById(R.id.favList);
		textEmpty = (TextView) view.findViewById(R.id.text_empty);
		// Starting with an empty list means onPostExecute shows the empty text if the task returns
		// before parsing anything.
		image_list = new ArrayList<Category>();
		new FavGalleryList().execute();

	}

	/**
	 * Binds one Category per row and wires four handlers to it: the like text, the delete button,
	 * touch on the rating bar and a tap on the row.
	 */
	class FavGalleryAdapter extends BaseAdapter {

		ArrayList<Category> imagelist = new ArrayList<Category>();
		Context con;
		LayoutInflater inflater;
		ImageLoader loader;

		public FavGalleryAdapter(Context business_activity,
				ArrayList<Category> businesslist) {
			con = business_activity;
			imagelist = businesslist;
			loader = new ImageLoader(getActivity());
		}

		/**
		 * Swaps the backing list and notifies the ListView so the visible rows are rebound.
		 */
		void set_items(ArrayList<Category> mylist) {
			imagelist = mylist;
			FavGalleryAdapter.this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imagelist.size();
		}

		@Override
		public Object getItem(int pos) {
			return imagelist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			final ViewHolder viewHolder;
			final ViewHolder holder;

			// Rows are recycled. Inflation and the findViewById lookups happen only for a new row,
			// and their results are cached in the tag for reuse.
			if (view == null) {

				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fav_gallery_list_item, parent,
						false);

				viewHolder = new ViewHolder();
				viewHolder.textName = (TextView) view
						.findViewById(R.id.imageGalleryName);
				viewHolder.textLine = (TextView) view
						.findViewById(R.id.imageGalleryTextLine);
				viewHolder.img_user = (ImageView) view
						.findViewById(R.id.imageLogoGallery);
				viewHolder.ratingText = (TextView) view
						.findViewById(R.id.imageGalleryRatingText);
				viewHolder.likeText = (TextView) view
						.findViewById(R.id.imageGalleryLikeText);
				viewHolder.ratingStar = (RatingBar) view
						.findViewById(R.id.imageGalleryRating);
				viewHolder.dltBtn = (ImageButton) view
						.findViewById(R.id.galleryDlt);
				view.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.textName.setText(imagelist.get(pos).imagename);
			viewHolder.textLine.setText(imagelist.get(pos).businessdesc);
			// The loader falls back to "" when content_image is missing, which leads to the
			// placeholder. Otherwise the file name is appended to content_imageurl, and an
			// OutOfMemoryError is caught so the row still renders.
			if (imagelist.get(pos).business_image.length() > 0) {
				try {
					new ImageLoader(con)
							.DisplayImage(Urlclass.content_imageurl
									+ imagelist.get(pos).business_image,
									getActivity(), viewHolder.img_user,
									new ProgressBar(getActivity()),
									R.drawable.profile_img_01);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.img_user.setImageResource(R.drawable.profile_img_01);
			}

			viewHolder.ratingText.setText(imagelist.get(pos).ratings);
			viewHolder.likeText.setText(imagelist.get(pos).likes);
			viewHolder.likeText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener captures pos and reads imagelist only at click time, so it uses
					// whatever list the adapter holds then.
					likeMethod(imagelist.get(pos).content_id);

				}
			});
			viewHolder.dltBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dltFavoriteMethod(imagelist.get(pos).fav_id);

				}
			});
			// The loader defaults ratings to "0.0" so this parse succeeds. A non-numeric rating
			// string from the server throws NumberFormatException here.
			viewHolder.ratingStar.setRating(Float
					.parseFloat(imagelist.get(pos).ratings));
			holder = viewHolder;
			viewHolder.ratingStar.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Converts the lift position to a whole star count and clamps it to 1..5. For
					// example, x=90 on a 200px bar gives 2.25, cast to 2, plus 1 gives 3 stars.
					// Likewise x=0 gives 1, and x=210 gives 6, which is clamped to 5.
					if (event.getAction() == MotionEvent.ACTION_UP) {

						// Map the touch position to a 1-5 star rating
						float touchPositionX = event.getX();
						float width = holder.ratingStar.getWidth();
						float starsf = (touchPositionX / width) * 5;
						int stars = Math.min(5, Math.max(1, (int) starsf + 1));
						holder.ratingStar.setRating(stars);
						String Rat = String.valueOf(stars);
						ratingMethod(imagelist.get(pos).content_id, Rat);

						// Clears the pressed look set on ACTION_DOWN, just as ACTION_CANCEL does
						// below.
						v.setPressed(false);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);
					}

					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setPressed(false);

					}

					// Consuming every event keeps the RatingBar's own touch handling from changing
					// the value, so the rating changes only through the code above.
					return true;
				}
			});
			// Opens FavGalleryImageViewer with the row position and replaces frame_container with
			// it. Adding the transaction to the back stack lets Back return to this list.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", pos);
					Fragment fragment = new FavGalleryImageViewer();
					fragment.setArguments(bundle);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction().replace(R.id.frame_container,
									fragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();

				}
			});
			return view;
		}

	}

	private class ViewHolder {

		TextView textName;
		TextView textLine;
		ImageView img_user;
		TextView ratingText;
		TextView likeText;
		RatingBar ratingStar;
		ImageButton dltBtn;

	}

	/**
	 * Loads the favorites list in the background and then rebuilds the adapter.
	 */
	private class FavGalleryList extends
			AsyncTask<String, ArrayList<Category>, Void> {
		/**
		 * Created when the task is constructed, so getActivity() must be non-null at that moment.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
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

			// The device id identifies the user to the service. The value "I" is sent as
			// contentType.
			TelephonyManager tm = (TelephonyManager) getActivity()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("method_name",
					"list_fav_content"));
			param.add(new BasicNameValuePair("deviceUDID", deviceId));
			param.add(new BasicNameValuePair("contentType", "I"));

			if (new Webservices().CheckInternet(getActivity())) {
				ServiceHandler serviceHandler = new ServiceHandler();
				String response = serviceHandler.makeServiceCall(
						Urlclass.NEW_WS_URL, ServiceHandler.POST, param);

				// Replaced before parsing, so if the reply is not the expected JSON, the list
				// stays empty and the empty text is shown.
				image_list = new ArrayList<Category>();

				try {

					JSONObject jsonobj = new JSONObject(response);

					JSONObject json = jsonobj.getJSONObject("result");
					JSONArray js_array = json.getJSONArray("list_fav_content");

					if (js_array != null) {
						Category obj;
						image_list = new ArrayList<Category>();
						// Walks the array from last to first, so the list is in reverse server
						// order. For example, a reply of [A,B,C] gives [C,B,A].
						for (int i = js_array.length() - 1; i >= 0; i--) {

							obj = new Category();
							JSONObject js_obj = js_array.getJSONObject(i);

							// Any missing key gets a default: "" for text and ids, "0" for likes
							// and "0.0" for rating, which getView can parse.
							if (js_obj.has("content_image")) {
								obj.business_image = js_obj
										.getString("content_image");
							} else {
								obj.business_image = "";
							}
							if (js_obj.has("content_name")) {
								obj.imagename = js_obj.getString("content_name");
							} else {
								obj.imagename = "";
							}
							if (js_obj.has("content_desc")) {
								obj.businessdesc = js_obj.getString("content_desc");
							} else {
								obj.businessdesc = "";
							}
							if (js_obj.has("content_id")) {
								obj.content_id = js_obj.getString("content_id");
							} else {
								obj.content_id = "";
							}
							if (js_obj.has("id")) {
								obj.fav_id = js_obj.getString("id");
							} else {
								obj.fav_id = "";
							}
							if (js_obj.has("like_count")) {
								obj.likes = js_obj.getString("like_count");
							} else {
								obj.likes = "0";
							}
							if (js_obj.has("rating")) {
								obj.ratings = js_obj.getString("rating");
							} else {
								obj.ratings = "0.0";
							}

							image_list.add(obj);

						}
						// The return value is unused. onPostExecute reads image_list instead, so
						// this return and the one at the end behave alike.
						return null;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// doInBackground is off the main thread, so the connection dialog is posted to the
				// UI thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						new Webservices().showdailog("Check internet connection", getActivity());
					}
				});
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load immediately starts a new load task.
			new FavGalleryList().execute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Hides the loading dialog, then binds a new adapter and toggles the empty-state text
			// by list size.
			if (dialog.isShowing() && dialog != null) {

				dialog.dismiss();
			}
			FavGalleryAdapter adapter = new FavGalleryAdapter(getActivity(),
					image_list);
			listView.setAdapter(adapter);
			if (image_list.size() > 0) {
				textEmpty.setVisibility(View.GONE);
			} else {
				textEmpty.setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Builds the like request into likeList, then starts callLikeWebservice, which posts it.
	 */
	public void likeMethod(String contentId) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		new callLikeWebservice().execute();
	}

	/**
	 * Same pattern as likeMethod, with the chosen star count (1-5, as text) added as "rating".
	 */
	public void ratingMethod(String contentId, String rating) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		likeList.add(new BasicNameValuePair("rating", rating));
		new callRatingWebservice().execute();
	}

	/**
	 * Deletes by the favorite entry's own id (the "id" key, not content_id) and sends no device
	 * id.
	 */
	private void dltFavoriteMethod(String fav_id) {
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "delete_fav"));
		likeList.add(new BasicNameValuePair("fav_id", fav_id));
		new callFavoriteWebservice().execute();
	}

	/**
	 * Shows a non-cancelable dialog while posting likeList, then reloads the list when the reply
	 * parses as JSON with an empty or absent "error". A null or unparsable reply leaves the list
	 * as it is.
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
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);

			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {

				try {
					JSONObject object = new JSONObject(result);
					// optString returns "" for a missing key, so a reply with no "error" field
					// counts as success.
					String error = object.optString("error");
					if (error.equals("")) {
						new FavGalleryList().execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a like with the same flow as the delete task: modal dialog, post likeList, and reload
	 * on success.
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
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);

			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {

				try {
					JSONObject object = new JSONObject(result);
					String error = object.optString("error");
					if (error.equals("")) {
						new FavGalleryList().execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts a rating with the same flow. A successful reply reloads the list, so the row shows the
	 * server's rating rather than the touched value.
	 */
	private class callRatingWebservice extends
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
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);

			return json;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {

				try {
					JSONObject object = new JSONObject(result);
					String error = object.optString("error");
					if (error.equals("")) {
						new FavGalleryList().execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
