package com.melnoto.profiler.managers;

/**
 * The licence pages' manager bean, given to the about, getting started, licence e-mail and licence
 * manager controllers. The licences themselves are read through LicenseUtils.
 */
public class LicenseDisplayManager {
}
