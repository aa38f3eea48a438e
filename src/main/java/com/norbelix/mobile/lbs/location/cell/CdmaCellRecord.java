/*
 * Turns one CDMA cell, given either as a legacy CdmaCellLocation or as a CellInfoCdma, into a
 * location record. Its bssid is "mcc,mnc,systemId,networkId,baseStationId", the base station
 * position is converted to degrees, and isValid2 decides validity. Only the CellInfoCdma form
 * carries a signal strength; the legacy form records 0.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.cdma.CdmaCellLocation;

/**
 * CDMA 基站信息记录
 *
 */
class CdmaCellRecord extends ApInfo {

    int systemId;
    int networkId;
    int baseStationId;

    double latitude;
    double longitude;

    int mcc;
    int mnc;

    @Override
    public double[] getCoordinates() {
        return new double[]{latitude, longitude};
    }

    /**
     * Unlike the bssid, the key also changes when the signal level or coordinates change.
     */
    @Override
    public String getKey() {
        return (getBssid() + "," + getLevel() + "," + latitude + "," + longitude);
    }

    /**
     * mcc and mnc come from the caller, not from the cell. Integer.MAX_VALUE from the platform
     * marks an unknown position and yields 0.0, 0.0. Otherwise multiplying by 90/1296000 divides
     * by 14400, so 576000 becomes 40.0 degrees.
     */
    @SuppressLint("NewApi")
    public void parse(Object source, int mcc, int mnc, long timestamp) {
        this.mcc = mcc;
        this.mnc = mnc;
        int signalStrength = 0;
        if (source instanceof CdmaCellLocation) {
            CdmaCellLocation cell = (CdmaCellLocation) source;
            systemId = cell.getSystemId();
            networkId = cell.getNetworkId();
            baseStationId = cell.getBaseStationId();
            int bsLat = cell.getBaseStationLatitude();
            int bsLon = cell.getBaseStationLongitude();
            if (bsLat != Integer.MAX_VALUE && bsLon != Integer.MAX_VALUE) {
                // 单位为 0.25 角秒，换算为度
                latitude = (bsLat * 90.0 / 1296000.0);
                longitude = (bsLon * 90.0 / 1296000.0);
            } else {
                //经纬度未知时，置0
                latitude = 0.0;
                longitude = 0.0;
            }
        } else if (source instanceof CellInfoCdma) {
            CellInfoCdma cdma = (CellInfoCdma) source;
            CellIdentityCdma cell = cdma.getCellIdentity();
            systemId = cell.getSystemId();
            networkId = cell.getNetworkId();
            baseStationId = cell.getBasestationId();
            int bsLat = cell.getLatitude();
            int bsLon = cell.getLongitude();
            if (bsLat != Integer.MAX_VALUE && bsLon != Integer.MAX_VALUE) {
                latitude = (bsLat * 90.0 / 1296000.0);
                longitude = (bsLon * 90.0 / 1296000.0);
            } else {
                //经纬度未知时，置0
                latitude = 0.0;
                longitude = 0.0;
            }
            CellSignalStrengthCdma css = cdma.getCellSignalStrength();
            if (css != null) {
                signalStrength = css.getDbm();
            }
        }
        // Built after the branches, so a source of neither type leaves all three ids at zero,
        // which isValid2 rejects.
        bssid = mcc + "," + mnc + "," + systemId + "," + networkId + "," + baseStationId;
        setSignal(signalStrength);
        valid = isValid2();
        setTimestamp(timestamp);
    }

    /**
     * Each id must pass isValidLevel, and all three ids being zero is rejected.
     */
    boolean isValid2() {
        if(!isValidLevel(systemId) || !isValidLevel(networkId) || !isValidLevel(baseStationId)) {
            return false;
        }
        if (systemId == 0 && networkId == 0 && baseStationId == 0) {
            return false;
        }
        return true;
    } 
}
