package com.valrovan.official.dto;

/**
 * Answer of /V4/order/webpay: the order made and the page that pays it.
 */
public class OrderResponse {
    public Data data;

    public static class Data {
        public String order_id;
        public String url;
    }
}
