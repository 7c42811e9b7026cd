/*
 * Holds SDK-wide static settings: preference and storage names, user-facing message strings loaded
 * from localized resources, and relative server paths with host selection. Message.init must run
 * before SDK_VERSION or any Message string is read, because those fields stay null until it
 * assigns them. Init sets up the locale first, caches a Resources instance, then resolves every
 * message name through lookup. Api.getHosts chooses a server list from HostList using the region
 * key held in ValroVanContext.host.
 */
package com.valrovan.official.common;

import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

import java.util.List;

public class Constant {
	/**
	 * Null until Message.init fills it from the "ln4_version" resource; NetMsgHandler copies it
	 * into the init and bug-report requests, so building those before init sends a null version.
	 */
	public static String SDK_VERSION;
	/**
	 * Public and non-final, so any code can switch it at runtime; it starts as true.
	 */
	public static boolean DEBUG = true;
	
	/**
	 * Names of the preference file, database and cache folder, plus the keys stored under them;
	 * only the strings live here, and code elsewhere does the reading and writing.
	 */
	public static final class Persistence{
		public static final String PREFERENCE_ERROR_FILE = "error_log";
		public static final String IS_LOGOUT = "is_logout";
		public static final String DATA_PREFERENCE_AUTO_LOGIN = "autologin";
		public static final String DATA_BASE = "valrovan.db";
		public static final String DATA_PREFERENCE = "valrovan";
		public static final String CACHE_FOLDER = "valrovan";
		public static final String DATA_PREFERENCE_DEVICE_ID = "deviceId";//设备id缓存preference的key
		public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL = "login_channel";
		public static final String DATA_PREFERENCE_DEVICE_ID_KEY = "ln4_uuid_key";
		public static final String DATA_PREFERENCE_LATS_LOGIN_CHANNEL_KEY = "lc";
	}
	
	public static final class Message{
		/**
		 * Cached by init and used by every lookup call; null until init runs, so a lookup before
		 * init throws NullPointerException.
		 */
		private static ResourcesUtil resourcesUtil;
		private static Resources resources;
		/**
		 * Locale setup runs before getResources, and the single Resources object fetched
		 * afterwards serves every lookup below. Calling init again reassigns all strings,
		 * SDK_VERSION included.
		 */
		public static void init(){
			resourcesUtil = ResourcesUtil.get();
			resourcesUtil.setupLocale();
			resources = resourcesUtil.getResources();
			// Writes the outer class's SDK_VERSION, not a Message field.
			SDK_VERSION = lookup("ln4_version");
			PAY_AMOUNT_NEGATIVE = lookup("ln4_py_amount_negative");
			PAY_AMOUNT_INVALID = lookup("ln4_py_amount_invalid");
			USER_ACCOUNT_FORMAT = lookup("ln4_user_account_format");
			USER_ACCOUNT_OVERLONG = lookup("ln4_user_account_overlong");
			USER_PSW_FORMAT = lookup("ln4_user_psw_format");
			USER_PSW_INVALID = lookup("ln4_user_psw_invalid");
			USER_MOBILE_NULL = lookup("ln4_user_mobile_null");
			USER_MOBILE_INVALID = lookup("ln4_user_mobile_invalid");
			USER_AUTHCODE_INVALID = lookup("ln4_user_authcode_invalid");
			USER_EMAIL_NULL = lookup("ln4_user_email_null");
			USER_EMAIL_INVALID = lookup("ln4_user_email_invalid");
			USER_CHECK_OK = lookup("ln4_user_check_ok");
			USER_CERT_FAIL = lookup("ln4_user_cert_fail");
			INIT_NOT_INIT = lookup("ln4_init_not_init");
			INIT_NULL = lookup("ln4_init_null");
			LOGIN_DISABLE_TITLE = lookup("ln4_login_disable_title");
			LOGIN_DISABLE_MESSAGE = lookup("ln4_login_disable_message");
			LOGIN_INIT_FAIL = lookup("ln4_login_init_fail");
			PAY_DISABLE_TITLE = lookup("ln4_py_disable_title");
			PAY_DISABLE_MESSAGE = lookup("ln4_py_disable_message");
			BULLETIN = lookup("ln4_bulletin");
			HTTP_ERROR = lookup("lnsdk_http_error");
			HTTP_PARSE_ERROR = lookup("lnsdk_http_parse_error");
			HTTP_CANCEL = lookup("lnsdk_http_cancel");
			HTTP_JSON_ERROR = lookup("lnsdk_http_json_error");
			HTTP_UNKNOW_ERROR = lookup("lnsdk_http_unknow_error");
			HTTP_DOWNLOAD_ERROR = lookup("lnsdk_http_download_error");
			HTTP_STATUS_ERROR = lookup("lnsdk_http_status_error");
			HTTP_CONNECT_ERROR = lookup("lnsdk_http_connect_error");
			HTTP_SERVER_ERROR = lookup("lnsdk_http_server_error");
			HTTP_TIPS_TITLE = lookup("lnsdk_http_tips_title");
			HTTP_TIPS_MESSAGE = lookup("lnsdk_http_tips_message");
			HTTP_TIPS_RETRY = lookup("lnsdk_http_tips_retry");
			HTTP_TIPS_CANCEL = lookup("lnsdk_http_tips_cancel");
			MCRYPT_NULL_ERROR = lookup("lnsdk_mcrypt_null_error");
			MCRYPT_ENCRYPT_ERROR = lookup("lnsdk_mcrypt_encrypt_error");
			MCRYPT_DECRYPT_ERROR = lookup("lnsdk_mcrypt_decrypt_error");
		}
		/**
		 * Resolves in two steps: resourcesUtil.getString turns the resource name into the integer
		 * id that Resources.getString(int) needs, then Resources returns the text for that id.
		 */
		private static String lookup(String id){			
			return resources.getString(resourcesUtil.getString(id));
		}
		public static String PAY_AMOUNT_NEGATIVE;
		public static String PAY_AMOUNT_INVALID;

		public static String USER_ACCOUNT_FORMAT;
		public static String USER_ACCOUNT_OVERLONG;
		public static String USER_PSW_FORMAT;
		public static String USER_PSW_INVALID;
		public static String USER_MOBILE_NULL;
		public static String USER_MOBILE_INVALID;
		public static String USER_AUTHCODE_INVALID;
		public static String USER_EMAIL_NULL;
		public static String USER_EMAIL_INVALID;
		public static String USER_CHECK_OK;
		public static String USER_CERT_FAIL;

		public static String INIT_NOT_INIT;
		public static String INIT_NULL;

		public static String LOGIN_DISABLE_TITLE;
		public static String LOGIN_DISABLE_MESSAGE;
		public static String LOGIN_INIT_FAIL;

		public static String PAY_DISABLE_TITLE;
		public static String PAY_DISABLE_MESSAGE;
		public static String BULLETIN;//公告

		public static String HTTP_ERROR;
		public static String HTTP_PARSE_ERROR;
		public static String HTTP_CANCEL;
		public static String HTTP_JSON_ERROR;
		public static String HTTP_UNKNOW_ERROR;
		public static String HTTP_DOWNLOAD_ERROR;
		public static String HTTP_STATUS_ERROR;
		public static String HTTP_CONNECT_ERROR;
		public static String HTTP_SERVER_ERROR;
		public static String HTTP_TIPS_TITLE;
		public static String HTTP_TIPS_MESSAGE;
		public static String HTTP_TIPS_RETRY;
		public static String HTTP_TIPS_CANCEL;
		public static String MCRYPT_NULL_ERROR;
		public static String MCRYPT_ENCRYPT_ERROR;
		public static String MCRYPT_DECRYPT_ERROR;
	}
	
	public static final class Api{
		/**
		 * Returns the list registered for ValroVanContext.host, or the "cn" list when the key is
		 * absent. For example, host "zh-tw" yields the three Taiwan entries, while an unknown key
		 * such as "jp" or a null host falls back to getDefault. The list returned is the shared
		 * instance held in HostList.HOSTS.
		 */
		public static List<HostList.Host> getHosts() {
			return HostList.HOSTS.containsKey(ValroVanContext.host) ?
					HostList.HOSTS.get(ValroVanContext.host) :
					HostList.getDefault();
		}
		/**
		 * Paths are relative and carry no host. Their prefixes differ in case ("v4" and "V4");
		 * keep each one exactly as written, because URL paths can be case-sensitive on the server.
		 */
		public static final String INIT = "/v4/app/initialize";
		public static final String ACCOUNT_REG = "/V4/user/register_account";
		public static final String EMAIL_REG = "/V4/user/register_email";
		public static final String MOBILE_REG = "/V4/user/register_mobile";
		public static final String SEND_SMS = "/V4/sms/send";
		public static final String FOTGOT_PSW = "/V4/user/forget";
		public static final String REPORT_BUG = "/V4/report/bug";
		public static final String COLLECT_ROLE = "/V4/role/collect";
		public static final String ORDER_LIST = "/V4/order/lists";
		public static final String PAY_CHANNEL_LIST = "/V4/order/payment";
		public static final String WEB_PAY = "/V4/order/webpay";
		public static final String SDK_PAY = "/V4/order/sdkpay";
		public static final String IS_BIND_MOBILE = "/V4/user/isbind";
		public static final String GUEST_LOGIN = "/v4/user/guest";
		public static final String LOGIN = "/v4/user/login";
		public static final String AUTO_LOGIN = "/v4/user/autologin";
		public static final String BIND_PHONE = "/v4/user/bind/mobile";
		/**
		 * A full address rather than a relative path, so it is not joined with a Host url.
		 */
		public static final String AGREEMENT_URL = "http://www.vendor.example/page/16";
	}
}
