package com.valrovan.official.dto;

/**
 * A guest login (/v4/user/guest).
 */
public class GuestLoginRequest extends BaseRequest {
}
