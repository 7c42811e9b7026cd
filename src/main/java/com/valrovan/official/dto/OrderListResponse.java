package com.valrovan.official.dto;

import java.util.List;

/**
 * Answer of /V4/order/lists: one page of the user's orders, newest first; status "1" is paid.
 */
public class OrderListResponse {
    public List<Order> data;

    public static class Order {
        public String order_id;
        public String status;
    }
}
