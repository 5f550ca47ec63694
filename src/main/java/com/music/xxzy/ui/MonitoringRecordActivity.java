/*
 * Runs a supervised exam recording: it verifies the candidate's face, counts down, records one
 * long video and uploads it before opening the success screen. A tap on the confirm button
 * captures a camera frame and uploads it as a photo, and the server compares the face; a match
 * sets recordStatus to 1. The next tap starts a 1-second timer that counts preparation_time1 down
 * and then begins a recorder section. Finishing concatenates the sections, uploads the file with a
 * progress dialog and registers the video URL on the server. Recorder, upload and timer callbacks
 * reach the views through MyHandler messages, and temporary upload credentials live in MyConstant
 * and are refreshed once expiredTime has passed.
 */
package com.music.xxzy.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.hanks.htextview.typer.TyperTextView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.music.entity.MessageBean;
import com.music.entity.StsBean;
import com.music.entity.UpdatePictureBean;
import com.music.myUtils.TimeUtil;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.config.MyConstant;
import com.music.xxzy.qcloud.CosXmlTransferListener;
import com.music.xxzy.qcloud.TransferManagerTest;
import com.music.xxzy.util.Config;
import com.music.xxzy.util.FileSizeUtil;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.widget.SeekDialog;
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
import java.util.Timer;
import java.util.TimerTask;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.AutoSizeCompat;

public class MonitoringRecordActivity extends AppCompatActivity implements PLRecordStateListener, PLFocusListener, PLVideoSaveListener {
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Created in intShortVideo, which must run after the views are bound because prepare renders
     * into preview; every other method assumes it is non-null.
     */
    private PLShortVideoRecorder mShortVideoRecorder;
    @BindView(R.id.preview)
    SquareGLSurfaceView preview;
    @BindView(R.id.tv_center_tip)
    TextView tvCenterTip;

    @BindView(R.id.tv_content_info)
    TextView tvContentInfo;

    @BindView(R.id.iv_men_icon)
    ImageView ivMenIcon;

    @BindView(R.id.tv_auto_tip)
    TyperTextView tvAutoTip;

    @BindView(R.id.tv_toast)
    TextView tvToast;

    @BindView(R.id.iv_head_icon)
    ImageView ivHeadIcon;
    @BindView(R.id.tv_left_tip)
    TextView tvLeftTip;
    @BindView(R.id.tv_confirm)
    TextView tvConfirm;

    @BindView(R.id.tv_songs_timer)
    TextView tvSongsTimer;
    /**
     * Message codes for MyHandler; each one maps to a single activity method in handleMessage, so
     * a new code also needs a case there.
     */
    private static final int START_CARRERA = 0x4;
    private static final int CUT_VIDEO = 0x3;
    private static final int HIDE_TOAST_TIME = 2000;
    private static final int HIDE_TOAST = 0x5;
    private static final int RESTART_SECTION = 0x6;
    private static final int JUMP_SUCCESS_PAGER = 0x7;
    private static final int HIDE_DIALOG = 0x8;
    private static final int CERTIFIED = 0x9;
    private static final int SEND_FILE = 0xa;
    private static final int SET_DIALOG = 0xb;
    private static final int VIEW_STATUS = 0x0;
    private static final int DISSMISS_DIALOG = 0xc;

    @BindView(R.id.cl_bottom_control)
    ConstraintLayout clBottomControl;
    @BindView(R.id.tv_complete)
    TextView tvComplete;
    private ProgressDialog dialog;
    private TimerTask timerTask;
    private Timer timer;

    /**
     * Countdown seconds before recording starts, reset to 4 on each confirm tap and lowered by one
     * per timer tick, never below 0.
     */
    private int preparation_time1 = 4;
    /**
     * Created during field initialisation, so its no-argument Handler constructor binds it to the
     * thread constructing the activity, the main looper, and every posted step runs there.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Video file name built from exam_no and idCard; it names both the local output file and the
     * uploaded object under "video/".
     */
    private String configString;
    /**
     * URL returned by the face photo upload and sent to the server for comparison.
     */
    private String loadPicoUrl = "";
    private String exam_id = "";
    private String exam_no = "";
    private String idCard = "";
    private String member_id = "";
    private String student_id = "";
    private TransferManagerTest managerTest;
    private SeekDialog seekDialog;
    /**
     * Tap mode of the confirm button: 0 captures a frame for face verification, 1 starts the
     * countdown; certifiedUi sets 1 and startSection sets it back to 0.
     */
    private int recordStatus = 0;
    /**
     * True once a section has begun, so startSection returns early while recording; reset after
     * the sections are concatenated.
     */
    private boolean isStartExam = false;
    /**
     * Local path of the concatenated video, set in onSaveVideoSuccess and read by the upload and
     * by the size sent in updateVideoInfo.
     */
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_monitoring_record);
        ButterKnife.bind(this);
        // initData has to come first: intShortVideo builds configString from exam_no and idCard,
        // which are only filled here, so the reverse order yields a name like
        // "__record_monitoring.mp4".
        initData();
        intShortVideo();
        // Fetches credentials only (isFile true), so later uploads can skip the request while
        // expiredTime is still in the future.
        getUploadInfo(2,true);
    }

    /**
     * Configures camera, encoders and recording limits, then prepares the recorder on the preview
     * surface; onReady fires once it is usable.
     */
    public void intShortVideo(){
        mShortVideoRecorder = new PLShortVideoRecorder();
        mShortVideoRecorder.setRecordStateListener(this);
        // 设置预览参数
        PLCameraSetting cameraSetting = new PLCameraSetting();
        cameraSetting.setCameraId(PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_BACK);
        cameraSetting.setCameraPreviewSizeRatio(PLCameraSetting.CAMERA_PREVIEW_SIZE_RATIO.RATIO_16_9);
        // PREVIEW_SIZE_LEVEL，ENCODING_SIZE_LEVEL 设置预览和编码分辨率
        cameraSetting.setCameraPreviewSizeLevel(PLCameraSetting.CAMERA_PREVIEW_SIZE_LEVEL.PREVIEW_SIZE_LEVEL_720P);
        // 设置麦克风参数
        PLMicrophoneSetting microphoneSetting = new PLMicrophoneSetting();
        PLVideoEncodeSetting videoEncodeSetting = new PLVideoEncodeSetting(this);
        videoEncodeSetting.setEncodingSizeLevel(PLVideoEncodeSetting.VIDEO_ENCODING_SIZE_LEVEL.VIDEO_ENCODING_SIZE_LEVEL_720P_2);
        // 1024 * 1000 = 1,024,000 bits per second for video, encoded at 25 frames per second in
        // hardware.
        videoEncodeSetting.setEncodingBitrate(1024 * 1000);
        videoEncodeSetting.setEncodingFps(25);
        videoEncodeSetting.setHWCodecEnabled(true);
        PLAudioEncodeSetting audioEncodeSetting = new PLAudioEncodeSetting();
        audioEncodeSetting.setHWCodecEnabled(true);
        // 设置视频录制模式
        PLRecordSetting recordSetting = new PLRecordSetting();
        // 100 * 60 * 1000 = 6,000,000 ms, so a single recording may run up to 100 minutes.
        recordSetting.setMaxRecordDuration(100*60*1000);
        recordSetting.setRecordSpeedVariable(true);
        recordSetting.setVideoCacheDir(Config.VIDEO_STORAGE_DIR);
        // Example: exam_no "E1" and idCard "123" give "E1_123_record_monitoring.mp4", stored in
        // Config.VIDEO_STORAGE_DIR.
        configString = exam_no + "_" +idCard+"_"+"record_monitoring.mp4";
        recordSetting.setVideoFilepath(Config.VIDEO_STORAGE_DIR+configString);
        // 设置预览界面上的美颜 SDK 参数
        PLFaceBeautySetting faceBeautySetting = new PLFaceBeautySetting(1.0f, 0.5f, 0.5f);
        mShortVideoRecorder.prepare(preview, cameraSetting, microphoneSetting, videoEncodeSetting, audioEncodeSetting, faceBeautySetting,recordSetting);
    }

    /**
     * Reads the candidate record passed in the "result" extra, fills the ids used by every later
     * server call, shows the candidate's details and loads their photo.
     */
    private void initData() {

        try {
            ivMenIcon.setImageResource(R.drawable.man_carrera);
            String resultJson = getIntent().getStringExtra("result");
            String  icon = "";
            if(!TextUtils.isEmpty(resultJson)){
                // The extra is split on a literal "|" (escaped because split takes a regex). At
                // least nine fields are expected: 0 member id, 1 id card, 2 student id, 3 name, 4
                // major, 5 level, 6 exam id, 7 exam no, 8 icon. A shorter array throws at the
                // first missing index, and the catch below absorbs it. Fields assigned before that
                // index stay set. The limit -1 keeps trailing empty fields, so an empty icon still
                // leaves nine entries.
                String[] resultArray = resultJson.split("\\|", -1);
               // From here on, a missing field leaves the remaining ids at their empty defaults
               // and skips the details text and photo.
               if(resultArray!=null&&resultArray.length>0){
                   member_id = resultArray[0];
                   idCard = resultArray[1];
                   student_id = resultArray[2];
                   exam_id = resultArray[6];
                   exam_no = resultArray[7];
                   icon = resultArray[8];
                   String studentName = resultArray[3];
                   String major  = resultArray[4];
                   String level = resultArray[5];
                   // Shows name, major and level in yellow; the text is hidden when the countdown
                   // starts.
                   tvSongsTimer.setTextColor(Color.parseColor("#ffd800"));
                   tvSongsTimer.setText(String.valueOf("当前考生姓名:"+studentName+"\n专业："+major+"　级别："+level+"级"));
               }

            }
            // icon stays empty when the extra is missing or the split fails before index 8, so no
            // image request is made.
            if (!TextUtils.isEmpty(icon)) {
                Glide.with(this).load(icon).into(ivHeadIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while the activity is in front; onPause clears the flag and
        // pauses the recorder to match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.resume();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横屏同样按竖屏数值去适配
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Reapplies the global density conversion after a rotation to landscape so sizes keep
            // using the portrait values, as in getResources.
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
        if (mShortVideoRecorder != null) {
            mShortVideoRecorder.destroy();
        }
        dismissDialog();
        cancelTimer();
        // Clears every pending message, including countdown ticks and delayed toast hides, so no
        // queued step runs after destroy; the timer is cancelled first so no new tick is posted.
        if (myHandler != null) {
            myHandler.removeMessages(VIEW_STATUS);
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Called once the recorder has prepared; the focus listener is attached only now, and any
     * failure is only logged.
     */
    @Override
    public void onReady() {
        try {
            mShortVideoRecorder.setFocusListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onError(int i) {
        Log.i(TAG, "onError=" + i);
    }

    @Override
    public void onDurationTooShort() {
        // Recorder callbacks may arrive off the main thread, so the view update is posted to it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("该视频段太短了");
                Toasty.warning(MonitoringRecordActivity.this, "该视频段太短了.", Toast.LENGTH_SHORT, true).show();
            }
        });
    }

    @Override
    public void onRecordStarted() {
        // 开始录制回调
        Log.i(TAG, "record start time: " + System.currentTimeMillis());
    }

    @Override
    public void onSectionRecording(long l, long l1, int i) {
        Log.d(TAG, "sectionDurationMs: " + l + "; videoDurationMs: " + l1 + "; sectionCount: "+i);
    }

    @Override
    public void onRecordStopped() {
        // 结束录制回调
        Log.i(TAG, "record stop time: " + System.currentTimeMillis());
    }

    @Override
    public void onRecordCompleted() {

    }

    @Override
    public void onSectionIncreased(long l, long l1, int i) {

    }

    @Override
    public void onSectionDecreased(long l, long l1, int i) {

    }

    @Override
    public void onManualFocusStart(boolean b) {
    }

    @Override
    public void onManualFocusStop(boolean b) {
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

    /**
     * Drives the two-step flow: with recordStatus 0 the tap verifies the face, with 1 it starts
     * the countdown that leads to startSection.
     */
    @OnClick(R.id.tv_confirm)
    public void onRecord(View v) {

        // preparation_time1 is reset each time, so a repeated countdown again starts from 4.
        if (recordStatus == 1) {
            preparation_time1 = 4;
            startTimer();
            tvContentInfo.setVisibility(View.GONE);
            tvSongsTimer.setVisibility(View.GONE);
        } else if (recordStatus == 0) {
            //识别出人脸
            onCaptureFrame();
            // The typing animation stays visible until certifiedUi hides it; a failed check leaves
            // it showing while the toast asks for a retry.
            tvAutoTip.setVisibility(View.VISIBLE);
            tvAutoTip.animateText("人 脸 识 别 中 ...");
        }
    }

    //开始录主包
    public boolean startSection() {
        //  开始下一段录制
        if (isStartExam) {
            // Returns true without calling beginSection again while a section is active.
            return isStartExam;
        }
        try {
            // beginSection reports whether recording started; exceptions are swallowed, so
            // isStartExam stays false and the next tick tries again.
            isStartExam = mShortVideoRecorder.beginSection();
            if (isStartExam) {
                // Stopping the timer here ends the countdown; recordStatus returns to 0 and the
                // complete button appears.
                recordStatus = 0;
                tvComplete.setVisibility(View.VISIBLE);
                cancelTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isStartExam;
    }

    /**
     * Runs on the main thread for each VIEW_STATUS tick. Trace: ticks at 0, 1 and 2 s show "3秒",
     * "2秒", "1秒"; at 3 s preparation_time1 is 0 and recording begins.
     */
    public void viewStatus() {
        Log.i(TAG, "preparation_time1=" + preparation_time1 + "******");
        // The confirm button is hidden during the countdown so no second timer can be started.
        if (preparation_time1 > 0) {
            showToast(String.valueOf((preparation_time1) + "秒"));
            tvConfirm.setVisibility(View.GONE);
        } else {
            // If beginSection returned false, the timer is still running, so each later tick with
            // the count at 0 calls startSection again.
            if (!isStartExam) {
                startSection();
            }
        }

    }


    /**
     * Builds the non-cancelable saving spinner once and reuses it; it is shown while sections are
     * concatenated and hidden by HIDE_DIALOG on save success or failure.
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
     * Uploads the captured face JPEG; on success the returned URL goes to updatePicInfo, on
     * failure a retry toast is shown and recordStatus stays 0.
     */
    private void uploadPicToServicer(String filePath, String pictureName) {
        try {
            // A local instance built from the credentials now in MyConstant; it is separate from
            // the managerTest field used for the video.
            TransferManagerTest managerTest = new TransferManagerTest(this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
            managerTest.upload(filePath, pictureName);
            managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                @Override
                public void onSuccess(String path, String url) {
                    Log.i("uploadPic", "图片上传成功");
                    // Stored in a field because updatePicInfo reads it as the "photo" parameter.
                    loadPicoUrl = url;
                    updatePicInfo();
                }

                @Override
                public void onFail(String msg) {
                    Log.i("uploadPic", "图片上传失败");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasty.info(MonitoringRecordActivity.this,  "人脸识别失败，请重试", Toast.LENGTH_SHORT, true).show();
                        }
                    });
                }

                @Override
                public void onProgress(long p, long po) {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 获取上传凭证
     *
     * @param type   1 之后上传视频，其他值之后上传人脸图片
     * @param isFile true 时只更新凭证
     */
    private void getUploadInfo(int type,boolean isFile) {
        // Asks the server for temporary upload credentials, authorised with the user's token, and
        // then continues with the step chosen by type and isFile.
        OkGo.<String>get("https://app.example/v1/cos/getSts").tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                try {
                    // Copies expiry, id, key and session token into MyConstant's static fields,
                    // which later uploads read; expiredTime is compared with the current time in
                    // seconds.
                    StsBean stsBean = GsonUtil.GsonToBean(response.body(), StsBean.class);
                    if (stsBean != null) {
                        MyConstant.expiredTime = stsBean.getExpiredTime();
                        if (stsBean.getCredentials() != null) {
                            MyConstant.tmpSecretId = stsBean.getCredentials().getTmpSecretId();
                            MyConstant.tmpSecretKey = stsBean.getCredentials().getTmpSecretKey();
                            MyConstant.sessionToken = stsBean.getCredentials().getToken();
                            // A reply without credentials updates only expiredTime and neither
                            // continues nor shows a warning.
                            if(!isFile){
                                if(type==1){
                                    myHandler.sendEmptyMessage(SEND_FILE);
                                }else{
                                    // Any type other than 1 resumes the face flow by calling
                                    // cutVideo one second later.
                                    myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                                }
                            }
                        }
                    } else {
                        Toasty.warning(MonitoringRecordActivity.this, R.string.error_get_token).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.warning(MonitoringRecordActivity.this, R.string.error_get_token).show();
                }

            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Toasty.warning(MonitoringRecordActivity.this, R.string.error_get_token).show();
            }
        });
    }

    /**
     * Sends the photo URL with the candidate ids for face comparison; only a successful reply
     * whose data reports isCompareface passes verification.
     */
    public void updatePicInfo() {
        OkGo.<String>get("https://app.example/v1/student/setPhoto").tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("idCard", idCard)
                .params("exam_id", exam_id)
                .params("photo", loadPicoUrl)
                .params("member_id", member_id)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UpdatePictureBean updatePictureBean = GsonUtil.GsonToBean(response.body(), UpdatePictureBean.class);
                        // Every other outcome, a parse failure, success false, missing data or no
                        // match, shows the same retry toast.
                        if (updatePictureBean != null && updatePictureBean.isSuccess()) {
                            if (updatePictureBean.getData() != null && updatePictureBean.getData().isCompareface()) {
                                Log.i(TAG, "人脸识别成功");
                                // The record_qrcode call runs in parallel and its reply is only
                                // logged; the UI switch to recording mode happens via CERTIFIED on
                                // the main thread.
                                recordQrcode();
                                myHandler.sendEmptyMessage(CERTIFIED);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toasty.info(MonitoringRecordActivity.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT, true).show();
                                    }
                                });
                            }


                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toasty.info(MonitoringRecordActivity.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT, true).show();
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
                                Toasty.info(MonitoringRecordActivity.this, "人脸识别失败，请重试", Toast.LENGTH_SHORT, true).show();
                            }
                        });

                    }
                });
    }

    /**
     * Reports the exam, student and user ids to the server; the reply body is only logged and
     * errors are ignored.
     */
    public void recordQrcode() {
        OkGo.<String>get("https://app.example/v1/exam/record_qrcode").tag(this).headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_no", exam_no)
                .params("exam_id", exam_id)
                .params("student_id", student_id)
                .params("user_id", SampleApplicationLike.getUser_Id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });


    }


    /**
     * Uploads the concatenated video at filePath, showing SeekDialog and feeding it progress
     * through SET_DIALOG messages.
     */
    private void uploadVideoToServicer() {
        if (seekDialog == null) {
            seekDialog = new SeekDialog(this);
        }

        if (!seekDialog.isShowing()) {
            seekDialog.show();
        }
        // Built once with the MyConstant credentials current at that moment and reused for later
        // uploads.
        if (managerTest == null) {
            managerTest = new TransferManagerTest(this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
        }

        // The object name reuses configString under "video/", e.g.
        // "video/E1_123_record_monitoring.mp4".
        managerTest.upload(filePath, "video/"+configString);
        managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
            @Override
            public void onSuccess(String path, String url) {
                if (mShortVideoRecorder != null) {
                    mShortVideoRecorder.deleteAllSections();
                }
                // The dialog is dismissed before the server is told about the video;
                // JUMP_SUCCESS_PAGER follows only if addVideo succeeds.
                myHandler.sendEmptyMessage(DISSMISS_DIALOG);
                updateVideoInfo(url, filePath);

            }

            @Override
            public void onFail(String msg) {
                myHandler.sendEmptyMessage(DISSMISS_DIALOG);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasty.info(MonitoringRecordActivity.this, "视频上传失败，code=-2"+msg, Toast.LENGTH_SHORT, true).show();
                    }
                });

            }

            @Override
            public void onProgress(long p, long po) {
                // Progress is wrapped in a MessageBean and handed to the main thread, since
                // SeekDialog must be updated there.
                Message msg = new Message();
                MessageBean sdb = new MessageBean();
                sdb.setComplete(p);
                sdb.setTarget(po);
                msg.obj = sdb;
                msg.what = SET_DIALOG;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Re-shows the dialog if it was closed and prints progress as a whole percent.
     */
    private void setSeekDialog(long complete, long target) {
        if (seekDialog != null && !seekDialog.isShowing()) {
            seekDialog.show();
        }
        // Example: 512 of 2048 bytes gives 25.0 and "25%"; the int cast truncates, so 99.9 shows
        // as "99%".
        float seek = (1.0f * complete / target) * 100;
        seekDialog.showPercent(String.valueOf("监考录制视频上传进度为:" + String.format("%d%%", (int) seek)));
    }

    /**
     * Only dismisses a dialog that is showing, and any exception is logged rather than thrown.
     */
    private void dismissDialog() {
        try {
            if (seekDialog != null && seekDialog.isShowing()) {
                seekDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateVideoInfo(String videoUrl, String filePath) {
        // Registers the uploaded video URL with the exam and student ids, the file size with an
        // "M" suffix and the current time; the book, question and subject fields go as -1 or empty
        // strings.
        OkGo.<String>post("https://app.example/v1/musical/addVideo").tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_id", exam_id)
                .params("exam_no", exam_no)
                .params("student_id", student_id)
                .params("book_id", -1)
                .params("question_id", -1)
                .params("subject_id", -1)
                .params("subject_title", "")
                .params("subject_pic", "")
                .params("path", videoUrl)
                .params("size", String.valueOf(FileSizeUtil.getFileOrFilesSize(filePath, 3) + "M"))
                .params("record_time", TimeUtil.getTime(true, System.currentTimeMillis()))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.i(TAG, "视频保存成功");
                        myHandler.sendEmptyMessage(JUMP_SUCCESS_PAGER);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.i(TAG, "视频保存失败");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toasty.info(MonitoringRecordActivity.this, "视频上传失败，code=-3"+response.message(), Toast.LENGTH_SHORT, true).show();
                            }
                        });
                    }
                });

    }

    public void onComplete(View v) {
        //停止小段录制
        if (mShortVideoRecorder.endSection()) {
            // Reached only when endSection stopped the current section; the dialog cannot be
            // dismissed by back or outside taps.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("是否确定已经完成了录制并上传视频？");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Cancel resumes recording with a new section; the dialog stays open until
                        // beginSection returns true.
                        boolean result = mShortVideoRecorder.beginSection();
                        if (result) {
                            dialog.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm concatenates all sections with this activity as save listener, so
                    // onSaveVideoSuccess or onSaveVideoFailed follows, and clears isStartExam.
                    cancelTimer();
                    if (mShortVideoRecorder != null) {
                        mShortVideoRecorder.concatSections(MonitoringRecordActivity.this);
                        isStartExam = false;
                        getProgressDialog();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();

        } else {
            // When endSection fails, recording continues unchanged and only this hint is shown.
            showToast("再试一次");
        }

    }

    /**
     * Called with the concatenated file path; deleteAllSections removes the source sections, and
     * upload starts only if that succeeds and the path is non-empty.
     */
    @Override
    public void onSaveVideoSuccess(String s) {
        Log.i(TAG, "videoFilePath=" + s);
        try {
            // Hides the saving spinner through the handler because this callback may not be on the
            // main thread.
            myHandler.sendEmptyMessage(HIDE_DIALOG);
            if (!TextUtils.isEmpty(s)) {
                //每次保存成功，把之前的片段移除
                boolean result = mShortVideoRecorder.deleteAllSections();
                if (result) {
                    Log.e("fileName=", s + "*******");
                    filePath = s;

                    // expiredTime is in seconds, so the current millis are divided by 1000; with
                    // expired credentials, type 1 uploads only after new ones arrive.
                    if(MyConstant.expiredTime<System.currentTimeMillis()/1000){
                        getUploadInfo(1,false);
                    }else{
                        myHandler.sendEmptyMessage(SEND_FILE);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        // The sections are not deleted here, and isStartExam is already false from the confirm
        // step.
        myHandler.sendEmptyMessage(HIDE_DIALOG);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("保存视频失败请再录一次");
            }
        });

    }

    @Override
    public void onSaveVideoCanceled() {

    }

    /**
     * Each call creates a new Timer whose task runs on the timer's own thread, so it only changes
     * the count and posts VIEW_STATUS; delay 0 makes the first tick immediate.
     */
    private void startTimer() {

        try {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    try {
                        // Clamped at 0, so ticks after the countdown keep posting VIEW_STATUS and
                        // retry startSection.
                        preparation_time1 = preparation_time1 > 0 ? preparation_time1 - 1 : 0;
                        myHandler.sendEmptyMessage(VIEW_STATUS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            timer.schedule(timerTask, 0, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels and clears both the task and the timer; with both null, a repeated call does
     * nothing.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    /**
     * Uploads the frame saved by onCaptureFrame; CUT_VIDEO reaches it after credentials are known
     * to be current.
     */
    public void cutVideo() {
        // 从文件路径构造一个 Uri
        Uri fromFile = Uri.fromFile(new File(Config.CAPTURED_FRAME_FILE_PATH));
        // Uri.fromFile(...).getPath() gives back the plain file path, which is also stored as the
        // user's head icon.
        SampleApplicationLike.setHearIconUrl(fromFile.getPath());
        // The photo object is named from the user id, e.g. user 42 gives "42_face.jpg", so a newer
        // capture for the same user gets the same name.
        String pictureName = String.valueOf(SampleApplicationLike.getUser_Id() + "_face.jpg");
        uploadPicToServicer(fromFile.getPath(), pictureName);
    }

    /**
     * Switches the screen to recording mode after a face match: recordStatus 1 makes the next
     * confirm tap start the countdown.
     */
    private void certifiedUi() {
        recordStatus = 1;
        showToast("人脸识别认证通过请开始录制视频");
        tvContentInfo.setVisibility(View.VISIBLE);
        ivMenIcon.setVisibility(View.GONE);

        tvAutoTip.setVisibility(View.GONE);
        tvConfirm.setText("开始录制视频");
        tvCenterTip.setText("正在录制视频");
        tvConfirm.setVisibility(View.VISIBLE);


    }

    /**
     * Grabs the current preview frame, saves it as a JPEG and continues to cutVideo, fetching
     * credentials first if they have expired.
     */
    public void onCaptureFrame() {
        mShortVideoRecorder.captureFrame(new PLCaptureFrameListener() {
            @Override
            public void onFrameCaptured(PLVideoFrame capturedFrame) {
                // A failed capture only logs; the user sees no message and can tap again.
                if (capturedFrame == null) {
                    Log.e(TAG, "capture frame failed");
                    return;
                }
                Log.i(TAG, "captured frame width: " + capturedFrame.getWidth() + " height: " + capturedFrame.getHeight() + " timestamp: " + capturedFrame.getTimestampMs());
                FileOutputStream fos = null;

                try {
                    fos = new FileOutputStream(Config.CAPTURED_FRAME_FILE_PATH);
                    // Writes at quality 100, overwriting the previous capture at the same path;
                    // the stream is closed before the upload reads the file.
                    capturedFrame.toBitmap().compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();
                    if(MyConstant.expiredTime<System.currentTimeMillis()/1000){
                        getUploadInfo(0,false);
                    }else{
                        myHandler.sendEmptyMessageDelayed(CUT_VIDEO, 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows msg in the in-layout toast label; each call restarts the 2000 ms hide delay.
     */
    private void showToast(String msg) {
        if (tvToast.getVisibility() == View.GONE) {
            tvToast.setVisibility(View.VISIBLE);
        }
        tvToast.setText(msg);
        // Removing the pending hide first means, for example, calls at 0 and 1500 ms hide the
        // label at 3500 ms, not 2000 ms.
        myHandler.removeMessages(HIDE_TOAST);
        myHandler.sendEmptyMessageDelayed(HIDE_TOAST, HIDE_TOAST_TIME);
    }

    public void hideToast() {
        if (tvToast.getVisibility() == View.VISIBLE) {
            tvToast.setVisibility(View.GONE);
        }
    }


    @Override
    public Resources getResources() {
        // Every resource lookup converts density against a design size of 960, measured on the
        // width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * Closes the upload dialog, opens SubmitSuccessActivity and finishes this one, so back does
     * not return to the recording screen.
     */
    private void jumpSuccessPager() {
        try {
            if (seekDialog != null) {
                seekDialog.dismiss();
            }
            Intent intent = new Intent();
            intent.setClass(MonitoringRecordActivity.this, SubmitSuccessActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; each
     * case skips its work once the activity is collected.
     */
    private static class MyHandler extends Handler {

        private WeakReference<MonitoringRecordActivity> reference;

        public MyHandler(MonitoringRecordActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // Each case runs one activity method on the main thread, for the timer, recorder and
            // network callbacks that post here.
            switch (msg.what) {
                case START_CARRERA:
                    MonitoringRecordActivity recordActivity = reference.get();
                    if (recordActivity != null) {
                        recordActivity.onCaptureFrame();
                    }
                    break;

                case CUT_VIDEO:
                    MonitoringRecordActivity cutVideoActivity =
                            reference.get();
                    if (cutVideoActivity != null) {
                        cutVideoActivity.cutVideo();
                    }
                    break;

                case HIDE_TOAST:
                    MonitoringRecordActivity hideToastActivity =
                            reference.get();
                    if (hideToastActivity != null) {
                        hideToastActivity.hideToast();
                    }
                    break;

                case RESTART_SECTION:
                    MonitoringRecordActivity restartSectionActivity =
                            reference.get();
                    if (restartSectionActivity != null) {
                        restartSectionActivity.startSection();
                    }
                    break;

                case JUMP_SUCCESS_PAGER:
                    MonitoringRecordActivity jumpActivity =
                            reference.get();
                    if (jumpActivity != null) {
                        jumpActivity.jumpSuccessPager();
                    }
                    break;

                case HIDE_DIALOG:
                    MonitoringRecordActivity hideDialogActivity =
                            reference.get();
                    if (hideDialogActivity != null) {
                        hideDialogActivity.hideProgressDialog();
                    }
                    break;

                case CERTIFIED:
                    MonitoringRecordActivity certifiedActivity =
                            reference.get();
                    if (certifiedActivity != null) {
                        certifiedActivity.certifiedUi();
                    }
                    break;

                case SEND_FILE:
                    MonitoringRecordActivity sendFileActivity =
                            reference.get();
                    if (sendFileActivity != null) {
                        sendFileActivity.uploadVideoToServicer();
                    }
                    break;

                case SET_DIALOG:
                    MonitoringRecordActivity setDialogActivity =
                            reference.get();
                    // The cast expects the MessageBean built in the video upload's onProgress; a
                    // missing one is ignored.
                    MessageBean setDialog =
                            (MessageBean) msg.obj;
                    if (setDialogActivity != null && setDialog != null) {
                        setDialogActivity.setSeekDialog(setDialog.getComplete(), setDialog.getTarget());
                    }
                    break;

                case DISSMISS_DIALOG:
                    MonitoringRecordActivity dissMissActivity =
                            reference.get();
                    if (dissMissActivity != null) {
                        dissMissActivity.dismissDialog();
                    }
                    break;
                case VIEW_STATUS:
                    MonitoringRecordActivity viewStatuActivity =
                            reference.get();
                    if (viewStatuActivity != null) {
                        viewStatuActivity.viewStatus();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    }


}
