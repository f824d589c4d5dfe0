/*
 * Shows the list of videos saved for this device and lets the user play, delete, like or rate each
 * one. When the view is created, the fragment reads the device ID and runs Playlist. That task
 * posts the ID to the playlist service, turns the JSON reply into Category objects and gives the
 * shared playlist list to Myplaylistadapter. Deleteplaylist drops a row from that same list object
 * once the server confirms the delete. The like and rating calls fill the shared likeList field,
 * post it, and reload the whole list if the reply has no error. Entries with no linked URL open
 * ScratchVideoview after "Mp4" is written to the urlcheck preference, which that fragment reads to
 * choose its source.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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

public class Playlist_activity extends Fragment {
	private View view;
	private ImageView image_action;
	private ListView listView;
	private TextView text_str;
	/**
	 * This list is replaced on each load, and the adapter holds the same object by reference. A
	 * removal made here by Deleteplaylist is therefore what the adapter shows after
	 * notifyDataSetChanged.
	 */
	private ArrayList<Category> playlist;
	private Myplaylistadapter adapter;
	private String deviceId;
	/**
	 * The like and rating tasks take no arguments and post this list, so likeMethod or
	 * ratingMethod must fill it before the task starts.
	 */
	List<NameValuePair> likeList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_playlist, container, false);
		// setUI looks up list_playlist inside view, so it must run after the inflate above.
		setUI();

		return view;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setUI() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		image_action = (ImageView) v.findViewById(R.id.custom_img_action);
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("");
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		// The action bar uses the custom layout: the header logo plus a title text that stays
		// blank on this screen.
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image_action.setImageResource(R.drawable.header_logo);
		listView = (ListView) view.findViewById(R.id.list_playlist);
		playlist = new ArrayList<Category>();
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The ID is kept in a field so that a successful like or rating can reload the list for
		// the same device.
		deviceId = tm.getDeviceId();
		new Playlist().execute(deviceId);
	}

	private class Playlist extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is built when the task object is created, so getActivity() must be non-null
		 * at that point.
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
		protected Void doInBackground(String... deviceID) {
			// If the fragment is detached or offline, no request is made. playlist keeps its
			// previous contents, and onPostExecute still binds it.
			if (isAdded()) {
				if (new Webservices().CheckInternet(getActivity())) {
					Log.e("device id", ">>>>>>========" + deviceID[0]);
					List<NameValuePair> pair = new ArrayList<NameValuePair>();
					pair.add(new BasicNameValuePair("deviceUDID", deviceID[0]));
					pair.add(new BasicNameValuePair("type", "1"));

					String str_response = Webservices.Senddata(
							Urlclass.Playlist_videourl, pair);
					Log.e("device id", "" + deviceID[0]);
					Log.e("response_data", str_response);
					// A zero-length or "empty" reply skips parsing. playlist then stays as it was,
					// which on the first load is the empty list from setUI.
					if (str_response.length() > 0
							&& !str_response.equals("empty")) {
						try {
							JSONObject jsonObj_reponse = new JSONObject(
									str_response);
							JSONObject js_array_obj = jsonObj_reponse
									.getJSONObject("result");

							JSONArray js_array = js_array_obj
									.getJSONArray("get_video_list_by_device_id");
							// A new list is made before the loop. A JSONException part way through
							// therefore leaves only the items parsed up to that point.
							playlist = new ArrayList<Category>();
							if (js_array != null) {
								for (int i = 0; i < js_array.length(); i++) {
									Category category = new Category();
									JSONObject playlist_obj = js_array
											.getJSONObject(i);
									// Each field is copied only when its key is present; a missing
									// key leaves Category's own default for that field.
									if (playlist_obj.has("content_name")) {
										category.name_video = playlist_obj
												.getString("content_name");

									}
									if (playlist_obj.has("content_video")) {
										category.content_video = playlist_obj
												.getString("content_video");
									}
									if (playlist_obj.has("content_video_image")) {
										category.image_video = playlist_obj
												.getString("content_video_image");
									}

									if (playlist_obj.has("play_list_id")) {
										category.playlistid = playlist_obj
												.getString("play_list_id");
									}

									if (playlist_obj.has("video_type")) {
										category.video_type = playlist_obj
												.getString("video_type");
									}
                                   
									if(playlist_obj.has("img")){
										category.content_vimeo=playlist_obj.getString("img");
									}
									if(playlist_obj.has("like_count")){
										category.likes=playlist_obj.getString("like_count");
										
									}
									if(playlist_obj.has("rating")){
										category.ratings=playlist_obj.getString("rating");
									}
									if(playlist_obj.has("content_id")){
										category.video_id=playlist_obj.getString("content_id");
									}
									
									if (playlist_obj.has("youtube_url")) {
										
										String str_video = ((playlist_obj
												.getString("youtube_url"))
												.replace(
														"http://vimeo.com/", ""));
										if (!(playlist_obj
												.getString("youtube_url")
												.equals(str_video))) {
											category.youtube_url = playlist_obj
													.getString("youtube_url");
											category.youtub_image = "";
										} else {
											// An empty youtube_url sets neither youtube_url nor
											// youtub_image here.
											if (playlist_obj.getString(
													"youtube_url").length() > 0) {
												// YouTube's oEmbed endpoint returns JSON that holds
												// thumbnail_url. The video link is URL-encoded
												// because it is passed as a query parameter.
												String str_image_youtube = Webservices
														.jsonparse("http://www.youtube.com/oembed?url="
																+ Uri.encode(playlist_obj
																		.getString("youtube_url"))
																+ "&format=json");
												// If the reply is "Unauthorized" or is not valid
												// JSON, the link is still kept, with an empty
												// thumbnail.
												if (!(str_image_youtube
														.equals("Unauthorized"))
														&& Webservices
																.isValidJson(str_image_youtube)) {
													if (str_image_youtube != null) {
														JSONObject obj = new JSONObject(
																str_image_youtube);
														category.youtub_image = obj
																.getString("thumbnail_url");
														category.youtube_url = playlist_obj
																.getString("youtube_url");
													}
												} else {
													category.youtube_url = playlist_obj
															.getString("youtube_url");
													category.youtub_image = "";

												}

											}
										}
									}
	
									// Every array element adds a row, even one with none of the
									// expected keys.
									playlist.add(category);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (!dialog.isShowing()) {
				// A new adapter is built over the list just parsed; on a reload it replaces the
				// previous adapter.
				adapter = new Myplaylistadapter(getActivity(), playlist);
				listView.setAdapter(adapter);
			}
		}

	}

	/**
	 * Posts one playlist ID for deletion; position is the row index to drop from playlist if the
	 * server confirms.
	 */
	private class Deleteplaylist extends AsyncTask<String, Void, Void> {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		int position;
		boolean deleted;

		public Deleteplaylist(int pos) {
			position = pos;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog.setMessage("Loading......");
			dialog.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// With an empty ID no request is made. deleted stays false, so the list is only
			// redrawn.
			if (params[0].length() > 0) {
				if (new Webservices().CheckInternet(getActivity())) {
					List<NameValuePair> pair = new ArrayList<NameValuePair>();
					pair.add(new BasicNameValuePair("PlayListID", params[0]));
					String str_reponse = Webservices.Senddata(
							Urlclass.Delete_playlisturl, pair);
					if (str_reponse != null) {
						try {
							JSONObject object_del = new JSONObject(str_reponse);
							JSONObject object_delete = object_del
									.getJSONObject("result");
							if (object_delete.has("msg")) {
								if ((object_delete.getString("msg"))
										.equals("delete_video_from_play_list_success")) {
									// The row is removed, on the UI thread that draws the list, only
									// when the server replies with exactly this message; any other
									// reply leaves the list as it is.
									deleted = true;
								}
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}

					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.cancel();
			}
			if (deleted) {
				// Removing by index from playlist also removes the row from the adapter, because
				// both hold the same list.
				playlist.remove(position);
			}
			if (!dialog.isShowing()) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Binds each Category to a video row: title, rating, like count, thumbnail, and delete and
	 * play buttons.
	 */
	private class Myplaylistadapter extends BaseAdapter {
		ArrayList<Category> list_play = new ArrayList<Category>();

		ImageLoader loader;
		Activity con;
		LayoutInflater inflater;

		public Myplaylistadapter(Activity activity,
				ArrayList<Category> playlist) {
			list_play = playlist;
			con = activity;
			loader = new ImageLoader(getActivity());

		}

		@Override
		public int getCount() {
			return list_play.size();
		}

		@Override
		public Object getItem(int pos) {
			return list_play.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View conView, ViewGroup parent) {
			// Every call inflates a new row and wires fresh listeners that capture pos.
			inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.video_list_item, parent,
					false);
			TextView txt_bname = (TextView) view
					.findViewById(R.id.videoTextName);

			ImageView img_video = (ImageView) view.findViewById(R.id.videoImage);
			
			
			Button img_play = (Button) view.findViewById(R.id.btn_video_play);
			
			/*like and rating views start*/
			
			TextView ratingText=(TextView) view.findViewById(R.id.videoRatingText);
			ratingText.setText(list_play.get(pos).ratings);
			TextView likeText =(TextView) view.findViewById(R.id.videoLikeText);
			likeText.setText( list_play.get(pos).likes);
			// Tapping the like count sends a like for this row's video_id.
			likeText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				likeMethod(list_play.get(pos).video_id);	
				}
			});
			
			
			final RatingBar ratingStar=(RatingBar) view.findViewById(R.id.videoItemRating);
			// Float.parseFloat throws if ratings is null or not numeric, so every row needs a
			// numeric rating string.
			ratingStar.setRating(Float.parseFloat(list_play.get(pos).ratings));
			ratingStar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The star count comes from where the finger lifts. With a width of 500 and x
					// of 230: 230/500*5 = 2.3, cast to 2, plus 1 gives 3. At x=500 the value would
					// be 6 and is clamped to 5; at x=0 it gives 1.
					if(event.getAction() == MotionEvent.ACTION_UP){

		                // star count from the touch position across the bar
		                float touchPositionX = event.getX();
		                float width = ratingStar.getWidth();
		                float starsf = (touchPositionX / width) * 5.0f;
		                int stars = Math.min(5, Math.max(1, (int) starsf + 1));
		                ratingStar.setRating(stars);
		                String Rat=String.valueOf(stars);
		               ratingMethod(list_play.get(pos).video_id,Rat);
		                v.setPressed(false);
		                
		            }

		            if(event.getAction() == MotionEvent.ACTION_DOWN){

		            	 v.setPressed(true);

		            }

		            if(event.getAction() == MotionEvent.ACTION_CANCEL){


		            	 v.setPressed(false);

		            }


		            // Returning true consumes every touch, so the RatingBar's own drag handling
		            // never runs. That is why the pressed state is set by hand on down, up and
		            // cancel.
		            return true;
				}
				
			});
			
			
			
			
			
			/*like and rating views end*/
			
			ImageButton img_delete = (ImageButton) view
					.findViewById(R.id.videoDetailBtn);

			img_delete.setImageResource(R.drawable.icon_delete);
			img_delete.setTag(pos);
			img_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The task gets the row's playlistid to send and pos as the index to remove
					// after the server confirms.
					new Deleteplaylist(pos)
							.execute(list_play.get(pos).playlistid);

				}
			});

			img_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// A non-null youtube_url means a linked video. A null one means a hosted file,
					// played by ScratchVideoview.
					if(list_play.get(pos).youtube_url!=null){
						String youtube_url = list_play.get(pos).youtube_url;
						if(youtube_url.contains("vimeo")){
							if(youtube_url.contains("http://vimeo.com/")){
								youtube_url = youtube_url.replace("http://vimeo.com/", "http://player.vimeo.com/video/");
							}
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(youtube_url));
							con.startActivity(intent);
						}
						else{
							// Other linked videos open in Activity_webview. That fragment gets an
							// empty business_url, the link as video_url, and a Home_activity
							// marker.
							Bundle bundle = new Bundle();
							bundle.putString("business_url", "");
							bundle.putString("video_url", list_play.get(pos).youtube_url);
							bundle.putString("Home_activity", "Home_activity");
							Fragment fragment = new Activity_webview();
							fragment.setArguments(bundle);
							FragmentManager mf=getFragmentManager();
							FragmentTransaction ft=mf.beginTransaction();
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
							ft.replace(R.id.frame_container, fragment);
						    ft.addToBackStack(null);
							ft.commit();
						}
		         	}else{
					Bundle bundle = new Bundle();
					Fragment secondfragment = new ScratchVideoview();
					FragmentManager fm=getFragmentManager();
					FragmentTransaction ft=fm.beginTransaction();
					// The file URL is play_videourl plus the row's content_video. Writing "Mp4" to
					// urlcheck makes ScratchVideoview play this mp4_url argument.
					bundle.putString("mp4_url", Urlclass.play_videourl+list_play.get(pos).content_video);
					bundle.putString("company_name", list_play.get(pos).company_name);
					
					PreferenceConnector.writeString(con, "urlcheck", "Mp4");
					secondfragment.setArguments(bundle);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.replace(R.id.frame_container, secondfragment);
					ft.addToBackStack(null);
					ft.commit();
					
			     	}
				}
			});

			txt_bname.setText(list_play.get(pos).name_video);
			// The thumbnail source depends on video_type. "y" uses the oEmbed thumbnail, and "v"
			// uses the img value from the server. Everything else uses video_img_url plus
			// content_video_image, including linked rows of any other type.
			if (list_play.get(pos).youtube_url != null && list_play.get(pos).video_type.equals("y")) {
				loader.DisplayImage(list_play.get(pos).youtub_image,Playlist_activity.this.getActivity(),
						img_video,
						new ProgressBar(Playlist_activity.this.getActivity())
						,R.drawable.profile_img_01);
	
			} else if (list_play.get(pos).youtube_url != null && list_play.get(pos).video_type.equals("v")) {
				loader.DisplayImage(list_play.get(pos).content_vimeo,Playlist_activity.this.getActivity(),
						img_video,
						new ProgressBar(Playlist_activity.this.getActivity()),R.drawable.profile_img_01);
						
	
			}else{
				loader.DisplayImage(Urlclass.video_img_url + list_play.get(pos).image_video,
						Playlist_activity.this.getActivity(),
						img_video,
						new ProgressBar(Playlist_activity.this.getActivity()),R.drawable.profile_img_01);
			}
		
			return view;
		}

	}
	
	/**
	 * The like request names the content and the device. On success callLikeWebservice reloads the
	 * list so the new like count shows.
	 */
	public void likeMethod(String contentId){
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "like_content"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		new callLikeWebservice().execute();
		
	}
	public void ratingMethod(String contentId,String rating){
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		likeList = new ArrayList<NameValuePair>();
		likeList.add(new BasicNameValuePair("method_name", "content_rating"));
		likeList.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
		likeList.add(new BasicNameValuePair("content_id", contentId));
		likeList.add(new BasicNameValuePair("rating", rating));
		// The chosen star count is sent as a string, from "1" to "5". On success
		// callRatingWebservice reloads the list.
		new callRatingWebservice().execute();
		
	}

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
			// Posts whatever likeList holds at this moment to NEW_WS_URL and returns the raw
			// reply, which may be null.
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
					JSONObject obj = new JSONObject(result);
					// optString returns "" for a missing key. A reply with no error field, or an
					// empty one, therefore counts as success and triggers a full reload.
					String error = obj.optString("error");
					if (error.equals("")) {
						new Playlist().execute(deviceId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Works the same way as callLikeWebservice: it posts the rating parameters built by
	 * ratingMethod and reloads the list when the reply carries no error.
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
					JSONObject obj = new JSONObject(result);
					String error = obj.optString("error");
					if (error.equals("")) {
                        new Playlist().execute(deviceId);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
