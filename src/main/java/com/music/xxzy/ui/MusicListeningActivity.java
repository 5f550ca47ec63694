/*
 * Hosts a web page in a WebView, which reaches the app as window.xxzy_music through
 * XLZJavaScriptInterface, and records microphone audio for it. onStartExam and onStopExam open and
 * close recorder sections, with sectionStatus tracking whether a section is open. A successful
 * stop concatenates the sections, and onSaveVideoSuccess base64-encodes the saved file and posts
 * it to FHandler. FHandler then calls recordFileHandler, which hands the string to the page. Audio
 * focus is requested in onPause and abandoned in onResume and onDestroy.
 */
package com.music.xxzy.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.music.entity.MessageBean;
import com.music.myUtils.Base64Util;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.util.Config;
import com.music.xxzy.web.XLZJavaScriptInterface;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortAudioRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.lang.ref.WeakReference;

import me.jessyan.autosize.AutoSizeCompat;

public class MusicListeningActivity extends AppCompatActivity implements PLRecordStateListener, PLVideoSaveListener {
    /**
     * Uses the runtime class's simple name, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private Unbinder bind;
    /**
     * Message codes understood by FHandler.handleMessage; MyWebViewClient sends the first and
     * onSaveVideoSuccess the second.
     */
    private static final int LOADING_FINISH = 1; //网页加载完成
    private static final int BASE64_STRING = 2; //录制音频文件的base64字符串

    @BindView(R.id.cl_top_control)
    ConstraintLayout clTopControl;
    @BindView(R.id.tv_listening_tip)
    TextView tvListeningTip;
    @BindView(R.id.cl_bottom_control)
    ConstraintLayout clBottomControl;
    @BindView(R.id.web_view)
    WebView webView;
    private XLZJavaScriptInterface xLZJavaScriptInterface;
    /**
     * Default page address, replaced in onCreate before initView loads it.
     */
    private String BASE_URL_NEW = "https://app.example/static/h5/#/pages/yinyuetingli/yinyuetingli";
    private String BASE_URL_OLD = "https://portal.example/index.php?g=App&m=XiangYin";
    /**
     * Computed at field initialisation from the default address, before onCreate can overwrite
     * BASE_URL_NEW. If web_url points at another host, that page still loads, but its permission
     * requests are denied and its link taps open outside the app.
     */
    private String APP_HOST = Uri.parse(BASE_URL_NEW).getHost(); //本应用网页的主机，不随 web_url 改变

    private PLShortAudioRecorder mShortAudioRecorder;
    /**
     * Created with the activity on the main thread, so its messages run there whatever thread
     * posts them.
     */
    private FHandler handler = new FHandler(this);
    /**
     * True while a recorder section is open, so begin and end calls alternate.
     */
    private boolean sectionStatus = false;
    private AudioManager audioManager;
    /**
     * Kept so that abandonAudioFocus gets the same listener object that requestAudioFocus was
     * given.
     */
    private AudioManager.OnAudioFocusChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_listening);
        bind = ButterKnife.bind(this);

        //传递参数
        int exam_level = getIntent().getIntExtra("exam_level", 1);
        String url = getIntent().getStringExtra("web_url");
        if(!TextUtils.isEmpty(url)){
            BASE_URL_NEW = url;
        }else{
            BASE_URL_NEW = BASE_URL_NEW + "?exam_level=" + exam_level;
        }

        // The WebView is set up and starts loading before the recorder is prepared.
        initView();
        intPLShortAudioRecorder();
    }

    private void initView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        //参数指定应用缓存的存储路径。
        webSettings.setAppCachePath(SampleApplicationLike.getContext().getDir("cache", 0).getPath());
        //参数设置一个布尔值，表明是否开启应用的特定的缓存的功能
        webSettings.setAppCacheEnabled(true);
        //将图片调整到合适的webivew大小
        webSettings.setUseWideViewPort(true);
        //设置是否支持变焦
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //设置WebView使用的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存,只从网络获取

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        //如果apk要允许网页使用javascript，必须调用setJavaScriptEnabled(true)
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Progress is ignored; only media permission requests from the page are acted on.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //网页加载进度
            }
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    //只授权本应用网页的请求，其他来源拒绝
                    if (APP_HOST.equals(request.getOrigin().getHost())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                    String origin = request.getOrigin().toString();
                }
            }
        });
        webView.setWebViewClient(new MyWebViewClient());

        xLZJavaScriptInterface = new XLZJavaScriptInterface(this);
        // The page sees this object as window.xxzy_music, the same global name that
        // recordFileHandler calls into.
        webView.addJavascriptInterface(xLZJavaScriptInterface, "xxzy_music");

        //是否支持自动下载图片
        webSettings.setLoadsImagesAutomatically(true);
        // Loads only after settings, clients and the JavaScript interface are in place, so all of
        // them apply to the first page.
        webView.loadUrl(BASE_URL_NEW);
        Log.i("BASE_URL=", BASE_URL_NEW + "*****");
    }

    /**
     * Prepares one recorder for the whole activity, with default microphone settings and the
     * hardware encoder. It registers this activity for state callbacks and the activity again for
     * concatSections' save callbacks.
     */
    private void intPLShortAudioRecorder() {
        mShortAudioRecorder = new PLShortAudioRecorder();
        mShortAudioRecorder.setRecordStateListener(this);
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);

        PLRecordSetting recordSetting = new PLRecordSetting();
        //最大录制时长
        recordSetting.setMaxRecordDuration(6000000L);
        //是否变速开启
        recordSetting.setRecordSpeedVariable(true);
        recordSetting.setVideoCacheDir(Config.AUDIO_STORAGE_DIR);
        // Every concatenation saves to this one fixed path inside Config.AUDIO_STORAGE_DIR.
        recordSetting.setVideoFilepath(Config.AUDIO_STORAGE_DIR + "musicListening.mp3");
        mShortAudioRecorder.prepare(this, microphoneSetting, audioEncodeSetting, recordSetting);
    }

    @Override
    public void onRecordStarted() {
        Log.i("onRecordStarted:", "onRecordStarted");
    }

    /**
     * 合并完成后将文件转为base64交给网页,并删除所有分段
     * @param s 保存的路径
     */
    @Override
    public void onSaveVideoSuccess(String s) {
        Log.i("onSaveVideoSuccess:", s);
        // An empty path sends nothing to the page and keeps the sections.
        if (!TextUtils.isEmpty(s)) {
            if (handler != null) {
                Message message = new Message();
                MessageBean messageBean = new MessageBean();
                // The whole file is read and encoded here, before posting, so only the finished
                // string crosses to the handler thread.
                messageBean.setValue(Base64Util.fileToBase64(s));
                message.obj = messageBean;
                message.what = BASE64_STRING;
                handler.sendMessage(message);
            }
            // Sections are cleared only on this success path, so the next recording starts from an
            // empty set. After a failed or cancelled save, the earlier sections stay with the
            // recorder.
            mShortAudioRecorder.deleteAllSections();
        }
    }

    /**
     * The remaining recorder callbacks are required by the two listener interfaces and do nothing,
     * so errors and failed saves send nothing to the page.
     */
    @Override
    public void onSectionIncreased(long l, long l1, int i) {

    }

    @Override
    public void onSectionDecreased(long l, long l1, int i) {

    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {

    }

    @Override
    public void onRecordStopped() {

    }

    @Override
    public void onRecordCompleted() {

    }

    @Override
    public void onSaveVideoFailed(int i) {

    }

    @Override
    public void onProgressUpdate(float v) {

    }

    @Override
    public void onSaveVideoCanceled() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onDurationTooShort() {

    }

    @Override
    public void onError(int i) {

    }

    /**
     * Both exam handlers take a View so they fit a click handler's signature; each only delegates.
     */
    public void onStartExam(View view) {
        startRecord();
    }

    public void onStopExam(View view) {
        stopRecord();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back first walks the page history. Only when there is none does the activity handle
            // the key itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } catch (Exception e) {
            // Any exception here, for example from a null webView, falls through to the default
            // back handling.
            e.printStackTrace();
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 屏幕切换
     */
    public void screenSwitch() {
        // Any requested orientation other than landscape, including unspecified, switches to
        // landscape.
        if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //切换成竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //切换成横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public Resources getResources() {
        // Passes 960 with the width flag set in AutoSize's signature. Density is re-applied on
        // every call, so the layout scale holds after the system resets resources.
        int screenHeight = 960;
        AutoSizeCompat.autoConvertDensity(super.getResources(), screenHeight, true);
        return super.getResources();
    }

    @Override
    protected void onResume() {
        if(xLZJavaScriptInterface != null){
            // Points the JavaScript interface back at this instance each time the activity returns
            // to the front.
            xLZJavaScriptInterface.upDataActivity(this);
        }
        if(webView != null){
            webView.onResume();
        }
        if(mShortAudioRecorder != null){
            mShortAudioRecorder.resume();
        }
        if(audioManager != null){
            // Releases the transient focus requested in onPause by handing back the same listener
            // object.
            audioManager.abandonAudioFocus(listener); //放弃 onPause 时申请的音频焦点
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            // A transient focus request asks other audio to pause briefly while this activity is
            // in the background. The new listener replaces the stored one, so onResume abandons
            // this request.
            audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
            listener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            };
            audioManager.requestAudioFocus(listener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if(webView != null){
                webView.onPause();
            }
            if(mShortAudioRecorder != null){
                mShortAudioRecorder.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //解绑
        if (bind != null) {
            bind.unbind();
        }
        if(mShortAudioRecorder != null){
            mShortAudioRecorder.destroy();
        }
        if(audioManager != null){
            audioManager.abandonAudioFocus(listener);
        }
        releaseWebView();
        super.onDestroy();
    }

    /**
     * 开始录制
     */
    public void startRecord() {
        // Opens a section only if none is open. The flag is set only when beginSection succeeds,
        // so a failed start can be retried.
        if (mShortAudioRecorder != null && !sectionStatus) {
            boolean beginSection = mShortAudioRecorder.beginSection();
            if (beginSection) {
                sectionStatus = true;
            }
        }
    }

    /**
     * 暂停停录制
     */
    public void stopRecord() {
        if (mShortAudioRecorder != null && sectionStatus) {
            // A successful end concatenates every section the recorder holds into the fixed output
            // path, and the result arrives in onSaveVideoSuccess. If endSection fails, the flag
            // stays true, so a later stop tries again.
            boolean endSection = mShortAudioRecorder.endSection();
            if (endSection) {
                //合并录制的分段
                mShortAudioRecorder.concatSections(this);
            }
            sectionStatus = !endSection;
        }
    }

    /**
     * 文件base64
     *
     * @param fileToBase64 录制文件的base64字符串,传给网页
     */
    public void recordFileHandler(String fileToBase64) {
        // Must run on the main thread because it touches the WebView; FHandler guarantees that.
        Log.i(TAG, fileToBase64);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Base64 text has no quote or backslash characters, so it can sit unescaped inside the
            // single-quoted JavaScript argument.
            webView.evaluateJavascript("javascript:window.xxzy_music.recordFileHandler('" + fileToBase64 + "')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            // Before KitKat there is no evaluateJavascript, so the call is sent as a javascript:
            // URL with no return value.
            webView.loadUrl("javascript:window.xxzy_music.recordFileHandler( '" + fileToBase64 + "')");
        }
    }

    /**
     * 释放webView资源
     */
    private void releaseWebView() {
        // JavaScript is turned off and both clients are detached before destroy. The view is also
        // taken out of its parent, because destroy expects a detached view. The field is then
        // nulled so later null checks skip it.
        if(webView != null){
            webView.getSettings().setJavaScriptEnabled(false);
            webView.setTag(null);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            ViewParent p = webView.getParent();
            if(p != null){
                ((ViewGroup)p).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Static, holding the activity only weakly, so pending messages such as the delayed
     * LOADING_FINISH do not keep a closed activity alive. Once the activity is collected, messages
     * are dropped.
     */
    private static class FHandler extends Handler {
        private WeakReference<Activity> reference;

        public FHandler(Activity activity) {
            this.reference = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case LOADING_FINISH:
                    MusicListeningActivity music = (MusicListeningActivity) reference.get();
                    if (music != null) {
                        music.loadingFinish();
                    }
                    break;
                case BASE64_STRING:
                    MessageBean object = (MessageBean) msg.obj;
                    MusicListeningActivity music2 = (MusicListeningActivity) reference.get();
                    if (music2 != null) {
                        music2.recordFileHandler(object.getValue());
                    }
                    break;
            }
            // Calls the base handler after the switch, so unknown codes are passed on too.
            super.handleMessage(msg);
        }

        public WeakReference<Activity> getReference() {
            return reference;
        }
    }

    private void loadingFinish() {

    }
    /**
     * 本应用的网页在当前webView中打开，其他网站交给系统浏览器
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            if (handler != null) {
                // Each finished page load posts one LOADING_FINISH, delayed by one second.
                handler.sendEmptyMessageDelayed(LOADING_FINISH, 1000);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (APP_HOST.equals(request.getUrl().getHost())) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                }
            } else {
                view.loadUrl(request.toString());
            }
            return true;
        }
    }
}
