/*
 * Fragment showing a grid of one business's images, with buttons that swap in the sibling video,
 * coupon, text-status and profile fragments. setUI wires the buttons and, when the arguments carry
 * a non-empty business_id, starts Image_business. That task posts businessID to the web service
 * and parses result.get_business_images_details into Category items in the static image_list. Its
 * onPostExecute then binds Myadapter, warns about the connection, or shows the empty text. Tapping
 * a grid cell opens Image_largebusiness with the cell position, business_id and user link. Every
 * path calls getArguments(), so the fragment must be created with arguments.
 */
package com.midetia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midetia.common.Category;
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

public class Image_activity extends Fragment implements View.OnClickListener {
	private View view;
	private GridView grid_view;
	/**
	 * Static, so the list is shared by every instance of this fragment; setUI and the task both
	 * replace it with a fresh list.
	 */
	static ArrayList<Category> image_list;
	private TextView text_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_image, container, false);
		setUI();
		return view;
	}

	private void setUI() {
		grid_view = (GridView) view.findViewById(R.id.main_grid);
		text_empty = (TextView) view.findViewById(R.id.text_empty_grid);
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		view.findViewById(R.id.btn_image).setSelected(true);
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.btn_user_profile).setOnClickListener(this);
		// The list is reset before loading, so the size check in onPostExecute sees only this
		// fetch's results.
		image_list = new ArrayList<Category>();

		// With no business_id, or an empty one, nothing is fetched and the grid stays blank,
		// without even the empty-state text.
		if (getArguments().containsKey("business_id")
				&& getArguments().getString("business_id").length() > 0)
			new Image_business().execute(Urlclass.Business_imageurl);
	}

	@Override
	public void onClick(View v) {
		Fragment fragment = null;
		FragmentManager fm = getFragmentManager();
		Bundle bundle = new Bundle();
		// Each tab fragment receives the same "image" parcelable and business_id, so the arguments
		// travel on across tab switches.
		bundle.putParcelable("image", getArguments().getParcelable("image"));
		bundle.putString("business_id", getArguments()
				.getString("business_id"));
		// btn_image has no case here, so tapping the current tab falls to default and starts no
		// transaction.
		switch (v.getId()) {
		case R.id.btn_user_profile:
			fragment = new Profile_activity();
			fragment.setArguments(bundle);
			break;
		case R.id.btn_video:
			fragment = new Video_activity();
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
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frame_container, fragment);
			// Adding to the back stack lets Back return to this grid.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	private class Image_business extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is built from getActivity() when the task is constructed, so the task must be
		 * created while the fragment is attached.
		 */
		ProgressDialog dialog = new ProgressDialog(getActivity());
		/**
		 * Set to 1 only when there is no connection; onPostExecute uses it to choose the warning
		 * over the empty-state text.
		 */
		int flag = 0;
		JSONObject obj_result, object;
		JSONArray js_array;
		String str_response;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Loading......");
			dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// If the fragment is no longer attached, nothing is fetched and image_list stays
			// empty.
			if (isAdded()) {
				if (new Webservices().CheckInternet(getActivity())) {
					if (getArguments().getString("business_id").length() > 0) {
						List<NameValuePair> list_image = new ArrayList<NameValuePair>();
						list_image.add(new BasicNameValuePair("businessID",
								getArguments().getString("business_id")));
						str_response = Webservices.Senddata(params[0],
								list_image);
						Log.e("str_response", "" + str_response);
						// An empty response skips parsing; a JSONException partway through keeps
						// the entries already added.
						if (str_response.length() > 0) {
							try {
								object = new JSONObject(str_response);
								obj_result = object
										.getJSONObject("result");
								js_array = obj_result
										.getJSONArray("get_business_images_details");

								if (js_array != null) {
									image_list = new ArrayList<Category>();
									// newest entries come last in the response, so walk it backwards
									for (int i = js_array.length() - 1; i >= 0; i--) {
										// Missing keys fall back to "" or to "0" and "0.0", so
										// later length() calls never meet null. Example: with
										// three entries, array index 2 becomes grid position 0.
										Category category = new Category();
										JSONObject js_obj = js_array
												.getJSONObject(i);
										// optString yields "" when user_url is absent.
										category.User_link = js_obj
												.optString("user_url");
										if (js_obj
												.has("content_image"))
											category.business_image = js_obj
													.getString("content_image");
										else {
											category.business_image = "";
										}
										if (js_obj
												.has("content_name"))
											category.imagename = js_obj
													.getString("content_name");
										else {
											category.imagename = "";
										}
										if (js_obj
												.has("content_desc"))
											category.businessdesc = js_obj
													.getString("content_desc");
										else {
											category.businessdesc = "";
										}
										if (js_obj
												.has("content_id"))
											category.content_id = js_obj
													.getString("content_id");
										else
											category.content_id = "";

										if (js_obj.has("like_count"))
											category.likes = js_obj
													.getString("like_count");
										else
											category.likes = "0";
										
										if (js_obj.has("rating"))
											category.ratings = js_obj
													.getString("rating");
										else
											category.ratings = "0.0";
										image_list.add(category);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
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
			new Image_business().cancel(true);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			// The branches are checked in order: a non-empty list fills the grid; otherwise an
			// offline flag shows the dialog; otherwise the empty text becomes visible.
			if (!dialog.isShowing()) {
				if (image_list.size() > 0) {
					Myadapter adapter = new Myadapter(getActivity(), image_list);
					grid_view.setAdapter(adapter);
				} else if (flag == 1) {
					new Webservices().showdailog(
							"Check Internet Connection", getActivity());
				} else {
					text_empty.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class Myadapter extends BaseAdapter {
		Context con;
		int[] img_owner;
		LayoutInflater inflater;
		ArrayList<Category> list_image = new ArrayList<Category>();
		Activity activity;
		ImageView imageView;

		public Myadapter(Activity con, ArrayList<Category> image_list) {
			this.con = con;
			// The adapter keeps the caller's list reference rather than copying it.
			list_image = image_list;
		}

		@Override
		public int getCount() {
			return list_image.size();
		}

		@Override
		public Object getItem(int pos) {
			return list_image.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View conView, ViewGroup arg2) {
			viewHolder holder;
			inflater = ((LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			// Recycled cells reuse their holder from the tag, so findViewById runs only when a
			// cell is first inflated.
			if (conView == null) {
				holder = new viewHolder();
				conView = inflater.inflate(R.layout.grid_image_item, arg2,
						false);
				holder.image_view = (ImageView) conView
						.findViewById(R.id.gridImage);
				conView.setTag(holder);
			} else {
				holder = (viewHolder) conView.getTag();
			}
			// Cells without an image file name get the placeholder and make no network request;
			// otherwise the URL is content_imageurl followed by the file name.
			if (list_image.get(pos).business_image.length() > 0) {
				try {
					// A new ImageLoader is made per cell, and an OutOfMemoryError is caught and
					// leaves the cell as it is.
					ImageLoader loader = new ImageLoader(con);
					loader.DisplayImage(Urlclass.content_imageurl
							+ list_image.get(pos).business_image,
							getActivity(), holder.image_view,
							new ProgressBar(getActivity()),
							R.drawable.profile_img_01);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			} else {
				holder.image_view.setImageResource(R.drawable.profile_img_01);
			}
			// The listener is set again on every bind, so a recycled cell opens the position it
			// now shows rather than its earlier one.
			conView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("position", pos);
					bundle.putString("business_id", getArguments()
							.getString("business_id"));
					bundle.putString("userlink",list_image.get(pos).User_link);
					Fragment fragment = new Image_largebusiness();
					fragment.setArguments(bundle);
					FragmentTransaction ft = getFragmentManager()
							.beginTransaction().replace(
									R.id.frame_container, fragment);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					ft.addToBackStack(null);
					ft.commit();
				}

			});
			return conView;
		}

	}

	class viewHolder {
		ImageView image_view;
	}
}
