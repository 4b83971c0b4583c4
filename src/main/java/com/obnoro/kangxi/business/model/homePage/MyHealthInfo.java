package com.obnoro.kangxi.business.model.homePage;

/**
 * 我的健康 (首页).
 */
public class MyHealthInfo {
}
