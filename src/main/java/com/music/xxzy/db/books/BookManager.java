/*
 * Fetches the exam subject list. For a subject and level it fetches the book list and then each
 * book's questions, and combines them into one BookAllDataBean. Every request carries the user
 * token in the Authorization header and is tagged with this singleton. Book results are cached in
 * memory by subject and level only after every question request succeeds, so a failed load is
 * tried again on the next call, and a cache hit is posted back through the main looper.
 */
package com.music.xxzy.db.books;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.music.entity.PlayContentsBean;
import com.music.entity.QuestionsBean;
import com.music.entity.TeachingMBean;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.util.GsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 科目列表、教材（收藏夹）和教材题目的加载；结果都在主线程回调。
 * 教材按 (科目 id, 级别) 缓存，SelectMusicActivity 会用同样的参数连续取两次。
 */
public class BookManager {

    private static final String TAG = "BookManager";
    private static final String SPECIAL_URL = "https://api.example/v1/musical/getExamItems";
    private static final String BOOKS_URL = "https://api.example/v1/musical/getBooks";
    private static final String QUESTIONS_URL = "https://api.example/v1/musical/getQuestions";

    private static BookManager instance;

    /**
     * The key is specialId and levelNum joined by an underscore, for example 12_3 for subject 12
     * at level 3. Entries are never removed, so data stays as first loaded.
     */
    private final Map<String, BookAllDataBean> cache = new HashMap<>();
    /**
     * Used only to deliver cache hits, so a cached answer still arrives after getBookBean returns,
     * just as a network answer does.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized BookManager getInstance() {
        if (instance == null) {
            instance = new BookManager();
        }
        return instance;
    }

    /** 全部考试科目；请求失败时不回调 */
    public void getSpecialList(final Callback2 callback2) {
        OkGo.<String>get(SPECIAL_URL)
                .tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        PlayContentsBean bean = GsonUtil.GsonToBean(response.body(), PlayContentsBean.class);
                        // A body that does not parse, or has no data, is only logged, and the
                        // callback is not called.
                        if (bean != null && bean.getData() != null) {
                            callback2.getAllSpecialList(bean);
                        } else {
                            Log.e(TAG, "getSpecialList: " + response.body());
                        }
                    }
                });
    }

    /** 某科目某级别的教材和每本教材的题目；请求失败时回调 null */
    public void getBookBean(final int specialId, final String levelNum, final Callback callback) {
        final String key = specialId + "_" + levelNum;
        final BookAllDataBean cached = cache.get(key);
        if (cached != null) {
            handler.post(() -> callback.getAllBooks(cached));
            return;
        }
        OkGo.<String>get(BOOKS_URL)
                .tag(this)
                .headers("Authorization", SampleApplicationLike.getUserToken())
                .params("special_id", specialId)
                .params("level_num", levelNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        TeachingMBean books = GsonUtil.GsonToBean(response.body(), TeachingMBean.class);
                        if (books == null || books.getData() == null) {
                            Log.e(TAG, "getBookBean: " + response.body());
                            callback.getAllBooks(null);
                            return;
                        }
                        // Questions are fetched per book before anything is reported, so the
                        // callback runs once with the full set or with null.
                        new QuestionsLoader(key, books, levelNum, callback).load();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        callback.getAllBooks(null);
                    }
                });
    }

    /** 逐本取题目，全部到齐后缓存并回调；任何一本失败则回调 null */
    private class QuestionsLoader {
        private final String key;
        private final TeachingMBean books;
        private final String levelNum;
        private final Callback callback;
        private final Map<Integer, QuestionsBean> questions = new HashMap<>();
        private int remaining;
        private boolean failed;

        QuestionsLoader(String key, TeachingMBean books, String levelNum, Callback callback) {
            this.key = key;
            this.books = books;
            this.levelNum = levelNum;
            this.callback = callback;
            // One pending request per book: with a list of 3 books, done runs after the third
            // successful reply.
            this.remaining = books.getData().size();
        }

        void load() {
            // An empty book list finishes at once with an empty map and is cached like any other
            // result.
            if (remaining == 0) {
                done();
                return;
            }
            for (TeachingMBean.DataBean book : books.getData()) {
                // Captured per request so each reply is stored under its own book id. If two books
                // share an id, the later reply overwrites the earlier one in the map, but both
                // still count toward remaining.
                final int bookId = book.getId();
                OkGo.<String>get(QUESTIONS_URL)
                        .tag(BookManager.this)
                        .headers("Authorization", SampleApplicationLike.getUserToken())
                        .params("book_id", bookId)
                        .params("level_num", levelNum)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                QuestionsBean bean = GsonUtil.GsonToBean(response.body(), QuestionsBean.class);
                                if (bean == null || bean.getData() == null) {
                                    Log.e(TAG, "getQuestions " + bookId + ": " + response.body());
                                    fail();
                                    return;
                                }
                                questions.put(bookId, bean);
                                // After a failure, remaining never reaches zero because fail does
                                // not decrement it, and the flag also blocks done, so no cached
                                // result ever comes from a partial load.
                                if (--remaining == 0 && !failed) {
                                    done();
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                fail();
                            }
                        });
            }
        }

        private void done() {
            BookAllDataBean data = new BookAllDataBean(books, questions);
            // The same map and books object are stored in the cache and passed to the callback.
            cache.put(key, data);
            callback.getAllBooks(data);
        }

        private void fail() {
            // Several books can fail; the flag ensures null is reported only once.
            if (!failed) {
                failed = true;
                callback.getAllBooks(null);
            }
        }
    }
}
