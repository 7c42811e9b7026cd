package com.valrovan.sdk.dto;

/**
 * Fields of /sdk/user/check and /sdk/pay/check (only the common ones).
 */
public class CheckOpenRequest extends BaseRequest {
}
