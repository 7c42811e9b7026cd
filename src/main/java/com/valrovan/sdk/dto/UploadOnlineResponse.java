package com.valrovan.sdk.dto;

/**
 * Answer of /sdk/user/online; nothing in it is read.
 */
public class UploadOnlineResponse {
}
