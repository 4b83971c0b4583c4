/*
 * Name and value pair; NetRequest skips headers whose value is null.
 */
package com.obnoro.kangxi.framework.component.net;

/**
 * 请求头(名称和值)
 */
public interface NetHeader {

    String getName();

    String getValue();
}
