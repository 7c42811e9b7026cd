/*
 * Drives the in-app update for a compat channel. It fetches or reuses a check response, turns it
 * into a shared DownloadTask, and picks a path by update type: a confirm, install or browser
 * dialog, or a resumable download. Each download writes its byte offset to a .downloading marker
 * so a later start can resume. On completion the file is MD5-checked and handed to an InstallTask,
 * which loads a patch, applies a diff or renames a full package. Every step reports through
 * changeState, whose volatile state keeps checkUpdate from re-running and tells checkState which
 * prompt to show again. File paths come from the DownloadTask's context, so parseUpdate must run
 * before any file helper.
 */
package com.valrovan.sdk.logic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.valrovan.activity.CompatUpdateDialogActivity;
import com.valrovan.fix.LnPatch;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.dto.CheckCompatUpdateResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.oknet.OkHttpDownloader;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.so.PatchUtil;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.util.Md5Util;
import com.valrovan.sdk.util.ResourcesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

/**
 * 兼容下载管理者
 */
public class AppCompatUpdateManager {

	/**
	 * Bytes taken off a saved resume offset so the last stretch is fetched again; a saved 50000
	 * restarts at 50000 - 10240 = 39760, and any saved value under 10240 restarts at 0.
	 */
	private static final long BREAK_POINT_LAGS = 10 * 1024;
	private static final String TAG = "AppCompatUpdateManager";
	/**
	 * Threshold on the reported length: a diff update at or above it asks for confirmation unless
	 * is_confirm is "0"; a smaller one starts downloading at once.
	 */
	private static final int DIFF_CONFIRM = 3145728;
	
	/**
	 * Values of update_type in the check response; any other value, NO_UPDATE included, makes
	 * parseUpdate clear the force flag.
	 */
	public static final String NO_UPDATE 		= "0";
	public static final String PATCH_UPDATE 	= "1";
	public static final String DIFF_UPDATE 		= "2";
	public static final String FULL_UPDATE	 	= "3";
	public static final String BROWSER_UPDATE 	= "4";

	/**
	 * 状态定义
	 */
	public static final int STATE_ERROR			= 999;
	public static final int STATE_CHECKING		= 1;
	public static final int STATE_CONFIRM 		= 2;
	public static final int STATE_INSTALL 		= 3;
	public static final int STATE_UPDATING 		= 4;
	public static final int STATE_PAUSE 		= 5;
	public static final int STATE_LOADING		= 6;
	public static final int STATE_COMPLATE 		= 10;
	public static final int STATE_CHECK_FAIL	= 101;
	public static final int STATE_DOWNLOAD_FAIL	= 401;
	public static final int STATE_MD5_FAIL		= 602;
	public static final int STATE_LOAD_FAIL		= 603;


	/**
	 * 0 means idle; checkUpdate treats 1 through 10 as busy and only starts again from 0 or from
	 * one of the failure codes above 10.
	 */
	private volatile int mUpdateState = 0;
	private DownloadTask mDownloader;
	private static AppCompatUpdateManager sInstance;
	private CompatUpdateListener mUpdateListener;
	
	private AppCompatUpdateManager() {}
	
	public void setUpdateListener(CompatUpdateListener listener){
		mUpdateListener = listener;
	}
	
	public int getState(){
		return mUpdateState;
	}
	
	/**
	 * Every state change goes through here, so the listener sees each one in order; with no
	 * listener the change is only logged.
	 */
	public void changeState(int state){
		mUpdateState = state;
		LogUtil.Info.i(TAG, "changeState=" + state);
		if (mUpdateListener!=null) {
			mUpdateListener.onStateChanged(state);
		}
	}
	
	public DownloadTask getDownloader() {
		return mDownloader;
	}
	
	/**
	 * Lazily creates the one shared instance that holds the state and the current download task.
	 */
	public static AppCompatUpdateManager getInstance(){
		if (sInstance==null) {
			sInstance = new AppCompatUpdateManager();
		}
		return sInstance;
	}

	/**
	 * 当前是否可以运行游戏
	 * @return 是/否
	 */
	public boolean checkState(final Context context){
		// Passes when there was no check response or the update is not forced. Otherwise it
		// returns false and re-opens the prompt that fits the state. Failed or running downloads
		// and loads bring the update dialog back. Other states, such as paused or confirming,
		// return false with no dialog.
		if (FusionSdkContext.checkCompatUpdateRsp==null || FusionSdkContext.checkCompatUpdateRsp.data.getIs_force().equals("0")) {
			return true;
		}
		String type = FusionSdkContext.checkCompatUpdateRsp.data.getUpdate_type();
		if (mUpdateState == STATE_COMPLATE){
			if (PATCH_UPDATE.equals(type)){
				Toast.makeText(context,
						ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString("lnfusion_update_restart")),
						Toast.LENGTH_SHORT).show();
				// A Handler built with no looper binds to the calling thread's looper, so the
				// calling thread needs one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						AndroidUtil.restartSelf(context);
					}
				}, 2000);
			}else if (DIFF_UPDATE.equals(type)){
				// Diff and full both finish as <md5>.apk in the save directory: loadDiff writes
				// the patched package there and loadFull renames the downloaded source to it.
				CompatUpdateDialogActivity.showInstallDialog(context,
						mDownloader.title, mDownloader.remark, true,
						getSaveFile(mDownloader.md5, "apk").getAbsolutePath());
			}else if (FULL_UPDATE.equals(type)){
				CompatUpdateDialogActivity.showInstallDialog(context,
						mDownloader.title, mDownloader.remark, true,
						getSaveFile(mDownloader.md5, "apk").getAbsolutePath());
			}else if (BROWSER_UPDATE.equals(type)){
				CompatUpdateDialogActivity.showConfirmDialog(context, BROWSER_UPDATE, mDownloader.title,
						mDownloader.remark, true, mDownloader.fullUrl);
			}
		} else if (mUpdateState == STATE_UPDATING  || mUpdateState == STATE_DOWNLOAD_FAIL ||
				   mUpdateState == STATE_LOADING   || mUpdateState == STATE_LOAD_FAIL ||
				   mUpdateState == STATE_MD5_FAIL  || mUpdateState == STATE_ERROR){
			CompatUpdateDialogActivity.showUpdateDialog(context, type, mDownloader.title,
					mDownloader.remark, true, mDownloader.fullUrl);
		}
		return false;
	}
	
	/**
	 * 检查更新
	 * @param context 上下文
	 */
	public void checkUpdate(final Context context){
		// Skips when init gave no result or reports no update, and while a check, prompt or
		// download is under way (states 1 to 10); states 0, 101, 401, 602, 603 and 999 let it run
		// again.
		if (FusionSdkContext.initResult==null || !FusionSdkContext.initResult.isUpdate() ||
				(mUpdateState>0 && mUpdateState<=STATE_COMPLATE)) {
			return;
		}
		
		// A response cached by an earlier check is reused with no network call; only a fresh
		// request stores its response in FusionSdkContext.
		if (FusionSdkContext.checkCompatUpdateRsp!=null) {
			parseUpdate(context, FusionSdkContext.checkCompatUpdateRsp);
		} else {
			OkHttpAsyncTask<CheckCompatUpdateResponse> checkUpdateTask = new OkHttpAsyncTask<CheckCompatUpdateResponse>(
					new IResponse<CheckCompatUpdateResponse>() {
	
				@Override
				public void onStart() {
					changeState(STATE_CHECKING);
				}
	
				@Override
				public void onComplete(CheckCompatUpdateResponse t) {
					FusionSdkContext.checkCompatUpdateRsp = t;
					parseUpdate(context, t);
				}
	
				@Override
				public void onError(ValroVanFusionException e) {
					changeState(STATE_CHECK_FAIL);
				}
			}, CheckCompatUpdateResponse.class, context);
			checkUpdateTask.setCancelAble(false);
			checkUpdateTask.execute(NetMsgHandler.createAppCompatUpdateCheckRequest(context, AndroidUtil.getNetWorkType(context)));
		}
	}
	
	/**
	 * 下载任务定义
	 */
	public class DownloadTask {
		/**
		 * Filled in by parseUpdate from the response. md5 names the downloaded file and its
		 * marker, and verifies the download. length is the expected size. fullUrl is the link the
		 * dialogs and browser use. fullMd5 verifies the package a diff builds. context also
		 * decides the save directory.
		 */
		Context context;
		String md5;
		String url;
		long length;
		String title;
		String remark;
		String fullUrl;
		String fullMd5;
		OkHttpDownloader.ProgressDownloader downloader;
		
		/**
		 * 全量更新
		 */
		public void fullUpdate() {
			// Downloads the full package to <md5>.source, then verifies it and renames it in
			// loadFull.
			changeState(STATE_UPDATING);
			File save = getSaveFile(md5, "source");
			long cache = getBreakPoint(getCacheFile(md5));
			OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(save, FULL_UPDATE, cache);
			downloader = new OkHttpDownloader.ProgressDownloader(url, save, listener);
			// A file of the expected length with no marker left means an earlier download
			// finished, so it goes straight to verification; otherwise it resumes from the saved
			// offset.
			if (save.length()==length && !getCacheFile(md5).exists()) {
				complate(FULL_UPDATE, save);
			} else {
				downloader.download(cache);
			}
		}

		/**
		 * 增量更新
		 */
		public void diffUpdate() {
			// Same flow as fullUpdate, but the download is the <md5>.patch file that loadDiff
			// applies.
			changeState(STATE_UPDATING);
			File save = getSaveFile(md5, "patch");
			long cache = getBreakPoint(getCacheFile(md5));
			OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(save, DIFF_UPDATE, cache);
			downloader = new OkHttpDownloader.ProgressDownloader(url, save, listener);
			if (save.length()==length && !getCacheFile(md5).exists()) {
				complate(DIFF_UPDATE, save);
			} else {
				downloader.download(cache);
			}
		}
		
		/**
		 * 补丁更新
		 */
		public void patchUpdate() {
			// Same flow, saved as <md5>.apk and passed to LnPatch after verification.
			changeState(STATE_UPDATING);
			File save = getSaveFile(md5, "apk");
			long cache = getBreakPoint(getCacheFile(md5));
			OkHttpDownloader.ProgressListener listener = getDefaultProgressListener(save, PATCH_UPDATE, cache);
			downloader = new OkHttpDownloader.ProgressDownloader(url, save, listener);
			if (save.length()==length && !getCacheFile(md5).exists()) {
				complate(PATCH_UPDATE, save);
			} else {
				downloader.download(cache);
			}
		}
		
		/**
		 * 浏览器更新
		 */
		public void browserUpdate(String url) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		
		public void pause(){
			// The marker keeps the last written offset, so a later start of the same update
			// resumes from it.
			downloader.pause();
			changeState(STATE_PAUSE);
		}
		
		public void complate(String updateType, File save){
			// The marker goes first, so a later start never resumes this download; on an MD5
			// mismatch the file is deleted as well and the next try starts at zero.
			getCacheFile(md5).delete();
			InstallTask installer = new InstallTask();
			installer.context = context;
			installer.file = save;
			if (!installer.checkMd5(md5)) {
				changeState(STATE_MD5_FAIL);
				save.delete();
			} else {
				// md5 only covers the downloaded patch, so loadDiff checks the built package
				// against fullMd5.
				if (FULL_UPDATE.equals(updateType)) {
					installer.loadFull();
				}else if (DIFF_UPDATE.equals(updateType)) {
					installer.loadDiff(fullMd5);
				}else if (PATCH_UPDATE.equals(updateType)) {
					installer.loadPatch();
				}
			}
		}
		
		private OkHttpDownloader.ProgressListener getDefaultProgressListener(final File save,
				final String updateType, final long breakPoint) {
			return new OkHttpDownloader.ProgressListener() {

				private RandomAccessFile cRandomFile;
				
				@Override
				public void update(long p, boolean done) {
					// Adds the resume offset so progress and the marker hold the absolute
					// position; resuming at 39760 with 1000 reported gives 40760.
					p = p + breakPoint;
					if (done) {
						closeBreakpoint();
						complate(updateType, save);
					} else {
						if (mUpdateListener!=null) {
							mUpdateListener.onDownloadProgress(p, length);
						}
						// Each tick overwrites the marker's first eight bytes with the position,
						// which getBreakPoint reads back on the next start.
						writeBreakpoint(p);
					}
					LogUtil.Data.i(TAG, "downloading: " + p);
				}
				@Override
				public void onError(String msg) {
					// The marker is closed but kept, so a retry resumes from its last saved
					// position.
					changeState(STATE_DOWNLOAD_FAIL);
					closeBreakpoint();
				}
				@Override
				public void onPreExecute(long contentLength) {
					try {
						if (cRandomFile==null) {
							// Opened once per listener in "rwd" mode, so each offset write is
							// synchronously flushed to storage; if opening fails, progress is
							// simply not saved.
							cRandomFile = new RandomAccessFile(getCacheFile(md5), "rwd");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				private void writeBreakpoint(long p) {
					try {
						if (cRandomFile!=null) {
							cRandomFile.seek(0);
							cRandomFile.writeLong(p);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				private void closeBreakpoint() {
					try {
						if (cRandomFile!=null) {
							cRandomFile.close();
						}
					} catch (Exception e) {
						
					}
				}
			};
		}
		/**
		 * Returns 0 when the marker is missing, because the stream fails to open, or when it holds
		 * fewer than eight bytes, because getLong underflows. Otherwise it returns the first long
		 * minus BREAK_POINT_LAGS, floored at 0.
		 */
		private long getBreakPoint(File cache) {
			FileInputStream fis = null;
			long p = 0;
			try {
				fis = new FileInputStream(cache);
				byte[] byts = new byte[(int) cache.length()];
				fis.read(byts);
				ByteBuffer buffer = ByteBuffer.allocate(byts.length);
				buffer.put(byts);
				buffer.flip();
				p = buffer.getLong();
				p = Math.max(0, p - BREAK_POINT_LAGS);
			} catch (Exception e) {

			} finally {
				if (fis!=null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
			return p;
		}
	}
	
	/**
	 * 安装任务定义
	 */
	class InstallTask {
		Context context;
		File file;
		
		public boolean checkMd5(String md5) {
			return Md5Util.checkMd5(file, md5);
		}
		
		public void loadFull() {
			changeState(STATE_LOADING);
			// The MD5 is taken from the file name before its last dot, so <md5>.source becomes
			// <md5>.apk, the name the install dialog and checkState use.
			String md5 = file.getName().substring(0, file.getName().lastIndexOf("."));
			file.renameTo(getSaveFile(md5, "apk"));
			changeState(STATE_COMPLATE);
			file.delete();
		}
		
		public void loadDiff(String newMd5) {
			changeState(STATE_LOADING);
			String md5 = file.getName().substring(0, file.getName().lastIndexOf("."));
			File newApk = getSaveFile(md5, "apk");
			// Builds <md5>.apk from the source dir path and the downloaded patch; success needs a
			// return of 0 and an existing output, which must then match fullMd5.
			int ret = PatchUtil.applyPatch(AndroidUtil.getSourceDir(context), newApk.getAbsolutePath(), file.getAbsolutePath());
			if (ret==0 && newApk.exists()) {
				if(Md5Util.checkMd5(newApk, newMd5)){
					changeState(STATE_COMPLATE);
				}else{
					changeState(STATE_MD5_FAIL);
					newApk.delete();
				}
			}else{
				changeState(STATE_LOAD_FAIL);
				newApk.delete();
			}
			// The patch is removed on every outcome, so a failed diff downloads again next time.
			file.delete();
		}
		
		public void loadPatch() {
			changeState(STATE_LOADING);
			LnPatch.load(context, file, false);
			LnPatch.clean(context, true);
			// checkState answers this state with an app restart for patch updates.
			changeState(STATE_COMPLATE);
			file.delete();
		}
	}

	/**
	 * Builds the shared DownloadTask, reports the update to the compat callback, then branches on
	 * update_type. Diff and full first look for an already built <md5>.apk. A matching MD5 goes
	 * straight to the install dialog; a mismatch deletes it and falls through to downloading.
	 */
	private void parseUpdate(final Context context, final CheckCompatUpdateResponse result) {
		changeState(STATE_CONFIRM);

		mDownloader = new DownloadTask();
		mDownloader.context = context;
		mDownloader.md5 = result.data.getMd5();
		mDownloader.url = result.data.getUrl();
		mDownloader.length = result.data.getLength();
		mDownloader.title = result.data.getTitle();
		mDownloader.remark = result.data.getRemark();
		mDownloader.fullUrl = result.data.getFull_url();
		mDownloader.fullMd5 = result.data.getFull_md5();
		String updateType = result.data.getUpdate_type();
		// Only "1" forces here, and it only goes to the dialogs; checkState blocks on any is_force
		// other than "0".
		boolean forceUpdate = "1".equals(result.data.getIs_force());

		//发送兼容渠道更新信息
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("is_update", "1");
			jsonObject.put("is_force",result.data.getIs_force());
			LogUtil.i(TAG, "CheckUpdate=" + jsonObject.toString());
			CallbackHandler.compatCallback("valrovan", "CheckUpdate", "checkUpdate", jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		InstallTask installer = new InstallTask();
		installer.context = context;
		installer.file = getSaveFile(mDownloader.md5, "apk");

		if (PATCH_UPDATE.equals(updateType)) {
			mDownloader.patchUpdate();
		} else if (DIFF_UPDATE.equals(updateType)) {
			if (installer.file.exists()) {
				// Built by a diff, this file is named by md5 but checked against fullMd5, as
				// loadDiff does.
				if (installer.checkMd5(mDownloader.fullMd5)) {
					changeState(STATE_INSTALL);
					CompatUpdateDialogActivity.showInstallDialog(context, mDownloader.title, mDownloader.remark, forceUpdate, installer.file.getAbsolutePath());
					return;
				} else {
					changeState(STATE_MD5_FAIL);
					installer.file.delete();
				}
			}
			// With is_confirm not "0", a length of 3145728 or more asks first; a length of 1000
			// downloads at once.
			if (mDownloader.length >= DIFF_CONFIRM && !"0".equals(result.data.getIs_confirm())) {
				CompatUpdateDialogActivity.showConfirmDialog(context, DIFF_UPDATE, mDownloader.title, mDownloader.remark, forceUpdate, mDownloader.fullUrl);
			}else {
				mDownloader.diffUpdate();
			}
		} else if (FULL_UPDATE.equals(updateType)) {
			if (installer.file.exists()) {
				if (installer.checkMd5(mDownloader.md5)) {
					changeState(STATE_INSTALL);
					CompatUpdateDialogActivity.showInstallDialog(context, mDownloader.title, mDownloader.remark, forceUpdate, installer.file.getAbsolutePath());
					return;
				} else {
					changeState(STATE_MD5_FAIL);
					installer.file.delete();
				}
			}
			if (!"0".equals(result.data.getIs_confirm())) {
				CompatUpdateDialogActivity.showConfirmDialog(context, FULL_UPDATE, mDownloader.title, mDownloader.remark, forceUpdate, mDownloader.fullUrl);
			}else {
				mDownloader.fullUpdate();
			}
		} else if (BROWSER_UPDATE.equals(updateType)) {
			CompatUpdateDialogActivity.showConfirmDialog(context, BROWSER_UPDATE, mDownloader.title,
					mDownloader.remark, forceUpdate, mDownloader.fullUrl);
		} else {
			// Other types clear the force flag on the cached response, so checkState lets the game
			// run.
			FusionSdkContext.checkCompatUpdateRsp.data.setIs_force("0");
		}
	}
	
	/**
	 * Receives every changeState value and, while downloading, the absolute position along with
	 * the expected length.
	 */
	public interface CompatUpdateListener{
		void onStateChanged(int state);
		void onDownloadProgress(long bytesWritten, long totalSize);
	}
	
	private File getSavePath() {
		// Under valrovan/update in the external files dir of mDownloader's context; the directory
		// is created on each call.
		File file = new File(mDownloader.context.getExternalFilesDir(null), "valrovan/update");
		file.mkdirs();
		return file;
	}
	
	private File getSaveFile(String md5, String format){
		return getFileInSavePath(md5 + "." + format);
	}
	
	private File getFileInSavePath(String name) {
		// getName keeps only the last path component, so a name like a/b.apk resolves to b.apk
		// inside the save directory.
		return new File(getSavePath(), new File(name).getName());
	}
	
	private File getCacheFile(String md5){
		// Holds the resume offset; while it exists, a download of that md5 has started but not yet
		// been verified.
		return getFileInSavePath(md5 + ".downloading");
	}
}
