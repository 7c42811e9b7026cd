package com.valrovan.official.dto;

import java.util.List;

/**
 * Answer of /V4/order/payment: the pay channels, each a name and its pay type.
 */
public class PayChannelListResponse {
    public List<Channel> data;

    public static class Channel {
        public String name;
        public String paytype;
    }
}
