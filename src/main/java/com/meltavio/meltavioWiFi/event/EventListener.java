/*
 * Receives each event EventDispatcher dispatches, along with the caller's type code.
 */
package com.meltavio.meltavioWiFi.event;

public interface EventListener {
	void onEvent(Event event, int type);
}
