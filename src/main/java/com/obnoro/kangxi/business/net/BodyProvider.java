/*
 * Contract for objects that turn the fields they collected into a request body string.
 */
package com.obnoro.kangxi.business.net;

public interface BodyProvider {
    String toBody();
}
