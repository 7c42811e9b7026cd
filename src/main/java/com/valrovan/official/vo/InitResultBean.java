package com.valrovan.official.vo;

/**
 * The data of /v4/app/initialize's answer.
 */
public class InitResultBean {
    /**
     * Api keeps this bean in ValroVanContext.initResultBean; a non-null bean there marks init as
     * done.
     */
    public String access_token;
}
