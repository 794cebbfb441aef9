/*
 * Loads banner lists from the server into ViewPagers and allows several requests in flight at
 * once. setBanner tags each request with a random code and records the pager, an empty list and no
 * adapter in bannerInQueue. When ApiFunction answers, CallBack finds the entry with the matching
 * code, fills its list and attaches or refreshes an AdmobBanner adapter. Entries are never
 * removed, so a code stays reserved for the lifetime of this object.
 */
package com.drabevex.api;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.drabevex.callback.OnConnectAPIListener;
import com.drabevex.variable.Banner;
import com.drabevex.widget.AdmobBanner;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiBanner {

	private final String TAG = "<-- ApiBanner -->";

	public Context mContext;

	private ApiFunction apiFunction = null;

	private ArrayList<BannerToLoad> bannerInQueue = new ArrayList<BannerToLoad>();
	
	private Random gen = new Random();

	public ApiBanner(Context context) {
		mContext = context;
		apiFunction = new ApiFunction(new CallBack(), context);
	}

	public void setBanner(int zoneID,ViewPager viewPager) {
		// Codes range from 0 to 9998; on any clash with a queued entry the code is redrawn and i
		// is reset to -1 so the whole queue is checked again against the new code.
		int requestCode = gen.nextInt(9999);
		ArrayList<Banner> listBanner = new ArrayList<Banner>();
		AdmobBanner adapter = null;
		for(int i=0;i<bannerInQueue.size();i++){
			BannerToLoad bannerToLoad = bannerInQueue.get(i);
			if(bannerToLoad.requestCode == requestCode){
				requestCode = gen.nextInt(9999);
				i=-1; //check all item again
			}
		}
		bannerInQueue.add(new BannerToLoad(viewPager, listBanner, adapter, requestCode));
		apiFunction.getBanner(zoneID,requestCode);
	}

	private void getDataBanner(String response,ArrayList<Banner> listBanner) {

		try {
			JSONObject json_result = new JSONObject(response);
			// Only a top-level result of "true" yields items; items are appended one by one, so a
			// field missing partway through keeps the banners parsed before it.
			if (json_result.getString("result").equalsIgnoreCase("true")) {
				JSONArray jsonArr = json_result.getJSONObject("data").getJSONArray("Item");
				for (int i = 0; i < jsonArr.length(); i++) {
					String banner_id = jsonArr.getJSONObject(i).getString("BannerID");
					String app_id = jsonArr.getJSONObject(i).getString("AppID");
					String ban_type = jsonArr.getJSONObject(i).getString("BannerType");
					String ban_img = jsonArr.getJSONObject(i).getString("Image");
					String ban_link = jsonArr.getJSONObject(i).getString("Link");
					String ban_zone = jsonArr.getJSONObject(i).getString("ZoneID");
					String ban_remark = jsonArr.getJSONObject(i).getString("Remark");
					listBanner.add(new Banner(banner_id, app_id, ban_type, ban_img, ban_link,ban_zone, ban_remark));
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	private class CallBack implements OnConnectAPIListener {

		@Override
		public void onSuccess(int callbackCode, String data) {
			for(BannerToLoad bannerToLoad : bannerInQueue){
				if(bannerToLoad.requestCode == callbackCode){
					getDataBanner(data,bannerToLoad.listBanner);
					// The first response creates the adapter and binds it to the pager; a later
					// response with the same code reuses it and only notifies it that the list
					// changed.
					if (bannerToLoad.adapter == null) {
						bannerToLoad.adapter = new AdmobBanner(mContext,bannerToLoad.listBanner);
						bannerToLoad.viewPager.setAdapter(bannerToLoad.adapter);
					} else {
						bannerToLoad.adapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		public void onFail(int callbackCode, String msgError) {
			// Failures are only logged; the pager keeps whatever adapter it had, if any.
			Log.d(TAG, msgError);
		}
	}
	
	private class BannerToLoad{
		public ViewPager viewPager;
		public ArrayList<Banner> listBanner;
		public AdmobBanner adapter;
		public int requestCode;
		
		public BannerToLoad(ViewPager viewPager, ArrayList<Banner> listBanner,AdmobBanner adapter,int requestCode){
			this.viewPager = viewPager;
			this.listBanner = listBanner;
			this.adapter = adapter;
			this.requestCode = requestCode;
		}
	}
}
