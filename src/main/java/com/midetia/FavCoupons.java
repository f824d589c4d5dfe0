/*
 * Loads this device's favorite coupons from a web service into a list, and lets each row be liked,
 * rated, deleted or opened in a viewer fragment. onCreateView inflates the layout, finds the list,
 * starts the FavCouponList task and sets up the action bar. That task posts a list_fav_content
 * request keyed by the device id, parses the reply into the static category_array, and then binds
 * the adapter and shows or hides the empty-state text. Like, rating and delete each fill the
 * shared likeList field and run their own task, which posts it; when the reply's error value is
 * absent or empty, the list is fetched again.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.common.Category;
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

public class FavCoupons extends Fragment {
	
	private ListView listView;
	private View view;
	/**
	 * Static, so it is shared across instances of this fragment. It is replaced with a new list
	 * only when a fetch finds a connection, so after a failed connection check the previously
	 * loaded list is shown again.
	 */
	static ArrayList<Category>category_array;
	/**
	 * Holds the parameters of the latest like, rating or delete request. Each of those methods
	 * replaces it before starting its task, and the task reads it later in doInBackground.
	 */
	List<NameValuePair>likeList=null;

	private Dialog dialogfullimage;
	
	TextView textEmpty;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment manager; the field is needed by
		// setUIUpdate, so it must be set first.
		view=inflater.inflate(R.layout.favorite_coupon_activity, container,false);

		setUIUpdate();
		setActionbar();

		return view;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar(){
		// Inflated with no parent because the action bar hosts it through setCustomView below.
		View actionbarView1 = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);

		ImageView image=(ImageView) actionbarView1.findViewById(R.id.custom_img_action);
		TextView text_str=(TextView)actionbarView1.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("Favorite Coupons");

		// getActionBar is the platform action bar and can be null if the activity's theme has
		// none; setHomeButtonEnabled needs API 14, hence the TargetApi annotation.
		ActionBar bar=getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(actionbarView1);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);

	}

	private void setUIUpdate(){
		listView=(ListView)view.findViewById(R.id.favList);
		textEmpty=(TextView)view.findViewById(R.id.text_empty);
		// The adapter is attached only when this background load finishes.
		new FavCouponList().execute();
	}

	private class FavCouponList extends AsyncTask<String, ArrayList<Category>, Void>{
		/**
		 * Built when the task is constructed, so the fragment must already be attached to an
		 * activity.
		 */
		ProgressDialog dialog=new ProgressDialog(getActivity());
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!dialog.isShowing()){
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
			// The device id is the only user key sent here and in the like and rating requests.
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			String deviceid = tm.getDeviceId();
			List<NameValuePair> param=new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("method_name", "list_fav_content"));
			param.add(new BasicNameValuePair("deviceUDID", deviceid));
			param.add(new BasicNameValuePair("contentType","C"));
			// On no connection, category_array is left as it was, and the alert is posted to the
			// UI thread because this method runs off it.
			if(new Webservices().CheckInternet(getActivity())){
				ServiceHandler serviceHandler=new ServiceHandler();
				String response=serviceHandler.makeServiceCall(Urlclass.NEW_WS_URL, ServiceHandler.POST, param);
				// A fresh list is created before parsing, so a JSONException partway through the
				// loop keeps the entries parsed so far.
				category_array = new ArrayList<Category>();
				try {
					JSONObject jsonObj=new JSONObject(response);
					// If result or list_fav_content is missing, getJSONObject or getJSONArray
					// throws, the outer catch runs, and the list stays empty.
					JSONArray js_array=jsonObj.getJSONObject("result").getJSONArray("list_fav_content");
					Log.e("fav coupen",""+js_array);

					if (js_array != null) {

						try {
							// Newest favorites first
							for (int j = js_array.length()-1; j>=0; j--) {
								Category category = new Category();
								JSONObject obj_coupan = js_array.getJSONObject(j);
								// optString gives an empty value when the key is missing, matching
								// the explicit has checks used for the other fields.
								category.User_link = (obj_coupan.optString("user_url"));
								if(obj_coupan.has("content_name")){
									category.coupan_name = (obj_coupan.getString("content_name"));
								}else{
									category.coupan_name = "";
								}
								if(obj_coupan.has("content_desc")){
									category.coupan_desc = (obj_coupan.getString("content_desc"));
								}else{
									category.coupan_desc = "";
								}
								if(obj_coupan.has("content_coupons")){
									category.coupan_image = (obj_coupan.getString("content_coupons"));
								}else{
									category.coupan_image = "";
								}
								if(obj_coupan.has("content_id")){
									category.content_id = (obj_coupan.getString("content_id"));
								}else{
									category.content_id = "";
								}
								if(obj_coupan.has("id")){
									category.fav_id = (obj_coupan.getString("id"));
								}else{
									category.fav_id = "";
								}
								if(obj_coupan.has("rating")){
									category.ratings = (obj_coupan.getString("rating"));
								}else{
									// These defaults keep Float.parseFloat in getView from failing
									// when a reply omits the rating.
									category.ratings = "0.0";
								}
								if(obj_coupan.has("like_count")){
									category.likes = (obj_coupan.getString("like_count"));
								}else{
									category.likes = "0";
								}
								category_array.add(category);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				getActivity().runOnUiThread(new Runnable() {
					@Override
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
			// If this task is cancelled, a new fetch is started in its place.
			new FavCouponList().execute();
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(dialog.isShowing() && dialog!=null){
				dialog.dismiss();
			}
			// No list is loaded when there was no connection
			if(category_array==null){
				// Covers a first load that had no connection or stopped because the fragment was
				// detached, so the adapter and size check below get a list.
				category_array=new ArrayList<Category>();
			}

			// The adapter keeps a reference to this same list, not a copy.
			Mycoupanadapter adapter = new Mycoupanadapter(getActivity(), category_array);
			listView.setAdapter(adapter);

			if(category_array.size()>0){
				textEmpty.setVisibility(View.GONE);
			}else{
				textEmpty.setVisibility(View.VISIBLE);
			}
		}
	}


	/**
	 * Called from a row's like text; the parameters go through likeList to callLikeWebservice.
	 */
	public void likeMethod(String contentId){
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		likeList=new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id",contentId));
		new callLikeWebservice().execute();
	}

	/**
	 * Called from the rating bar's touch handler, with a whole-star value from 1 to 5.
	 */
	public void ratingMethod(String contentId,String rating){
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
				Context.TELEPHONY_SERVICE);
		likeList=new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id",contentId));
		likeList.add(new BasicNameValuePair("rating",rating));
		new callRatingWebservice().execute();
	}

	/**
	 * Unlike the other requests, this one is keyed by the favorite's id alone and sends no device
	 * id.
	 */
	private void dltFavoriteMethod(String fav_id){
		likeList=new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name","delete_fav"));
		likeList.add(new BasicNameValuePair("fav_id", fav_id));
		new callFavoriteWebservice().execute();
	}

	/**
	 * Posts likeList and reloads the favorites on success; a null reply skips the reload.
	 */
	private class callLikeWebservice extends AsyncTask<Void, String, String> {

		ProgressDialog pd=new ProgressDialog(getActivity());
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Please wait......");			     
			// Not cancelable, so the user cannot dismiss the dialog while the request runs.
			pd.setCancelable(false);
			pd.show();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			ServiceHandler jsonParser=new ServiceHandler();
			String json=jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, 
					ServiceHandler.POST, likeList);

			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			if(result!=null){
				try {
					JSONObject jobj=new JSONObject(result);
					// A reply with a non-empty error value, or one that is not JSON, leaves the
					// list as it is.
					if(jobj.optString("error").equals("")){
						new FavCouponList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Same flow as callLikeWebservice, posting the rating parameters placed in likeList.
	 */
	private class callRatingWebservice extends AsyncTask<Void, String, String> {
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

			ServiceHandler jsonParser=new ServiceHandler();
			String json=jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, 
					ServiceHandler.POST, likeList);

			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();

			if(result!=null){
				try {
					JSONObject jobj=new JSONObject(result);
					if(jobj.optString("error").equals("")){
						new FavCouponList().execute();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	/**
	 * Same flow again, for the delete request; the reload removes the deleted row.
	 */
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
			ServiceHandler jsonParser=new ServiceHandler();
			String json=jsonParser.makeServiceCall(Urlclass.NEW_WS_URL, 
					ServiceHandler.POST, likeList);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.dismiss();
			if(result!=null){
				try {
					JSONObject jobj=new JSONObject(result);
					if(jobj.optString("error").equals("")){
						new FavCouponList().execute();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Binds each Category to a coupon_list_item row and wires the row's delete, like, rating and
	 * open actions back to the fragment's methods.
	 */
	private class Mycoupanadapter extends BaseAdapter {
		ArrayList<Category> array_coupan=new ArrayList<Category>();
		Activity activity;
		public Mycoupanadapter(Activity context,
				ArrayList<Category> coupan_array) {
			activity = context;
			array_coupan=coupan_array;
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
			// The position doubles as the row id because items have no numeric id here.
			return pos;
		}

		@Override
		public View getView(final int pos, View convertview, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Viewholder holder;
			// A row view is inflated and its holder built only once, then reused on later binds.
			// Every field and listener is therefore set again on each bind, since a recycled row
			// still holds the previous item's state.
			if (convertview == null) {
				holder = new Viewholder();
				convertview = inflater.inflate(R.layout.coupon_list_item,
						parent, false);
				holder.imageView = (ImageView) convertview
						.findViewById(R.id.couponImage);
				holder.text_coupan_name = (TextView) convertview
						.findViewById(R.id.couponTextName);
				holder.text_coupan_description = (TextView) convertview
						.findViewById(R.id.couponTextLine);
				holder.couponDltBtn=(ImageButton) convertview.findViewById(R.id.couponDetailBtn);
				holder.couponDltBtn.setImageResource(R.drawable.icon_delete);
				holder.ratingText=(TextView) convertview.findViewById(R.id.couponRatingText);
				holder.likeText=(TextView) convertview.findViewById(R.id.couponLikeText);
				holder.ratingStar=(RatingBar) convertview.findViewById(R.id.couponItemRating);
				convertview.setTag(holder);
			} else {
				holder = (Viewholder) convertview.getTag();
			}
			// A new listener is attached on every bind so it captures this bind's position rather
			// than the one the recycled view was first made for.
			holder.couponDltBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dltFavoriteMethod(array_coupan.get(pos).fav_id);
				}
			});
			// Empty or null names hide the text view, so the row does not leave a blank line.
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
			if(array_coupan.get(pos).coupan_image!=null &&
					array_coupan.get(pos).coupan_image.length()>0){
				// The image address is the base content URL plus the stored file name; the same
				// drawable shows while loading and on error.
				Picasso.with(activity).load(Urlclass.content_imageurl+array_coupan.get(pos).coupan_image).
				placeholder(R.drawable.profile_img_big2x).
				error(R.drawable.profile_img_big2x).
				into(holder.imageView);
			}else{
				holder.imageView.setImageResource(R.drawable.profile_img_big2x);
			}

			holder.likeText.setText(array_coupan.get(pos).likes);
			holder.likeText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					likeMethod(array_coupan.get(pos).content_id);
				}
			});
			holder.ratingText.setText(array_coupan.get(pos).ratings);
			// The ratings string is "0.0" by default when the reply omits it, so a missing rating
			// parses to zero stars.
			holder.ratingStar.setRating(Float.parseFloat(array_coupan.get(pos).ratings));
			final Viewholder viewholder=holder;
			// Returning true consumes every event, so the RatingBar never changes its own rating
			// by dragging; a rating is set and sent only on release.
			holder.ratingStar.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					//Check the touch release
					if (event.getAction() == MotionEvent.ACTION_UP) {
						//Get the current x position and the width of the view
						float touchPositionX = event.getX();
						float width = viewholder.ratingStar.getWidth();
						//Calculate the touched star as a whole number
						float starsf = (touchPositionX / width) * 5.0f;

						// For a 200-pixel-wide bar touched at x = 130, 130 / 200 * 5 = 3.25, which
						// truncates to 3, giving 4 stars. Touching at x = 210 gives 6, clamped to
						// 5; at x = -50 it gives 0, raised to 1.
						int stars= Math.min(5, Math.max(1, (int) starsf + 1));
						//Set the rating and send it
						viewholder.ratingStar.setRating(stars);
						String Rat=String.valueOf(stars);
						// On success the list reloads, so the stars are redrawn from the server's
						// rating.
						ratingMethod(array_coupan.get(pos).content_id,Rat);
						//Pressed = false
						v.setPressed(false);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						//Pressed = true
						v.setPressed(true);
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						//Pressed = false
						v.setPressed(false);
					}
					return true;
				}});



			// Opens Fav_Coupon_Viewer in frame_container with the row position and user link,
			// adding it to the back stack so Back returns to this list; the position indexes the
			// newest-first order.
			convertview.setOnClickListener(new OnClickListener() {                      
				@Override
				public void onClick(View v) {

					Bundle b=new Bundle();
					b.putInt("position", pos);
					b.putString("userlink", array_coupan.get(pos).User_link);
					Fragment fragment=new Fav_Coupon_Viewer();
					fragment.setArguments(b);
					FragmentTransaction ft=getFragmentManager().beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container,fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
			});
			return convertview;
		}

	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	private class Viewholder {
		ImageView imageView;
		TextView text_coupan_name, text_coupan_description,likeText,ratingText;
		RatingBar ratingStar;
		ImageButton couponDltBtn;
	}

}
