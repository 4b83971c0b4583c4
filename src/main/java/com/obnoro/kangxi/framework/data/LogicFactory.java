/*
 * Looks up a Logic implementation keyed by the interface Class it is requested for.
 */
package com.obnoro.kangxi.framework.data;

public interface LogicFactory {

	Logic getLogic(Class<?> interfaceClass);

}
