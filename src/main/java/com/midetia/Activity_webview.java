/*
 * Shows one web page inside a WebView, chosen from the fragment's arguments or from a stored
 * preference, under five buttons that each swap this fragment for another screen. onCreateView
 * inflates the layout and calls setUI, which picks the source and configures the WebView. After
 * that it installs a custom action bar, but only when a company name is given. A private
 * WebViewClient keeps every followed link inside the same WebView. onClick passes the image and
 * business id arguments on to the next fragment, and onPause and onDestroy pause and then tear
 * down the WebView.
 */
package com.midetia;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midetia.common.PreferenceConnector;

import java.lang.reflect.InvocationTargetException;

public class Activity_webview extends Fragment implements View.OnClickListener{

	/**
	 * Set in setUI and cleared in onDestroy; WebView_Client also loads links through this field
	 * rather than through its parameter.
	 */
	WebView webView;
	/**
	 * Tab row that setUI hides as soon as the view is built.
	 */
	RelativeLayout layout;
	View view;
	/**
	 * Label in the custom action bar; it is assigned only when setActionbar runs.
	 */
	TextView text_str;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.webview, container,false);
		setUI();
		// getArguments() must return a bundle here. setActionbar has to run before the next step,
		// because it is what assigns text_str and blanks it before the company name is written in.
		if(getArguments().getString("company_name")!=null) {
			setActionbar();
			text_str.setText(getArguments().getString("company_name"));
		}
		return view;
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void setActionbar()
	{
		// The bar layout is inflated without a parent because setCustomView attaches it; the home
		// button and up arrow are enabled alongside the custom view.
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		View v = mInflater.inflate(R.layout.custom_actionbar, null);
		ImageView	image = (ImageView) v.findViewById(R.id.custom_img_action);
		text_str = (TextView) v.findViewById(R.id.text_action);
		text_str.setVisibility(View.VISIBLE);
		text_str.setText("");
		ActionBar aBar = getActivity().getActionBar();
		aBar.setDisplayShowTitleEnabled(true);
		aBar.setHomeButtonEnabled(true);
		aBar.setDisplayHomeAsUpEnabled(true);
		aBar.setCustomView(v);
		aBar.setDisplayShowCustomEnabled(true);
		image.setImageResource(R.drawable.logo_image);
	}
	private void setUI() {
		webView=(WebView)view.findViewById(R.id.webview);
		layout = (RelativeLayout) view.findViewById(R.id.tab_webview);
		layout.setVisibility(View.GONE);
		view.findViewById(R.id.btn_video).setOnClickListener(this);
		// Marks the video button as selected at start; nothing in this class changes the selection
		// later.
		view.findViewById(R.id.btn_video).setSelected(true);
		view.findViewById(R.id.btn_image).setOnClickListener(this);
		view.findViewById(R.id.btn_coupan).setOnClickListener(this);
		view.findViewById(R.id.btn_text_status).setOnClickListener(this);
		view.findViewById(R.id.btn_user_profile).setOnClickListener(this);
		// All loading is skipped while the fragment is not attached, since the preference branch
		// needs getActivity().
		if (isAdded()) {
			// There are three sources: a non-empty business_url is loaded directly, a present but
			// empty business_url falls through to video_url, and an absent key lets the stored
			// url_link preference decide whether user_link is loaded.
			if (getArguments().containsKey("business_url")) {
				if (getArguments().getString("business_url").length() > 0) {
					WebSettings settings = webView.getSettings();
					// Plugins, JavaScript, wide viewport and overview mode lay the page out at
					// full width, zoomed out to fit; each branch repeats these four settings.
					settings.setPluginState(WebSettings.PluginState.ON);
					settings.setJavaScriptEnabled(true);
					settings.setUseWideViewPort(true);
					settings.setLoadWithOverviewMode(true);
					webView.loadUrl(getArguments().getString("business_url"));
					webView.setWebViewClient(new WebView_Client());
					webView.setWebChromeClient(new WebChromeClient() {
					});
				} else {
					if (getArguments().getString("Home_activity") != null || "".equals(getArguments().getString("Home_activity"))) {
						WebSettings settings_vedio = webView.getSettings();
						settings_vedio.setPluginState(WebSettings.PluginState.ON);
						settings_vedio.setJavaScriptEnabled(true);
						settings_vedio.setUseWideViewPort(true);
						settings_vedio.setLoadWithOverviewMode(true);
						Log.e("Video Url", getArguments().getString("video_url"));
						webView.setWebViewClient(new WebView_Client());
						webView.setWebChromeClient(new WebChromeClient() {
						});
						// video_url must be present here, since it is logged and then searched
						// without a null check.
						String strURL = getArguments().getString("video_url");
						// The Vimeo page prefix is swapped for the player prefix, keeping the
						// video id that follows it.
						if (strURL.contains("http://vimeo.com/")) {
							strURL = strURL.replace("http://vimeo.com/", "http://player.vimeo.com/video/");
						}
						if (strURL.contains("youtube")) {
							// The video id is the YouTube link's v parameter, or else its last path
							// segment
							Uri mVideoURL = Uri.parse(strURL);
							String videoId = mVideoURL.getQueryParameter("v");
							String url = getHTML(videoId != null ? videoId : mVideoURL.getLastPathSegment());
							// The markup from getHTML is loaded as data rather than navigated to,
							// so the embedded player iframe is the whole page.
							webView.loadDataWithBaseURL("", url, "text/html", "UTF-8", "");
						} else {
							webView.loadUrl(strURL);
						}
					}
				}
			}
			else{
				// Only the exact value userlink_check selects this path; any other stored value
				// leaves the WebView without a page.
				if(!PreferenceConnector.readString(getActivity(),"url_link","").equals(null)&&!PreferenceConnector.readString(getActivity(), "url_link","").equals("")){
					if(PreferenceConnector.readString(getActivity(), "url_link","").equals("userlink_check")){
						WebSettings settings_user_url = webView.getSettings();
						settings_user_url.setPluginState(WebSettings.PluginState.ON);
						settings_user_url.setJavaScriptEnabled(true);
						settings_user_url.setUseWideViewPort(true);
						settings_user_url.setLoadWithOverviewMode(true);
						Log.e("user link in webview",""+getArguments().getString("user_link"));
						String user_web_url=getArguments().getString("user_link");
						// A scheme is added only to values starting with www; any other value is
						// loaded as given.
						if(user_web_url.startsWith("www")) {
							user_web_url="https://"+user_web_url;
						}
						webView.loadUrl(user_web_url);
						webView.setWebViewClient(new WebView_Client());
						webView.setWebChromeClient(new WebChromeClient() {});
					}
				}
			}
		}
	}
	/**
	 * Builds an iframe that fills the full width and 99% of the height and points at the YouTube
	 * embed path plus the id with fs=0. htmlEncode keeps quotes or angle brackets in the id inside
	 * the src attribute value.
	 */
	public String getHTML(String videoId) {
		String html = "<iframe class=\"youtube-player\" "
				+ "style=\"border: 0; width: 100%; height: 99%;"
				+ " padding:0px; margin:0px\" id=\"ytplayer\" type=\"text/html\" "
				+ "src=\"http://www.youtube.com/embed/"
				+ TextUtils.htmlEncode(videoId)
				+ "?fs=0\" frameborder=\"0\">\n"
				+ "</iframe>\n";
		return html;
	}

	public String getVimeo() {
		String html = "";
		return html;
	}
	private class WebView_Client extends WebViewClient{
		/**
		 * Returning false leaves every key event to the WebView itself.
		 */
		public boolean  shouldOverrideKeyEvent(WebView view, KeyEvent event)
		{
			return false;
		}
		/**
		 * Each navigation installs a fresh chrome client, then loads the URL in the fragment's
		 * WebView. Returning true tells the WebView not to load the URL itself, so only the
		 * explicit load runs and the link stays in this view.
		 */
		public boolean  shouldOverrideUrlLoading(WebView webview, String url)
		{
			webview.setWebChromeClient(new WebChromeClient(){
				private View mCustomView;
				public void onShowCustomView(View view,CustomViewCallback callback)
				{
					// No custom view is ever shown here, so the player is told at once that
					// it has none
					if(mCustomView ==null){
						callback.onCustomViewHidden();
					}
				}
			});
			webView.loadUrl(url);
			return true;
		}
	}
	@Override
	public void onClick(View v) {
		// The new bundle copies image and business_id from this fragment's own arguments, so the
		// next screen sees the same business.
		FragmentManager fm = getFragmentManager();
		Fragment fragment = null;
		Bundle bundle=new Bundle();
		bundle.putParcelable("image", getArguments().getParcelable("image"));
		bundle.putString("business_id", getArguments().getString("business_id"));
		switch (v.getId()) {
		case R.id.btn_user_profile:
			fragment=new Profile_activity();
			fragment.setArguments(bundle);
			break;
		case R.id.btn_video:
			fragment=new Video_activity();
			fragment.setArguments(bundle);
			break;
		case R.id.btn_image:
			fragment=new Image_activity();
			fragment.setArguments(bundle);
			break;
		case R.id.btn_coupan:
			fragment=new Coupan_activity();
			fragment.setArguments(bundle);
			break;
		case R.id.btn_text_status:
			fragment=new Text_status();
			fragment.setArguments(bundle);
			break;
		}
		// An unmatched view id leaves fragment null and nothing happens. The replace is not added
		// to the back stack, so Back does not undo it.
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.frame_container, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
			ft.commit();
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		// Pause the WebView through reflection
		try {
			// Looks up WebView.onPause by name and invokes it on webView; the four reflective
			// failures caught below are ignored, so the fragment's pause still completes.
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(webView, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {

		} catch (NoSuchMethodException nsme) {

		} catch (InvocationTargetException ite) {

		} catch (IllegalAccessException iae) {

		}
	}
	@Override
	public void onDestroy() {
		// Loading is stopped and the view destroyed before the field is cleared, all before
		// super.onDestroy, so nothing later in this fragment reaches a destroyed WebView.
		if (webView != null) {
			webView.loadUrl("");
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
