/*
 * Keeps one process-wide application object that other code reaches through a static accessor and
 * uses as a shared store for location, city, region and login session state. onCreate runs the
 * parent setup, records the instance and configures the image loader, so the accessor and image
 * loading work only after Android has created the application. exitLogin tears the session down in
 * steps: it clears the in-memory user fields, announces the change by broadcast, turns off auto
 * login in the default preferences and logs out of the chat service.
 */
package com.mirito.android.park;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoApplication;
import com.mirito.android.park.entity.RegionEntity;
import com.mirito.android.park.entity.UserVO;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class BaseApplication extends DemoApplication {
	
	/**
	 * Returns null until onCreate has run, including while the parent onCreate is still executing.
	 */
	public static BaseApplication getInstance() {
		return mBApplication;
	}

	private String city;
	

	private String mGps;
	private RegionEntity regionEntity;
	private AMapLocation mLocation;
	private LatLonPoint endPoint;
	/**
	 * The needFresh flags here and below have no logic in this class; they are plain public fields
	 * for other code to set and check.
	 */
	public boolean needFreshJiaoyi = false;
	public String userid;
	public String loginMobile;
	public String loginPsw;
	public String sign = "";
	public boolean isBindWx = false;
	public String questID;
	private static BaseApplication mBApplication = null;
	public boolean needFreshCommonwealList = false;
	public boolean needFreshWorklist;
	public boolean needFreshDetailOrder;
	public boolean needFreshServiceDetail;
	public boolean needFreshLoginActivity = false;
	public boolean needFreshSkill;
	
	/**
	 * Static, so it is shared across the process rather than tied to the instance; nothing in this
	 * class writes it.
	 */
	public static String currentUserNick = "";

	@Override
	public void onCreate() {
		super.onCreate();
		mBApplication = this;
		initImageLoader();
	}
	
	public LatLonPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(LatLonPoint endPoint) {
		this.endPoint = endPoint;
	}
	
	public String getmGps() {
		return mGps;
	}

	public void setmGps(String mGps) {
		this.mGps = mGps;
	}

	public RegionEntity getRegionEntity() {
		return regionEntity;
	}

	public void setRegionEntity(RegionEntity regionEntity) {
		this.regionEntity = regionEntity;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public AMapLocation getLocation() {
		return mLocation;
	}

	public void setLocation(AMapLocation mLocation) {
		this.mLocation = mLocation;
	}
	
	public void initImageLoader() {
		// Thread priority NORM_PRIORITY - 2 is 5 - 2 = 3; the disk cache limit is 100 * 1024 *
		// 1024 = 104,857,600 bytes; LIFO means the most recently queued image request is served
		// first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024) // 100 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}
	
	public UserVO currentUser;	
    public final String PREF_USERNAME = "username";	

	public void exitLogin(){
		// Fields are cleared before the broadcast so receivers reacting to it already see the
		// logged-out state.
		currentUser = null;
		sign = "";
		userid = "";
		sendBroadcast(new Intent("com.mirito.android.login_action"));
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		sp.edit().putBoolean("auto_login", false).commit();
		// All three callbacks are empty, so the outcome of the chat logout, success or error, is
		// not reported to anyone.
		EMChatManager.getInstance().logout(new EMCallBack() {
            
            @Override
            public void onSuccess() {
            }
            
            @Override
            public void onProgress(int progress, String status) {}
            
            @Override
            public void onError(int code, String message) {}
        });
	}

}
