/*
 * Shows the locally stored recorded takes of an exam as a sectioned list, with one header per song
 * and at most one take row under it, and lets the user play, select, delete or upload those takes.
 * onCreate reads the intent extras, loads the JSON saved under a numeric row id through
 * H5StorageDaoUtil into videoSongsBean, builds the adapter rows from it, and requests temporary
 * cloud storage credentials into MyConstant. An upload has two steps: TransferManagerTest sends
 * the file to cloud storage, then updateVideoInfo posts the resulting URL to the server, after
 * which deleteData prunes the song's other takes and may offer to end the exam through finishExam.
 * videoSongsBean is the shared in-memory model, and deletions, upload results and post-upload
 * pruning are written back to the database through storageData. FHandler, created together with
 * the activity, carries upload progress and dialog dismissal from the transfer callbacks to the
 * dialog.
 */
package com.music.xxzy.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.music.entity.AddVideoBean;
import com.music.entity.ExamCourseSection;
import com.music.entity.ExamEndBean;
import com.music.entity.MessageBean;
import com.music.entity.StsBean;
import com.music.entity.VideoSongsBean;
import com.music.myUtils.DensityUtils;
import com.music.xxzy.MainActivity;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.adapter.ExamCourseAdapter;
import com.music.xxzy.config.MyConstant;
import com.music.xxzy.db.DaoManager;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.qcloud.CosXmlTransferListener;
import com.music.xxzy.qcloud.TransferManagerTest;
import com.music.xxzy.util.FileSizeUtil;
import com.music.xxzy.util.FileUtil;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.widget.SeekDialog;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

/**
 * Implements the adapter's child-click callback, so onItemChildClick receives the clicks of every
 * widget inside a row and tells them apart by the view's class.
 */
public class VideoListPagerActivity_bak extends AppCompatActivity implements BaseQuickAdapter.OnItemChildClickListener{
    private static final String TAG = "VideoListPagerActivity";
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    /**
     * Receives the URL from the success callback of uploadPicToServicer.
     */
    private String loadPicoUrl = "";
    /**
     * Built in the constructor, so it is bound to the looper of the thread that constructs the
     * activity; upload callbacks send messages to it instead of calling the dialog methods
     * themselves.
     */
    private FHandler fHandler;
    /**
     * Message codes that FHandler.handleMessage switches on.
     */
    private static final int JUMP_SUCCESS_PAGER = 1;
    private static final int DISMISS_DIALOG = 2;
    private static final int SEND_FILE = 3;
    private static final int SET_DIALOG = 4;
    private static final int SHOW_DIALOG = 5;
    /**
     * Holds the flattened rows: one header section per song followed by at most one take section.
     * The click handlers edit its data list directly and then refresh it with
     * notifyDataSetChanged.
     */
    private ExamCourseAdapter examCourseAdapter;
    /**
     * True for a real exam. False selects practice mode, which always uses stored row 2 and
     * refuses both uploading and ending the exam.
     */
    private boolean isExam;
    /**
     * Comes in through the intent and is handed back unchanged in the result intent, with code
     * 200, whenever the screen closes to continue recording.
     */
    private int contentCount;//1:记录上次录制的视频集合的长度
    /**
     * Parsed from the stored JSON in initData; initView accepts a null value here and then builds
     * an empty list.
     */
    private VideoSongsBean videoSongsBean;
    /**
     * Set to an empty list in the constructor; inside onItemChildClick the same name refers to a
     * local list, not to this field.
     */
    private List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans;
    /**
     * Primary key of the stored JSON row: the parsed exam_no for an exam, 1 for an exam without a
     * number, and 2 for practice. storageData computes the same key again instead of reading this
     * field.
     */
    private long insertId;
    /**
     * The raw JSON loaded in initData; deleteData() passes it along with insertId when it deletes
     * the row.
     */
    private String value;
    /**
     * When true, back navigation opens MainActivity instead of returning a result. It starts from
     * the intent extra and is set in deleteVideoData once the required number of songs have been
     * sent.
     */
    private boolean record_end;
    /**
     * Parsed with Long.parseLong in initData and storageData, so a value that is not a number
     * throws NumberFormatException there.
     */
    private String exam_no;
    /**
     * Required number of sent songs. With the default of 0, deleteVideoData compares the sent
     * count against the number of stored songs instead.
     */
    private int music_num;
    /**
     * Created on the first file upload with the credentials that MyConstant holds at that moment,
     * and reused afterwards; onPause, onResume and onDestroy act on its current task.
     */
    private TransferManagerTest managerTest;
    /**
     * Progress dialog for video uploads. It is created on the first upload, and its text is
     * updated through SET_DIALOG messages.
     */
    private SeekDialog seekDialog;

    /**
     * Runs before onCreate, so the handler and the defaults exist before any lifecycle callback or
     * click can use them.
     */
    public VideoListPagerActivity_bak() {
        super();
        fHandler = new FHandler(this);
        songVideoBeans = new ArrayList<>();
        insertId = 0L;
        value = "";
        exam_no = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_pager);
        ButterKnife.bind(this);
        initData();
        getUploadInfo();
    }

    /**
     * Fetches temporary storage credentials with the user token and keeps them in MyConstant's
     * static fields for TransferManagerTest. A null parse result, a parse exception and a
     * transport error all show the same token-error toast.
     */
    private void getUploadInfo() {
        OkGo.<String>get("https://app.example/v1/cos/getSts")
                .tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            StsBean stsBean = GsonUtil.GsonToBean(response.body(), StsBean.class);
                            if (stsBean != null) {
                                //保存临时密钥信息等
                                MyConstant.expiredTime = stsBean.getExpiredTime();
                                // Credentials are overwritten only when the response contains
                                // them; otherwise only expiredTime changes and any earlier keys
                                // stay in place.
                                if (stsBean.getCredentials() != null) {
                                    MyConstant.tmpSecretId = stsBean.getCredentials().getTmpSecretId();
                                    MyConstant.tmpSecretKey = stsBean.getCredentials().getTmpSecretKey();
                                    MyConstant.sessionToken = stsBean.getCredentials().getToken();
                                }
                            } else {
                                Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_get_token).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_get_token).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_get_token).show();
                    }
                });
    }


    /**
     * Same branching as the back key in onKeyDown: after recording has ended it goes to
     * MainActivity, otherwise it finishes with result code 200 and contentCount so the caller can
     * continue recording.
     */
    public void onClickBack(View view) {
        if (record_end) {
            startActivity(new Intent(VideoListPagerActivity_bak.this, MainActivity.class));
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("contentCount", contentCount);
            this.setResult(200, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (record_end) {
                    startActivity(new Intent(VideoListPagerActivity_bak.this, MainActivity.class));
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("contentCount", contentCount);
                    this.setResult(200, intent);
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        if (managerTest != null && managerTest.getCosxmlUploadTask() != null) {
            managerTest.resume(managerTest.getCosxmlUploadTask());// 恢复，恢复一个已经暂停或等待的上传或下载任务
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (managerTest != null && managerTest.getCosxmlUploadTask() != null) {
            managerTest.pause(managerTest.getCosxmlUploadTask());// 暂停，暂停一个正在执行的上传或下载任务
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (managerTest != null && managerTest.getCosxmlUploadTask() != null) {
            managerTest.cancel(managerTest.getCosxmlUploadTask());// 取消，取消一个正在执行的上传或下载任务
        }
        super.onDestroy();
    }

    /**
     * Chooses the storage key, then loads the data. For example, an exam with exam_no "1024" loads
     * row 1024, an exam with an empty or null exam_no loads row 1, and practice always loads row
     * 2. The row's JSON then becomes videoSongsBean, and initView builds the list from it.
     */
    private void initData() {
        Intent intent = getIntent();
        isExam = intent.getBooleanExtra("isExam", false);
        record_end = intent.getBooleanExtra("record_end", false);
        contentCount = intent.getIntExtra("contentCount", 0);
        exam_no = intent.getStringExtra("exam_no");
        music_num = intent.getIntExtra("music_num", 0);
        tvTitle.setText("视频列表");
        // The top label matches what onClickBack will do: a return label when recording has ended,
        // a continue-recording label otherwise.
        if (record_end) {
            tvTip.setText("返回");
        } else {
            tvTip.setText("继续录制");
        }
        if (isExam) {
            if (!TextUtils.isEmpty(exam_no)) {
                insertId = Long.parseLong(exam_no);
            } else {
                insertId = 1L;
            }
        } else {
            insertId = 2L;
        }
        // localDAO returns an empty string when no row exists or the query throws.
        value = localDAO(insertId);
        videoSongsBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
        initView();
    }

    /**
     * Counts the take rows whose checkbox is set; header rows carry a null t and are skipped.
     */
    private int getSelectCount() {
        List<ExamCourseSection> data = examCourseAdapter.getData();
        int num = 0;
        for (int i = 0; i < data.size(); i++) {
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean = data.get(i).t;
            if (songVideoBean != null && songVideoBean.isChecked()) {
                num += 1;
            }
        }
        return num;
    }

    /**
     * If building the adapter throws, the exception is only printed, and the list may be left
     * without an adapter.
     */
    private void initView() {
        try {
            examCourseAdapter = new ExamCourseAdapter(R.layout.video_item_layout, R.layout.heard_layout, new ArrayList<ExamCourseSection>());
            List<VideoSongsBean.SongListBean> songListBeans = null;
            if (videoSongsBean != null) {
                songListBeans = videoSongsBean.getSongListBeans();
            }
            // initList marks each song's newest take as checked, so every song starts with that
            // take selected for upload.
            examCourseAdapter.setNewData(initList(songListBeans));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(examCourseAdapter);
            examCourseAdapter.setOnItemChildClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the whole text in a red foreground span; the exclusive flags keep the colour from
     * spreading to text inserted at either edge.
     */
    private SpannableString setSpan(String text) {
        SpannableString sb = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff0000"));
        sb.setSpan(colorSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }


    /**
     * Indents the first line by marginFirstLine and all following lines by marginNextLines, in
     * pixels, across the whole text.
     */
    private SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines), 0, text.length(), 0);
        return result;
    }


    /**
     * Builds a full-width clickable container with a centred submit button in code. The
     * DensityUtils conversions set the container's top margin and the button's height, horizontal
     * padding and text size.
     */
    public RelativeLayout getBtSubmit() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rllp.topMargin = DensityUtils.px2dp(30f);
        relativeLayout.setLayoutParams(rllp);
        relativeLayout.setClickable(true);
        Button button = new Button(this);
        RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button.setHeight(DensityUtils.px2dip(50f));
        blp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setLayoutParams(blp);
        button.setPadding(DensityUtils.px2dip(100f), 0, DensityUtils.px2dip(100f), 0);
        button.setBackgroundResource(R.drawable.bt_submit_bg_blue);
        button.setText("确认上传");
        button.setTextColor(Color.WHITE);
        button.setTextSize(DensityUtils.px2sp(18));
        relativeLayout.addView(button);
        return relativeLayout;
    }

    @Override
    public void onItemChildClick(final BaseQuickAdapter adapter, View view, int position) {
        // For a header row t is null, so every branch that needs a take is skipped and the final
        // else runs.
        final ExamCourseSection examCourseSection = (ExamCourseSection) adapter.getItem(position);
        if (examCourseSection != null) {
            final VideoSongsBean.SongListBean.SongVideoBean songVideoBean = examCourseSection.t;
            if (view instanceof Button && songVideoBean != null) {
                //播放视频
                onScanVideo(songVideoBean.getVideoPath());
            } else if (view instanceof ImageButton && songVideoBean != null) {
                //删除录制的视频
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                // Not cancellable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("确定要删这条视频吗？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The row and the stored entry are removed only after the file is deleted
                        // from disk; if the file delete fails, the dialog just closes and nothing
                        // else changes.
                        if (FileUtil.delete(songVideoBean.getVideoPath())) {
                            //删除数据库的标准视频
                            List<VideoSongsBean.SongListBean> songListBeans = videoSongsBean.getSongListBeans();
                            //1：删除列表中的视频，2：更新数据库的数据
                            if (iteratorSRemove(adapter.getData(), examCourseSection)) {
                                List data = adapter.getData();
                                VideoSongsBean.SongListBean.SongVideoBean isShowVideo = null;
                                // Walks the songs until iteratorRemove finds the take by index and
                                // song id; that call also drops a song left with no takes and
                                // saves videoSongsBean.
                                for (int i = 0; i < songListBeans.size(); i++) {
                                    VideoSongsBean.SongListBean songListBean = songListBeans.get(i);
                                    if (iteratorRemove(songListBeans, songListBean, songVideoBean)) {
                                        List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = songListBean.getSongVideoBeans();
                                        if (songVideoBeans != null && songVideoBeans.size() > 0) {
                                            // After a deletion the newest remaining take of the
                                            // song becomes the shown one and takes the removed
                                            // row's place (the list has one row per song). If the
                                            // song has no takes left, isShowVideo stays null and
                                            // only the removed row changes in the list.
                                            isShowVideo = songVideoBeans.get(songVideoBeans.size() - 1);
                                            isShowVideo.setShow(true);
                                        }
                                        break;
                                    }
                                }
                                // The replacement row goes in at the removed row's position. The
                                // loop after it then marks as shown the first other row with the
                                // same song id and index that is not yet shown; the new bean
                                // itself is skipped because it is already shown.
                                if (isShowVideo != null) {
                                    // The replacement becomes the selected take, so the song still
                                    // has a checked take after the delete.
                                    isShowVideo.setChecked(true);
                                    data.add(position, new ExamCourseSection(isShowVideo));
                                    for (int i = 0; i < data.size(); i++) {
                                        VideoSongsBean.SongListBean.SongVideoBean songVideoBean2 = ((ExamCourseSection) data.get(i)).t;
                                        if (songVideoBean2 != null) {
                                            if (songVideoBean2.getSong_id() == isShowVideo.getSong_id() && !songVideoBean2.isShow()) {
                                                if (songVideoBean2.getIndex() == isShowVideo.getIndex()) {
                                                    songVideoBean2.setShow(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Refreshes the whole list because rows were both removed and
                                // inserted.
                                adapter.notifyDataSetChanged();
                            }
                        }
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else if (songVideoBean != null && view instanceof ImageView) {
                // Tapping the check image flips the selection of this take only.
                songVideoBean.setChecked(!songVideoBean.isChecked());
                List data = adapter.getData();
                // When a take is selected, the first other checked row of the same song is
                // unchecked, which keeps a single checked take per song. Unselecting does not
                // touch any other row.
                if (songVideoBean.isChecked()) {
                    for (int i = 0; i < data.size(); i++) {
                        VideoSongsBean.SongListBean.SongVideoBean songVideoBean2 = ((ExamCourseSection) data.get(i)).t;
                        if (songVideoBean2 == null) continue;
                        if (!songVideoBean2.equals(songVideoBean)) {
                            if (songVideoBean2.getSong_id() == songVideoBean.getSong_id()) {
                                if (songVideoBean2.isChecked()) {
                                    songVideoBean2.setChecked(false);
                                    break;
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (songVideoBean != null && view instanceof TextView) {
                //如果是未发送，则可点击，否则不能点击
                if (!songVideoBean.isSend()) {
                    // An upload is offered only for a song not yet sent, and only in a real exam;
                    // practice shows a toast instead.
                    if (isExam) {
                        // The take to upload is the checked row of the same song, not necessarily
                        // the row that was tapped; null means no take of that song is checked.
                        final VideoSongsBean.SongListBean.SongVideoBean songVideoBeanR = getVideoPath(songVideoBean, adapter.getData());
                        if (songVideoBeanR == null) {
                            Toasty.info(this, "请选择要上传的视频", Toast.LENGTH_SHORT, true).show();
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("提示");
                            builder.setMessage("确定要上传这条视频吗？");
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    uploadVideoToServicer(songVideoBeanR);
                                }
                            });
                            builder.show();
                        }
                    } else {
                        Toasty.info(VideoListPagerActivity_bak.this, "模拟考试禁用上传功能", Toast.LENGTH_SHORT, true).show();
                    }
                } else {
                    Toasty.info(this, "本曲目的视频已上传", Toast.LENGTH_SHORT, true).show();
                }
            } else {
                Toasty.info(this, "本曲目的视频已上传", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Returns the first checked take row whose song id equals the given bean's, or null when none
     * is checked; header rows are skipped.
     */
    private VideoSongsBean.SongListBean.SongVideoBean getVideoPath(VideoSongsBean.SongListBean.SongVideoBean songVideoBean, List<ExamCourseSection> examCourseSectionList) {
        VideoSongsBean.SongListBean.SongVideoBean songVideoBeanR = null;
        for (ExamCourseSection examCourseSection : examCourseSectionList) {
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean1 = examCourseSection.t;
            if (songVideoBean1 != null) {
                if (songVideoBean1.getSong_id() == songVideoBean.getSong_id() && songVideoBean1.isChecked()) {
                    songVideoBeanR = songVideoBean1;
                    break;
                }
            }
        }
        return songVideoBeanR;
    }

    //迭代器删除，防止java.util.ConcurrentModificationException 异常
    public boolean iteratorSRemove(List<ExamCourseSection> adapterList, ExamCourseSection section) {
        // Removes only the first element equal to section and reports whether one was found.
        Iterator<ExamCourseSection> it = adapterList.iterator();
        while (it.hasNext()) {
            ExamCourseSection courseSection = it.next();
            if (courseSection.equals(section)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    //迭代器删除，防止java.util.ConcurrentModificationException 异常
    public boolean iteratorRemove(List<VideoSongsBean.SongListBean> songListBeans, VideoSongsBean.SongListBean section, VideoSongsBean.SongListBean.SongVideoBean songVideoBean) {
        // Matches the take by both index and song id, and only inside section. songListBeans is
        // used only to drop section once its last take is gone. Returns true after saving
        // videoSongsBean, or false with nothing saved when no take matched.
        List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = section.getSongVideoBeans();
        Iterator<VideoSongsBean.SongListBean.SongVideoBean> it = songVideoBeans.iterator();
        while (it.hasNext()) {
            VideoSongsBean.SongListBean.SongVideoBean courseSection = it.next();
            if (courseSection.getIndex() == songVideoBean.getIndex() && courseSection.getSong_id() == songVideoBean.getSong_id()) {
                it.remove();
                //本曲目已无视频时，移除整个曲目
                if (songVideoBeans.size() == 0) {
                    Iterator<VideoSongsBean.SongListBean> itB = songListBeans.iterator();
                    while (itB.hasNext()) {
                        VideoSongsBean.SongListBean next = itB.next();
                        // Every entry equal to section is removed, not only the first.
                        if (next.equals(section)) {
                            itB.remove();
                        }
                    }
                }
                // Saves the model even when the song keeps other takes, so the database matches
                // memory after every successful removal.
                storageData(videoSongsBean);
                return true;
            }
        }
        return false;
    }


    /**
     * Flattens songs into rows: a header for each song, then only that song's last take, marked
     * checked and shown. For a song with takes A, B and C the rows are header, C; a song with no
     * takes gets only its header.
     */
    private List<ExamCourseSection> initList(List<VideoSongsBean.SongListBean> songListBeans) {
        List<ExamCourseSection> list = new ArrayList<>();
        if (songListBeans != null && songListBeans.size() != 0) {
            for (int i = 0; i < songListBeans.size(); i++) {
                String subject_title = songListBeans.get(i).getSongName();
                list.add(new ExamCourseSection(true, subject_title));
                if (songListBeans.get(i).getSongVideoBeans().size() != 0) {
                    //添加本曲目最后一个条目
                    int size = songListBeans.get(i).getSongVideoBeans().size() - 1;
                    VideoSongsBean.SongListBean.SongVideoBean songVideoBean = songListBeans.get(i).getSongVideoBeans().get(size);
                    songVideoBean.setSortName(subject_title);
                    songVideoBean.setChecked(true);
                    // size is the last index here, so this comparison always sets show to true.
                    songVideoBean.setShow(size == songListBeans.get(i).getSongVideoBeans().size() - 1);
                    list.add(new ExamCourseSection(songVideoBean));
                }
            }
        }
        return list;
    }

    /**
     * Serialises the given bean to JSON and writes it under the same key initData uses, updating
     * the row if it exists and inserting it otherwise, then closes the connection. Each call
     * rewrites the whole document rather than a single take.
     */
    public void storageData(VideoSongsBean videoSongsBean) {
        long insertCode = 0L;
        if (isExam) {
            if (!TextUtils.isEmpty(exam_no)) {
                insertCode = Long.parseLong(exam_no);
            } else {
                insertCode = 1L;
            }
        } else {
            insertCode = 2L;
        }
        H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(insertCode);
        String examContentJson = GsonUtil.GsonString(videoSongsBean);
        if (h5StorageBean != null) {
            H5StorageDaoUtil.getInstance(this).updateH5StorageBean(new H5StorageBean(insertCode, examContentJson));
        } else {
            H5StorageDaoUtil.getInstance(this).insertH5StorageBean(new H5StorageBean(insertCode, examContentJson));
        }
        closeDB();
    }

    /**
     * 获取之前录制的数据库的json
     */
    public String localDAO(long insertId) {
        // Starts as an empty string and is returned unchanged when no row exists or the query
        // throws; the connection is closed in every case.
        String result = "";
        try {
            H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(insertId);
            if (h5StorageBean != null) {
                result = h5StorageBean.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDB();
        return result;
    }

    /**
     * Closes the shared DAO connection; every read and write in this class ends by calling it.
     */
    public void closeDB() {
        DaoManager mManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (mManager != null) {
            mManager.closeConnection();
        }
    }

    /**
     * Opens PlayViewActivity with the file path as the videoFilePath extra; if starting it throws,
     * the exception is only printed.
     */
    public void onScanVideo(String videoPath) {
        try {
            Intent intent = new Intent(this, PlayViewActivity.class);
            intent.putExtra("videoFilePath", videoPath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传对应视频的信息
     *
     * @param uploadVideoUrl  上传的视频url
     * @param videoSize       视频大小
     */
    public void updateVideoInfo(VideoSongsBean examContentBean, final VideoSongsBean.SongListBean.SongVideoBean videoListBean, String uploadVideoUrl, String videoSize) {
        // Second upload step: posts the exam ids from the model together with the take's ids,
        // cloud URL, size string and record time. On success the take is marked shown and sent,
        // and deleteData prunes the song's other takes. A failed response shows the server's
        // message, and a parse or transport error shows a generic toast; in those cases the take
        // stays unsent, so another tap posts it again.
        OkGo.<String>post("https://app.example/v1/musical/addVideo")
                .tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_id", examContentBean.getExam_id())
                .params("exam_no", examContentBean.getExam_no())
                .params("student_id", examContentBean.getStudent_id())
                .params("book_id", videoListBean.getBook_id())
                .params("question_id", videoListBean.getQuestion_id())
                .params("subject_id", videoListBean.getSong_id())
                .params("subject_title", videoListBean.getSongName())
                .params("subject_pic", videoListBean.getSubject_pic())
                .params("path", uploadVideoUrl)
                .params("size", videoSize)
                .params("record_time", videoListBean.getRecord_time())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            AddVideoBean addVideoBean = GsonUtil.GsonToBean(response.body(), AddVideoBean.class);
                            if (addVideoBean != null && addVideoBean.isSuccess()) {
                                videoListBean.setShow(true);
                                videoListBean.setSend(true);
                                deleteData(videoListBean);
                            } else if (addVideoBean != null) {
                                Toasty.warning(VideoListPagerActivity_bak.this, addVideoBean.getMessage()).show();
                            } else {
                                Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_submit_message).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_submit_message).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_submit_message).show();
                        Log.i(TAG, "视频保存失败");
                    }
                });
    }

    /**
     * 完成考级
     */
    public void finishExam() {
        // Tells the server that the exam with videoSongsBean's exam_id is over. Only a success
        // response returns to MainActivity and closes this screen; every other outcome shows a
        // toast and stays here.
        OkGo.<String>get("https://app.example/v1/musical/examEnd")
                .tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_id", videoSongsBean.getExam_id())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            ExamEndBean examEndBean = GsonUtil.GsonToBean(response.body(), ExamEndBean.class);
                            if (examEndBean != null && examEndBean.isSuccess()) {
                                Intent intent = new Intent(VideoListPagerActivity_bak.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (examEndBean != null) {
                                Toasty.warning(VideoListPagerActivity_bak.this, examEndBean.getMessage()).show();
                            } else {
                                Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_request_net).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_request_net).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity_bak.this, R.string.error_request_net).show();
                        Log.i(TAG, "网路请求失败");
                    }
                });
    }

    /**
     * 上传录制的视频：这里分两步，第一步将录制的视频上传到云存储，第二步将上传成功的视频信息提交到服务器
     *
     * @param songVideoBean 要上传的视频对象
     */
    private void uploadVideoToServicer(final VideoSongsBean.SongListBean.SongVideoBean songVideoBean) {
        // If an earlier attempt already reached cloud storage (isUpload set and a URL kept), the
        // file step is skipped and only the server record is posted again. Otherwise the file must
        // exist on disk; the progress dialog is shown and the transfer starts.
        final String filePath = songVideoBean.getVideoPath();
        final String sourcePath = songVideoBean.getCosPath();
        if (songVideoBean.isUpload() && songVideoBean.getUploadVideoUrl() != null) {
            String videoSize = "0M";//视频大小
            try {
                // Size from FileSizeUtil with an M suffix; if the call throws, the string stays
                // "0M".
                videoSize = String.valueOf(FileSizeUtil.getFileOrFilesSize(filePath, 3) + "M");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            updateVideoInfo(videoSongsBean, songVideoBean, songVideoBean.getUploadVideoUrl(), videoSize);
        } else {
            if (isExistFile(filePath)) {
                //弹出进度对话框
                if (seekDialog == null) {
                    seekDialog = new SeekDialog(this);
                }
                if (!seekDialog.isShowing()) {
                    seekDialog.show();
                }
                //初始化上传引擎
                if (managerTest == null) {
                    // Credentials are read only here, once. Later uploads reuse this manager even
                    // if getUploadInfo has stored newer credentials since.
                    managerTest = new TransferManagerTest(this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
                }
                //上传服务器
                managerTest.upload(filePath, sourcePath);
                //上传视频监听，如果成功了则更新到服务器
                managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                    @Override
                    public void onSuccess(String key, String url) {
                        // The URL is stored and saved before the server post, so a failed post can
                        // be retried without sending the file again.
                        songVideoBean.setUpload(true);
                        songVideoBean.setUploadVideoUrl(url);
                        storageData(videoSongsBean);
                        try {
                            if (seekDialog.isShowing()) {
                                seekDialog.dismiss();
                            }
                            String videoSize = "0M";//视频大小
                            try {
                                videoSize = String.valueOf(FileSizeUtil.getFileOrFilesSize(filePath, 3) + "M");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            updateVideoInfo(videoSongsBean, songVideoBean, url, videoSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure, dismissal goes through FHandler and the toast is shown
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fHandler.sendEmptyMessage(DISMISS_DIALOG);
                                    Toasty.info(VideoListPagerActivity_bak.this, "视频上传失败，code=-4，" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(final String errorMsg) {
                        // Transfer failures post the dismissal and the error toast to the UI
                        // thread; the take keeps isUpload unset, so the next attempt sends the
                        // file again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fHandler.sendEmptyMessage(DISMISS_DIALOG);
                                Toasty.info(VideoListPagerActivity_bak.this, "视频上传失败，code=-5，" + errorMsg, Toast.LENGTH_SHORT, true).show();
                            }
                        });
                    }

                    @Override
                    public void onProgress(long current, long target) {
                        try {
                            // Each progress callback is wrapped in a MessageBean and sent as
                            // SET_DIALOG, so the dialog text is updated by the handler rather than
                            // inside the callback.
                            Message message = new Message();
                            MessageBean messageBean = new MessageBean();
                            messageBean.setComplete(current);
                            messageBean.setTarget(target);
                            message.obj = messageBean;
                            message.what = SET_DIALOG;
                            fHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                Toasty.info(this, "视频上传失败，code=-6", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Shows the dialog again if it was closed, then writes the percentage truncated toward zero.
     * For example, 250 of 1000 gives 0.25, shown as 25%.
     */
    private void setSeekDialog(long current, long target) {
        if (seekDialog != null && !seekDialog.isShowing()) {
            seekDialog.show();
        }
        float percent = current * 1.0f / target;
        seekDialog.showPercent(String.valueOf("上传进度为：" + String.format("%d%%", (int) (percent * 100))));
    }


    /**
     * Uploads a picture with its own local TransferManagerTest, separate from managerTest, so the
     * lifecycle pause, resume and cancel do not reach it. Success only records the URL in
     * loadPicoUrl, and failure is only logged.
     */
    private void uploadPicToServicer(String picPath, String cosPath) {
        if (isExistFile(picPath)) {
            TransferManagerTest managerTest = new TransferManagerTest(this, MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
            managerTest.upload(picPath, cosPath);
            managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                @Override
                public void onSuccess(String key, String url) {
                    Log.i("uploadPic", "图片上传成功");
                    loadPicoUrl = url;
                }

                @Override
                public void onFail(String errorMsg) {
                    Log.i("uploadPic", "图片上传失败");
                }

                @Override
                public void onProgress(long current, long target) {

                }
            });
        } else {
            Toasty.info(this, "请选择需要上传的视频", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Joins the non-empty entries with commas. The comma test uses the position in the whole list,
     * so ["a", "", "b"] gives "a,b" while ["a", "b", ""] gives "a,b,". A null or empty list gives
     * "".
     */
    public String ListToString(List<String> list) {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (!TextUtils.isEmpty(list.get(i))) {
                    sb.append(list.get(i));
                    if (i != list.size() - 1) {
                        sb.append(",");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins every element with commas; a null element appends as "null". For example, [1, 2, 3]
     * gives "1,2,3", and a null or empty list gives "".
     */
    public String ListToLongString(List<Long> list) {
        StringBuffer sb = new StringBuffer();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Returns false for a missing path and for any exception while building or checking the File,
     * which includes a null path.
     */
    private boolean isExistFile(String fileUrl) {
        try {
            File file = new File(fileUrl);
            if (!file.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //适配屏幕
    @Override
    public Resources getResources() {
        // Recomputes the density against a 480 dp design width on every resource lookup before
        // returning the resources, so the layouts scale the same on every screen width.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 480f, true);
        return super.getResources();
    }

    /**
     * Asks for confirmation before deleteVideoData removes every listed file together with the
     * stored row.
     */
    public void onCancelAll(View view) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("确定删除所有视频吗?");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteVideoData();
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the video file of each take row, then deleteData() removes the stored row and
     * empties the list. Only takes shown as rows are deleted from disk; other takes in the stored
     * model are not visited.
     */
    private void deleteVideoData() {
        try {
            if (examCourseAdapter != null && examCourseAdapter.getData() != null) {
                for (ExamCourseSection examCourseSection : examCourseAdapter.getData()) {
                    if (examCourseSection != null) {
                        VideoSongsBean.SongListBean.SongVideoBean songVideoBean = examCourseSection.t;
                        if (songVideoBean != null) {
                            if (!TextUtils.isEmpty(songVideoBean.getVideoPath())) {
                                FileUtil.delete(songVideoBean.getVideoPath());
                            }
                        }
                    }
                }
            }
            deleteData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a successful server post. Removes from disk and from the list every other take
     * of the same song (same song id, different index), counts the sent rows along the way, and
     * then decides whether the exam can be ended.
     */
    private void deleteVideoData(final VideoSongsBean.SongListBean.SongVideoBean songVideoBean) {
        try {
            //如果集合所有视频录制完毕则不再允许录制
            int sendNum = 0;
            if (examCourseAdapter != null && examCourseAdapter.getData() != null) {
                Iterator<ExamCourseSection> it = examCourseAdapter.getData().iterator();
                while (it.hasNext()) {
                    ExamCourseSection courseSection = it.next();
                    VideoSongsBean.SongListBean.SongVideoBean videoBean = courseSection.t;
                    if (videoBean == null)
                        continue;
                    if (videoBean.isSend()) {
                        sendNum += 1;
                    }
                    if (videoBean.getSong_id() == songVideoBean.getSong_id() && videoBean.getIndex() != songVideoBean.getIndex()) {
                        if (!TextUtils.isEmpty(videoBean.getVideoPath())) {
                            FileUtil.delete(videoBean.getVideoPath());
                        }
                        it.remove();
                    }
                }
            }
            examCourseAdapter.notifyDataSetChanged();
            // With music_num 0, or fewer sent songs than music_num, the dialog appears only once
            // the sent count reaches the number of stored songs, for example 3 of 3; its negative
            // button closes the screen to keep recording. When the sent count reaches music_num,
            // for example 4 of 4, recording is closed and only ending or cancelling is offered.
            if (music_num == 0 || sendNum < music_num) {
                if (sendNum >= videoSongsBean.getSongListBeans().size()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("已没有可上传视频，是否确定已完成全部考级？如果点击“完成考级”，将无法再次进入考级系统！");
                    builder.setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.putExtra("contentCount", contentCount);
                            setResult(200, intent);
                            dialog.dismiss();
                            finish();
                        }
                    });
                    builder.setPositiveButton("完成考级", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            finishExam();
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                // Setting record_end makes later back presses go to MainActivity instead of
                // returning to recording.
                record_end = true;
                tvTip.setText("返回");
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("已没有可上传视频，是否确定已完成全部考级？如果点击“完成考级”，将无法再次进入考级系统！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("完成考级", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        finishExam();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除数据库里的数据
    private void deleteData(final VideoSongsBean.SongListBean.SongVideoBean songVideoBean) {
        // Finds the song whose id equals the take's song id, marks the song and the matching take
        // as sent, and drops its other takes from the model. It then saves the model and mirrors
        // the pruning in the list through deleteVideoData. The files of dropped takes are deleted
        // only when they appear as rows.
        try {
            List<VideoSongsBean.SongListBean> songListBeans = videoSongsBean.getSongListBeans();
            for (int i = 0; i < songListBeans.size(); i++) {
                VideoSongsBean.SongListBean songListBean = songListBeans.get(i);
                if (songVideoBean.getSong_id() == songListBean.getId()) {
                    songListBean.setSend(true);
                    List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = songListBean.getSongVideoBeans();
                    for (Iterator<VideoSongsBean.SongListBean.SongVideoBean> iterator = songVideoBeans.iterator(); iterator.hasNext(); ) {
                        VideoSongsBean.SongListBean.SongVideoBean songVideoBean1 = iterator.next();
                        if (songVideoBean1.getIndex() != songVideoBean.getIndex()) {
                            iterator.remove();
                        } else {
                            songVideoBean1.setSend(true);
                        }
                    }
                    break;
                }
            }
            storageData(videoSongsBean);
            deleteVideoData(songVideoBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the stored row using insertId and the JSON loaded at start, then clears the
     * adapter's list. The connection is closed whether or not these steps throw.
     */
    private void deleteData() {
        try {
            H5StorageBean h5StorageBean = new H5StorageBean();
            h5StorageBean.setId(insertId);
            h5StorageBean.setValue(value);
            H5StorageDaoUtil.getInstance(this).deleteH5StorageBean(h5StorageBean);
            examCourseAdapter.getData().clear();
            examCourseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDB();
    }

    /**
     * Counts the take rows already marked as sent; returns 0 when the adapter or its data is
     * missing.
     */
    private int getSendNum() {
        int num = 0;
        try {
            if (examCourseAdapter != null && examCourseAdapter.getData() != null) {
                for (ExamCourseSection examCourseSection : examCourseAdapter.getData()) {
                    if (examCourseSection.t != null && examCourseSection.t.isSend()) {
                        num += 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }


    /**
     * Ending the exam needs a real exam and at least one sent take. The confirmed dialog calls
     * finishExam, which leaves the screen only when the server reports success.
     */
    public void onEndVideo(View view) {
        if (isExam) {
            int sendNum = getSendNum();
            if (sendNum > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("是否确定已完成全部考级？如果确定，将无法再次进入考级系统！");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        finishExam();
                    }
                });
                builder.show();
            } else {
                Toasty.info(this, "请先上传录制的视频！", Toast.LENGTH_SHORT, true).show();
            }
        } else {
            Toasty.info(this, "模拟考试禁用此功能", Toast.LENGTH_SHORT, true).show();
        }
    }


    /**
     * Dismisses the dialog through the handler, opens SubmitSuccessActivity and finishes; within
     * this class it runs only for JUMP_SUCCESS_PAGER messages.
     */
    private void jumpSuccessPager() {
        try {
            fHandler.sendEmptyMessage(DISMISS_DIALOG);
            Intent intent = new Intent();
            intent.setClass(this, SubmitSuccessActivity.class);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Null check needed because the dialog exists only after the first video upload started.
     */
    private void dismissDialog() {
        if (seekDialog != null) {
            seekDialog.dismiss();
        }
    }


    /**
     * Does nothing before the first video upload has created the dialog.
     */
    private void showDialog() {
        if (seekDialog != null) {
            seekDialog.show();
        }
    }

    /**
     * Static, and holds the activity only through a WeakReference, so pending messages do not keep
     * a finished activity alive; each case gets the activity back and does nothing if it has
     * already been collected.
     */
    private static class FHandler extends Handler {
        private WeakReference<Activity> reference;

        public FHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case JUMP_SUCCESS_PAGER:
                    VideoListPagerActivity_bak activity = (VideoListPagerActivity_bak) reference.get();
                    if (activity != null) {
                        activity.jumpSuccessPager();
                    }
                    break;
                case DISMISS_DIALOG:
                    VideoListPagerActivity_bak activityA = (VideoListPagerActivity_bak) reference.get();
                    if (activityA != null) {
                        activityA.dismissDialog();
                    }
                    break;
                // SET_DIALOG expects a MessageBean in obj; a message without obj is ignored.
                case SET_DIALOG:
                    VideoListPagerActivity_bak activityC = (VideoListPagerActivity_bak) reference.get();
                    Object object = msg.obj;
                    if (activityC != null) {
                        if (object != null) {
                            MessageBean messageBean = (MessageBean) object;
                            activityC.setSeekDialog(messageBean.getComplete(), messageBean.getTarget());
                        }

                    }
                    break;
                case SHOW_DIALOG:
                    VideoListPagerActivity_bak activityD = (VideoListPagerActivity_bak) reference.get();
                    if (activityD != null) {
                        activityD.showDialog();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        /**
         * get() on this reference returns null once the activity has been collected, so callers
         * must check it as handleMessage does.
         */
        public WeakReference<Activity> getReference() {
            return reference;
        }
    }

}
