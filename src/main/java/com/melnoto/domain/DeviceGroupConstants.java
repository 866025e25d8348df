package com.melnoto.domain;

/**
 * Constants shared by the device group classes.
 */
public interface DeviceGroupConstants {
}
