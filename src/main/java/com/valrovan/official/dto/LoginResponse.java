package com.valrovan.official.dto;

import com.valrovan.official.vo.UserBean;

/**
 * Answer of /v4/user/login.
 */
public class LoginResponse {
    public UserBean data;
}
