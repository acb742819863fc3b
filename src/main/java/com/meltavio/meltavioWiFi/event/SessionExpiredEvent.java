/*
 * Event subclass with no data; the tests expect one per session timeout.
 */
package com.meltavio.meltavioWiFi.event;

public class SessionExpiredEvent extends Event {
}
