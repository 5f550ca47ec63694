/*
 * Wraps a web app in a WebView and gives it native services: audio recording through
 * PLShortAudioRecorder, camera or gallery photos with cropping, a key-value store in a local
 * database, launching other apps, and in-app update downloads. An XLZJavaScriptInterface built
 * with this activity is exposed to page scripts as xxzy_music, and results go back to the page by
 * evaluating JavaScript. Work that touches the WebView or starts activities is queued through
 * FHandler, which holds the activity only weakly. After a page finishes loading, the splash
 * overlay is hidden, permissions are checked, and the server version is compared with the local
 * one. If the server is newer, the APK is downloaded, possibly after a detour through the
 * unknown-sources settings screen.
 */
package com.music.xxzy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.EncodeUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.music.entity.ApkInfoBean;
import com.music.entity.MessageBean;
import com.music.entity.VideoSongsBean;
import com.music.myUtils.Base64Util;
import com.music.update_app.UpdateAppBean;
import com.music.update_app.UpdateAppManager;
import com.music.update_app.service.DownloadService;
import com.music.update_app.utils.HProgressDialogUtils;
import com.music.update_app.utils.OkGoUpdateHttpUtil;
import com.music.xxzy.broadcastReceiver.HomeKeyReceiver;
import com.music.xxzy.croperinfo.Croperino;
import com.music.xxzy.croperinfo.CroperinoConfig;
import com.music.xxzy.croperinfo.CroperinoFileUtil;
import com.music.xxzy.db.DaoManager;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.util.Config;
import com.music.xxzy.util.FileUtil;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.util.ImageUtils;
import com.music.xxzy.util.PermissionChecker;
import com.music.xxzy.web.XLZJavaScriptInterface;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortAudioRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt tells the AutoSize library to skip screen adaptation for this activity. The two
 * listener interfaces make the activity both the recorder's state listener and the receiver of the
 * concatenated file from concatSections(this).
 */
public class MainActivity extends AppCompatActivity implements CancelAdapt , PLRecordStateListener, PLVideoSaveListener {

    /**
     * Bound by ButterKnife in onCreate, so it is null until bind runs and is set to null again by
     * releaseWebView.
     */
    @BindView(R.id.web_view)
    WebView webView;
    /**
     * Splash overlay; its visibility is the once-only guard used by splashFinish.
     */
    @BindView(R.id.fl_sp)
    FrameLayout fl_sp;
    /**
     * Shows "v" plus the installed version name.
     */
    @BindView(R.id.tv_v)
    TextView tv_v;
    /**
     * Held so onDestroy can unbind the views.
     */
    private Unbinder bind;
    private CroperinoConfig croperinoConfig;
    private static final String TAG = "MainActivity";
    /**
     * Message codes read by FHandler. OPEN_PHOTO (3) is also the request code that
     * onActivityResult treats as a finished crop.
     */
    private static final int SPLASH_FINISH = 1;
    private static final int SEND_BASE_IMAGE = 2;
    private static final int OPEN_PHOTO = 3;
    private static final int OPEN_ALBUM = 4;
    private static final int LOADING_FINISH = 5;
    private static final int BASE64_STRING = 6;
    private static final int OPEN_install_setting = 7;
    private String BASE_URL_TEST = "https://app.example/static/h5-test/index.html#/pages/enter/enter";
    /**
     * Reassigned in initView to the login or home address. Its host is the one compared for
     * in-page permission grants and link routing, and reFresh reloads it.
     */
    private String BASE_URL = "https://app.example/static/h5-v2.0.0/index.html#/pages/enter/enter";//登录界面
    private String BASE_URL_HOME_TEST ="https://app.example/static/h5-test/index.html";
    private String BASE_URL_HOME = "https://app.example/static/h5-v2.0.0/index.html";//首页
    /**
     * Created when the activity is constructed on the main thread, so its messages run on the main
     * looper.
     */
    FHandler handler = new FHandler(this);
    private HomeKeyReceiver homeKeyReceiver;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always lands in the toast branch.
     */
    private long firstTime = 0;
    private XLZJavaScriptInterface xLZJavaScriptInterface;
    private AudioManager.OnAudioFocusChangeListener listener;
    private AudioManager audioManager;
    /**
     * True while a recorder section is open. startRecord opens a section only when it is false,
     * and stopRecord closes one only when it is true.
     */
    private boolean sectionStatus = false;
    private PLShortAudioRecorder mShortAudioRecorder;
    /**
     * Set when the user is sent to the install-sources screen for a pending update; onResume
     * consumes it once.
     */
    private boolean checkInstallApk = false;
    /**
     * Last parsed version response, reused by onResume to resume the download.
     */
    private ApkInfoBean apkInfoBean ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_main2);
        bind = ButterKnife.bind(this);
        isPermissionOK();
        initView();
        initReceiver();
        intPLShortAudioRecorder();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        tv_v.setText("v" + AppUtils.getAppVersionName(this));
        webView.setBackgroundColor(ResourcesCompat.getColor(getResources(),R.color.translucent_bg,null));
        WebSettings settings = webView.getSettings();
        settings.setBlockNetworkImage(false);
        settings.setAllowContentAccess(true);
        settings.setSavePassword(false);//不保存密码
        settings.setSaveFormData(false);//不保存表单数据
        settings.setDomStorageEnabled(true);//启用H5本地存储LocalStorage
        settings.setDatabaseEnabled(true);//启用数据库存储

        //允许应用的缓存到设备上
        settings.setAppCachePath(SampleApplicationLike.getContext().getDir("cache", 0).getPath());//设置应用缓存路径
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);//支持viewport meta标签
        settings.setLoadWithOverviewMode(true);//页面缩放至屏幕宽度
        settings.setSupportZoom(true);//是否可以缩放
        settings.setBuiltInZoomControls(true);//是否使用内置缩放机制
        settings.setDisplayZoomControls(false);//是否展示内置缩放控件
        // Pages are always fetched from the network, even though an app-cache path is set above.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存

        settings.setAllowFileAccess(true);//允许访问文件
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        settings.setPluginState(WebSettings.PluginState.ON);//是否允许加载插件
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
            @TargetApi(21)
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // 先判断系统版本
                if (Build.VERSION.SDK_INT >= 21) {
                    //获取js请求授权哪几个资源
                    String[] resources = request.getResources();
                    if (Uri.parse(BASE_URL).getHost().equals(request.getOrigin().getHost())) {
                        request.grant(resources);  // 本应用页面的请求同意授权
                    } else {
                        request.deny();  // 其他来源拒绝
                    }
                }
            }
        });
        webView.setWebViewClient(new MyWebViewClient());
        xLZJavaScriptInterface = new XLZJavaScriptInterface(this);
        webView.addJavascriptInterface(xLZJavaScriptInterface,"xxzy_music");
        // The home page is chosen only when a token exists and its effective time, in seconds, is
        // later than now. For example, an effective time of 1,700,000,100 against a current
        // 1,700,000,000 gives the home page. An empty token, or an effective time at or before
        // now, gives the login page.
        BASE_URL = TextUtils.isEmpty(SampleApplicationLike.getUserToken())||SampleApplicationLike.getEffectiveTime()<=System.currentTimeMillis()/1000?BASE_URL:BASE_URL_HOME;
        webView.loadUrl(BASE_URL);
    }

    /**
     * [Step 1] init the Short Audio Recorder
     */
    private void intPLShortAudioRecorder() {

        if (mShortAudioRecorder == null) {
            mShortAudioRecorder = new PLShortAudioRecorder();
            mShortAudioRecorder.setRecordStateListener(this);
            PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
            PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
            audioEncodeSetting.setHWCodecEnabled(false);
            PLRecordSetting recordSetting = new PLRecordSetting();
            // 100 * 60 * 1000 = 6,000,000 ms, a cap of 100 minutes.
            recordSetting.setMaxRecordDuration(100 * 60 * 1000);
            recordSetting.setRecordSpeedVariable(true);  // 配置是否支持视频的变速录制
            recordSetting.setVideoCacheDir(Config.AUDIO_STORAGE_DIR2);
            recordSetting.setVideoFilepath(Config.AUDIO_STORAGE_DIR2 + "musicListening2.mp3");  // 配置录制结果文件的保存路径
            mShortAudioRecorder.prepare(this, microphoneSetting, audioEncodeSetting, recordSetting);
        }
    }
    /**
     * The permission request is asynchronous, so this call still tries beginSection right away.
     * Its return value becomes sectionStatus, so a section that failed to start leaves it false
     * and a later call can try again.
     */
    public void startRecord() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
        if (mShortAudioRecorder != null && !sectionStatus) {
            /**
             * [Step 2] start a recording
             */
            sectionStatus = mShortAudioRecorder.beginSection();
        }
    }

    /**
     * Closes the open section. On success it concatenates all sections, and the result arrives in
     * onSaveVideoSuccess or onSaveVideoFailed.
     */
    public void stopRecord() {
        boolean endStatus;
        if (mShortAudioRecorder != null && sectionStatus) {
            /**
             * [Step 3] stop the current section
             */
            endStatus = mShortAudioRecorder.endSection();

            if (endStatus) {
                /**
                 * [Step 4] concat all the sections
                 */
                mShortAudioRecorder.concatSections(this);
            }
            // A successful end clears the flag. A failed end leaves it true, so a later stopRecord
            // tries to end the same section again.
            sectionStatus = !endStatus; // reverse
        }
    }

    public void screenSwitch() {
        // Any orientation other than landscape, including the unspecified starting value, switches
        // to landscape. Landscape switches back to portrait.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    /**
     * Calls the page's window.xxzy_music.recordFileHandler with the string inside single quotes.
     * The value passed in by FHandler is the Base64 of the recorded file, and Base64 text holds no
     * quote characters. This must run on the main thread, which is why it is reached through the
     * handler.
     */
    public void recordFileHandler(final String filePath) {
        Log.i(TAG, filePath);
        // evaluateJavascript exists from API 19; older versions fall back to loading a javascript:
        // URL.
        if(Build.VERSION.SDK_INT >= 19){
            webView.evaluateJavascript("javascript:window.xxzy_music.recordFileHandler('"+filePath+"')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {}
            });
        }else{
            webView.loadUrl("javascript:window.xxzy_music.recordFileHandler( '"+filePath+"')");
        }
    }

    /**
     * The recorder state callbacks are required by PLRecordStateListener and do nothing here
     * except onError, which logs.
     */
    @Override
    public void onReady() {
    }

    @Override
    public void onDurationTooShort() {
    }

    @Override
    public void onRecordStarted() {
    }

    @Override
    public void onSectionIncreased(long incDuration, long totalDuration, int sectionCount) {
    }

    @Override
    public void onSectionDecreased(long decDuration, long totalDuration, int sectionCount) {
    }

    @Override
    public void onRecordStopped() {
    }

    @Override
    public void onRecordCompleted() {
    }

    @Override
    public void onError(int i) {
        Log.i(TAG, "onError" + i);
    }

    @Override
    public void onSectionRecording(long incDuration, long totalDuration, int sectionCount) {
    }

    /**
     * Reached after concatSections. The file is encoded and posted to the handler, because this
     * callback is not assumed to run on the main thread and the WebView must be used there.
     */
    @Override
    public void onSaveVideoSuccess(String audioFilePath) {
        Log.i("onSaveVideoSuccess:", audioFilePath);
        if (!TextUtils.isEmpty(audioFilePath)){
            if(handler!=null) {
                Message message = new Message();
                MessageBean messageBean = new MessageBean();
                // The whole file is read and encoded in memory before it is posted.
                messageBean.setValue(Base64Util.fileToBase64(audioFilePath));
                message.obj = messageBean;
                message.what = BASE64_STRING;
                handler.sendMessage(message);
            }
            /**
             * [Step 5] Delete all the sections
             */
            mShortAudioRecorder.deleteAllSections();
        }
    }

    @Override
    public void onSaveVideoFailed(int i) {
        // Only logged. The sections stay, and sectionStatus is already false from stopRecord.
        Log.i(TAG, "onSaveVideoFailed:" + String.valueOf(i));
    }

    @Override
    public void onSaveVideoCanceled() {
    }

    @Override
    public void onProgressUpdate(float percentage) {
    }

    /**
     * Keeps navigation to BASE_URL's host inside the WebView and triggers the splash and update
     * flow when pages load.
     */
    private class MyWebViewClient extends WebViewClient {

        public MyWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished load, including reloads and in-app navigation, and each one
            // posts SPLASH_FINISH 2000 ms later. splashFinish acts only while the overlay is
            // visible, so only the first one hides it and checks for updates.
            if(handler!=null) {
                handler.sendEmptyMessageDelayed(SPLASH_FINISH,2000);
            }
            super.onPageFinished(view, url);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {


            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //其他网站交给系统浏览器打开，不在带 xxzy_music 的 WebView 里加载（上面的方法经 super 也走到这里）
            if (!Uri.parse(BASE_URL).getHost().equals(Uri.parse(url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU and HOME exit through the application and then fall through to the default
        // handling. BACK is always consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                SampleApplicationLike.exitApp();
                break;

            case KeyEvent.KEYCODE_HOME:
                SampleApplicationLike.exitApp();
                break;
            case KeyEvent.KEYCODE_BACK:

                try{
                // Web history is walked back first; only when there is no history does the
                // double-press exit start.
                if (webView.canGoBack()) {
                    webView.goBack();//返回上一页面
                } else {
                    exitApp(2000);
                }}catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitApp(long time) {
        // With time 2000: a first press at t shows the toast and stores t. A second press at
        // t+1500 gives 1500 < 2000 and exits. A press at t+2500 shows the toast again and restarts
        // the window.
        if ((System.currentTimeMillis() - firstTime) >= time) {
            ToastUtils.showShortToast("再按一次退出程序");
            firstTime = System.currentTimeMillis();
        } else {
            finish();
            SampleApplicationLike.exitApp();
            // Ends the process right after finishing, so the exit does not wait for the activity
            // to be torn down.
            System.exit(0);
        }
    }

    private void initReceiver() {
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, among other cases, when the user presses Home.
        // The receiver is unregistered in onDestroy, which must stay paired with this call.
        homeKeyReceiver = new HomeKeyReceiver();
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }
    /**
     * Single entry point for the key-value table. action 1 inserts, 2 deletes, 3 updates or
     * inserts, 4 reads back to the page, 5 clears the table, and 6 turns on debug in the DAO
     * manager. Any other value does nothing. After the switch the connection is closed.
     */
    public void controlDAO(long query_db_id,String updateValue,int action) {
        try {
            switch (action) {
                case 1:
                    //插入单条数据
                    H5StorageDaoUtil.getInstance(this).insertH5StorageBean(new H5StorageBean(query_db_id, updateValue));
                    break;
                case 2:
                    //删除单条数据
                    H5StorageDaoUtil.getInstance(this).deleteH5StorageBean(new H5StorageBean(query_db_id, updateValue));
                    break;
                case 3:
                    //修改一条数据
                    H5StorageBean queryH5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(query_db_id);
                    if( queryH5StorageBean!= null){
                        H5StorageDaoUtil.getInstance(this).updateH5StorageBean(new H5StorageBean(query_db_id, updateValue));
                    }else{
                        H5StorageDaoUtil.getInstance(this).insertH5StorageBean(new H5StorageBean(query_db_id, updateValue));
                    }
                    break;
                case 4:
                    //查询单条数据
                    final H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(query_db_id);
                    // When the id is missing, nothing is sent back, so the page gets no callback
                    // at all.
                    if( h5StorageBean!= null){
                        runOnUiThread(new Runnable() {//网页的调用在 JavaBridge 线程上，WebView 只能在 UI 线程使用
                            @Override
                            public void run() {
                                // Uses the value already read, so it is unaffected by closeDB
                                // running before the Runnable.
                                getSQLiteData(h5StorageBean.getValue());
                            }
                        });
                    }
                    break;
                case 5:
                    //删除所有数据
                    H5StorageDaoUtil.getInstance(this).deleteAll();
                    break;
                case 6:
                    //设置调式模式
                    DaoManager daoManager = H5StorageDaoUtil.getInstance(this).getmManager();
                    if( daoManager!= null){
                        daoManager.setDebug();
                    }
                    break;
            }
            closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the DAO manager's connection after each operation rather than keeping it open between
     * calls.
     */
    public void closeDB() {
        DaoManager daoManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (daoManager != null) {
            daoManager.closeConnection();
        }

    }

    /**
     * 删除存储的数据
     */
    public void deleteVideoData(){
        try{
            VideoSongsBean gsonToBean = GsonUtil.GsonToBean(localDAO(2), VideoSongsBean.class);
            if(gsonToBean!=null&&gsonToBean.getSongListBeans()!=null){
                List<VideoSongsBean.SongListBean> songListBeans = gsonToBean.getSongListBeans();
               for(VideoSongsBean.SongListBean songListBean:songListBeans){
                   if(songListBean!=null&&songListBean.getSongVideoBeans()!=null){
                       List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = songListBean.getSongVideoBeans();
                       for(VideoSongsBean.SongListBean.SongVideoBean songVideoBean:songVideoBeans){
                           if(songVideoBean!=null){
                               FileUtil.delete(songVideoBean.getVideoPath());//删除指定视频
                           }
                       }
                   }
               }
            }
            deleteData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored value for the id, or "" when the row is missing or the query throws.
     * closeDB sits outside the try, so the connection is closed in both cases.
     */
    private String localDAO( long query_db_id){
        String videoDate="";
        try {
            H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(query_db_id);
            if (h5StorageBean != null) {
                videoDate = h5StorageBean.getValue();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        closeDB();
        return videoDate;
    }
    /**
     * 删除所有存储的数据
     */
    private void deleteData(){
        H5StorageDaoUtil.getInstance(this).deleteAll();
    }


    /**
     * The crop config is built only once, with a file name based on the user id in
     * Config.Temp_Pic_DIR. Each call clears any image Base64 left in the application, which
     * sendImageBase64Url fills again with the new picture.
     */
    private void initConfig() {
        if (croperinoConfig == null) {
            croperinoConfig = new CroperinoConfig("IMG_" + SampleApplicationLike.getUser_Id(), Config.Temp_Pic_DIR);
            // You have to call CroperinoFileUtil.setupDirectory(),Otherwise, the program will not run
            CroperinoFileUtil.verifyStoragePermissions(this);
            CroperinoFileUtil.setupDirectory(this);//或者手动创建该目录文件
        }

        if (!TextUtils.isEmpty(SampleApplicationLike.getImageBase64())) {
            SampleApplicationLike.setImageBase64("");
        }
    }

    public void takePhoto() {
        // initConfig runs on the calling thread, while opening the camera is queued to the main
        // thread through the handler.
        initConfig();
        handler.sendEmptyMessage(OPEN_PHOTO);
    }

    public void takeAlbum() {
        initConfig();
        handler.sendEmptyMessage(OPEN_ALBUM);
    }

    public void openPhoto() {
        // The camera opens only if the permission check passes; otherwise nothing more happens
        // here.
        if (CroperinoFileUtil.verifyCameraPermissions(this)) {
            Croperino.prepareCamera(this);
        }
    }

    public void openAlbum() {
        if (CroperinoFileUtil.verifyStoragePermissions(this)) {
            Croperino.prepareGallery(this);
        }
    }

    public void reFresh() {
        // 网页经 JavaBridge 线程调来，WebView 只能在主线程操作
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For the login address the query lands after the "#", giving
                // ...index.html#/pages/enter/enter?isReLoad=1, which belongs to the fragment read
                // by the page's router. For the home address it is a real query string sent with
                // the request.
                webView.loadUrl(BASE_URL + "?isReLoad=1");
            }
        });
    }

    private void splashFinish() {
        // Hiding the overlay first makes repeated SPLASH_FINISH messages do nothing. The update
        // check runs only when permissions are granted and receives whether this app may install
        // packages.
        if ((fl_sp) != null && fl_sp.getVisibility() == View.VISIBLE) {
            fl_sp.setVisibility(View.GONE);
            if(isPermissionOK()){
               getApkUpdateInfo(areInstallEnabled(this));
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true. From API 23 on, the
     * answer comes from PermissionChecker, and a toast asks the user to enable permissions when
     * any is missing.
     */
    public boolean isPermissionOK() {
        PermissionChecker permsChecker = new PermissionChecker(this);
        boolean isAllGranted = true;
        // 判断是否需要动态申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!permsChecker.checkPermission()) {
                isAllGranted = false;
            }

        }
        if(!isAllGranted){
        com.music.xxzy.util.ToastUtils.s(this,"需要在应用设置中打开所有权限 !!!");
    }
        return isAllGranted;
    }


    @Override
    protected void onResume() {
        if(xLZJavaScriptInterface!=null){
            // Gives the bridge object the current activity instance on each resume.
            xLZJavaScriptInterface.upDataActivity(this);
        }
        if(webView!=null){
            webView.onResume();
        }
        if (mShortAudioRecorder != null) {
            /**
             * you should continue to record the last section, if you only pause the record.
             */
            mShortAudioRecorder.resume();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);//放弃 onPause 时申请的音频焦点
        }
        super.onResume();
        // Runs once after the user returns from the install-sources screen. The flag is cleared
        // first, so later resumes do not start the download again. It runs whether or not the
        // permission was turned on there.
        if(checkInstallApk&&apkInfoBean!=null){
            checkInstallApk = false;
            onlyDownload(apkInfoBean.getData().getUrl());
        }
    }

    @Override
    protected void onPause() {
        try {
            // Takes transient audio focus with a listener that ignores changes, so other focus
            // holders receive a transient loss while this activity is in the background. onResume
            // and onDestroy give the focus back.
            audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            // Request audio focus for playback
            listener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            };

            audioManager.requestAudioFocus(listener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if(webView!=null){
                webView.onPause();
            }
            if (mShortAudioRecorder != null) {
                mShortAudioRecorder.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mShortAudioRecorder != null) {
            mShortAudioRecorder.pause();
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void getSQLiteData(final String value){
        if(Build.VERSION.SDK_INT >= 19){
            // The stored value is inserted without quotes, so it is evaluated as a JavaScript
            // expression. A stored {"a":1} becomes getSQLiteData({"a":1}) and reaches the page as
            // an object, while a bare word would be read as an identifier. The stored value must
            // therefore be JSON or a quoted literal.
            webView.evaluateJavascript("javascript:getSQLiteData("+value+")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {}
            });
        }else{
            webView.loadUrl("javascript:getSQLiteData( "+value+")");
        }

    }

    public void sendImageBase64Url(String base64) {
        // The fastjson object prints as {"base64":"..."}, so window.imageSend receives an object
        // literal rather than a string.
        JSONObject data = new JSONObject();
        data.put("base64", base64);
        if(Build.VERSION.SDK_INT >= 19){
            webView.evaluateJavascript("javascript:window.imageSend(" + data + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {}
            });
        }else{
            webView.loadUrl("javascript:window.imageSend(" + data + ")");
        }
        // Also keeps a URL-encoded data:image/png URI in the application, which initConfig clears
        // before the next capture.
        SampleApplicationLike.setImageBase64(EncodeUtils.urlEncode("data:image/png;base64," + base64,"UTF-8"));

    }

    /**
     * Request codes for the camera and gallery results handled in onActivityResult; they are
     * separate from the handler's message codes.
     */
    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results both lead to cropping the shared temp file. Request code 3 is
        // treated as the finished crop, whose file is decoded, Base64-encoded and sent to the
        // page. Results other than RESULT_OK are ignored.
        switch (requestCode) {

            case PHOTO_REQUEST_CAREMA:

                if (resultCode == Activity.RESULT_OK) {
                    // start Crop Activity
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(),
                            this, true, 400, 520, R.color.gray,
                            R.color.gray_variant);

                }
                break;
            case PHOTO_REQUEST_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // start Crop Image

                    CroperinoFileUtil.newGalleryFile(data, this);
                    Croperino.runCropImage(CroperinoFileUtil.getTempFile(),
                            this, true, 400, 520, R.color.gray,
                            R.color.gray_variant);

                }
                break;
            case OPEN_PHOTO:
                if (resultCode == RESULT_OK) {
                    // Reads the cropped image back from the temp file. A read failure is only
                    // printed, so the page gets no image.
                    Uri imageUri = Uri.fromFile(CroperinoFileUtil.getTempFile());
                    try {
                        Bitmap bitmap = ImageUtils.getBitmapFormUri(imageUri);
                        String base64 = Base64Util.bitmapToBase64(bitmap);
                        sendImageBase64Url(base64);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                break;
            default:
                break;
        }


    }


    @Override
    protected void onDestroy() {
        // Receiver, WebView and view cleanup sit inside the try, so a failure there still lets the
        // recorder and audio focus be released below.
        try {
            if (homeKeyReceiver!= null) {
                unregisterReceiver(homeKeyReceiver);
            }
            releaseWebView();
            if (bind != null) {
                bind.unbind();
                bind = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mShortAudioRecorder != null) {
            mShortAudioRecorder.destroy();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(listener);
        }
        super.onDestroy();
    }

    private void releaseWebView() {
        if (webView != null) {
            // Cookies, web storage and the cache are wiped each time the WebView is released.
            clearWebViewCache();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public void clearWebViewCache() {
        //清理Webview缓存数据
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
        // Clears the storage used by page scripts for every origin, not only this app's pages.
        WebStorage.getInstance().deleteAllData();
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();

        }
    }

    /**
     * Starts an explicit component in a new, cleared task and passes two string extras. A missing
     * package or activity throws, and the exception is caught and printed.
     */
    public void jumpOtherApk(String packageName, String classNameParam, String firstKey, String firstValue, String secondKey, String secondValue) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, classNameParam));//包名、类名
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.putExtra(firstKey, firstValue); // 传参
            intent.putExtra(secondKey, secondValue); // 传参
            this.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有安装来源权限
     *
     * @param activity
     * @return
     */
    @SuppressLint("ObsoleteSdkInt")
    public boolean areInstallEnabled(Activity activity) {
        // Below API 26 there is no per-app install permission, so this returns true. From API 26
        // on, it asks the package manager.
        return (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) || activity.getPackageManager().canRequestPackageInstalls();
    }

    /**
     * 主线程消息处理
     */
    private static class FHandler extends Handler {

        private WeakReference<Activity> reference; //对Activity设置弱引用

        public FHandler(Activity activity) {
            reference = new WeakReference<>(activity);//对activity设置一个弱引用
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is typed as Activity but is always built from a MainActivity, so the
            // cast holds.
            MainActivity activity = (MainActivity) reference.get();
            switch (msg.what) {
                case SPLASH_FINISH:
                    if(activity!=null){
                        activity.splashFinish();
                    }
                    break;
                case SEND_BASE_IMAGE:

                    if(activity!=null){
                        String image = (String) msg.obj;
                        if (!TextUtils.isEmpty(image))
                            activity.sendImageBase64Url(image);
                    }
                    break;
                case OPEN_PHOTO:
                    if(activity!=null){
                        activity.openPhoto();
                    }
                    break;
                case OPEN_ALBUM:
                    if(activity!=null){
                        activity.openAlbum();
                    }
                    break;
                case BASE64_STRING:
                    if(activity!=null){
                        MessageBean messageBean = (MessageBean) msg.obj;
                        activity.recordFileHandler(messageBean.getValue());
                    }
                    break;
                case OPEN_install_setting:
                    if(activity!=null){
                        // 跳转到设置页面，设置安装来源权限
                        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,packageUri);
                        activity.startActivity(intent);
                    }
                    break;
                default:
                    break;

            }

            super.handleMessage(msg);
        }

        public WeakReference<Activity> getReference() {
            return reference;
        }
    }

    /**
     * 获取版本更新信息
     */
    public void getApkUpdateInfo(final boolean enabledInstall){
        // Sends the stored token as the Authorization header. The request is tagged with this
        // activity.
        GetRequest<String> request = OkGo.get("https://app.example/v1/basearea/getVersion"); // 请求方式和请求
        String token = SampleApplicationLike.getUserToken();
        request.tag(this)
                .headers("Authorization", token )//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                    apkInfoBean = GsonUtil.GsonToBean(response.body(), ApkInfoBean.class);
                    if(apkInfoBean.isSuccess()&&apkInfoBean.getData()!=null){
                        String versionName = AppUtils.getAppVersionName(MainActivity.this);
                        //按数字逐段比较版本号（1.2.10 > 1.2.9）
                        String[] local = versionName.split("\\."), server = apkInfoBean.getData().getVersion().split("\\.");
                        int diff = 0;
                        for (int i = 0; diff == 0 && i < Math.max(local.length, server.length); i++) {
                            diff = Integer.compare(i < local.length ? Integer.parseInt(local[i]) : 0, i < server.length ? Integer.parseInt(server[i]) : 0);
                        }
                        // Only a strictly newer server version acts. If installs are allowed the
                        // download starts now; otherwise the flag is set and the settings screen
                        // opens 500 ms later, with onResume resuming the download.
                        if(diff<0){
                            if(enabledInstall){
                                onlyDownload(apkInfoBean.getData().getUrl());
                            }else{
                                if(handler!=null){
                                    checkInstallApk = true;
                                    handler.sendEmptyMessageDelayed(OPEN_install_setting,500);
                                }
                            }

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        // A failed request is left to the library's default handling, and no
                        // update happens.
                        super.onError(response);

                    }

                });


    }



    /**
     * Downloads the APK from url to a folder chosen by storage state and shows a progress dialog
     * until it finishes or fails.
     */
    public void onlyDownload(final String url){
        UpdateAppBean updateAppBean = new UpdateAppBean();
        updateAppBean
                //设置 apk 下载地址
                .setApkFileUrl(url)
                //实现httpManager接口的对象
                .setHttpManager(new OkGoUpdateHttpUtil());

        String path = "";
        // External storage is used when it is mounted or built in. If getExternalCacheDir throws,
        // for example when it returns null, path becomes "" and the external Downloads files
        // folder is used instead. Otherwise the internal cache is used.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || !Environment.isExternalStorageRemovable()) {
            try {
                path = this.getExternalCacheDir().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                path = "";
            }
            if (TextUtils.isEmpty(path)) {
                path = this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        } else {
            path = this.getCacheDir().getAbsolutePath();
        }
        updateAppBean.setTargetPath(path);
        UpdateAppManager.download(this, updateAppBean, new DownloadService.DownloadCallback(){

            @Override
            public void onStart() {
                Log.d(TAG, "onStart() called");
                HProgressDialogUtils.showHorizontalProgressDialog(MainActivity.this, "正在下载最新版本湘音在线", false);
            }

            @Override
            public void onProgress(float v, long l) {
                // Progress arrives as a fraction; 0.375 becomes Math.round(37.5) = 38 percent.
                HProgressDialogUtils.setProgress(Math.round(v * 100));
                Log.d(TAG, "onProgress() called with: progress = [" + v + "], totalSize = [" + l + "]");
            }

            @Override
            public void setMax(long totalSize) {
                Log.d(TAG, "setMax() called with: totalSize = [" + totalSize + "]");
            }

            @Override
            public boolean onFinish(File file) {
                // The dialog is closed before the boolean is returned to DownloadService.
                HProgressDialogUtils.cancel();
                Log.d(TAG, "onFinish() called with: file = [" + file.getAbsolutePath() + "]");
                return true;
            }

            @Override
            public boolean onInstallAppAndAppOnForeground(File file) {
                Log.d(TAG, "onInstallAppAndAppOnForeground() called with: file = [" + file + "]");
                return false;
            }

            @Override
            public void onError(String msg) {
                // Only closes the dialog; the error text is not shown and the download is not
                // retried.
                HProgressDialogUtils.cancel();
            }
        });
    }





}
