/*
 * Base type for what EventDispatcher hands to listeners; carries no data.
 */
package com.meltavio.meltavioWiFi.event;

public class Event {
}
