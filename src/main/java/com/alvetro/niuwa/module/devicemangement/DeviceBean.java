/*
 * Serializable holder for a device's public _id and deviceType fields.
 */
package com.alvetro.niuwa.module.devicemangement;

import java.io.Serializable;

public class DeviceBean implements Serializable {

	private static final long serialVersionUID = -6670845447049583253L;

	public String _id;
	public String deviceType;
	
}
