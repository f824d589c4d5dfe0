/*
 * A screen that loads product categories from a web service and shows them in a searchable,
 * sortable list where each row can be liked, rated or opened. When the view is created the UI is
 * wired up, an optional business_id is read from the arguments, and Categoryasynk fetches and
 * parses the JSON off the main thread into arraylist_cat and tempList, then attaches an adapter on
 * the UI thread. Search filters arraylist_cat by name prefix, and the two sort buttons reorder
 * tempList and swap in a new adapter. Liking or rating fills the shared likeList and starts a POST
 * task, which reloads the whole list when the reply carries no error. Tapping a row replaces this
 * screen with Business_activity for that category.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.ServiceHandler;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;
import com.midetia.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Category_activity extends Fragment implements OnClickListener {

	private ListView listView;
	/**
	 * arraylist_cat keeps the server order and tempList holds the same Category objects; only
	 * tempList is sorted, so pressing a sort button again can restore the original order from
	 * arraylist_cat.
	 */
	ArrayList<Category> arraylist_cat = null ;
	ArrayList<Category> tempList = null ;
	private View view;
	private TextView text_empty,text_str;
	private ImageView image;
	private ImageButton img_clear,sortLike,sortRating;
	EditText edit_search;
	ArrayList<Category> search_array;
	CategoryAdapter adapter;
	private String business_id = "";
	/**
	 * Request parameters shared between likeMethod/ratingMethod and the POST tasks; each call
	 * replaces the list, and the task reads it only when it runs in the background.
	 */
	List<NameValuePair> likeList = null;
	/**
	 * Each sort sets its own flag and clears the other, so at most one of these is true at a time.
	 */
	private boolean sortLikeBool = false, sortRatingBool = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.category_list_activity, container,
				false);

		// setUIUpdate looks up children of view, so the inflate above must come first.
		setUIUpdate();
		setActionbar();
		return view;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		image = (ImageView) v.findViewById(R.id.custom_img_action);
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.GONE);
		text_str.setText("");

		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.header_logo);
	}

	private void setUIUpdate() {
		listView = (ListView) view.findViewById(R.id.list_category);
		text_empty = (TextView) view.findViewById(R.id.text_empty_category);
		edit_search = (EditText) view.findViewById(R.id.searchEdt);
		img_clear=(ImageButton)view.findViewById(R.id.btnClear);
		img_clear.setOnClickListener(this);
		
		sortLike=(ImageButton)view.findViewById(R.id.sortLike);
		sortLike.setOnClickListener(this);
		sortRating=(ImageButton)view.findViewById(R.id.sortRating);
		sortRating.setOnClickListener(this);
		// The city sort button from the shared layout is hidden on this screen.
		view.findViewById(R.id.sortCity).setVisibility(View.GONE);
		
		edit_search.setText("");
		// Returning false lets the EditText still take focus and handle the touch normally. The
		// watcher is added on the first touch only.
		edit_search.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Search_category();
				edit_search.setOnTouchListener(null);
				return false;
			}
		});

		// Without arguments business_id stays empty, and the row click then leaves it out of the
		// bundle it forwards.
		if(getArguments() != null){
			if(getArguments().containsKey("business_id")){
				business_id = getArguments().getString("business_id");
			}
		}

		// The list is fetched again each time the view is created.
		new Categoryasynk().execute();

	}

	
	/**
	 * Yes opens the system Wi-Fi settings screen; Cancel only closes the dialog.
	 */
	void show_dailog(String string){

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setMessage(string)		
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				startActivity(new Intent(
				        Settings.ACTION_WIFI_SETTINGS));
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				
			}
		}).create().show();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnClear:
			Hide_keyboard();
			// If the search watcher is already attached, clearing the text fires it with an empty
			// string, which restores the full list.
			edit_search.setText("");
			break;
		case R.id.sortRating:
			sortByRating();
			break;
		case R.id.sortLike:
			sortByLike();
			break;
		default:
			break;
		}
	}
	private void Hide_keyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
	}
	
	
	/**
	 * Prefix filter, case-insensitive; it reads arraylist_cat and adapter, which are set only
	 * after Categoryasynk has loaded data, so until then typing filters nothing.
	 */
	private void Search_category() {
		edit_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (arraylist_cat == null || adapter == null) {
					return;
				}
				// A new result list is built on every text change. For example, typing "ba" keeps
				// "Bakery" and "Bars" but not "Snack bar", because only the start of the name is
				// compared.
				search_array = new ArrayList<Category>();

				if (edit_search.getText().toString().length() > 0) {

					for (Category ff : arraylist_cat) {
						if (ff.category_name.toLowerCase().startsWith(
								String.valueOf(s).toLowerCase())) {
							search_array.add(ff);
						}
					}
					if (search_array.size() > 0) {
						adapter.set_items(search_array);
						text_empty.setVisibility(View.GONE);

					} else {
						
						// With no match the empty-state text is shown and an empty list is set, so
						// the rows disappear.
						text_empty.setVisibility(View.VISIBLE);
						adapter.set_items(search_array);

					}

				} else {

					text_empty.setVisibility(View.GONE);
					adapter.set_items(arraylist_cat);

				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
	}
	/**
	 * Sends a like for the given category.
	 */
	public void likeMethod(String category_id) {
		// The device ID identifies the voter to the server; reading it needs the phone-state
		// permission on Android.
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList
				.add(new BasicNameValuePair("method_name",
						"like_category"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));

		likeList.add(new BasicNameValuePair("category_id", category_id));
		new callLikeWebservice().execute();

	}
	/**
	 * Sends a star rating for the given category.
	 */
	public void ratingMethod(String category_id,String rating) {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList
				.add(new BasicNameValuePair("method_name",
						"category_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));

		likeList.add(new BasicNameValuePair("category_id", category_id));
		likeList.add(new BasicNameValuePair("rating", rating));
		new callRatingWebservice().execute();

	}

	/**
	 * Backs the list rows; set_items swaps in another list and refreshes the rows without creating
	 * a new adapter.
	 */
	private class CategoryAdapter extends BaseAdapter {
		ArrayList<Category> cat = new ArrayList<Category>();
		Context con;
		ImageLoader loader;

		public CategoryAdapter(Context context, ArrayList<Category> arraylist_cat) {
			// The caller's list itself is stored, not a copy.
			this.cat = arraylist_cat;
			this.con = context;
			loader = new ImageLoader(con);
		}

		void set_items(ArrayList<Category> mylist) {
			cat = mylist;
			notifyDataSetChanged();
		}

		public int getCount() {

			return cat.size();
		}

		public Object getItem(int pos) {

			return cat.get(pos);
		}

		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * Rows are recycled through the Viewholder kept in the view tag. Listeners are attached
		 * again on every call because a recycled row may now show a different position.
		 */
		public View getView(final int pos, View v, ViewGroup parent) {
			final Viewholder viewholder;
			if (v == null) {
				viewholder = new Viewholder();
				LayoutInflater mInflator = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				v = mInflator.inflate(R.layout.category_list_item, parent,
						false);
				viewholder.text_category = (TextView) v
						.findViewById(R.id.catText);
				viewholder.image_category = (ImageView) v
						.findViewById(R.id.imageLogoCat);
				
				viewholder.ratingText=(TextView)v.findViewById(R.id.catgoryRatingText);
				viewholder.likeText=(TextView)v.findViewById(R.id.catgoryLikeText);
				viewholder.ratingStar=(RatingBar)v.findViewById(R.id.catgoryItemRating);
				
				v.setTag(viewholder);

			} else {
				viewholder = (Viewholder) v.getTag();

				
			}
			// pos indexes the adapter's current list, so after a search it refers to the filtered
			// result, not to arraylist_cat.
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Bundle bundle = new Bundle();
					bundle.putString("category_id", cat.get(pos).category_id);
					if (!business_id.equalsIgnoreCase("")) {
						bundle.putString("business_id", business_id);
					}
					Fragment fragment = new Business_activity();
					fragment.setArguments(bundle);
					FragmentManager manager = getFragmentManager();
					FragmentTransaction ft = manager.beginTransaction();
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					// Replaces this fragment in frame_container and goes on the back stack, so Back
					// returns to the categories.
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});
			
			
			viewholder.text_category.setText(cat.get(pos).category_name);
			// The image URL is Urlclass.Category_imgurl followed by the category's image name; the
			// default drawable shows while it loads.
			loader.DisplayImage(Urlclass.Category_imgurl
					+ cat.get(pos).category_image, getActivity(),
					viewholder.image_category, new ProgressBar(getActivity()),
					R.drawable.list_defualt_img_mdpi);
			viewholder.ratingText.setText(cat.get(pos).categoryRating);
			viewholder.likeText.setText(cat.get(pos).categoryLike);
			
			viewholder.likeText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					likeMethod(cat.get(pos).category_id);
					
				}
			});
			// The rating text is parsed as a float; categories without a rating were given "0"
			// while parsing.
			viewholder.ratingStar.setRating(Float.parseFloat(cat.get(pos).categoryRating));
			viewholder.ratingStar.setOnTouchListener(new OnTouchListener() {

	               @Override
	               public boolean onTouch(View v, MotionEvent event) {

	               if (event.getAction() == MotionEvent.ACTION_UP) {
	                // Map the touch position on the bar to a star count
	                float touchPositionX = event.getX();
	                float width = viewholder.ratingStar.getWidth();
	                // Worked example: on a bar 250 px wide, a touch at x=120 gives 2.4 stars,
	                // which truncates to 2, plus 1, so 3. A touch at x=0 gives 1, and one at x=250
	                // gives 6, clamped to 5. A release left of the bar, such as x=-60 (-1.2),
	                // gives 0, which is raised to 1.
	                float starsf = (touchPositionX / width) * 5.0f;
	                int stars = Math.min(5, Math.max(1, (int) starsf + 1));
	                viewholder.ratingStar.setRating(stars);
	                String Rat=String.valueOf(stars);
	                ratingMethod(cat.get(pos).category_id,Rat);

	                v.setPressed(false);
	               }

	               if (event.getAction() == MotionEvent.ACTION_DOWN) {
	                v.setPressed(true);

	               }

	               if (event.getAction() == MotionEvent.ACTION_CANCEL) {
	                v.setPressed(false);
	               }


	               // Returning true consumes every event, so the RatingBar's own drag handling
	               // never changes the value; only the tap computed above sets it.
	               return true;
	               }
	      });

			return v;
		}
	}

	private class Viewholder {

		TextView text_category;
		ImageView image_category;
		TextView ratingText;
		TextView likeText;
		RatingBar ratingStar;

	}

	/**
	 * Loads the category list in the background; flag becomes 1 only when the connection check
	 * fails, and onPostExecute then shows a connection message.
	 */
	class Categoryasynk extends AsyncTask<Void, Void, Void> {
		/**
		 * The dialog is built with getActivity() when the task is constructed, so the task must be
		 * created while the fragment is attached.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		int flag = 0;

		protected void onPreExecute() {
		
			if (!dialog.isShowing() && dialog != null) {
				dialog.setMessage("Loading......");
				dialog.show();
			}

			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {
			// When the fragment is detached nothing is fetched and flag stays 0, so no message
			// appears either.
			if(isAdded()){
			if (new Webservices().CheckInternet(getActivity())) {

				final String responsedata = Webservices
						.jsonparse(Urlclass.Categoryurl);

				if (responsedata != null) {

					// Both lists are rebuilt from scratch, so a reload after a like or rating
					// replaces all earlier contents.
					arraylist_cat = new ArrayList<Category>();

					tempList = new ArrayList<Category>();
					try {

						JSONTokener tokener = new JSONTokener(responsedata);
						JSONObject jsonobj_cat = new JSONObject(tokener);

						JSONObject object2 = jsonobj_cat
								.getJSONObject("result");
						

						JSONArray json_catdata = object2.getJSONArray("get_category_details");

						// Missing keys leave the Category field at its default, except like and
						// rating, which fall back to "0" so the later parsing and sorting have a
						// number.
						for (int i = 0; i < json_catdata.length(); i++) {
							Category cat = new Category();

							JSONObject object_cat = json_catdata
									.getJSONObject(i);
							if (object_cat.has("category_id")) {

								cat.category_id = object_cat
										.getString("category_id");

						
							}
							if (object_cat.has("category_alias")) {
								cat.category_alias = object_cat
										.getString("category_alias");
						
							}
							if (object_cat.has("category_name")) {
								cat.category_name = object_cat
										.getString("category_name");
					
							}
							if (object_cat.has("status")) {
								cat.status = object_cat.getString("status");
										

							}
							if (object_cat.has("category_image")) {
								cat.category_image = object_cat
										.getString("category_image");
							
							}
							if(object_cat.has("like_count")){
								cat.categoryLike=object_cat.getString("like_count");
							}else{
								cat.categoryLike="0";
							}
							if(object_cat.has("rating")){
								cat.categoryRating=object_cat.getString("rating");
							}else{
								cat.categoryRating="0";
							}

							arraylist_cat.add(cat);
							tempList.add(cat);

						}

						// The adapter must be attached on the UI thread; an empty result leaves
						// the list without a new adapter. Posting through the list drops this
						// once the screen is gone, where getActivity() is null.
						listView.post(new Runnable() {

							@Override
							public void run() {

								if (arraylist_cat.size() > 0) {

									adapter = new CategoryAdapter(
											getActivity(), arraylist_cat);

									listView.setAdapter(adapter);

								}

							}
						});

					} catch (JSONException e) {
						// On a parse error the post above is never reached, so the list keeps its
						// previous adapter while arraylist_cat may hold only part of the data.
						e.printStackTrace();
					}
				}

			} else {
				flag = 1;
			}}

			return null;

		}

		protected void onCancelled() {
			super.onCancelled();
			new Categoryasynk().cancel(true);
			
		}

		/**
		 * The progress dialog is dismissed first, so the isShowing check below sees it closed when
		 * deciding whether to show the connection message.
		 */
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {

				dialog.dismiss();

			}
			if (!dialog.isShowing()&&flag==1) {
				
				new Webservices().showdailog("Check Internet Connection",getActivity());

			}

		
		}

	}
	
	
	
	/**
	 * The first press sorts tempList by like count as an integer, highest first (likes "3", "12",
	 * "7" become 12, 7, 3). The next press restores the server order from arraylist_cat.
	 */
	private void sortByLike(){
		
		if(!sortLikeBool){
			// Before any data is loaded the press does nothing, and the toggle flags stay as they
			// were.
			if(arraylist_cat!=null&&arraylist_cat.size()>0){
				sortLikeBool=true;sortRatingBool=false;
				sortLike.setSelected(true);
				sortRating.setSelected(false);
				Collections.sort(tempList,Collections.reverseOrder(new Comparator<Category>(){

					@Override
					public int compare(Category s1, Category s2) {
						return Integer.valueOf(s1.categoryLike).compareTo(Integer.valueOf(s2.categoryLike));
					}
					
				}));
	
				adapter=new CategoryAdapter(getActivity(), tempList);
				listView.setAdapter(adapter);
				
				
			}
		}else{
			sortLikeBool=false;
			sortLike.setSelected(false);
			adapter = new CategoryAdapter(
					getActivity(), arraylist_cat);
			listView.setAdapter(adapter);
		}
		
	}
	
	/**
	 * The first press sorts tempList by the rating text, reversed, using String.compareTo, so
	 * "4.5", "3" and "5" become "5", "4.5", "3". The next press restores arraylist_cat.
	 */
	private void sortByRating(){
		
		if(!sortRatingBool){
			if(arraylist_cat!=null&&arraylist_cat.size()>0){
				sortRatingBool=true;sortLikeBool=false;
				sortLike.setSelected(false);
				sortRating.setSelected(true);
				Collections.sort(tempList,Collections.reverseOrder(new Comparator<Category>(){

					@Override
					public int compare(Category s1, Category s2) {
						return s1.categoryRating.compareTo(s2.categoryRating);
					}
				
				}));
				adapter=new CategoryAdapter(getActivity(), tempList);
				listView.setAdapter(adapter);
				
			}
		}else{
			sortRatingBool=false;
			// Clearing the flag means the next press sorts again.
			sortRating.setSelected(false);
			adapter = new CategoryAdapter(
					getActivity(), arraylist_cat);
			listView.setAdapter(adapter);
		}
		
	}
	
	/**
	 * POSTs the like parameters in likeList to Urlclass.NEW_WS_URL while a non-cancelable dialog
	 * blocks the screen.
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

			// A null response only closes the dialog; the list is left as it is.
			String json = jsonParser.makeServiceCall(
					Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			pd.dismiss();
			if (result != null) {
				JSONObject parentObject;
				try {
					parentObject = new JSONObject(result);
					
					// optString returns an empty string when the key is absent, so a reply without
					// an "error" field counts as success.
					String apiStatus = parentObject.optString("error");
					if (apiStatus.equals("")) {

						// A successful like reloads the full list so the new count from the server
						// is shown; a non-empty error is ignored without a message.
						new Categoryasynk().execute();
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
}
	
	/**
	 * Same flow as callLikeWebservice but sends the rating request; both tasks read the one shared
	 * likeList.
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

			String json = jsonParser.makeServiceCall(
					Urlclass.NEW_WS_URL, ServiceHandler.POST, likeList);

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		
			pd.dismiss();
			if (result != null) {
				JSONObject parentObject;
				try {
					parentObject = new JSONObject(result);
					
					String apiStatus = parentObject.optString("error");
					if (apiStatus.equals("")) {

						// Reloading replaces both lists and the adapter, so the updated rating
						// from the server appears in the row.
						new Categoryasynk().execute();
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
}
}
