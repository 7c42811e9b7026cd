package com.valrovan.official.vo;

/**
 * The game role reported to the official server (/V4/role/collect): the fusion layer's role bean.
 */
public class GameRoleBean extends com.valrovan.sdk.vo.GameRoleBean {
}
