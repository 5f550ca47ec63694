/*
 * Serves as the bridge object that page JavaScript calls into. Session values such as user id,
 * token, exam number and effective time are read and written through static accessors of
 * SampleApplicationLike, and most getters return an empty string or 0 when the accessor throws.
 * Other calls either start an activity with an intent or are forwarded to the host activity, but
 * only when that host is a MainActivity or MusicListeningActivity. The one shared state is the
 * activity field: upDataActivity retargets it, so every call acts on whichever activity was set
 * last. WebView runs these methods off the UI thread, so changes to the window are posted back
 * with runOnUiThread.
 */
package com.music.xxzy.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.music.entity.PlayContentsBean;
import com.music.entity.PlayItemsBean;
import com.music.entity.VideoSongsBean;
import com.music.update_app.utils.AppUpdateUtils;
import com.music.xxzy.MainActivity;
import com.music.xxzy.SampleApplicationLike;
import com.music.xxzy.db.H5StorageBean;
import com.music.xxzy.db.H5StorageDaoUtil;
import com.music.xxzy.db.books.BookManager;
import com.music.xxzy.db.books.Callback2;
import com.music.xxzy.ui.MusicListeningActivity;
import com.music.xxzy.ui.ScanCodeActivity;
import com.music.xxzy.ui.SelectSubjectActivity;
import com.music.xxzy.ui.VideoListPagerActivity;
import com.music.xxzy.ui.VideoRecordActivity;
import com.music.xxzy.util.GsonUtil;
import com.music.xxzy.util.ToastUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 自定义JS接口，用于给网页端js调用。
 */
public class XLZJavaScriptInterface {

	// Log打印标记
	private static final String TAG = "XLZJavaScriptInterface";

	/**
	 * Every bridge call acts on this activity. Callers test it with instanceof, so one bridge
	 * instance can serve pages hosted by different activity classes.
	 */
	private Activity activity;

	public XLZJavaScriptInterface(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Retargets the bridge so that later calls from the page reach the new activity, including
	 * Runnables that are already queued and read the field when they run.
	 */
	public void upDataActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns 0 when the lookup throws, so the page can treat 0 as an unknown version.
	 */
	@JavascriptInterface
	public int getVersionCode() {
		try {
			return AppUpdateUtils.getVersionCode(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 设置UserID
	 */
	@JavascriptInterface
	public void setUserId(String userId) {
		SampleApplicationLike.setUser_Id(userId);
	}

	/**
	 * 设置IDCard
	 */
	@JavascriptInterface
	public void setIdCard(String idCard) {
		SampleApplicationLike.setIdCard(idCard);
	}

	/**
	 * Stored as a long, and getEffectiveTime reads it back, falling back to 0 if the read throws.
	 */
	@JavascriptInterface
	public void setEffectiveTime(long effectiveTime) {
		SampleApplicationLike.setEffectiveTime(effectiveTime);
	}

	/**
	 * 设置UserExamNo
	 */
	@JavascriptInterface
	public void setUserExamNo(String userExamNo) {
		SampleApplicationLike.setUserExamNo(userExamNo);
	}

	/**
	 * 设置UserToken
	 */
	@JavascriptInterface
	public void setUserToken(String userToken) {
		SampleApplicationLike.setUserToken(userToken);
	}

	/**
	 * 获取UserToken
	 *
	 * @return UserToken，出错时返回空字符串
	 */
	@JavascriptInterface
	public String getUserToken() {
		try {
			return SampleApplicationLike.getUserToken();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 清除UserToken
	 */
	@JavascriptInterface
	public void clearUserToken() {
		try {
			// Clears by writing an empty string rather than null, so a later getUserToken returns
			// the same value as its own failure fallback.
			SampleApplicationLike.setUserToken("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取UserID
	 *
	 * @return 返回UserID
	 */
	@JavascriptInterface
	public String getUserId() {
		try {
			return SampleApplicationLike.getUser_Id();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取UserExamNo
	 *
	 * @return 返回UserExamNo
	 */
	@JavascriptInterface
	public String getUserExamNo() {
		try {
			return SampleApplicationLike.getUserExamNo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取IdCard
	 *
	 * @return 返回IdCard
	 */
	@JavascriptInterface
	public String getIdCard() {
		try {
			return SampleApplicationLike.getIdCard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取用户有效时间，format=长整型
	 *
	 * @return 返回EffectiveTime
	 */
	@JavascriptInterface
	public long getEffectiveTime() {
		try {
			return SampleApplicationLike.getEffectiveTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取ImageBase64
	 *
	 * @return 返回ImageBase64
	 */
	@JavascriptInterface
	public String getImageBase64() {
		try {
			return SampleApplicationLike.getImageBase64();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 获取UserName
	 *
	 * @return 返回UserName
	 */
	@JavascriptInterface
	public String getUserName() {
		try {
			return SampleApplicationLike.getUser_Name();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 设置UserName
	 */
	@JavascriptInterface
	public void setUserName(String userName) {
        SampleApplicationLike.setUser_Name(userName);
	}

	/**
	 * 关闭当前WEB界面
	 */
	@JavascriptInterface
	public void finishWeb() {
        try {
            // Any exception here, including one thrown because activity is null, is caught and
            // only printed, so the page gets no signal that the close failed.
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Only a MainActivity host reloads; from any other host the call does nothing.
	 */
	@JavascriptInterface
	public void refreshPager() {
        try {
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).reFresh();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 插入或更新Json字符串到SQL数据库
	 *
	 * @param examNo
	 *            考号ID
	 * @param jsonData  json字符串
	 */
	@JavascriptInterface
	public void controlDAO(long examNo, String jsonData, int downLoadType) {
		// The write is delegated to MainActivity. From any other host the data is dropped without
		// an error reaching the page.
		if (activity != null) {
			if (activity instanceof MainActivity) {
                ((MainActivity) activity).controlDAO(examNo, jsonData, downLoadType);
			}
		}
	}

	/**
	 * 从SQL数据库查询Json字符串
	 *
	 * @param examNo
	 *            考号ID
	 * @return 返回SQL数据
	 */
	@JavascriptInterface
	public String localDAO(long examNo) {
        try {
            if (activity != null) {
                if (activity instanceof MainActivity) {
                    // closeDB is called right after the query and before the result is checked, so
                    // the connection is released whether or not a row exists. When no row is
                    // found, the method returns an empty string.
                    H5StorageBean h5StorageBean = H5StorageDaoUtil.getInstance(activity)
                            .queryH5StorageBeanById(examNo);
                    ((MainActivity) activity).closeDB();
                    if (h5StorageBean != null) {
                        return h5StorageBean.getValue();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
	}

	/**
	 * 拨打电话函数，调用即可直接打开电话键盘，客户可自行拨打
	 *
	 * @param phoneNumber
	 *            电话号码
	 */
	@JavascriptInterface
	public void callPhone(String phoneNumber) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and places no call. The
            // number is appended unchanged after "tel:".
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 跳转至选择科目页面
	 */
	@JavascriptInterface
	public void mockExamSelectPager() {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				Log.d(TAG, "sdAvaliSpace:=" + getAvailSpace(sdcardPath));
				// The limit is 2,000,000,000 bytes. For example, 480,000 free blocks of 4096 bytes
				// give 1,966,080,000 bytes, which is below the limit, so the toast is shown and
				// nothing opens.
				if (getAvailSpace(sdcardPath) < 2000000000) {
					ToastUtils.l(activity,
                            "请检查手机有效存储空间,最少需要2GB");
                    return;
				}
				MainActivity mainActivity = (MainActivity) activity;
				// When the permission check fails, nothing opens and nothing is shown from here.
				if (mainActivity.isPermissionOK()) {
					Intent intent = new Intent();
					intent.setClass(mainActivity, SelectSubjectActivity.class);
					mainActivity.startActivity(intent);
				}

			}
		}
	}

	/**
	 * 屏幕横竖屏切换接口
	 */
	@JavascriptInterface
	public void screenSwitch() {
		// The two checks are independent, and a host of any other class ignores the call.
		if (activity != null) {
			if (activity instanceof MusicListeningActivity) {
                ((MusicListeningActivity) activity).screenSwitch();
			}
		}
        if (activity != null) {
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).screenSwitch();
            }
        }
	}

	/**
	 * 跳转音乐听力界面
	 *
	 * @param examLevel 考试级别
	 */
	@JavascriptInterface
	public void musicListeningExam(final int examLevel) {
        try {
            // The level is sent in the "exam_level" extra, while musicListeningExamUrl sends
            // "web_url" instead. MusicListeningActivity therefore receives one or the other
            // depending on the entry point.
            Intent intent = new Intent(activity, MusicListeningActivity.class);
            intent.putExtra("exam_level", examLevel);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	@JavascriptInterface
	public void musicListeningExamUrl(final String url) {
        try {
            Intent intent = new Intent(activity, MusicListeningActivity.class);
            intent.putExtra("web_url", url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * Capture is handled only by a MainActivity host, and the call is a no-op elsewhere. takeAlbum
	 * follows the same pattern.
	 */
	@JavascriptInterface
	public void takePhoto() {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
				if (mainActivity != null) {
					mainActivity.takePhoto();
				}

			}
		}
	}

	@JavascriptInterface
	public void takeAlbum() {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
				if (mainActivity != null) {
					mainActivity.takeAlbum();
				}

			}
		}
	}

	/**
	 * 跳转监测模式，开始扫描二维码
	 */
	@JavascriptInterface
	public void musicListeningMonitor() {
        // Opens ScanCodeActivity with no extras. A null activity throws inside the try block, and
        // that exception is only printed.
        try {
            Intent intent = new Intent();
            intent.setClass(activity, ScanCodeActivity.class);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

	}

	/**
	 * 跳转视频录制页面
	 * @param mExamID 考号
	 * @param mSpecialCode 科目code
	 * @param mExamLevel 考试级别
	 * @param picURL 图片参数
	 * @param  id 身份证号
	 */
	@JavascriptInterface
	public void enterVideoRecordPager(final String mExamID, final String mSpecialCode,
									  final String mExamLevel, final String picURL, final String id) {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				String sdcardPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();

				Log.d(TAG, "sdAvaliSpace:=" + getAvailSpace(sdcardPath));
				if (getAvailSpace(sdcardPath) < 2000000000) {
					ToastUtils.l(activity,
							"请检查手机有效存储空间,最少需要2GB");
					return;
				}
				final MainActivity mainActivity = (MainActivity) activity;
				if (mainActivity.isPermissionOK()) {
					// The recorder intent is built only inside the callback given to
					// getSpecialList, which receives the subject list to match against
					// mSpecialCode.
					BookManager.getInstance().getSpecialList(new Callback2() {
						@Override
						public void getAllSpecialList(PlayContentsBean response) {
							for (PlayItemsBean playItemsBean:response.getData()){
								// Codes are compared as integers, so "07" matches "7". A
								// non-numeric code throws NumberFormatException inside the
								// callback. The break means only the first matching subject is
								// used, and if nothing matches, nothing opens.
								if (Integer.parseInt(playItemsBean.getSpecial_code()) == Integer
										.parseInt(mSpecialCode)) {

									if (!TextUtils.isEmpty(id)) {
										CrashReport.postCatchedException(new Throwable("enterVideoRecordPager")); // 不上报身份证号
									}

									String special_id = playItemsBean.getId();
									String special_Exam_ID = playItemsBean.getExam_id();

									// This runs only after a subject has matched, so an unknown
									// code leaves the existing video data untouched.
									mainActivity.deleteVideoData();

									Intent intent = new Intent();
									intent.setClass(mainActivity,
											VideoRecordActivity.class);
									intent.putExtra("exam_id",
											special_Exam_ID);
									intent.putExtra("exam_no", mExamID);
									intent.putExtra("special_code",
											mSpecialCode);
									intent.putExtra("special_id",
											special_id);
									// mExamLevel is parsed to an int here, while the other ids are
									// passed on as strings.
									intent.putExtra("exam_level", Integer.parseInt(mExamLevel));
									intent.putExtra("picUrl", picURL);
									intent.putExtra("idCard",id);
									intent.putExtra("isExam", true);
									mainActivity.startActivity(intent);
									break;
								}
							}

						}
					});
				}

			}
		}
	}

	/**
	 * Computes the bytes available to the app as available blocks times block size. For example,
	 * 500,000 blocks × 4096 = 2,048,000,000. The long getters keep this product from overflowing
	 * an int.
	 */
	private long getAvailSpace(String mPath) {
		StatFs statFs;
        statFs = new StatFs(mPath);
		long blockSize = statFs.getBlockSizeLong();
		long availableBlocks = statFs.getAvailableBlocksLong();
		return availableBlocks * blockSize;
	}

	/**
	 * Of the parameters, only exam_no is forwarded, along with the fixed flags isExam and
	 * record_end.
	 */
	@JavascriptInterface
	public void gotoVideoListsPage(final String exam_no, final String special_code,
								   final String exam_level, final String picURL) {
		if (activity != null) {
			if (activity instanceof MainActivity) {
				MainActivity mainActivity = (MainActivity) activity;
				Intent intent = new Intent();
				intent.setClass(mainActivity,
						VideoListPagerActivity.class);
				intent.putExtra("isExam", true);
				intent.putExtra("exam_no", exam_no);
				intent.putExtra("record_end", true);
				mainActivity.startActivity(intent);
			}
		}
	}

	/**
	 * Counts every video entry under every song stored for the exam number. For example, two songs
	 * holding 3 and 2 videos give 5. The result is 0 when the host is not MainActivity, exam_no is
	 * empty, or nothing is parsed. Null song lists and null entries are skipped.
	 */
	@JavascriptInterface
	public int getVideoNum(String exam_no, String special_code) {
		int num = 0;
		if (activity != null) {
			if (activity instanceof MainActivity) {
				if (!TextUtils.isEmpty(exam_no)) {
					// Reads through localDAO, so the database is closed again before the JSON is
					// parsed.
					String dbString = localDAO(Long
                            .parseLong(exam_no));
					VideoSongsBean videoSongsBean = GsonUtil.GsonToBean(dbString, VideoSongsBean.class);
					if (videoSongsBean != null) {
						if (videoSongsBean.getSongListBeans() != null) {
							for (VideoSongsBean.SongListBean songListBean : videoSongsBean.getSongListBeans()){
								if (songListBean != null) {
									if (songListBean.getSongVideoBeans() != null) {
										for (VideoSongsBean.SongListBean.SongVideoBean songVideoBean : songListBean.getSongVideoBeans()){
											++num;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		Log.i("num=", num + "");
		return num;
	}

	/**
	 * Sets FLAG_ALT_FOCUSABLE_IM on the host window, and getClearFlag removes it. The Runnable
	 * reads activity when it runs, so a retarget in between changes which window is affected.
	 */
	@JavascriptInterface
	public void getAddFlag() {
        try {
            // 窗口只能在主线程改
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@JavascriptInterface
	public void getClearFlag() {
        try {
            // 窗口只能在主线程改
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	/*
	 * 开始录音接口
	 */
	@JavascriptInterface
	public void startRecord() {
        // Both host types are checked in turn. An exception from either one is caught and printed,
        // not passed back to the page.
        try {
            if (activity != null) {
                if (activity instanceof MusicListeningActivity) {
                    ((MusicListeningActivity) activity).startRecord();
                }
            }

            if (activity != null) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).startRecord();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	/*
	 * 结束录音接口
	 */
	@JavascriptInterface
	public void stopRecord() {
        try {
            if (activity != null) {
                if (activity instanceof MusicListeningActivity) {
                    ((MusicListeningActivity) activity).stopRecord();
                }
            }

            if (activity != null) {
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).stopRecord();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}


	/** 退出应用 */
	@JavascriptInterface
	public void exitAPP() {
		// 退出应用程序
		SampleApplicationLike.exitApp();
	}


	/** 退出进程 */
	@JavascriptInterface
	public void exitProcess() {
        // Ends the process immediately with status 0. No activity is finished first, and no
        // further bridge calls are answered.
        System.exit(0);
	}
}
