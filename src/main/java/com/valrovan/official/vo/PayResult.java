package com.valrovan.official.vo;

/**
 * A paid charge: the amount and the pay channel it was paid through (the fusion layer's result).
 */
public class PayResult extends com.valrovan.sdk.vo.PayResult {
}
