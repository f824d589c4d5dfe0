/*
 * Fills the page only from its fragment arguments and loads nothing itself; the caller passes
 * every value as a string, including the like count and the rating.
 */
package com.midetia;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.midetia.imageloader.ImageLoader;

/**
 * One text post: its image, name, message, description, stars and likes.
 */
public class Text_status_details extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_text_status_details, container, false);
		Bundle args = getArguments();
		// user_image goes to ImageLoader as given, so the caller supplies a full URL.
		new ImageLoader(getActivity()).DisplayImage(args.getString("user_image"), getActivity(),
				(ImageView) view.findViewById(R.id.imageTextDetail),
				new ProgressBar(getActivity()), R.drawable.list_defualt_img_xhdpi);
		((TextView) view.findViewById(R.id.textDetailName)).setText(args.getString("content_name"));
		((TextView) view.findViewById(R.id.txt_textstaus)).setText(args
				.getString("content_message"));
		((TextView) view.findViewById(R.id.textDetailDescription)).setText(args
				.getString("content_desc"));
		((TextView) view.findViewById(R.id.textDetailLikeTxt)).setText(args.getString("like_count"));
		// The same string is shown as text and parsed for the stars; a non-numeric value such as
		// "4 stars" makes parseFloat throw.
		String rating = args.getString("rating");
		((TextView) view.findViewById(R.id.textDetailRatingTxt)).setText(rating);
		// Favourite feeds may come without a rating.
		((RatingBar) view.findViewById(R.id.textDetailRatingBar)).setRating(rating != null
				&& rating.length() > 0 ? Float.parseFloat(rating) : 0);
		return view;
	}
}
