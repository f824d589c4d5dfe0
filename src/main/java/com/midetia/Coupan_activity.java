/*
 * Shows a business's coupons, fetched from a web service, and lets the user like or rate each one,
 * open its detail pager or web link, or switch to the profile, video, image and text tabs. setUI
 * wires the tab buttons and starts the Coupan task when the arguments hold a non-empty
 * "business_id". That task posts the id, parses the JSON reply into Category objects in the static
 * coupan_array, and gives them to Mycoupanadapter. A like or rating tap fills the shared likeList
 * field and starts a task that posts it; a reply with an empty or missing "error" starts a fresh
 * Coupan fetch, which rebuilds the list. Every screen change replaces frame_container's content
 * and adds the transaction to the back stack.
 */
package com.midetia;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.PreferenceConnector;
import com.midetia.common.ServiceHandler;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Coupan_activity extends Fragment implements View.OnClickListener {
	View view;
	ListView listView;
	TextView text_empty;
	/**
	 * Static, so it is shared by every instance of this fragment. setUI resets it, and each
	 * successful parse replaces it with a new list.
	 */
	static ArrayList<Category> coupan_array;
	private Dialog dialogfullimage;
	/**
	 * Set by likeMethod or ratingMethod just before their task starts; that task's doInBackground
	 * posts whatever it holds.
	 */
	List<NameValuePair> likeList = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_coupan, container, false);
		setUI();
		return view;
	}

	private void setUI() {
		text_empty = (TextView) view.findViewById(R.id.text_coupan_empty);
		listView = (ListView) view.findViewById(R.id.list_coupan);
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		// Marks the coupon tab as the current one. btn_coupan has no case in onClick, so tapping
		// it falls to default and changes nothing.
		view.findViewById(R.id.btn_coupan).setSelected(true);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.btn_user_profile).setOnClickListener(this);
		
		// Starting empty means onPostExecute shows the empty text if no parse ever fills the list.
		coupan_array = new ArrayList<Category>();

		// Requires an arguments bundle; the fetch runs only when "business_id" is present and
		// non-empty.
		if (getArguments().containsKey("business_id")) {
			if (getArguments().getString("business_id").length() > 0) {
				new Coupan().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		FragmentManager fm = getFragmentManager();
		Fragment fragment = null;
		// The image parcelable and business id are handed to whichever tab fragment is opened, so
		// every tab works on the same business.
		Bundle bundle = new Bundle();
		bundle.putParcelable("image", getArguments().getParcelable("image"));
		bundle.putString("business_id", getArguments().getString("business_id"));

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

		case R.id.btn_text_status:
			fragment = new Text_status();
			fragment.setArguments(bundle);
			break;

		default:
			break;
		
		}
		// fragment stays null for btn_coupan or any unlisted id, so no transaction is made.
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frame_container, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private class Coupan extends AsyncTask<String, Void, Void> {
		String str_response;
		int flag = 0;
		JSONObject object, coupan_obj;
		JSONArray js_array;
		/**
		 * Built when the task object is created, so the fragment must be attached to an activity
		 * when a Coupan is constructed.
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
			// If the fragment is detached, nothing is fetched and flag stays 0, so onPostExecute
			// falls back to the current contents of coupan_array.
			if (isAdded()) {
				boolean check = new Webservices().CheckInternet(getActivity());
				if (check == true) {
					String businessid = getArguments().getString("business_id");
					if (businessid.length() > 0) {
						List<NameValuePair> pair_coupan = new ArrayList<NameValuePair>();
						pair_coupan
								.add(new BasicNameValuePair("businessID",
										getArguments().getString("business_id")));

						// Posts businessID to Business_coupanurl and keeps the raw reply for
						// parsing.
						str_response = Webservices.Senddata(
								Urlclass.Business_coupanurl, pair_coupan);
						Log.e("coupen acti =======", "" + str_response);
						try {
							// A reply that is not JSON, or lacks "result" or the coupons array,
							// lands in the outer catch and is only logged. coupan_array then keeps
							// whatever it held before.
							object = new JSONObject(str_response);
							coupan_obj = object.getJSONObject("result");

							js_array = coupan_obj
									.getJSONArray("get_business_coupons_details");
							if (js_array != null) {
								// A new list replaces the old one, so a refetch after a like or
								// rating does not add duplicate rows.
								coupan_array = new ArrayList<Category>();
								try {
									// Walks the array from last to first, so rows appear in
									// reverse server order: entries at indexes 0, 1, 2 are added
									// as 2, 1, 0.
									for (int i = js_array.length() - 1; i >= 0; i--) {
										Category category = new Category();
										JSONObject obj_coupan = js_array
												.getJSONObject(i);
										// optString yields an empty string when user_url is
										// absent, which the image click treats as "no link".
										category.User_link = obj_coupan.optString("user_url");
										if (obj_coupan.has("content_name")) {
											category.coupan_name = obj_coupan
													.getString("content_name");
										} else {
											category.coupan_name = "";
										}
										if (obj_coupan.has("content_desc")) {
											category.coupan_desc = obj_coupan
													.getString("content_desc");
										} else {
											category.coupan_desc = "";
										}
										if (obj_coupan.has("content_coupons")) {
											category.coupan_image = obj_coupan
													.getString("content_coupons");
										} else {
											category.coupan_image = "";
										}
										if (obj_coupan.has("content_id")) {
											category.content_id = obj_coupan
													.getString("content_id");
										} else {
											category.content_id = "";
										}
										// The "0.0" default keeps Float.parseFloat in getView from
										// failing on a missing rating; likes default to "0" the
										// same way.
										if (obj_coupan.has("rating")) {
											category.ratings = obj_coupan
													.getString("rating");
										} else {
											category.ratings = "0.0";
										}
										if (obj_coupan.has("like_count")) {
											category.likes = obj_coupan
													.getString("like_count");
										} else {
											category.likes = "0";
										}
										
										coupan_array.add(category);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				} else {
					// Marks "no connection" so onPostExecute can show the connection dialog
					// instead of the empty text.
					flag = 1;
				}
			}
			return null;
		}

		protected void onCancelled() {
			super.onCancelled();
			new Coupan().cancel(true);
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// Always true after the dismiss above, so the result is always applied.
			if (!dialog.isShowing()) {
				// Priority is rows first, then the connection message, then the empty text. A
				// failed refetch with no connection still shows the old rows, since the list is
				// only replaced after a successful parse.
				if (coupan_array.size() > 0) {
					Mycoupanadapter adapter = new Mycoupanadapter(
							getActivity(), coupan_array);
					listView.setAdapter(adapter);
				} else if (flag == 1) {
					new Webservices()
							.showdailog("Check intenet connection",
									getActivity());
				} else {
					text_empty.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Holds one row's subviews in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	private class Viewholder {
        ImageView imageView;
        TextView text_coupan_name, text_coupan_description, ratingText, likeText;
        ImageButton couponDetailBtn;
        RatingBar ratingBar;
    }
	private class Mycoupanadapter extends BaseAdapter {

		ArrayList<Category> array_coupan;

		Context activity;

		/**
		 * A single field reused across getView calls; each call assigns it before any use.
		 */
		Viewholder holder = null;

		public Mycoupanadapter(Context context,
				ArrayList<Category> coupan_array) {
			this.activity = context;

			// Keeps the reference it is given rather than a copy, so it sees the list object that
			// existed when the adapter was built.
			this.array_coupan = coupan_array;

		}

		@Override
		public int getCount() {
			return array_coupan.size();
		}

		@Override
		public Object getItem(int pos) {
			return array_coupan.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View v, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A null v means no row can be recycled, so a new one is inflated and its holder is
			// stored as the tag.
			if(v == null) {
				holder = new Viewholder();
				v = inflater.inflate(R.layout.coupon_list_item, parent, false);
				holder.imageView = (ImageView) v.findViewById(R.id.couponImage);
				holder.text_coupan_name = (TextView)v.findViewById(R.id.couponTextName);
				holder.text_coupan_description = (TextView) v.findViewById(R.id.couponTextLine);
				holder.couponDetailBtn = (ImageButton) v.findViewById(R.id.couponDetailBtn);
				holder.ratingText = (TextView) v.findViewById(R.id.couponRatingText);
				holder.likeText = (TextView) v.findViewById(R.id.couponLikeText);
				holder.ratingBar = (RatingBar) v.findViewById(R.id.couponItemRating);
				v.setTag(holder);
			} else {
				holder = (Viewholder)v.getTag();
			}
			holder.likeText.setText(array_coupan.get(pos).likes);
			// Listeners are set again on every bind, so a recycled row acts on its current pos and
			// not the one it was first built for.
			holder.likeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likeMethod(array_coupan.get(pos).content_id);
				}
			});
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Log.e("user url", ">>>>>>>>>>"+array_coupan.get(pos).User_link);
					// Only a non-null, non-empty link opens the web view; otherwise the tap only
					// logs.
					if (array_coupan.get(pos).User_link != null
							&& !array_coupan.get(pos).User_link.equals("")) {
						Bundle bundle = new Bundle();
						Fragment fragment = new Activity_webview();

						FragmentManager fm = getFragmentManager();

						FragmentTransaction ft = fm.beginTransaction();
						bundle.putString("user_link",
								array_coupan.get(pos).User_link);
						
						// Stores the fixed value "userlink_check" under the preference key
						// "url_link" before the web view fragment is shown.
						PreferenceConnector.writeString(getActivity(), "url_link", "userlink_check");

						fragment.setArguments(bundle);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.replace(R.id.frame_container, fragment);
						ft.addToBackStack(null);
						ft.commit();
					}
				
				}
			});
			holder.ratingText.setText(array_coupan.get(pos).ratings);
			// ratings must parse as a float; missing values were defaulted to "0.0" during
			// parsing.
			holder.ratingBar.setRating(Float.parseFloat(array_coupan.get(pos).ratings));
			holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Map the touch position on the bar to a 1..5 star rating
						RatingBar touchedBar = (RatingBar) v;

						float x = event.getX();

						float toatalwidth = touchedBar.getWidth();

						// Maps the touch x to a star count: with width 200 and x 130, 130/200*5 =
						// 3.25, truncated to 3, plus 1 gives 4.
						float percentage = (x / toatalwidth) * 5;

						// Clamps to 1..5. At x = 200, 5+1 = 6 becomes 5; at x = -10, -0.25
						// truncates to 0, and 0+1 gives 1.
						int rating = Math.min(5, Math.max(1, (int) percentage + 1));
						touchedBar.setRating(rating);

						String Rat = String.valueOf(rating);
						
						// Sends the new rating at once. The bar shows it now, and a successful
						// reply refetches the list with the server's values.
						ratingMethod(array_coupan.get(pos).content_id,Rat);
						v.setPressed(false);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);
					}

					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setPressed(false);
					}
					// Consuming every touch stops RatingBar's own drag handling, so the rating
					// changes only through the ACTION_UP branch above.
					return true;
				}
			});
			
			// The detail button and the whole-row click both open Coupan_view_pager at this
			// position; only the button also passes the row's user_link.
			holder.couponDetailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", pos);
					bundle.putString("user_link", array_coupan.get(pos).User_link);
					bundle.putString("business_id", getArguments().getString("business_id"));
					bundle.putParcelable("image", getArguments().getParcelable("image"));
					Fragment fragment = new Coupan_view_pager();
					fragment.setArguments(bundle);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", pos);
					bundle.putString("business_id", getArguments().getString("business_id"));
					bundle.putParcelable("image", getArguments().getParcelable("image"));
					Fragment fragment = new Coupan_view_pager();
					fragment.setArguments(bundle);
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			// An empty or null name hides the view (GONE) so it takes no space, and the text is
			// cleared for recycled rows.
			if (array_coupan.get(pos).coupan_name != null
					&& array_coupan.get(pos).coupan_name.length() > 0) {
				holder.text_coupan_name.setText(array_coupan.get(pos).coupan_name);
				holder.text_coupan_name.setVisibility(View.VISIBLE);

			} else {
				holder.text_coupan_name.setText("");
				holder.text_coupan_name.setVisibility(View.GONE);
			}

			if (array_coupan.get(pos).coupan_desc != null
					&& array_coupan.get(pos).coupan_desc.length() > 0) {
				holder.text_coupan_description.setText(array_coupan.get(pos).coupan_desc);
				holder.text_coupan_description.setVisibility(View.VISIBLE);

			} else {
				holder.text_coupan_description.setText("");
				holder.text_coupan_description.setVisibility(View.GONE);
			}

			if (array_coupan.get(pos).coupan_image != null
					&& array_coupan.get(pos).coupan_image.length() > 0) {
				// The full URL is content_imageurl followed by the stored file value. The same
				// drawable is shown while loading and when loading fails.
				Picasso.with(activity)
						.load(Urlclass.content_imageurl
								+ array_coupan.get(pos).coupan_image)
						.placeholder(R.drawable.profile_img_big2x)
						.error(R.drawable.profile_img_big2x).into(holder.imageView);
			} else {
				// Set explicitly so a recycled row never keeps the previous coupon's image.
				holder.imageView.setImageResource(R.drawable.profile_img_big2x);
			}
			return v;
		}
	}
	
	/**
	 * Builds a bundle with only the current business id.
	 */
	Bundle get_id() {
		Bundle bundle = new Bundle();
		bundle.putString("business_id", getArguments().getString("business_id"));
		return bundle;
	}
	
	/**
	 * Builds a "like_content" request with the device id from TelephonyManager.getDeviceId, which
	 * needs the phone-state permission, and then starts the like task.
	 */
	public void likeMethod(String contentId)
	{
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		new callLikeWebservice().execute();
	}
	
	/**
	 * Same as likeMethod, but uses method "content_rating" and adds the chosen rating as a string
	 * from "1" to "5".
	 */
	public void ratingMethod(String contentId,String rating)
	{
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		likeList.add(new BasicNameValuePair("rating", rating));
		new callRatingWebservice().execute();
	}

	/**
	 * Posts the like request while a non-cancelable dialog blocks input until the reply arrives.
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
			// POSTs the parameters currently in likeList to NEW_WS_URL; the reply is returned as a
			// string, or null.
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
					likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null reply leaves the list unchanged and shows no message.
			if (result != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);

					// optString returns an empty string when "error" is absent, so a missing error
					// counts as success and triggers a refetch to show the new counts.
					if (jobj.optString("error").equals("")) {

						if (getArguments().containsKey("business_id")) {
							if (getArguments().getString("business_id").length() > 0) {
								new Coupan().execute();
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
	 * Works the same as callLikeWebservice; only the parameters ratingMethod put in likeList
	 * differ.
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
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST,
					likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if (result != null) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);

					if (jobj.optString("error").equals("")) {

						if (getArguments().containsKey("business_id")) {
							if (getArguments().getString("business_id").length() > 0) {
								new Coupan().execute();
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
