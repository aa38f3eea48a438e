/*
 * Collects the serving and visible mobile cells for ScannerBase. start registers a
 * PhoneStateListener whose cell-location and cell-info callbacks call requestScan and whose signal
 * callback caches the latest SignalStrength. scan checks for a SIM, refreshes mcc/mnc, and fills
 * the bssid-keyed map from getAllCellInfo, falling back to getCellLocation when that yields no
 * valid cell. Each record comes from createRecord, which picks CdmaCellRecord or GsmCellRecord,
 * and the registered cell becomes lastRecord, marked connected.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.List;
import java.util.Map;

/**
 * 单基站扫描器，扫描设备所处环境的基站信息
 *
 */
class CellScanner extends ScannerBase {

    private TelephonyManager telephonyManager;
    /**
     * Holds the latest value pushed by onSignalStrengthsChanged. Only addCellLocation reads it,
     * because the legacy CellLocation carries no strength.
     */
    private SignalStrength signalStrength = null;
    /**
     * Times of the last successful operator read and the last SIM check, used to throttle those
     * calls to once per 60 s and once per 30 s.
     */
    private long lastOperatorCheck = 0;
    private long lastSimCheck = 0;
    private boolean simReady = true;
    /**
     * True while mcc/mnc come from the resource configuration instead of the network operator;
     * getMcc then reports 0.
     */
    private boolean operatorFromDefault = true;
    private int mcc;
    private int mnc;

    /**
     * Static, so it is shared by all scanners. It is set to false when getAllCellInfo gave a valid
     * cell, and addCellLocation updates lastRecord only while it is true. If getAllCellInfo
     * throws, the previous scan's value decides whether the fallback touches lastRecord.
     */
    private static boolean useCellLocation = true;
    private PhoneStateListener phoneStateListener;

    private void listenPhoneState() {
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_CELL_LOCATION);
        } catch(Throwable e) {
        	e.printStackTrace();
        }
    }

    /**
     * The CellInfoCdma test has its own try, so a Throwable there leaves isCdma false and the GSM
     * parser is used. Any other Throwable during parsing returns null.
     */
    private ApInfo createRecord(Object mCellInfo, long ts) {
        try {
        	boolean isCdma = mCellInfo instanceof CdmaCellLocation;
        	if (!isCdma) {
        		try {
        			isCdma = mCellInfo instanceof CellInfoCdma;
        		} catch(Throwable e) {
        			e.printStackTrace();
        		}
        	}
        	if (isCdma) {
	            CdmaCellRecord CellRecord = new CdmaCellRecord();
	            CellRecord.parse(mCellInfo, mcc, mnc, ts);
	            return CellRecord;
	        } else {
	            GsmCellRecord CellRecord = new GsmCellRecord();
	            CellRecord.parse(mCellInfo, mcc, mnc, ts);
	            return CellRecord;
	        }
        } catch(Throwable e) {
        	e.printStackTrace();
        }
        return null;
    }

    /**
     * An invalid or null record clears lastRecord rather than leaving an older one in place.
     */
    private void setLastRecord(ApInfo record) {
        if ((record != null) && (record.isValid())) {
            lastRecord = record;
            lastRecord.setConnected(true);
        } else {
            lastRecord = null;
        }
    }

    /**
     * A cell whose bssid is already in the map is dropped and false is returned. The cached
     * strength is applied when present: for GSM, ASU 20 becomes 20*2-113 = -73 dBm while 99 is
     * stored as is; otherwise the CDMA dBm is used.
     */
    private boolean addCellLocation(CellLocation cellLocation, long ts, Map<String, ApInfo> gotRecords) {
        ApInfo CellRecord = null;
        if (cellLocation != null) {
            CellRecord = createRecord(cellLocation, ts);
            if (CellRecord != null) {
                if (!gotRecords.containsKey(CellRecord.getBssid())) {
                    gotRecords.put(CellRecord.getBssid(), CellRecord);
                    if (signalStrength != null) {
                    	int level = 0;
                    	try {
	                        if (signalStrength.isGsm()) {
	                            // signal strength ... from 0-31, 99 is unknown 
	                            // asu ... from 0 to 31, 99 is unknown 
	                            if (signalStrength.getGsmSignalStrength() == 99) {
                            		level = signalStrength.getGsmSignalStrength();
                            	} else {
                            		level = signalStrength.getGsmSignalStrength() * 2 - 113;
                            	}
	                        } else {
	                            level = signalStrength.getCdmaDbm();
	                        }
                    	} catch(Exception e) {
                    		e.printStackTrace();
                    	}
                        CellRecord.setSignal(level);
                    }
                } else {
                	CellRecord = null;
                	DebugLog.debug("CellLocation is exist");
                }
            } 
        } else {
        	DebugLog.error("CellLocation is null");
        }
        if (useCellLocation) {
        	setLastRecord(CellRecord);
        }
		return (CellRecord != null);
    }

    /**
     * Every parsed cell goes into the map, invalid ones too, and a later cell with the same bssid
     * replaces an earlier one. True means at least one cell was valid. In that case lastRecord is
     * set from the last registered cell in the list, or cleared if there is none or it is invalid;
     * otherwise lastRecord is left unchanged.
     */
    @SuppressLint("NewApi")
	private boolean addAllCellInfo(List<CellInfo> infoList, long timestamp, Map<String, ApInfo> records) {
    	ApInfo lastCell = null;
    	boolean ret = false;
    	if (infoList != null) {
	        for (CellInfo info : infoList) {
                if (info == null) {
                	continue;
                }
	            ApInfo result = createRecord(info, timestamp);
                if (result == null) {
                	continue;
                }
	            if(info.isRegistered()) {
	            	lastCell = result;
	            }
	            records.put(result.getBssid(), result);
	            if (result.isValid()) {
	                ret = true;
	            }
	        }
    	} 
    	useCellLocation = !ret;
        if (ret) {
        	setLastRecord(lastCell);
        }
        return ret;
    }

    /**
     * Once ts is more than 60000 past the last success, an operator string "23415" gives mcc 234
     * and mnc 15 (all digits after the third). Strings shorter than five characters, or ones that
     * fail to parse, keep the previous values; if those are still 0/0, the resource configuration
     * is used. When even that is 0/0 the method returns without updating lastOperatorCheck, so the
     * next call retries.
     */
    private void refreshOperator(long ts) {
    	try {
        	if ((ts - lastOperatorCheck) > 60000) {
        		String networkOperator = null;
        		try {
                    networkOperator = telephonyManager.getNetworkOperator();
                    if (networkOperator != null && networkOperator.length() >= 5) {
                        mcc = Integer.parseInt(networkOperator.substring(0, 3));
                        mnc = Integer.parseInt(networkOperator.substring(3));
                    }
        		} catch(Exception e) {
        			
        		}
                if (mcc == 0 && mnc == 0) {
                    mcc = context.getResources().getConfiguration().mcc;
                    mnc = context.getResources().getConfiguration().mnc;
                    operatorFromDefault = true;
                } else {
                    operatorFromDefault = false;
                }
                if ((mcc == 0) && (mnc == 0)) {
                	DebugLog.warn("getNetworkOperator error:"+networkOperator);
                	return;
                }
                if (DebugLog.isEnabled()) {
                	DebugLog.debug("mccmnc:" + mcc + "," + mnc);
                }
                lastOperatorCheck = ts;
            }
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Only SIM_STATE_ABSENT counts as no SIM. The state is re-read at most every 30 s, and an
     * exception reports true so scanning is not blocked.
     */
    private boolean hasSimCard() {
        try {
	        long now = SystemClock.elapsedRealtime();
	        if ((now - lastSimCheck) > (1000 * 30)) {
	            lastSimCheck = now;
	            int simState = telephonyManager.getSimState();
	            if (simState == TelephonyManager.SIM_STATE_ABSENT) {
	                simReady = false;
	            } else {
	                simReady = true;
	            }
	        }
	        if (DebugLog.isEnabled()) {
	        	DebugLog.debug("sim card:" + simReady);
	        }
	        return simReady;
        } catch(Throwable e) {
        	e.printStackTrace();
        	return true;
        }
    }

    /**
     * telephonyManager is set here and is needed by stop, scan and getNetworkType, so start must
     * run first.
     */
    @Override
    protected void start() {
        telephonyManager = (TelephonyManager) context.
                getSystemService(Context.TELEPHONY_SERVICE);
        try {
        	phoneStateListener = new PhoneStateListener() {
        		@Override
        		public void onCallStateChanged(int state, String incomingNumber) {
        			super.onCallStateChanged(state, incomingNumber);
        		}
        		@SuppressLint("NewApi")
        		@Override
        		public void onCellInfoChanged(List<CellInfo> cellInfo) {
        			super.onCellInfoChanged(cellInfo);
        			long timestamp = SystemClock.elapsedRealtime();
        			requestScan(timestamp, 2);
        		}
        		@Override
        		public void onCellLocationChanged (CellLocation location) {
        			super.onCellLocationChanged(location);
        			long timestamp = SystemClock.elapsedRealtime();
        			requestScan(timestamp, 1);
        		}
        		@Override
        		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        			super.onSignalStrengthsChanged(signalStrength);
        			CellScanner.this.signalStrength = signalStrength;
        		}
           	};
		} catch(Throwable e) {
        	e.printStackTrace();
        }
        listenPhoneState();
       	scheduleScan(5000);
    }

    /**
     * The null check covers a listener that failed to be created in start.
     */
    @Override
    protected void stop() {
    	if (phoneStateListener != null) {
    		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    	}
    }
    
    @Override
    protected boolean requestCellUpdate() {
    	try {
    		CellLocation.requestLocationUpdate();
    		return true;
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
        return false;
    }

    /**
     * A missing SIM returns false with the map untouched. getAllCellInfo is tried first;
     * getCellLocation is consulted only when that found no valid cell or threw.
     */
    @SuppressLint("NewApi")
	@Override
    protected boolean scan(long ts, Map<String, ApInfo> gets) {
    	boolean ret = false;
        if (!hasSimCard()) {
            return ret;
        }

        refreshOperator(ts);
	    try {
	    	List<CellInfo> allCellInfo = telephonyManager.getAllCellInfo();
	    	if (DebugLog.isEnabled()) {
	            DebugLog.debug("allCellInfo:" + allCellInfo);
	    	}
	    	ret = addAllCellInfo(allCellInfo, ts, gets);
	    } catch(Throwable e) {
	    	DebugLog.error("getAllCellInfo and update error");
	    	e.printStackTrace();
	    }
		if (!ret) {
		    try {
		    	CellLocation cellLocation = telephonyManager.getCellLocation();
		    	if (DebugLog.isEnabled()) {
		            DebugLog.debug("CellLocation:" + cellLocation);
		    	}
		    	ret = addCellLocation(cellLocation, ts, gets);
            } catch(Throwable e) {
		    	DebugLog.error("getCellLocation and update error");
		    	e.printStackTrace();
		    }
		}
        return ret;
    }

    /**
     * Refreshes the operator first, then returns mcc only when it came from the network operator
     * and is non-zero; otherwise returns 0.
     */
    int getMcc() {
    	refreshOperator(SystemClock.elapsedRealtime());
        if (!operatorFromDefault) {
        	if (mcc != 0) {
        		return mcc;
        	}
        }
        return 0;
    }
    
    public int getNetworkType() {
    	return telephonyManager.getNetworkType();
    }

    /**
     * 结合活动创建基站扫描器
     * @param context 安卓上下文，用于获取设备相关信息
     */
    public CellScanner(Context context) {
        super();
        // context is the ScannerBase field that start and refreshOperator read.
        this.context = context;
    }
}
