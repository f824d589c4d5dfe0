/*
 * A fragment that loads businesses from a web service, either by category or as recommendations
 * for one business, and shows them in a list. It parses the JSON reply into Category objects and
 * works out each one's distance in miles from the current GPS position. The user can filter the
 * list by company-name prefix, toggle sorting by likes, rating or city, and like or rate a
 * business. Two static lists are shared: businesslist keeps the server's order and tempList is the
 * copy that gets sorted, and the adapter is pointed at one or the other. onCreateView builds the
 * GPS tracker and starts the load, onActivityCreated attaches the adapter, and each successful
 * like or rating posts and then reloads the whole list.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quaviza.GPSTracker;
import com.midetia.common.Category;
import com.midetia.common.Constant;
import com.midetia.common.ServiceHandler;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;
import com.midetia.imageloader.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business_activity extends Fragment implements View.OnClickListener {
	View view;
	ListView listView;
	static String cat_id;
	/**
	 * Holds businesses in the order the server sent them. It is static, so every instance of this
	 * fragment shares it, and each load replaces it with a new list object.
	 */
	static ArrayList<Category> businesslist = new ArrayList<Category>();
	/**
	 * Holds the same Category objects as businesslist, but the sort methods reorder it. That lets
	 * turning a sort off go back to server order by showing businesslist again.
	 */
	static ArrayList<Category> tempList = new ArrayList<Category>();
	Mybusinessadapter adapter;
	TextView text_empty, text_action;
	ImageView image;
	EditText edit_search;
	ImageButton img_clear;
	/**
	 * Rebuilt on each keystroke in the search box with the businesses whose company name matches
	 * the typed prefix.
	 */
	ArrayList<Category> search_array;
	private ImageButton sortLike, sortRating, sortCity;
	/**
	 * Each flag records whether its sort button is active. A sort that turns on clears the other
	 * two, so at most one is true.
	 */
	private boolean sortLikeBool = false, sortRatingBool = false,
			sortCityBool = false;
	/**
	 * Holds the request parameters of the latest like or rating. likeMethod and ratingMethod fill
	 * it just before starting the task that posts it in the background.
	 */
	List<NameValuePair> likeList = null;
	GPSTracker gps = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.category_list_activity, null);
		// The list task reads gps as soon as it starts, so the tracker comes first.
		gps = new GPSTracker(getActivity());
		setUiUpdate();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setUiUpdate() {
		setActionbar();
		listView = (ListView) view.findViewById(R.id.list_category);
		text_empty = (TextView) view.findViewById(R.id.text_empty_category);
		edit_search = (EditText) view.findViewById(R.id.searchEdt);
		img_clear = (ImageButton) view.findViewById(R.id.btnClear);
		img_clear.setOnClickListener(this);

		sortLike = (ImageButton) view.findViewById(R.id.sortLike);
		sortLike.setOnClickListener(this);
		sortRating = (ImageButton) view.findViewById(R.id.sortRating);
		sortRating.setOnClickListener(this);
		sortCity = (ImageButton) view.findViewById(R.id.sortCity);
		sortCity.setOnClickListener(this);

		// Starts with an empty search box, so the first keystroke is the first filter.
		edit_search.setText("");
		// The fragment needs arguments. Without them getArguments() is null and this line throws.
		cat_id = getArguments().getString("category_id");
		edit_search.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The watcher is added on the first touch only.
				Search_business();
				edit_search.setOnTouchListener(null);
				return false;
			}

		});
		// Having a business_id selects recommended mode. Both ids are passed to the task as
		// params[0] and params[1]. Otherwise only the category id is passed.
		if (getArguments().containsKey("business_id")) {
			Log.e("category id", "" + getArguments().getString("category_id"));
			Log.e("bussiness id",
					"" + getArguments().containsKey("business_id"));
			new Businessbycatid(true).execute(getArguments().getString(
					"category_id"), getArguments().getString("business_id"));
		} else if (getArguments().containsKey("category_id")) {
			new Businessbycatid(false).execute(getArguments().getString(
					"category_id"));
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		image = (ImageView) v.findViewById(R.id.custom_img_action);
		text_action = (TextView) v.findViewById(R.id.text_action);
		text_action.setVisibility(View.GONE);
		text_action.setText("");
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.header_logo);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load task started in onCreateView hands its results to this adapter in onPostExecute
		// through set_items.
		adapter = new Mybusinessadapter(getActivity(), businesslist);
		listView.setAdapter(adapter);
	}

	/**
	 * Fetches and parses the business list off the main thread. recommendedflag picks the
	 * recommended endpoint, and flag becomes 1 when there is no internet connection, so
	 * onPostExecute can tell that case apart from an empty result.
	 */
	private class Businessbycatid extends AsyncTask<String, String, Void> {
		/**
		 * The dialog is built when the task is constructed, so the task must be created while
		 * getActivity() is non-null.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		String responsedata;
		boolean recommendedflag;
		int flag = 0;

		public Businessbycatid(boolean recommendedflag) {
			this.recommendedflag = recommendedflag;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Empties the list object the adapter may still hold before doInBackground replaces
			// businesslist with a new one.
			if (businesslist.size() > 0) {
				businesslist.clear();
			}
			if (!dialog.isShowing() && dialog != null) {
				dialog.setMessage("Loading......");
				dialog.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			// If the fragment is no longer attached, nothing is fetched and flag stays 0, so
			// onPostExecute shows the empty-list text instead of the connection dialog.
			if (isAdded()) {
				if (new Webservices().CheckInternet(getActivity())) {
					if (recommendedflag) {
						List<NameValuePair> list = new ArrayList<NameValuePair>();
						list.add(new BasicNameValuePair("categoryID", params[0]));
						list.add(new BasicNameValuePair("businessID", params[1]));
						responsedata = Webservices.Senddata(
								Urlclass.recommended_url, list);
						Log.d("cat_id", params[0]);
						Log.d("business_id", params[1]);
						Log.d("category_data", responsedata);
					} else {
						// An empty category id falls back to the unfiltered business list URL
						// instead of posting a categoryID.
						if (params[0].length() > 0) {
							List<NameValuePair> list = new ArrayList<NameValuePair>();
							list.add(new BasicNameValuePair("categoryID",
									params[0]));
							responsedata = Webservices.Senddata(
									Urlclass.Business_listbycatid, list);
						} else {
							responsedata = Webservices
									.jsonparse(Urlclass.Businesslisturl);
						}
					}
					// A null reply leaves businesslist as cleared in onPreExecute, which ends in
					// the empty-list text.
					if (responsedata != null) {
						// New list objects replace the static references here. The adapter keeps
						// showing its old list until onPostExecute calls set_items.
						businesslist = new ArrayList<Category>();
						tempList = new ArrayList<Category>();
						try {
							// The reply must have the shape result.get_business_details[]. A
							// missing key throws JSONException, which the catch below swallows,
							// keeping any items parsed before the failure.
							JSONObject object = new JSONObject(responsedata);
							JSONObject object_business = object
									.getJSONObject("result");
							JSONArray array_business = object_business
									.getJSONArray("get_business_details");
							if (array_business.length() > 0) {
								for (int i = 0; i < array_business.length(); i++) {
									// Optional fields are copied only when present. City, likes,
									// rating and coordinates get defaults, so the adapter and the
									// sorts can read them without null checks and Integer.valueOf
									// or Float.parseFloat can parse them.
									Category category = new Category();
									JSONObject object_array = array_business
											.getJSONObject(i);
									if (object_array.has("recommend_id")) {
										category.recommend_id = object_array
												.getString("recommend_id");
									}
									if (object_array.has("category_name")) {
										category.category_name = object_array
												.getString("category_name");
									}
									if (object_array.has("company_name")) {
										category.company_name = object_array
												.getString("company_name");
									}
									if (object_array.has("business_id")) {
										category.business_id = object_array
												.getString("business_id");
									}
									// The user_image name is later appended to
									// Urlclass.Userimages_url. business_image, stored as
									// new_business_image, is used as a complete image address.
									if (object_array.has("user_image")) {
										category.business_image = object_array
												.getString("user_image");
									}
									if (object_array.has("business_image")) {
										category.new_business_image = object_array
												.getString("business_image");
									}
									if (object_array.has("url_link")) {
										category.business_url = object_array
												.getString("url_link");
									}
									if (object_array.has("address")) {
										category.business_address = object_array
												.getString("address");
									}
									if (object_array.has("first_name")) {
										category.fristname = object_array
												.getString("first_name");
									}
									if (object_array.has("last_name")) {
										category.business_lastname = object_array
												.getString("last_name");
									}
									if (object_array.has("city")) {
										category.business_cityname = object_array
												.getString("city");
									} else {
										category.business_cityname = "";
									}
									if (object_array.has("state_name")) {
										category.business_statename = object_array
												.getString("state_name");
									}
									if (object_array.has("contact_no")) {
										category.business_contactno = object_array
												.getString("contact_no");
									}
									if (object_array.has("zipcode")) {
										category.business_zipcode = object_array
												.getString("zipcode");
									}
									if (object_array.has("like_count")) {
										category.likes = object_array
												.getString("like_count");
									} else {
										category.likes = "0";
									}
									if (object_array.has("rating")) {
										category.ratings = object_array
												.getString("rating");
									} else {
										category.ratings = "0.0";
									}
									// geo_location is expected as "latitude,longitude". An empty
									// or comma-less value gives "0" coordinates, so the item is
									// dropped below.
									if (object_array.has("geo_location")) {
										if (!object_array
												.getString("geo_location")
												.equals("")) {
											if (object_array.getString(
													"geo_location").contains(
													",")) {
												// Only exactly two parts are used. "12.5,77.6" gives
												// latitude 12.5 and longitude 77.6, but "1,2,3" has
												// three parts, so both stay "0" and the item is
												// skipped. An empty part such as ",77.6" also
												// becomes "0".
												String[] addArray = object_array
														.optString(
																"geo_location")
														.split(",");
												String latitude = "0";
												String longtitude = "0";
												if (addArray.length == 2) {
													latitude = addArray[0];
													longtitude = addArray[1];
												}
												if (latitude.equals("")) {
													latitude = "0";
												}
												if (longtitude.equals("")) {
													longtitude = "0";
												}
												// Dividing by 1.60934, the number of kilometres in a
												// mile, turns the distance into the value labelled
												// Miles: 16.0934 becomes 10.0. Double.parseDouble
												// throws NumberFormatException on non-numeric text,
												// which the JSONException catch does not handle.
												double dist = (Constant
														.getDistance(
																gps.getLatitude(),
																gps.getLongitude(),
																Double.parseDouble(latitude),
																Double.parseDouble(longtitude)) / 1.60934);

												// "##.##" keeps at most two decimals and drops
												// trailing zeros: 3.14159 shows as "3.14", and 10.0
												// as "10".
												DecimalFormat decimalFormat = new DecimalFormat(
														"##.##");
												category.milesDistance = decimalFormat
														.format(dist)
														+ " Miles";
												category.latitude = latitude;
												category.longtitude = longtitude;
											} else {
												category.milesDistance = "0";
												category.latitude = "0";
												category.longtitude = "0";
											}
										} else {
											category.milesDistance = "0";
											category.latitude = "0";
											category.longtitude = "0";
										}
									} else {
										category.milesDistance = "0";
										category.latitude = "0";
										category.longtitude = "0";
									}
									// Items whose latitude and longitude are both the literal "0"
									// have no usable position and go into neither list. A value of
									// "0.0" is not equal to "0", so such an item is kept.
									if (!(category.latitude.equals("0") && category.longtitude
											.equals("0"))) {
										businesslist.add(category);
										tempList.add(category);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Marks the no-connection case for onPostExecute.
					flag = 1;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// After the dismiss above the dialog is no longer showing, so this branch runs each
			// time the task finishes.
			if (!dialog.isShowing()) {
				// A non-empty result replaces the adapter's data. An empty one shows the
				// connection dialog if flag is 1, otherwise the empty-list text.
				if (businesslist.size() > 0) {
					adapter.set_items(businesslist);
				} else {
					if (flag == 1) {
						new Webservices().showdailog("Check Internet Connection",
								getActivity());
					} else {
						text_empty.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Attaches the filter watcher, which filters on each text change from then on. Clearing the
	 * box through btnClear also passes through it.
	 */
	private void Search_business() {
		edit_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Matching is a case-insensitive prefix test on company_name against businesslist,
				// so results follow server order whatever sort is active. Typing "ca" matches
				// "Cafe One" but not "Blue Cafe".
				search_array = new ArrayList<Category>();
				if (edit_search.getText().toString().length() > 0) {
					for (Category category : businesslist) {
						if (category.company_name.toLowerCase().startsWith(
								String.valueOf(s).toLowerCase())) {
							search_array.add(category);
						}
					}
					// Both branches hand the results to the adapter, so an empty match clears the
					// rows and shows the empty-list text.
					if (search_array.size() > 0) {
						adapter.set_items(search_array);
						text_empty.setVisibility(View.GONE);
					} else {
						text_empty.setVisibility(View.VISIBLE);
						adapter.set_items(search_array);
					}
				} else {
					// Empty text restores the full server-ordered list.
					text_empty.setVisibility(View.GONE);
					adapter.set_items(businesslist);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Adapts a list of Category objects to rows. Its businesslist field hides the fragment's
	 * static one, and set_items swaps in the given list object itself without copying it, so later
	 * changes to that list show after the next notify.
	 */
	class Mybusinessadapter extends BaseAdapter {
		Context con;
		ArrayList<Category> businesslist = new ArrayList<Category>();
		ImageLoader loader;
		LayoutInflater inflater;

		public Mybusinessadapter(Context context, ArrayList<Category> businesslist) {
			super();
			this.con = context;
			this.businesslist = businesslist;
			loader = new ImageLoader(getActivity());
		}

		void set_items(ArrayList<Category> mylist) {
			this.businesslist = mylist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return businesslist.size();
		}

		@Override
		public Object getItem(int pos) {
			return businesslist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Row views are recycled. The ViewHolder saves repeating findViewById for a reused
			// row.
			if (view == null) {
				inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.business_list_item, parent,
						false);
				viewHolder = new ViewHolder();
				viewHolder.text_cmpname = (TextView) view
						.findViewById(R.id.businessName);
				viewHolder.text_bcategory = (TextView) view
						.findViewById(R.id.businessCat);
				viewHolder.img_user = (ImageView) view
						.findViewById(R.id.imageLogoBusiness);
				viewHolder.milesDistance = (TextView) view
						.findViewById(R.id.milesDistence);
				viewHolder.city = (TextView) view.findViewById(R.id.businessCity);
				viewHolder.ratingText = (TextView) view
						.findViewById(R.id.businessRatingText);
				viewHolder.likeText = (TextView) view
						.findViewById(R.id.businessLikeText);
				viewHolder.ratingStar = (RatingBar) view
						.findViewById(R.id.businessItemRating);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			// Listeners are set again on each bind, so a recycled row acts on its current pos and
			// not the one it was first made for.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					// Recommended mode is passed on to the profile screen as a flag. user_id is
					// sent empty.
					if (getArguments().containsKey("business_id")) {
						bundle.putString("recomandationflag",
								"recomandationflag");
					}

					bundle.putString("business_id",
							businesslist.get(pos).business_id);
					bundle.putString("user_id", "");
					Fragment fragment = new Profile_activity();
					fragment.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			viewHolder.text_cmpname.setText(businesslist.get(pos).company_name);
			viewHolder.text_bcategory
					.setText(businesslist.get(pos).category_name);
			// A non-empty new_business_image is loaded as is. Otherwise the user image name is
			// joined to the user-images base URL. Both use profile_img_01 as the placeholder.
			if (businesslist.get(pos).new_business_image != null
					&& businesslist.get(pos).new_business_image.length() > 0) {
				loader.DisplayImage(businesslist.get(pos).new_business_image,
						getActivity(), viewHolder.img_user,
						new ProgressBar(getActivity()),
						R.drawable.profile_img_01);
			} else {
				loader.DisplayImage(Urlclass.Userimages_url
						+ businesslist.get(pos).business_image, getActivity(),
						viewHolder.img_user, new ProgressBar(getActivity()),
						R.drawable.profile_img_01);
			}
			viewHolder.milesDistance.setText(businesslist.get(pos).milesDistance);
			if (businesslist.get(pos).business_cityname.length() > 0) {
				// A recycled row may have hidden the city for an earlier business.
				viewHolder.city.setVisibility(View.VISIBLE);
				viewHolder.city.setText(businesslist.get(pos).business_cityname);
			} else {
				viewHolder.city.setVisibility(View.GONE);
			}
			viewHolder.ratingText.setText(businesslist.get(pos).ratings);
			viewHolder.likeText.setText(businesslist.get(pos).likes);
			// Tapping the like count sends a like, which reloads the list on success.
			viewHolder.likeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					likeMethod(businesslist.get(pos).business_id);

				}
			});

			// ratings defaults to "0.0" during parsing, so this parse has a number to read when
			// the server sent no rating.
			viewHolder.ratingStar.setRating(Float
					.parseFloat(businesslist.get(pos).ratings));

			// Called when people interact, and rating is changed by the user.
			final ViewHolder holder = viewHolder;
			viewHolder.ratingStar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The star count comes from where the finger lifts. With a width of 200 and x
					// of 130, starsf is 3.25, which becomes (int) 3 + 1 = 4 stars. x of 0 gives 1
					// star, and any x past the bar's width is clamped to 5.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float touchPositionX = event.getX();
						float width = holder.ratingStar.getWidth();
						float starsf = (touchPositionX / width) * 5.0f;
						int starsi = Math.min(5, Math.max(1, (int) starsf + 1));
						holder.ratingStar.setRating(starsi);

						String Rat = String.valueOf(starsi);
						ratingMethod(businesslist.get(pos).business_id, Rat);
						v.setPressed(false);
					}

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setPressed(true);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						v.setPressed(false);

					}
					// Returning true consumes every touch, so the RatingBar never changes its own
					// value. The only rating shown is the one set and sent above.
					return true;
				}
			});
			return view;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnClear:
			Hide_keyboard();
			// Setting empty text fires the search watcher, if it is attached, which restores the
			// full list.
			edit_search.setText("");
			break;

		case R.id.sortRating:
			sortByRating();
			break;

		case R.id.sortLike:
			sortByLike();
			break;

		case R.id.sortCity:
			sortByCity();
			break;
		}
	}

	private void Hide_keyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);

	}

	/**
	 * Fills the shared likeList with the like request, using the device id from TelephonyManager,
	 * then starts the task that posts it.
	 */
	public void likeMethod(String business_id) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_business"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("business_id", business_id));
		new callLikeWebservice().execute();
	}

	/**
	 * Builds the same kind of request as likeMethod but with method business_rating and the chosen
	 * star count as text, for example "4".
	 */
	public void ratingMethod(String business_id, String rating) {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "business_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("business_id", business_id));
		likeList.add(new BasicNameValuePair("rating", rating));
		new callRatingWebservice().execute();
	}

	/**
	 * Posts likeList to NEW_WS_URL. A non-cancelable dialog blocks input until the reply arrives.
	 */
	private class callLikeWebservice extends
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
		protected String doInBackground(Void... params) {
			ServiceHandler jsonParser = new ServiceHandler();
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			super.onPostExecute(jsonResult);
			pd.dismiss();
			if (jsonResult != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonResult);
					String error = jsonObj.optString("error");
					// optString gives "" for a missing key, so a reply without "error" counts as
					// success. The list is then reloaded with the same arguments setUiUpdate used,
					// to show the new count.
					if (error.equals("")) {
						if (getArguments().containsKey("business_id")) {
							new Businessbycatid(true).execute(getArguments()
									.getString("category_id"), getArguments()
									.getString("business_id"));
						} else if (getArguments().containsKey("category_id")) {
							new Businessbycatid(false).execute(getArguments()
									.getString("category_id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same flow as callLikeWebservice, posting the rating request that ratingMethod left in
	 * likeList.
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
		protected String doInBackground(Void... params) {
			ServiceHandler jsonParser = new ServiceHandler();
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String jsonResult) {
			super.onPostExecute(jsonResult);
			pd.dismiss();
			if (jsonResult != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonResult);
					String error = jsonObj.optString("error");
					// A success reloads the list the same way as after a like, so the new rating
					// shows.
					if (error.equals("")) {
						if (getArguments().containsKey("business_id")) {
							new Businessbycatid(true).execute(getArguments()
									.getString("category_id"), getArguments()
									.getString("business_id"));
						} else if (getArguments().containsKey("category_id")) {
							new Businessbycatid(false).execute(getArguments()
									.getString("category_id"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * NOTE: sort by like descending order
	 */
	private void sortByLike() {
		// The first press with a non-empty list turns this sort on, turns the other two off and
		// shows tempList sorted. A second press shows businesslist again in server order. With an
		// empty list, the first press changes nothing.
		if (!sortLikeBool) {
			if (businesslist.size() > 0) {
				sortLikeBool = true;
				sortRatingBool = false;
				sortCityBool = false;
				sortLike.setSelected(true);
				sortCity.setSelected(false);
				sortRating.setSelected(false);
				Collections.sort(tempList,
						Collections.reverseOrder(new Comparator<Category>() {
							@Override
							public int compare(Category s1, Category s2) {
								// Likes are compared as numbers, so 100 comes before 10 and 9.
								return Integer.valueOf(s1.likes).compareTo(Integer.valueOf(s2.likes));
							}
						}));
				// A new adapter is installed instead of calling set_items, so the list view
				// rebinds from the top with tempList.
				adapter = new Mybusinessadapter(getActivity(), tempList);
				listView.setAdapter(adapter);
			}
		} else {
			sortLike.setSelected(false);
			sortLikeBool = false;
			adapter = new Mybusinessadapter(getActivity(), businesslist);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * NOTE: sort by rating descending order
	 */
	private void sortByRating() {
		if (!sortRatingBool) {
			if (businesslist.size() > 0) {
				sortRatingBool = true;
				sortLikeBool = false;
				sortCityBool = false;
				sortLike.setSelected(false);
				sortCity.setSelected(false);
				sortRating.setSelected(true);
				// Ratings are compared as text in reverse order, so "4.5" comes before "4.0" and
				// "3.0".
				Collections.sort(tempList,
						Collections.reverseOrder(new Comparator<Category>() {
							@Override
							public int compare(Category s1, Category s2) {
								return s1.ratings.compareTo(s2.ratings);
							}
						}));
				adapter = new Mybusinessadapter(getActivity(), tempList);
				listView.setAdapter(adapter);
			}
		} else {
			sortRating.setSelected(false);
			sortRatingBool = false;
			adapter = new Mybusinessadapter(getActivity(), businesslist);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * NOTE: sort by city ascending order
	 */
	private void sortByCity() {
		// Toggles an ascending sort by city, with the same flag and button handling as sortByLike.
		if (!sortCityBool) {
			if (businesslist.size() > 0) {
				sortCityBool = true;
				sortRatingBool = false;
				sortLikeBool = false;
				sortLike.setSelected(false);
				sortCity.setSelected(true);
				sortRating.setSelected(false);
				// String.compareTo is case-sensitive and puts the empty string first, so the order
				// runs "" then "Austin" then "boston". Businesses with no city end up at the top.
				Collections.sort(tempList, new Comparator<Category>() {
					public int compare(Category s1, Category s2) {
						return s1.business_cityname
								.compareTo(s2.business_cityname);
					}
				});
				adapter = new Mybusinessadapter(getActivity(), tempList);
				listView.setAdapter(adapter);
			}
		} else {
			sortCity.setSelected(false);
			sortCityBool = false;
			adapter = new Mybusinessadapter(getActivity(), businesslist);
			listView.setAdapter(adapter);
		}
	}

	/**
	 * Caches a row's child views in its tag, so getView can reuse a recycled row without looking
	 * them up again.
	 */
	private class ViewHolder {
		TextView text_cmpname, text_bcategory, milesDistance, likeText, city,
				ratingText;
		ImageView img_user;
		RatingBar ratingStar;
	}
}
