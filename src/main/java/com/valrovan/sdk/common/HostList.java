/*
 * Holds a static table from region or language key to an ordered list of API endpoints, filled
 * once when the class loads, with getDefault returning the "cn" list. Each Host pairs a base URL
 * with a timeout and an lnHost name. The "cn" list alternates name-based URLs with IP-address URLs
 * whose lnHost carries the matching name, while each other key holds three identical entries with
 * an empty lnHost. The map and its lists are plain mutable collections shared by every caller.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {
	/**
	 * Fields are public and non-final, so anyone holding a Host can change it in place.
	 */
	public static class Host {
		public Host(String url, int timeout, String lnHost) {
			super();
			this.url = url;
			this.timeout = timeout;
            this.lnHost = lnHost;
		}

        public String url;
		public int timeout;
		public String lnHost;
	}

	/**
	 * HashMap.get returns null for a key that is not present, and keys are case-sensitive, so "CN"
	 * finds nothing.
	 */
	public static final Map<String, List<Host>> HOSTS = new HashMap<String, List<Host>>();
	static {
		List<Host> hosts_cn = new ArrayList<Host>();
       //请求，直连
        hosts_cn.add(new Host("https://api1.sdk-host.example", 15, ""));
        //按IP请求，lnHost为对应域名
        hosts_cn.add(new Host("https://203.0.113.10", 15, "api1.sdk-host.example"));
        hosts_cn.add(new Host("https://api2.sdk-host.example", 15, ""));
        hosts_cn.add(new Host("https://203.0.113.11", 15, "api2.sdk-host.example"));
		HOSTS.put("cn", hosts_cn);

        List<Host> hosts_zh_xm = new ArrayList<Host>();
        hosts_zh_xm.add(new Host("https://zhxm.sdk-host.example", 15, ""));
        hosts_zh_xm.add(new Host("https://zhxm.sdk-host.example", 15, ""));
        hosts_zh_xm.add(new Host("https://zhxm.sdk-host.example", 15, ""));
		HOSTS.put("zh-xm", hosts_zh_xm);

        List<Host> hosts_zh_tw = new ArrayList<Host>();
        hosts_zh_tw.add(new Host("https://zhtw.sdk-host.example", 15, ""));
        hosts_zh_tw.add(new Host("https://zhtw.sdk-host.example", 15, ""));
        hosts_zh_tw.add(new Host("https://zhtw.sdk-host.example", 15, ""));
        HOSTS.put("zh-tw", hosts_zh_tw);

        List<Host> hosts_en_xm = new ArrayList<Host>();
        hosts_en_xm.add(new Host("https://en.sdk-host.example", 15, ""));
        hosts_en_xm.add(new Host("https://en.sdk-host.example", 15, ""));
        hosts_en_xm.add(new Host("https://en.sdk-host.example", 15, ""));
        HOSTS.put("en-xm", hosts_en_xm);

        List<Host> hosts_en_us = new ArrayList<Host>();
        hosts_en_us.add(new Host("https://en.sdk-host.example", 15, ""));
        hosts_en_us.add(new Host("https://en.sdk-host.example", 15, ""));
        hosts_en_us.add(new Host("https://en.sdk-host.example", 15, ""));
        HOSTS.put("en-us", hosts_en_us);

        List<Host> hosts_vi_vn = new ArrayList<Host>();
        hosts_vi_vn.add(new Host("https://vi.sdk-host.example", 15, ""));
        hosts_vi_vn.add(new Host("https://vi.sdk-host.example", 15, ""));
        hosts_vi_vn.add(new Host("https://vi.sdk-host.example", 15, ""));
        HOSTS.put("vi-vn", hosts_vi_vn);

        List<Host> hosts_tw_ln = new ArrayList<Host>();
        hosts_tw_ln.add(new Host("https://zhtwln.sdk-host.example", 15, ""));
        hosts_tw_ln.add(new Host("https://zhtwln.sdk-host.example", 15, ""));
        hosts_tw_ln.add(new Host("https://zhtwln.sdk-host.example", 15, ""));
        HOSTS.put("zh-tw-ln", hosts_tw_ln);
	}

	/**
	 * Returns the same list instance stored under "cn", not a copy, so a caller that edits it
	 * changes the default for every other caller.
	 */
	public static final List<Host> getDefault() {
		return HOSTS.get("cn");
	}
}
