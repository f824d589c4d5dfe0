/*
 * Shows a fixed about text that ends with a contact mail address drawn in bold, underlined, blue
 * type, and sets a custom action bar with a header logo. onCreateView builds the text in two
 * appends and then calls setAction, which needs the hosting activity's action bar.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class App_info_activity extends Fragment {

	/**
	 * Root of the inflated layout, returned from onCreateView.
	 */
	private View view;
	/**
	 * Logo inside the custom action bar, assigned by setAction.
	 */
	private ImageView image;
	/**
	 * Label inside the custom action bar; setAction shows it but leaves it empty.
	 */
	private TextView text_str;
	/**
	 * The empty public constructor lets the framework recreate this fragment, for example after a
	 * configuration change.
	 */
	public App_info_activity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_app_info, container, false);
        TextView txtAbt_app = (TextView) view.findViewById(R.id.app_info_text);
		String mailAddress = "owner@mail.example";
		// All three spans run from 0 to the string's length, so the whole address is bold,
		// underlined and blue.
		SpannableString sstr = new SpannableString(mailAddress);
		sstr.setSpan(new StyleSpan(Typeface.BOLD), 0,
				sstr.length(), 0);
		sstr.setSpan(new UnderlineSpan(), 0,
				sstr.length(), 0);
		sstr.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
				sstr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Clearing first means both appends build on empty text, so any text set in the layout is
		// discarded.
		txtAbt_app.setText("");
		// The plain paragraphs go in first and end with the lead-in sentence for the address.
		txtAbt_app.append("" 
                + "Necessity is the mother of invention. "
                + "AppMaker.example was developed by small business owner, Sam Carter, who was simply looking for a way to keep his customers updated regularly on their mobile devices.\n\n"
                + "He looked into the commonplace method of having a mobile app produced. This cookie cutter technique required having a separate mobile app created for each small business he was operating.  In addition, not being a computer programmer, he would have been beholden indefinitely to the computer programmer for updates and changes, and this would have created even more expense.\n\n"
                + "There were a few “make-your-own-app” programs out there at the time. Some of them were difficult to use and operate without having some computer programming background.\n\n"
                + "Being a business owner, Sam understood the importance of business-to-business networking and referral. And there was nothing out there that allowed mobile business-to-business networking and referrals.\n\n"
                + "The idea of AppMaker.example was born!  Give the business owner a simple way to create their own mobile application, and easily be able to share and promote with other businesses to exponentially expand their mobile customers and users. With very little computer knowledge, a business owner could now create, customize and update content in real-time to their own mobile app.\n\n"
                + "In addition to developing the simple, but powerful back-end user interface, a lot of time and effort was also put in to making it very user friendly for the business customers and giving them a convenient “one-stop-shop” to get information, deals, coupons and discounts on several businesses with a single mobile application.\n\n"
                + "Thank you for choosing AppMaker.example - "
                + "Your suggestions and comments are welcomed.  "
                + "You can reach Sam Carter via email at ");
		// Appending the styled string last keeps its spans on the address alone, at the very end
		// of the text.
		txtAbt_app.append(sstr);
		// Runs after the text is in place; the fragment must be attached, and the activity must
		// have an action bar.
		setAction();
		return view;
	}

	/**
	 * Builds the same custom bar arrangement as the web view screen, with the header_logo
	 * drawable. The label is made visible but left blank, and the bar layout is inflated without a
	 * parent because setCustomView attaches it.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setAction() {
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View v = mInflater.inflate(R.layout.custom_actionbar, null);
		image = (ImageView) v.findViewById(R.id.custom_img_action);
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("");
		ActionBar aBar = getActivity().getActionBar();
		aBar.setDisplayShowTitleEnabled(true);
		aBar.setHomeButtonEnabled(true);
		aBar.setDisplayHomeAsUpEnabled(true);
		aBar.setCustomView(v);
		aBar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.header_logo);
	}

}
