/*
 * Lists the recorded videos for each song of an exam or practice session and lets the user
 * preview, delete, select and upload them. The list comes from a JSON VideoSongsBean stored in
 * H5Storage under a key derived from the intent extras, and every change to it is written back
 * under the same key. An upload first fetches temporary storage credentials into MyConstant, then
 * sends the file through TransferManagerTest, then registers it with the server through
 * updateVideoInfo, which marks the song as sent. Upload progress and dialog dismissal reach the UI
 * thread through FHandler messages.
 */
package com.music.xxzy.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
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

public class VideoListPagerActivity extends AppCompatActivity implements BaseQuickAdapter.OnItemChildClickListener {

    private static final String TAG = "VideoListPagerActivity";
    /**
     * Message codes for FHandler's switch; the values only need to be distinct from one another.
     */
    private final static int JUMP_SUCCESS_PAGER = 0x01;
    private final static int DISMISS_DIALOG = 0x02;
    private final static int SEND_FILE = 0x03;
    private final static int SET_DIALOG = 0x04;
    private final static int SHOW_DIALOG = 0x05;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.bt_submit)
    Button btSubmit;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    /**
     * True in a real exam, where uploading and finishing are allowed; false in a practice run,
     * where those actions only show a toast.
     */
    private boolean isExam;
    private VideoSongsBean videoSongsBean;
    private ExamCourseAdapter examCourseAdapter;
    private TransferManagerTest managerTest;
    private SeekDialog seekDialog;
    private FHandler fHandler = new FHandler(this);
    /**
     * Database key for this session's stored list: the numeric exam_no in an exam, 1 in an exam
     * without exam_no, and 2 otherwise. storageData and storageData2 derive the same key again on
     * their own.
     */
    private long insertId = 0;
    /**
     * JSON read at start-up under insertId; deleteData passes it back with insertId when it
     * removes the row.
     */
    private String value = "";
    private String exam_no = "";
    /**
     * Song count passed in by the caller; 0 turns off the music_num check in deleteVideoData,
     * which then compares the sent count against the stored song list.
     */
    private int music_num;
    /**
     * Not changed here; returned to the caller in the result intent whenever this screen closes
     * with result code 200.
     */
    private int contentCount;
    /**
     * When true, back goes to MainActivity instead of returning a result; set from the intent and
     * again once enough songs are sent.
     */
    private boolean record_end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list_pager);
        // Binding must come before initData, because initData writes to tvTitle and tvTip.
        ButterKnife.bind(this);
        initData();
        // The credentials are fetched in the background and may arrive after the list is shown; an
        // upload started earlier builds its transfer manager from whatever MyConstant holds at
        // that time.
        getUploadInfo();
    }

    /**
     * Fetches temporary storage credentials with the user token and writes them into the static
     * MyConstant fields that TransferManagerTest is built from. A null bean, a parse failure or a
     * network error each show the same warning toast, and the old values stay in place.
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
                                MyConstant.expiredTime = stsBean.getExpiredTime();
                                // Expiry time is stored even when the credential block is missing,
                                // so the expiry can be updated while the key fields keep earlier
                                // values.
                                if (stsBean.getCredentials() != null) {
                                    MyConstant.tmpSecretId = stsBean.getCredentials().getTmpSecretId();
                                    MyConstant.tmpSecretKey = stsBean.getCredentials().getTmpSecretKey();
                                    MyConstant.sessionToken = stsBean.getCredentials().getToken();
                                }
                            } else {
                                Toasty.warning(VideoListPagerActivity.this, R.string.error_get_token).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity.this, R.string.error_get_token).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity.this, R.string.error_get_token).show();
                    }
                });
    }

    /**
     * Back button in the layout. It uses the same two exits as the hardware back key: open
     * MainActivity after recording has ended, or otherwise return contentCount to the caller with
     * result code 200.
     */
    public void onClickBack(View view) {
        if (record_end) {
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra("contentCount", contentCount);
            setResult(200, intent);
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (record_end) {
                Intent intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
                this.finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("contentCount", contentCount);
                setResult(200, intent);
                this.finish();
            }
            // Returning true consumes the back key, so the default finish does not run after this
            // custom exit.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The upload task belongs to the lazily built managerTest, so both it and its task are
        // checked; it is resumed here, paused in onPause and cancelled in onDestroy.
        if (null != managerTest && null != managerTest.getCosxmlUploadTask()) {
            managerTest.resume(managerTest.getCosxmlUploadTask());
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != managerTest && null != managerTest.getCosxmlUploadTask()) {
            managerTest.pause(managerTest.getCosxmlUploadTask());
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (null != managerTest && null != managerTest.getCosxmlUploadTask()) {
            managerTest.cancel(managerTest.getCosxmlUploadTask());
        }
        super.onDestroy();
    }

    /**
     * Reads the session extras, picks the storage key and parses the stored list before building
     * the view. For example, isExam with exam_no "20" gives key 20. A non-numeric exam_no makes
     * parseLong throw here.
     */
    private void initData() {
        Intent intent = getIntent();
        isExam = intent.getBooleanExtra("isExam", false);
        record_end = intent.getBooleanExtra("record_end", false);
        contentCount = intent.getIntExtra("contentCount", 0);
        exam_no = intent.getStringExtra("exam_no");
        music_num = intent.getIntExtra("music_num", 0);
        // The title reads "video list"; the tip shows "back" after recording has ended and
        // "continue recording" otherwise.
        tvTitle.setText("视频列表");
        if (record_end) {
            tvTip.setText("返回");
        } else {
            tvTip.setText("继续录制");
        }

        if (isExam) {
            if (!TextUtils.isEmpty(exam_no)) {
                insertId = Long.parseLong(exam_no);
            } else {
                insertId = 1;
            }
        } else {
            insertId = 2;
        }
        // localDAO returns the stored string, or keeps its initial value when no row exists or the
        // query throws.
        value = localDAO(insertId);
        videoSongsBean = GsonUtil.GsonToBean(value, VideoSongsBean.class);
        initView();
    }

    /**
     * Counts the sections whose video bean is checked and skips sections that have no bean.
     */
    private int getSelectCount() {
        int number = 0;
        List<ExamCourseSection> data = examCourseAdapter.getData();
        for (int i = 0; i < data.size(); i++) {
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean =
                    data.get(i).t;
            if (null != songVideoBean) {
                if (songVideoBean.isChecked()) {
                    number++;
                }
            }
        }
        return number;
    }

    private void initView() {
        try {
            // The two layouts are the row layout for a video and the layout for a song header. The
            // adapter starts empty and is filled right away with initList's result.
            examCourseAdapter = new ExamCourseAdapter(R.layout.video_item_layout, R.layout.heard_layout, new ArrayList<>());
            // A null bean gives a null song list, which initList turns into an empty list.
            examCourseAdapter.setNewData(initList(videoSongsBean != null ? videoSongsBean.getSongListBeans() : null));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(examCourseAdapter);
            examCourseAdapter.setOnItemChildClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the whole string red; the span is exclusive at both ends, so text inserted at the
     * edges is not coloured.
     */
    private SpannableString setSpan(String str) {
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000"))
                , 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Applies one leading-margin span to the whole text: the first line is indented by
     * marginFirstLine and every wrapped line by marginNextLines.
     */
    private SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result = new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines),
                0, text.length(), 0);
        return result;
    }

    /**
     * Builds a full-width container holding a centered "confirm upload" button, sized through
     * DensityUtils. No click listener is set on the button here.
     */
    public RelativeLayout getBtSubmit() {
        RelativeLayout r1 = new RelativeLayout(this);
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rp1.topMargin = DensityUtils.px2dp(30);
        r1.setLayoutParams(rp1);
        r1.setClickable(true);
        Button button = new Button(this);
        RelativeLayout.LayoutParams rp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        button.setHeight(DensityUtils.px2dip(50));
        rp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        button.setLayoutParams(rp2);
        button.setPadding(DensityUtils.px2dip(100), 0, DensityUtils.px2dip(100), 0);
        button.setBackgroundResource(R.drawable.bt_submit_bg_blue);
        button.setText("确认上传");
        button.setTextColor(Color.WHITE);
        button.setTextSize(DensityUtils.px2sp(18));
        r1.addView(button);
        return r1;
    }

    /**
     * Routes a click on a row's child view by the view's class. The order matters: ImageButton
     * extends ImageView and Button extends TextView, so the more specific classes are tested
     * first. Otherwise a delete tap would toggle selection and a play tap would start an upload.
     * Button plays the video, ImageButton deletes it, ImageView toggles selection and TextView
     * uploads.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        ExamCourseSection songVideoSection = (ExamCourseSection) adapter.getItem(position);
        if (null != songVideoSection) {
            VideoSongsBean.SongListBean.SongVideoBean songVideoBean = songVideoSection.t;
            if (view instanceof Button && null != songVideoBean) {
                String videoPath = songVideoBean.getVideoPath();
                onScanVideo(videoPath);
            } else if (view instanceof ImageButton && null != songVideoBean) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("确定要删这条视频吗？");
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton("确定", (dialog, which) -> {
                    // The list entries change only when the file is really deleted; if deletion
                    // fails, the dialog just closes.
                    boolean isSuccess = FileUtil.delete(songVideoBean.getVideoPath());
                    if (isSuccess) {
                        List<VideoSongsBean.SongListBean> songListBeans = videoSongsBean.getSongListBeans();
                        // Takes the clicked section out of the adapter's list first, so the
                        // replacement video can be inserted at the same position.
                        boolean isRemove = iteratorSRemove(adapter.getData(), songVideoSection);
                        if (isRemove) {
                            List<ExamCourseSection> datas = adapter.getData();
                            VideoSongsBean.SongListBean.SongVideoBean sBean = null;
                            for (int i = 0; i < songListBeans.size(); i++) {
                                VideoSongsBean.SongListBean songListBean = songListBeans.get(i);
                                // iteratorRemove may drop this song from songListBeans, and the
                                // loop is safe only because it breaks right after the first
                                // success.
                                boolean iteratorSuccess = iteratorRemove(songListBeans, songListBean, songVideoBean);
                                if (iteratorSuccess) {
                                    if (null != songListBean.getSongVideoBeans() && songListBean.getSongVideoBeans().size() > 0) {
                                        // Once a video is removed, the song's remaining last video
                                        // becomes the visible one. The adapter lists one row per
                                        // song, the one just removed, so it takes that row's place
                                        // below.
                                        sBean = songListBean.getSongVideoBeans().get(songListBean.getSongVideoBeans().size() - 1);
                                        sBean.setShow(true);
                                    }
                                    break;
                                }
                            }
                            // sBean stays null when the song has no videos left; then only the
                            // removed row disappears.
                            if (null != sBean) {
                                sBean.setChecked(true);
                                // The replacement is checked and put back at the clicked position,
                                // so the song keeps a visible, selected row.
                                datas.add(position, new ExamCourseSection(sBean));
                                // Searches the list for an entry of the same song with the same
                                // index that is not yet shown and marks it shown. The search stops
                                // at the first match.
                                for (ExamCourseSection data : datas) {
                                    VideoSongsBean.SongListBean.SongVideoBean s = data.t;
                                    if (null != s) {
                                        if (s.getSong_id() == sBean.getSong_id()) {
                                            if (!s.isShow() && s.getIndex() == sBean.getIndex()) {
                                                s.setShow(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                    dialog.dismiss();
                });
                builder.show();
            } else if (null != songVideoBean && view instanceof ImageView) {
                // Toggles selection. When a video becomes checked, the first other checked entry
                // of the same song is unchecked, so the new pick replaces the previous one for
                // that song.
                songVideoBean.setChecked(!songVideoBean.isChecked());
                List<ExamCourseSection> datas = adapter.getData();
                if (songVideoBean.isChecked()) {
                    for (int i = 0; i < datas.size(); i++) {
                        VideoSongsBean.SongListBean.SongVideoBean s = datas.get(i).t;
                        if (null != s) {
                            // Other entries are told apart by equals, and the same song is matched
                            // by song_id.
                            if (!s.equals(songVideoBean) && s.getSong_id() == songVideoBean.getSong_id()) {
                                if (s.isChecked()) {
                                    s.setChecked(false);
                                    break;
                                }
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (null != songVideoBean && view instanceof TextView) {
                // An already sent video is not uploaded again. In an exam the upload starts after
                // a confirm dialog; in a practice run a toast says that upload is disabled.
                if (songVideoBean.isSend()) {
                    Toasty.info(this, "本曲目的视频已上传", Toast.LENGTH_SHORT, true).show();
                } else {
                    if (isExam) {
                        VideoSongsBean.SongListBean.SongVideoBean video = songVideoSection.t;
                        if (null == video) {
                            Toasty.info(this, "请选择要上传的视频", Toast.LENGTH_SHORT, true).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogStyle);
                            builder.setCancelable(false);
                            builder.setTitle("提示");
                            builder.setMessage("确定要上传这条视频吗？");
                            builder.setNegativeButton("取消", (dialog, which) -> {
                                dialog.dismiss();
                            });
                            builder.setPositiveButton("确定", (dialog, which) -> {
                                uploadVideoToServicer(video);
                            });
                            builder.show();
                        }
                    } else {
                        Toasty.info(this, "模拟考试禁用上传功能", Toast.LENGTH_SHORT, true).show();
                    }
                }
            } else {
                // Reached when the section has no video bean, or when the clicked view is none of
                // the handled types.
                Toasty.info(this, "本曲目的视频已上传", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Returns the first checked entry in datas whose song_id equals that of the given bean, or
     * null when none is checked.
     */
    private VideoSongsBean.SongListBean.SongVideoBean getVideoPath(VideoSongsBean.SongListBean.SongVideoBean song_id, List<ExamCourseSection> datas) {
        for (ExamCourseSection data : datas) {
            VideoSongsBean.SongListBean.SongVideoBean t = data.t;
            if (null != t) {
                if (t.getSong_id() == song_id.getSong_id()) {
                    if (t.isChecked()) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 使用迭代器安全删除
     */
    public boolean iteratorSRemove(List<ExamCourseSection> datas, ExamCourseSection section) {
        Iterator<ExamCourseSection> iterator = datas.iterator();
        while (iterator.hasNext()) {
            ExamCourseSection current = iterator.next();
            if (current.equals(section)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * 使用迭代器安全删除
     */
    public boolean iteratorRemove(List<VideoSongsBean.SongListBean> datas, VideoSongsBean.SongListBean songListBean, VideoSongsBean.SongListBean.SongVideoBean videoBean) {
        List<VideoSongsBean.SongListBean.SongVideoBean> songVideoBeans = songListBean.getSongVideoBeans();
        Iterator<VideoSongsBean.SongListBean.SongVideoBean> iterator = songVideoBeans.iterator();
        while (iterator.hasNext()) {
            VideoSongsBean.SongListBean.SongVideoBean current = iterator.next();
            if (current.getIndex() == videoBean.getIndex() && current.getSong_id() == videoBean.getSong_id()) {
                iterator.remove();
                if (songVideoBeans.size() == 0) {
                    Iterator<VideoSongsBean.SongListBean> iterator2 = datas.iterator();
                    while (iterator2.hasNext()) {
                        VideoSongsBean.SongListBean currentSong = iterator2.next();
                        if (currentSong.equals(songListBean)) {
                            iterator2.remove();
                        }
                    }
                }
                storageData(videoSongsBean);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the adapter rows: a header section carrying each song's name, followed by that song's
     * last video. A song with three videos gives its header plus the video at index 2; a song with
     * none gives only its header. Null or empty input gives an empty list.
     */
    private List<ExamCourseSection> initList(List<VideoSongsBean.SongListBean> songListBeans) {
        List<ExamCourseSection> examSchools = new ArrayList<>();
        if (null == songListBeans || songListBeans.size() == 0) return examSchools;
        for (int i = 0; i < songListBeans.size(); i++) {
            String sortName = songListBeans.get(i).getSongName();
            examSchools.add(new ExamCourseSection(true, sortName));
            if (songListBeans.get(i).getSongVideoBeans().size() == 0) {
                continue;
            }
            int index = songListBeans.get(i).getSongVideoBeans().size() - 1;
            VideoSongsBean.SongListBean.SongVideoBean songClassificationItem = songListBeans.get(i).getSongVideoBeans().get(index);
            // The video is given its song's name and is checked, so each song starts with its
            // newest recording selected.
            songClassificationItem.setSortName(sortName);
            songClassificationItem.setChecked(true);
            // index was just set to the last position, so this test holds and the video is marked
            // shown.
            if (index == songListBeans.get(i).getSongVideoBeans().size() - 1) {
                songClassificationItem.setShow(true);
            } else {
                songClassificationItem.setShow(false);
            }
            examSchools.add(new ExamCourseSection(songClassificationItem));
        }
        return examSchools;
    }

    /**
     * Writes the given bean as JSON under the same key as insertId: it updates the row if one
     * exists and inserts one otherwise, then closes the connection.
     */
    public void storageData(VideoSongsBean videoSongsBean) {
        long tag;
        if (isExam) {
            if (!TextUtils.isEmpty(exam_no)) {
                tag = Long.parseLong(exam_no);
            } else {
                tag = 1;
            }
        } else {
            tag = 2;
        }
        H5StorageBean bean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(tag);
        String src_val = GsonUtil.GsonString(videoSongsBean);
        if (bean != null) {
            H5StorageDaoUtil.getInstance(this).updateH5StorageBean(
                    new H5StorageBean(tag, src_val));
        } else {
            H5StorageDaoUtil.getInstance(this).insertH5StorageBean(
                    new H5StorageBean(tag, src_val));
        }
        closeDB();
    }

    /**
     * Marks every song whose id equals the item's song_id as sent, then saves the whole list under
     * the session key in the same way as storageData. Songs whose video list is null are skipped.
     */
    public void storageData2(VideoSongsBean.SongListBean.SongVideoBean item) {
        long tag;
        if (isExam) {
            if (!TextUtils.isEmpty(exam_no)) {
                tag = Long.parseLong(exam_no);
            } else {
                tag = 1;
            }
        } else {
            tag = 2;
        }
        if (null != videoSongsBean && videoSongsBean.getSongListBeans() != null) {
            for (VideoSongsBean.SongListBean songListBean : videoSongsBean.getSongListBeans()) {
                if (null != songListBean && songListBean.getSongVideoBeans() != null) {
                    if (item.getSong_id() == songListBean.getId()) {
                        songListBean.setSend(true);
                    }
                }
            }
        }
        H5StorageBean bean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(tag);
        String src_val = GsonUtil.GsonString(videoSongsBean);
        Log.e(TAG, src_val);
        if (bean != null) {
            H5StorageDaoUtil.getInstance(this).updateH5StorageBean(
                    new H5StorageBean(tag, src_val));
        } else {
            H5StorageDaoUtil.getInstance(this).insertH5StorageBean(
                    new H5StorageBean(tag, src_val));
        }
        closeDB();
    }

    /**
     * Reads the stored string for tag, or keeps the initial value when no row exists or the query
     * throws; the connection is closed on either path.
     */
    public String localDAO(long tag) {
        String val = "";
        try {
            H5StorageBean bean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(tag);
            if (bean != null) {
                val = bean.getValue();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        closeDB();
        return val;
    }

    /**
     * Every read, write and delete in this class ends with this call, so no connection is held
     * between operations.
     */
    public void closeDB() {
        DaoManager mManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (mManager != null) {
            mManager.closeConnection();
        }
    }

    /**
     * Opens PlayViewActivity with the file path in the "videoFilePath" extra; a failure to start
     * it is logged and ignored.
     */
    public void onScanVideo(String videosPath) {
        try {
            Intent intent = new Intent(this, PlayViewActivity.class);
            intent.putExtra("videoFilePath", videosPath);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an uploaded file with the server, sending the session ids from videoSongsBean, the
     * song fields from songVideoBean, the storage URL and the size string. On success the video is
     * marked shown and sent, the song is saved as sent through storageData2 and the list is
     * redrawn. Otherwise the server message, or a generic one, is shown as a toast.
     */
    public void updateVideoInfo(VideoSongsBean videoSongsBean, VideoSongsBean.SongListBean.SongVideoBean songVideoBean, String uploadVideoUrl, String size) {
        OkGo.<String>post("https://app.example/v1/musical/addVideo")
                .tag(this)
                .headers("Content-Type", "application/json; charset=utf-8")
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("exam_id", videoSongsBean.getExam_id())
                .params("exam_no", videoSongsBean.getExam_no())
                .params("student_id", videoSongsBean.getStudent_id())
                .params("book_id", songVideoBean.getBook_id())
                .params("question_id", songVideoBean.getQuestion_id())
                .params("subject_id", songVideoBean.getSong_id())
                .params("subject_title", songVideoBean.getSongName())
                .params("subject_pic", songVideoBean.getSubject_pic())
                .params("path", uploadVideoUrl)
                .params("size", size)
                .params("record_time", songVideoBean.getRecord_time())

                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            AddVideoBean addVideoBean = GsonUtil.GsonToBean(response.body(), AddVideoBean.class);
                            if (addVideoBean != null && addVideoBean.isSuccess()) {
                                songVideoBean.setShow(true);
                                songVideoBean.setSend(true);
                                storageData2(songVideoBean);
                                examCourseAdapter.notifyDataSetChanged();
                            } else {
                                if (addVideoBean != null) {
                                    Toasty.warning(VideoListPagerActivity.this, addVideoBean.getMessage()).show();
                                } else {
                                    Toasty.warning(VideoListPagerActivity.this, R.string.error_submit_message).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity.this, R.string.error_submit_message).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity.this, R.string.error_submit_message).show();
                        Log.i(TAG, "视频保存失败");
                    }
                });
    }

    /**
     * Tells the server that the exam with this exam_id has ended. On success it opens MainActivity
     * and closes this screen; on failure it only shows a toast, so the user can try again.
     */
    public void finishExam() {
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
                                Intent intent = new Intent(VideoListPagerActivity.this, MainActivity.class);
                                VideoListPagerActivity.this.startActivity(intent);
                                VideoListPagerActivity.this.finish();
                            } else {
                                if (examEndBean != null) {
                                    Toasty.warning(VideoListPagerActivity.this, examEndBean.getMessage()).show();
                                } else {
                                    Toasty.warning(VideoListPagerActivity.this, R.string.error_request_net).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toasty.warning(VideoListPagerActivity.this, R.string.error_request_net).show();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Toasty.warning(VideoListPagerActivity.this, R.string.error_request_net).show();
                        Log.i(TAG, "网路请求失败");
                    }
                });
    }

    /***上传视频************************************************************************************************************/
    private void uploadVideoToServicer(VideoSongsBean.SongListBean.SongVideoBean songVideoBean) {
        String filePath = songVideoBean.getVideoPath();
        String cosPath = songVideoBean.getCosPath();
        if (songVideoBean.isUpload() && null != songVideoBean.getUploadVideoUrl()) {
            String uploadVideoUrl = songVideoBean.getUploadVideoUrl();
            String size;
            try {
                // The size string is the utility's value with "M" appended; if the utility throws,
                // "0M" is sent instead.
                size = String.valueOf(FileSizeUtil.getFileOrFilesSize(filePath, 3) + "M");
            } catch (Exception e1) {
                size = "0M";
                e1.printStackTrace();
            }
            updateVideoInfo(videoSongsBean, songVideoBean, uploadVideoUrl, size);
        } else {
            if (isExistFile(filePath)) {
                // The progress dialog is created once and reused for later uploads.
                if (null == seekDialog) {
                    seekDialog = new SeekDialog(this);
                }
                if (!seekDialog.isShowing()) {
                    seekDialog.show();
                }
                // The manager is built once with the credentials MyConstant holds at that moment,
                // and later uploads reuse the same instance.
                if (null == managerTest) {
                    managerTest = new TransferManagerTest(this,
                            MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
                }
                managerTest.upload(filePath, cosPath);
                managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                    @Override
                    public void onSuccess(String bucket, String url) {
                        // Storing the URL on the bean lets a retry after a failed registration
                        // skip the file upload through the first branch above.
                        songVideoBean.setUpload(true);
                        songVideoBean.setUploadVideoUrl(url);
                        try {
                            if (seekDialog.isShowing()) {
                                seekDialog.dismiss();
                            }
                            String size;
                            try {
                                size = String.valueOf(FileSizeUtil.getFileOrFilesSize(filePath, 3) + "M");
                            } catch (Exception e1) {
                                size = "0M";
                                e1.printStackTrace();
                            }
                            updateVideoInfo(videoSongsBean, songVideoBean, url, size);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The failure toast runs on the UI thread, and the dialog is closed
                            // through the handler message.
                            runOnUiThread(() -> {
                                fHandler.sendEmptyMessage(DISMISS_DIALOG);
                                Toasty.info(VideoListPagerActivity.this, "视频上传失败，code=-4，" + e.getMessage(), Toast.LENGTH_SHORT, true).show();
                            });
                        }
                    }

                    @Override
                    public void onFail(String exception) {
                        runOnUiThread(() -> {
                            fHandler.sendEmptyMessage(DISMISS_DIALOG);
                            Toasty.info(VideoListPagerActivity.this, "视频上传失败，code=-5，" + exception, Toast.LENGTH_SHORT, true).show();
                        });
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                        try {
                            Message message = new Message();
                            MessageBean bean = new MessageBean();
                            bean.setComplete(progress);
                            bean.setTarget(max);
                            message.obj = bean;
                            message.what = SET_DIALOG;
                            fHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // A missing or unreadable file path ends the upload here, before any transfer
                // starts.
                Toasty.info(VideoListPagerActivity.this, "视频上传失败，code=-6", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    /**
     * Shows the dialog again if it was hidden, then shows the truncated percentage: progress 512
     * of max 2048 gives 25.0, shown as "25%".
     */
    private void setSeekDialog(long progress, long max) {
        if (null != seekDialog && !seekDialog.isShowing()) {
            seekDialog.show();
        }
        float k = (progress * 1.0f) / max * 100;
        String msg = "上传进度为：" + String.format("%d%%", (int) k);
        seekDialog.showPercent(String.valueOf(msg));
    }

    /**
     * Uploads a file with its own short-lived manager, separate from the one used for videos; the
     * result is only logged, and the progress dialog is not used.
     */
    private void uploadPicToServicer(String filePath, String cosPath) {
        if (isExistFile(filePath)) {
            TransferManagerTest managerTest = new TransferManagerTest(this,
                    MyConstant.tmpSecretId, MyConstant.tmpSecretKey);
            managerTest.upload(filePath, cosPath);
            managerTest.setCosXmlTransferListener(new CosXmlTransferListener() {
                @Override
                public void onSuccess(String bucket, String url) {
                    Log.i("uploadPic", "图片上传成功");
                }

                @Override
                public void onFail(String exception) {
                    Log.i("uploadPic", "图片上传失败");
                }

                @Override
                public void onProgress(long progress, long max) {
                }
            });
        } else {
            Toasty.info(this, "请选择需要上传的视频", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Joins the non-empty strings with commas. A comma follows each kept element unless it is at
     * the last index, so ["a","","b"] gives "a,b" and ["a","b",""] gives "a,b,". A null or empty
     * list gives "".
     */
    public String ListToString(List<String> list) {
        StringBuffer sb = new StringBuffer();
        if (list == null || list.size() <= 0)
            return sb.toString();
        for (int i = 0; i < list.size(); i++) {
            if (!TextUtils.isEmpty(list.get(i))) {
                sb.append(list.get(i));
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Joins every element with commas, so [3, 5, 8] gives "3,5,8"; StringBuffer writes a null
     * element as "null".
     */
    public String ListToLongString(List<Long> list) {
        StringBuffer sb = new StringBuffer();
        if (list == null || list.size() <= 0)
            return sb.toString();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i != list.size() - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * A null path makes the File constructor throw a NullPointerException, which is caught here
     * and reported as false.
     */
    private boolean isExistFile(String filePath) {
        boolean success;
        try {
            File file = new File(filePath);
            success = file.exists();
        } catch (Exception e) {
            return false;
        }
        if (!success) {
            return false;
        }
        return true;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Every resource lookup on this screen goes through this, so AndroidAutoSize applies its
        // density adaptation for a 480 design size, based on width, before the resources are used.
        AutoSizeCompat.autoConvertDensity(resources, 480f, true);
        return resources;
    }

    /***清空视频 ************************************************************************************************************/

    public void onCancelAll(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(VideoListPagerActivity.this, R.style.MyDialogStyle);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("确定删除所有视频吗?");
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
            });
            builder.setPositiveButton("确定", (dialog, which) -> {
                deleteVideoData();
                dialog.dismiss();
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the file of each row that has a non-empty video path, then calls deleteData to
     * remove the stored row. An exception at any point skips the rest, including deleteData.
     */
    private void deleteVideoData() {
        try {
            if (null != examCourseAdapter && null != examCourseAdapter.getData()) {
                for (ExamCourseSection examCourseSection
                        : examCourseAdapter.getData()) {
                    if (null != examCourseSection) {
                        if (null != examCourseSection.t) {
                            if (!TextUtils.isEmpty(examCourseSection.t.getVideoPath())) {
                                FileUtil.delete(examCourseSection.t.getVideoPath());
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
     * Keeps only the given video for its song. Other videos of the same song have their files
     * deleted and their rows removed from the adapter, while sent rows are counted on the way.
     * Rows that are removed are still counted if they were sent.
     */
    private void deleteVideoData(VideoSongsBean.SongListBean.SongVideoBean item) {
        try {
            int sendNum = 0;
            if (null != examCourseAdapter && null != examCourseAdapter.getData()) {
                Iterator<ExamCourseSection> iterator
                        = examCourseAdapter.getData().iterator();
                while (iterator.hasNext()) {
                    ExamCourseSection section = iterator.next();
                    if (null != section.t) {
                        VideoSongsBean.SongListBean.SongVideoBean videoBean = section.t;
                        if (videoBean.isSend()) {
                            sendNum++;
                        }
                        if (videoBean.getSong_id() == item.getSong_id()) {
                            if (videoBean.getIndex() != item.getIndex()) {
                                if (!TextUtils.isEmpty(videoBean.getVideoPath())) {
                                    FileUtil.delete(videoBean.getVideoPath());
                                }
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            examCourseAdapter.notifyDataSetChanged();
            // Example: with music_num 3 and three sent rows, recording is marked as ended and the
            // user is offered finishing the exam. When music_num is 0, the sent count is compared
            // with the number of stored songs instead.
            if (music_num != 0 && sendNum >= music_num) {
                record_end = true;
                tvTip.setText("返回");
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoListPagerActivity.this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("已没有可上传视频，是否确定已完成全部考级？如果点击“完成考级”，将无法再次进入考级系统！");
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton("完成考级", (dialog, which) -> {
                    finishExam();
                });
                builder.show();
            } else {
                // In this dialog, "continue recording" returns contentCount with result code 200,
                // and "finish exam" calls finishExam.
                if (sendNum >= videoSongsBean.getSongListBeans().size()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoListPagerActivity.this, R.style.MyDialogStyle);
                    builder.setCancelable(false);
                    builder.setTitle("提示");
                    builder.setMessage("已没有可上传视频，是否确定已完成全部考级？如果点击“完成考级”，将无法再次进入考级系统！");
                    builder.setNegativeButton("继续录制", (dialog, which) -> {
                        Intent intent = new Intent();
                        intent.putExtra("contentCount", contentCount);
                        setResult(200, intent);
                        dialog.dismiss();
                        this.finish();
                    });
                    builder.setPositiveButton("完成考级", (dialog, which) -> {
                        finishExam();
                        dialog.dismiss();
                    });
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the item's song as sent, keeps only the video whose index matches the item and marks
     * it sent, saves the list, then tidies the adapter through deleteVideoData(item). Only the
     * first song whose id equals the item's song_id is changed.
     */
    private void deleteData(VideoSongsBean.SongListBean.SongVideoBean item) {
        try {
            for (VideoSongsBean.SongListBean songListBean
                    : videoSongsBean.getSongListBeans()) {
                if (item.getSong_id() == songListBean.getId()) {
                    songListBean.setSend(true);
                    Iterator<VideoSongsBean.SongListBean.SongVideoBean> iterator
                            = songListBean.getSongVideoBeans().iterator();
                    while (iterator.hasNext()) {
                        VideoSongsBean.SongListBean.SongVideoBean x = iterator.next();
                        if (x.getIndex() != item.getIndex()) {
                            iterator.remove();
                        } else {
                            x.setSend(true);
                        }
                    }
                    break;
                }
            }
            storageData(this.videoSongsBean);
            deleteVideoData(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes this session's stored row, using insertId and the JSON read at start-up, and empties
     * the adapter. The connection is closed even if the delete throws.
     */
    private void deleteData() {
        try {
            H5StorageBean h5StorageBean = new H5StorageBean();
            h5StorageBean.setId(insertId);
            h5StorageBean.setValue(value);
            H5StorageDaoUtil.getInstance(this).deleteH5StorageBean(h5StorageBean);
            examCourseAdapter.getData().clear();
            examCourseAdapter.notifyDataSetChanged();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        closeDB();
    }

    /**
     * Counts the rows whose video is marked sent, skipping rows with no bean; a failure is logged
     * and returns the count so far.
     */
    private int getSendNum() {
        int count = 0;
        try {
            if (null != examCourseAdapter && null != examCourseAdapter.getData()) {
                for (ExamCourseSection examCourseSection
                        : examCourseAdapter.getData()) {
                    if (null != examCourseSection.t) {
                        if (examCourseSection.t.isSend()) {
                            count++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Number of songs in the stored list, or 0 when the bean or its list is null.
     */
    private int getMusicNum() {
        int size = 0;
        try {
            if (null != videoSongsBean && null != videoSongsBean.getSongListBeans()) {
                size = videoSongsBean.getSongListBeans().size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * In an exam, the end dialog opens only when at least one video is sent and the sent count
     * equals the song count. With 4 songs and 4 sent it asks to finish; with 3 sent it asks the
     * user to upload first. A practice run only logs both counts and shows a toast.
     */
    public void onEndVideo(View view) {
        if (isExam) {
            if (getSendNum() > 0 && getSendNum() == getMusicNum()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoListPagerActivity.this, R.style.MyDialogStyle);
                builder.setCancelable(false);
                builder.setTitle("提示");
                builder.setMessage("是否确定已完成全部考级？如果确定，将无法再次进入考级系统！");
                builder.setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.setPositiveButton("确定", (dialog, which) -> {
                    finishExam();
                });
                builder.show();
            } else {
                Toasty.info(this, "请先上传录制的视频！", Toast.LENGTH_SHORT, true).show();
            }
        } else {
            Log.d(TAG, "getSendNum() size:" + getSendNum());
            Log.d(TAG, "getMusicNum() size:" + getMusicNum());
            Toasty.info(this, "模拟考试禁用此功能", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Closes the progress dialog through the handler, opens SubmitSuccessActivity and closes this
     * screen.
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

    private void dismissDialog() {
        if (seekDialog != null) {
            seekDialog.dismiss();
        }
    }

    private void showDialog() {
        if (seekDialog != null) {
            seekDialog.show();
        }
    }

    /**
     * As a static nested class, this handler holds no implicit reference to the activity; it keeps
     * only a weak one. Queued messages therefore don't keep a closed screen reachable. Each case
     * reads the reference again and does nothing once it has been cleared.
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
                    VideoListPagerActivity activity1 = (VideoListPagerActivity) reference.get();
                    if (null != activity1) {
                        activity1.jumpSuccessPager();
                    }
                    break;
                case DISMISS_DIALOG:
                    VideoListPagerActivity activity2 = (VideoListPagerActivity) reference.get();
                    if (null != activity2) {
                        activity2.dismissDialog();
                    }
                    break;
                case SHOW_DIALOG:
                    VideoListPagerActivity activity5 = (VideoListPagerActivity) reference.get();
                    if (null != activity5) {
                        activity5.showDialog();
                    }
                    break;
                case SET_DIALOG:
                    VideoListPagerActivity activity4 = (VideoListPagerActivity) reference.get();
                    // SET_DIALOG carries the upload progress as a MessageBean in obj; a null bean
                    // is ignored.
                    MessageBean bean = (MessageBean) msg.obj;
                    if (null != activity4) {
                        if (null != bean) {
                            activity4.setSeekDialog(bean.getComplete(), bean.getTarget());
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        public WeakReference<Activity> getReference() {
            return reference;
        }
    }
}
