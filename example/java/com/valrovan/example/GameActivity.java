package com.valrovan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.sdk.vo.AppInfo;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The example game: the game's part of the SDK and no more. It forwards its lifecycle, activity
 * results and permission results to ValroVanSdk, inits and logs in on start, then reports its
 * role, charges once, asks for the channel label, and exits when the player leaves. It prints
 * every callback it receives.
 */
public class GameActivity extends Activity {

	private ValroVanSdk sdk;

	static void print(String line) {
		System.out.println(line);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallbackHandler.setListener(new CallbackHandler.OnSdkListener() {
			@Override
			public void onLoginSuccess(String account, String unionUid, String loginToken) {
				print("login success account=" + account + " uid=" + unionUid + " token=" + loginToken);
				play();
			}

			@Override
			public void onLoginFailure(int errorCode, String errorMsg) {
				print("login failure code=" + errorCode + " msg=" + errorMsg);
			}

			@Override
			public void onLogoutSuccess() {
				print("logout success");
			}

			@Override
			public void onCompatCallback(String sdk, String listener, String method, JSONObject data) {
				print("compat callback " + sdk + " " + listener + " " + method + " " + data);
			}
		});
		sdk = ValroVanSdk.getInstance(this);
		sdk.onCreate(this);

		AppInfo appInfo = new AppInfo();
		appInfo.setAppId("20086");
		appInfo.setAppSeceret("official-eyou-key");
		sdk.valroVanInit(this, appInfo, new CallbackHandler.OnInitListener() {
			@Override
			public void onSuccess() {
				print("init success");
				sdk.valroVanLogin(GameActivity.this);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				print("init failure code=" + errorCode + " msg=" + errorMsg);
			}
		});
	}

	/** In the game: the role entered, one purchase, one reserved method. */
	private void play() {
		GameRoleBean role = new GameRoleBean();
		role.setType("3");
		role.setServer_id("s_1");
		role.setServer_name("Server 1");
		role.setRoleid("r1001");
		role.setRolename("Hero");
		role.setLevel("12");
		sdk.setRoleData(this, role);
		sdk.valroVanCharge(this, "cp-" + System.currentTimeMillis(), "60 gems", 499, "s_1", "Hero", "12", true, "example",
				new CallbackHandler.OnChargeListener() {
					@Override
					public void onSuccess(PayResult payResult) {
						print("charge success amount=" + payResult.getAmount() + " by=" + payResult.getPayIdentify());
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						print("charge failure code=" + errorCode + " msg=" + errorMsg);
					}
				});
		print("channel label=" + sdk.valroVanInvokeMethod(this, "getChannelLabel", null));
	}

	/** The player leaves the game. */
	@Override
	public void onBackPressed() {
		sdk.valroVanExit(this, new CallbackHandler.OnExitListener() {
			@Override
			public void onGameExit() {
				print("exit game");
				finish();
			}

			@Override
			public void onChannelExit() {
				print("exit channel");
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		sdk.onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.onRestart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		print("activity result request=" + requestCode + " result=" + resultCode);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
