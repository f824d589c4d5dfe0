/*
 * Plays a video in a VideoView with a MediaController, under an action bar that shows the company
 * name when one is given. The source is chosen by the urlcheck preference. "Mp4" plays the mp4_url
 * argument and "Youtube" plays the youtube_url argument; any other value leaves the player without
 * a path.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.midetia.common.PreferenceConnector;

/**
 * Plays the video whose URL is passed in the arguments.
 */
public class ScratchVideoview extends Fragment {
	private View view;

	String videolink;
	TextView text_str;
	private VideoView videoPlayer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_view, container, false);
		setActionbar();
		// A non-null company_name is shown as the action bar's title; otherwise the title stays
		// blank.
		Log.e("company_name", "" + getArguments().getString("company_name"));
		if (getArguments().getString("company_name") != null) {
			text_str.setText(getArguments().getString("company_name"));

		}
		// The controller is anchored to this view and controls it, so the player must be found
		// before the controller is set up.
		videoPlayer = (VideoView) view.findViewById(R.id.video);

//----------------------------------MediaController bar-------------------------------------------------//
		MediaController mediaControls = new MediaController(getActivity());
		// A timeout of 0 keeps the controller shown until hide() is called.
		mediaControls.show(0);
		mediaControls.setAnchorView(videoPlayer); 
		
		mediaControls.setMediaPlayer(videoPlayer);
		// set the media controller in the VideoView
		videoPlayer.setMediaController(mediaControls);
	//---------------------------------------------------------------------------------------------------//
		
		if (PreferenceConnector.readString(getActivity(), "urlcheck", "")
				.equals("Mp4")) {
			// The playlist screen writes "Mp4" to urlcheck before opening this fragment with an
			// mp4_url argument.
			videolink = getArguments().getString("mp4_url");
			videoPlayer.setVideoPath(videolink);
			videoPlayer.start();
		} else if (PreferenceConnector.readString(getActivity(), "urlcheck", "")
				.equals("Youtube")) {
			videolink = getArguments().getString("youtube_url");
			videoPlayer.setVideoPath(videolink);
			videoPlayer.start();
		}

		return view;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar() {
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		ImageView image = (ImageView) v.findViewById(R.id.custom_img_action);
		// The title view is kept in a field so onCreateView can set the company name after this
		// method returns. The method must therefore run before that lookup.
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("");
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);

	}

}
