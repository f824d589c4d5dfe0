/*
 * Shows the device's favorite businesses as a searchable list, fetched from a web service keyed by
 * the phone's device ID. onCreateView builds the views, then onActivityCreated attaches an empty
 * adapter and starts FavBusinessList; its background step parses the JSON into the static
 * businesslist, and its UI step hands that list to Mybusinessadapter. Typing in the search box
 * swaps in a prefix-filtered list through set_items, and clearing the box restores the full one.
 * Like, rating and delete taps fill the shared likeList field and start a task that posts it, and
 * a parsed reply with an empty error string reloads the whole list.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the search clear button; list rows and their child views get
 * their own anonymous listeners.
 */
public class FavBusinesses extends Fragment implements OnClickListener{
	
	private View  view;
	private ListView listView;
	/**
	 * Static, so it outlives any one fragment instance; the search watcher filters from it, and
	 * FavBusinessList replaces it with a fresh list on every fetch.
	 */
	static ArrayList<Category> businesslist= new ArrayList<Category>();
	/**
	 * Filled in step with businesslist, entry for entry, during each fetch.
	 */
	static ArrayList<Category> tempList= new ArrayList<Category>();
	
	Mybusinessadapter adapter;
	TextView textEmpty;
	GPSTracker gps=null;
	/**
	 * Request parameters for the next like, rating or delete call; the method that fills it then
	 * starts the task that posts it, so it must be set before execute.
	 */
	List<NameValuePair> likeList=null;
	
	//Search bar
		EditText edit_search;
		private ImageButton img_clear;
		/**
		 * Rebuilt from scratch on every change to the search text.
		 */
		ArrayList<Category> search_array;
		RelativeLayout searchLayout;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.favorite_gallery_activity, container,
				false);
		
		// The list task reads gps as soon as it starts, so the tracker comes first.
		gps=new GPSTracker(getActivity());
		setUIUpdate();
		setActionbar();
		

		
		return view;
	}

	
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) @SuppressWarnings("deprecation")
	private void setActionbar() {

    	// Inflated without a parent because the action bar takes it as its custom view.
    	View v =  getActivity().getLayoutInflater().inflate(R.layout.custom_actionbar, null);

    	ImageView image= (ImageView) v.findViewById(R.id.custom_img_action);
    	TextView text_str=(TextView) v.findViewById(R.id.text_action);
    	text_str.setVisibility(View.VISIBLE);
    	text_str.setText("Favorite Businesses");
    	
    	ActionBar bar = getActivity().getActionBar();

    	bar.setDisplayShowTitleEnabled(true);
    	bar.setHomeButtonEnabled(true);
    	bar.setDisplayHomeAsUpEnabled(true);
    	
    	bar.setCustomView(v);
    	// The custom view set above is only drawn once this flag is on.
    	bar.setDisplayShowCustomEnabled(true);
    	
		image.setImageResource(R.drawable.logo_image);
		
	}

	private void setUIUpdate() {
		
		searchLayout=(RelativeLayout) view.findViewById(R.id.searchLayout);
		searchLayout.setVisibility(View.VISIBLE);
		
		textEmpty=(TextView) view.findViewById(R.id.text_empty);
		listView=(ListView) view.findViewById(R.id.favList);
		
		//Search Bar
				img_clear=(ImageButton) view.findViewById(R.id.btnClear);
				img_clear.setOnClickListener(this);
				edit_search=(EditText) view.findViewById(R.id.searchEdt);
				edit_search.setText("");
				edit_search.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						// The filter watcher is attached from the first touch only. Returning
						// false lets the EditText still take focus and place the cursor.
						Search_business();
						edit_search.setOnTouchListener(null);
						return false;
					}
				});
	}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			
			// onActivityCreated runs after onCreateView, so the adapter starts on this new empty
			// list. The fetch started below, once the list is reset, supplies the real list later
			// through set_items.
			businesslist=new ArrayList<Category>();
			adapter=new Mybusinessadapter(getActivity(), businesslist);
			listView.setAdapter(adapter);
			
			// The list was emptied just above, so this always takes the else branch: the search
			// bar hides and the empty text shows until the fetch finishes.
			if (businesslist.size()>0) {
				searchLayout.setVisibility(View.VISIBLE);
				textEmpty.setVisibility(View.GONE);
			}else {
				searchLayout.setVisibility(View.GONE);
				textEmpty.setVisibility(View.VISIBLE);
			}
			// Results arrive in onPostExecute, which makes this visibility choice again with the
			// loaded list.
			new FavBusinessList().execute();
		}
		
		
		//Filter the list by company name as the search text changes
		private void Search_business() {
			//Search Text
			edit_search.addTextChangedListener(new TextWatcher() {
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					// Fresh list each time, so earlier matches never carry over to the next
					// keystroke.
					search_array=new ArrayList<Category>();
					
					if (edit_search.getText().toString().length()> 0) {
						for (Category name : businesslist) {
							
							// Prefix match that ignores case: "pi" keeps "Pine Cafe" but not
							// "Alpine". Here businesslist is the fragment's full static list, not
							// the adapter's possibly filtered one, so each keystroke filters the
							// complete set.
							if (name.company_name.toLowerCase().startsWith(String.valueOf(s).toLowerCase())) {
								
								search_array.add(name);
							}
						}

						// From here on the adapter points at search_array, so row positions index
						// the filtered list until the text is emptied.
						adapter.set_items(search_array);
						
					}else {
						adapter.set_items(businesslist);
					}
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				public void afterTextChanged(Editable s) {
					
				}
			});
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnClear:
				
				Hide_keyboard();
				// Emptying the text fires the watcher, once it is attached, and the watcher puts
				// the full list back.
				edit_search.setText("");
				
				break;

			default:
				break;
			}
			
		}

		//Hide keyboard
		private void Hide_keyboard() {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
			
		}
	
		//Like method
		public void likeMethod(String contentId){
			// getDeviceId needs the phone-state permission; the ID tells the server which device
			// is liking.
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			likeList=new ArrayList<NameValuePair>();
			likeList.add(new BasicNameValuePair("method_name","like_business"));
			likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
			likeList.add(new BasicNameValuePair("business_id", contentId));
			new callLikeWebservice().execute();
		}
		
		//Rating method
		public void ratingMethod(String contentId,String rating){
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			likeList=new ArrayList<NameValuePair>();
			likeList.add(new BasicNameValuePair("method_name","business_rating"));
			likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
			likeList.add(new BasicNameValuePair("business_id", contentId));
			likeList.add(new BasicNameValuePair("rating", rating));
			new callRatingWebservice().execute();
		}
		
		//Dlt Favorite method
		private void dltFavoriteMethod(String fav_id,String bussiness_id){
			// The delete call sends no device ID; the favorite is identified by fav_id and the
			// business ID.
			likeList=new ArrayList<NameValuePair>();
			likeList.add(new BasicNameValuePair("method_name", "delete_fav"));
			likeList.add(new BasicNameValuePair("fav_id", fav_id));
			likeList.add(new BasicNameValuePair("businessID", bussiness_id));
			new callFavoriteWebservice().execute();
		}

	/************* Business List ************/

	private class FavBusinessList extends AsyncTask<String, ArrayList<Category>, Void> {
		
		/**
		 * Built when the task object is created, so each new FavBusinessList() must be made on the
		 * UI thread.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	        
			if(!dialog.isShowing()) {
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
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("deviceUDID", deviceId));
			param.add(new BasicNameValuePair("method_name", "list_fav_business"));
			param.add(new BasicNameValuePair("type", "1"));
			param.add(new BasicNameValuePair("mark_fav", "true"));

			// Without a connection the lists keep their previous contents, and the alert is posted
			// to the UI thread because doInBackground cannot touch views.
			if (new Webservices().CheckInternet(getActivity())) {

				ServiceHandler serviceHandler = new ServiceHandler();
				String response = serviceHandler.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, param);

				// Fresh lists are assigned here, but the adapter keeps its older reference until
				// onPostExecute calls set_items, so the rows on screen are not changed from this
				// thread.
				businesslist = new ArrayList<Category>();
				tempList= new ArrayList<Category>();
				
				try {

					// Expects {"result":{"list_fav_business":[...]}}; a missing key throws
					// JSONException, which is caught below and leaves the lists empty or holding
					// only the entries parsed before the failure.
					JSONObject object = new JSONObject(response);
					JSONObject object_business = object.getJSONObject("result");
					JSONArray array_business = object_business.getJSONArray("list_fav_business");

					if (array_business.length() > 0) {
						for (int i = 0; i < array_business.length(); i++) {
							Category category = new Category();
							JSONObject object_array = array_business.getJSONObject(i);
							
							// Each field is copied only when present. City, likes and rating
							// instead get "", "0" and "0.0" when absent, so the adapter can safely
							// call length() and parseFloat on them.
							if (object_array.has("recommend_id")) {
								category.recommend_id = object_array.getString("recommend_id");
							}
							if (object_array.has("category_name")) {
								category.category_name = object_array.getString("category_name");
							}
							if (object_array.has("company_name")) {
								category.company_name = object_array.getString("company_name");
							}
							if (object_array.has("business_id")) {
								category.business_id = object_array.getString("business_id");
							}
							// The row's own id becomes fav_id, which the delete call sends back.
							if (object_array.has("id")) {
								category.fav_id = object_array.getString("id");
							}
							// user_image is stored as business_image and business_image as
							// new_business_image; the adapter prefers the latter when it is
							// non-empty.
							if (object_array.has("user_image")) {
								category.business_image = object_array.getString("user_image");
							}
							if (object_array.has("business_image")) {
								category.new_business_image = object_array.getString("business_image");
							}
							if (object_array.has("url_link")) {
								category.business_url = object_array.getString("url_link");
							}
							if (object_array.has("address")) {
								category.business_address = object_array.getString("address");
							}
							if (object_array.has("first_name")) {
								category.fristname = object_array.getString("first_name");
							}
							if (object_array.has("last_name")) {
								category.business_lastname = object_array.getString("last_name");
							}
							if (object_array.has("city")) {
								category.business_cityname = object_array.getString("city");
							}else {
								category.business_cityname="";
							}
							if (object_array.has("state_name")) {
								category.business_statename = object_array.getString("state_name");
							}
							if (object_array.has("contact_no")) {
								category.business_contactno = object_array.getString("contact_no");
							}
							if (object_array.has("zipcode")) {
								category.business_zipcode = object_array.getString("zipcode");
							}
							if (object_array.has("like_count")) {
								category.likes= object_array.getString("like_count");
							}else {
								category.likes="0";
							}
							
							if (object_array.has("rating")) {
								category.ratings= object_array.getString("rating");
							}else {
								category.ratings="0.0";
							}
							
							if (object_array.has("geo_location")
									&& !object_array.getString("geo_location").equals("")	
									&& object_array.getString("geo_location").contains(",")) {
								
								// "40.7,-74.0" splits into two parts. Three or more parts, or
								// "40.7," (split drops the trailing empty part, leaving one), keep
								// both values at "0".
								String[] addArray = object_array.optString("geo_location").split(",");
								String latitude = "0";
								String longtitude = "0";
								if (addArray.length == 2) {
									latitude = addArray[0];
									longtitude = addArray[1];
								}
								// ",-74.0" yields an empty first part, which is replaced with "0"
								// so parseDouble accepts it.
								if (latitude.equals("")) {
									latitude ="0";
								}
								if (longtitude.equals("")) {
									longtitude ="0";
								}
								// gps supplies the device position; the division below treats
								// getDistance's result as kilometres.
								double miles = Constant.getDistance(gps.getLatitude(),
										gps.getLongitude(), Double.parseDouble(latitude),
										Double.parseDouble(longtitude));
								
								// For example, 5 becomes 3.10686..., which the ##.## pattern
								// formats as "3.11", giving "3.11 Miles".
								double oneMileDist=miles/1.60934;

								DecimalFormat df=new DecimalFormat("##.##");
								category.milesDistance=df.format(oneMileDist)+" Miles";
								
								category.latitude = latitude;
								category.longtitude = longtitude;
							}else {
								
								category.milesDistance="0";
								
								category.latitude ="0";
								category.longtitude ="0";
							}
							 
							// Entries whose coordinates are both exactly "0" are dropped, so
							// businesses without a usable geo_location never reach the list.
							if (!category.latitude.equals("0") || !category.longtitude.equals("0")) {
								businesslist.add(category);
								tempList.add(category);
							}
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						new Webservices().showdailog("Check internet connection",getActivity());

					}
				});

			}

			return null;
		}

		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A cancelled load is replaced by a new one rather than leaving the list unfilled.
			new FavBusinessList().execute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (dialog.isShowing() && dialog!=null) {
				dialog.dismiss();
			}
			
			// dismiss has just run, so this normally passes. The adapter then switches to the new
			// full list, which also drops any search filter still typed in the box.
			if (!dialog.isShowing() ) {
				
				adapter.set_items(businesslist);
			}
			
			if (businesslist.size()>0) {
				
				searchLayout.setVisibility(View.VISIBLE);
				textEmpty.setVisibility(View.GONE);
			}else {
				searchLayout.setVisibility(View.GONE);
				textEmpty.setVisibility(View.VISIBLE);
			}

		}

	}

	/************* Adapter Created ************/

	class Mybusinessadapter extends BaseAdapter {
		/**
		 * Shadows the fragment's static list. Inside this adapter, businesslist means whichever
		 * list set_items last supplied, full or filtered.
		 */
		ArrayList<Category> businesslist = new ArrayList<Category>();
		LayoutInflater inflater;
		Context con;
		ImageLoader loader;

		public Mybusinessadapter(Context business_activity, ArrayList<Category> businesslist) {
			
			this.con = business_activity;
			this.businesslist = businesslist;
			// Uses the fragment's activity rather than con.
			loader = new ImageLoader(getActivity());

		}

		// for filter Bussiness
		void set_items(ArrayList<Category> mylist) {
			// Keeps the caller's list by reference, not a copy, then asks the ListView to redraw.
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
			// The row position doubles as its id; no stable ids are offered.
			return pos;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {

			final ViewHolder viewHolder;

			// Inflation and child lookups happen only for new rows; a recycled row carries its
			// ViewHolder in its tag.
			if (view == null) {

				inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fav_business_list_item, parent, false);
				viewHolder = new ViewHolder();


				viewHolder.text_cmpname=(TextView) view.findViewById(R.id.businessName);
				viewHolder.text_bcategory=(TextView) view.findViewById(R.id.businessCat);
				viewHolder.img_user=(ImageView) view.findViewById(R.id.imageLogoBusiness);
				viewHolder.milesDistance=(TextView) view.findViewById(R.id.milesDistence);
				viewHolder.city=(TextView) view.findViewById(R.id.businessCity);
				viewHolder.date=(TextView) view.findViewById(R.id.businessSavedDate);
				viewHolder.ratingText=(TextView) view.findViewById(R.id.businessRatingText);
				viewHolder.likeText=(TextView) view.findViewById(R.id.businessLikeText);
				viewHolder.ratingStar=(RatingBar) view.findViewById(R.id.businessItemRating);
				
				viewHolder.dltBtn=(ImageButton) view.findViewById(R.id.businessListDelete);
				
				view.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Listeners are set again on every bind because a recycled row may now show a
			// different pos. Each handler reads the adapter's current list, so pos stays correct
			// for filtered results too.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					
					Bundle bundle=new Bundle();
					bundle.putString("business_id", businesslist.get(pos).business_id);
					bundle.putString("user_id","");
					
					// The profile screen gets the business ID and an empty user_id.
					Fragment fragment = new Profile_activity();
					fragment.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, fragment);
					// On the back stack, so Back returns to this list.
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			
			viewHolder.text_cmpname.setText(businesslist.get(pos).company_name);
			viewHolder.date.setText("");
			viewHolder.text_bcategory.setText(businesslist.get(pos).category_name);
			// A non-empty new_business_image is used as a full URL; otherwise business_image is
			// appended to Urlclass.Userimages_url.
			if (businesslist.get(pos).new_business_image!=null&&businesslist.get(pos).new_business_image.length()>0) {
				
				loader.DisplayImage(businesslist.get(pos).new_business_image, getActivity(),	viewHolder.img_user,new ProgressBar(getActivity()),R.drawable.profile_img_01);
				
			} else {
				loader.DisplayImage(Urlclass.Userimages_url+ businesslist.get(pos).business_image, getActivity(),
						viewHolder.img_user,	new ProgressBar(getActivity()), R.drawable.profile_img_01);
			}
			viewHolder.milesDistance.setText(businesslist.get(pos).milesDistance);
			
			//For Set Location of business (City Name)
			if (businesslist.get(pos).business_cityname.length()>0) {
				viewHolder.city.setVisibility(View.VISIBLE);
				viewHolder.city.setText(businesslist.get(pos).business_cityname);
			}else {
				viewHolder.city.setVisibility(View.GONE);
			}
			viewHolder.ratingText.setText(businesslist.get(pos).ratings);
			viewHolder.likeText.setText(businesslist.get(pos).likes);
			
			viewHolder.likeText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					likeMethod(businesslist.get(pos).business_id);
				}
			});
			
			viewHolder.dltBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Sends both IDs so dltFavoriteMethod can build the delete request.
					dltFavoriteMethod(businesslist.get(pos).fav_id,businesslist.get(pos).business_id);
				}
			});
			// A missing rating was stored as "0.0", which shows zero stars.
			viewHolder.ratingStar.setRating(Float.parseFloat(businesslist.get(pos).ratings));
			
			// Returning true consumes every touch, so the bar's own drag handling never runs; the
			// star count comes only from where the finger lifts.
			viewHolder.ratingStar.setOnTouchListener(new View.OnTouchListener() {
				int stars;
				public boolean onTouch(View v, MotionEvent event) {
					  if(event.getAction() == MotionEvent.ACTION_UP) {
						  
					        float touchPositionX = event.getX();
					        float width = viewHolder.ratingStar.getWidth();
					        // With a width of 200 and a lift at x = 90, 90/200*5 = 2.25, giving
					        // (int)2 + 1 = 3 stars. A lift at x = 200 gives 6, which is clamped to
					        // 5, and any x below zero is clamped to 1.
					        float starsf = (touchPositionX / width) * 5.0f;
					        stars = Math.min(5, Math.max(1, (int) starsf + 1));
					        
					        viewHolder.ratingStar.setRating(stars);
					        	
					        String Rat=String.valueOf(stars);
					        // The new star count goes to the server at once, and a successful
					        // reply reloads the list.
					        ratingMethod(businesslist.get(pos).business_id,Rat);
					        v.setPressed(false);
					    }
					    // The pressed state is set by hand because the listener consumes the
					    // events that would normally set it.
					    if(event.getAction() == MotionEvent.ACTION_DOWN) {  
					        v.setPressed(true);
					    }
					     
					    if(event.getAction() == MotionEvent.ACTION_CANCEL) {  
					        v.setPressed(false);
					    }
					     
					     return true;
					}
			});
			return view;
		}

	}

	private class ViewHolder {

		TextView text_cmpname,text_bcategory;
		TextView likeText,ratingText;
		ImageView img_user;
		ImageButton dltBtn;
		TextView milesDistance,date,city;
		RatingBar ratingStar;

	}
	
	/**********	Like Web Service 	**********/
	
	private class callLikeWebservice extends AsyncTask<Void, String, String>{

		/**
		 * Not cancelable, so the screen stays blocked until the reply arrives.
		 */
		ProgressDialog pd=new ProgressDialog(getActivity());
		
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
			// Posts whatever likeMethod last put in likeList.
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			// A null reply is ignored, and the list stays as it was.
			if(result != null){
				try {
					
					JSONObject object = new JSONObject(result);
					// optString returns "" for a missing key, so success means the error key is
					// absent or empty; the reload then shows the updated like count.
					if(object.optString("error").equals("")){
						
						new FavBusinessList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**********	Rating Web Service 	**********/
	
	private class callRatingWebservice extends AsyncTask<Void, String, String>{

		ProgressDialog pd=new ProgressDialog(getActivity());
		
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
			// Posts the parameters ratingMethod last put in likeList.
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(result != null){
				try {
					
					JSONObject object = new JSONObject(result);
					// On success the reload shows the server's updated rating in place of the
					// value set locally.
					if(object.optString("error").equals("")){
						
						new FavBusinessList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**********	Favorite Web Service 	**********/
	
	private class callFavoriteWebservice extends AsyncTask<Void, String, String>{

		ProgressDialog pd=new ProgressDialog(getActivity());
		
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
			// Posts the parameters dltFavoriteMethod last put in likeList.
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(result != null)
			{	
				try {
					JSONObject object = new JSONObject(result);
					if(object.optString("error").equals(""))
					{
						// Reloading is what removes the deleted favorite from the screen; nothing
						// is removed from the list locally.
						new FavBusinessList().execute();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
