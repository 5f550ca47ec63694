/*
 * Runs a camera screen that records performance videos slot by slot, from face capture through to
 * saving each take in a local JSON record. A button-driven state machine in controlStatus moves
 * through five states: face capture (0), positioning (1), choosing a piece for a slot (2 and 3)
 * and recording (4). onRecord dispatches on that state, and selectSong, onActivityResult and the
 * book helpers move it between 2 and 3. A one-second Timer posts VIEW_STATUS to MyHandler, and
 * viewStatus runs a short countdown before each recorder section while spending a shared time
 * budget. Finished sections are concatenated by the recorder, renamed, and merged by storageData
 * into the H5StorageBean row whose key depends on isExam and the exam number.
 */
package com.music.xxzy.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hanks.htextview.typer.TyperTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.music.entity.MusicsBean;
import com.music.entity.PlayExamInfo;
import com.music.entity.QuestionsBean;
import com.music.entity.StsBean;
import com.music.entity.TeachingMBean;
import com.music.entity.UpdatePictureBean;
import com.music.entity.VideoSongsBean;
import com.music.myUtils.TimeUtil;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.config.MyConstant;
import com.music.xxzy.db.DaoManager;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.db.books.BookAllDataBean;
import com.music.xxzy.db.books.BookManager;
import com.music.xxzy.db.books.Callback;
import com.music.xxzy.glide_pk.SvgSoftwareLayerSetter;
import com.music.xxzy.qcloud.CosXmlTransferListener;
import com.music.xxzy.qcloud.TransferManagerTest;
import com.music.xxzy.util.Config;
import com.music.xxzy.util.FileUtil;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.util.NumberToChineseUtil;
import com.music.xxzy.widget.SquareGLSurfaceView;
import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLCaptureFrameListener;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLRecordStateListener;
import com.qiniu.pili.droid.shortvideo.PLShortVideoRecorder;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;

/**
 * The activity receives its own recorder's state, focus and save callbacks. The save callbacks
 * decide what happens after concatSections, guided by enterType.
 */
public class VideoRecordActivity_bak extends AppCompatActivity implements PLRecordStateListener, PLFocusListener, PLVideoSaveListener {

    private final String TAG = this.getClass().getSimpleName();

    /**
     * Message codes handled by MyHandler.handleMessage. Each code is routed to one activity method
     * on the handler's looper.
     */
    private static final int VIEW_STATUS = 0;
    private static final int HIDE_CONTROL_VIEW = 2;
    private static final int CUT_VIDEO = 3;
    private static final int START_CARRERA = 4;
    private static final int HIDE_TOAST = 5;                          //隐藏提示
    /**
     * Delay in milliseconds before HIDE_TOAST hides the in-view toast text. showToast restarts
     * this delay on every call.
     */
    private static final int HIDE_TOAST_TIME = 2000;
    private static final int RESTART_SECTION = 6;                          //重新开始
    private static final int RELEASE_MEDIA = 7;                          //释放音频文件
    private static final int HIDE_DIALOG = 8;                          //隐藏DIALOG
    private static final int CERTIFIED = 9;                          //人脸认证通过
    private static final int RECORD_AGAIN = 10;                          //重新录制
    private static final int SHOW_LOAD_ERROR = 11;                          //视频保存失败
    private static final int RESTART_SELECT_SONG = 12;

    /**
     * Camera preview surface, handed to mShortVideoRecorder.prepare in intShortVideo.
     */
    @BindView(R.id.preview)
    SquareGLSurfaceView preview;
    @BindView(R.id.iv_men_icon)
    ImageView ivMenIcon;
    @BindView(R.id.iv_play_pic)
    ImageView ivPlayPic;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.cl_top_control)
    ConstraintLayout clTopControl;
    @BindView(R.id.tv_center_tip)
    TextView tvCenterTip;
    @BindView(R.id.tv_toast)
    TextView tvToast;
    @BindView(R.id.tv_auto_tip)
    TyperTextView tvAutoTip;
    @BindView(R.id.tv_complete)
    TextView tvComplete;
    @BindView(R.id.tv_songs_timer)
    TextView tvSongsTimer;
    @BindView(R.id.tv_special_song_timer)
    TextView tvSpecialSongTimer;
    @BindView(R.id.tv_change_position)
    TextView tvChangePosition;
    @BindView(R.id.cl_content_info1)
    ConstraintLayout clContentInfo1;
    @BindView(R.id.cl_content_info2)
    ConstraintLayout clContentInfo2;
    @BindView(R.id.cl_content_info3)
    ConstraintLayout clContentInfo3;
    @BindView(R.id.cl_content_info4)
    ConstraintLayout clContentInfo4;
    @BindView(R.id.cl_content_info5)
    ConstraintLayout clContentInfo5;
    @BindView(R.id.cl_content_info6)
    ConstraintLayout clContentInfo6;
    /**
     * Per-slot check marks. initView blanks and hides them, and selectSong and restartselectSong
     * set their backgrounds.
     */
    @BindView(R.id.iv_check1)
    TextView ivCheck1;
    @BindView(R.id.iv_check2)
    TextView ivCheck2;
    @BindView(R.id.iv_check3)
    TextView ivCheck3;
    @BindView(R.id.iv_check4)
    TextView ivCheck4;
    @BindView(R.id.iv_check5)
    TextView ivCheck5;
    @BindView(R.id.iv_check6)
    TextView ivCheck6;
    /**
     * Text of each slot box, filled by showSongLayout.
     */
    @BindView(R.id.tv_exam_content1)
    TextView tvExamContent1;
    @BindView(R.id.tv_exam_content2)
    TextView tvExamContent2;
    @BindView(R.id.tv_exam_content3)
    TextView tvExamContent3;
    @BindView(R.id.tv_exam_content4)
    TextView tvExamContent4;
    @BindView(R.id.tv_exam_content5)
    TextView tvExamContent5;
    @BindView(R.id.tv_exam_content6)
    TextView tvExamContent6;
    @BindView(R.id.iv_head_icon)
    ImageView ivHeadIcon;
    @BindView(R.id.tv_left_tip)
    TextView tv_left_tip;
    @BindView(R.id.tv_scan_list)
    TextView tv_scan_list;
    @BindView(R.id.tv_change_music)
    TextView tv_change_music;
    /**
     * Shows the sight-reading question picture. viewStatus makes it visible only when a section
     * starts for a sight-reading slot.
     */
    @BindView(R.id.iv_sight_reading)
    ImageView ivSightReading;

    /**
     * Prepared in intShortVideo. Sections begin in setStartSection and end in viewStatus,
     * onComplete, setRecordAgain and onScanList.
     */
    private PLShortVideoRecorder mShortVideoRecorder;
    /**
     * Paired with timer. cancelTimer nulls both so that startTimer can build fresh ones.
     */
    private TimerTask timerTask;

    private Timer timer;

    /**
     * These lists are parallel and indexed by slot 0 to 5, all filled in the same order by
     * initView. selectSong finds the slot of a tapped view by matching its id against viewIds.
     */
    List<Integer> viewIds = new ArrayList<>();

    List<ConstraintLayout> contentInfos = new ArrayList<>();
    List<TextView> ivChecks = new ArrayList<>();
    List<String> showStrs = new ArrayList<>();
    List<TextView> examContents = new ArrayList<>();

    private int preparation_time1 = 4;   //准备时倒时
    /**
     * Set by getVideoRecordInfo to video_time_due times 60, e.g. 10 gives 600. viewStatus lowers
     * it by one on each counted tick.
     */
    private int preparation_time2 = 0;   //剩余录制时间（秒）
    /**
     * Comes from the isExam extra. It chooses between exam and mock file names, the storage key,
     * the history-time setters, and whether the face photo is uploaded.
     */
    private boolean isExam;

    private int contentCount = 0;  //当前内容的索引
    /**
     * Tracks whether ivPlayPic is currently unmirrored. onChangeAngle flips it together with the
     * view's scale.
     */
    private boolean isNature = true;
    private boolean isStartRecording = true;
    /**
     * Created with the activity on the main thread, so its messages run on the main looper,
     * including those posted from the Timer thread.
     */
    private MyHandler myHandler = new MyHandler(this);
    private String special_code;
    private String imgUrl = "";
    /**
     * Exam data from getVideoRecordInfo. Most slot helpers read btn_texts and btn_titles from it,
     * so they depend on that request having succeeded first.
     */
    private PlayExamInfo.DataBean dataBean;
    private String user_exam_no = "";
    private String loadPicoUrl = "";
    /**
     * One entry per button text, in slot order. Each entry holds the chosen piece label (question
     * and music name joined by a newline), the ids, and the selected, sent, hide-music and
     * click-music flags.
     */
    private List<MusicsBean> musics = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean isBeginSection = true;
    private ProgressDialog dialog;
    private boolean isStartTime = false;
    private int controlStatus = 0; //0代表抓拍人脸阶段：1代表已就位选择曲目阶段；2代表正在选择曲目阶段 ；3代表选择曲目完成阶段 4.代表重录阶段
    private int musicId = 0;  //歌曲选中的ID
    private String special_id;
    private boolean isSpecialSong = false;         //是否只允许唱同一首
    /**
     * Read by onSaveVideoSuccess once concatSections has finished.
     */
    private int enterType = 0;            ///0代表继续录制；1代表满4s后进入;2代表点击完成按钮进入
    private boolean isSpecialSongOver = false;     //是否音符哪里已经演唱过
    private boolean isSightReading = false;        //是否是视奏
    private boolean isSightReadingEnd = false;   //是否是视奏演唱结束，用于视奏弹出框
    private boolean isTimer = false;   //定时器是否启动
    private boolean isFirstEnter = true;
    /**
     * Comes from the exam_level extra, defaulting to 1. It is sent as exam_level and also used as
     * the book level.
     */
    private Integer level_num;
    /**
     * insertTime is the wall-clock start of the current section. beginMs holds the elapsed seconds
     * computed from it; it is written into the next stored video entry and then reset to 0.
     */
    private long insertTime = 0;
    private long beginMs = 0;
    /**
     * When true, getBookList uses only nochange_bookid instead of a random book. A value of -1 in
     * nochange_bookid means no book has been chosen and is sent to the server as 0.
     */
    private boolean isBookNoChange = false;
    private int nochange_bookid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_record);

        ButterKnife.bind(this);

        // initData must run before intShortVideo because it sets isExam, which decides the
        // recorder file name. deleteVideoData likewise needs isExam and user_exam_no to find the
        // stored record.
        initData();
        initView();
        intShortVideo();

        // Starts each visit empty: it deletes the video files listed in the stored record, then
        // removes every row of the storage table.
        deleteVideoData();
    }

    /**
     * Builds the parallel slot lists and blanks every check mark. Each call appends six more
     * entries to every list, so indices 0 to 5 keep naming the same views.
     */
    private void initView() {
        viewIds.add(R.id.cl_content_info1);
        viewIds.add(R.id.cl_content_info2);
        viewIds.add(R.id.cl_content_info3);
        viewIds.add(R.id.cl_content_info4);
        viewIds.add(R.id.cl_content_info5);
        viewIds.add(R.id.cl_content_info6);

        contentInfos.add(clContentInfo1);
        contentInfos.add(clContentInfo2);
        contentInfos.add(clContentInfo3);
        contentInfos.add(clContentInfo4);
        contentInfos.add(clContentInfo5);
        contentInfos.add(clContentInfo6);

        ivChecks.add(ivCheck1);
        ivChecks.add(ivCheck2);
        ivChecks.add(ivCheck3);
        ivChecks.add(ivCheck4);
        ivChecks.add(ivCheck5);
        ivChecks.add(ivCheck6);

        examContents.add(tvExamContent1);
        examContents.add(tvExamContent2);
        examContents.add(tvExamContent3);
        examContents.add(tvExamContent4);
        examContents.add(tvExamContent5);
        examContents.add(tvExamContent6);

        showStrs.add("开始录制曲目一");
        showStrs.add("开始录制曲目二");
        showStrs.add("开始录制曲目三");
        showStrs.add("开始录制曲目四");
        showStrs.add("开始录制曲目五");
        showStrs.add("开始录制曲目六");
        // Clears the text of each slot's check mark and hides it before any slot is chosen.
        try {
            for (int i = 0; i < viewIds.size(); i++) {
                ivChecks.get(i).setText("");
                ivChecks.get(i).setVisibility(View.INVISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /********************初始化短视频*****************************/

    public void intShortVideo() {
        // Recorder state callbacks come to this activity. onReady then registers the focus
        // listener.
        mShortVideoRecorder = new PLShortVideoRecorder();  //PLShortVideoRecorder 实例
        mShortVideoRecorder.setRecordStateListener(this);

        // 录制设置
        PLRecordSetting recordSetting = new PLRecordSetting();
        //摄像头配置 采集视频的配置项SDK 提供自适应预览分辨率功能
        PLCameraSetting cameraSetting = new PLCameraSetting();
        // Back camera with a 16:9 preview at the 720p level.
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9); //16:9 用来设置视频采集原始预览时的宽高比
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P); //720P 用来设置预览分辨率的级别
        //采集音频的配置
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        // 编码设置
        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_2);
        // 1,024,000 bits per second at 25 fps, with hardware encoding for both video and audio.
        videoEncodeSetting.setEncodingBitrate(1024*1000);
        videoEncodeSetting.setEncodingFps(25);  //视频帧率
        videoEncodeSetting.setHWCodecEnabled(true);
        //音频采集和编码的配置项
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);
        // 6,000,000 ms is 100 minutes. The per-exam budget is enforced separately by viewStatus.
        recordSetting.setMaxRecordDuration(6000000);  //总的录制时长，录制停止的时长
        //可以设置是否开启短视频变速能力
        recordSetting.setRecordSpeedVariable(true);  //开启变速

        //视频文件设置
        String strName ;
        recordSetting.setVideoCacheDir(Config.VIDEO_STORAGE_DIR);//设置录制的视频文件或者帧缓存的父路径封面图、MV 文件等
        // contentCount is still 0 during onCreate, so the name is record_songs1.mp4 or
        // mock_record_songs1.mp4. onSaveVideoSuccess renames every saved file afterwards.
        if(isExam) strName = "record_songs"+(contentCount+1)+".mp4";
        else strName = "mock_record_songs"+(contentCount+1)+".mp4";
        recordSetting.setVideoFilepath(Config.VIDEO_STORAGE_DIR + strName);
        //美颜及美颜参数
        PLFaceBeautySetting faceBeautySetting = new PLFaceBeautySetting(1.0f, 0.5f, 0.5f);

        mShortVideoRecorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, faceBeautySetting, recordSetting); //初始化
    }

    /**
     * Reads the launch extras and starts the first data load. Any failure, including a non-numeric
     * special_code, is only printed and leaves dataBean unset.
     */
    private void initData() {
        try {
            ivMenIcon.setImageResource(R.drawable.man_carrera);
            Intent intent = getIntent();
            isExam = intent.getBooleanExtra("isExam", false);
            user_exam_no = intent.getStringExtra("exam_no");
            // Stored app-wide; getNewFileName later reads it back for exam file names.
            SampleApplicationLike.setIdCard(intent.getStringExtra("idCard"));
            special_code = intent.getStringExtra("special_code");
            special_id = intent.getStringExtra("special_id");
            level_num =  intent.getIntExtra("exam_level",1);
            String picUrl = intent.getStringExtra("picUrl");
            if(!TextUtils.isEmpty(picUrl)){
                Glide.with(this).load(picUrl).into(ivHeadIcon);
            }
            // For special codes 24 and 14 a book is chosen first. ifFirstGetBookId opens the
            // picker, and exam data is loaded only when the picker returns with result 211.
            Integer special_id_code = Integer.parseInt(special_code);
            if(special_id_code==24 || special_id_code==14){
                ifFirstGetBookId();
            }else {
                getVideoRecordInfo( special_code, special_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SelectMusicActivity in book-only mode under request 106. isBookNoChange is never
     * cleared afterwards, so later automatic picks stick to the chosen book.
     */
    private void ifFirstGetBookId() {
        isBookNoChange = true;
            // -1 means no book has been chosen yet. Once result 211 sets nochange_bookid, this
            // step does nothing.
            if(nochange_bookid==-1){
                try {
                    Intent intent = new Intent(this, SelectMusicActivity.class);
                    intent.putExtra("contentCount", contentCount);
                    intent.putExtra("special_id", Integer.parseInt(special_id));
                    intent.putExtra("level_num", level_num);
                    intent.putExtra("isSpecialSong", isSpecialSong);
                    intent.putExtra("isSelectBookOnly", true);
                    startActivityForResult(intent, 106);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    private void deleteVideoData() {
        try {
            // Storage key: for exams, the parsed exam number, or 1 when it is empty; for mock
            // runs, 2. storageData, geVideoedFrequency, reValueMusics and isRecorded derive the
            // key the same way.
            VideoSongsBean videoSongsBean = GsonUtil.GsonToBean(localDAO(isExam?!TextUtils.isEmpty(user_exam_no)?Long.parseLong(user_exam_no):1:2), VideoSongsBean.class);
            if(videoSongsBean!=null&&videoSongsBean.getSongListBeans()!=null) {
                for (VideoSongsBean.SongListBean songListBean : videoSongsBean.getSongListBeans()) {
                    if (songListBean != null && songListBean.getSongVideoBeans() != null) {
                        for (VideoSongsBean.SongListBean.SongVideoBean songVideoBean : songListBean.getSongVideoBeans()) {
                            if (songVideoBean != null && !TextUtils.isEmpty(songVideoBean.getVideoPath())) {
                                FileUtil.delete(songVideoBean.getVideoPath());
                            }
                        }
                    }
                }
            }
            // Runs after the loop so the stored paths can still be read. It removes every stored
            // row, not only this key's row.
            deleteData();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void deleteData() {
        H5StorageDaoUtil.getInstance(this).deleteAll();
    }

    /**
     * Stores the temporary credentials in MyConstant, where the upload reads them. CUT_VIDEO is
     * posted only when credentials are present. On error, or without credentials, the confirm
     * button comes back so face capture can be retried.
     */
    private void getUploadInfo() {
        GetRequest getRequest = OkGo.get("https://app.music-exam.example/v1/cos/getSts");
        getRequest.tag(this);
        getRequest.headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            StsBean stsBean = GsonUtil.GsonToBean(response.body(), StsBean.class);
                            if (stsBean != null) {
                                MyConstant.expiredTime = stsBean.getExpiredTime();
                                // Credentials are required before CUT_VIDEO is posted. The 1 s
                                // delay is the same one onCaptureFrame uses when it skips this
                                // request.
                                if (stsBean.getCredentials() != null) {
                                    MyConstant.tmpSecretId = stsBean.getCredentials().getTmpSecretId();
                                    MyConstant.tmpSecretKey = stsBean.getCredentials().getTmpSecretKey();
                                    MyConstant.sessionToken = stsBean.getCredentials().getToken();
                                    myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for a null bean, missing credentials or a parse exception. All
                        // three fall back to the same retry UI as a network error.
                        onError(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // Runs on the main thread because it changes views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvConfirm.setVisibility(View.VISIBLE);
                                tvAutoTip.setVisibility(View.GONE);
                                Toasty.info(VideoRecordActivity_bak.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT,true).show();
                            }
                        });
                    }
                });
    }

    /**
     * Loads exam data for the current exam number, special code, level and book. A -1 book id is
     * sent as 0.
     */
    public void getVideoRecordInfo(String special_code, String special_id) {
        int bookId = nochange_bookid;
        if(bookId==-1) bookId = 0;
        GetRequest getRequest = OkGo.get("https://app.music-exam.example/v1/exam/getExamData");
        getRequest.tag(this);
        getRequest.headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_no", user_exam_no)
                .params("special_code", special_code)
                .params("exam_level", level_num)
                .params("book_id",bookId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            PlayExamInfo playExamInfo = GsonUtil.GsonToBean(response.body(), PlayExamInfo.class);
                            if(playExamInfo!=null&&playExamInfo.isSuccess()){
                                if(playExamInfo.getData()!=null){
                                    dataBean = playExamInfo.getData();
                                    imgUrl = dataBean.getMask_svg_url();
                                    // The budget is in seconds because video_time_due is in
                                    // minutes, e.g. 8 gives 480.
                                    preparation_time2 = dataBean.getVideo_time_due()*60;
                                    // Appends one MusicsBean per button text, labelled with that
                                    // text. topPreText treats a label still equal to its button
                                    // text as "nothing chosen yet".
                                    if(dataBean.getBtn_texts()!=null&& dataBean.getBtn_texts().size()>0) {
                                        for (String str : dataBean.getBtn_texts()) {
                                            MusicsBean musicsBean = new MusicsBean();
                                            musicsBean.setMusics(str);
                                            musics.add(musicsBean);
                                        }
                                    }
                                    tvSongsTimer.setTextColor(Color.parseColor("#ffd800"));
                                    tvSongsTimer.setText(String.valueOf("当前考生姓名:"+dataBean.getRealname()+"\n专业："+ dataBean.getSpecial_name() +"　级别："+ dataBean.getLevel_name()));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Picks the book whose question fills the current slot: the fixed nochange_bookid when
     * isBookNoChange is set, otherwise a random book. For example, with 4 books nextInt(4) returns
     * 0 to 3.
     */
    public void getBookList(int special_id) {
        BookManager.getInstance().getBookBean(special_id, String.valueOf(level_num), new Callback() {
            @Override
            public void getAllBooks(BookAllDataBean challengeBookBean) {
                if(challengeBookBean!=null){
                    List<TeachingMBean.DataBean> beans =  challengeBookBean.getTeachingMBean().getData();
                    if(isBookNoChange){
                        for(TeachingMBean.DataBean bean :beans){
                            // Each book whose id matches triggers a question fetch. With no match,
                            // the slot is left unfilled.
                            if(bean.getId()==nochange_bookid){
                                getBookQuestion(bean.getId(),String.valueOf(level_num));
                            }
                        }
                    }else {
                        if (beans != null && beans.size() > 0) {
                            int position = new Random().nextInt(beans.size());
                            TeachingMBean.DataBean dataBean = beans.get(position);
                            getBookQuestion(dataBean.getId(),String.valueOf(level_num));
                        }
                    }
                }
            }
        });
    }

    /**
     * Fetches the book data again and fills musics[contentCount] from the book's first data entry.
     * It uses a random music and, if any exist, a random picture. The slot then counts as chosen
     * (click-music set, controlStatus 3), and the music name is hidden when isSpecialSong is set.
     */
    public void getBookQuestion(int book_id,String level) {
        BookManager.getInstance().getBookBean(Integer.valueOf(special_id), level, new Callback() {
            @Override
            public void getAllBooks(BookAllDataBean bookAllDataBean) {
                if(bookAllDataBean==null) return;
                QuestionsBean questionsBean = bookAllDataBean.getQuestionsBean().get(book_id);
                List<QuestionsBean.DataBean> questionDataBaen =  questionsBean.getData();
                if(questionDataBaen!=null){
                    QuestionsBean.DataBean dataBean = questionDataBaen.get(0);
                    // contentCount is used as the question index, so slot 2 takes the third
                    // question.
                    if(dataBean!=null&&dataBean.getQuestion()!=null&&dataBean.getQuestion().get(contentCount)!=null){
                        QuestionsBean.DataBean.QuestionBean questionBean = dataBean.getQuestion().get(contentCount);
                        String questionName = questionBean.getQuestion_title();
                        int question_id = questionBean.getQuestion_id();
                        if(questionBean.getMusics()!=null&&questionBean.getMusics().size()>0){
                            int position = new Random().nextInt(questionBean.getMusics().size());
                            QuestionsBean.DataBean.QuestionBean.MusicsBean musicsBean = questionBean.getMusics().get(position);
                            String musicName = musicsBean.getMusic_name();
                            int musicId = musicsBean.getMusic_id();
                            String picUrl = "";
                            if(questionBean.getPics()!=null&&questionBean.getPics().size()>0){
                                int index = new Random().nextInt(questionBean.getPics().size());
                                picUrl = questionBean.getPics().get(index);
                            }
                            MusicsBean musicsBean1 = musics.get(contentCount);
                            // Label format is "question:\nmusic". Other methods split on the
                            // newline to hide the music name, or join the two lines to show both.
                            musicsBean1.setMusics(questionName+":\n"+musicName);
                            musicsBean1.setBook_id(book_id);
                            musicsBean1.setQuestion_id(question_id);
                            musicsBean1.setQuestion_pic(picUrl);
                            musicsBean1.setId(musicId);
                            musicsBean1.setHideMusic(isSpecialSong);
                            musicsBean1.setClickMusic(true);
                            musics.set(contentCount,musicsBean1);
                            setSongStatus(contentCount);
                            controlStatus = 3;
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the shared isSpecialSong and isSightReading flags from slot i. Because the flags are
     * shared, the last slot passed in decides them; after showSongLayout loops over all slots,
     * callers call this again for the current slot.
     */
    private void setSongStatus(int i) {
        try {
            MusicsBean musicsBean = musics.get(i);
            String special_id = dataBean.getSpecial_code();
            String btn_text = dataBean.getBtn_texts().get(i);
            if (i == 0) {
                // Slot 0 under these special codes is fixed-song mode. The stored history time is
                // -1 when unset, in which case the slot's duration is saved; otherwise the stored
                // value is read and written back.
                if ("12".equals(special_id) || "31".equals(special_id) || "32".equals(special_id) || "24".equals(special_id)) {
                    isSpecialSong = true;
                    isSightReading = false;
                    if(isExam) {
                        String examNo = this.user_exam_no;
                        long length = SampleApplicationLike.getExamOneSongHistoryTime(examNo);
                        if(length == -1) SampleApplicationLike.setExamOneSongHistoryTime(examNo,musicsBean.getDuration());
                        else SampleApplicationLike.setExamOneSongHistoryTime(examNo,SampleApplicationLike.getExamOneSongHistoryTime(this.user_exam_no));

                    }else{
                        long length = SampleApplicationLike.getMockOneSongHistoryTime();
                        if(length == -1) SampleApplicationLike.setMockOneSongHistoryTime(musicsBean.getDuration());
                        else SampleApplicationLike.setMockOneSongHistoryTime(SampleApplicationLike.getMockOneSongHistoryTime());
                    }
                } else {
                    isSpecialSong = false;
                    isSightReading = false;
                    // Any other slot counts as fixed-song only when its button text or title marks
                    // a random draw.
                    if(ifIndexSongIsSuiji(i))isSpecialSong = true;
                }
            } else  if(btn_text.contains("视奏")&&"32".equals(special_id)){
                isSpecialSong = true;
                isSightReading = true;
                if(isExam) {
                    String examNo = this.user_exam_no;
                    long length = SampleApplicationLike.getExamSightReadingHistoryTime(examNo);
                    if(length == -1) SampleApplicationLike.setExamSightReadingHistoryTime(examNo,musicsBean.getDuration());
                    else  SampleApplicationLike.setExamSightReadingHistoryTime(examNo,SampleApplicationLike.getExamSightReadingHistoryTime(this.user_exam_no));
                }else{
                    long length = SampleApplicationLike.getMockSightReadingHistoryTime();
                   if(length == -1)  SampleApplicationLike.setMockSightReadingHistoryTime(musicsBean.getDuration());
                   else SampleApplicationLike.setMockSightReadingHistoryTime(SampleApplicationLike.getMockSightReadingHistoryTime());
                }
                String imgUrl = musicsBean.getQuestion_pic();
                if(!TextUtils.isEmpty(imgUrl))
                    Glide.with(SampleApplicationLike.getContext()).load(imgUrl).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            ivSightReading.setImageDrawable(resource);
                        }
                    });
            } else {
                isSpecialSong = false;
                isSightReading = false;
                if(ifIndexSongIsSuiji(i))isSpecialSong = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Draws every slot box. Sent slots use the special background, the current slot the selected
     * one, and all others the plain one.
     */
    public void showSongLayout(List<MusicsBean> musics) {
        if (musics != null && musics.size() > 0) {
            for (int i = 0; i < musics.size(); i++) {
                MusicsBean musicsBean = musics.get(i);
                contentInfos.get(i).setBackgroundResource(musicsBean.isSend() ? R.drawable.ll_special_content_info : contentCount == i ? R.drawable.ll_selected_content_info : R.drawable.ll_content_info);
                contentInfos.get(i).setVisibility(View.VISIBLE);
                setSongStatus(i);
                String subStr = musicsBean.getMusics();
                // With hide-music on, only the text before the newline is shown, e.g. "Q2:\nSong"
                // shows "Q2:".
                if(subStr.contains("\n") && musicsBean.isHideMusic()){
                    subStr = subStr.split("\n")[0];
                }
                String str = dataBean.getBtn_texts().get(i);
                String title = dataBean.getBtn_titles().get(i);
                // Random slots show the button text or title instead. When getMusics() is the same
                // String object as the button text (an identity check, not equals), the title is
                // placed on a line above the label.
                if(ifStringContainsSuiji(str)) subStr = str;
                else if(ifStringContainsSuiji(title)) subStr = title;
                else if(musicsBean.getMusics()==str) subStr = dataBean.getBtn_titles().get(i)+"\n"+subStr;
                // Replaces 系统随机出题 with 抽选题目 in whatever text ends up shown.
                subStr = subStr.replace("系统随机出题","抽选题目");
                examContents.get(i).setText(String.valueOf(subStr));
            }
        }
    }

    /**
     * Loads the mask image as a PictureDrawable through the SvgSoftwareLayerSetter listener.
     * Errors are only printed.
     */
    public void setImageUrl(ImageView imageView,String imgUrl){
        try {
            Glide.with(this)
                    .as(PictureDrawable.class)
                    .listener(new SvgSoftwareLayerSetter())
                    .load(imgUrl)
                    .into(imageView);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Keeps the screen awake while the activity is in front; onPause clears the flag and
        // pauses the recorder.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.resume();
        }
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a switch to landscape recomputes the AutoSize density.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){//横向
            AutoSize.autoConvertDensityOfGlobal(this);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
        }
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.destroy();
        }
        // Stops the Timer before clearing the queue, so that no new VIEW_STATUS can arrive
        // afterwards.
        cancelTimer();
        if(myHandler!=null) {
            myHandler.removeMessages(VIEW_STATUS);
            // Passing null removes all pending callbacks and messages, including delayed
            // CUT_VIDEO, START_CARRERA and HIDE_TOAST posts.
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 录制准备完成
     */
    @Override
    public void onReady() {
        //设置手动聚焦事件回调；
        try {
            // The focus callbacks below are empty, so registering the listener is all that happens
            // here.
            mShortVideoRecorder.setFocusListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code) {
        // Recorder errors are only logged; no UI state changes.
        Log.i(TAG, "onError="+code);
    }

    /**
     * 视频段太短了
     */
    @Override
    public void onDurationTooShort() {
        // Shown both as the in-view toast and as a Toasty warning.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("该视频段太短了");
                Toasty.warning(VideoRecordActivity_bak.this, "该视频段太短了.", Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    public void onRecordStarted() {
        Log.i(TAG, "record start time: " + System.currentTimeMillis());
    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {
        Log.d(TAG, "sectionDurationMs: " + l + "; videoDurationMs: " + l1 + "; sectionCount: " + i);
    }

    /**
     * 录制停止的回调
     */
    @Override
    public void onRecordStopped() {
        Log.i(TAG, "record stop time: " + System.currentTimeMillis());
    }

    @OnClick(R.id.tv_confirm)
    public void onRecord(View view) {
        // Empty button text turns the button off. The text is set by certifiedUi, changeRecordBtn
        // and startVideoSong.
        if(tvConfirm==null||TextUtils.isEmpty(tvConfirm.getText())) return;
        switch (controlStatus){
            case 0:
                try {
                    // Debuggable builds go straight to CERTIFIED. Other builds hide the button and
                    // capture a frame 1 s later through START_CARRERA.
                    boolean isDebug = (getApplicationInfo() != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    if(isDebug){
                        myHandler.sendEmptyMessage(CERTIFIED);
                    }else {
                        myHandler.sendEmptyMessageDelayed(START_CARRERA, 1000);
                        tvConfirm.setVisibility(View.GONE);
                        tvCenterTip.setText("正在人脸识别信息采集");
                        tvCenterTip.setVisibility(View.VISIBLE);
                        tvAutoTip.setVisibility(View.VISIBLE);
                        tvAutoTip.animateText("人 脸 识 别 中 ...");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Leaves the positioning view and shows the slot boxes. setSongStatus(0) runs after
            // showSongLayout so the shared flags describe slot 0; in fixed-song mode, getBookList
            // then fills slot 0 automatically.
            case 1:
                try {
                    ivPlayPic.setVisibility(View.GONE);
                    tvSongsTimer.setVisibility(View.GONE);
                    tvChangePosition.setVisibility(View.GONE);
                    tvConfirm.setVisibility(View.VISIBLE);
                    changeRecordBtn(0);
                    showSongLayout(musics);
                    setSongStatus(0);
                    String preText = musics.get(0)!=null?musics.get(0).getMusics():"";
                    String textBtn = dataBean.getBtn_texts().get(0);
                    // A random slot shows its button text. Otherwise the two label lines are
                    // joined, e.g. "Q1:\nSong" becomes "Q1:Song".
                    if(ifIndexSongIsSuiji(0)) preText = textBtn;
                    else if(preText.contains("\n"))preText = preText.replace("\n","");
                    tvCenterTip.setText(String.valueOf(topPreText(0)+preText));
                    controlStatus = 2;
                    if(isSpecialSong){
                        getBookList(dataBean.getSpecial_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // No piece is chosen for the current slot yet. The user is told either that this slot
            // is already sent or to tap a slot box.
            case 2:
                List<MusicsBean> musicsBeans = musics;
                if(musicsBeans!=null&&musicsBeans.get(contentCount)!=null&&musicsBeans.get(contentCount).isSend()) {
                    Toasty.info(VideoRecordActivity_bak.this, "该曲目已录制完成，请选择其他曲目 ", Toast.LENGTH_SHORT,true).show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                    builder.setCancelable(false);
                    builder.setMessage("请考生点击曲目框自选考试曲目");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                break;
            case 3:
                try {
                    List<MusicsBean> musicsBeans1 = musics;
                    if(musicsBeans1!=null&&musicsBeans1.get(contentCount)!=null&&musicsBeans1.get(contentCount).isSend()) {
                         Toasty.info(VideoRecordActivity_bak.this, "该曲目已录制完成，请选择其他曲目 ", Toast.LENGTH_SHORT,true).show();
                    }else {
                        // The confirmation appears once per activity: isFirstEnter is cleared
                        // before the dialog, so cancelling still skips it next time. Minutes use
                        // integer division, e.g. 600 gives 10 and 90 gives 1.
                        if(isFirstEnter){
                            isFirstEnter = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                            builder.setCancelable(false);
                            builder.setMessage("请考生在"+preparation_time2/60+"分钟时间内一次性完成所有考级曲目的录制。您确认开始录制吗？");
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                   startRecording();
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            }else {
                            startRecording();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // While recording, the button label is 再录一次, and tapping it asks whether to discard
            // the current take.
            case 4:
                setRecordAgain();
                break;
        }
    }

    /**
     * Marks the current slot selected, so selectSong later shows the slot's label instead of
     * picking a piece again, then hands over to startVideoSong.
     */
    private void startRecording() {
        try {
            MusicsBean musicsBean = musics.get(contentCount);
            if(isSpecialSong){
                String str = musicsBean.getMusics();
                String btnText = dataBean.getBtn_texts().get(contentCount);
                if(ifIndexSongIsSuiji(contentCount)) str = btnText;
                else if(str.contains("\n"))str = str.replace("\n","");
                tvCenterTip.setText(String.valueOf(topPreText(contentCount)+str));
                // Clears hide-music so that later labels for this slot show the full music name.
                if(musicsBean.isHideMusic()) musicsBean.setHideMusic(false);
            }else {
                if(isSightReading){
                    tvCenterTip.setText(setSpan(tvCenterTip.getText().toString()));
                }else {
                    tvCenterTip.setText(setSpan(tvCenterTip.getText().toString()));
                }
            }
            musicsBean.setSelected(true);
            musics.set(contentCount,musicsBean);
            startVideoSong();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Styles the text after the first 制曲目 at 1.3× size, in yellow and bold. In 开始录制曲目一 the match
     * is at index 3, so index 6 to the end (一) is styled; with no match, indexOf returns -1 and
     * styling starts at index 2.
     */
    private SpannableString setSpan(String str){
        SpannableString ss = new SpannableString(str);
        int start = str.indexOf("制曲目");
        //字号改变
        ss.setSpan(new RelativeSizeSpan(1.3f),start+3,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //字体改变
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd800")),start+3,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //粗体改变
        ss.setSpan(new StyleSpan(Typeface.BOLD),start+3,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Enters recording mode: hides all slot boxes, shows both timers and the complete button, and
     * relabels the main button so the next tap re-records.
     */
    private void startVideoSong() {
        for (int i=0;i<viewIds.size();i++) {
            contentInfos.get(i).setVisibility(View.GONE);
        }
        if(tv_change_music.getVisibility()==View.VISIBLE) tv_change_music.setVisibility(View.GONE);
        if(tvSongsTimer.getVisibility()==View.GONE) tvSongsTimer.setVisibility(View.VISIBLE);
        if(tvSpecialSongTimer.getVisibility()==View.GONE) tvSpecialSongTimer.setVisibility(View.VISIBLE);
        String state = tvConfirm.getText().toString();
        if(!"再录一次".equals(state)) tvConfirm.setText("再录一次");
        if(tvComplete.getVisibility()==View.GONE) tvComplete.setVisibility(View.VISIBLE);
        // Must be set before topPreText below, so the tip uses the recording wording.
        controlStatus = 4;
        // Resets the countdown under the lock the Timer thread also uses. Setting isBeginSection
        // lets viewStatus begin a section when the countdown reaches 0.
        synchronized (VideoRecordActivity_bak.this) {
            preparation_time1 = 4;
        }
        isBeginSection = true;
        MusicsBean musicsBeans = musics.get(contentCount);
        String subStr = musicsBeans.getMusics();
        if(subStr.contains("\n") && musicsBeans.isHideMusic()){
            subStr = subStr.split("\n")[0];
        }else if(subStr.contains("\n"))subStr = subStr.replace("\n","");
        tvCenterTip.setText(String.valueOf(topPreText(contentCount)+subStr));
        // A Timer that is already running is kept, so its budget ticks continue across slots.
        if(!isTimer) {
            startTimer();
        }
    }

    /**
     * 重新录制
     */
    private void setRecordAgain() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoRecordActivity_bak.this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("是否重新录制");
            builder.setMessage("注意：\"重新录制\"将清除本次录像，并重新录制新视频");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reset happens only when an open section actually ends. The dialog closes
                    // either way.
                    boolean isSection = mShortVideoRecorder.endSection();
                    if (isSection) {
                        try {
                            // Sleeps for 1 s on the main thread before measuring the elapsed time.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Seconds since the section began, e.g. 95,400 ms gives 95. The value is
                        // kept in beginMs until the next saved entry.
                        long finishMs = System.currentTimeMillis();
                        long seconds = finishMs - insertTime; //算出毫秒差
                        beginMs = seconds / 1000;
                        synchronized (VideoRecordActivity_bak.this) {
                            preparation_time1 = 4;
                        }
                        // Drops every recorded section. isBeginSection then lets the next
                        // countdown start a fresh one.
                        Log.i("deleteAllSections", String.format("deleteAllSections:%s", mShortVideoRecorder.deleteAllSections()));
                        isBeginSection = true;
                        dialog.dismiss();
                    }
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStartSection() {
        try {
            boolean isStartSuccess = mShortVideoRecorder.beginSection();
            if (isStartSuccess) {
                // insertTime marks the start used for the elapsed-seconds figures in onComplete
                // and setRecordAgain. Sight-reading slots get a toast instead of the prompt tone.
                insertTime = System.currentTimeMillis();
                if (!isStartTime) isStartTime = true;
                if(!isSightReading) {
                    playPromptTone();
                }else {
                   showToast("开始考试当前曲目");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 镜像翻转
     *
     * @param view
     */
    public void onChangeAngle(View view) {
        try {
            // Mirrors only when the exam data allows switching (is_switch 1). scaleX -1 mirrors
            // the image and 1 restores it.
            if (dataBean != null && dataBean.getIs_switch() == 1) {
                ivPlayPic.setScaleX(isNature ? -1 : 1);
                isNature = !isNature;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 开始录制视频前的准备工作4s
     */
    public void viewStatus() {
        Log.i(TAG, "preparation_time1=" + preparation_time1+"******");
        // The Timer decrements before its first post, so a fresh 4 shows 3秒, 2秒 and 1秒. The
        // section begins on the fourth tick, about 3 s after the start.
        if (preparation_time1 > 0) {
            showToast(String.valueOf(preparation_time1 + "秒"));
            // isStartRecording stays true until the first recording tick. The overall time budget
            // therefore does not shrink during the first countdown. During every later countdown
            // it keeps running down, to 0 at most.
            if(!isStartRecording && preparation_time2>0){
                preparation_time2--;
                tvSpecialSongTimer.setText(String.valueOf( "剩余时间为："+TimeUtil.getMinAndSen(preparation_time2*1000)));
            }
        } else {
            // Budget spent: stop ticking, close the open section and concatenate with enterType 2,
            // which opens the video list once the save succeeds.
            if(preparation_time2==0){
                cancelTimer();
                if (mShortVideoRecorder != null) {
                    boolean isSection = mShortVideoRecorder.endSection();
                    if (isSection) {
                        enterType = 2;
                        isBeginSection = false;
                        mShortVideoRecorder.concatSections(this);  //合成整个视频
                        getProgressDialog();
                    }
                }
            }else {
                // The last 10 seconds are also shown in the toast. The remaining-time text
                // receives milliseconds, e.g. 599 becomes 599000.
                if(preparation_time2<=10){
                    showToast(String.valueOf(preparation_time2 + "秒"));
                }
                isStartRecording = false;
                preparation_time2--;
                tvSpecialSongTimer.setText(String.valueOf("剩余时间为："+TimeUtil.getMinAndSen(preparation_time2*1000)));
            }
            // isBeginSection makes beginSection run only once per recording, and only while budget
            // is left. Once the countdown reaches 0, every later tick just lowers the budget.
            // startVideoSong, setRecordAgain and the enterType 1 save path set it back to true.
            if(isBeginSection && preparation_time2>0) {
                setStartSection();
                isBeginSection =false;
                if(isSightReading) ivSightReading.setVisibility(View.VISIBLE);
                else ivSightReading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One dialog is created and reused for every save. HIDE_DIALOG, posted first in
     * onSaveVideoSuccess and onSaveVideoFailed, closes it.
     */
    private void getProgressDialog() {
        if(dialog == null) {
             dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("提示");
            dialog.setMessage("正在保存视频...");
        }
        dialog.show();
    }
    private void hideProgressDialog() {
        if(dialog!=null) dialog.dismiss();
    }

    /**
     * Refreshes one slot box and the main button text. A button text with a random marker gives
     * 抽选题目, or 抽选基本练习题目 when it also contains 基本练习. A random title gives 抽选题目. Otherwise the text
     * is 录制： plus the label on one line, e.g. "Q1:\nSong" becomes 录制：Q1: Song.
     */
    public  void changeRecordBtn(int index){
        MusicsBean musicsBeans = musics.get(index);
        contentInfos.get(index).setBackgroundResource(musicsBeans.isSend() ? R.drawable.ll_special_content_info : contentCount == index ? R.drawable.ll_selected_content_info : R.drawable.ll_content_info);
        contentInfos.get(index).setVisibility(View.VISIBLE);
        setSongStatus(index);
        String str =musicsBeans.getMusics();
        if(str.contains("\n") && musicsBeans.isHideMusic()){
            str = str.split("\n")[0];
        }
        // Newlines become spaces so the button text stays on one line.
        str = str.replace("\n", " ");
        String btnText = dataBean.getBtn_texts().get(index);
        String btnTitle =  dataBean.getBtn_titles().get(index);
        String confirmText = "抽选题目";
        if(ifStringContainsSuiji(btnText)){
            if(btnText.contains("基本练习")) confirmText = "抽选基本练习题目";
        }
        else if(!ifStringContainsSuiji(btnTitle))confirmText = "录制："+str;
        tvConfirm.setText(confirmText);
    }

    /**
     * Random-draw marker test: true when the text contains any of 随机, 抽取 or 抽选.
     */
    public boolean ifStringContainsSuiji(String str){
      return    str.contains("随机")||str.contains("抽取")||str.contains("抽选");
    }

    /**
     * Checks the button text first and falls back to the title.
     */
    public  boolean ifIndexSongIsSuiji(int i){
        String str = dataBean.getBtn_texts().get(i);
        boolean isSuiji = false;
        if(ifStringContainsSuiji(str)) isSuiji = true;
        else {
            String str1 = dataBean.getBtn_titles().get(i);
            if(ifStringContainsSuiji(str1)) isSuiji = true;
        }
        return isSuiji;
    }

    /**
     * Prefix for the centre tip. In recording state 4 it names a drawn or recorded piece.
     * Otherwise it is empty while the label still equals the button text ignoring case (nothing
     * chosen yet), and 您选择的是： once a piece has been chosen.
     */
    public String topPreText(int i){
        String str = "";
        if(controlStatus == 4){
            if(ifIndexSongIsSuiji(i)){
                str = "您抽选的是：";
            }else {
                str = "您正在录制：";
            }
        }else {
            MusicsBean musicsBeans = musics.get(i);
            String textBtn = dataBean.getBtn_texts().get(i);
            if(musicsBeans.getMusics().equalsIgnoreCase(textBtn)) str="";
            else str = "您选择的是：";
        }
        return str;
    }

    /**
     * Takes a tapped slot view and finds its slot by matching the view id against viewIds. With no
     * match, contentCount keeps the previous slot.
     */
    public  void selectSong(View view){
    try {
        for (int i = 0; i < dataBean.getBtn_texts().size(); i++) {
            if (view.getId() == viewIds.get(i)) {
                contentCount = i;
                setSongStatus(i);
                MusicsBean musicsBeans = musics.get(contentCount);
                // The check icon stays unselected when a fixed-song slot is already used. Sent or
                // used slots get the special box and button backgrounds.
                ivChecks.get(i).setBackgroundResource(isSpecialSong && isSpecialSongOver ? R.drawable.coupon_unselect : R.drawable.dindanzhifu);
                if (isSpecialSongOver && isSpecialSong || musicsBeans.isSend()) {
                    contentInfos.get(i).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_special_content_info,null));
                    tvConfirm.setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.tv_special_confirm_bg,null));
                }else {
                    contentInfos.get(i).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_selected_content_info,null));
                    tvConfirm.setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.tv_confirm_bg,null));
                }
                // Every other slot is reset to the plain box and an unselected check mark.
                for (int j = 0; j < dataBean.getBtn_texts().size(); j++) {
                    if (j == i) continue;
                    ivChecks.get(j).setBackgroundResource(R.drawable.coupon_unselect);
                    contentInfos.get(j).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_content_info,null));
                }
                changeRecordBtn(i);
                break;
            }
        }
        MusicsBean musicsBeans  = musics.get(contentCount);
        // For a slot not yet recorded: fixed-song slots draw a piece automatically via
        // getBookList, a slot that already has a piece offers the change button, and an empty slot
        // opens the picker.
        if(!musicsBeans.isSelected()){
            String text = musicsBeans.getMusics();
            if(text.contains("\n") && musicsBeans.isHideMusic()){
                text = text.split("\n")[0];
            }else if(text.contains("\n"))text = text.replace("\n","");
            String textBtn = dataBean.getBtn_texts().get(contentCount);
            if(ifIndexSongIsSuiji(contentCount)) text = textBtn;
            tvCenterTip.setText(String.valueOf(topPreText(contentCount)+text));
            if(isSpecialSong){
                tv_change_music.setVisibility(View.GONE);
                getBookList(dataBean.getSpecial_id());
            }else {
                if(musicsBeans.isClickMusic()){
                    tv_change_music.setVisibility(View.VISIBLE);
                }else {
                    jumpSelectList();
                }
            }
        }else {
            // For a slot already started, the stored label is shown and the change button is
            // hidden, so its piece stays fixed.
            String preText = dataBean.getBtn_texts().get(contentCount);
            if(!ifIndexSongIsSuiji(contentCount)) preText = musicsBeans.getMusics().replace("\n","");
            tvCenterTip.setText(String.valueOf(topPreText(contentCount)+preText));
            tv_change_music.setVisibility(View.GONE);
        }
        }catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Sends every slot's current id, each followed by a comma (ids 5, 0, 7 become "5,0,7,"), plus
     * the fixed book id. Results come back to onActivityResult under request 106.
     */
    private void jumpSelectList(){
        try {
            String musicIds = "";
            for(int i=0;i<musics.size();i++){
                MusicsBean musicsBeans = musics.get(i);
                musicIds = musicIds+musicsBeans.getId()+",";
            }
            Intent intent = new Intent(VideoRecordActivity_bak.this, SelectMusicActivity.class);
            intent.putExtra("contentCount", contentCount);
            intent.putExtra("special_id", dataBean.getSpecial_id());
            intent.putExtra("level_num", level_num);
            intent.putExtra("isSpecialSong", isSpecialSong);
            intent.putExtra("musicIds", musicIds);
            intent.putExtra("book_id",nochange_bookid);
            startActivityForResult(intent, 106);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uploads the captured face JPEG using the temporary credentials from getUploadInfo. On
     * success the returned path is kept in loadPicoUrl, and updatePicInfo asks the server to
     * compare it.
     */
    private void uploadPicToServicer(String imgPath,String imageName) {
        try {
            TransferManagerTest transferManagerTest = new TransferManagerTest(VideoRecordActivity_bak.this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
            transferManagerTest.upload(imgPath, imageName);
            transferManagerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                @Override
                public void onSuccess(String bucketName, String path) {
                    Log.i("uploadPic","图片上传成功");
                    loadPicoUrl = path;
                    updatePicInfo();
                }
                @Override
                public void onFail(String code) {
                    Log.i("uploadPic","图片上传失败");
                    // On failure the confirm button comes back so capture can be tried again.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvConfirm.setVisibility(View.VISIBLE);
                            Toasty.info(VideoRecordActivity_bak.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT,true).show();
                        }
                    });
                }
                @Override
                public void onProgress(long complete, long target) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * vtype is 1 for mock runs; for exams it is 3 under special code 39 and 2 otherwise.
     */
    public void updatePicInfo() {
        int v_type = 1;
        if(isExam){
            String special_code = dataBean.getSpecial_code();
            if("39".equals(special_code)){
                v_type = 3;
            }else {
                v_type = 2;
            }
        }
        GetRequest getRequest  = OkGo.get("https://app.music-exam.example/v1/student/setPhoto");
        getRequest.tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("idCard", dataBean.getIdcard())
                .params("exam_id", dataBean.getExam_id())
                .params("photo", loadPicoUrl)
                .params("vtype",v_type)
                .params("member_id",SampleApplicationLike.getUser_Id())
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.i(TAG,"图片保存成功");
                UpdatePictureBean playExamInfo = GsonUtil.GsonToBean(response.body(), UpdatePictureBean.class);
                if(playExamInfo != null&&playExamInfo.isSuccess()){
                    // Only a successful response whose data reports a face match moves on to
                    // CERTIFIED. Every other outcome restores the confirm button.
                    if (playExamInfo.getData()!=null && playExamInfo.getData().isCompareface()) {
                        myHandler.sendEmptyMessage(CERTIFIED);  //人脸识别成功
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvConfirm.setVisibility(View.VISIBLE);
                                tvAutoTip.setVisibility(View.GONE);
                                Toasty.info(VideoRecordActivity_bak.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT,true).show();
                            }
                        });
                    }
                }else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvConfirm.setVisibility(View.VISIBLE);
                            tvAutoTip.setVisibility(View.GONE);
                            Toasty.info(VideoRecordActivity_bak.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT,true).show();
                        }
                    });
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.i(TAG,"人脸识别失败");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvConfirm.setVisibility(View.VISIBLE);
                        Toasty.info(VideoRecordActivity_bak.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT,true).show();
                    }
                });
            }
        });

    }


    /**
     * 完成按钮
     */
    public void onComplete(View view){  //完课按钮，多次录制，需要弹窗
        try {
            // Closes the open section first. Without one (endSection returns false), no dialog
            // appears.
            boolean isSection = mShortVideoRecorder.endSection();
            if (isSection) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("继续录制其他曲目？还是完成考级上传或预览视呢？");
                builder.setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // "Continue" saves this take and returns to slot selection through
                            // RESTART_SELECT_SONG. isBeginSection is cleared so the Timer, which
                            // keeps running, only lowers the budget until the next startVideoSong.
                            enterType = 0;
                            isBeginSection = false;
                            long finishMs = System.currentTimeMillis();
                            long seconds = finishMs - insertTime; //算出毫秒差
                            beginMs = seconds / 1000;
                            if (mShortVideoRecorder != null) {
                                mShortVideoRecorder.concatSections(VideoRecordActivity_bak.this);  //合成整个视频
                                getProgressDialog();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                builder.setPositiveButton("完成录制", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mShortVideoRecorder != null) {
                            // "Finish" stops the Timer, then saves with enterType 2 so the video
                            // list opens.
                            cancelTimer();
                            enterType = 2;
                            isBeginSection = false;
                            mShortVideoRecorder.concatSections(VideoRecordActivity_bak.this);  //合成整个视频
                            getProgressDialog();
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startTimer() {
        // Set before scheduling so startVideoSong does not start a second Timer.
        isTimer =true;
        try {
            timer  = new Timer();
            timerTask  =  new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Runs on the Timer thread and only counts down, never below 0. All view
                        // work is posted to the main thread through VIEW_STATUS. preparation_time1
                        // is also reset on the main thread, so both threads change it under the
                        // activity's lock.
                        synchronized (VideoRecordActivity_bak.this) {
                            preparation_time1 = (preparation_time1 > 0 ? preparation_time1 - 1 : 0);
                        }
                        myHandler.sendEmptyMessage(VIEW_STATUS);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The first run happens at once, then every 1000 ms on the Timer's own thread.
            timer.schedule(timerTask, 0, 1000);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each step is skipped when its field is already null, so this can run more than once.
     * Clearing isTimer lets startTimer run again.
     */
    private void cancelTimer(){
        if(timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        isTimer = false;
    }

    @Override
    public void onManualFocusStart(boolean success) {
    }

    @Override
    public void onManualFocusStop(boolean success) {
    }

    @Override
    public void onManualFocusCancel() {
    }

    @Override
    public void onAutoFocusStart() {
    }

    @Override
    public void onAutoFocusStop() {
    }

    //保存视频
    /**
     * 保存视频合成的进度回调
     */
    @Override
    public void onProgressUpdate(float v) {
    }

    @Override
    public void onRecordCompleted() {
    }

    @Override
    public void onSectionDecreased(long l, long l1, int i) {
    }

    @Override
    public void onSectionIncreased(long l, long l1, int i) {
    }

    /**
     * 视频合成成功的回调
     */
    @Override
    public void onSaveVideoSuccess(String s) {
        Log.i(TAG,"videoFilePath="+s);
        try {
            // The progress dialog is hidden first, whatever the outcome.
            myHandler.sendEmptyMessage(HIDE_DIALOG);
            if(!TextUtils.isEmpty(s)) {
                // Recorder sections are cleared here. Only when that succeeds is the file renamed
                // with getNewFileName and merged into storage; otherwise the take is reported as
                // not saved.
                if(mShortVideoRecorder.deleteAllSections()) {
                    String strName = getNewFileName();
                    s = FileUtil.FixFileName(s, strName);
                    Log.e(TAG, s + "*******");
                    storageData(s, strName);  //存入本地数据
                    // enterType 2 opens the video list, 1 resets the countdown for another
                    // section, and 0 posts RESTART_SELECT_SONG with the slot in arg1 so that
                    // restartselectSong runs on the handler's looper.
                    if (enterType == 2) {
                        jumpVideoList();
                    } else if(enterType == 1){
                        isBeginSection = true;
                        synchronized (VideoRecordActivity_bak.this) {
                            preparation_time1 = 4;
                        }
                    }else {
                        Message message = new Message();
                        message.arg1 = contentCount;
                        message.what =RESTART_SELECT_SONG;
                        myHandler.sendMessage(message);
                    }
                }else {
                    myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
                }
            }else {
                myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
            }
        }catch (Exception e){
            e.printStackTrace();
            myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
        }
    }

    /**
     * Opens the preview list under request 106. Returning with result 200 and a slot restarts the
     * Timer and slot selection in onActivityResult.
     */
    private void jumpVideoList() {
        try {
            Intent intent = new Intent();
            //                    成功后，跳转到播放视频预览
            intent.setClass(this, VideoListPagerActivity.class);
            intent.putExtra("isExam", isExam);
            intent.putExtra("exam_no", user_exam_no);
            intent.putExtra("contentCount", contentCount);
            intent.putExtra("music_num", musics.size());
            startActivityForResult(intent, 106);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Merges one take into the stored record and returns the record as JSON. Without a stored
     * record, a new one is built from dataBean with this slot as its only song. With a stored
     * record, the slot's song list gets a new entry, or a new song list is added when the slot has
     * none or an empty one. Returns an empty string when dataBean is null.
     */
    private  String getVideoRecordBean(String videoPath,String cosPath,VideoSongsBean videoSongsBean) {
        String str = "";
        if(videoSongsBean==null&&dataBean!=null) {
            VideoSongsBean songsBean = new VideoSongsBean();
            songsBean.setSpecial_name(dataBean.getSpecial_name()); //专业名
            songsBean.setSpecial_id(dataBean.getSpecial_id()); //专业ID
            songsBean.setExam_level(dataBean.getExam_level());//考级级别
            songsBean.setExam_id(dataBean.getExam_id()); //考试ID
            songsBean.setExam_no(dataBean.getExam_no()); //考号
            songsBean.setIdcard(dataBean.getIdcard()); //身份证
            songsBean.setRealname(dataBean.getRealname()); //姓名
            songsBean.setStudent_id(dataBean.getStudent_id());
            List<VideoSongsBean.SongListBean> songListBeans = new ArrayList<>();
            VideoSongsBean.SongListBean songListBean = new VideoSongsBean.SongListBean();
            MusicsBean musicsBeans = musics.get(contentCount);
            songListBean.setId(musicsBeans.getId());
            // The song name uses contentCount + 1, so slot 0 is 曲目 plus the Chinese numeral for 1.
            songListBean.setSongName("曲目" + NumberToChineseUtil.intToChinese(contentCount + 1));
            songListBean.setCurrentContent(contentCount);
            List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = new ArrayList<>();
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
            songVideoBean.setDate(TimeUtil.getTime(true,System.currentTimeMillis()));
            songVideoBean.setIndex(0);
            songVideoBean.setVideoPath(videoPath);
            songVideoBean.setCosPath(cosPath);
            songVideoBean.setSongName(musicsBeans.getMusics());
            songVideoBean.setSong_id(musicsBeans.getId());
            songVideoBean.setBook_id(musicsBeans.getBook_id());
            songVideoBean.setQuestion_id(musicsBeans.getQuestion_id());
            songVideoBean.setSubject_pic(musicsBeans.getQuestion_pic());
            // beginMs is consumed and reset here, so each elapsed figure belongs to exactly one
            // saved take.
            songVideoBean.setRecord_time(beginMs);
            beginMs = 0;
            songVideoBeans.add(songVideoBean);
            songListBean.setSongVideoBeans(songVideoBeans);
            songListBeans.add(songListBean);
            songsBean.setSongListBeans(songListBeans);
            str = GsonUtil.GsonString(songsBean);
        }else if(dataBean!=null){
            List<VideoSongsBean.SongListBean> songListBeans = videoSongsBean.getSongListBeans();
            VideoSongsBean.SongListBean bean = getSongListBean(songListBeans);
            if (bean == null||(bean!=null&&bean.getSongVideoBeans().size()==0)) {
                VideoSongsBean.SongListBean songListBean = new VideoSongsBean.SongListBean();
                MusicsBean musicsBeans = musics.get(contentCount);
                songListBean.setId(musicsBeans.getId());
                songListBean.setSongName("曲目" + NumberToChineseUtil.intToChinese(contentCount + 1));
                songListBean.setCurrentContent(contentCount);
                List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = new ArrayList<>();
                VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
                songVideoBean.setIndex(0);
                songVideoBean.setVideoPath(videoPath);
                songVideoBean.setCosPath(cosPath);
                songVideoBean.setSongName(musicsBeans.getMusics());
                songVideoBean.setSong_id(musicsBeans.getId());
                songVideoBean.setQuestion_id(musicsBeans.getQuestion_id());
                songVideoBean.setBook_id(musicsBeans.getBook_id());
                songVideoBean.setSubject_pic(musicsBeans.getQuestion_pic());
                songVideoBean.setDate(TimeUtil.getTime(true,System.currentTimeMillis()));
                songVideoBean.setRecord_time(beginMs);
                beginMs = 0;
                songVideoBeans.add(songVideoBean);
                songListBean.setSongVideoBeans(songVideoBeans);
                songListBeans.add(songListBean);
            } else {
                VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
                // The new index follows the last entry's, e.g. last 2 gives 3. The song id comes
                // from the list entry, not from the current MusicsBean.
                VideoSongsBean.SongListBean.SongVideoBean temp = bean.getSongVideoBeans().get(bean.getSongVideoBeans().size() - 1);
                MusicsBean musicsBeans = musics.get(contentCount);
                songVideoBean.setIndex(temp.getIndex() + 1);
                songVideoBean.setVideoPath(videoPath);
                songVideoBean.setCosPath(cosPath);
                songVideoBean.setSongName(musicsBeans.getMusics());
                songVideoBean.setSong_id(bean.getId());
                songVideoBean.setQuestion_id(musicsBeans.getQuestion_id());
                songVideoBean.setBook_id(musicsBeans.getBook_id());
                songVideoBean.setSubject_pic(musicsBeans.getQuestion_pic());
                songVideoBean.setDate(TimeUtil.getTime(true,System.currentTimeMillis()));
                songVideoBean.setRecord_time(beginMs);
                beginMs = 0;
                bean.getSongVideoBeans().add(songVideoBean);
            }
            str = GsonUtil.GsonString(videoSongsBean);
        }
        return str;
    }

    /**
     * Returns the last song list whose currentContent equals contentCount, or null when none
     * matches.
     */
    private VideoSongsBean.SongListBean getSongListBean(List<VideoSongsBean.SongListBean> songListBeans) {
        VideoSongsBean.SongListBean songListBean1 = null;
        for (VideoSongsBean.SongListBean songListBean : songListBeans) {
            if (songListBean.getCurrentContent() == contentCount) {
                songListBean1 = songListBean;
            }
        }
        return songListBean1;
    }

    /**
     * Format is "<ms>@<name>". Exams use exam id, exam number, id card and recordSongs with slot +
     * 1; mock runs use user id and mockRecordSongs_ with slot + 1. storageData keeps the part
     * after @ as the cloud path.
     */
    private String getNewFileName() {
        String eid = "";
        String str = "";
        if(dataBean!=null) {
            eid = dataBean.getExam_id();
        }
        if(isExam) {
            str = eid + "_" + SampleApplicationLike.getUserExamNo() + "_" + SampleApplicationLike.getIdCard() + "_recordSongs" + (contentCount + 1);
        }else {
            str = SampleApplicationLike.getUser_Id()+"_mockRecordSongs_"+(contentCount+1);
        }
        return System.currentTimeMillis()+"@"+str;
    }

    @Override
    public void onSaveVideoFailed(int code) {
       try {
           myHandler.sendEmptyMessage(HIDE_DIALOG);
           myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
       }catch (Exception e){
           e.printStackTrace();
       }
    }

    private void showLoadError(){
        Toasty.info(VideoRecordActivity_bak.this, "视频保存失败，请重试", Toast.LENGTH_SHORT,true).show();
    }

    @Override
    public void onSaveVideoCanceled() {

    }

    /**
     * Reads the stored JSON under this run's key (exam number, 1 or 2, as in deleteVideoData) and
     * merges the take through getVideoRecordBean. It then updates the row if a record was parsed,
     * inserts one otherwise, and closes the connection.
     */
    public void storageData(final String videoPath,final String fileName){
        long id = 2;
        if(isExam) {
            if(!TextUtils.isEmpty(user_exam_no)) {
                id = Long.parseLong(user_exam_no);
            }
            else {
                id = 1;
            }
        }
        // 查询方式1
        H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(id);
        String str = "";
        if(h5StorageBean!=null) {
            str = h5StorageBean.getValue();
        }
        VideoSongsBean videoSongsBean  = GsonUtil.GsonToBean(str, VideoSongsBean.class);
        // The cloud path is the file name after @, e.g. "<ms>@abc" gives "abc".
        String videoBeans = getVideoRecordBean(videoPath,fileName.substring(fileName.indexOf("@")+1,fileName.length()),videoSongsBean);
        if(videoSongsBean != null){
            H5StorageDaoUtil.getInstance(this).updateH5StorageBean(new H5StorageBean(id,videoBeans));
        }else {
            H5StorageDaoUtil.getInstance(this).insertH5StorageBean(new H5StorageBean(id,videoBeans));
        }
        closeDB();
    }

    /**
     * localDAO and storageData call this after every read or write, so no connection stays open
     * between them.
     */
    public void closeDB() {//释放数据库
        DaoManager daoManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (daoManager != null) {
            daoManager.closeConnection();
        }
    }

    /**
     * 抓拍期数据,选择曲目
     */
    public void cutVideo() {
        // Stores the captured frame's path app-wide. Mock runs, or a missing dataBean, skip the
        // upload and certify at once.
        try {
            Uri outputUri = Uri.fromFile(new File(Config.CAPTURED_FRAME_FILE_PATH));
            SampleApplicationLike.setHearIconUrl(outputUri.getPath());  //将存保存在本地
            if(dataBean==null||!isExam){
                myHandler.sendEmptyMessage(CERTIFIED);
            }else {
                // Uploaded under the name "<user id>_face.jpg".
                String imgPath = String.valueOf( SampleApplicationLike.getUser_Id()+"_face.jpg");
                uploadPicToServicer(outputUri.getPath(), imgPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves to state 1: shows the positioning view with the SVG mask from imgUrl, and the mirror
     * button only when is_switch is 1.
     */
    private void certifiedUi(){
        ivMenIcon.setVisibility(View.GONE);
        tvAutoTip.setVisibility(View.GONE);
        showToast("人脸识别认证通过");
        tvConfirm.setText("已就位去选择曲目");
        tvCenterTip.setText("正在校位");
        controlStatus = 1;
        tvConfirm.setVisibility(View.VISIBLE);
        if(dataBean!=null&& dataBean.getIs_switch()==1) tvChangePosition.setVisibility(View.VISIBLE);
        else tvChangePosition.setVisibility(View.GONE);
        ivPlayPic.setVisibility(View.VISIBLE);
        setImageUrl(ivPlayPic, imgUrl);
    }

    /**
     * Number of stored takes for slot i; 0 when there is no record, no matching slot, or an error.
     */
    private int geVideoedFrequency(int i){
        try {
            VideoSongsBean videoSongsBean = GsonUtil.GsonToBean(localDAO(isExam?!TextUtils.isEmpty(user_exam_no)?Long.parseLong(user_exam_no):1:2), VideoSongsBean.class);
            if(videoSongsBean!=null&&videoSongsBean.getSongListBeans()!=null){
                for(VideoSongsBean.SongListBean songListBean:videoSongsBean.getSongListBeans()) {
                    if (songListBean.getCurrentContent() == i && songListBean.getSongVideoBeans() != null) {
                        return songListBean.getSongVideoBeans().size();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
       return 0;
    }

    /**
     * Copies the sent flag from each stored song list onto the musics entry at that list's
     * currentContent index.
     */
    private void reValueMusics(){
        try {
            VideoSongsBean videoSongsBean = GsonUtil.GsonToBean(localDAO(isExam?!TextUtils.isEmpty(user_exam_no)?Long.parseLong(user_exam_no):1:2), VideoSongsBean.class);
            if(videoSongsBean!=null&&videoSongsBean.getSongListBeans()!=null){
                for(VideoSongsBean.SongListBean songListBean:videoSongsBean.getSongListBeans()) {
                    if(songListBean.isSend()){
                        MusicsBean musicsBean = musics.get(songListBean.getCurrentContent());
                        musicsBean.setSend(true);
                        musics.set(songListBean.getCurrentContent(),musicsBean);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * True once a record with a song list is stored under this run's key.
     */
    private boolean isRecorded(){
        boolean recored = false;
        try {
            VideoSongsBean videoSongsBean = GsonUtil.GsonToBean(localDAO(isExam?!TextUtils.isEmpty(user_exam_no)?Long.parseLong(user_exam_no):1:2), VideoSongsBean.class);
            if(videoSongsBean!=null&&videoSongsBean.getSongListBeans()!=null){
                recored = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return recored;
    }

    /**
     * True only when the file exists and key 1 holds a non-empty record. Any exception gives
     * false.
     */
    private boolean isExistFile(String path){
        boolean isExist = false;
        try {
            File file = new File(path);
            if(file.exists()&&!TextUtils.isEmpty(localDAO(1))){
                isExist = true;
            }
        }catch (Exception e){

        }
        return isExist;
    }
    /**
     * Returns the stored value for id, or an empty string when the row is missing or the query
     * fails. The connection is closed afterwards in both cases.
     */
    public String localDAO(long id){
        String videoRecord = "";
        try {
            H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(id);
            if(h5StorageBean!=null) videoRecord  = h5StorageBean.getValue();
        }catch (Exception e){
            e.printStackTrace();
        }
        closeDB();
        return videoRecord;
    }

    /**
     * Writes the frame as a quality-100 JPEG to the capture path, then continues the face check. A
     * null frame stops here with only a log entry.
     */
    public void onCaptureFrame() {
        mShortVideoRecorder.captureFrame(new PLCaptureFrameListener() {
            @Override
            public void onFrameCaptured(PLVideoFrame frame) {
                if (frame == null) {
                    Log.e(TAG, "capture frame failed");
                    return;
                }
                Log.i(TAG, "captured frame width: " + frame.getWidth() + " height: " + frame.getHeight() + " timestamp: " + frame.getTimestampMs());
                try {
                    FileOutputStream fos = new FileOutputStream(Config.CAPTURED_FRAME_FILE_PATH);
                    Bitmap b = frame.toBitmap();
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // expiredTime is in seconds, so it is compared with now / 1000. Expired
                    // credentials are fetched first; valid ones go straight to CUT_VIDEO after 1
                    // s.
                    if (MyConstant.expiredTime < System.currentTimeMillis() / 1000) {
                        getUploadInfo();
                    } else {
                        myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each call cancels the pending hide and schedules a new one, so the text stays 2 s after the
     * latest call. For example, calls at 0 and 1.5 s hide it at 3.5 s.
     */
    private void showToast(String str){
        try {
            if(tvToast.getVisibility()== View.GONE) tvToast.setVisibility(View.VISIBLE);
            tvToast.setText(str);
            myHandler.removeMessages(HIDE_TOAST);
            myHandler.sendEmptyMessageDelayed(HIDE_TOAST,HIDE_TOAST_TIME);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    public void hideToast(){
        try {
            if(tvToast.getVisibility()== View.VISIBLE) tvToast.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * AutoSize recomputes the density against a 960 dp design width (true means based on width)
     * every time resources are requested.
     */
    @Override
    public Resources getResources() {
        AutoSizeCompat.autoConvertDensity(super.getResources(),960,true);
        return super.getResources();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results under request 106: 200 returns from the video list, 210 means a piece
        // was chosen or the picker was cancelled, and 211 means a book was chosen.
        if(requestCode==106&&data!=null){
            if(resultCode==200){  //点击列表按钮回调
                int contentCount = data.getIntExtra("contentCount",0);
                // The list is opened after cancelTimer (in onScanList, in onComplete's finish
                // branch, and when the budget runs out), so the countdown is started again here
                // and sent flags are reloaded from storage.
                startTimer();
                reValueMusics();
                restartselectSong(contentCount,"","",-1,-1,-1,"",false);
            }else if(resultCode == 210){  //点击选择曲目回调
                boolean isSelected = data.getBooleanExtra("isSelected",false);
                int contentCount = data.getIntExtra("contentCount",0);
                if(isSelected) {
                    String questionName = data.getStringExtra("questionName");
                    String musicName = data.getStringExtra("musicName");
                    String picUrl = data.getStringExtra("question_pic");
                    boolean isHideMusic  = data.getBooleanExtra("isSpecialSong",false);
                    int musicId = data.getIntExtra("musicId",-1);
                    int questionId = data.getIntExtra("question_id",-1);
                    int book_id = data.getIntExtra("book_id",-1);
                    restartselectSong(contentCount,questionName,musicName,musicId,questionId,book_id,picUrl,isHideMusic);
                }else {
                    // Cancelled picker: the state follows whether the slot already had a piece.
                    MusicsBean musicsBean = musics.get(contentCount);
                    if(musicsBean.isClickMusic()) controlStatus = 3;
                    else controlStatus = 2;
                }
            }else if(resultCode==211){
                boolean isSelected = data.getBooleanExtra("isSelected",false);
                int contentCount = data.getIntExtra("contentCount",0);
                if(isSelected) {
                    String questionName = data.getStringExtra("questionName");
                    String picUrl = data.getStringExtra("question_pic");
                    boolean isHideMusic  = data.getBooleanExtra("isSpecialSong",false);
                    int question_id = data.getIntExtra("question_id",-1);
                    int book_id = data.getIntExtra("book_id",-1);
                    // Remembers the chosen book and reloads the exam data for it, which rebuilds
                    // musics from the button texts.
                    nochange_bookid = book_id;
                    getVideoRecordInfo(special_code, special_id);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns to slot selection for the given slot after a save, a list visit or a picker result.
     * An unselected slot with a music name takes the new piece and state 3. With no name, the
     * state follows isClickMusic. An already selected slot stays at state 3 without the change
     * button.
     */
    public void restartselectSong(int contentCount,String questionName,String musicName,int musicId,int questionId,int book_id,String picUrl,boolean isHideMusic) {
        try {
            MusicsBean musicsBean = musics.get(contentCount);
            if (!musicsBean.isSelected()) {
                if (!TextUtils.isEmpty(musicName)) {
                    musicsBean.setMusics(questionName + ":\n" + musicName);
                    musicsBean.setQuestion_pic(picUrl);
                    musicsBean.setId(musicId);
                    musicsBean.setQuestion_id(questionId);
                    musicsBean.setBook_id(book_id);
                    musicsBean.setHideMusic(isHideMusic);  //是否指定音符
                    musicsBean.setClickMusic(true);
                    musics.set(contentCount, musicsBean);
                    controlStatus = 3;
                    tv_change_music.setVisibility(View.VISIBLE);
                } else {
                    if (musicsBean.isClickMusic()) controlStatus = 3;
                    else controlStatus = 2;
                }
            } else {
                controlStatus = 3;
                tv_change_music.setVisibility(View.GONE);
            }
            // Leaves the recording UI: the complete button is hidden, and the list button is shown
            // once anything is stored.
            tvComplete.setVisibility(View.GONE);
            if(tvSpecialSongTimer.getVisibility()==View.GONE) tvSpecialSongTimer.setVisibility(View.VISIBLE);
            if(tv_scan_list.getVisibility()==View.GONE && isRecorded()) tv_scan_list.setVisibility(View.VISIBLE);
            if(tvSongsTimer.getVisibility()==View.VISIBLE) tvSongsTimer.setVisibility(View.GONE);
            if(tv_left_tip.getVisibility()==View.VISIBLE && isRecorded()) tv_left_tip.setVisibility(View.GONE);
            if(ivSightReading.getVisibility()==View.VISIBLE) ivSightReading.setVisibility(View.GONE);
            if(tvToast.getVisibility()==View.VISIBLE) ivSightReading.setVisibility(View.GONE);
            // Appends the six entries to each list again; indices 0 to 5 keep naming the same
            // views. Its loop clears every check mark before the current one is set below.
            initView();
            showSongLayout(musics);
            setSongStatus(contentCount);
            tvConfirm.setBackgroundResource(musicsBean.isSend()?R.drawable.tv_special_confirm_bg:R.drawable.tv_confirm_bg);
            this.contentCount = contentCount;
            for (int i = 0; i < dataBean.getBtn_texts().size(); i++) {
                if (i == contentCount) {
                    ivChecks.get(i).setBackgroundResource(isHideMusic && isSpecialSongOver ? R.drawable.coupon_unselect : R.drawable.dindanzhifu);
                } else {
                    ivChecks.get(i).setBackgroundResource(R.drawable.coupon_unselect);
                }
            }
            changeRecordBtn(contentCount);
            // The tip shows the picked piece. With hide-music on it shows only the question, and
            // random slots show the button text.
            if (!TextUtils.isEmpty(musicName)) {
                String str = dataBean.getBtn_texts().get(contentCount);
                if (!ifIndexSongIsSuiji(contentCount)) {
                    if(!musicsBean.isHideMusic()) str = questionName + ":" + musicName;
                    else str = questionName;
                }
                tvCenterTip.setText(String.valueOf(topPreText(contentCount) + str));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更换音符
     * @param view
     */
    public void onChangeMusic(View view){
        try {
            jumpSelectList();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 查看本地保存的录音
     * @param view
     */
    public void onScanList(View view){
        // Stops the Timer, zeroes the countdown under the shared lock, and sets enterType 2 before
        // the list opens. While isBeginSection is still set, endSection is called and the flag
        // cleared first.
        cancelTimer();
        enterType = 2;
        synchronized (VideoRecordActivity_bak.this) {
            preparation_time1 = 0;
        }
        if(mShortVideoRecorder!=null && isBeginSection) {
           mShortVideoRecorder.endSection();
           isBeginSection = false;
           jumpVideoList();
        }else {
            jumpVideoList();
        }
    }

    /**
     * 演唱前有提示音，一二三演唱
     */
    public void playPromptTone() {
        // Picks the asset per slot: music/tone<slot+1>.m4a, or music/singing<slot+1>.m4a for
        // specialty ids 16 and 17, e.g. slot 2 gives tone3.m4a.
        try {
             String path = "music/tone"+(contentCount+1)+".m4a";
            if(dataBean!=null&&(dataBean.getSpecial_id()==16||dataBean.getSpecial_id()==17)){
                 path = "music/singing"+(contentCount+1)+".m4a";
            }

            AssetManager am = getAssets();
            AssetFileDescriptor afd = am.openFd(path);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // The player is created on demand at half volume. It releases itself on
                // completion, so after a finished tone the next call builds a new one.
                mediaPlayer.setVolume(0.5f,0.5f);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        releaseMediaPlayer();
                    }
                });
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field so that playPromptTone creates a new player next time.
     */
    private void releaseMediaPlayer(){
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep a destroyed activity
     * alive. Every case resolves the reference and skips the call when it is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoRecordActivity_bak> reference;

        public MyHandler(VideoRecordActivity_bak activity) {
            this.reference = new WeakReference<VideoRecordActivity_bak>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_STATUS:
                    VideoRecordActivity_bak videoRecordActivity = reference.get();
                    if (videoRecordActivity != null) {
                        videoRecordActivity.viewStatus();
                    }
                    break;
                case CUT_VIDEO:
                    VideoRecordActivity_bak videoRecordActivity1 = reference.get();
                    if (videoRecordActivity1 != null) {
                        videoRecordActivity1.cutVideo();
                    }
                    break;
                case START_CARRERA:
                    VideoRecordActivity_bak videoRecordActivity2 = reference.get();
                    if (videoRecordActivity2 != null) {
                        videoRecordActivity2.onCaptureFrame();
                    }
                    break;
                case HIDE_TOAST:
                    VideoRecordActivity_bak videoRecordActivity3 = reference.get();
                    if (videoRecordActivity3 != null) {
                        videoRecordActivity3.hideToast();
                    }
                    break;
                case RESTART_SECTION:
                    VideoRecordActivity_bak videoRecordActivity4 = reference.get();
                    if (videoRecordActivity4 != null) {
                        videoRecordActivity4.setStartSection();
                    }
                    break;
                case RELEASE_MEDIA:
                    VideoRecordActivity_bak videoRecordActivity5 = reference.get();
                    if (videoRecordActivity5 != null) {
                        videoRecordActivity5.releaseMediaPlayer();
                    }
                    break;
                case HIDE_DIALOG:
                    VideoRecordActivity_bak videoRecordActivity6 = reference.get();
                    if (videoRecordActivity6 != null) {
                        videoRecordActivity6.hideProgressDialog();
                    }
                    break;
                case CERTIFIED:
                    VideoRecordActivity_bak videoRecordActivity7 = reference.get();
                    if (videoRecordActivity7 != null) {
                        videoRecordActivity7.certifiedUi();
                    }
                    break;
                case RECORD_AGAIN:
                    VideoRecordActivity_bak videoRecordActivity8 = reference.get();
                    if (videoRecordActivity8 != null) {
                        videoRecordActivity8.setRecordAgain();
                    }
                    break;
                case SHOW_LOAD_ERROR:
                    VideoRecordActivity_bak videoRecordActivity9 = reference.get();
                    if (videoRecordActivity9 != null) {
                        videoRecordActivity9.showLoadError();
                    }
                    break;
                case RESTART_SELECT_SONG:
                    VideoRecordActivity_bak videoRecordActivity10 = reference.get();
                    if (videoRecordActivity10 != null) {
                        // arg1 carries the slot index set by onSaveVideoSuccess.
                        int contentCount = msg.arg1;
                        videoRecordActivity10.restartselectSong(contentCount,"","",-1,-1,-1,"",false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

}
