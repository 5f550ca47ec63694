/*
 * Holds application-wide state: onCreate builds the preferences store, crash reporting, the shared
 * OkGo HTTP client, a Gson instance and the activity list, and static getters hand these to the
 * rest of the app. The static accessors read mContext or sp, which onCreate assigns, so they
 * cannot be used before it runs. A lifecycle callback keeps activityLinkedList in step with
 * created and destroyed activities, and exitApp and clearOtherActivty walk that list to finish
 * screens. The user profile, token, device MAC and test history times are kept in the private
 * preferences file through paired setters and getters.
 */
package com.music.xxzy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.multidex.MultiDex;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.Utils;
import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.LruDiskUsage;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEnv;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class SampleApplicationLike extends DefaultApplicationLike {

  public static final String TAG = "Tinker.SampleApplicationLike";
  private static final String USER_ID = "user_id";
  private static final String ID_CARD = "id_card";
  private static final String USER_NAME = "user_name";
  private static final String USER_TOKEN = "user_token";
  private static final String USER_EXAM_NO = "user_exam_no";
  private static final String IMAGE_BASE_64 = "image_base_64";
  private static final String MAC = "mac";
  private static final String MOCK_SONG_HISTORY_TIME = "mock_song_history_time";
  private static final String EXAM_SONG_HISTORY_TIME = "exam_song_history_time";
  private static final String HEAD_ICON_URL = "head_icon_url";
  private static final String TRY_TOSEE_TIMES = "try_tosee_times";
  private static final String EFFECTIVE_TIME = "effective_time";
  private static final String MOCK_SIGHT_READING_HISTORY_TIME = "mock_sight_reading_history_time";
  private static final String EXAM_SIGHT_READING_HISTORY_TIME = "exam_sight_reading_history_time";
  /**
   * 10 * 1024 * 1024 is 10,485,760 bytes, the size given to the disk cache in initHttpClient.
   */
  private static final long SIZE_OF_HTTP_CACHE = 10 * 1024 * 1024; // 10M
  /**
   * 60 * 100 is 6000, applied as milliseconds to the read, write and connect timeouts, so each
   * timeout is 6 seconds.
   */
  private static final int DEFAULT_MILLISECONDS = 60 * 100; // 默认的超时时间
  public static String mUserId4Gansu;
  public static SharedPreferences sp;
  /**
   * Holds each activity from its onActivityCreated to its onActivityDestroyed callback, in
   * creation order; it is null until onCreate assigns it.
   */
  public static LinkedList<Activity> activityLinkedList;
  /**
   * Content URI whose first row's value column supplies the Authorization header at startup.
   */
  public static final String uri4tokenStr = "content://stbconfig/authentication/user_token";
  private static Context mContext;
  private static OkHttpClient mHttpClient;
  private static Gson mGson;
  private static HttpProxyCacheServer proxy;

  /**
   * Builds the video cache proxy on the first call and returns the same instance after that; it
   * needs mContext, so it works only after onCreate.
   */
  public static HttpProxyCacheServer getProxy() {
    if (proxy != null) {
      return proxy;
    } else {
      proxy = newProxy();
      return proxy;
    }
  }

  private static HttpProxyCacheServer newProxy() {
    return new HttpProxyCacheServer.Builder(mContext)
            .maxCacheSize(20971520)
            .maxCacheFilesCount(1).diskUsage(new LruDiskUsage() {
              @Override
              protected boolean accept(File file, long l, int i) {
                // 20971520 is 20 * 1024 * 1024 bytes, or 20 MiB; the cache counts as within limits
                // only while the total size is at most that and it holds at most one file, so
                // least recently used files are trimmed until that holds.
                return l <= 20971520 && i <= 1;
              }
            })
            .build();
  }

  public SampleApplicationLike(Application application, int tinkerFlags,
      boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
      long applicationStartMillisTime, Intent tinkerResultIntent) {
    super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
            applicationStartMillisTime, tinkerResultIntent);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The order matters: sp and mContext are set before initData and configOkHttpClient, which
    // read them through setMac and getVideoAuthInfo. Utils.init runs before initData because
    // getMacValue calls NetworkUtils.
    activityLinkedList = new LinkedList<Activity>();
    sp = getApplication().getSharedPreferences("zuo_ka", Context.MODE_PRIVATE);
    CrashReport.initCrashReport(getApplication(), "YOUR_BUGLY_APP_ID", true);
    mContext = getApplication();
    mHttpClient = new OkHttpClient();
    mGson = new Gson();
    PLShortVideoEnv.init(getApplication());
    Utils.init(getApplication());
    initHttpClient(mHttpClient, mContext);
    configOkHttpClient();
    initData();
    // Registered after the HTTP setup, so only activities created from here on are tracked;
    // destroyed ones leave the list again.
    registerActivityLifecycleCallback(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle bundle) {
        activityLinkedList.add(activity);
      }

      @Override
      public void onActivityStarted(Activity activity) {

      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        activityLinkedList.remove(activity);
      }
    });
  }

  /**
   * Queries the given content URI and returns the value column of its first row. It returns the
   * empty string when the provider gives no cursor, no rows or throws, and it closes any cursor it
   * opened.
   */
  public static String getVideoAuthInfo(String param) {
    String result = "";
    Uri uri = Uri.parse(param);
    Cursor cursor = null;
    try {
      cursor = mContext.getContentResolver().query(uri, null, null, null, null);
      if (cursor != null && cursor.moveToFirst()) {
        result = cursor.getString(cursor.getColumnIndex("value"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * Builds the OkHttp client that OkGo uses for its requests, with body-level logging, 6-second
   * timeouts, cookies persisted in shared preferences and the host-redirect interceptor below.
   */
  private void configOkHttpClient() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor("OkGo");
    httpLoggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
    httpLoggingInterceptor.setColorLevel(Level.INFO);
    builder.addInterceptor(httpLoggingInterceptor);

    builder.readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    builder.writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    builder.connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS);
    builder.cookieJar(new CookieJarImpl(new SPCookieStore(getApplication())));
    // 本机替身服务器：设置了 xxzy.server 时，*.example 主机的请求都发到它（手机上没有这个设置）
    builder.addInterceptor(chain -> {
      okhttp3.Request request = chain.request();
      String server = System.getProperty("xxzy.server");
      if (server == null || !request.url().host().endsWith(".example")) {
        return chain.proceed(request);
      }
      // Keeps the path and query and replaces only the scheme, host and port with those parsed
      // from the property value.
      okhttp3.HttpUrl base = okhttp3.HttpUrl.get(server);
      return chain.proceed(request.newBuilder().url(request.url().newBuilder()
          .scheme(base.scheme()).host(base.host()).port(base.port()).build()).build());
    });
    // The token is read once here, so a value that changes later is not picked up by the common
    // headers.
    String authValue = getVideoAuthInfo(uri4tokenStr);
    HttpHeaders headers = new HttpHeaders();
    headers.put("Authorization", authValue);
    headers.put("Connection", "Close");
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    // Requests skip OkGo's cache, are retried up to three times, and carry the three headers
    // above.
    OkGo.getInstance()
        .init(getApplication())
        .setOkHttpClient(builder.build())
        .setCacheMode(CacheMode.NO_CACHE)
        .setCacheTime(-1L)
        .setRetryCount(3)
        .addCommonHeaders(headers);
  }

  private void initData() {
    // Stores the MAC read at startup so getMac can return it. A null result clears the key, so
    // getMac then returns the empty string.
    setMac(getMacValue());
  }

  private void initHttpClient(OkHttpClient client, Context context) {
    File file = context.getCacheDir();
    Cache cache = new Cache(file, SIZE_OF_HTTP_CACHE);
  }

  public static Resources getResource() {
    return mContext.getResources();
  }

  public static Context getContext() {
    return mContext;
  }

  public static OkHttpClient getHttpClient() {
    return mHttpClient;
  }

  public static Gson getGson() {
    return mGson;
  }

  /**
   * Returns the telephony device id, or null when the id is null or empty or reading it throws.
   */
  public static String getIMEI() {
    try {
      TelephonyManager telephonyManager =
          (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
      ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE);
      String imei = telephonyManager.getDeviceId();
      if (imei != null && imei.length() > 0) {
        return imei;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * True only when the calling process or this app holds the permission.
   */
  public static boolean checkPermission(Context context, String permission) {
    if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
      return true;
    }
    return false;
  }

  public static boolean isNetworkAvailable() {
    Context context = mContext;
    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(
        Context.CONNECTIVITY_SERVICE);
    // 获取网络连接管理的对象
    NetworkInfo info = connectivity.getActiveNetworkInfo();
    // False when there is no active network or the active one is not connected yet.
    return info != null && info.isConnected();
  }

  //判断是否是移动网络
  public static boolean isNetworkMobile() {
    Context context = mContext;
    ConnectivityManager connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // No mobile network info is reported as not mobile; otherwise both CONNECTED and CONNECTING
    // count as mobile.
    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null) {
      return false;
    }
    if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
            == NetworkInfo.State.CONNECTED
        || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState()
            == NetworkInfo.State.CONNECTING) {
      return true;
    }
    return false;
  }

  /**
   * Returns the channel string from the app's manifest meta-data, or null when the package lookup
   * fails.
   */
  public static String buildChannel() {
    String appName = null;
    try {
      PackageManager manager = mContext.getPackageManager();
      ApplicationInfo applicationInfo =
          manager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
      appName = applicationInfo.metaData.getString("UMENG_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return appName;
  }

  @Override
  public void onBaseContextAttached(Context base) {
    super.onBaseContextAttached(base);
    // Installed here, before onCreate, so classes in secondary dex files can load during startup.
    MultiDex.install(base);
  }

  /**
   * 注册Activity生命周期回调
   *
   */
  public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks application) {
    getApplication().registerActivityLifecycleCallbacks(application);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  /**
   * Logs and then finishes each tracked activity; entries leave the list later through
   * onActivityDestroyed, not here.
   */
  public static void exitApp() {
    Log.d(TAG, "容器内的Activity列表如下 ");
    for (Activity activity : activityLinkedList) {
      Log.d(TAG, activity.getLocalClassName());
    }
    Log.d(TAG, "正逐步退出容器内所有Activity");
    for (Activity activity : activityLinkedList) {
      activity.finish();
    }
  }

  /**
   * Finishes every tracked activity except those whose local class name is SplashActivity.
   * getLocalClassName drops this app's package prefix, so com.music.xxzy.SplashActivity matches.
   */
  public static void clearOtherActivty() {
    for (Activity activity : activityLinkedList) {
      String name = activity.getLocalClassName();
      Log.d(TAG, "正逐步退出容器内所有Activity********" + name);
      if (!"SplashActivity".equals(name)) {
        activity.finish();
      }
    }
  }

  /**
   * 设置用户id
   *
   * @param userId 用户id
   */
  public static void setUser_Id(String userId) {
    // commit writes synchronously, so the value is stored once this returns; every setter below
    // follows the same pattern.
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(USER_ID, userId);
    editor.commit();
  }

  /**
   * 取出用户id
   */
  public static String getUser_Id() {
    return sp.getString(USER_ID, "");
  }

  /**
   * 设置用户身份证号码
   */
  public static void setIdCard(String idCard) {
    // A non-empty value also marks crash reports with the user id (never the ID card number).
    if (!TextUtils.isEmpty(idCard)) {
      CrashReport.setUserId(getUser_Id());
    }
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(ID_CARD, idCard);
    editor.commit();
  }

  /**
   * 取出用户身份证号
   */
  public static String getIdCard() {
    return sp.getString(ID_CARD, "");
  }

  /**
   * 设置视频有效期
   */
  public static void setEffectiveTime(long effectiveTime) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(EFFECTIVE_TIME, effectiveTime);
    editor.commit();
  }

  /**
   * 获取视频有效期
   *
   * @return
   */
  public static long getEffectiveTime() {
    // Returns 0 when no validity time has been saved.
    return sp.getLong(EFFECTIVE_TIME, 0);
  }

  /**
   * 保存考场号
   */
  public static void setUserExamNo(String examNo) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(USER_EXAM_NO, examNo);
    editor.commit();
  }

  public static String getUserExamNo() {
    // Falls back to csTestNo when no exam number has been saved.
    return sp.getString(USER_EXAM_NO, "csTestNo");
  }

  /**
   * 设置用户名
   */
  public static void setUser_Name(String userName) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(USER_NAME, userName);
    editor.commit();
  }

  /**
   * 取出用户姓名
   */
  public static String getUser_Name() {
    return sp.getString(USER_NAME, "");
  }

  /**
   * 设置用户token
   */
  public static void setUserToken(String token) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(USER_TOKEN, token);
    editor.commit();
  }

  /**
   * 取出用户token
   */
  public static String getUserToken() {
    return sp.getString(USER_TOKEN, "");
  }

  public static int getTryToseeTimes() {
    // Returns 30 when nothing is stored under this key.
    return sp.getInt(TRY_TOSEE_TIMES, 30);
  }

  /**
   * 设置mac地址
   */
  public static void setMac(String mac) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(MAC, mac);
    editor.commit();
  }

  /**
   * 获取mac地址
   */
  public static String getMac() {
    return sp.getString(MAC, "");
  }

  public static void setHearIconUrl(String iamgeUrl) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(HEAD_ICON_URL, iamgeUrl);
    editor.commit();
  }

  public static String getHearIconUrl() {
    return sp.getString(HEAD_ICON_URL, "");
  }

  /**
   * 取出头像base64字符串
   */
  public static String getImageBase64() {
    return sp.getString(IMAGE_BASE_64, "");
  }

  /**
   * 保存base64头像字符串
   */
  public static void setImageBase64(String imageBase64) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(IMAGE_BASE_64, imageBase64);
    editor.commit();
  }

  /**
   * 获取模拟单个唱歌测试保存的历史时间
   * @return
   */
  public static long getMockOneSongHistoryTime() {
    // Returns -1 when no time has been stored yet; the exam and sight-reading history getters use
    // the same default.
    return sp.getLong(MOCK_SONG_HISTORY_TIME, -1);
  }

  /**
   * 保存模拟单个唱歌测试历史时间
   * @param mockOneSongHistoryTime
   */
  public static void setMockOneSongHistoryTime(long mockOneSongHistoryTime) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(MOCK_SONG_HISTORY_TIME, mockOneSongHistoryTime);
    editor.commit();
  }

  /**
   * 获取实测单个唱歌测试保存的历史时间
   * @return
   */
  public static long getExamOneSongHistoryTime(String suffixTitle) {
    // Each title gets its own key by appending it to the prefix. For example, suffix "2" reads
    // exam_song_history_time2, so each title keeps a separate time.
    return sp.getLong(EXAM_SONG_HISTORY_TIME + suffixTitle, -1);
  }

  /**
   * 保存实测单个唱歌测试历史时间
   * @param examOneSongHistoryTime
   * @param suffixTitle
   */
  public static void setExamOneSongHistoryTime(String suffixTitle, long examOneSongHistoryTime) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(EXAM_SONG_HISTORY_TIME + suffixTitle, examOneSongHistoryTime);
    editor.commit();
  }

  /**
   * 保存模拟视唱单个测试历史时间
   * @param mockSightReadingHistoryTime
   */
  public static void setMockSightReadingHistoryTime(long mockSightReadingHistoryTime) {
    SharedPreferences.Editor editor = sp.edit();
    editor.putLong(MOCK_SIGHT_READING_HISTORY_TIME, mockSightReadingHistoryTime);
    editor.commit();
  }

  /**
   * 获取模拟视唱单个测试保存的历史时间
   * @return
   */
  public static long getMockSightReadingHistoryTime() {
    return sp.getLong(MOCK_SIGHT_READING_HISTORY_TIME, -1);
  }

  /**
   * 保存实测视唱单个测试历史时间
   * @param examSightReadingHistoryTime
   * @param suffixTitle
   */
  public static void setExamSightReadingHistoryTime(String suffixTitle, long examSightReadingHistoryTime) {
    SharedPreferences.Editor editor = sp.edit();
    // Uses the same per-title keying as the song times, under the sight-reading prefix.
    editor.putLong(EXAM_SIGHT_READING_HISTORY_TIME + suffixTitle, examSightReadingHistoryTime);
    editor.commit();
  }

  /**
   * 获取实测视唱单个测试保存的历史时间
   * @return
   */
  public static long getExamSightReadingHistoryTime(String suffixTitle) {
    return sp.getLong(EXAM_SIGHT_READING_HISTORY_TIME + suffixTitle, -1);
  }
  /**
   * 获取当前mac地址
   */
  public String getMacValue() {
    // Picks wlan0 when Wi-Fi is connected and eth0 otherwise, then matches that name against every
    // interface, ignoring case.
    String interfaceName = "";
    if (NetworkUtils.isWifiConnected()) {
      interfaceName = "wlan0";
    } else {
      interfaceName = "eth0";//有线网络接口名
    }

    try {
      List<NetworkInterface> netInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      for (NetworkInterface netInterface : netInterfaces) {
        if (netInterface.getName().equalsIgnoreCase(interfaceName)) {
          byte[] macBytes = netInterface.getHardwareAddress();
          // An interface without a hardware address ends the search with null; no other interface
          // is tried.
          if (macBytes == null) {
            return null;
          }

          StringBuilder resRadioWifiMac = new StringBuilder();
          for (byte b : macBytes) {
            // %02X prints each byte as two uppercase hex digits, and Formatter adds 256 to
            // negative bytes; for example, bytes 0x0A and 0x1B give "0A:1B:".
            resRadioWifiMac.append(String.format("%02X:", b));
          }

          // Drops the trailing colon, turning "0A:1B:" into "0A:1B"; an empty address skips this
          // step and yields the empty string.
          if (resRadioWifiMac.length() > 0) {
            resRadioWifiMac.deleteCharAt(resRadioWifiMac.length() - 1);
          }
          return resRadioWifiMac.toString();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Null when no interface has the chosen name or listing the interfaces throws.
    return null;
  }

}
