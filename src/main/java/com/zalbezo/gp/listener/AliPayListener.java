package com.zalbezo.gp.listener;

/**
 * Alipay result listener; stored by EyouSDK, no member is called.
 */
public interface AliPayListener {
}
