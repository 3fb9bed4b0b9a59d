package com.velsavan.osmessenger.Utilities;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.apache.commons.lang3.StringUtils;

/**
 * The serving network and cell that the messages are sent with: MCC and MNC from the network
 * operator ("MCC" + "MNC"), LAC and cell id from the GSM cell location. A value the device does not
 * give (no network, not GSM, no location permission) is "".
 */
public class PhoneInfoHelper {
    private TelephonyManager telephonyManager;

    public PhoneInfoHelper(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public String getMcc() {
        return StringUtils.defaultString(StringUtils.substring(telephonyManager.getNetworkOperator(), 0, 3));
    }

    public String getMnc() {
        return StringUtils.defaultString(StringUtils.substring(telephonyManager.getNetworkOperator(), 3));
    }

    public String getLac() {
        GsmCellLocation location = gsmCellLocation();
        return location == null ? "" : String.valueOf(location.getLac());
    }

    public String getCid() {
        GsmCellLocation location = gsmCellLocation();
        return location == null ? "" : String.valueOf(location.getCid());
    }

    private GsmCellLocation gsmCellLocation() {
        try {
            CellLocation location = telephonyManager.getCellLocation();
            return location instanceof GsmCellLocation ? (GsmCellLocation) location : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
