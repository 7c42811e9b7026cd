package com.valrovan.sdk.dto;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.HostList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A server request: the path in apiUrl, and its String fields, sent as form fields under their own
 * names (setAccess_token → access_token).
 */
public class BaseRequest {
    /**
     * transient keeps apiUrl out of toParams, so the path is never sent as a field.
     */
    private transient String apiUrl;
    /**
     * Field names are sent as they are, so renaming one changes the request.
     */
    private String appsecret;
    private String time;
    private String access_token;

    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setAppsecret(String appsecret) {
        this.appsecret = appsecret;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /** The hosts tried in order: the fusion server's, chosen by FusionSdkContext.host. */
    public List<HostList.Host> getHosts() {
        // An unknown host key falls back to HostList.getDefault rather than giving null.
        return HostList.HOSTS.containsKey(FusionSdkContext.host) ?
                HostList.HOSTS.get(FusionSdkContext.host) : HostList.getDefault();
    }

    /** The fields set, by name, this class's and its subclasses'. */
    public Map<String, String> toParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        // Walks from the runtime class up to BaseRequest, so subclass fields come first and the
        // common ones last. The LinkedHashMap keeps that order, and a same-named field further up
        // replaces the earlier value when it is set.
        for (Class<?> c = getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                try {
                    // The fields are private, so reflection needs setAccessible before reading
                    // them.
                    field.setAccessible(true);
                    Object value = field.get(this);
                    // Null fields are left out, so an unset setter sends nothing. Any non-String
                    // value would be sent through toString.
                    if (value != null) {
                        params.put(field.getName(), value.toString());
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }
}
