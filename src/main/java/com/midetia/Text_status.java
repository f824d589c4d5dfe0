/*
 * Shows a business's text status posts in a list, one row per post, and lets the user like or rate
 * each post. It also navigates to the sibling screens and to a post's detail screen. Text_business
 * posts the business ID read from the fragment arguments, parses the JSON reply into Category
 * objects on a background thread, and binds them to TextStatusAdapter. The adapter's like and
 * rating touches call likeMethod or ratingMethod, which fill the shared likeList field before
 * starting a task that posts it. A successful like or rating runs Text_business again, so counts
 * and ratings are re-read from the server.
 */
package com.midetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class Text_status extends android.support.v4.app.Fragment implements View.OnClickListener {

	ListView list_recent;
	ArrayList<Category> category_array;
	View view;
	TextStatusAdapter adapter;
	TextView text_empty;
	/**
	 * Request parameters shared by likeMethod, ratingMethod and their tasks; each method replaces
	 * the list just before starting its task, and the task reads it later in doInBackground.
	 */
	List<NameValuePair> likeList = null;
	ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_text_status, container,
				false);
		setUi();
		return view;
	}

	/**
	 * Wires the five tab buttons to onClick and marks this screen's own tab as selected; the load
	 * starts only when the arguments carry a non-empty "business_id".
	 */
	private void setUi() {
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setSelected(true);
		view.findViewById(R.id.btn_user_profile).setOnClickListener(this);
		list_recent = (ListView) view.findViewById(R.id.list_text_status);
		text_empty = (TextView) view.findViewById(R.id.text_coupan_empty);
		category_array = new ArrayList<Category>();
		
		// getArguments() is dereferenced directly, so this fragment must be created with an
		// arguments Bundle.
		if (getArguments().containsKey("business_id")) {
			if (getArguments().getString("business_id").length() > 0) {
				new Text_business().execute(getArguments().getString("business_id"));
			}
		}
	}

	/**
	 * Caches one row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView image_video;
		TextView text_time;
		TextView text_contentname;
		TextView text_contentdesc;
		TextView ratingText;
		TextView likeText;
		RatingBar ratingBar;
	}

	/**
	 * Loads this business's text posts; the result is passed through the outer category_array
	 * field instead of the task's result type, and onPostExecute reads it on the UI thread.
	 */
	private class Text_business extends AsyncTask<String, ArrayList<Category>, Void> {

		String str_response;
		JSONObject object, js_recent;
		ProgressDialog dialog = new ProgressDialog(getActivity());
		JSONArray js_array;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created per task instance, so this check only guards against a second
			// show of the same dialog.
			if (!dialog.isShowing()) {
				dialog.setMessage("Loading......");
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// If the fragment is detached, or the device has no connection, nothing is parsed and
			// category_array keeps its earlier contents, which onPostExecute then shows or reports
			// as empty.
			if (isAdded()) {
				if (new Webservices().CheckInternet(getActivity())) {
					if (!params[0].isEmpty()) {
						List<NameValuePair> status_list = new ArrayList<NameValuePair>();
						status_list.add(new BasicNameValuePair("businessID",
								params[0]));
						str_response = Webservices.Senddata(
								Urlclass.text_status_url, status_list);
						// A null reply or a JSONException leaves category_array as it was when
						// parsing stopped; a parse error partway through keeps the rows added
						// before it.
						if (str_response != null) {
							try {
								object = new JSONObject(str_response);
								js_recent = object.getJSONObject("result");
								js_array = js_recent.getJSONArray("get_business_text_details");
								// A new list is built on each load, so results from a reload
								// replace the old rows rather than being appended to them.
								if (js_array != null) {
									category_array = new ArrayList<Category>();
									// Walks the JSON array from its last element to its first, so
									// the list shows the reply in reverse order; for three items,
									// indexes 2, 1 and 0 become rows 0, 1 and 2.
									for (int i = js_array.length() - 1; i >= 0; i--) {
										Category category = new Category();
										JSONObject object_recent = js_array
												.getJSONObject(i);
										if (object_recent.has("content_name")) {
											category.content_name = object_recent
													.getString("content_name");
										}
										if (object_recent.has("content_image")) {
											category.business_image = object_recent
													.getString("content_image");
										}
										if (object_recent
												.has("content_video_image")) {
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

										// From here on, a missing key is stored as an empty
										// string, because the adapter calls length() and
										// parseFloat on these fields.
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
										} else {
											category.desc_text_status = "";
										}

										if (object_recent.has("content_id")) {
											category.content_id = object_recent
													.getString("content_id");
										} else {
											category.content_id = "";
										}
										if (object_recent.has("business_name")) {
											category.business_name = object_recent
													.getString("business_name");
										} else {
											category.business_name = "";
										}

										if (object_recent.has("like_count")) {
											category.likes = object_recent
													.getString("like_count");
										} else {
											category.likes = "";
										}
										if (object_recent.has("rating")) {
											category.ratings = object_recent
													.getString("rating");
										} else {
											category.ratings = "";
										}

										category_array.add(category);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// doInBackground runs off the UI thread, so the no-connection dialog is posted
					// to the activity's UI thread.
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							new Webservices().showdailog(
									"Check internet connection", getActivity());
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			new Text_business().execute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing() && dialog != null) {
				dialog.dismiss();
			}
			// Views are touched only while the fragment is attached; an empty result shows the
			// empty-state text instead of setting an adapter.
			if (isAdded()) {
				if (category_array.size() > 0) {
					 adapter = new TextStatusAdapter(
							getActivity(), category_array);
					list_recent.setAdapter(adapter);
				} else {
					text_empty.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Replaces this screen with the fragment for the tapped tab, passing on the same "image"
	 * parcelable and "business_id". The text status tab falls through to default, leaving fragment
	 * null, so no transaction runs.
	 */
	@Override
	public void onClick(View v) {
		android.support.v4.app.FragmentManager fm = getFragmentManager();
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		bundle.putParcelable("image",getArguments().getParcelable("image"));
		bundle.putString("business_id",getArguments().getString("business_id"));
		switch (v.getId()) {
		case R.id.btn_user_profile:
			fragment = new Profile_activity();
			fragment.setArguments(bundle);
			
			break;
		case R.id.btn_video:
			fragment = new Video_activity();
			fragment.setArguments(bundle);
			
			break;
		case R.id.btn_image:
			fragment = new Image_activity();
			fragment.setArguments(bundle);
			
			break;
		case R.id.btn_coupan:
			fragment = new Coupan_activity();
			fragment.setArguments(bundle);
			
			break;
		default:
			break;
		}
		// The transaction goes on the back stack, so Back returns to this list.
		if (fragment != null) {
			android.support.v4.app.FragmentTransaction ft = fm
					.beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(R.id.frame_container, fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Binds Category rows to text_status_list_item views and sends row taps, like taps and rating
	 * touches back to the outer fragment.
	 */
	private class TextStatusAdapter extends BaseAdapter {

		ArrayList<Category> recent_array;
		Context con;
		LayoutInflater inflater;
		ImageLoader loader;

		public TextStatusAdapter(Activity activity,
				ArrayList<Category> category_array) {
			// Keeps a reference to the caller's list rather than a copy; the rows reflect that
			// list.
			this.recent_array = category_array;
			this.con = activity;
			loader = new ImageLoader(con);
		}

		@Override
		public int getCount() {
			return recent_array.size();
		}

		@Override
		public Object getItem(int pos) {
			return recent_array.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Views are bound per position. Every listener captures pos and reads recent_array at the
		 * moment it fires.
		 */
		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 ViewHolder holder;
			// A recycled view already carries its ViewHolder in its tag; only a new inflate
			// creates one.
			if (view == null) {
				view = inflater.inflate(R.layout.text_status_list_item,
						parent,false);
				holder = new ViewHolder();
				holder.image_video = (ImageView) view
						.findViewById(R.id.imageLogoText);
				holder.text_time = (TextView) view
						.findViewById(R.id.textTimeText);
				holder.text_contentname = (TextView) view
						.findViewById(R.id.textNameText);
				holder.text_contentdesc = (TextView) view
						.findViewById(R.id.textTextLine);
				holder.ratingText = (TextView) view.findViewById(R.id.textRatingText);
				holder.likeText = (TextView) view.findViewById(R.id.textLikeText);
				holder.ratingBar = (RatingBar) view.findViewById(R.id.textItemRating);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Opens Text_status_details with this post's fields. The "user_image" entry is the
			// business image if there is one, otherwise the base user image URL plus the user
			// image name.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View vw) {
					Bundle bundle = new Bundle();
					if (recent_array.get(pos).new_business_image.length() > 0) {
						bundle.putString("user_image",
								recent_array.get(pos).new_business_image);
					} else {
						bundle.putString("user_image", Urlclass.Userimages_url+recent_array.get(pos).user_image);
					}
					bundle.putString("content_message",
							recent_array.get(pos).desc_text_status);
					bundle.putString("business_id", getArguments().getString("business_id"));
					bundle.putParcelable("image",getArguments().getParcelable("image"));
					bundle.putString("content_name",
							recent_array.get(pos).content_name);
					bundle.putString("content_desc",
							recent_array.get(pos).content_desc);
					bundle.putString("user_id", recent_array.get(pos).user_id);
					bundle.putString("content_id", recent_array.get(pos).content_id);
					bundle.putString("like_count", recent_array.get(pos).likes);
					bundle.putString("rating", recent_array.get(pos).ratings);
					Fragment fragment = new Text_status_details();
					fragment.setArguments(bundle);

					android.support.v4.app.FragmentManager fm = getFragmentManager();
					android.support.v4.app.FragmentTransaction ft = fm
							.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			
			// Each field is set on both branches so a recycled row never keeps text from the
			// previous post.
			if (recent_array.get(pos).business_name.length() > 0) {
				holder.text_contentname
						.setText(recent_array.get(pos).business_name);
			} else {
				holder.text_contentname.setText("");
			}
			
			if (recent_array.get(pos).desc_text_status.length() > 0) {
				holder.text_contentdesc
						.setText(recent_array.get(pos).desc_text_status);
			} else {
				holder.text_contentdesc.setText("");
			}
			
			// Webservices.get_hours turns the stored date string into the text shown in the time
			// field.
			if (recent_array.get(pos).content_date.length() > 0) {
				holder.text_time.setText(Webservices.get_hours(
						recent_array.get(pos).content_date));
			} else {
				holder.text_time.setText("");
			}
			
			// Image choice follows the same order as the detail bundle: the business image, then
			// the user image with the base URL, then the default drawable when both are empty.
			if (recent_array.get(pos).new_business_image.length() > 0) {
				loader.DisplayImage(recent_array.get(pos).new_business_image,getActivity(), holder.image_video, new ProgressBar(getActivity()), R.drawable.list_defualt_img_xhdpi);
			} else {
				if (!recent_array.get(pos).user_image.equalsIgnoreCase("")) {
					if (recent_array.get(pos).user_image.length() > 0) {
						loader.DisplayImage(Urlclass.Userimages_url+recent_array.get(pos).user_image,getActivity(), holder.image_video, new ProgressBar(getActivity()), R.drawable.list_defualt_img_xhdpi);
						}
				} else {
					holder.image_video.setImageResource(R.drawable.list_defualt_img_xhdpi);
				}
			}
			
			// A like tap sends only the content ID; the updated count appears after the reload
			// that a successful like triggers.
			holder.likeText.setText(recent_array.get(pos).likes);
			holder.likeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					likeMethod(recent_array.get(pos).content_id);
				}
			});
			
			holder.ratingText.setText(recent_array.get(pos).ratings);
			// Items without a rating come with an empty string
			holder.ratingBar.setRating(recent_array.get(pos).ratings.length() > 0
					? Float.parseFloat(recent_array.get(pos).ratings) : 0);
			
			// Replaces the bar's built-in rating gesture. Every event is consumed, and the pressed
			// state is toggled by hand on down, up and cancel.
			holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Map the touch position on the bar to a star count and submit it
						float touchPositionX = event.getX();
						float width = holder.ratingBar.getWidth();
						float starsf = (touchPositionX / width) * 5.0f;
						// Maps the tap to a whole star from 1 to 5. On a 200 px wide bar, a tap at
						// x = 130 gives 130 / 200 × 5 = 3.25, truncated to 3, plus 1 = 4 stars. A
						// tap at the far right edge gives 5 + 1 = 6, capped to 5, and a negative x
						// is raised to 1.
						int stars = Math.min(5, Math.max(1, (int) starsf + 1));
						holder.ratingBar.setRating(stars);
						String Rat = String.valueOf(stars);
						ratingMethod(recent_array.get(pos).content_id, Rat);
						v.setPressed(false);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);
					}

					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setPressed(false);
					}
					// Returning true keeps the following events for this listener, so the
					// ACTION_UP that submits the rating arrives here.
					return true;

				}
			});

			return view;
		}
	}

	/**
	 * Builds the "like_content" request from the telephony device ID and the post's content ID,
	 * then starts callLikeWebservice, which reads likeList when it runs.
	 */
	public void likeMethod(String contentID){
		final TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name","like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id",contentID));
		new callLikeWebservice().execute();
	}
	
	/**
	 * Posts likeList to NEW_WS_URL under a dialog the user cannot cancel, then reloads the list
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
		protected String doInBackground(Void... params) {
			
			ServiceHandler jsonParser = new ServiceHandler();
			// ServiceHandler.POST selects a POST request; the reply body is handed to
			// onPostExecute as it is.
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// optString returns an empty string when "error" is absent, so a reply with no
					// "error" key, or an empty one, counts as success.
					if (json.optString("error").equals("")) {
						if (getArguments().containsKey("business_id")) {
							if (getArguments().getString("business_id").length() > 0) {
								new Text_business().execute(getArguments().getString("business_id"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Same as likeMethod, but with method "content_rating" and the star count (1 to 5, as text)
	 * from the rating bar's touch handler.
	 */
	public void ratingMethod(String contentID, String Rating){
		final TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name","content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id",contentID));
		likeList.add(new BasicNameValuePair("rating",Rating));
		new callRatingWebservice().execute();
	}
	
	/**
	 * Posts the rating request held in likeList and, on a reply without an error, runs
	 * Text_business again so the list shows the updated rating.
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
		protected String doInBackground(Void... params) {
			
			ServiceHandler jsonParser = new ServiceHandler();
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					// Success is detected the same way as for likes: a missing or empty "error"
					// value.
					if (json.optString("error").equals("")) {
						if (getArguments().containsKey("business_id")) {
							if (getArguments().getString("business_id").length() > 0) {
								new Text_business().execute(getArguments().getString("business_id"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
}
