/*
 * Runs a full-screen camera session in which an examinee passes a face check and then records one
 * video per exam item against an overall time limit, for a real exam or a mock run. onCreate reads
 * the launch extras, fetches the exam data (after a one-time book choice for codes 24 and 14),
 * prepares the recorder and wipes videos and stored records left from before. The confirm button
 * walks controlStatus through face capture, slot layout, item choice and recording, while slot
 * taps and results from the selector and list screens (request 106) assign items. A one-second
 * Timer lowers the lead-in countdown on its own thread and posts VIEW_STATUS to a weakly held
 * handler. That handler's viewStatus call on the main thread starts sections and closes the
 * session when the overall time runs out, and after a successful concatenation the file is
 * renamed, merged into a JSON record kept per exam number, and the screen returns to item
 * selection or opens the video list.
 */
package com.music.xxzy.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetFileDescriptor;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hanks.htextview.typer.TyperTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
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
import com.tencent.bugly.crashreport.CrashReport;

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
 * The activity is itself the recorder's state, focus and save listener, so the recorder reports
 * readiness, section changes, focus events and the concatenation result straight into this class.
 * Most of these callbacks are left empty; the save callbacks are the ones that decide what happens
 * after a recording ends.
 */
public class VideoRecordActivity extends AppCompatActivity implements
        PLRecordStateListener,
        PLFocusListener, PLVideoSaveListener {
    private final String TAG = this.getClass().getSimpleName();
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;
    @BindView(R.id.tv_auto_tip)
    TyperTextView tvAutoTip;
    @BindView(R.id.tv_center_tip)
    TextView tvCenterTip;
    @BindView(R.id.tv_left_tip)
    TextView tv_left_tip;
    @BindView(R.id.tv_toast)
    TextView tvToast;
    @BindView(R.id.tv_songs_timer)
    TextView tvSongsTimer;
    @BindView(R.id.tv_special_song_timer)
    TextView tvSpecialSongTimer;
    @BindView(R.id.tv_complete)
    TextView tvComplete;
    @BindView(R.id.iv_sight_reading)
    ImageView ivSightReading; //视奏音符
    @BindView(R.id.tv_change_position)
    TextView tvChangePosition;//切换机位
    @BindView(R.id.tv_scan_list)
    TextView tv_scan_list;
    @BindView(R.id.tv_change_music)
    TextView tv_change_music;
    @BindView(R.id.iv_men_icon)
    ImageView ivMenIcon;
    @BindView(R.id.iv_play_pic)
    ImageView ivPlayPic;
    @BindView(R.id.iv_head_icon)
    ImageView ivHeadIcon;
    @BindView(R.id.preview)
    SquareGLSurfaceView preview;
    @BindView(R.id.iv_check1)
    TextView ivCheck1;
    @BindView(R.id.tv_exam_content1)
    TextView tvExamContent1;
    @BindView(R.id.cl_content_info1)
    ConstraintLayout clContentInfo1;
    @BindView(R.id.iv_check2)
    TextView ivCheck2;
    @BindView(R.id.tv_exam_content2)
    TextView tvExamContent2;
    @BindView(R.id.cl_content_info2)
    ConstraintLayout clContentInfo2;
    @BindView(R.id.iv_check3)
    TextView ivCheck3;
    @BindView(R.id.tv_exam_content3)
    TextView tvExamContent3;
    @BindView(R.id.cl_content_info3)
    ConstraintLayout clContentInfo3;
    @BindView(R.id.iv_check4)
    TextView ivCheck4;
    @BindView(R.id.tv_exam_content4)
    TextView tvExamContent4;
    @BindView(R.id.cl_content_info4)
    ConstraintLayout clContentInfo4;
    @BindView(R.id.iv_check5)
    TextView ivCheck5;
    @BindView(R.id.tv_exam_content5)
    TextView tvExamContent5;
    @BindView(R.id.cl_content_info5)
    ConstraintLayout clContentInfo5;
    @BindView(R.id.iv_check6)
    TextView ivCheck6;
    @BindView(R.id.tv_exam_content6)
    TextView tvExamContent6;
    @BindView(R.id.cl_content_info6)
    ConstraintLayout clContentInfo6;
    @BindView(R.id.cl_top_control)
    ConstraintLayout clTopControl;
    @BindView(R.id.cl_top_control2)
    ConstraintLayout clTopControl2;


    /**
     * Four parallel lists indexed by item slot 0 to 5, filled in initView: a slot's layout id,
     * container, check mark and text view sit at the same index. The server's btn_texts and
     * btn_titles lists and the musics list are read with that same index, so slot i means the same
     * item everywhere.
     */
    List<Integer> viewIds = new ArrayList<>();
    List<TextView> examContents = new ArrayList<>();
    List<ConstraintLayout> contentInfos = new ArrayList<>();
    List<TextView> ivChecks = new ArrayList<>();
    List<String> showStrs = new ArrayList<>();
    /**
     * Message codes for MyHandler; each value selects one branch of handleMessage. The handler is
     * created while the activity is constructed on the main thread, so every branch runs there,
     * which lets timer, upload and save callbacks reach the views through it.
     */
    private final static int VIEW_STATUS = 0;   //每秒刷新状态
    private final static int HIDE_CONTROL_VIEW = 2;   //隐藏控制栏
    private final static int CUT_VIDEO = 3;//处理截取的照片
    private final static int START_CARRERA = 4;//截取画面
    private final static int HIDE_TOAST = 5;//隐藏toast
    private final static int RESTART_SECTION = 6;//重新分段
    private final static int RELEASE_MEDIA = 7;//释放MediaPlayer
    private final static int HIDE_DIALOG = 8;//隐藏dialog
    private final static int CERTIFIED = 9;//认证成功
    private final static int RECORD_AGAIN = 10;//重新录制
    private final static int SHOW_LOAD_ERROR = 11;//保存失败
    private final static int RESTART_SELECT_SONG = 12;//重新选择曲目
    /**
     * Delay in milliseconds before HIDE_TOAST hides the on-screen label. The countdown calls
     * showToast once per second, so during a countdown the label is renewed before this delay runs
     * out and stays visible.
     */
    private final static int HIDE_TOAST_TIME = 1000;//隐藏toast时间
    /**
     * Seconds left in the lead-in before a section starts. It is reset to 4 under the activity
     * lock and lowered by the timer thread under the same lock; the tick that leaves it at 0
     * starts recording, and after that it rests at -1 until the next reset.
     */
    private int preparation_time1 = 4;//开始录制前倒数时间
    /**
     * Overall seconds left for the whole session, set from the server's minutes times 60.
     * viewStatus lowers it by one per tick while the clock runs and clamps it at 0; onRecord,
     * startTimer and jumpSelectList refuse to go on once it is 0.
     */
    private int preparation_time2 = 0;//录制倒数时间
    private PlayExamInfo.DataBean dataBean;//服务器给的bean
    /**
     * Index of the slot being chosen or recorded. It selects the element of musics, of the server
     * lists and of the slot views, and it also ends up in output file names, stored records and
     * prompt-tone asset names.
     */
    private int contentCount = 0;
    private ProgressDialog dialog;
    private boolean isNature = true; //是否是自然

    private boolean isExam; //是否是考试，否则模考
    /**
     * Set by startVideoSong just before the timer first starts. While it is true, viewStatus also
     * lowers the overall clock during the lead-in, so the lead-in seconds count against the
     * session time.
     */
    private boolean isStartExam = false;//动态开启
    private TimerTask timerTask;
    private Timer timer;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the activity weakly, so delayed messages such as START_CARRERA or RESTART_SECTION do
     * not keep a destroyed activity alive; onDestroy additionally drops every pending message.
     */
    private MyHandler myHandler = new MyHandler(this);
    private PLShortVideoRecorder mShortVideoRecorder;
    private String imgUrl = "";//校位示意图
    private String user_exam_id = ""; //考试id
    private String user_exam_no = ""; //考生考号
    private String loadPicoUrl = ""; //认证成功后的图片路径
    private List<MusicsBean> musics = new ArrayList<>();
    private boolean isBeginSection = false; //防止未按模式开始而按二次开始按钮异常
    /**
     * Step of the confirm button's state machine read by onRecord: 0 face check, 1 lay out slots,
     * 2 waiting for a slot to be chosen, 3 item assigned and ready to record, 4 recording with the
     * button acting as record again. certifiedUi, onRecord, getBookQuestion, startVideoSong,
     * onActivityResult and restartselectSong change it.
     */
    private int controlStatus = 0;

    private int musicId = 0; //随机选择曲目id
    private boolean isSpecialSong = false; //特殊曲目
    private int enterType = 0; //保存后的去向：0继续录制曲目，2跳转视频列表
    private boolean isSpecialSongOver = false; //特殊曲目是否录制完毕
    private boolean isSightReading = false; //视奏曲目
    private boolean isSightReadingEnd = false;

    /**
     * True while the one-second Timer is scheduled. startVideoSong checks it so a second Timer is
     * not started on top of a running one, and cancelTimer clears it.
     */
    private boolean isTimer = false;
    private boolean isFirstEnter = true;//是否第一次点击选择曲目
    /**
     * Wall-clock milliseconds at which the open section began; endSection turns the gap to now
     * into whole seconds in beginMs.
     */
    private long insertTime = 0;
    /**
     * Holds the length in whole seconds of the last ended section, not a start point;
     * getVideoRecordBean stores it as record_time and resets it to 0.
     */
    private long beginMs = 0;//开始点

    private Integer level_num; //级别
    private String special_id; //专业id
    private String special_code; //专业code
    private boolean isBookNoChange = false; //是否保持收藏夹不更换
    /**
     * -1 means no book has been fixed yet. Once onActivityResult stores a returned book_id here,
     * getVideoRecordInfo and jumpSelectList send it and getBookList draws only from that book.
     */
    private int nochange_bookid = -1; //保持收藏夹不更换


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView installs the layout,
        // which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_record);
        // Binding must run before initData and initView, since both touch the bound views.
        ButterKnife.bind(this);
        // initData sets isExam before intShortVideo reads it to choose the output file name, so
        // this order matters.
        initData();
        initView();
        intShortVideo();
        // Runs after initData so isExam and user_exam_no are known and the right stored record is
        // cleared.
        deleteVideoData();
    }

    /**
     * Registers the six slot views in parallel lists and blanks every check mark.
     * restartselectSong calls it again to clear the marks before the current slot is marked once
     * more.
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

        // The loop runs over the size of viewIds but reads ivChecks, so the two lists must hold
        // the same number of entries; a mismatch throws and is caught here.
        try {
            for (int i = 0; i < viewIds.size(); i++) {
                ivChecks.get(i).setText("");
                ivChecks.get(i).setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds every setting the recorder needs and hands them to prepare together with the preview
     * surface: back camera with a 16:9, 720p preview, 720p hardware video encoding, hardware audio
     * encoding, and a target file under VIDEO_STORAGE_DIR. onReady, below, installs the focus
     * listener once the recorder reports it is ready.
     */
    public void intShortVideo() {
        mShortVideoRecorder = new PLShortVideoRecorder();
        mShortVideoRecorder.setRecordStateListener(this);

        // 设置预览视频的参数
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);

        // 设置麦克风的参数
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();

        // 设置视频录制的参数
        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_2);
        // 1024 * 1000 gives 1,024,000 bits per second, encoded at 25 frames per second.
        videoEncodeSetting.setEncodingBitrate(1024 * 1000);
        videoEncodeSetting.setEncodingFps(25);
        videoEncodeSetting.setHWCodecEnabled(true);

        // 设置音频录制的参数
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);

        //设置录制参数
        PLRecordSetting recordSetting = new PLRecordSetting();
        // Upper limit handed to the recorder for the total of all sections; the overall exam clock
        // in viewStatus is what actually ends a session.
        recordSetting.setMaxRecordDuration(6000000);
        recordSetting.setRecordSpeedVariable(true);
        recordSetting.setVideoCacheDir(Config.VIDEO_STORAGE_DIR);
        // contentCount is still 0 when onCreate calls this, so an exam run targets
        // record_songs1.mp4 and a mock run mock_record_songs1.mp4; onSaveVideoSuccess later
        // renames each concatenated result to a per-slot name.
        String Filepath = "";
        if (isExam) {
            Filepath = "record_songs" + (contentCount + 1) + ".mp4";
        } else {
            Filepath = "mock_record_songs" + (contentCount + 1) + ".mp4";
        }
        recordSetting.setVideoFilepath(Config.VIDEO_STORAGE_DIR + Filepath);

        //设置美颜参数
        PLFaceBeautySetting faceBeautySetting = new PLFaceBeautySetting(1.0f, 0.5f, 0.5f);

        mShortVideoRecorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, faceBeautySetting, recordSetting);
    }

    /**
     * Reads the launch extras, stores the ID card in the application object and shows the head
     * photo when a URL is given. Then it takes one of two routes to the exam data: codes 24 and 14
     * first ask for a fixed book, any other code fetches the exam data at once.
     */
    private void initData() {
        try {
            ivMenIcon.setImageResource(R.drawable.man_carrera);
            Intent intent = getIntent();
            isExam = intent.getBooleanExtra("isExam", false);
            user_exam_id = intent.getStringExtra("exam_id");
            user_exam_no = intent.getStringExtra("exam_no");
            SampleApplicationLike.setIdCard(intent.getStringExtra("idCard"));
            special_code = intent.getStringExtra("special_code");
            special_id = intent.getStringExtra("special_id");
            // exam_level defaults to 1 when the extra is absent.
            level_num = intent.getIntExtra("exam_level", 1);
            String picUrl = intent.getStringExtra("picUrl");
            if (!TextUtils.isEmpty(picUrl)) {
                Glide.with(this).load(picUrl).into(ivHeadIcon);
            }
            // A missing or non-numeric special_code throws here and the catch below skips both
            // routes, so no exam data is requested and dataBean stays null.
            Integer special_code_num = Integer.parseInt(special_code);
            if (special_code_num == 24 || special_code_num == 14) {
                ifFirstGetBookId();
            } else {
                getVideoRecordInfo(special_code, special_id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //这些专业只准选择一次收藏夹
    private void ifFirstGetBookId() {
        // Opens the selector in book-only mode with request code 106. Its result 211 stores the
        // chosen book in nochange_bookid and only then fetches the exam data. The -1 check keeps
        // the selector from opening again once a book is fixed.
        isBookNoChange = true;
        //只获取一次收藏夹id
        if (nochange_bookid == -1) {
            try {
                Intent intent = new Intent(VideoRecordActivity.this, SelectMusicActivity.class);
                intent.putExtra("contentCount", contentCount);
                // special_id must be numeric here; otherwise the parse throws and the selector
                // does not open.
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

    /**
     * Removes what an earlier session left: every video path listed in the stored record for this
     * run's key, then every plain file directly inside VIDEO_STORAGE_DIR, and finally every row of
     * the storage table. The key is the exam number parsed as a long (1 when empty) for exams and
     * 2 for mock runs, matching storageData.
     */
    private void deleteVideoData() {
        try {
            String value = "";
            if (isExam) {
                long user_exam_no_long = !TextUtils.isEmpty(user_exam_no) ? Long.parseLong(user_exam_no) : 1;
                value = localDAO(user_exam_no_long);
            } else {
                value = localDAO(2);
            }
            Log.e(TAG, value);
            VideoSongsBean mSongVideoBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
            if (mSongVideoBean != null && mSongVideoBean.getSongListBeans() != null) {
                List<VideoSongsBean.SongListBean> songListBeans = mSongVideoBean.getSongListBeans();
                for (VideoSongsBean.SongListBean songListBean : songListBeans) {
                    if (songListBean != null && songListBean.getSongVideoBeans() != null) {
                        for (VideoSongsBean.SongListBean.SongVideoBean songVideoBean : songListBean.getSongVideoBeans()) {
                            if (songVideoBean != null && !TextUtils.isEmpty(songVideoBean.getVideoPath())) {
                                FileUtil.delete(songVideoBean.getVideoPath());
                            }
                        }
                    }
                }
            }
            // Subdirectories are left alone; only plain files at the top level are deleted.
            File f = new File(Config.VIDEO_STORAGE_DIR);
            if (f.exists() && f.isDirectory()) {
                for (File file : f.listFiles()) {
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                }
            }
            // Runs last because the record read above is needed to find the video paths before the
            // table is emptied.
            deleteData();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "deleteVideoData:" + e.getMessage());
        }
    }

    private void deleteData() {
        H5StorageDaoUtil.getInstance(this).deleteAll();
    }

    /**
     * Fetches temporary upload credentials and keeps them in MyConstant for uploadPicToServicer.
     * onCaptureFrame calls it only when the stored expiry has passed; on success the upload step
     * follows through CUT_VIDEO.
     */
    private void getUploadInfo() {
        OkGo.<String>get("https://api.example/v1/cos/getSts")
                .tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            StsBean stsBean = GsonUtil.GsonToBean(response.body(), StsBean.class);
                            if (stsBean != null) {
                                // The expiry is stored even when no credentials came back;
                                // onCaptureFrame compares it with the current time in seconds.
                                MyConstant.expiredTime = stsBean.getExpiredTime();
                                if (stsBean.getCredentials() != null) {
                                    MyConstant.tmpSecretId = stsBean.getCredentials().getTmpSecretId();
                                    MyConstant.tmpSecretKey = stsBean.getCredentials().getTmpSecretKey();
                                    MyConstant.sessionToken = stsBean.getCredentials().getToken();
                                    // The upload step is scheduled only when credentials came
                                    // back; without them onError shows the confirm button again.
                                    myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached when the body did not parse, held no credentials, or threw; the
                        // error handler brings the confirm button back with a retry message.
                        onError(response);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvConfirm.setVisibility(View.VISIBLE);
                                tvAutoTip.setVisibility(View.GONE);
                                Toasty.info(VideoRecordActivity.this, "人脸识别失败，请重试", Toasty.LENGTH_SHORT, true).show();
                            }
                        });
                    }
                });
    }

    /**
     * Handler of the single confirm button, dispatching on controlStatus; an empty button label
     * makes it ignore taps. Case 0 starts the face check, 1 lays out the item slots, 2 and 3
     * refuse a finished session or an already-sent slot, 3 also starts recording (asking for
     * confirmation the first time), and 4 offers to record the current item again.
     */
    @OnClick(R.id.tv_confirm)
    public void onRecord(View view) {
        if (tvConfirm == null || TextUtils.isEmpty(tvConfirm.getText())) {
            return;
        }
        switch (controlStatus) {
            case 0://点击认证(0)
                try {
                    // In a debuggable build the face check is skipped by posting CERTIFIED
                    // directly.
                    boolean isDebug = (getApplicationInfo() != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                    if (isDebug) {
                        //测试跳过人脸识别
                        myHandler.sendEmptyMessage(CERTIFIED);
                        return;
                    }
                    // START_CARRERA captures a preview frame one second after the tap, while the
                    // typing animation tells the examinee the check is running.
                    myHandler.sendEmptyMessageDelayed(START_CARRERA, 1000);
                    tvConfirm.setVisibility(View.GONE);
                    tvCenterTip.setText("正在人脸识别信息采集");
                    tvCenterTip.setVisibility(View.VISIBLE);
                    tvAutoTip.setVisibility(View.VISIBLE);
                    tvAutoTip.animateText("人 脸 识 别 中 ...");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1://点击选择曲目(1)
                try {
                    ivPlayPic.setVisibility(View.GONE);
                    tvSongsTimer.setVisibility(View.GONE);
                    tvChangePosition.setVisibility(View.GONE);
                    tvConfirm.setVisibility(View.VISIBLE);
                    // Slot 0 is made current first: its button label and flags are set before the
                    // whole list of slots is drawn.
                    changeRecordBtn(0);
                    showSongLayout(musics);
                    // Must follow showSongLayout, which leaves isSpecialSong and isSightReading
                    // set for the last slot; this resets them for slot 0 before the special-slot
                    // check below.
                    setSongStatus(0);
                    String musicName = "";
                    if (musics.get(0) != null) {
                        musicName = musics.get(0).getMusics();
                    }
                    // For a draw slot the center tip shows the button text rather than an item
                    // name at this point.
                    String btnStr = dataBean.getBtn_texts().get(0);
                    if (!ifIndexSongIsSuiji(0)) {
                        if (musicName.contains("\n")) {
                            musicName = musicName.replace("\n", "");
                        }
                    } else {
                        musicName = btnStr;
                    }
                    tvCenterTip.setText(topPreText(0) + musicName);
                    // Moves to step 2; for a special slot getBookList can raise it to 3 once an
                    // item has been drawn.
                    controlStatus = 2;
                    //判断是否是特殊曲目
                    if (isSpecialSong) {
                        //调用接口
                        getBookList(dataBean.getSpecial_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2://赋值曲目(2)
                if (preparation_time2 <= 0) {
                    showToast("考试时间已结束");
                    return;
                }
                // A slot whose video was already sent cannot be recorded again; otherwise step 2
                // only tells the examinee to tap a slot, since recording is started from step 3.
                if (this.musics != null && this.musics.get(contentCount) != null && this.musics.get(contentCount).isSend()) {
                    Toasty.info(this, "该曲目已录制完成，请选择其他曲目 ", Toasty.LENGTH_SHORT, true).show();
                } else {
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
            case 3://赋值随机曲目(3)
                if (preparation_time2 <= 0) {
                    showToast("考试时间已结束");
                    return;
                }
                try {
                    if (this.musics != null && this.musics.get(contentCount) != null && this.musics.get(contentCount).isSend()) {
                        Toasty.info(this, "该曲目已录制完成，请选择其他曲目 ", Toasty.LENGTH_SHORT, true).show();
                    } else {
                        if (isFirstEnter) {
                            isFirstEnter = false;
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                            builder.setCancelable(false);
                            // The remaining time is shown in whole minutes by integer division, so
                            // 899 seconds is shown as 14.
                            builder.setMessage("请考生在" + (preparation_time2 / 60) + "分钟时间内一次性完成所有考级曲目的录制。您确认开始录制吗？");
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
                        } else {
                            // Later starts skip the dialog and go straight to recording while time
                            // remains.
                            if (preparation_time2 > 0) {
                                startRecording();
                            } else {
                                showToast("考试时间已结束");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4://开始倒计时(4)
                if (preparation_time2 <= 0) {
                    showToast("考试时间已结束");
                    return;
                }
                // Recording again only works while a section is open; recordAgain returns at once
                // otherwise.
                recordAgain();
                break;
            default:
                break;
        }
    }

    /**
     * Prepares the current slot for recording and hands off to startVideoSong. A special slot
     * shows its real name (or its button text for a draw slot) and has its hidden flag lifted;
     * other slots get the current center text re-styled. The slot is then marked selected, which
     * later stops selectSong from opening the selector for it again.
     */
    private void startRecording() {
        try {
            MusicsBean musicsBean = musics.get(contentCount);
            if (isSpecialSong) { //特殊曲目
                String musicName = musicsBean.getMusics();
                String btnStr = dataBean.getBtn_texts().get(contentCount);
                if (!ifIndexSongIsSuiji(contentCount)) {
                    if (musicName.contains("\n")) {
                        musicName = musicName.replace("\n", "");
                    }
                } else {
                    musicName = btnStr;
                }
                tvCenterTip.setText(topPreText(contentCount) + musicName);
                if (musicsBean.isHideMusic()) {//隐藏
                    musicsBean.setHideMusic(false);
                }
            } else { //非特殊曲目
                if (isSightReading) {
                    tvCenterTip.setText(setSpan(tvCenterTip.getText().toString()));
                } else {
                    tvCenterTip.setText(setSpan(tvCenterTip.getText().toString()));
                }
            }
            musicsBean.setSelected(true);
            musics.set(contentCount, musicsBean);
            startVideoSong();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enlarges, colours and bolds everything after the first occurrence of 制曲目. For 开始录制曲目一 the
     * marker sits at index 3, so the span runs from index 6 to the end, covering only the last
     * character. If the marker is absent, indexOf gives -1 and the span starts at index 2.
     */
    private SpannableString setSpan(String str) {
        SpannableString spannableString = new SpannableString(str);
        int textLength = str.indexOf("制曲目");
        spannableString.setSpan(new RelativeSizeSpan(1.3f), textLength + 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffd800")), textLength + 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), textLength + 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Switches the screen into recording mode: hides the slots and the change button, shows both
     * timers, the complete button and the record-again label, sets step 4 and rewinds the lead-in
     * to 4. If no timer is running it marks the exam as started and starts one; otherwise the
     * running timer picks up the rewound lead-in on its next tick.
     */
    private void startVideoSong() {
        for (int i = 0; i < viewIds.size(); i++) {
            contentInfos.get(i).setVisibility(View.GONE);
        }
        if (tv_change_music.getVisibility() == View.VISIBLE) {
            tv_change_music.setVisibility(View.GONE);
        }
        if (tvSongsTimer.getVisibility() == View.GONE) {
            tvSongsTimer.setVisibility(View.VISIBLE);
        }
        if (tvSpecialSongTimer.getVisibility() == View.GONE) {
            tvSpecialSongTimer.setVisibility(View.VISIBLE);
        }
        if (!"再录一次".equals(tvConfirm.getText().toString())) {
            tvConfirm.setText("再录一次");
        }
        if (tvComplete.getVisibility() == View.GONE) {
            tvComplete.setVisibility(View.VISIBLE);
        }
        controlStatus = 4;
        // Locked because the timer thread lowers this field under the same lock; without it the
        // reset could be overwritten by a decrement in progress.
        synchronized (VideoRecordActivity.this) {
            preparation_time1 = 4;
        }
        MusicsBean musicsBean = musics.get(contentCount);
        String musicName = musicsBean.getMusics();
        // A hidden item shows only its first line, the question title; otherwise line breaks are
        // removed so the name reads as one line.
        if (musicsBean.getMusics().contains("\n") && musicsBean.isHideMusic()) {
            musicName = musicsBean.getMusics().split("\n")[0];
        } else if (musicsBean.getMusics().contains("\n")) {
            musicName = musicsBean.getMusics().replace("\n", "");
        }
        tvCenterTip.setText(topPreText(contentCount) + musicName);
        if (!isTimer) {
            isStartExam = true;
            startTimer();
        }
    }


    /**
     * 图片加载
     */
    public void setImageUrl(ImageView imageView, String url) {
        // SVG addresses are decoded to a PictureDrawable through SvgSoftwareLayerSetter; any other
        // address goes through Glide's default loading.
        if (url.endsWith(".svg")) {
            RequestBuilder<PictureDrawable> requestBuilder = Glide.with(this)
                    .as(PictureDrawable.class)
                    .listener(new SvgSoftwareLayerSetter());
            Uri uri = Uri.parse(url);
            requestBuilder.load(uri).into(imageView);
        } else {
            Glide.with(this).load(url).into(imageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is kept on while the activity is visible, and the camera resumes; onPause
        // undoes both.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.resume();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the screen adaptation to the global density when the device turns to
        // landscape.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AutoSize.autoConvertDensityOfGlobal(this);//如果没有自定义需求用这个方法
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
        // The timer is stopped first so no further VIEW_STATUS is posted, then the player and
        // recorder are released, and pending handler messages are dropped so delayed steps such as
        // CUT_VIDEO or RESTART_SECTION do not run afterwards.
        cancelTimer();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.release();
        }
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.destroy();
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onReady() {
        try {
            // The focus listener is installed only once the recorder reports it is ready.
            mShortVideoRecorder.setFocusListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int code) {
        Log.i(TAG, "onError=" + code);
    }

    @Override
    public void onDurationTooShort() {
        // Posted to the UI thread because it touches views; the message appears both in the
        // on-screen label and as a toast.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("该视频段太短了");
                Toasty.warning(VideoRecordActivity.this, "该视频段太短了.", Toasty.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    public void onRecordStarted() {//开始录音
    }

    @Override
    public void onRecordStopped() {//停止录音
    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {//开始拍摄

    }

    @Override
    public void onSectionIncreased(long totalDuration, long videoNewAddedDuration, int currentSectionCount) {//添加录制片段

    }

    @Override
    public void onSectionDecreased(long totalDuration, long videoRemovedDuration, int videoSectionIndex) {//删除录制片段
    }

    @Override
    public void onRecordCompleted() {//停止录制完成
    }


    /**
     * Runs on the main thread once per timer tick. While the lead-in is above 0 it shows the
     * seconds left and, once the exam has started, also lowers the overall clock. At 0 or below it
     * lowers the overall clock, warns in the last ten seconds, and at 0 ends any open section and
     * saves everything. On the tick where the lead-in is exactly 0 it starts the section.
     */
    public void viewStatus() {
        Log.i(TAG, "preparation_time1=" + preparation_time1 + "******isBeginSection:" + isBeginSection);
        clTopControl2.setVisibility(isBeginSection ? View.VISIBLE : View.GONE);
        if (preparation_time1 > 0) {
            showToast(preparation_time1 + "秒");
            if (isStartExam) {
                if (--preparation_time2 <= 0) {
                    preparation_time2 = 0;//防止-
                }
                tvSpecialSongTimer.setText("剩余时间为：" + TimeUtil.getMinAndSen(preparation_time2 * 1000));
            }
        } else {
            // The overall clock has run out: if a section is open and ends, the timer stops and
            // all sections are concatenated with enterType 2, so a successful save opens the video
            // list.
            if (preparation_time2 == 0) {
                if (isBeginSection && endSection()) {
                    cancelTimer();
                    enterType = 2;
                    mShortVideoRecorder.concatSections(this);
                    getProgressDialog();
                } else {
                    preparation_time2 = 0;//防止-
                }
            } else {
                if (--preparation_time2 <= 0) {
                    preparation_time2 = 0;//防止-
                }
                // Warnings appear only for the last 10 down to 1 seconds.
                if (preparation_time2 <= 10 && preparation_time2 > 0) {
                    showToast("剩余" + preparation_time2 + "秒");
                }
                tvSpecialSongTimer.setText("剩余时间为：" + TimeUtil.getMinAndSen(preparation_time2 * 1000));
            }
            // After a reset to 4, the first tick shows 3, the next two show 2 and 1, and the
            // fourth arrives here with 0 and opens the section; the sight-reading picture is shown
            // only for a sight-reading slot.
            if (preparation_time1 == 0 && preparation_time2 > 0) {
                if (preparation_time1 == 0) {
                    showToast(preparation_time1 + "秒");
                }
                startSection();//倒数结束后开始录制
                if (isSightReading) {
                    ivSightReading.setVisibility(View.VISIBLE);
                } else {
                    ivSightReading.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Builds the non-cancellable saving dialog once and reuses it; HIDE_DIALOG from either save
     * callback dismisses it.
     */
    private void getProgressDialog() {
        if (dialog == null) {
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
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shows one slot and sets the confirm label for it. Background: a sent slot gets the special
     * look, the current slot the selected look, any other the plain one. Label: a draw slot reads
     * as a prompt to draw (a basic-exercise variant when the button text says so), otherwise 录制：
     * followed by the item name with line breaks turned into spaces.
     */
    public void changeRecordBtn(int currentContent) {
        MusicsBean musicsBean = musics.get(currentContent);
        contentInfos.get(currentContent).setBackgroundResource(musicsBean.isSend() ? R.drawable.ll_special_content_info : (contentCount == currentContent) ? R.drawable.ll_selected_content_info : R.drawable.ll_content_info);
        contentInfos.get(currentContent).setVisibility(View.VISIBLE);
        setSongStatus(currentContent);
        String musicName = musicsBean.getMusics();
        // A hidden item keeps only its first line, so the drawn piece name is not shown.
        if (musicName.contains("\n") && musicsBean.isHideMusic()) {
            musicName = musicName.split("\n")[0];
        }
        musicName = musicName.replace("\n", " ");
        String btnStr = dataBean.getBtn_texts().get(currentContent);
        String btntitle = dataBean.getBtn_titles().get(currentContent);
        String btnText = "";
        if (ifStringContainsSuiji(btnStr)) {
            if (btnStr.contains("基本练习")) {
                btnText = "抽选基本练习题目";
            } else {
                btnText = "抽选题目";
            }
        } else if (ifStringContainsSuiji(btntitle)) {
            btnText = "抽选题目";
        } else {
            btnText = "录制：" + musicName;
        }
        tvConfirm.setText(btnText);
    }

    //该字符串中是否有随机
    public boolean ifStringContainsSuiji(String btnStr) {
        // True when the text contains any of the three draw keywords; a null text throws.
        if (btnStr.contains("随机") || btnStr.contains("抽取") || btnStr.contains("抽选")) {
            return true;
        }
        return false;
    }

    //该位置曲目是否随机抽选
    public boolean ifIndexSongIsSuiji(int id) {
        // A slot counts as a draw slot when either its button text or its button title has a draw
        // keyword.
        if (ifStringContainsSuiji(dataBean.getBtn_texts().get(id))) {
            return true;
        } else if (ifStringContainsSuiji(dataBean.getBtn_titles().get(id))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the prefix for the center tip. Outside recording it is empty while the slot still
     * holds its placeholder (musics starts as a copy of btn_texts, compared ignoring case) and
     * 您选择的是： once an item has been assigned. During recording a draw slot gets 您抽选的是： and any
     * other 您正在录制：.
     */
    public String topPreText(int id) {
        if (controlStatus != 4) {
            MusicsBean musicsBean = musics.get(id);
            String btnStr = dataBean.getBtn_texts().get(id);
            if (musicsBean.getMusics().equalsIgnoreCase(btnStr)) {
                return "";
            } else {
                return "您选择的是：";
            }
        } else {
            if (ifIndexSongIsSuiji(id)) {
                return "您抽选的是：";
            } else {
                return "您正在录制：";
            }
        }
    }

    /**
     * Mirrors the calibration image horizontally only when the exam data allows switching
     * (is_switch == 1). isNature records whether the image is currently unmirrored, so successive
     * taps alternate between scale -1 and 1.
     */
    public void onChangeAngle(View view) {
        try {
            if (dataBean != null) {
                if (dataBean.getIs_switch() == 1) {
                    ivPlayPic.setScaleX(isNature ? -1 : 1);
                    isNature = !isNature;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //点击曲目框选择曲目
    public void selectSong(View view) {
        // Handles a tap on a slot. The tapped view's id is matched against viewIds; the match
        // becomes contentCount and is highlighted while every other slot is reset. If recording
        // has not started for that slot, a special slot draws an item through getBookList, a slot
        // already holding a chosen item shows the change button, and any other slot opens the
        // selector. A slot already selected just shows its name.
        try {
            for (int i = 0; i < dataBean.getBtn_texts().size(); i++) {
                if (view.getId() != viewIds.get(i)) {
                    continue;
                }
                contentCount = i;
                setSongStatus(contentCount);
                MusicsBean musicsBean = musics.get(contentCount);
                ivChecks.get(i).setBackgroundResource(isSpecialSong && isSpecialSongOver ? R.drawable.coupon_unselect : R.drawable.dindanzhifu);
                // A sent slot, or a special slot whose recording is over, gets the special look on
                // both the slot and the confirm button to mark it as done.
                if ((isSpecialSongOver && isSpecialSong) || musicsBean.isSend()) {
                    contentInfos.get(i).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_special_content_info, null));
                    tvConfirm.setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.tv_special_confirm_bg, null));
                } else {
                    contentInfos.get(i).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_selected_content_info, null));
                    tvConfirm.setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.tv_confirm_bg, null));
                }
                for (int j = 0; j < dataBean.getBtn_texts().size(); j++) {
                    if (j != i) {
                        ivChecks.get(j).setBackgroundResource(R.drawable.coupon_unselect);
                        contentInfos.get(j).setBackground(ResourcesCompat.getDrawable(SampleApplicationLike.getResource(), R.drawable.ll_content_info, null));
                    }
                }
                changeRecordBtn(i);
                break;
            }
            // If no slot matched, contentCount keeps its previous value and that slot is handled
            // below.
            MusicsBean musicsBean = musics.get(contentCount);
            if (!musicsBean.isSelected()) {
                String musicName = musicsBean.getMusics();
                if (musicsBean.getMusics().contains("\n") && musicsBean.isHideMusic()) {
                    musicName = musicsBean.getMusics().split("\n")[0];
                } else if (musicsBean.getMusics().contains("\n")) {
                    musicName = musicsBean.getMusics().replace("\n", "");
                }
                String btnStr = dataBean.getBtn_texts().get(contentCount);
                if (ifIndexSongIsSuiji(contentCount)) {
                    musicName = btnStr;
                }
                tvCenterTip.setText(topPreText(contentCount) + musicName);
                if (isSpecialSong) {
                    tv_change_music.setVisibility(View.GONE);
                    getBookList(dataBean.getSpecial_id());
                    return;
                }
                if (musicsBean.isClickMusic()) {
                    tv_change_music.setVisibility(View.VISIBLE);
                    return;
                }
                jumpSelectList();
                return;
            }
            String btnStr = dataBean.getBtn_texts().get(contentCount);
            // A draw slot keeps showing its button text instead of the drawn name.
            String musicName = !ifIndexSongIsSuiji(contentCount) ? musicsBean.getMusics().replace("\n", "") : btnStr;
            tvCenterTip.setText(topPreText(contentCount) + musicName);
            tv_change_music.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Draws every slot's container and text. The text is the item name (first line only when
     * hidden); a draw slot shows its button text or title instead, and 系统随机出题 is shortened to
     * 抽选题目. It also runs setSongStatus for each slot, which leaves the special and sight-reading
     * flags set for the last slot.
     */
    public void showSongLayout(List<MusicsBean> musics) {
        if (musics != null && musics.size() > 0) {
            for (int i = 0; i < musics.size(); i++) {
                MusicsBean musicsBean = musics.get(i);
                contentInfos.get(i).setBackgroundResource(musicsBean.isSend() ? R.drawable.ll_special_content_info : (contentCount == i) ? R.drawable.ll_selected_content_info : R.drawable.ll_content_info);
                contentInfos.get(i).setVisibility(View.VISIBLE);
                setSongStatus(i);
                String tv_content = musicsBean.getMusics();
                if (tv_content.contains("\n") && musicsBean.isHideMusic()) {
                    tv_content = tv_content.split("\n")[0];
                }
                String btnStr = dataBean.getBtn_texts().get(i);
                String btnTitle = dataBean.getBtn_titles().get(i);
                if (ifStringContainsSuiji(btnStr)) {
                    tv_content = btnStr;
                } else if (ifStringContainsSuiji(btnTitle)) {
                    tv_content = btnTitle;
                } else {
                    if (musicsBean.getMusics() == btnStr) {
                        tv_content = dataBean.getBtn_titles().get(i) + "\n" + tv_content;
                    }
                }
                tv_content = tv_content.replace("系统随机出题", "抽选题目");
                examContents.get(i).setText(tv_content);
            }
        }
    }

    //设置各个按钮文本
    private void setSongStatus(int contentCount) {
        // Sets isSpecialSong and isSightReading for one slot; these decide whether an item is
        // drawn, whether a tone plays and whether the sight-reading picture appears. Slot 0 under
        // codes 12, 31, 32 or 24 is special; under code 32 a slot whose button mentions 视奏 is
        // special sight reading; otherwise a slot is special only when it is a draw slot. The
        // parameter hides the field of the same name.
        try {
            MusicsBean musicsBean = musics.get(contentCount);
            String special_code = dataBean.getSpecial_code();
            String btnStr = dataBean.getBtn_texts().get(contentCount);
            if (contentCount == 0) {
                if ("12".equals(special_code) || "31".equals(special_code) || "32".equals(special_code) || "24".equals(special_code)) {
                    isSpecialSong = true;
                    isSightReading = false;
                    if (isExam) {
                        // The slot's duration is written to the application only when nothing is
                        // stored yet (-1), so the first value kept for this exam number stays.
                        SampleApplicationLike.setExamOneSongHistoryTime(user_exam_no, (SampleApplicationLike.getExamOneSongHistoryTime(user_exam_no) == -1) ? musicsBean.getDuration() : SampleApplicationLike.getExamOneSongHistoryTime(user_exam_no));
                    } else {
                        SampleApplicationLike.setMockOneSongHistoryTime((SampleApplicationLike.getMockOneSongHistoryTime() == -1) ? musicsBean.getDuration() : SampleApplicationLike.getMockOneSongHistoryTime());
                    }
                } else {
                    isSpecialSong = false;
                    isSightReading = false;
                    if (ifIndexSongIsSuiji(contentCount)) {
                        isSpecialSong = true;
                    }
                }
            } else if (btnStr.contains("视奏") && ("32".equals(special_code))) { //视奏
                isSpecialSong = true;
                isSightReading = true;
                if (isExam) {
                    SampleApplicationLike.setExamSightReadingHistoryTime(user_exam_no, (SampleApplicationLike.getExamSightReadingHistoryTime(user_exam_no) == -1) ? musicsBean.getDuration() : SampleApplicationLike.getExamSightReadingHistoryTime(user_exam_no));
                } else {
                    SampleApplicationLike.setMockSightReadingHistoryTime((SampleApplicationLike.getMockSightReadingHistoryTime() == -1) ? musicsBean.getDuration() : SampleApplicationLike.getMockSightReadingHistoryTime());
                }
                // The question picture is loaded with the application context into a SimpleTarget
                // and set on ivSightReading; viewStatus makes it visible when the section starts.
                if (!TextUtils.isEmpty(musicsBean.getQuestion_pic())) {
                    Glide.with(SampleApplicationLike.getContext())
                            .load(musicsBean.getQuestion_pic())
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                    ivSightReading.setImageDrawable(resource);
                                }
                            });
                }
            } else {
                isSpecialSong = false;
                isSightReading = false;
                if (ifIndexSongIsSuiji(contentCount)) {
                    isSpecialSong = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean endSection() {
        // Returns true when no section is open, so callers treat that as already ended. Otherwise
        // it asks the recorder to end the section; on success it clears isBeginSection and stores
        // the length in whole seconds, for example (75,500 − 10,000) / 1000 = 65.
        if (isBeginSection) {
            if (mShortVideoRecorder.endSection()) {
                isBeginSection = false;
                beginMs = (System.currentTimeMillis() - insertTime) / 1000;
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    //开启录制
    public void startSection() {
        // Opens a section only when none is open, and keeps its start time for endSection. An
        // ordinary item gets a prompt tone, while sight reading gets a text prompt instead.
        if (isBeginSection) {
            showToast("录制进行中");
        } else {
            isBeginSection = mShortVideoRecorder.beginSection();
            if (isBeginSection) {
                insertTime = System.currentTimeMillis();
                //播放提示音
                if (!isSightReading) {
                    playPromptTone();
                } else {
                    showToast("开始考试当前曲目");
                }
            }
        }
    }


    /**
     * Deletes every recorded section and, on success, rewinds the lead-in to 4, so the running
     * timer counts down again and startSection opens a fresh section. It runs one second after
     * recordAgain ended the section. On failure the problem is posted to the crash reporter and,
     * if no section is open, the user is asked to press again.
     */
    public void reStartSection() {
        if (mShortVideoRecorder.deleteAllSections()) {
            synchronized (VideoRecordActivity.this) {
                preparation_time1 = 4;//一直在有效时间内
            }
        } else {
            CrashReport.postCatchedException(new Throwable("reStartSection:deleteAllSections失败"));
            if (!isBeginSection) {
                showToast("需要再按一次再录按钮！");
            }
        }
    }


    private void showLoadError() {
        Toasty.info(this, "视频保存失败，请重录", Toasty.LENGTH_LONG, true).show();
    }


    @Override
    public void onSaveVideoFailed(int errorCode) {
        // The dialog is hidden first; the retry hint appears only after the sections were deleted,
        // otherwise the failure is only reported.
        myHandler.sendEmptyMessage(HIDE_DIALOG);
        if (mShortVideoRecorder.deleteAllSections()) {
            myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
        } else {
            CrashReport.postCatchedException(new Throwable("onSaveVideoFailed:deleteAllSections失败"));
        }
    }

    @Override
    public void onSaveVideoCanceled() {
    }

    @Override
    public void onProgressUpdate(float percentage) {
    }

    @Override
    public void onSaveVideoSuccess(String filePath) {
        // Temporary sections are deleted first, and everything else runs only if that worked. The
        // concatenated file is renamed to a name from getNewFileName and its record merged into
        // storage; then enterType 2 opens the video list, and any other value posts
        // RESTART_SELECT_SONG for the current slot to return to item selection. An empty path or a
        // failed rename shows the save error instead.
        Log.e(TAG, "videoFilePath=" + filePath);
        myHandler.sendEmptyMessage(HIDE_DIALOG);
        if (mShortVideoRecorder.deleteAllSections()) {
            if (!TextUtils.isEmpty(filePath)) {
                String fileName = getNewFileName();
                String videoFileName = FileUtil.FixFileName(filePath, fileName);
                Log.e(TAG, videoFileName + "*******");
                if (TextUtils.isEmpty(videoFileName)) {
                    myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
                } else {
                    storageData(videoFileName, fileName);
                    if (enterType == 2) {
                        jumpVideoList();
                    } else {
                        // The slot travels in arg1 so the handler reopens the same slot.
                        Message message = new Message();
                        message.arg1 = contentCount;
                        message.what = RESTART_SELECT_SONG;
                        myHandler.sendMessage(message);
                    }
                }
            } else {
                myHandler.sendEmptyMessage(SHOW_LOAD_ERROR);
            }
        } else {
            CrashReport.postCatchedException(new Throwable("onSaveVideoSuccess:deleteAllSections失败"));
        }
    }


    @Override
    public void onManualFocusStart(boolean result) {
    }

    @Override
    public void onManualFocusStop(boolean result) {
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


    private void jumpVideoList() {
        // The timer is stopped before leaving, and exam type, number, current slot and slot count
        // are passed on. Request code 106 is shared with the selector; onActivityResult tells the
        // results apart by result code, and result 200 restarts the timer.
        cancelTimer();
        try {
            Intent intent = new Intent();
            intent.setClass(VideoRecordActivity.this, VideoListPagerActivity.class);
            intent.putExtra("isExam", isExam);
            intent.putExtra("exam_no", user_exam_no);
            intent.putExtra("contentCount", contentCount);
            intent.putExtra("music_num", musics.size());
            startActivityForResult(intent, 106);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startTimer() {
        // Nothing is scheduled once the overall time is used up, and isTimer then stays false.
        if (preparation_time2 <= 0) {
            return;
        }
        isTimer = true;
        try {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        // This runs on the Timer thread, one tick per second. The countdown drops
                        // by one per tick and is held at -1 once it passes zero. So the value 0 is
                        // seen on exactly one tick, and startSection fires once per countdown. UI
                        // work is handed to the main thread through VIEW_STATUS. The activity's
                        // lock, also held where the countdown is reset to 4, keeps a reset from
                        // being lost.
                        synchronized (VideoRecordActivity.this) {
                            preparation_time1 = (preparation_time1 >= 0) ? preparation_time1 - 1 : -1;
                        }
                        myHandler.sendEmptyMessage(VIEW_STATUS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Delay 0 means the first tick, and so the first decrement, comes right away, then one
            // every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelTimer() {
        // The second control bar is shown only while a section is open. Both the task and the
        // timer are cancelled and isTimer cleared, so startTimer or startVideoSong can schedule a
        // new one.
        clTopControl2.setVisibility(isBeginSection ? View.VISIBLE : View.GONE);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isTimer = false;
    }

    /**
     * Builds the JSON for the stored record after a save. With no stored record, a new one is made
     * from the exam data holding one slot entry with one video. With a record but nothing for the
     * current slot, a new slot entry is appended. Otherwise the slot's old video file is deleted
     * and a new entry with index one higher is written at position 0. Without exam data the
     * initial value is returned unchanged.
     */
    private String getVideoRecordBean(String filePath, String cosPath, VideoSongsBean mSongVideoBean) {
        String value = "";
        if (mSongVideoBean == null && dataBean != null) {
            VideoSongsBean mobel1 = new VideoSongsBean();
            mobel1.setSpecial_name(dataBean.getSpecial_name());
            mobel1.setSpecial_id(dataBean.getSpecial_id());
            mobel1.setExam_level(dataBean.getExam_level());
            mobel1.setExam_id(dataBean.getExam_id());
            mobel1.setExam_no(dataBean.getExam_no());
            mobel1.setIdcard(dataBean.getIdcard());
            mobel1.setRealname(dataBean.getRealname());
            mobel1.setStudent_id(dataBean.getStudent_id());
            List<VideoSongsBean.SongListBean> songListBeans = new ArrayList<>();
            VideoSongsBean.SongListBean songListBean = new VideoSongsBean.SongListBean();
            MusicsBean musicsBean = musics.get(contentCount);
            songListBean.setId(musicsBean.getId());
            songListBean.setSongName("曲目" + NumberToChineseUtil.intToChinese(contentCount + 1));
            songListBean.setCurrentContent(contentCount);
            List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = new ArrayList<>();
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
            songVideoBean.setDate(TimeUtil.getTime(true, System.currentTimeMillis()));
            songVideoBean.setIndex(0);
            songVideoBean.setVideoPath(filePath);
            songVideoBean.setCosPath(cosPath);
            songVideoBean.setSongName(musicsBean.getMusics());
            songVideoBean.setSong_id(musicsBean.getId());
            songVideoBean.setBook_id(musicsBean.getBook_id());
            songVideoBean.setQuestion_id(musicsBean.getQuestion_id());
            songVideoBean.setSubject_pic(musicsBean.getQuestion_pic());
            songVideoBean.setRecord_time(beginMs);
            // Cleared after use so a later record without a fresh endSection stores 0 rather than
            // an old length.
            beginMs = 0;
            songVideoBeans.add(songVideoBean);
            songListBean.setSongVideoBeans(songVideoBeans);
            songListBeans.add(songListBean);
            mobel1.setSongListBeans(songListBeans);
            value = GsonUtil.GsonString(mobel1);
        } else if (dataBean != null) {
            List<VideoSongsBean.SongListBean> songListBeans = mSongVideoBean.getSongListBeans();
            VideoSongsBean.SongListBean currentSongListBean = getSongListBean(songListBeans);
            if (currentSongListBean == null || (currentSongListBean != null && currentSongListBean.getSongVideoBeans().size() == 0)) { //当前曲目尚无录制记录
                VideoSongsBean.SongListBean songListBean = new VideoSongsBean.SongListBean();
                MusicsBean musicsBean = musics.get(contentCount);
                songListBean.setId(musicsBean.getId());
                songListBean.setSongName("曲目" + NumberToChineseUtil.intToChinese(contentCount + 1));
                songListBean.setCurrentContent(contentCount);
                List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = new ArrayList<>();
                VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
                songVideoBean.setIndex(0);
                songVideoBean.setVideoPath(filePath);
                songVideoBean.setCosPath(cosPath);
                songVideoBean.setSongName(musicsBean.getMusics());
                songVideoBean.setSong_id(musicsBean.getId());
                songVideoBean.setQuestion_id(musicsBean.getQuestion_id());
                songVideoBean.setBook_id(musicsBean.getBook_id());
                songVideoBean.setSubject_pic(musicsBean.getQuestion_pic());
                songVideoBean.setDate(TimeUtil.getTime(true, System.currentTimeMillis()));
                songVideoBean.setRecord_time(beginMs);
                beginMs = 0;
                songVideoBeans.add(songVideoBean);
                songListBean.setSongVideoBeans(songVideoBeans);
                songListBeans.add(songListBean);
            } else { //当前曲目已有录制记录，替换旧视频
                VideoSongsBean.SongListBean.SongVideoBean songVideoBean = new VideoSongsBean.SongListBean.SongVideoBean();
                // Reads the last entry; with a one-entry list, as this method builds, it is the
                // same element that position 0 replaces below.
                VideoSongsBean.SongListBean.SongVideoBean videoSongsBean = currentSongListBean.getSongVideoBeans().get(currentSongListBean.getSongVideoBeans().size() - 1);
                String _videoPath = videoSongsBean.getVideoPath();
                if (!TextUtils.isEmpty(_videoPath)) {
                    // The replaced take's file is deleted, so only the newest video of a slot
                    // stays on disk.
                    FileUtil.delete(_videoPath);
                }
                int index = videoSongsBean.getIndex();
                MusicsBean musicsBean = musics.get(contentCount);
                songVideoBean.setIndex(index + 1);
                songVideoBean.setVideoPath(filePath);
                songVideoBean.setCosPath(cosPath);
                songVideoBean.setSongName(musicsBean.getMusics());
                songVideoBean.setSong_id(currentSongListBean.getId());
                songVideoBean.setQuestion_id(musicsBean.getQuestion_id());
                songVideoBean.setBook_id(musicsBean.getBook_id());
                songVideoBean.setSubject_pic(musicsBean.getQuestion_pic());
                songVideoBean.setDate(TimeUtil.getTime(true, System.currentTimeMillis()));
                songVideoBean.setRecord_time(beginMs);
                beginMs = 0;
                currentSongListBean.getSongVideoBeans().set(0, songVideoBean);
            }
            value = GsonUtil.GsonString(mSongVideoBean);
        }
        return value;
    }

    /**
     * Returns the entry whose currentContent equals contentCount, the last one if several match,
     * or null when none does.
     */
    private VideoSongsBean.SongListBean getSongListBean(List<VideoSongsBean.SongListBean> songListBeans) {
        VideoSongsBean.SongListBean mSongListBean = null;
        for (VideoSongsBean.SongListBean songListBean : songListBeans) {
            if (songListBean.getCurrentContent() == contentCount) {
                mSongListBean = songListBean;
            }
        }
        return mSongListBean;
    }

    /**
     * 根据当前的时间创建一个新的文件名
     *
     * @return 文件名
     */
    private String getNewFileName() {
        // The name is milliseconds, then @, then for an exam the exam id, user exam number, ID
        // card and recordSongs with the one-based slot, or for a mock run the user id,
        // _mockRecordSongs_ and the slot. storageData keeps only the part after the first @ as the
        // upload path.
        String _exam_id = "";
        if (dataBean != null) {
            _exam_id = dataBean.getExam_id();
        }
        return System.currentTimeMillis() + "@" + (isExam ? (_exam_id + "_" + SampleApplicationLike.getUserExamNo() + "_" + SampleApplicationLike.getIdCard() + "_recordSongs" + (contentCount + 1)) : (SampleApplicationLike.getUser_Id() + "_mockRecordSongs_" + (contentCount + 1)));
    }


    /**
     * Merges a saved video into the record stored under this run's key: the exam number as a long
     * (1 when empty) for exams, or 2 for mock runs. The record is read, getVideoRecordBean builds
     * the new JSON, and the row is updated when a record was parsed or inserted otherwise. The
     * connection is closed afterwards.
     */
    public void storageData(String paths, String cosPath) {
        long user_exam_no_long = 2;
        if (isExam) {
            user_exam_no_long = !TextUtils.isEmpty(user_exam_no) ? Long.parseLong(user_exam_no) : 1;
        }
        H5StorageBean h5StorageBean_byid = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(user_exam_no_long);
        String user_exam_value = "";
        if (h5StorageBean_byid != null) {
            user_exam_value = h5StorageBean_byid.getValue();
        }
        VideoSongsBean mSongVideoBean = GsonUtil.GsonToBean(user_exam_value, VideoSongsBean.class);
        // For 123@42_mockRecordSongs_2 this keeps 42_mockRecordSongs_2; with no @, indexOf gives
        // -1 and the whole name is kept.
        cosPath = cosPath.substring(cosPath.indexOf("@") + 1, cosPath.length());
        user_exam_value = getVideoRecordBean(paths, cosPath, mSongVideoBean);
        Log.e(TAG, user_exam_value);
        if (mSongVideoBean != null) {
            H5StorageDaoUtil.getInstance(this).updateH5StorageBean(new H5StorageBean(user_exam_no_long, user_exam_value));
        } else {
            H5StorageDaoUtil.getInstance(this).insertH5StorageBean(new H5StorageBean(user_exam_no_long, user_exam_value));
        }
        closeDB();
    }

    /**
     * Reads the stored value for a key, keeping the initial empty value when no row exists or the
     * query throws; the connection is closed after every read.
     */
    public String localDAO(long id) {
        String value = "";
        try {
            H5StorageBean h5StorageBean_byid = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(id);
            if (h5StorageBean_byid != null) {
                value = h5StorageBean_byid.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDB();
        return value;
    }

    public void closeDB() {
        // localDAO and storageData call this after each access, so every read or write opens its
        // own connection.
        DaoManager mManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (mManager != null) {
            mManager.closeConnection();
        }
    }


    /**
     * Runs one second after a frame was saved. The captured file's path becomes the head icon
     * path; during an exam with exam data loaded the image is uploaded as the user id followed by
     * _face.jpg, otherwise certification is granted directly.
     */
    public void cutVideo() {
        try {
            //设置照片
            Uri uri = Uri.fromFile(new File(Config.CAPTURED_FRAME_FILE_PATH));
            SampleApplicationLike.setHearIconUrl(uri.getPath());
            if (dataBean != null && isExam) {
                String cosFileName = SampleApplicationLike.getUser_Id() + "_face.jpg";
                uploadPicToServicer(uri.getPath(), cosFileName);
            } else {
                //跳过人脸识别
                myHandler.sendEmptyMessage(CERTIFIED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the face image with the temporary credentials from MyConstant. On success the
     * returned object key is kept in loadPicoUrl and updatePicInfo asks the server to compare
     * faces; on failure the confirm button returns with a retry message posted to the UI thread.
     */
    private void uploadPicToServicer(String path, String cosFileName) {
        try {
            TransferManagerTest transferManagerDome = new TransferManagerTest(this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
            transferManagerDome.upload(path, cosFileName); //上传图片
            transferManagerDome.setCosXmlTransferListener(new CosXmlTransferListener() {
                @Override
                public void onSuccess(String bucket, String object) {
                    Log.i("uploadPic", "图片上传成功");
                    loadPicoUrl = object;
                    updatePicInfo();
                }

                @Override
                public void onFail(String error) {
                    Log.i("uploadPic", "图片上传失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvConfirm.setVisibility(View.VISIBLE);
                            Toasty.info(VideoRecordActivity.this, "人脸识别失败，请重试", Toasty.LENGTH_SHORT, true).show();
                        }
                    });
                }

                @Override
                public void onProgress(long progress, long max) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updatePicInfo() {
        // vtype is 3 for exam code 39, 2 for any other exam and 1 for a mock run.
        int vtype = 1;
        if (isExam) {
            if ("39".equals(dataBean.getSpecial_code())) {
                vtype = 3;
            } else {
                vtype = 2;
            }
        } else {
            vtype = 1;
        }
        // Certification (CERTIFIED) follows only when the response succeeds and its compareface
        // flag is set; every other outcome brings the confirm button back with a retry message.
        OkGo.<String>get("https://api.example/v1/student/setPhoto")
                .tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("idCard", dataBean.getIdcard())
                .params("exam_id", dataBean.getExam_id())
                .params("photo", loadPicoUrl)
                .params("vtype", vtype)
                .params("member_id", SampleApplicationLike.getUser_Id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, "图片保存成功");
                        UpdatePictureBean updatePictureBean = GsonUtil.GsonToBean(response.body(), UpdatePictureBean.class);
                        if (updatePictureBean != null && updatePictureBean.isSuccess()) {
                            if (updatePictureBean.getData() != null && updatePictureBean.getData().isCompareface()) {
                                //认证成功
                                myHandler.sendEmptyMessage(CERTIFIED);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvConfirm.setVisibility(View.VISIBLE);
                                        tvAutoTip.setVisibility(View.GONE);
                                        Toasty.info(VideoRecordActivity.this, "人脸识别失败，请重试", Toasty.LENGTH_SHORT, true).show();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvConfirm.setVisibility(View.VISIBLE);
                                    tvAutoTip.setVisibility(View.GONE);
                                    Toasty.info(VideoRecordActivity.this, "人脸识别失败，请重试", Toasty.LENGTH_SHORT, true).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i(TAG, "人脸识别失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tvConfirm.setVisibility(View.VISIBLE);
                                Toasty.info(VideoRecordActivity.this, "人脸识别失败，请重试", Toasty.LENGTH_SHORT, true).show();
                            }
                        });
                    }
                });
    }

    public void onComplete(View view) {
        // Works only while a section is open. The section is ended first, then a dialog asks
        // whether to continue or finish: continuing saves with enterType 0 so the screen returns
        // to item selection, finishing saves with enterType 2 so it opens the video list. If the
        // recorder refuses to end the section, the user is asked to press again.
        if (!isBeginSection) {
            return;
        }
        if (endSection()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("继续录制其他曲目？还是完成考级上传或预览视呢？");
            builder.setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (mShortVideoRecorder != null) {
                            enterType = 0;
                            mShortVideoRecorder.concatSections(VideoRecordActivity.this);
                            getProgressDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setPositiveButton("完成录制", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mShortVideoRecorder != null) {
                        enterType = 2;
                        mShortVideoRecorder.concatSections(VideoRecordActivity.this);
                        getProgressDialog();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            showToast("再按一次完成按钮");
        }
    }

    public void onScanList(View view) {
        // Blocked while recording, and also while the lead-in is 0 or above; it drops to -1 only
        // one tick after a lead-in has finished, so the list opens only after a section has been
        // started at least once. Leaving through jumpVideoList stops the timer.
        if (isBeginSection) {
            showToast("正在录像中，不能打开视频列表");
        } else {
            if (preparation_time1 >= 0) {
                return;
            }
            enterType = 2;
            jumpVideoList();
        }
    }

    /**
     * Loads the books for the special id and level and picks one: the fixed nochange_bookid when
     * isBookNoChange is set, otherwise one at random from the list, and hands it to
     * getBookQuestion. An empty list draws nothing.
     */
    public void getBookList(int special_id) {
        //获取收藏夹
        BookManager.getInstance().getBookBean(special_id, String.valueOf(level_num), new com.music.xxzy.db.books.Callback() {
            @Override
            public void getAllBooks(BookAllDataBean bookAllDataBean) {
                if (bookAllDataBean != null) {
                    List<TeachingMBean.DataBean> allBooks = bookAllDataBean.getTeachingMBean().getData();
                    if (isBookNoChange) {
                        for (TeachingMBean.DataBean dataBean : allBooks) {
                            if (dataBean.getId() == nochange_bookid) {
                                getBookQuestion(dataBean.getId(), String.valueOf(level_num));
                            }
                        }
                    } else {
                        if (allBooks != null && allBooks.size() > 0) {
                            Random rand = new Random();
                            int getBookId_num = rand.nextInt(allBooks.size()); //随机选出一个收藏夹
                            TeachingMBean.DataBean dataBean = allBooks.get(getBookId_num);
                            //获取题目
                            getBookQuestion(dataBean.getId(), String.valueOf(level_num));
                        }
                    }
                }
            }
        });
    }

    /**
     * Draws the item for the current slot from the chosen book: the first data entry, the question
     * at index contentCount, a random piece from its music list and, when pictures exist, a random
     * picture. The lookup uses the special_id field; book_id only picks the questions. The slot in
     * musics then gets title and piece, ids and picture, is hidden when special, and step 3
     * follows so the next confirm starts recording.
     */
    public void getBookQuestion(int book_id, String special_question_level) {
        //获取收藏夹
        BookManager.getInstance().getBookBean(Integer.valueOf(special_id), special_question_level, new com.music.xxzy.db.books.Callback() {
            @Override
            public void getAllBooks(BookAllDataBean bookAllDataBean) {
                if (bookAllDataBean == null) {
                    return;
                }
                QuestionsBean questionsBean = bookAllDataBean.getQuestionsBean().get(book_id);
                List<QuestionsBean.DataBean> allQuestion = questionsBean.getData();
                String musicName = "";
                String question_title = "";
                int question_id = 0;
                if (allQuestion != null) {
                    QuestionsBean.DataBean questionDataBean = allQuestion.get(0);
                    if (questionDataBean != null && questionDataBean.getQuestion() != null) {
                        if (questionDataBean.getQuestion().get(contentCount) != null) {
                            QuestionsBean.DataBean.QuestionBean questionBean = questionDataBean.getQuestion().get(contentCount);
                            question_title = questionBean.getQuestion_title();
                            question_id = questionBean.getQuestion_id();
                            if (questionBean.getMusics() != null && questionBean.getMusics().size() > 0) {
                                Random rand = new Random();
                                int getMusicId_num = rand.nextInt(questionBean.getMusics().size()); //随机选出一首曲目
                                QuestionsBean.DataBean.QuestionBean.MusicsBean musicsBean = questionBean.getMusics().get(getMusicId_num);
                                musicName = musicsBean.getMusic_name();
                                int book_content_id = musicsBean.getMusic_id();
                                String question_pic = "";
                                if (questionBean.getPics() != null && questionBean.getPics().size() > 0) {
                                    int getQuestionId_num = rand.nextInt(questionBean.getPics().size()); //随机选出一张题目图片
                                    question_pic = questionBean.getPics().get(getQuestionId_num);
                                }
                                MusicsBean musics_mysec = musics.get(contentCount);
                                // Stored as title, colon, newline, piece; hidden slots later
                                // display only the first line, the title.
                                musics_mysec.setMusics(question_title + ":\n" + musicName);
                                musics_mysec.setBook_id(book_id);
                                musics_mysec.setQuestion_id(question_id);
                                musics_mysec.setQuestion_pic(question_pic);
                                musics_mysec.setId(book_content_id);
                                musics_mysec.setHideMusic(isSpecialSong);
                                musics_mysec.setClickMusic(true);
                                musics.set(contentCount, musics_mysec);
                                setSongStatus(contentCount);//设置显示
                                controlStatus = 3;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Captures one preview frame and continues the face check. When the stored credential expiry
     * is before now, new credentials are fetched first; otherwise CUT_VIDEO uploads after one
     * second.
     */
    public void onCaptureFrame() {
        mShortVideoRecorder.captureFrame(new PLCaptureFrameListener() {
            @Override
            public void onFrameCaptured(PLVideoFrame capturedFrame) {
                if (capturedFrame == null) {
                    Log.e(TAG, "capture frame failed");
                    return;
                }
                Log.i(TAG, "captured frame width: " + capturedFrame.getWidth() + " height: " + capturedFrame.getHeight() + " timestamp: " + capturedFrame.getTimestampMs());
                //获取照片路径
                try {
                    // The JPEG at quality 100 overwrites the previous capture at the same fixed
                    // path, which cutVideo reads later.
                    FileOutputStream fos = new FileOutputStream(Config.CAPTURED_FRAME_FILE_PATH);
                    Bitmap bmp = capturedFrame.toBitmap();
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    // currentTimeMillis() / 1000 turns milliseconds into seconds to match the
                    // stored expiry.
                    if (MyConstant.expiredTime < System.currentTimeMillis() / 1000) {
                        getUploadInfo();
                    } else {
                        myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void recordAgain() {
        // Asks before discarding the current take. On confirm the open section is ended and, one
        // second later, RESTART_SECTION deletes all sections and rewinds the lead-in; if the
        // section cannot be ended the dialog stays open.
        if (!isBeginSection) {
            return;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("是否重新录制");
            builder.setMessage("注意：\"重新录制\"将清除本次录像，并重新录制新视频");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (endSection()) {
                        myHandler.sendEmptyMessageDelayed(RESTART_SECTION, 1000);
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

    private void showToast(String s) {
        // Shows a message in the on-screen label instead of a system toast. Each call cancels the
        // pending hide and schedules a new one 1000 ms later, so the label disappears one second
        // after the last message.
        try {
            if (tvToast.getVisibility() == View.GONE) {
                tvToast.setVisibility(View.VISIBLE);
            }
            tvToast.setText(s);
            myHandler.removeMessages(HIDE_TOAST);
            myHandler.sendEmptyMessageDelayed(HIDE_TOAST, HIDE_TOAST_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideToast() {
        try {
            if (tvToast.getVisibility() == View.VISIBLE) {
                tvToast.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void certifiedUi() {
        // Leaves the face-check step: hides the guide figure and typing tip, sets step 1 so the
        // next confirm lays out the slots, shows the camera-switch button only when is_switch is
        // 1, and loads the calibration image taken from the exam data.
        ivMenIcon.setVisibility(View.GONE);
        tvAutoTip.setVisibility(View.GONE);
        showToast("人脸识别认证通过");
        tvConfirm.setText("已就位去选择曲目");
        tvCenterTip.setText("正在校位");
        controlStatus = 1;
        tvConfirm.setVisibility(View.VISIBLE);
        if (dataBean != null && dataBean.getIs_switch() == 1) {
            tvChangePosition.setVisibility(View.VISIBLE);
        } else {
            tvChangePosition.setVisibility(View.GONE);
        }
        ivPlayPic.setVisibility(View.VISIBLE);
        setImageUrl(ivPlayPic, imgUrl);
    }


    /**
     * Dispatches each message code to an activity method on the main thread. It reaches the
     * activity through a WeakReference and skips the call when the activity has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoRecordActivity> reference;

        public MyHandler(VideoRecordActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIEW_STATUS:
                    VideoRecordActivity activity = reference.get();
                    if (activity != null) {
                        activity.viewStatus();
                    }
                    break;
                case START_CARRERA:
                    VideoRecordActivity activity2 = reference.get();
                    if (activity2 != null) {
                        activity2.onCaptureFrame();
                    }
                    break;
                case HIDE_TOAST:
                    VideoRecordActivity activity3 = reference.get();
                    if (activity3 != null) {
                        activity3.hideToast();
                    }
                    break;
                case RESTART_SECTION:
                    VideoRecordActivity activity4 = reference.get();
                    if (activity4 != null) {
                        activity4.reStartSection();
                    }
                    break;
                case RELEASE_MEDIA:
                    VideoRecordActivity activity5 = reference.get();
                    if (activity5 != null) {
                        activity5.releaseMediaPlayer();
                    }
                    break;
                case HIDE_DIALOG:
                    VideoRecordActivity activity6 = reference.get();
                    if (activity6 != null) {
                        activity6.hideProgressDialog();
                    }
                    break;
                case CUT_VIDEO:
                    VideoRecordActivity activity7 = reference.get();
                    if (activity7 != null) {
                        activity7.cutVideo();
                    }
                    break;
                case CERTIFIED:
                    VideoRecordActivity activity8 = reference.get();
                    if (activity8 != null) {
                        activity8.certifiedUi();
                    }
                    break;
                case RECORD_AGAIN:
                    VideoRecordActivity activity9 = reference.get();
                    if (activity9 != null) {
                        activity9.recordAgain();
                    }
                    break;
                case SHOW_LOAD_ERROR:
                    VideoRecordActivity activity10 = reference.get();
                    if (activity10 != null) {
                        activity10.showLoadError();
                    }
                    break;
                case RESTART_SELECT_SONG:
                    VideoRecordActivity activity11 = reference.get();
                    if (activity11 != null) {
                        // Only the slot is passed; the empty names and -1 ids make
                        // restartselectSong keep whatever item the slot already holds.
                        activity11.restartselectSong(msg.arg1, "", "", -1, -1, -1, "", false);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }

    private int geVideoedFrequency(int contentCount) {
        // Counts the stored videos for a slot, reading the record under the same key as
        // storageData; 0 when the slot has no entry or anything fails.
        try {
            String value = "";
            if (isExam) {
                long user_exam_no_long = !TextUtils.isEmpty(user_exam_no) ? Long.parseLong(user_exam_no) : 1;
                value = localDAO(user_exam_no_long);
            } else {
                value = localDAO(2);
            }
            VideoSongsBean mSongVideoBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
            if (mSongVideoBean != null && mSongVideoBean.getSongListBeans() != null) {
                List<VideoSongsBean.SongListBean> songListBeans = mSongVideoBean.getSongListBeans();
                for (VideoSongsBean.SongListBean songListBean : songListBeans) {
                    if (songListBean.getCurrentContent() == contentCount) {
                        if (songListBean.getSongVideoBeans() != null) {
                            return songListBean.getSongVideoBeans().size();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void reValueMusics() {
        // Copies the sent flag from each stored slot entry onto the matching element of musics, so
        // slots sent from another screen show as done; it only ever sets the flag, never clears
        // it.
        try {
            String value = "";
            if (isExam) {
                long user_exam_no_long = !TextUtils.isEmpty(user_exam_no) ? Long.parseLong(user_exam_no) : 1;
                value = localDAO(user_exam_no_long);
            } else {
                value = localDAO(2);
            }
            VideoSongsBean mSongVideoBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
            if (mSongVideoBean != null && mSongVideoBean.getSongListBeans() != null) {
                List<VideoSongsBean.SongListBean> songListBeans = mSongVideoBean.getSongListBeans();
                for (VideoSongsBean.SongListBean songListBean : songListBeans) {
                    if (songListBean.isSend()) {
                        MusicsBean musicsBean = musics.get(songListBean.getCurrentContent());
                        musicsBean.setSend(true);
                        musics.set(songListBean.getCurrentContent(), musicsBean);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRecorded() {
        // True when a stored record under this run's key parses and has a slot list;
        // restartselectSong uses it to show the list button and hide the left tip.
        try {
            String value = "";
            if (isExam) {
                long user_exam_no_long = !TextUtils.isEmpty(user_exam_no) ? Long.parseLong(user_exam_no) : 1;
                value = localDAO(user_exam_no_long);
            } else {
                value = localDAO(2);
            }
            VideoSongsBean mSongVideoBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
            if (mSongVideoBean != null && mSongVideoBean.getSongListBeans() != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean isExistFile(String path) {
        // True only when the file exists and the row under key 1 holds a non-empty value; any
        // exception counts as false.
        boolean isExist = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!TextUtils.isEmpty(localDAO(1))) {
                    isExist = true;
                }
            }
        } catch (Exception e) {
        }
        return isExist;
    }


    @Override
    public Resources getResources() {
        // Re-applies screen adaptation on every resource lookup, scaling density to a 960 dp
        // design size.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);//如果没有自定义需求用这个方法
        return super.getResources();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles results for request 106 by result code; a null intent is ignored. 200 restarts
        // the timer, copies sent flags from storage and reopens the returned slot. 210 carries an
        // item choice: a selection is written into the slot, otherwise the step returns to 3 or 2
        // by whether the slot already holds a chosen item. 211 fixes the book and only then
        // fetches the exam data.
        if (requestCode == 106 && data != null) {
            if (resultCode == 200) {
                int contentCount = data.getIntExtra("contentCount", 0);
                startTimer();
                reValueMusics();
                restartselectSong(contentCount, "", "", -1, -1, -1, "", false);
            } else if (resultCode == 210) {
                boolean isSelected = data.getBooleanExtra("isSelected", false);
                int contentCount = data.getIntExtra("contentCount", 0);
                if (isSelected) {
                    String questionName = data.getStringExtra("questionName");
                    String musicName = data.getStringExtra("musicName");
                    String question_pic = data.getStringExtra("question_pic");
                    boolean isSpecialSong = data.getBooleanExtra("isSpecialSong", false);
                    int musicId = data.getIntExtra("musicId", -1);
                    int question_id = data.getIntExtra("question_id", -1);
                    int book_id = data.getIntExtra("book_id", -1);
                    restartselectSong(contentCount, questionName, musicName, musicId, question_id, book_id, question_pic, isSpecialSong);
                } else {
                    if (musics.get(contentCount).isClickMusic()) {
                        controlStatus = 3;
                    } else {
                        controlStatus = 2;
                    }
                }
            } else if (resultCode == 211) {
                boolean isSelected = data.getBooleanExtra("isSelected", false);
                int contentCount = data.getIntExtra("contentCount", 0);
                if (isSelected) {
                    String questionName = data.getStringExtra("questionName");
                    String question_pic = data.getStringExtra("question_pic");
                    boolean isSpecialSong = data.getBooleanExtra("isSpecialSong", false);
                    int question_id = data.getIntExtra("question_id", -1);
                    int book_id = data.getIntExtra("book_id", -1);
                    // Kept so the exam data request and later draws use only this book.
                    nochange_bookid = book_id;
                    //调用接口
                    getVideoRecordInfo(special_code, special_id);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /*按了重新选择曲目*/
    public void restartselectSong(int contentCount, String questionName, String musicName, int musicId, int questionId, int bookId, String question_pic, boolean isSpecialSong) {
        // Returns the screen to item selection for one slot. An unselected slot receiving a name
        // gets question, piece, ids and picture, step 3 and the change button; without a name it
        // keeps its item and the step becomes 3 or 2. A slot already selected goes to step 3. The
        // rest of the UI is reset, the slots redrawn, contentCount set and only that slot marked.
        try {
            MusicsBean musicsBean = musics.get(contentCount);
            if (!musicsBean.isSelected()) {
                if (!TextUtils.isEmpty(musicName)) {
                    // Same title, colon, newline, piece shape that getBookQuestion writes, so
                    // hidden slots show only the title.
                    musicsBean.setMusics(questionName + ":\n" + musicName);
                    musicsBean.setQuestion_pic(question_pic);
                    musicsBean.setId(musicId);
                    musicsBean.setQuestion_id(questionId);
                    musicsBean.setBook_id(bookId);
                    musicsBean.setHideMusic(isSpecialSong);
                    musicsBean.setClickMusic(true);
                    musics.set(contentCount, musicsBean);
                    controlStatus = 3;
                    tv_change_music.setVisibility(View.VISIBLE);
                } else {
                    if (musicsBean.isClickMusic()) {
                        controlStatus = 3;
                    } else {
                        controlStatus = 2;
                    }
                }
            } else {
                controlStatus = 3;
                tv_change_music.setVisibility(View.GONE);
            }
            tvComplete.setVisibility(View.GONE);
            if (tvSpecialSongTimer.getVisibility() == View.GONE) {
                tvSpecialSongTimer.setVisibility(View.VISIBLE);
            }
            if (tv_scan_list.getVisibility() == View.GONE && isRecorded()) {
                tv_scan_list.setVisibility(View.VISIBLE);
            }
            if (tvSongsTimer.getVisibility() == View.VISIBLE) {
                tvSongsTimer.setVisibility(View.GONE);
            }
            if (tv_left_tip.getVisibility() == View.VISIBLE && isRecorded()) {
                tv_left_tip.setVisibility(View.GONE);
            }
            if (ivSightReading.getVisibility() == View.VISIBLE) {
                ivSightReading.setVisibility(View.GONE);
            }
            if (tvToast.getVisibility() == View.VISIBLE) {
                tvToast.setVisibility(View.GONE);
            }
            // initView blanks and hides the check marks before the chosen slot is marked again
            // below.
            initView();
            showSongLayout(musics);
            setSongStatus(contentCount);
            tvConfirm.setBackgroundResource(musicsBean.isSend() ? R.drawable.tv_special_confirm_bg : R.drawable.tv_confirm_bg);
            // Assigned only now, after setSongStatus used the parameter, so changeRecordBtn below
            // sees the new slot as current.
            this.contentCount = contentCount;
            for (int i = 0; i < dataBean.getBtn_texts().size(); i++) {
                if (i == contentCount) {
                    ivChecks.get(i).setBackgroundResource(isSpecialSong && isSpecialSongOver ? R.drawable.coupon_unselect : R.drawable.dindanzhifu);
                } else {
                    ivChecks.get(i).setBackgroundResource(R.drawable.coupon_unselect);
                }
            }
            changeRecordBtn(contentCount);
            // The center tip changes only when a name arrived: title and piece, only the title for
            // a hidden item, or the button text for a draw slot.
            if (!TextUtils.isEmpty(musicName)) {
                String btnStr = dataBean.getBtn_texts().get(contentCount);
                String musicName_final = "";
                if (!ifIndexSongIsSuiji(contentCount)) {
                    if (!musicsBean.isHideMusic()) {
                        musicName_final = questionName + ":" + musicName;
                    } else {
                        musicName_final = questionName;
                    }
                } else {
                    musicName_final = btnStr;
                }
                tvCenterTip.setText(topPreText(contentCount) + musicName_final);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onChangeMusic(View view) {
        try {
            // Reopens the selector for the current slot from the change button, which appears once
            // a slot holds a chosen item.
            jumpSelectList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jumpSelectList() {
        // Refuses once the overall time is up. Otherwise it passes the current slot, special id,
        // level, special flag, the fixed book (-1 if none) and every slot's item id as a comma
        // list with a trailing comma; ids 5, 0 and 9 give 5,0,9,.
        if (preparation_time2 <= 0) {
            showToast("考试时间已结束");
            return;
        }
        try {
            String musicIds = "";
            for (int i = 0; i < musics.size(); i++) {
                MusicsBean musicsBeanData = musics.get(i);
                musicIds += (musicsBeanData.getId() + ",");
            }
            Intent intent = new Intent(VideoRecordActivity.this, SelectMusicActivity.class);
            intent.putExtra("contentCount", contentCount);
            intent.putExtra("special_id", dataBean.getSpecial_id());
            intent.putExtra("level_num", level_num);
            intent.putExtra("isSpecialSong", isSpecialSong);
            intent.putExtra("musicIds", musicIds);
            intent.putExtra("book_id", nochange_bookid);
            startActivityForResult(intent, 106);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取服务器信息
    public void getVideoRecordInfo(String special_code, String special_id) {
        // Fetches the exam data the rest of the screen reads, sending the fixed book or 0 when
        // none is fixed. On success it keeps the data, the calibration image and the overall time,
        // and appends one musics element per button text whose name starts as that text, which
        // topPreText treats as nothing chosen yet. An error leaves everything unchanged.
        int book_id = 0;
        if (nochange_bookid != -1) {
            book_id = nochange_bookid;
        }
        OkGo.<String>get("https://api.example/v1/exam/getExamData")
                .tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_id", user_exam_id)
                .params("exam_no", user_exam_no)
                .params("special_code", special_code)
                .params("exam_level", level_num.intValue())
                .params("book_id", book_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            PlayExamInfo playExamInfo = GsonUtil.GsonToBean(response.body(), PlayExamInfo.class);
                            if (playExamInfo != null && playExamInfo.isSuccess()) {
                                if (playExamInfo.getData() != null) {
                                    dataBean = playExamInfo.getData();
                                    imgUrl = dataBean.getMask_svg_url();
                                    // Minutes from the server times 60, so 20 minutes gives 1200
                                    // seconds.
                                    preparation_time2 = dataBean.getVideo_time_due() * 60;//录制总时长（秒）
                                    if (dataBean.getBtn_texts() != null && dataBean.getBtn_texts().size() > 0) {
                                        for (String btnText : dataBean.getBtn_texts()) {
                                            MusicsBean musicsBean = new MusicsBean();
                                            musicsBean.setMusics(btnText);
                                            musics.add(musicsBean);
                                        }
                                    }
                                    tvSongsTimer.setTextColor(Color.parseColor("#ffd800"));
                                    tvSongsTimer.setText("当前考生姓名:" + dataBean.getRealname() + "\n专业：" + dataBean.getSpecial_name() + "　级别：" + dataBean.getLevel_name());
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
     * 播放提示音
     */
    public void playPromptTone() {
        // Plays the prompt for the current slot from assets: music/tone plus the one-based slot
        // plus .m4a, or music/singing instead for special ids 16 and 17, so slot 0 plays
        // tone1.m4a. The player is created on demand at half volume and released when playback
        // completes, so each tone starts on a new player. A missing asset throws and is caught,
        // and nothing plays.
        try {
            String fileName = "tone";
            if (dataBean != null && (dataBean.getSpecial_id() == 16 || dataBean.getSpecial_id() == 17)) {
                fileName = "singing";
            }
            AssetFileDescriptor afd = getAssets().openFd("music/" + fileName + (contentCount + 1) + ".m4a");
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setVolume(0.5f, 0.5f);
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        releaseMediaPlayer();
                    }
                });
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The asset descriptor can be closed once setDataSource has returned with its file
            // descriptor range.
            afd.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放MediaPlayer
     */
    private void releaseMediaPlayer() {
        // Stops and releases the player and clears the field, so the next playPromptTone builds a
        // new one; RELEASE_MEDIA reaches this too.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

}
