package com.talvelio.api.lling;

import com.ralrelia.device.model.Device;

import java.util.List;

/**
 * Opens the door of one of the parsed devices and reports to the listener.
 */
public interface Connector {
	/**
	 * Returns before the outcome; results arrive only through the listener.
	 */
	void open(List<Device> devices, int openType, OpenDoorListener listener);
}
