/*
 * Shows an in-app update dialog in one of three modes, chosen by an intent extra. "confirm" asks
 * the user to start a diff, full or browser update. "update" follows the state and download
 * progress reported by the shared AppCompatUpdateManager singleton. "install" offers to install a
 * package file at a given path. The static launchers pack their arguments into extras, onCreate
 * reads them back and dispatches to the matching show method. When the force-update flag is set,
 * back presses are ignored and the negative button exits the app instead of only closing the
 * dialog.
 */
package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrovan.sdk.logic.AppCompatUpdateManager;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.StringUtils;

/**
 * @describe： 过渡版，更新弹框界面。
 */
public class CompatUpdateDialogActivity extends BaseActivity {

	/**
	 * Extra keys shared by the three launchers and onCreate, so a key must not change on one side
	 * only.
	 */
	private static final String EXTRA_DIALOG_TYPE = "extra_dialog_type",EXTRA_UPDATE_TYPE = "extra_update_type",EXTRA_TITLE = "extra_title",
			EXTRA_CONTENT = "extra_content",EXTRA_URL = "extra_url",EXTRA_PATH = "extra_path",EXTRA_FORCE_UPDATE = "force_update";
	private TextView mTitleTxt;
	private WebView mContentWeb;
	private TextView mContentTxt;
	private ProgressBar mProgressBar;
	private TextView mProgressTxt;
	private LinearLayout mControlLayout;
	private Button mNoBtn;
	private Button mYesBtn;
	private TextView mNoticeTxt;

	private AppCompatUpdateManager mManager;
	/**
	 * All copied from the launch intent in onCreate; an install-mode launch sets no update type or
	 * URL, so those two stay null then.
	 */
	private String mDialogType,mUpdateType,mTitle,mContent,mBrowserUrl,mPath;
	//强制更新
	private boolean mForceUpdate;
	
	/**
	 * Opens the dialog in progress-following mode; the update type later picks which state handler
	 * runs.
	 */
	public static void showUpdateDialog(Context context,String updateType,String title,String content,boolean forceUpdate,String browserUrl){
		Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
		intent.putExtra(EXTRA_DIALOG_TYPE, "update");
		intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_FORCE_UPDATE,forceUpdate);
		intent.putExtra(EXTRA_URL, browserUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Same extras as showUpdateDialog; only the dialog type differs, which makes onCreate call
	 * showConfirm.
	 */
	public static void showConfirmDialog(Context context,String updateType,String title,String content,boolean forceUpdate,String browserUrl){
		Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
		intent.putExtra(EXTRA_DIALOG_TYPE, "confirm");
		intent.putExtra(EXTRA_UPDATE_TYPE, updateType);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_FORCE_UPDATE,forceUpdate);
		intent.putExtra(EXTRA_URL, browserUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Install mode carries a file path instead of an update type and browser URL.
	 */
	public static void showInstallDialog(Context context,String title,String content, boolean forceUpdate, String path){
		Intent intent = new Intent(context, CompatUpdateDialogActivity.class);
		intent.putExtra(EXTRA_DIALOG_TYPE, "install");
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_CONTENT, content);
		intent.putExtra(EXTRA_FORCE_UPDATE,forceUpdate);
		intent.putExtra(EXTRA_PATH, path);
		context.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// With a forced update the back key is swallowed, so the dialog can only be left through
		// its buttons.
		if(!mForceUpdate)
			 super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("lnfusion_compatupdate_layout"));
		mTitleTxt = (TextView) findViewById(id("lnfusion_update_title_txt"));
		mContentWeb = (WebView) findViewById(id("lnfusion_update_content_web"));
		mContentTxt = (TextView) findViewById(id("lnfusion_update_content_txt"));
		mProgressBar = (ProgressBar) findViewById(id("lnfusion_update_progressbar"));
		mProgressTxt = (TextView) findViewById(id("lnfusion_update_progress_txt"));
		mControlLayout = (LinearLayout) findViewById(id("lnfusion_update_control_layout"));
		mNoBtn = (Button) findViewById(id("lnfusion_update_no_btn"));
		mYesBtn = (Button) findViewById(id("lnfusion_update_yes_btn"));
		mNoticeTxt = (TextView) findViewById(id("lnfusion_update_notice_txt"));
		
		// Starting layout: only the button row is shown, and each show method then reveals the
		// parts it needs; the content always goes to the text view, and the WebView stays hidden.
		mContentWeb.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		mControlLayout.setVisibility(View.VISIBLE);
		mNoticeTxt.setVisibility(View.GONE);
		
		mDialogType = getIntent().getStringExtra(EXTRA_DIALOG_TYPE);
		mUpdateType = getIntent().getStringExtra(EXTRA_UPDATE_TYPE);
		mTitle = getIntent().getStringExtra(EXTRA_TITLE);
		mContent = getIntent().getStringExtra(EXTRA_CONTENT);
		mForceUpdate = getIntent().getBooleanExtra(EXTRA_FORCE_UPDATE, false);
		mBrowserUrl = getIntent().getStringExtra(EXTRA_URL);
		mPath = getIntent().getStringExtra(EXTRA_PATH);
		
		mManager = AppCompatUpdateManager.getInstance();
		// Title and content are parsed as HTML with a link movement method so embedded links can
		// be tapped; an empty title falls back to the default string, while empty content leaves
		// the layout's text untouched.
		if(!StringUtils.isEmpty(mTitle)){
			mTitleTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mTitleTxt.setText(Html.fromHtml(mTitle));
		}else{
			mTitleTxt.setText(string("lnfusion_update_title"));
		}
		
		if(!StringUtils.isEmpty(mContent)){
			mContentTxt.setMovementMethod(LinkMovementMethod.getInstance());
			mContentTxt.setText(Html.fromHtml(mContent));
		}
		
		// An unknown or missing dialog type leaves the default layout with no click listeners
		// bound.
		if("confirm".equals(mDialogType))
			showConfirm();
		else if("update".equals(mDialogType))
			showUpdate();
		else if("install".equals(mDialogType))
			showInstall();
	}
	
	/*
	 * 安装界面弹框
	 */
	private void showInstall(){
		mProgressBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		mNoticeTxt.setVisibility(View.GONE);
		mYesBtn.setVisibility(View.VISIBLE);
		mYesBtn.setText(string("lnfusion_update_install"));
		mYesBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog stays open after handing the path to the installer.
				AndroidUtil.installApk(CompatUpdateDialogActivity.this, mPath);
			}
		});
		mNoBtn.setVisibility(View.VISIBLE);
		// A forced update turns the negative button into "exit", which closes the whole app
		// instead of just this dialog.
		mNoBtn.setText(mForceUpdate?string("lnfusion_update_exit"):string("lnfusion_update_cancel"));
		mNoBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mForceUpdate){
					AndroidUtil.exitApp(getApplicationContext());
				}else{
					finish();
				}
			}
		});
	}
	
	
	/*
	 * 确认提交界面弹框
	 */
	private void showConfirm(){
		mProgressBar.setVisibility(View.GONE);
		mProgressTxt.setVisibility(View.GONE);
		mNoticeTxt.setVisibility(View.GONE);
		mYesBtn.setVisibility(View.VISIBLE);
		mNoBtn.setVisibility(View.VISIBLE);
		
		mYesBtn.setText(string("lnfusion_update_submit"));
		mNoBtn.setText(mForceUpdate?string("lnfusion_update_exit"):string("lnfusion_update_cancel"));
		
		mNoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mForceUpdate) {
					AndroidUtil.exitApp(getApplicationContext());
				} else {
					//更新取消了
					mManager.changeState(AppCompatUpdateManager.STATE_COMPLATE);
					finish();
				}
			}
		});
		
		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Diff and full updates start the download and close this dialog; the full path
				// also asks the manager to re-check its state afterwards. A browser update keeps
				// the dialog open, and an unmatched type does nothing.
				if(mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE)){//差分更新
					mManager.getDownloader().diffUpdate();
					finish();
				}else if(mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE)){//全量更新
					mManager.getDownloader().fullUpdate();
					finish();
					AppCompatUpdateManager.getInstance().checkState(CompatUpdateDialogActivity.this);
				}else if(mUpdateType.equals(AppCompatUpdateManager.BROWSER_UPDATE)){//浏览器更新
					mManager.getDownloader().browserUpdate(mBrowserUrl);
				}
			}
		});
	}
	
	/*
	 * 更新进度界面弹框
	 */
	private void showUpdate(){
		// The manager may report from a download thread, so both callbacks post their work to the
		// UI thread.
		AppCompatUpdateManager.CompatUpdateListener updateListener = new AppCompatUpdateManager.CompatUpdateListener() {
			
			@Override
			public void onStateChanged(final int state) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE))
							selectPatchState(state);
						else if(mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE))
							selectDiffState(state);
						else if(mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE))
							selectFullState(state);
					}
				});
			}
			
			@Override
			public void onDownloadProgress(final long progress, final long totle) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The bar is set in tenths of a percent and the label in whole percent,
						// using float division; e.g. 250 of 1000 bytes gives 250 on the bar and
						// "25%".
						mProgressBar.setProgress((int)((float)progress/totle*1000));
						mProgressTxt.setText(((int)((float)progress/totle*100))+"%");
					}
				});
			}
		};
		// Registering the listener and then replaying the manager's current state makes the dialog
		// match a download that began before it opened.
		mManager.setUpdateListener(updateListener);
		updateListener.onStateChanged(mManager.getState());
	}
	
	/*
	 * 补丁更新状态处理
	 */
	private void selectPatchState(int state){
		// Failure states common to all update types are handled first; the type-specific code only
		// runs when none of them matched.
		if(selectCommonState(state))
			return;
		// While a patch is applying, both buttons are hidden, so the user cannot cancel, and only
		// the notice and progress are shown.
		if(state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING){
			mYesBtn.setVisibility(View.GONE);
			mNoBtn.setVisibility(View.GONE);
			mNoticeTxt.setVisibility(View.VISIBLE);
			mNoticeTxt.setText(string("lnfusion_update_updating"));
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressTxt.setVisibility(View.VISIBLE);
		}else if(state == AppCompatUpdateManager.STATE_COMPLATE){
			// On completion the manager re-checks its state before the dialog closes.
			mManager.checkState(getApplicationContext());
			finish();
		}
	}
	
	/*
	 * 获取差分更新状态处理
	 */
	private void selectDiffState(int state){
		if(selectCommonState(state))
			return;
		// Every non-failure state rebinds the negative button as an app exit, overwriting any
		// listener set by an earlier state.
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressTxt.setVisibility(View.VISIBLE);
		mNoticeTxt.setVisibility(View.GONE);
		
		mNoBtn.setVisibility(View.VISIBLE);
		mNoBtn.setText(string("lnfusion_update_exit"));
		mNoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
				
			}
		});
		
		if(state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING){
			// The full-package fallback through the browser is offered only when a browser URL was
			// passed in.
			if(StringUtils.isEmpty(mBrowserUrl)){
				mYesBtn.setVisibility(View.GONE);
			}else{
				mYesBtn.setVisibility(View.VISIBLE);
				mYesBtn.setText(string("lnfusion_update_downloadfull"));
				mYesBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mManager.getDownloader().browserUpdate(mBrowserUrl);
					}
				});
			}
		}else if(state == AppCompatUpdateManager.STATE_COMPLATE){
			// Completion re-checks the manager state and closes, as in the patch handler.
			mManager.checkState(this);
			finish();
		}
	}
	
	/*
	 * 获取全量更新状态处理
	 */
	private void selectFullState(int state){
		if(selectCommonState(state))
			return;
		// Mirrors the diff handler, except the positive button is made visible before the state
		// checks, so states other than updating, loading and complete keep its previous label and
		// listener.
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressTxt.setVisibility(View.VISIBLE);
		mNoticeTxt.setVisibility(View.GONE);
		
		mYesBtn.setVisibility(View.VISIBLE);
		mNoBtn.setVisibility(View.VISIBLE);
		mNoBtn.setText(string("lnfusion_update_exit"));
		mNoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
				
			}
		});
		
		if(state == AppCompatUpdateManager.STATE_UPDATING || state == AppCompatUpdateManager.STATE_LOADING){
			if(StringUtils.isEmpty(mBrowserUrl)){
				mYesBtn.setVisibility(View.GONE);
			}else{
				mYesBtn.setVisibility(View.VISIBLE);
				mYesBtn.setText(string("lnfusion_update_downloadBrowser"));
				mYesBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mManager.getDownloader().browserUpdate(mBrowserUrl);
					}
				});
			}
		}else if(state == AppCompatUpdateManager.STATE_COMPLATE){
			mManager.checkState(this);
			finish();
		}
	}
	
	/*
	 * 共同处理（3种更新都会有的状态）
	 */
	private boolean selectCommonState(int state){
		// A checksum or install failure hides progress; retry restarts the whole update check, and
		// the other button exits the app.
		if(state == AppCompatUpdateManager.STATE_MD5_FAIL || state == AppCompatUpdateManager.STATE_LOAD_FAIL){//md5校验错误或者安装错误
			mProgressBar.setVisibility(View.GONE);
			mProgressTxt.setVisibility(View.GONE);
			mNoticeTxt.setVisibility(View.VISIBLE);
			mNoticeTxt.setText(state == AppCompatUpdateManager.STATE_MD5_FAIL?string("lnfusion_update_md5_fail"):string("lnfusion_update_install_fail"));
			mYesBtn.setVisibility(View.VISIBLE);
			mYesBtn.setText(string("lnfusion_update_retry"));
			mYesBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mManager.checkUpdate(getApplicationContext());
				}
			});
			mNoBtn.setVisibility(View.VISIBLE);
			mNoBtn.setText(string("lnfusion_update_ok"));
			mNoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
					
				}
			});
			return true;
		}else if(state == AppCompatUpdateManager.STATE_DOWNLOAD_FAIL || state == AppCompatUpdateManager.STATE_ERROR){//网络失败
			mNoticeTxt.setVisibility(View.VISIBLE);
			mNoticeTxt.setText(string("lnfusion_update_network_fail"));
			mProgressBar.setVisibility(View.GONE);
			mProgressTxt.setVisibility(View.GONE);
			mYesBtn.setVisibility(View.VISIBLE);
			mYesBtn.setText(string("lnfusion_update_retry"));
			mYesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mUpdateType.equals(AppCompatUpdateManager.PATCH_UPDATE))
						mManager.getDownloader().patchUpdate();
					else if (mUpdateType.equals(AppCompatUpdateManager.DIFF_UPDATE))
						mManager.getDownloader().diffUpdate();
					else if (mUpdateType.equals(AppCompatUpdateManager.FULL_UPDATE))
						mManager.getDownloader().fullUpdate();
				}
			});
			mNoBtn.setVisibility(View.VISIBLE);
			mNoBtn.setText(string("lnfusion_update_exit"));
			mNoBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AndroidUtil.exitApp(CompatUpdateDialogActivity.this);
					
				}
			});
			return true;
		}
		
		// False tells the caller the state is not a shared failure state and must be handled
		// there.
		return false;
	}

}
