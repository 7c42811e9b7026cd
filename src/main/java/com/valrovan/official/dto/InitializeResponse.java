package com.valrovan.official.dto;

import com.valrovan.official.vo.InitResultBean;

/**
 * Answer of /v4/app/initialize.
 */
public class InitializeResponse {
    public InitResultBean data;
}
