/*
 * Loads one business's details from the server by the business_id argument, fills the profile page
 * with them, and copies them into Profile_data's static fields. onCreateView builds the action bar
 * and wires the buttons before starting the Profile task. The task parses the first
 * get_user_details record into a Category, and show stores it in profile and fills the views. The
 * tab buttons and the website, address and recommend actions all read the same arguments. The
 * website and address actions do nothing until profile has been set.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midetia.common.Category;
import com.midetia.common.Profile_data;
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
 * Profile tab of a business page: the business's details, its website, its place on the map, and
 * the recommend button.
 */
public class Profile_activity extends Fragment implements View.OnClickListener {
	private View view;
	private TextView text_str;
	/**
	 * Null until the Profile task finishes; onClick checks it, so website and address taps made
	 * before loading ends are ignored.
	 */
	private Category profile;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_profile, container, false);
		setActionbar();
		setUI();
		// A missing or empty business_id skips the load, leaving the page unfilled and profile
		// null.
		if (getArguments().getString("business_id") != null
				&& getArguments().getString("business_id").length() > 0) {
			new Profile().execute(getArguments().getString("business_id"));
		}
		return view;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar() {
		// Inflated with a null parent because the view becomes the action bar's custom view, which
		// lays it out.
		View v = getActivity().getLayoutInflater().inflate(
				R.layout.custom_actionbar, null);
		ImageView image = (ImageView) v.findViewById(R.id.custom_img_action);
		// Kept so that show can put the company name in the bar once it has loaded; until then it
		// is empty.
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("");
		// This is the framework ActionBar, so the hosting activity must have one or bar is null.
		ActionBar bar = getActivity().getActionBar();
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setCustomView(v);
		bar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);
	}

	private void setUI() {
		// Marks this tab's own button as selected, so the tab row shows the profile tab as the
		// current one.
		view.findViewById(R.id.btn_user_profile).setSelected(true);
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.web_link).setOnClickListener(this);
		view.findViewById(R.id.p_address).setOnClickListener(this);
		view.findViewById(R.id.btn_recomanded).setOnClickListener(this);
		// A profile opened from a recommended list cannot be recommended again.
		if (getArguments().containsKey("recomandationflag")) {
			view.findViewById(R.id.btn_recomanded).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		Bundle bundle = new Bundle();
		// Each tab gets the same image and business_id arguments that this page was opened with.
		bundle.putParcelable("image", getArguments().getParcelable("image"));
		bundle.putString("business_id", getArguments().getString("business_id"));
		switch (v.getId()) {
		case R.id.btn_video:
			fragment = new Video_activity();
			break;
		case R.id.btn_image:
			fragment = new Image_activity();
			break;
		case R.id.btn_coupan:
			fragment = new Coupan_activity();
			break;
		case R.id.btn_text_status:
			fragment = new Text_status();
			break;
		case R.id.btn_recomanded:
			// A fresh bundle drops the image, so Category_activity gets only business_id.
			bundle = new Bundle();
			bundle.putString("business_id", getArguments().getString("business_id"));
			fragment = new Category_activity();
			break;
		case R.id.web_link:
			// Without a loaded, non-empty URL, fragment stays null and the tap opens nothing.
			if (profile != null && profile.business_url.length() > 0) {
				bundle.putString("business_url", profile.business_url);
				bundle.putString("company_name", profile.company_name);
				fragment = new Activity_webview();
			}
			break;
		case R.id.p_address:
			if (profile != null) {
				Intent intent = new Intent(getActivity(), DirectionMap.class);
				// Latitude and longitude go as strings under the keys that DirectionMap parses,
				// including its "longtitude" spelling.
				intent.putExtra("latitude", profile.latitude);
				intent.putExtra("longtitude", profile.longtitude);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		// Only the tab, recommend and website cases set fragment; the address case starts an
		// activity instead.
		if (fragment != null) {
			fragment.setArguments(bundle);
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			ft.replace(R.id.frame_container, fragment);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Loads the business of params[0] and shows it, or the connection message.
	 */
	private class Profile extends AsyncTask<String, Void, Void> {
		/**
		 * Created when the task is constructed, on the UI thread, because it needs the activity.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		Category category;
		/**
		 * 1 means there was no connection, and onPostExecute then shows a message instead of the
		 * profile.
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
			// When the fragment is detached, the request is skipped and category stays null, so
			// nothing is shown.
			if (isAdded()) {
				if (new Webservices().CheckInternet(getActivity())) {
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("businessID", params[0]));
					String response = Webservices.Senddata(Urlclass.get_user_details_Url, list);
					try {
						// Only the first record of result.get_user_details is read; a missing key
						// or an empty array throws JSONException, which is logged and leaves
						// category null.
						JSONObject object = new JSONObject(response).getJSONObject("result")
								.getJSONArray("get_user_details").getJSONObject(0);
						category = new Category();
						// optString gives an empty string for missing keys, so the length checks
						// in show and onClick do not see null for them.
						category.business_id = object.optString("business_id");
						category.user_id = object.optString("user_id");
						category.company_name = object.optString("company_name");
						category.fristname = object.optString("first_name");
						category.business_lastname = object.optString("last_name");
						category.category_name = object.optString("category_name");
						category.business_address = object.optString("address");
						category.business_cityname = object.optString("city");
						category.business_statename = object.optString("state_name");
						category.business_zipcode = object.optString("zipcode");
						category.business_contactno = object.optString("contact_no");
						category.user_email = object.optString("email");
						category.business_url = object.optString("url_link");
						category.businessdesc = object.optString("description");
						category.user_image = object.optString("user_image");
						category.new_business_image = object.optString("business_image");
						// Example: "12.97, 77.59" splits into two parts, which trim to "12.97" and
						// "77.59"; any other number of parts, including an empty value, gives "0"
						// for both.
						String[] geo = object.optString("geo_location").split(",");
						category.latitude = geo.length == 2 ? geo[0].trim() : "0";
						category.longtitude = geo.length == 2 ? geo[1].trim() : "0";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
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
			// The connection message takes priority; a failed parse only closes the dialog.
			if (flag == 1) {
				new Webservices().showdailog("Check Internet Connection", getActivity());
			} else if (category != null && isAdded()) {
				show(category);
			}
		}
	}

	private void show(Category category) {
		profile = category;
		// A business image is used as given, while a user image is a file name joined to
		// Userimages_url.
		String image = category.new_business_image.length() > 0 ? category.new_business_image
				: Urlclass.Userimages_url + category.user_image;
		// trim removes the joining space when one name is empty, e.g. "" and "Lee" give "Lee".
		String owner = (category.fristname + " " + category.business_lastname).trim();
		String address = join(category.business_address, category.business_cityname,
				category.business_statename, category.business_zipcode);
		// Profile_data's fields are static, so they keep the last profile shown until another one
		// loads.
		Profile_data.business_id = category.business_id;
		Profile_data.user_id = category.user_id;
		Profile_data.companyname = category.company_name;
		Profile_data.Owner_name = owner;
		Profile_data.categoryname = category.category_name;
		Profile_data.address = address;
		Profile_data.contactno = category.business_contactno;
		Profile_data.websiteurl = category.business_url;
		Profile_data.user_image = image;

		text_str.setText(category.company_name);
		new ImageLoader(getActivity()).DisplayImage(image, getActivity(),
				(ImageView) view.findViewById(R.id.image_userprofile),
				new ProgressBar(getActivity()), R.drawable.profile_img_01);
		setText(R.id.business_cmpname, category.company_name);
		setText(R.id.p_bname, category.company_name);
		setText(R.id.p_bowner, owner);
		setText(R.id.p_btype, category.category_name);
		setText(R.id.p_address, address);
		setText(R.id.p_contactno, category.business_contactno);
		setText(R.id.p_bemailid, category.user_email);
		setText(R.id.web_link, category.business_url);
		setText(R.id.p_desc, category.businessdesc);
	}

	private void setText(int id, String text) {
		((TextView) view.findViewById(id)).setText(text);
	}

	/**
	 * Skips empty parts and puts ", " only between the parts it keeps: "1 Main St", "", "CA",
	 * "90001" gives "1 Main St, CA, 90001". A null part throws a NullPointerException.
	 */
	private static String join(String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (part.length() > 0) {
				text.append(text.length() > 0 ? ", " : "").append(part);
			}
		}
		return text.toString();
	}
}
