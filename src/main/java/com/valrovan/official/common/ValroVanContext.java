package com.valrovan.official.common;

import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.InitResultBean;
import com.valrovan.official.vo.UserBean;

/**
 * Global state of the official SDK: the host key and app given at init, the init result with its
 * access token and the user logged in.
 */
public class ValroVanContext {
    public static String host;
    public static AppInfo appInfo;
    public static InitResultBean initResultBean;
    public static UserBean currentUser;
}
