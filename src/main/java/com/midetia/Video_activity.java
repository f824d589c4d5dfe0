/*
 * Shows a business's videos as a list and lets the user like or rate each one, open its details or
 * play it. Each time the fragment resumes with a non-empty business_id argument, a background task
 * posts that id to the video service. It parses the JSON reply into Category items and hands them
 * to the list adapter. The adapter builds each row, picks a thumbnail source and wires the like,
 * rating, detail and play controls. Like and rating go through likeMethod and ratingMethod, which
 * fill the shared likeList before starting a task that reads it; a successful reply reloads the
 * list. Tab buttons swap this fragment for sibling screens and pass on the same image and
 * business_id arguments.
 */
package com.midetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.PreferenceConnector;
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

/**
 * Needs arguments holding "business_id" and "image", because onClick, onResume and the row
 * handlers all read them from getArguments().
 */
public class Video_activity extends Fragment implements View.OnClickListener {

	private View view;
	private ListView listView;
	static String business_id = "";
	private TextView text_empty;
	/**
	 * Request fields for the like or rating call. Each method replaces the list and then starts a
	 * task whose background step sends it, so the list must be filled before execute is called.
	 */
	List<NameValuePair> likeList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_video, container,
				false);

		// Runs after the layout is inflated so that findViewById can see this fragment's own
		// views.
		setUI();

		return view;
	}

	private void setUI() {

		listView = (ListView) view.findViewById(R.id.list_video);

		text_empty = (TextView) view.findViewById(R.id.text_empty);

		view.findViewById(R.id.btn_video).setOnClickListener(this);
		// Marks the video tab as the current one. It has no case in onClick, so pressing it falls
		// through to default and changes nothing.
		view.findViewById(R.id.btn_video).setSelected(true);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.btn_user_profile).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Fragment fragment = null;
		FragmentManager fm = getFragmentManager();

		// Every sibling screen gets the same "image" parcelable and business_id that this fragment
		// received.
		Bundle bundle = new Bundle();
		bundle.putParcelable("image", getArguments().getParcelable("image"));
		bundle.putString("business_id", getArguments()
				.getString("business_id"));

		switch (v.getId()) {
		case R.id.btn_user_profile:
			fragment = new Profile_activity();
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

		case R.id.btn_text_status:
			fragment = new Text_status();
			fragment.setArguments(bundle);
			break;
		default:
			break;
		}

		// Stays null only for the video tab or an unknown id, and then no transaction is started.
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frame_container, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			// Uses the target fragment's class name as the back stack entry name, so each entry is
			// labelled by the screen it opened.
			String backStateName = fragment.getClass().getName();
			ft.addToBackStack(backStateName);
			ft.commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so coming back from a detail or player screen
		// fetches the list again. An empty business_id skips the request entirely.
		if (getArguments().containsKey("business_id")) {
			if(!getArguments().getString("business_id").equals("")){
				new Video_play().execute(Urlclass.Business_videourl);
			}
		}

	}

	/**
	 * Loads the video list for the current business. It shows a dialog while working, fills
	 * videolist off the UI thread and binds the adapter afterwards.
	 */
	private class Video_play extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		ArrayList<Category> videolist = new ArrayList<Category>();
		String response_data;
		JSONObject object = null, object_business;
		JSONArray array_video;
		/**
		 * Set to 1 only when the connectivity check fails, so that onPostExecute can tell "no
		 * connection" apart from "no videos".
		 */
		int flag = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading......");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// Skips all work when the fragment is no longer attached, because getActivity() and
			// getArguments() are needed below.
			if (isAdded()) {

				Webservices webservices = new Webservices();
				if (webservices.CheckInternet(getActivity())) {

					if (getArguments().getString("business_id").length() > 0 && getArguments().getString("business_id") != null) {
						List<NameValuePair> video_list = new ArrayList<NameValuePair>();
						video_list.add(new BasicNameValuePair("businessID", getArguments().getString("business_id")));
						// Posts a single field, businessID, to the URL given to execute().
						response_data = webservices.Senddata(params[0],video_list);

						Log.d("videolisturl===========", params[0]);
						// A reply that is not valid JSON, or lacks "result" or
						// "get_business_video_details", lands in the catch. videolist then stays
						// empty and the empty-state text is shown.
						try {
							object = new JSONObject(response_data);
							object_business = object.getJSONObject("result");
							array_video = object_business.getJSONArray("get_business_video_details");
							if (array_video != null) {
								// Walks the array from its last element to its first, so the list
								// shows the server's items in reverse order. For example, server
								// order A, B, C appears as C, B, A.
								for (int i = array_video.length() - 1; i >= 0; i--) {
									Category category = new Category();
									JSONObject video_obj = array_video
											.getJSONObject(i);

									// Each field is copied only when present, so a missing key
									// leaves that Category field at whatever default the class
									// gives it.
									if (video_obj.has("content_desc")) {
										category.content_disc = video_obj
												.getString("content_desc");
									}

									if (video_obj.has("content_video_image")) {
										category.image_video = video_obj
												.getString("content_video_image");
									}

									if (video_obj.has("content_name")) {
										category.name_video = video_obj
												.getString("content_name");
									}

									if (video_obj.has("content_video")) {
										category.content_video = video_obj
												.getString("content_video");
									}

									if (video_obj.has("content_id")) {
										category.video_id = video_obj
												.getString("content_id");
										
										Log.e("Video ID", "====="+category.video_id);
									}
									
									if (video_obj.has("video_type")) {
										category.video_type =video_obj.getString("video_type");
									}

									if (video_obj.has("img")) {
										category.content_vimeo = video_obj
												.getString("img");
									}
									
									if (video_obj.has("youtube_url")) {
										  
										String str_video=video_obj.getString("youtube_url").replace("http://vimeo.com/","");
										if(video_obj.getString("youtube_url").equals(str_video))
										{
										if(video_obj.getString("youtube_url").length()>0)
										{
											 // Asks YouTube's oEmbed endpoint for the video's
											 // metadata, with the link URL-encoded as a query
											 // parameter, and reads thumbnail_url from the reply.
											 String str_image_youtube =
										   Webservices.jsonparse("http://www.youtube.com/oembed?url="+Uri.encode(video_obj.getString("youtube_url"))+"&format=json");
										    if (str_image_youtube != null) {
										     Log.d("str_image_youtube",str_image_youtube);
										    
										    // An "Unauthorized" reply or any non-JSON body gives
										    // an empty thumbnail instead of a parse exception. If
										    // the call returns null, youtub_image is not set at
										    // all.
										    if(str_image_youtube.equals("Unauthorized") || !Webservices.isValidJson(str_image_youtube)){
										     category.youtub_image="";
										    } else{
										    JSONObject json_object = new JSONObject(str_image_youtube);
										    category.youtub_image = json_object
										      .getString("thumbnail_url");     
										    }
										    
										   }
										  }
										 }else{
										  category.youtub_image="";
										 }
										
										// The raw link is stored for every item that has the key,
										// Vimeo or YouTube, and the play button later decides how
										// to open it.
										category.youtube_url = video_obj.getString("youtube_url");
									}
									
									if (video_obj.has("like_count")) {
										category.likes = video_obj.getString("like_count");
									}
									else
									{
										// Missing counts default to "0" and missing ratings to
										// "0.0", so the row's setText and Float.parseFloat always
										// get a string.
										category.likes = "0";
									}
									
									if (video_obj.has("rating")) {
										category.ratings = video_obj.getString("rating");
									}
									else
									{
										category.ratings = "0.0";
									}
									videolist.add(category);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					flag = 1;
				}

			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Video_play task = new Video_play();
			task.cancel(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The dialog is dismissed first, so the isShowing check below is false and the result
			// branch runs.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			if (!dialog.isShowing()) {
				// A non-empty list replaces the adapter. With no items, a failed connectivity
				// check shows a dialog; otherwise the empty-state text is shown.
				if (videolist.size() > 0) {
					Myvideoadaptor adaptor = new Myvideoadaptor(getActivity(),
							videolist);
					listView.setAdapter(adaptor);
				} else {
					if (flag == 1) {
						new Webservices().showdailog("Check intenet connection",
								getActivity());
					} else {
						text_empty.setVisibility(View.VISIBLE);
					}
				}
			}
		}

	}

	/**
	 * Binds the parsed items to rows. It holds the list passed in, not a copy, and one ImageLoader
	 * that every row uses.
	 */
	private class Myvideoadaptor extends BaseAdapter {

		ArrayList<Category> listvideo = new ArrayList<Category>();
		Context con;
		LayoutInflater inflater;
		/**
		 * These view fields are overwritten on each getView call and refer only to the row built
		 * most recently. The click handlers use pos and listvideo rather than these fields.
		 */
		TextView text_vname;
		ImageView imageView;
		Button btn_play;
		ImageLoader loader;

		public Myvideoadaptor(Context context, ArrayList<Category> videolist) {
			con = context;
			this.listvideo = videolist;
			loader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return listvideo.size();
		}

		@Override
		public Object getItem(int position) {
			return listvideo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View view, ViewGroup parent) {
			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call and ignores the recycled view passed in, so no
			// state from an old row carries over.
			view = inflater.inflate(R.layout.video_list_item, null);

			text_vname = (TextView) view.findViewById(R.id.videoTextName);
			ImageButton videoDetail = (ImageButton) view
					.findViewById(R.id.videoDetailBtn);
			btn_play = (Button) view.findViewById(R.id.btn_video_play);
			imageView = (ImageView) view.findViewById(R.id.videoImage);
			final TextView ratingText = (TextView) view
					.findViewById(R.id.videoRatingText);
			ratingText.setText(listvideo.get(pos).ratings);
			final TextView likeText = (TextView) view
					.findViewById(R.id.videoLikeText);
			likeText.setText(listvideo.get(pos).likes);
			likeText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Sends a like for this row's content_id, and a successful reply reloads the
					// whole list.
					likeMethod(listvideo.get(pos).video_id);
				}
			});
			
			
			
			final RatingBar ratingStar = (RatingBar) view.findViewById(R.id.videoItemRating);
			// The server rating string is parsed as a float, for example "3.5" gives three and a
			// half stars.
			ratingStar.setRating(Float.parseFloat(listvideo.get(pos).ratings));
			ratingStar.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On release the touch x is mapped to whole stars. On a 200 px bar, x = 130
					// gives 130/200*5 = 3.25, truncated to 3, plus 1, so 4 stars. x = 0 gives 1,
					// and x = 200 gives 6, which is clamped to 5.
					if (event.getAction() == MotionEvent.ACTION_UP) 
					{
					    // Star count from the touch position across the bar
					    float touchPositionX = event.getX();
					    float width = ratingStar.getWidth();
					    float starsf = ((touchPositionX / width) * 5.0f);
					     int stars = Math.min(5, Math.max(1, (int) starsf + 1));
					     ratingStar.setRating(stars);
						String Rat = String.valueOf(stars);

					    // Sends the computed star count as a string, for example "4", and does not
					    // wait for the reply before showing it.
					    ratingMethod(listvideo.get(pos).video_id,Rat);
					    v.setPressed(false);
					}
					if (event.getAction() == MotionEvent.ACTION_DOWN) 
					{
					     v.setPressed(true);
					}
					
					if (event.getAction() == MotionEvent.ACTION_CANCEL) 
					{
					   v.setPressed(false);
					}
					// Returning true consumes every touch, so the RatingBar's own drag handling
					// never runs and only this handler sets the stars.
					return true;
				}
			});

			videoDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Fragment fragment;
					Bundle bundle = new Bundle();
					Log.e("video url In VIDEO ACTIVITY", "========="
							+ listvideo.get(pos).content_video);
					bundle.putString("video",
							listvideo.get(pos).content_video);
					bundle.putString("content_name",
							listvideo.get(pos).name_video);

					// Picks which preview key the detail screen gets. Type "v" passes the Vimeo
					// image, type "y" with a link passes the oEmbed thumbnail under "youtube_url",
					// and any other type passes the local image name or nothing. Type "v" with no
					// image leaves all three preview keys unset.
					if (listvideo.get(pos).video_type.equals("v")) {
						if ((listvideo.get(pos).content_vimeo != null)
								&& (listvideo.get(pos).content_vimeo.length()) > 0) {
							bundle.putString("image", null);
							bundle.putString("youtube_url", null);
							bundle.putString("vimeo_image",
									listvideo.get(pos).content_vimeo);
						}
					} else if (listvideo.get(pos).video_type.equals("y")
							&& listvideo.get(pos).youtube_url.length() > 0) {
						bundle.putString("image", null);
						bundle.putString("vimeo_image", null);
						bundle.putString("youtube_url",
								listvideo.get(pos).youtub_image);
					} else {
						if ((listvideo.get(pos).content_video != null)
								&& (listvideo.get(pos).content_video.length()) > 0) {
							bundle.putString("youtube_url", null);
							bundle.putString("vimeo_image", null);
							bundle.putString("image",
									listvideo.get(pos).image_video);
						} else {
							bundle.putString("youtube_url", null);
							bundle.putString("vimeo_image", null);
							bundle.putString("image", null);
						}
					}
					
					bundle.putString("videoid",
							listvideo.get(pos).video_id);
					
					// Also saves the chosen id to preferences, where other screens can read it
					// without these arguments.
					PreferenceConnector.writeString(getActivity(),
							"videoid",
							"" + listvideo.get(pos).video_id);
					
					bundle.putString("video_youtube_url",
							listvideo.get(pos).youtube_url);
					bundle.putString("content_desc",
							listvideo.get(pos).content_disc);
					
					bundle.putString("rating",
							listvideo.get(pos).ratings);
					bundle.putString("like_count",
							listvideo.get(pos).likes);

					bundle.putString("business_id", getArguments().getString(
							"business_id"));
					bundle.putString("company_name", listvideo.get(pos).company_name);
					fragment = new Video_detailsactivity();
					fragment.setArguments(bundle);
					FragmentManager fm = getFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.frame_container, fragment);
					ft.addToBackStack(null);
					ft.commit();

				}
			});

			btn_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					FragmentManager fm;
					Fragment fragment;

					// A non-empty link is played from the web. Vimeo links go to an external
					// viewer through ACTION_VIEW and other links go to an in-app web view. Items
					// without a link play their uploaded file.
					if ((listvideo.get(pos).youtube_url != null)
							&& (listvideo.get(pos).youtube_url.length() > 0)) {
						String url = listvideo.get(pos).youtube_url;
						if (url.contains("vimeo")) {

							if (url.contains("http://vimeo.com/")) {
								url = url.replace("http://vimeo.com/",
										"http://player.vimeo.com/video/");
							}

							Intent intent = new Intent(
									android.content.Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							con.startActivity(intent);
						} else {

							Bundle bundle = new Bundle();
							bundle.putString("business_url", "");
							bundle.putString("video_url",
									listvideo.get(pos).youtube_url);
							bundle.putString("Home_activity", "");
							bundle.putString("business_id", getArguments()
									.getString("business_id"));
							fragment = new Activity_webview();
							fragment.setArguments(bundle);
							fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							ft.replace(R.id.frame_container, fragment);
							ft.addToBackStack(null);
							ft.commit();
						}
					} else {

						Bundle bundle = new Bundle();
						fragment = new ScratchVideoview();
						fm = getFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						Log.e("video url", ""
								+ listvideo.get(pos).content_video);
						// The file name from the server is appended to the play base URL. The
						// "urlcheck" preference value "Mp4" records that the player is given a
						// file URL and not a web link.
						bundle.putString("mp4_url", Urlclass.play_videourl
								+ listvideo.get(pos).content_video);
						PreferenceConnector.writeString(con, "urlcheck", "Mp4");
						fragment.setArguments(bundle);
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.replace(R.id.frame_container, fragment);
						ft.addToBackStack(null);
						ft.commit();
					}

				}
			});

			/* Set Video name..... */
			if (listvideo.get(pos).name_video.length() > 0
					&& !listvideo.get(pos).equals("")) {
				text_vname.setText(listvideo.get(pos).name_video);
			} else {
				text_vname.setText("");
			}

			/* Thumb of Video...... */
			if (listvideo.get(pos).youtube_url.length() > 0
					&& listvideo.get(pos).video_type.equals("y")) {
				loader.DisplayImage(listvideo.get(pos).youtub_image,
						getActivity(), imageView, new ProgressBar(getActivity()), R.drawable.profile_img_big2x);
			} else {
				
				if (!listvideo.get(pos).image_video.equalsIgnoreCase("")) {
					loader.DisplayImage(Urlclass.video_img_url
							+ listvideo.get(pos).image_video, getActivity(),
							imageView,new ProgressBar(getActivity()),  R.drawable.profile_img_big2x);
				} else {
					if ((listvideo.get(pos).content_vimeo != null)
							&& (listvideo.get(pos).video_type.equals("v"))) {
						loader.DisplayImage(listvideo.get(pos).content_vimeo,
								getActivity(), imageView, new ProgressBar(getActivity()), R.drawable.profile_img_big2x);
					} else {
						imageView.setImageResource(R.drawable.profile_img_big2x);
					}
				}
			}

			return view;
		}
	}
	
	public void likeMethod(String content_id)
	{
		// The device id taken from TelephonyManager is sent as deviceUDID, which identifies the
		// liking device to the service.
		TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		  
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tManager.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", content_id));
		// Starts the task only after likeList is complete, because its background step reads the
		// field directly.
		new callLikeWebservice().execute();
	}
	
	
	// Call Like Webservice....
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
			String json = jsonParser.makeServiceCall(Urlclass.NEW_WS_URL,
					ServiceHandler.POST, likeList);
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog cannot be cancelled, so it stays up until the reply arrives or the call
			// fails.
			pd.dismiss();
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					String error = object.optString("error");
					// An empty or missing "error" key counts as success and reloads the list, so
					// the new like count is shown. Error replies and null results change nothing
					// on screen.
					if (error.equals("")) {
					
						new Video_play().execute(Urlclass.Business_videourl);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	
	/**
	 * Works the same way as likeMethod but calls the rating method with the chosen star count.
	 * Both write the same likeList field.
	 */
	public void ratingMethod(String content_id,String cuurent_rating)
	{
		TelephonyManager tManager = (TelephonyManager) getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
		
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tManager.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", content_id));
		likeList.add(new BasicNameValuePair("rating", cuurent_rating));
		
		new callRatingWebservice().execute();
	}
	
	
	// Call Rating Webservice....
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
						// On success the list is fetched again, so the stored average rating
						// replaces the stars set locally by the touch handler.
						if (error.equals("")) {
							new Video_play().execute(Urlclass.Business_videourl);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}


}
