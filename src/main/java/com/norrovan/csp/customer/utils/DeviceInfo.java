/*
 * Reads telephony details: whether a SIM is present, the device software version, and a device
 * identifier that falls back to a random UUID.
 */
package com.norrovan.csp.customer.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfo {

    private boolean simReady = true;
    private Context context;
    private TelephonyManager telephonyManager;

    public DeviceInfo(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) this.context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_ABSENT clears simReady; other states, such as a locked SIM, leave it
        // true.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
            simReady = false;
        }
    }


    /**
     * Software version, IMEI / SV; empty when unavailable
     *
     */
    public String getSoftwareVersion() {
        String version = telephonyManager.getDeviceSoftwareVersion();
        if (version == null) {
            version = "";
        }
        return version;
    }

    /**
     * Device ID (IMEI), or a random UUID when it is unavailable
     */
    public static String getDeviceUniqueId(Context context) {
        String deviceId = null;
        if ((deviceId == null) || (deviceId.length() <= 4)) {
            try {
                // "phone" is the telephony service name; without the needed permission getDeviceId
                // throws SecurityException, which is treated as no id.
                deviceId = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            } catch (SecurityException e) {
                deviceId = null;
            }

            // Ids of 4 characters or fewer are replaced by a fresh UUID, so each fallback call
            // returns a different value.
            if ((deviceId == null) || (deviceId.length() <= 4)) {
                deviceId = UUID.randomUUID().toString();
            }

        }
        return deviceId;
    }

}
