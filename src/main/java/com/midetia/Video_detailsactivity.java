/*
 * Fills the video page from its fragment arguments, picks a thumbnail source, and routes the play
 * button by the kind of link. A link containing "vimeo" opens through an ACTION_VIEW intent, any
 * other link goes to Activity_webview, and with no link the uploaded file plays in
 * ScratchVideoview. The playlist button starts AddPlaylist. AddPlaylist posts the device id with
 * the id stored under the "videoid" preference and shows the result in a dialog.
 */
package com.midetia;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.common.PreferenceConnector;
import com.midetia.common.Urlclass;
import com.midetia.common.Webservices;
import com.midetia.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One video of a business: its thumbnail, name, description, stars and likes, with play and
 * add-to-playlist buttons.
 */
public class Video_detailsactivity extends Fragment implements View.OnClickListener {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_video_details, container, false);
		// The rating is parsed below without a check, so it must be present and numeric.
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.videoDetailName)).setText(args.getString("content_name"));
		((TextView) view.findViewById(R.id.videoDetailDescription)).setText(args
				.getString("content_desc"));
		((TextView) view.findViewById(R.id.videoDetailRatingTxt)).setText(args.getString("rating"));
		((TextView) view.findViewById(R.id.videoDetailLikeTxt)).setText(args.getString("like_count"));
		((RatingBar) view.findViewById(R.id.videoDetailRatingBar)).setRating(Float.parseFloat(args
				.getString("rating")));
		// An uploaded video's image is a file name; the YouTube and Vimeo thumbnails are full URLs.
		String thumb = null;
		// If none of the three sources is present, thumb stays null.
		if (args.getString("image") != null && args.getString("image").length() > 0) {
			thumb = Urlclass.video_img_url + args.getString("image");
		} else if (args.getString("youtube_url") != null) {
			thumb = args.getString("youtube_url");
		} else if (args.getString("vimeo_image") != null) {
			thumb = args.getString("vimeo_image");
		}
		new ImageLoader(getActivity()).DisplayImage(thumb, getActivity(),
				(ImageView) view.findViewById(R.id.videoImageDetail),
				new ProgressBar(getActivity()), R.drawable.profile_img_big2x);
		view.findViewById(R.id.btn_video_play_detail).setOnClickListener(this);
		view.findViewById(R.id.addPlayListBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The playlist button needs none of the link handling, so it returns right after starting
		// the task.
		if (v.getId() == R.id.addPlayListBtn) {
			new AddPlaylist().execute();
			return;
		}
		// The play link comes from "video_youtube_url", a different key from the "youtube_url"
		// used for the thumbnail.
		String url = getArguments().getString("video_youtube_url");
		Fragment fragment;
		Bundle bundle = new Bundle();
		if (url != null && url.length() > 0) {
			if (url.contains("vimeo")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url.replace("http://vimeo.com/",
						"http://player.vimeo.com/video/")));
				startActivity(intent);
				return;
			}
			bundle.putString("business_url", "");
			bundle.putString("video_url", url);
			bundle.putString("Home_activity", "");
			bundle.putString("business_id", getArguments().getString("business_id"));
			fragment = new Activity_webview();
		} else {
			// The file name under "video" is appended to play_videourl; a missing name appends the
			// text "null".
			bundle.putString("mp4_url", Urlclass.play_videourl + getArguments().getString("video"));
			PreferenceConnector.writeString(getActivity(), "urlcheck", "Mp4");
			fragment = new ScratchVideoview();
		}
		fragment.setArguments(bundle);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(R.id.frame_container, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Adds the video kept under the "videoid" preference to this device's playlist.
	 */
	private class AddPlaylist extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait......");
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// When offline, the message to show is returned instead of making the request;
			// onPostExecute shows whatever string comes back.
			if (!new Webservices().CheckInternet(getActivity())) {
				return "Check Internet Connection";
			}
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(
					Context.TELEPHONY_SERVICE);
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// getDeviceId needs the phone-state permission and can return null where there is no
			// telephony.
			list.add(new BasicNameValuePair("deviceUDID", tm.getDeviceId()));
			list.add(new BasicNameValuePair("contentID", PreferenceConnector.readString(
					getActivity(), "videoid", "")));
			String response = Webservices.Senddata(Urlclass.Add_playlist_url, list);
			try {
				// Only the exact msg "add_video_to_play_list_success" counts as success; any other
				// reply, or JSON that fails to parse, gives the failure text.
				if (new JSONObject(response).getJSONObject("result").optString("msg")
						.equals("add_video_to_play_list_success")) {
					return "Video added to playlist";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "Video not added to playlist";
		}

		@Override
		protected void onPostExecute(String message) {
			super.onPostExecute(message);
			// No isShowing check is made, since setCancelable(false) keeps the user from
			// cancelling the dialog.
			dialog.dismiss();
			new Webservices().showdailog(message, getActivity());
		}
	}
}
