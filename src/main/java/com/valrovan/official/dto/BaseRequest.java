package com.valrovan.official.dto;

import com.valrovan.official.common.Constant;
import com.valrovan.official.common.HostList;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the official server: sent like the fusion layer's requests, to the hosts of
 * official HostList chosen by ValroVanContext.host.
 */
public class BaseRequest extends com.valrovan.sdk.dto.BaseRequest {

    @Override
    public List<com.valrovan.sdk.common.HostList.Host> getHosts() {
        List<com.valrovan.sdk.common.HostList.Host> hosts = new ArrayList<com.valrovan.sdk.common.HostList.Host>();
        for (HostList.Host host : Constant.Api.getHosts()) {
            hosts.add(new com.valrovan.sdk.common.HostList.Host(host.url, host.timeout, host.lnHost));
        }
        return hosts;
    }
}
