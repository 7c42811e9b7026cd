/*
 * Loads the fusion layer's user texts into static fields once init() has run; until then every
 * field is null. init takes ResourcesUtil from FusionSdkContext.initContext, so that activity must
 * be set first, and it applies the configured locale before reading.
 */
package com.valrovan.sdk.common;

import android.content.res.Resources;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * Fusion-layer texts, read from the resources in the configured language (ln_lang).
 */
public class Constant {
	public static String SDK_VERSION;

	public static final class Message {
		private static ResourcesUtil resourcesUtil;
		private static Resources resources;

		public static void init() {
			resourcesUtil = ResourcesUtil.getInstance(FusionSdkContext.initContext);
			// The locale is set before getResources, so each text below comes in the configured
			// language.
			resourcesUtil.setupLocale();
			resources = resourcesUtil.getResources();
			// SDK_VERSION belongs to the outer class but is filled here, so it too stays null
			// until init.
			SDK_VERSION = lookup("lnfusion_version");
			GLOBAL_NOTICE = lookup("lnfusion_global_notice");
			NOT_INIT = lookup("lnfusion_not_init");
			PAY_REQUEST_FAIL = lookup("lnfusion_pay_request_fail");
			HTTP_CONNECT_ERROR = lookup("lnsdk_http_connect_error");
			NO_PAYMENT = lookup("lnfusion_no_payment");
			ORDER_FAIL = lookup("lnfusion_order_fail");
			DEFAULT_APPNAME = lookup("lnfusion_default_appname");
			PLATFORM_PAY_FAIL = lookup("lnfusion_platform_pay_fail");
		}

		/**
		 * Only valid after init has set resourcesUtil and resources.
		 */
		private static String lookup(String id) {
			return resources.getString(resourcesUtil.getString(id));
		}

		public static String GLOBAL_NOTICE;
		public static String NOT_INIT;
		public static String PAY_REQUEST_FAIL;
		public static String HTTP_CONNECT_ERROR;
		public static String NO_PAYMENT;
		public static String ORDER_FAIL;
		public static String DEFAULT_APPNAME;
		public static String PLATFORM_PAY_FAIL;
	}
}
