/*
 * Lets the user pick a textbook and then a track for one question, and hands the choice back to
 * the calling screen as an activity result. onCreate reads the intent extras, and getBookList then
 * asks BookManager for the books of special_id and level_num. A preset book_id or a lone book
 * skips the book list and goes straight to getBookQuestion; otherwise a horizontal book list is
 * shown, and its taps return through itemOnClick. getBookQuestion fetches the same data again and
 * takes the question at index contentCount of the chosen book. It then either returns a random
 * track at once (special songs) or fills the track list, whose row taps store the pick for
 * onConfirm.
 */
package com.music.xxzy.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.music.entity.QuestionsBean;
import com.music.entity.TeachingMBean;
import com.music.xxzy.R;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.adapter.MusicAdapter;
import com.music.xxzy.adapter.TeachingMAdapter;
import com.music.xxzy.db.books.BookAllDataBean;
import com.music.xxzy.db.books.BookManager;
import com.music.xxzy.db.books.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import me.jessyan.autosize.AutoSizeCompat;

public class SelectMusicActivity extends AppCompatActivity implements TeachingMAdapter.ItemOnClickListener {


    @BindView(R.id.classify_mainlist)
    RecyclerView classifyMainlist;
    @BindView(R.id.classify_morelist)
    ListView classifyMorelist;
    @BindView(R.id.cl_more)
    ConstraintLayout clMore;
    @BindView(R.id.ll_tm)
    LinearLayout ll_tm;
    @BindView(R.id.iv_tm)
    ImageView iv_tm;
    @BindView(R.id.item_text)
    TextView item_text;
    @BindView(R.id.tv_tip)
    TextView tvTip;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Index of the question inside the chosen book's question list; it is also echoed back in
     * every result.
     */
    private int contentCount;
    private int special_id;
    /**
     * The int extra turned into text for BookManager, so a missing extra becomes "0".
     */
    private String level_num;
    private boolean isSpecialSong;

    private TeachingMAdapter teachingMAdapter;
    private List<TeachingMBean.DataBean> teachingMBeanData;
    private MusicAdapter musicAdapter;
    private String musicName;
    private String questionName;
    private int question_id;
    /**
     * These selection fields are filled by row taps or by the special-song branch and are read
     * when a result is built.
     */
    private int musicId;
    private int book_id;
    private String question_pic = "";

    // 是否已经选择书本，再次点击时对应返回上一页
    private boolean isSecond = false;
    // 是否只有一本
    private boolean isOnlyOne = false;
    /**
     * Comma-separated music ids that are left out of the track list.
     */
    private String musicIds;
    private boolean isSelectBookOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,//flag设置全屏
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_music);
        // Binding has to follow setContentView and precede initView, which already uses the bound
        // views.
        ButterKnife.bind(this);
        initView();
        // initData must run before getBookList, because the fetch reads special_id, level_num and
        // book_id.
        initData();
        getBookList();
        initListener();
    }

    private void initView() {
        tvTip.setVisibility(View.VISIBLE);
        tvTip.setText("返回");
        tvTitle.setText("请选择教材");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        classifyMainlist.setLayoutManager(linearLayoutManager);

    }

    private void initData() {
        Intent intent = getIntent();
        // A default of -1 for special_id and book_id means no value was passed; for book_id it
        // means no preset book.
        special_id = intent.getIntExtra("special_id", -1);
        level_num = String.valueOf(intent.getIntExtra("level_num", 0));
        contentCount = intent.getIntExtra("contentCount", 0);
        isSpecialSong = intent.getBooleanExtra("isSpecialSong", false);

        musicIds = intent.getStringExtra("musicIds");

        isSelectBookOnly = intent.getBooleanExtra("isSelectBookOnly", false);
        book_id = intent.getIntExtra("book_id", -1);
    }

    private void initListener() {
        classifyMorelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a track: list position p maps to track p-1 of the adapter's
                // list. For example, tapping position 3 selects track index 2, while setSelectItem
                // still gets the raw position.
                if (musicAdapter != null && position != 0) {
                    questionName = musicAdapter.getQuestionName();
                    musicName = musicAdapter.getLists().get(position - 1).getMusic_name();
                    musicId = musicAdapter.getLists().get(position - 1).getMusic_id();
                    question_pic = musicAdapter.getLists().get(position - 1).getQuestion_pic();
                    musicAdapter.setSelectItem(position, true);
                    musicAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    public void getBookList() {
        // When BookManager delivers null data, nothing is shown and the screen stays on its
        // initial title.
        BookManager.getInstance().getBookBean(special_id, level_num, new Callback() {
            @Override
            public void getAllBooks(BookAllDataBean data) {
                if (data == null) {
                    return;
                }
                //教材
                TeachingMBean teachingMBean = data.getTeachingMBean();
                teachingMBeanData = teachingMBean.getData();

                // Falls back to the first book (null when there is none). A preset book_id replaces
                // it when an id matches, and if several match, the last one wins.
                TeachingMBean.DataBean book = teachingMBeanData == null || teachingMBeanData.isEmpty() ? null : teachingMBeanData.get(0);

                // Whenever book_id was passed and at least one book exists, book is non-null here.
                // This path is therefore always taken, using the first book when no id matches.
                if (book_id != -1 && book != null) {
                    for (TeachingMBean.DataBean bookBean : teachingMBeanData) {
                        if (bookBean.getId() == book_id) {
                            book = bookBean;
                        }
                    }

                    if (book != null) {
                        // 没有选书页可回，返回键直接离开
                        isOnlyOne = true;
                        classifyMainlist.setVisibility(View.GONE);
                        ll_tm.setVisibility(View.VISIBLE);
                        book_id = book.getId();
                        Glide.with(SampleApplicationLike.getContext()).load(book.getPic()).into(iv_tm);
                        String title = book.getTitle();
                        // 标题中的括号前加一个换行
                        if (title.contains("(")) {
                            // Every "(" gets a line break in front of it, e.g. "Book (A)" becomes
                            // "Book \n(A)".
                            title = title.replace("(", "\n(");
                        }
                        item_text.setText(title);
                        // 获取单本书的所有元素
                        getBookQuestion(book.getId(), level_num);

                        // The return keeps the list-or-single-book branching below from running a
                        // second time.
                        return;
                    }
                }


                // 大于1本数据或只选书时，显示选书页
                if (teachingMBeanData != null && (teachingMBeanData.size() > 1 || isSpecialSong || isSelectBookOnly)) {
                    // 设置教材
                    teachingMAdapter = new TeachingMAdapter(R.layout.item_tm_layout, teachingMBeanData);
                    classifyMainlist.setAdapter(teachingMAdapter);
                    teachingMAdapter.setItemOnClickListener(SelectMusicActivity.this);
                } else if (teachingMBeanData != null && teachingMBeanData.size() == 1 && !isSelectBookOnly) {//只有一本书的时候，直接进入选曲页
                    isOnlyOne = true;


                    if (book != null) {
                        classifyMainlist.setVisibility(View.GONE);
                        ll_tm.setVisibility(View.VISIBLE);
                        book_id = book.getId();
                        Glide.with(SampleApplicationLike.getContext()).load(book.getPic()).into(iv_tm);
                        String title = book.getTitle();
                        // 标题中的括号前加一个换行
                        if (title.contains("(")) {
                            title = title.replace("(", "\n(");
                        }
                        item_text.setText(title);
                        // 获取单本书的所有元素
                        getBookQuestion(book.getId(), level_num);
                    }


                }
            }
        });
    }


    /**
     * The lookup uses the book_id argument, which shadows the field, while the fetch itself reads
     * the level_num field.
     */
    public void getBookQuestion(int book_id, String levelNum) {
        BookManager.getInstance().getBookBean(special_id, level_num, new Callback() {
            @Override
            public void getAllBooks(BookAllDataBean data) {
                if (data == null) {
                    return;
                }
                // Any failure, such as a missing book or a contentCount beyond the question list
                // (IndexOutOfBoundsException), is printed, and the screen stays as it was.
                try {
                    //根据id拿到对应的书
                    QuestionsBean questionsBean = data.getQuestionsBean().get(book_id);
                    List<QuestionsBean.DataBean> dataList = questionsBean.getData();
                    // Only the first data entry of the book is used, and its question at
                    // contentCount must exist before anything changes on screen.
                    if (classifyMorelist != null && dataList != null && (dataList.get(0) != null) && dataList.get(0).getQuestion() != null && dataList.get(0).getQuestion().get(contentCount) != null) {
                        // 设置顶部文本
                        if (classifyMorelist != null) {
                            tvTitle.setText("请选择曲目");
                            clMore.setVisibility(View.VISIBLE);
                            classifyMainlist.setVisibility(View.GONE);
                            // isSecond lets onClickBack return from the track list to the book
                            // list.
                            isSecond = true;
                        }
                        final List<QuestionsBean.DataBean.QuestionBean> questions = dataList.get(0).getQuestion();
                        //取相应的题目数据
                        QuestionsBean.DataBean.QuestionBean questionBean = questions.get(contentCount);

                        questionName = questionBean.getQuestion_title();
                        question_id = questionBean.getQuestion_id();
                        //如果是活动专属的，就走这里面
                        if (questionBean.getMusics() != null && questionBean.getMusics().size() > 0 && isSpecialSong) {
                            Random random = new Random();
                            int index = random.nextInt(questionBean.getMusics().size());
                            QuestionsBean.DataBean.QuestionBean.MusicsBean musicsBean = questionBean.getMusics().get(index);
                            musicName = musicsBean.getMusic_name();
                            musicId = musicsBean.getMusic_id();
                            if (questionBean.getPics() != null && questionBean.getPics().size() > 0) {
                                int index1 = random.nextInt(questionBean.getPics().size());
                                question_pic = questionBean.getPics().get(index1);
                            }
                            onSpecialSong();
                            return;
                        }

                        List<QuestionsBean.DataBean.QuestionBean.MusicsBean> musicsBeanList = new ArrayList<>();

                        for (QuestionsBean.DataBean.QuestionBean.MusicsBean lists : questionBean.getMusics()) {
                            // Drops tracks whose id is one of the comma-separated ids in musicIds
                            // (none when the caller sent no musicIds).
                            if (musicIds == null || !Arrays.asList(musicIds.split(",")).contains(String.valueOf(lists.getMusic_id()))) {
                                musicsBeanList.add(lists);
                            }
                        }

                        // A fresh adapter replaces any earlier one, so a row highlighted in a
                        // previously chosen book does not carry over.
                        musicAdapter = new MusicAdapter(SelectMusicActivity.this, musicsBeanList, questionBean.getQuestion_title());
                        classifyMorelist.setAdapter(musicAdapter);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the track from the last row tap. Its extras are the same as onSpecialSong's, but
     * isSelected is false when no row of the current book was tapped.
     */
    public void onConfirm(View view) {
        Intent intent = new Intent();
        intent.putExtra("questionName", questionName);
        intent.putExtra("musicName", musicName);
        intent.putExtra("musicId", musicId);
        intent.putExtra("question_id", question_id);
        intent.putExtra("book_id", book_id);
        intent.putExtra("question_pic", question_pic);
        intent.putExtra("contentCount", contentCount);
        intent.putExtra("isSpecialSong", isSpecialSong);
        intent.putExtra("isSelected", musicName != null);
        setResult(210, intent);
        finish();
    }

    /**
     * Unlike onConfirm, this always reports isSelected true, because a track was drawn before the
     * call.
     */
    public void onSpecialSong() {
        Intent intent = new Intent();
        intent.putExtra("questionName", questionName);
        intent.putExtra("musicName", musicName);
        intent.putExtra("musicId", musicId);
        intent.putExtra("question_id", question_id);
        intent.putExtra("book_id", book_id);
        intent.putExtra("question_pic", question_pic);
        intent.putExtra("contentCount", contentCount);
        intent.putExtra("isSpecialSong", isSpecialSong);
        intent.putExtra("isSelected", true);
        setResult(210, intent);
        finish();
    }

    /**
     * Reached from a book tap before any question has loaded, so questionName, question_id and
     * question_pic keep their initial values. Result code 211 separates a book-only pick from the
     * 210 track results, and no music extras are sent.
     */
    public void onOnlyBookSelect() {
        Intent intent = new Intent();
        intent.putExtra("questionName", questionName);
        intent.putExtra("question_id", question_id);
        intent.putExtra("book_id", book_id);
        intent.putExtra("question_pic", question_pic);
        intent.putExtra("contentCount", contentCount);
        intent.putExtra("isSelected", true);
        setResult(211, intent);
        finish();
    }


    public void onClickBack(View view) {
        // The screen goes back to the book list only when the track list was opened from a book
        // tap and a book list exists. Otherwise it finishes with isSelected false and code 210.
        if (isSecond && !isOnlyOne) {
            isSecond = false;
            clMore.setVisibility(View.INVISIBLE);
            ll_tm.setVisibility(View.GONE);
            tvTitle.setText("请选择教材");
            classifyMainlist.setVisibility(View.VISIBLE);
        } else {
            Intent intent = new Intent();
            intent.putExtra("isSelected", false);
            intent.putExtra("contentCount", contentCount);
            setResult(210, intent);
            finish();
        }
    }

    @Override
    public Resources getResources() {
        // On every call, AutoSize scales the density so the screen width maps to 960 design units,
        // and the adjusted resources are then returned.
        AutoSizeCompat.autoConvertDensity(super.getResources(), 960, true);
        return super.getResources();
    }

    @Override
    public void itemOnClick(int position) {

        try {
            //拿到对应的书
            TeachingMBean.DataBean book = teachingMBeanData.get(position);
            //如果没拿到，就跳过
            if (book == null) {
                return;
            }
            // book_id is stored before the branch, so both the book-only result and a later track
            // result carry the tapped book.
            book_id = book.getId();
            // 只选书时直接返回所点击的书
            if (isSelectBookOnly) {
                onOnlyBookSelect();
                return;
            }
            // 换了书，之前点的曲目不再算数
            musicName = null;
            getBookQuestion(book.getId(), level_num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
