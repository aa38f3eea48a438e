/*
 * Turns one non-CDMA cell into a location record whose bssid is "mcc,mnc,lac,cid". Legacy
 * GsmCellLocation and NeighboringCellInfo sources keep the caller's mcc/mnc, while CellInfoGsm,
 * CellInfoLte and CellInfoWcdma replace them with the cell's own. LTE stores its TAC and CI in lac
 * and cid. CDMA sources are skipped, leaving lac and cid at 0, which isValid3 rejects.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

/**
 * GSM/WCDMA/LTE 基站信息记录
 *
 */
class GsmCellRecord extends ApInfo {

    int mcc;
    int mnc;
    int lac;
    int cid;

    /**
     * Adds the signal level, so the same cell at a different strength gives a different key.
     */
    @Override
    public String getKey() {
        return (bssid + "," + getLevel());
    }

    @SuppressLint("NewApi")
    public void parse(Object source, int mcc, int mnc, long timestamp) {
        this.mcc = mcc;
        this.mnc = mnc;
        int signalStrength = 0;
        if (source instanceof GsmCellLocation) {
            GsmCellLocation cell = (GsmCellLocation) source;
            cid = cell.getCid();
            lac = cell.getLac();
        } else if (source instanceof CdmaCellLocation) {
            // CDMA 基站不在此处解析
        } else if (source instanceof NeighboringCellInfo) {
            NeighboringCellInfo cell = (NeighboringCellInfo) source;
            cid = cell.getCid();
            lac = cell.getLac();
            // A GSM neighbour with ASU 20 gives -113 + 40 = -73 dBm and ASU 99 gives 0. A negative
            // reading is kept, and UMTS-family neighbours keep their raw reading.
            int rssi = cell.getRssi();
            int type = cell.getNetworkType();
            boolean umts = type == TelephonyManager.NETWORK_TYPE_UMTS || type == TelephonyManager.NETWORK_TYPE_HSDPA
                    || type == TelephonyManager.NETWORK_TYPE_HSUPA || type == TelephonyManager.NETWORK_TYPE_HSPA;
            // GSM 邻区为 ASU (0-31, 99 未知)，换算为 dBm；UMTS 邻区是 RSCP 等级，原样保存
            signalStrength = umts ? rssi : (rssi >= 0 && rssi <= 31) ? -113 + 2 * rssi : (rssi < 0 ? rssi : 0);
        } else if (source instanceof CellInfoGsm) {
            CellInfoGsm scan = (CellInfoGsm) source;
            CellIdentityGsm gsm = scan.getCellIdentity();
            this.mcc = gsm.getMcc();
            this.mnc = gsm.getMnc();
            lac = gsm.getLac();
            cid = gsm.getCid();
            // The CellInfo branches read the dBm value directly, with no ASU conversion.
            signalStrength = scan.getCellSignalStrength().getDbm();
        } else if (source instanceof CellInfoCdma) {
            // CDMA 基站不在此处解析
        } else if (source instanceof CellInfoLte) {
            CellInfoLte scan = (CellInfoLte) source;
            CellIdentityLte lte = scan.getCellIdentity();
            this.mcc = lte.getMcc();
            this.mnc = lte.getMnc();
            lac = lte.getTac();
            cid = lte.getCi();
            signalStrength = scan.getCellSignalStrength().getDbm();
        } else if (source instanceof CellInfoWcdma) {
            CellInfoWcdma scan = (CellInfoWcdma) source;
            CellIdentityWcdma wcdma = scan.getCellIdentity();
            this.mcc = wcdma.getMcc();
            this.mnc = wcdma.getMnc();
            lac = wcdma.getLac();
            cid = wcdma.getCid();
            signalStrength = scan.getCellSignalStrength().getDbm();
        }
        // Uses this.mcc and this.mnc, so for CellInfo sources the bssid holds the cell's own
        // operator codes.
        bssid = this.mcc + "," + this.mnc + "," + lac + "," + cid;
        setSignal(signalStrength);
        valid = isValid3();
        setTimestamp(timestamp);
    }

    /**
     * Rejects any field failing isValidLevel, a zero lac and cid together, a zero mcc and mnc
     * together, and 65535 in mcc or mnc.
     */
    boolean isValid3() {
        if(!isValidLevel(this.mcc) || !isValidLevel(mnc) || !isValidLevel(lac) || !isValidLevel(cid)) {
            return false;
        }
        if((cid == 0 && lac == 0) || (this.mcc == 0 && mnc == 0)) {
            return false;
        }
        if(this.mcc == 65535 || mnc == 65535) {
            return false;
        }
        return true;
    } 
}
