/*
 * Lets the user pick an exam subject and a level, then opens the matching exam screen. On creation
 * it checks runtime permissions, fetches the subject list with the stored user token and fills the
 * subject spinner. Choosing a subject rebuilds the level spinner with one entry per level, and
 * choosing a level writes that level back onto the selected item. The start button reads that
 * item, kept in dataBean: special code "39" opens MusicListeningActivity, while any other item
 * with levels first erases cached videos and local storage and then opens VideoRecordActivity.
 */
package com.music.xxzy.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.music.entity.PlayContentsBean;
import com.music.entity.PlayItemsBean;
import com.music.entity.VideoSongsBean;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.db.DaoManager;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.util.FileUtil;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.util.PermissionChecker;
import com.music.xxzy.util.ToastUtils;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.jessyan.autosize.AutoSizeCompat;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class SelectSubjectActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.subjects_spinner)
    NiceSpinner subjectsSpinner;
    @BindView(R.id.subjects_level_spinner)
    NiceSpinner subjectsLevelSpinner;

    /**
     * Parsed response from the exam-items request; its data list is indexed by subject spinner
     * position, so the spinner order must match this list.
     */
    private PlayContentsBean playContentsBean;
    /**
     * Item for the currently selected subject; the level spinner overwrites its exam level and
     * level name, and StartThExam reads it. Stays null until the request succeeds.
     */
    private PlayItemsBean dataBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        // Binding must happen before initView and initListener, which use the bound views.
        ButterKnife.bind(this);
        initPermission();
        initView();
        // The request is asynchronous, so the listeners below may be attached while both spinners
        // are still empty.
        initData();
        initListener();
    }

    private void initPermission() {
        // The result is ignored here; a missing permission only produces a toast, and StartThExam
        // checks again.
        isPermissionOK();
    }

    private void initView() {
        tvTitle.setText("选择科目");
    }

    private void initData() {
        // Without a token no request is sent and both spinners stay empty, so dataBean stays null
        // and the start button only shows a toast.
        if (!TextUtils.isEmpty(SampleApplicationLike.getUserToken())) {
            OkGo.<String>get("https://api.example/v1/musical/getExamItems")
                    .tag(this).headers("Authorization", SampleApplicationLike.getUserToken()).execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    try {
                        playContentsBean = GsonUtil.GsonToBean(response.body(), PlayContentsBean.class);
                        // Defaults the selection to the first subject, matching index 0 on the
                        // subject spinner; an empty list throws here and is caught below, leaving
                        // both spinners unfilled.
                        dataBean = playContentsBean.getData().get(0);
                        setSpecialSpinner();
                        int level = dataBean.getLevel_num();
                        // A subject with a level count of zero or less gets no level entries.
                        if (level > 0) {
                            setSpecialLevelSpinner(level);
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
        } else {
            Toasty.warning(this, "APK认证标识不能为空", Toast.LENGTH_SHORT, true).show();
        }
    }

    /**
     * Fills the subject spinner with each item's special name in list order, so spinner position n
     * maps to data.get(n).
     */
    private void setSpecialSpinner() {
        try {
            List<String> types = new ArrayList<>();
            if (playContentsBean != null && playContentsBean.getData() != null && playContentsBean.getData().size() > 0) {
                for (PlayItemsBean spy : playContentsBean.getData()) {
                    types.add(spy.getSpecial_name());
                }
                List<String> dataset = new LinkedList<>(types);
                subjectsSpinner.attachDataSource(dataset);
                subjectsSpinner.setSelectedIndex(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        subjectsSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                try {
                    // The position indexes straight into the data list, as laid out by
                    // setSpecialSpinner.
                    dataBean = playContentsBean.getData().get(position);
                    int level = dataBean.getLevel_num();
                    // For a subject without levels the level spinner keeps its previous entries.
                    if (level > 0) {
                        setSpecialLevelSpinner(level);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        subjectsLevelSpinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {

                try {
                    // Levels are one-based while positions are zero-based: position 2 stores exam
                    // level 3 and the name "3级".
                    dataBean.setExam_level(position + 1);
                    dataBean.setLevelsName((position + 1) + "级");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds labels from "1级" up to the level count, e.g. level 3 gives "1级", "2级", "3级". It then
     * selects the first and sets exam level 1 on dataBean, so the stored level matches the visible
     * selection without waiting for a selection event.
     */
    private void setSpecialLevelSpinner(int level) {
        try {
            List<String> types = new ArrayList<>();
            for (int i = 0; i < level; i++) {
                types.add((i + 1) + "级");
            }
            List<String> dataset = new LinkedList<>(types);
            subjectsLevelSpinner.attachDataSource(dataset);
            subjectsLevelSpinner.setSelectedIndex(0);
            dataBean.setExam_level(1);
            dataBean.setLevelsName("1级");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * Re-checks permissions on each tap; the branch taken depends on dataBean, which is null until
     * the exam-items request succeeds.
     */
    public void StartThExam(View view) {
        if (isPermissionOK()) {
            // The "39" special code routes to the listening screen, which receives only the chosen
            // exam level.
            if (dataBean != null && dataBean.getLevel_num() > 0 && "39".equals(dataBean.getSpecial_code())) {
                //听音识曲
                Intent intent = new Intent(this, MusicListeningActivity.class);
                intent.putExtra("exam_level", dataBean.getExam_level());
                startActivity(intent);
            } else if (dataBean != null && dataBean.getLevel_num() > 0) {
                // Clears previously recorded videos and all local storage before a new recording
                // run.
                deleteVideoData();
                //初始化 上次模拟考试进度
                if (SampleApplicationLike.getMockOneSongHistoryTime() <= 0) {
                    // Any stored time of zero or below becomes -1, e.g. 0 turns into -1, while a
                    // positive time is kept.
                    SampleApplicationLike.setMockOneSongHistoryTime(-1L);
                }
                if (SampleApplicationLike.getMockSightReadingHistoryTime() <= 0) {
                    SampleApplicationLike.setMockSightReadingHistoryTime(-1L);
                }
                Intent intent = new Intent(this, VideoRecordActivity.class);
                // Passes an empty exam number and isExam false; the subject's code, id and chosen
                // level tell the next screen what to record.
                intent.putExtra("exam_no","");
                intent.putExtra("special_code",dataBean.getSpecial_code());
                intent.putExtra("special_id",dataBean.getId());
                intent.putExtra("exam_level", dataBean.getExam_level());
                intent.putExtra("isExam",false);
                startActivity(intent);
            } else {
                Toasty.info(this, "请选择科目级别.", Toast.LENGTH_SHORT, true).show();
            }
        } else {
            ToastUtils.s(this, "请添加相应的权限");
        }
    }

    /**
     * Reads the JSON stored under key 2, deletes every video file path it lists across all songs,
     * then wipes the whole storage table. Any exception while parsing or deleting skips the wipe,
     * because deleteData sits in the same try block.
     */
    private void deleteVideoData() {
        try {
            VideoSongsBean songsBean = GsonUtil.GsonToBean(localDAO(2), VideoSongsBean.class);
            if (songsBean != null && songsBean.getSongListBeans() != null) {
                for (VideoSongsBean.SongListBean songListBean : songsBean.getSongListBeans()) {
                    if (songListBean != null && songListBean.getSongVideoBeans() != null) {
                        for (VideoSongsBean.SongListBean.SongVideoBean songVideoBean : songListBean.getSongVideoBeans()) {
                            if (songVideoBean != null) {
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
     * Returns the stored value for the key, or an empty string when no row exists or the query
     * fails; the connection is closed after every lookup, whether or not it succeeded.
     */
    private String localDAO(long key) {
        H5StorageBean storageBean;
        String value = "";
        try {
            storageBean = H5StorageDaoUtil.getInstance(this).queryH5StorageBeanById(key);
            if (storageBean != null) {
                value = storageBean.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeDB();//关闭数据库

        return value;
    }



    //删除所有的本地缓存
    private void deleteData() {
        H5StorageDaoUtil.getInstance(this).deleteAll();
    }

    private void closeDB() {
        DaoManager mManager = H5StorageDaoUtil.getInstance(this).getmManager();
        if (mManager != null) {
            mManager.closeConnection();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so only newer devices consult
     * PermissionChecker; a failing check also shows a toast.
     */
    private boolean isPermissionOK() {
        PermissionChecker permissionChecker = new PermissionChecker(this);
        boolean isOK;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionChecker.checkPermission()) {
            isOK = false;
        } else {
            isOK = true;
        }

        if (!isOK) {
            ToastUtils.s(this, "Some permissions is not approved !!!");
        }
        return isOK;
    }

    @Override
    public Resources getResources() {
        // Adapts the display density to a 540 design size measured along the width before
        // returning resources. It runs on every lookup, so each caller sees the adapted metrics.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 540f, true);
        return super.getResources();

    }
}
