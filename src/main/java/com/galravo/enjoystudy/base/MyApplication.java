/*
 * Holds process-wide state for the app: one instance reached through getInstance, plus shared
 * lookup lists, the cached user, default bitmaps, tokens and the activity stack. onCreate sets
 * that instance first, then starts libraries, the chat database, the subject cache and base data.
 * It goes on to networking, tokens, user, channel, bitmaps, location and the handler only when the
 * current process resolves to an installed package name. Base data comes from a stored JSON string
 * or a bundled asset, is spread by parseBaseInfo into the static and instance lists, and is stored
 * back so later starts reuse it. The find methods search those lists, so they return null until
 * parsing has filled them.
 */
package com.galravo.enjoystudy.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import cn.sharesdk.framework.ShareSDK;

import com.alipay.euler.andfix.patch.PatchManager;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChatManager;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.chat.EmoticonHelper;
import com.galravo.enjoystudy.chat.User;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.BankCityVO;
import com.galravo.enjoystudy.vo.BankVO;
import com.galravo.enjoystudy.vo.BillMonthVO;
import com.galravo.enjoystudy.vo.BillServiceTypeVO;
import com.galravo.enjoystudy.vo.BillStatusVO;
import com.galravo.enjoystudy.vo.CityVO;
import com.galravo.enjoystudy.vo.DynamicListVO;
import com.galravo.enjoystudy.vo.GradeTypeVO;
import com.galravo.enjoystudy.vo.LevelVO;
import com.galravo.enjoystudy.vo.LocationVO;
import com.galravo.enjoystudy.vo.ScoreTag;
import com.galravo.enjoystudy.vo.ScoreVO;
import com.galravo.enjoystudy.vo.SinaTokenVO;
import com.galravo.enjoystudy.vo.SubjectVO;
import com.galravo.enjoystudy.vo.TeacherSelectItem;
import com.galravo.enjoystudy.vo.UserInfoVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppAttachHelper;
import unnamed.ImageLoader;
import unnamed.CacheUtils;
import unnamed.ChatDbHelper;
import unnamed.MessageNotifier;
import unnamed.PlatformHelper;
import unnamed.DatabaseManager;
import unnamed.HttpRequestProxy;
import unnamed.SimpleHttpClient;
import unnamed.LogUploader;
import unnamed.UserInfoParser;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.MapSerializer;
import unnamed.LogUtil2;
import unnamed.PrefsUtils;
import unnamed.StaticLogUtils;
import unnamed.TeacherLevel;

public class MyApplication extends Application {

	/**
	 * Set in onCreate before any other setup and null until then; parseBaseInfo reaches several
	 * lists through getInstance, so this must be assigned before initData runs.
	 */
	private static MyApplication instance;
	public boolean isLocked = false;
	

	public boolean isPopupShowing;
	public boolean isFromNotification;
	public boolean homeKeyPressed = false;
	public boolean resumeFlag = false;

	public DynamicListVO dynamicList;
	public DynamicListVO dynamicListBackup;

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Stays null in processes that return early from onCreate, since it is created only at the end
	 * of that method.
	 */
	public Handler handler;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		AppAttachHelper.attach(this);
	}

	@Override
	public void onCreate() {
		// Used only to timestamp the startup log line.
		DateFormat formatter =  new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		Log.e("chatservice", "application onCreate start time=" + formatter.format(new Date()));
		super.onCreate();
		LogUtil2.info("app", "application onCreate start");

		// Must come before initData, which reaches lists through getInstance().
		instance = this;

		ShareSDK.initSDK(this);
		SDKInitializer.initialize(this);
		ImageLoader.getInstance().init(getApplicationContext());

		// Registers the chat database at schema version 3; this runs before the process check, so
		// every process that creates the application opens it.
		DatabaseManager.init(new ChatDbHelper(this, "entstudystudent.db", null, 3));

		initSubjectListCache();

		activityStack = new Stack<Activity>();

		EmoticonHelper.getInstance().init(this);

		LogUploader.init(this);

		StaticLogUtils.initServerHost(this);

		// Allocates the lists and parses stored or bundled base data, then resolves the current
		// city from those lists.
		initData();

		loadUninterruptSettings();

		// Also runs before the process check, so patches load in every process.
		initPatch();

		// 只在应用主进程中继续初始化
		int pid = android.os.Process.myPid();
		// getProcessName returns null unless this pid's process name is an installed package name;
		// returning here leaves the loader, HTTP client, tokens, location, channel, default
		// bitmaps and handler unset.
		String processAppName = getProcessName(pid);
		if (processAppName == null || processAppName.equals("")) {
			return;
		}

		initLoader();

		HttpRequestProxy client = new HttpRequestProxy(this);
		client.setCookieEnabled(false);
		client.setGzipEnabled(true);
		client.setContext(this);
		// Registers this client as the shared instance, with cookies off and gzip on, before
		// anything else in this method can make requests.
		SimpleHttpClient.setInstance(client);

		// Token objects are created only when null, but their access tokens are overwritten from
		// cache on every run of onCreate.
		if (sinaToken == null) {
			sinaToken = new SinaTokenVO();
		}
		
		if (tencentToken == null) {
			tencentToken = new SinaTokenVO();
		}
		
		sinaToken.access_token = CacheUtils.getString(this,"sina_token");
		tencentToken.access_token = CacheUtils.getStringSafe(this,"tencent_token");
		location = new LocationVO();

		// Replaces any user set earlier with the one parsed from the cached login JSON; the phone
		// is copied only when the parser returned a user.
		loadUserFromCache();

		if (getUserInfo() != null) {
			PrefsUtils.putCircleString(this, "KEY_USER_PHONE", getUserInfo().phone);
		}
		
		try {
			ApplicationInfo info  = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// The first channel seen is saved and kept: on later starts the stored value wins over
			// the manifest value. If the package lookup throws, channel stays null.
			channel = info.metaData.getString("UMENG_CHANNEL");
			if (PrefsUtils.getUserChannel(this).length() <=0) {
				PrefsUtils.saveUserChannel(this, channel);
			}else {
				channel = PrefsUtils.getUserChannel(this);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		// An OutOfMemoryError is swallowed, so bitmaps decoded before the failure are kept and the
		// rest stay null, and their getters then return null.
		try {
			defaultAvatar = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar);
			scaledAvatar = BitmapUtil.scaleBitmap(defaultAvatar, 120);
			defaultImage = BitmapFactory.decodeResource(getResources(), R.drawable.moren);
			defaultCourseBg = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg_course_teacher);
			defaultTeacherBg = BitmapFactory.decodeResource(getResources(), R.drawable.default_teacher_bg);
			defaultSubjectImage = BitmapFactory.decodeResource(getResources(), R.drawable.defaultsubject);
		} catch (OutOfMemoryError err) {

		}

		// Only the options are set here; the client is not started in this method.
		locationClient = new LocationClient(this);
		LocationClientOption locClientOption = new LocationClientOption();
		locClientOption.setOpenGps(true);// 设置GPS为开机状态
		locClientOption.setServiceName("com.baidu.location.service_v2.9");
		locClientOption.setCoorType("bd09ll");
		locClientOption.setScanSpan(1800000);
		locClientOption.setPoiExtraInfo(true);
		locClientOption.setAddrType("all");
		locClientOption.setPriority(1);
		locClientOption.setPoiNumber(10);
		locClientOption.disableCache(true);
		locationClient.setLocOption(locClientOption);

		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Message what 11 shows the offline dialog; other values are ignored.
				case 11:
					DialogUtils.showDownlineDialog(MyApplication.this, 8);
					break;
				}
			}
		};

	}

	/**
	 * Seeds the subject-list cache from the bundled asset when the cache is empty or the
	 * first-open flag is still set.
	 */
	private void initSubjectListCache() {
		String str = CacheUtils.getString(this, "network_subjectlist_bigPicUrl");
		// The flag defaults to true when absent, so a fresh install always copies the asset.
		boolean isFirstOpenSubjectList = PrefsUtils.getConfigBoolean(this, "firstStartSubjectList_v4.2.1", true);
		if (TextUtils.isEmpty(str) || isFirstOpenSubjectList) {
			byte[] bufferSize = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream jsonInputStream = null;
			try {
				jsonInputStream = getAssets().open("subjectlist.json");
				int len;
				while ((len = jsonInputStream.read(bufferSize)) != -1) {
					baos.write(bufferSize, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (jsonInputStream != null) {
					try {
						jsonInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Removes every space in the text, including spaces inside JSON string values. If
			// reading failed, whatever was read so far is still stored, possibly an empty string.
			CacheUtils.putString(this, "network_subjectlist_bigPicUrl", baos.toString().replace(" ", ""));
		}
	}

	/**
	 * Created at class load; initLoader builds a new one only if this was set to null, and calls
	 * init on every call.
	 */
	public static MessageNotifier loader = new MessageNotifier();

	public void initLoader() {
		if (loader == null) {
			loader = new MessageNotifier();
		}
		loader.init(this);
	}


	@Override
	public void onTerminate() {
		Log.e("chatservice", "application onTerminate");
		super.onTerminate();
	}

	/**
	 * Null until onCreate creates it, which is why finishAllActivities checks for null.
	 */
	private Stack<Activity> activityStack;

	public Stack<Activity> getActivityStack() {
		return activityStack;
	}

	@Override
	public void onLowMemory() {
		Log.e("chatservice", "application onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Both sizes come from the default display in pixels for its current orientation, so they swap
	 * when the screen rotates.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	public int getScreenHeight() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getHeight();
	}

	public UserInfoVO userInfo;
	private Bitmap defaultAvatar;
	private Bitmap scaledAvatar;
	private Bitmap defaultImage;

	private Bitmap defaultCourseBg;
	private Bitmap defaultSubjectImage;
	private Bitmap defaultTeacherBg;

	public void setUserInfo(UserInfoVO ui) {
		userInfo = ui;
	}

	public UserInfoVO getUserInfo() {
		return userInfo;
	}

	public Bitmap getDefaultAvatar() {
		return defaultAvatar;
	}

	public Bitmap getScaledAvatar() {
		return scaledAvatar;
	}

	public Bitmap getDefaultImage() {
		return defaultImage;
	}

	public Bitmap getDefaultSubjectImage() {
		return defaultSubjectImage;
	}

	/**
	 * Deletes depth-first: a directory's children are removed before the directory, because a
	 * directory can only be deleted once it is empty. A missing path only logs a warning.
	 */
	public void deleteRecursive(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
			}
			file.delete();
		} else {
			LogUtil2.warn("deleteFile", "floder not exist!");
		}
	}
	
	
	public Bitmap getDefaultCourseBg() {
		return defaultCourseBg;
	}
	
	
	public Bitmap getDefaultTeacherBg() {
		return defaultTeacherBg;
	}

	/**
	 * Replaces userInfo with whatever the parser returns for the cached login JSON.
	 */
	public void loadUserFromCache() {
		String json = CacheUtils.getString(this, "loginJsonInfo");
		UserInfoVO user = UserInfoParser.parseUserInfo(json);
		setUserInfo(user);
	}

	/**
	 * Leaves an empty UserInfoVO rather than null, so getUserInfo stays non-null after logout; the
	 * chat session is then logged out too.
	 */
	public void logout() {
		PrefsUtils.putCircleString(this, "loginJsonInfo", "");
		CacheUtils.putString(this, "minehome", "");
		setUserInfo(new UserInfoVO());
		// 环信登出
		EMChatManager.getInstance().logout();
	}

	// 按进程号查找运行中的进程名，找不到时返回 null
	private String getProcessName(int pID) {
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
		PackageManager pm = getPackageManager();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator.next();
			if (info.pid != pID) {
				continue;
			}
			try {
				// The label lookup checks that the process name is an installed package. A name
				// that is not, such as one with a ":suffix", throws, is skipped, and the loop goes
				// on; null is returned when nothing matches.
				pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
				return info.processName;
			} catch (Exception e) {
				// 忽略，继续查找
			}
		}
		return null;
	}

	public CityVO city;

	/**
	 * Static and shared by every caller; initData assigns new lists on each call, so references
	 * taken earlier stop seeing updates.
	 */
	public static ArrayList<SubjectVO> subjects;

	public static ArrayList<CityVO> cities;

	public static ArrayList<BankVO> banks = new ArrayList<BankVO>();

	public static List<BankCityVO> bankCities = new ArrayList<BankCityVO>();

	public static List<GradeTypeVO> gradeTypes = new ArrayList<GradeTypeVO>();

	@SuppressLint("UseSparseArrays")
	public static LinkedHashMap<Integer, List<BankCityVO>> bankDistricts = new LinkedHashMap<Integer, List<BankCityVO>>();

	/**
	 * Keyed by the score value from scoreTagList; a repeated score replaces the earlier tag list.
	 */
	public static SparseArray<List<ScoreTag>> scoreTags = new SparseArray<List<ScoreTag>>();

	public static SparseArray<List<ScoreTag>> scoreTagCache = new SparseArray<List<ScoreTag>>();

	/**
	 * Milliseconds taken from the config value in seconds; 0 until parsed.
	 */
	public int dotIntervalMs;
	public int counter;
	public int unusedInt;

	private String pointShopLink;

	/**
	 * When the link is empty, this reruns initData, which rebuilds every list and reparses; if the
	 * data has no link, it still returns empty.
	 */
	public String getPointShopLink() {
		if (TextUtils.isEmpty(pointShopLink)) {
			initData();
		}
		return pointShopLink;
	}

	/**
	 * Starts from a CityVO built from the cached city string, then swaps in a copy of the matching
	 * list entry when findCity finds one, so the fields come from base data.
	 */
	public void loadCurrentCity() {
		city = new CityVO(PrefsUtils.getCircleStringOrEmpty(this, "city_check_cache"));
		CityVO cityVO = findCity(city.cityName);
		if (cityVO != null) {
			city = cityVO;
		}
	}

	public ArrayList<LevelVO> teacherLevels;

	/**
	 * Fresh lists are allocated first because parseBaseInfo only clears and adds to them; it never
	 * creates them.
	 */
	public void initData() {
		cities = new ArrayList<CityVO>();
		subjects = new ArrayList<SubjectVO>();
		teacherLevels = new ArrayList<LevelVO>();

		configMap = new HashMap<String, String>();

		scores = new ArrayList<ScoreVO>();

		billStatuses = new ArrayList<BillStatusVO>();
		billServiceTypes = new ArrayList<BillServiceTypeVO>();
		billMonths = new ArrayList<BillMonthVO>();
		parseBaseInfo(loadBaseInfoJson());
		loadCurrentCity();
	}

	/**
	 * Prefers the stored base-info JSON and reads the bundled asset only when nothing is stored.
	 */
	public String loadBaseInfoJson() {
		String json = PrefsUtils.getCircleStringOrEmpty(this, "key_base_info");

		if (TextUtils.isEmpty(json)) {
			byte[] bufferSize = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream jsonInputStream = null;

			try {
				jsonInputStream = getAssets().open("localjson.json");
				int len;
				while ((len = jsonInputStream.read(bufferSize)) != -1) {
					baos.write(bufferSize, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (jsonInputStream != null) {
					try {
						jsonInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// After an IOException this returns the partial or empty text; parseBaseInfo then
			// fails to parse it, catches the error, and leaves the lists empty.
			json = baos.toString();
		}

		return json;
	}

	public boolean updateCheckPending;

	public static ArrayList<TeacherSelectItem> teacherSelectItems = new ArrayList<TeacherSelectItem>();

	public LinkedHashMap<String, String> linkedSettings = new LinkedHashMap<String, String>();

	public HashMap<String, String> configMap;

	public ArrayList<ScoreVO> scores;

	public ArrayList<BillStatusVO> billStatuses;

	public ArrayList<BillServiceTypeVO> billServiceTypes;

	public ArrayList<BillMonthVO> billMonths;

	/**
	 * A new random value on each process start, not persisted here.
	 */
	public UUID uuid = UUID.randomUUID();

	public int payCallbackCount;

	public String authCode;

	public boolean loginFromCourse;

	public LocationVO location;

	public String channel;

	public SinaTokenVO sinaToken;

	public SinaTokenVO tencentToken;

	public long lastTimestamp;

	public LocationClient locationClient = null;

	public double longitude;
	public double latitude;

	public String emptyText = "";

	public final String usernameKey = "username";
	private String username = null;
	private String password = null;

	/**
	 * Matches by substring in list order: "Beijing City" matches a list entry named "Beijing".
	 * Empty input or a null list gives false.
	 */
	public boolean hasCity(String cityValue) {
		if (TextUtils.isEmpty(cityValue) || cities == null) {
			return false;
		}
		for (int i = 0; i < cities.size(); i++) {
			if (cityValue.contains(cities.get(i).cityName)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Same substring rule as hasCity, first match in list order; it returns a copy, so changes to
	 * the result do not touch the shared list.
	 */
	public CityVO findCity(String cityValue) {
		if (TextUtils.isEmpty(cityValue) || cities == null) {
			return null;
		}
		for (int i = 0; i < cities.size(); i++) {
			if (cityValue.contains(cities.get(i).cityName)) {
				return cities.get(i).copy();
			}
		}
		return null;
	}

	/**
	 * Unlike findCity, this returns the shared list entry itself, so changes to it affect every
	 * later lookup. IDs of 0 or below give null.
	 */
	public CityVO findCityById(int cityId) {
		if (cityId <= 0 || cities == null) {
			return null;
		}
		for (int i = 0; i < cities.size(); i++) {
			if (cityId == cities.get(i).cityID) {
				return cities.get(i);
			}
		}
		return null;
	}

	/**
	 * Linear search by ID returning the shared entry; IDs of 0 or below, or a null list, give
	 * null.
	 */
	public SubjectVO findSubjectById(int subjectId) {
		if (subjectId <= 0 || subjects == null) {
			return null;
		}
		for (int i = 0; i < subjects.size(); i++) {
			if (subjectId == subjects.get(i).subjectID) {
				return subjects.get(i);
			}
		}
		return null;
	}

	/**
	 * Same linear search as findSubjectById, over the static grade-type list.
	 */
	public GradeTypeVO findGradeType(int gradeType) {
		if (gradeType <= 0 || gradeTypes == null) {
			return null;
		}
		for (int i = 0; i < gradeTypes.size(); i++) {
			if (gradeType == gradeTypes.get(i).gradeType) {
				return gradeTypes.get(i);
			}
		}
		return null;
	}

	/**
	 * Most sections replace their list only when their key is present, so an absent key keeps the
	 * previous data. A JSONException or NullPointerException stops all later sections and skips
	 * saving, while earlier sections stay applied.
	 */
	public void parseBaseInfo(String jsonResult) {
		try {
			JSONObject dataJson = new JSONObject(jsonResult).optJSONObject("data");
			if (dataJson != null) {
				pointShopLink = dataJson.optString("pointShopLink");
				JSONArray jsonArray = dataJson.optJSONArray("teacherLevelList");
				if (jsonArray != null && jsonArray.length() > 0) {
					// The same array is also parsed below into teacherLevels as LevelVO. This list
					// is replaced only when the array is non-empty, while teacherLevels is cleared
					// whenever the array is present, so an empty array empties only teacherLevels.
					teacherLevelList.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						TeacherLevel teacherLevelVO = TeacherLevel.fromJson(jsonArray.optJSONObject(i));
						teacherLevelList.add(teacherLevelVO);
					}
				}
			}

			// dataJson is used without a null check from here on; a missing data object throws a
			// NullPointerException that the catch at the end absorbs.
			PrefsUtils.putCircleString(this, "downloadUrl", dataJson.optString("downloadUrl"));

			JSONArray cityJsonArray = dataJson.optJSONArray("cityList");
			if (cityJsonArray != null) {
				MyApplication.getInstance().cities.clear();
			}
			for (int i = 0; cityJsonArray != null && i < cityJsonArray.length(); i++) {
				MyApplication.getInstance().cities.add(CityVO.BuildFromJson(cityJsonArray.optJSONObject(i)));
			}

			JSONArray subjectJsonArray = dataJson.optJSONArray("subjectList");
			if (subjectJsonArray != null) {
				MyApplication.getInstance().subjects.clear();
			}
			for (int i = 0; subjectJsonArray != null && i < subjectJsonArray.length(); i++) {
				MyApplication.getInstance().subjects.add(SubjectVO.buildFromJson(subjectJsonArray.optJSONObject(i)));
			}

			JSONArray levelJsonArray = dataJson.optJSONArray("teacherLevelList");
			if (levelJsonArray != null) {
				MyApplication.getInstance().teacherLevels.clear();
			}
			for (int i = 0; levelJsonArray != null && i < levelJsonArray.length(); i++) {
				MyApplication.getInstance().teacherLevels.add(LevelVO.buildFromJson(levelJsonArray.optJSONObject(i)));
			}

			JSONArray configJsonArray = dataJson.optJSONArray("configList");
			if (configJsonArray != null) {
				MyApplication.getInstance().configMap.clear();
			}
			// A repeated strKey overwrites the earlier value, so the last one wins.
			for (int i = 0; configJsonArray != null && i < configJsonArray.length(); i++) {
				JSONObject json = configJsonArray.optJSONObject(i);
				String strKey = json.optString("strKey");
				String strValue = json.optString("strValue");
				MyApplication.getInstance().configMap.put(strKey, strValue);

				if ("app.dot.interval.second".equals(strKey)) {
					try {
						// Example: "180" gives 180000. Zero, a negative value, or a product that
						// overflows to a negative number falls back to 180000; non-numeric text
						// keeps the previous value.
						dotIntervalMs = Integer.parseInt(strValue) * 1000;
						if (dotIntervalMs <= 0) {
							dotIntervalMs = 180000;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

			JSONArray gradeTypeListJsonArray = dataJson.optJSONArray("gradeTypeList");
			// Replaced only when the array is non-empty, and entries the builder returns as null
			// are dropped.
			if (gradeTypeListJsonArray != null && gradeTypeListJsonArray.length() > 0) {
				gradeTypes.clear();
				for (int i = 0; i < gradeTypeListJsonArray.length(); i++) {
					GradeTypeVO vo = GradeTypeVO.buildFromJsonObject(gradeTypeListJsonArray.optJSONObject(i));
					if (vo != null) {
						gradeTypes.add(vo);
					}
				}
			}

			JSONArray scoreJsonArray = dataJson.optJSONArray("scoreItemList");
			if (scoreJsonArray != null) {
				getInstance().scores.clear();
			}

			for (int i = 0; scoreJsonArray != null && i < scoreJsonArray.length(); i++) {
				JSONObject json = scoreJsonArray.optJSONObject(i);
				getInstance().scores.add(ScoreVO.buildFromJson(json));
			}

			/**
			 * 帐单状态
			 */
			JSONArray billStatusArray = dataJson.optJSONArray("billingStatusList");
			if (billStatusArray != null) {
				getInstance().billStatuses.clear();
				for (int i = 0; i < billStatusArray.length(); i++) {
					JSONObject json = billStatusArray.optJSONObject(i);
					getInstance().billStatuses.add(BillStatusVO.buildFromjson(json));
				}
			}

			/**
			 * 服务类
			 */
			JSONArray billSerivceTypeArray = dataJson.optJSONArray("billingServiceTypeList");
			if (billSerivceTypeArray != null) {
				getInstance().billServiceTypes.clear();
				for (int i = 0; i < billSerivceTypeArray.length(); i++) {
					JSONObject json = billSerivceTypeArray.optJSONObject(i);
					getInstance().billServiceTypes.add(BillServiceTypeVO.buildFromjson(json));
				}
			}

			/**
			 * 账单月列表
			 */
			JSONArray billMonthArray = dataJson.optJSONArray("billingMonthList");
			if (billMonthArray != null) {
				getInstance().billMonths.clear();
				for (int i = 0; i < billMonthArray.length(); i++) {
					JSONObject json = billMonthArray.optJSONObject(i);
					getInstance().billMonths.add(BillMonthVO.buildFromJson(json));
				}
			}

			// These getJSONArray, getInt and getString calls throw on missing keys. The bank lists
			// are already cleared by then, so a broken withdraw object leaves them partly filled
			// and skips every later section.
			JSONObject jsonWithDraw = dataJson.optJSONObject("withdraw");
			if (jsonWithDraw != null) {
				banks.clear();
				bankCities.clear();
				bankDistricts.clear();
				// banks
				JSONArray jsonArray = jsonWithDraw.getJSONArray("bankList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					BankVO bvo = new BankVO();
					bvo._id = j.optInt("bankid");
					bvo.name = j.optString("bankName");
					banks.add(bvo);
				}
				// city, districts
				jsonArray = jsonWithDraw.getJSONArray("cityList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject j = jsonArray.getJSONObject(i);
					BankCityVO bvo = new BankCityVO();
					bvo.id = j.optInt("cityID");
					bvo.name = j.optString("cityName");
					bankCities.add(bvo);

					JSONArray js = j.getJSONArray("districtList");
					List<BankCityVO> subs = new ArrayList<BankCityVO>();
					for (int k = 0; k < js.length(); k++) {
						BankCityVO bvoChild = new BankCityVO();
						JSONObject jd = js.getJSONObject(k);
						bvoChild.id = jd.getInt("districtID");
						bvoChild.name = jd.getString("districtName");
						subs.add(bvoChild);
					}
					bankDistricts.put(i, subs);
				}
			}

			JSONArray scoreTagArray = dataJson.optJSONArray("scoreTagList");
			if (scoreTagArray != null) {
				scoreTags.clear();
				for (int i = 0; i < scoreTagArray.length(); i++) {
					JSONObject json = scoreTagArray.optJSONObject(i);
					int key = json.optInt("score");
					List<ScoreTag> scoreTagList = new ArrayList<ScoreTag>();
					JSONArray tagArray = json.optJSONArray("tagList");
					// A score entry without tagList makes this loop throw a NullPointerException,
					// ending the parse.
					for (int j = 0; j < tagArray.length(); j++) {
						scoreTagList.add(ScoreTag.buildFromJson(tagArray.optJSONObject(j)));
					}

					scoreTags.put(key, scoreTagList);
				}
			}

			JSONArray teacherSelectItemsArray = dataJson.optJSONArray("teacherSelectItems");
			if (teacherSelectItemsArray != null && teacherSelectItemsArray.length() > 0) {
				teacherSelectItems.clear();
				for (int i = 0; i < teacherSelectItemsArray.length(); i++) {
					TeacherSelectItem teacherSelectItem = TeacherSelectItem.buildFromJson(teacherSelectItemsArray.optJSONObject(i));
					teacherSelectItems.add(teacherSelectItem);
				}
			}

			// Saved only when every section parsed without an exception, so the next
			// loadBaseInfoJson returns this payload instead of the asset.
			PrefsUtils.putCircleString(MyApplication.getInstance(), "key_base_info", jsonResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	public boolean loginRequested = false;

	/**
	 * Pops each activity before finishing it, so the stack is empty afterwards. Before onCreate
	 * has created the stack, this does nothing.
	 */
	public void finishAllActivities() {
		if (activityStack != null) {
			while (!activityStack.isEmpty()) {
				getInstance().activityStack.pop().finish();
			}
		}
	}

	public boolean loggedIn = false;
	

	public Map<String, User> userMap;
	public String textJ = "";
	public String textK = "";

	/**
	 * Patches are keyed by the version-code string; init must run before loadPatch so the manager
	 * knows which version's patches to apply.
	 */
	private void initPatch() {
		patchManager = new PatchManager(this);
		patchManager.init(String.valueOf(AppUtils.getVersionCode(this)));

		LogUtil2.debug("MyApplication", "inited.");

		patchManager.loadPatch();
		LogUtil2.debug("MyApplication", "apatch loaded.");
	}

	public PatchManager patchManager; // apatch

	/**
	 * Loads the user map once, and only when a username is known; otherwise it returns null, and
	 * it tries again on a later call.
	 */
	public Map<String, User> getUserMap() {
		if (getUsername() != null && userMap == null) {
			PlatformHelper dao = new PlatformHelper(instance);
			userMap = dao.loadAll();
		}
		return userMap;
	}

	/**
	 * Reads lazily from the default shared preferences. A missing value stays null and is read
	 * again on the next call.
	 */
	public String getUsername() {
		if (username == null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
			username = preferences.getString(usernameKey, null);
		}
		return username;
	}

	/**
	 * Null is ignored; the field changes only if the preference commit succeeds, so memory never
	 * runs ahead of storage.
	 */
	public void setUsername(String username) {
		if (username != null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
			if (preferences.edit().putString(usernameKey, username).commit()) {
				this.username = username;
			}
		}
	}

	/**
	 * Unlike setUsername, this accepts null; the field is updated only when the commit succeeds.
	 */
	public void setPassword(String password) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
		if (preferences.edit().putString("pwd", password).commit()) {
			this.password = password;
		}
	}

	public HashMap<String, String> uninterruptSettings = new HashMap<String, String>();

	public List<TeacherLevel> teacherLevelList = new ArrayList<TeacherLevel>();
	public List<Integer> integerList = new ArrayList<Integer>();

	/**
	 * A null result from deserialization becomes an empty map, so callers can use the field
	 * without a null check.
	 */
	public void loadUninterruptSettings() {
		uninterruptSettings = MapSerializer.deserialize(PrefsUtils.getCircleStringOrEmpty(this, "KEY_UNINTERRUPT"));
		if (uninterruptSettings == null) {
			uninterruptSettings = new HashMap<String, String>();
		}
	}

}
