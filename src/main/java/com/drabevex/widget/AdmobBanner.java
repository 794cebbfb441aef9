/*
 * Adapts a list of Banner objects to a ViewPager, one inflated page per banner. instantiateItem
 * builds the page, starts an AsyncTask to download its picture and wires a tap to open the
 * banner's link in a browser. The page view itself is the key the pager keeps, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package com.drabevex.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.drabevex.tdpsdk.R;
import com.drabevex.variable.Banner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One page per banner: the banner's image; a tap opens its link.
 */
public class AdmobBanner extends PagerAdapter {

	private Context mContext;
	private ArrayList<Banner> banners;

	public AdmobBanner(Context context, ArrayList<Banner> banners) {
		mContext = context;
		this.banners = banners;
	}

	@Override
	public int getCount() {
		// The list is read live on each call, so changing it needs notifyDataSetChanged on the
		// adapter.
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final Banner banner = banners.get(position);
		// Inflated with no parent; the page is attached to the container two lines below.
		View page = LayoutInflater.from(mContext).inflate(R.layout.admob_banner, null);
		ImageView picture = (ImageView) page.findViewById(R.id.banner_picture);
		// The page is shown at once with an empty picture; the image appears only when the
		// download finishes, and stays empty if it fails.
		new LoadImage(picture).execute(banner.getImage());
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink()));
				// Needed because the Context may not be an Activity, and starting an activity from
				// a non-Activity Context requires a new task.
				browser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(browser);
			}
		});
		((ViewPager) container).addView(page);
		return page;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * A static class holds only the ImageView, not the adapter, while the download runs.
	 */
	private static class LoadImage extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;

		LoadImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				// Runs on a background thread; any failure, including a bad URL or undecodable
				// data, is logged and yields null.
				InputStream in = new URL(urls[0]).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (Exception e) {
				Log.e("AdmobBanner", e.toString());
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap leaves whatever the ImageView already shows.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
