package com.valrovan.official.dto;

/**
 * One page of the user's orders (/V4/order/lists).
 */
public class OrderListRequest extends BaseRequest {
    private String page;
    private String size;

    public void setPage(String page) {
        this.page = page;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
