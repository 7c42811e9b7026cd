/*
 * Builds a fixed table that maps region keys to ordered lists of API host entries, filled once in
 * the static initializer when the class is loaded. Every list gets three Host entries, each with a
 * timeout of 15 and an empty lnHost. Constant.Api.getHosts reads the table by region key and uses
 * getDefault when the key is missing. The map and its lists are mutable and shared, so any change
 * made through them is seen by every caller.
 */
package com.valrovan.official.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {

    /**
     * Keys are "cn", "zh-xm", "zh-tw", "en-xm", "en-us", "vi-vn" and "zh-tw-ln". It is a plain
     * HashMap, filled only during class initialization and not synchronized for later writes.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    static {
        List<Host> meicnList = new ArrayList<Host>();
        meicnList.add(new Host("https://api.sdk.vendor.example", 15, ""));
        meicnList.add(new Host("https://api.vendor.example", 15, ""));
        meicnList.add(new Host("https://apisdk.vendor.example", 15, ""));
        HOSTS.put("cn", meicnList);

        List<Host> meizghkList = new ArrayList<Host>();
        meizghkList.add(new Host("https://gateway.partner.example", 15, ""));
        meizghkList.add(new Host("https://gateway.partner.example", 15, ""));
        meizghkList.add(new Host("https://gateway.partner.example", 15, ""));
        HOSTS.put("zh-xm", meizghkList);

        List<Host> meitw = new ArrayList<Host>();
        meitw.add(new Host("https://twsdk401.partner.example", 15, ""));
        meitw.add(new Host("https://twsdk401.partner.example", 15, ""));
        meitw.add(new Host("https://twsdk401.partner.example", 15, ""));
        HOSTS.put("zh-tw", meitw);

        List<Host> meien = new ArrayList<Host>();
        meien.add(new Host("https://sdk401.partner.example", 15, ""));
        meien.add(new Host("https://sdk401.partner.example", 15, ""));
        meien.add(new Host("https://sdk401.partner.example", 15, ""));
        HOSTS.put("en-xm", meien);

        List<Host> meius = new ArrayList<Host>();
        meius.add(new Host("https://sdk401.partner.example", 15, ""));
        meius.add(new Host("https://sdk401.partner.example", 15, ""));
        meius.add(new Host("https://sdk401.partner.example", 15, ""));
        HOSTS.put("en-us", meius);

        List<Host> meiun = new ArrayList<Host>();
        meiun.add(new Host("https://sdk501.partner.example", 15, ""));
        meiun.add(new Host("https://sdk501.partner.example", 15, ""));
        meiun.add(new Host("https://sdk501.partner.example", 15, ""));
        HOSTS.put("vi-vn", meiun);


        List<Host> tw_ln = new ArrayList<Host>();
        tw_ln.add(new Host("https://sdk401.vendor.example", 15, ""));
        tw_ln.add(new Host("https://sdk401.vendor.example", 15, ""));
        tw_ln.add(new Host("https://sdk401.vendor.example", 15, ""));
        HOSTS.put("zh-tw-ln", tw_ln);
    }

    /**
     * Returns the same list object stored under "cn", not a copy; if that key were removed it
     * would return null.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("cn");
    }
    /**
     * Plain holder with public mutable fields; the constructor copies its arguments with no
     * checks.
     */
    public static class Host{
        public String url;
        public int timeout;
        public String lnHost;

        public Host(String url, int timeout, String lnHost){
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}
