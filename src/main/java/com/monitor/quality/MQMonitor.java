/*
 * Bridges Java callers to a native quality-metrics library through one shared instance that is
 * initialized with a listener before use. After that, callers either feed scene and metric values
 * into native aggregates, wrapped in MQAggregatedMetrics objects that forward each call back to
 * the monitor with their id, or submit one-shot dance, singing and singing-state reports. Each
 * report method validates the caller's maps, fills a report object, serializes it and sends it
 * synchronously through sendMetrics. The public methods that reach native code, other than
 * getVersion, hold the monitor's lock, so those native calls run one at a time. Methods that check
 * the handle return -21 or a neutral value while it is zero, which is the state before a
 * successful init and after done.
 */
package com.monitor.quality;

import android.os.Build;

import com.welsatix.base.MTWeakRef;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTUtils;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class MQMonitor implements MQMonitorListener {
	private static final String TAG = "MQJavaMonitor";
	/**
	 * Zero means the monitor is not ready: init, done, sendMetrics, the report senders and the
	 * time-sync getters all branch on it, and done and a failed init put it back to zero.
	 */
	private long mHandle = 0L;
	/**
	 * Created before the static library-load block runs, since static initializers run in source
	 * order; the implicit constructor makes no native call, so this is harmless.
	 */
	private static final MQMonitor instance = new MQMonitor();

	/**
	 * Holds the caller's listener from a successful init until done or a failed init clears it;
	 * the same object is handed to nativeInit.
	 */
	private MQMonitorListener listener;

	public static MQMonitor getInstance() {
		return MQMonitor.instance;
	}

	/**
	 * Notification type codes; onMonitorNotify here only logs whatever type arrives.
	 */
	public static final int MQMonitorNotify_OK = 0;
	public static final int MQMonitorNotify_Already = 1;
	public static final int MQMonitorNotify_MetricsRecved = 5;
	public static final int MQMonitorNotify_Error = 6;

	/**
	 * Status values from getTimeSyncStatus; Disabled is also returned directly when the handle is
	 * zero, without asking the native side.
	 */
	public static final int TimeSyncStatusDisabled = 0;
	public static final int TimeSyncStatusNotStarted = 1;
	public static final int TimeSyncStatusInProgress = 2;
	public static final int TimeSyncStatusSuccess = 3;
	public static final int TimeSyncStatusProtocolError = 4;
	public static final int TimeSyncStatusTimeout = 5;
	public static final int TimeSyncStatusRttExceeded = 6;
	public static final int TimeSyncStatusTransportError = 7;

	public static final int QualitySceneNone = 0;
	public static final int QualitySceneLiveStreamPeriod = 1;
	public static final int QualitySceneLiveDevicePeriod = 2;
	public static final int QualitySceneLiveStat = 3;
	public static final int QualitySceneLiveDeviceInfo = 4;
	public static final int QualitySceneWatchDevicePeriod = 5;
	public static final int QualitySceneLiveException = 6;

	public static final int QualitySceneLiveSingReport = 24;
	public static final int QualitySceneLiveDanceReport = 25;
	public static final int QualitySceneLiveSingStateReport = 26;

	/**
	 * Business id used by resolveBusinessSign when the common extras carry no business key.
	 */
	public static final int QualitySceneBusinessIDDefault = 1;


	/**
	 * Keys read from the commonExtras map by the three report senders; uid, liveid and version are
	 * required, modelVersion and business are optional.
	 */
	public static final String MQ_SCN_KEY_UID = "uid";
	public static final String MQ_SCN_KEY_MODEL_VERSION = "modelVersion";
	public static final String MQ_SCN_KEY_LIVEID = "liveid";
	public static final String MQ_SCN_KEY_VERSION = "version";
	public static final String MQ_SCN_KEY_BUSINESS = "business";

	/**
	 * Handle to one native aggregate: it keeps only the aggregate id and the parent monitor and
	 * delegates every add to the monitor's package-private methods, returning -21 when getRef
	 * yields no parent.
	 */
	public class MQAggregatedMetrics {
		MQAggregatedMetrics(MQMonitor parent, int aggId) {
			mParent = new MTWeakRef<MQMonitor>(parent);
			this.aggId = aggId;

			MTLog.i(TAG, "create MQAggregatedMetrics end, aggId:" + this.aggId);
		}

		public int addSceneStr(int sceneId, String sceneStr) {
			MQMonitor parent = mParent.getRef();
			if (parent == null)
				return -21;

			return parent.addSceneStr(aggId, sceneId, sceneStr);
		}

		public int addSceneInt64(int sceneId, long sceneInt) {
			MQMonitor parent = mParent.getRef();
			if (parent == null)
				return -21;

			return parent.addSceneInt64(aggId, sceneId, sceneInt);
		}

		public int addMetricStr(int metricId, String metricStr, long ts) {
			MQMonitor parent = mParent.getRef();
			if (parent == null)
				return -21;

			return parent.addMetricStr(aggId, metricId, metricStr, ts);
		}

		public int addMetricInt64(int metricId, long metricInt, long ts) {
			MQMonitor parent = mParent.getRef();
			if (parent == null)
				return -21;

			return parent.addMetricInt64(aggId, metricId, metricInt, ts);
		}

		public int addMetricFloat(int metricId, float metricFloat, long ts) {
			MQMonitor parent = mParent.getRef();
			if (parent == null)
				return -21;

			return parent.addMetricFloat(aggId, metricId, metricFloat, ts);
		}

		public int getAggId() {
			return aggId;
		}

		/**
		 * Asks the parent to destroy the native aggregate; when no parent is available, only the
		 * log line runs.
		 */
		public void release() {
			MTLog.i(TAG, "destroy MQAggregatedMetrics entry, aggId:" + this.aggId);

			MQMonitor parent = mParent.getRef();
			if (parent != null)
				parent.destroyAggregateMetrics(this);
		}

		private int aggId = 0;
		private MTWeakRef<MQMonitor> mParent;

	}

	/**
	 * Returns -19 for an invalid name or a null listener and -33 when already initialized;
	 * otherwise the result of nativeInit, where 0 is success.
	 */
	public synchronized int init(String name, String token, MQMonitorListener listener) {
		if (!MTUtils.isValidString(name) || (listener == null)) {
			return -19;
		}

		if (0 != mHandle) {
			MTLog.i(TAG, "init ignored, monitor is already initialized");
			return -33;
		}

		MTLog.i(TAG, "init entry, target:" + name + ", opts:" + token);

		// The listener is stored before the native call so it is in place for the duration of
		// nativeInit; it is cleared again below when init fails.
		this.listener = listener;
		int res = nativeInit(name, token, listener);
		// On failure the native side is shut down if the handle became nonzero, then the handle
		// and listener are reset, so a later init can be attempted from a clean state.
		if (res != 0) {
			if (0 != mHandle) {
				nativeDone();
			}
			mHandle = 0;
			this.listener = null;
		}

		return res;
	}

	/**
	 * Does nothing when not initialized, so calling it twice is harmless; otherwise it shuts down
	 * native state and resets the handle and listener.
	 */
	public synchronized void done() {
		MTLog.i(TAG, "done entry");
		if (0 == mHandle)
			return;

		nativeDone();

		mHandle = 0;
		this.listener = null;
	}

	/**
	 * Only logs; it is not the listener passed to nativeInit unless a caller passes this instance
	 * itself.
	 */
	@Override
	public void onMonitorNotify(int notifyType, int param, String extra) {
		MTLog.i(TAG, "onNotify entry, id：" + notifyType + ", value:" + param + ", desc:" + extra);
	}

	int createAggregate(int aggType, long uid, String liveid, int sceneId, int businessID) {
		return nativeCreateAggregate(aggType, uid, liveid, sceneId, businessID);
	}

	/**
	 * Creates the native aggregate and its wrapper under the monitor's lock; the id returned by
	 * the native call is stored in the wrapper unchanged.
	 */
	public MQAggregatedMetrics createAggregateMetrics(int aggType, long uid, String liveid, int sceneId, int businessID) {
		synchronized (this) {
			int aggId;
			aggId = createAggregate(aggType, uid, liveid, sceneId, businessID);

			MQAggregatedMetrics metrics = this.new MQAggregatedMetrics(this, aggId);
			return metrics;
		}

	}

	void destroyAggregate(int aggId) {
		nativeDestroyAggregate(aggId);
	}

	/**
	 * A null argument is ignored; otherwise the native destroy runs under the monitor's lock.
	 */
	public void destroyAggregateMetrics(MQAggregatedMetrics metrics) // only for aggregated metrics
	{
		if (metrics == null)
			return;

		synchronized (this) {
			int aggId = metrics.getAggId();
			destroyAggregate(aggId);
		}
	}

	/**
	 * Asynchronous variant: passes false as the sync flag.
	 */
	public int sendMetrics(String info) {
		return sendMetrics(info, false);
	}

	/**
	 * Returns -21 without calling native code when the handle is zero; the report senders call
	 * this while already holding the lock, which is fine because Java monitors are reentrant.
	 */
	public synchronized int sendMetrics(String info, boolean sync) {
		if (0 == mHandle) {
			MTLog.e(TAG, "sendMetrics failed, monitor is not ready");
			return -21;
		}
		MTLog.i(TAG, "sendMetrics entry, metricsInfo:" + info);

		return nativeSendMetrics(info, sync);
	}

	/**
	 * Package-private forwarders used by MQAggregatedMetrics; each takes the monitor's lock so
	 * aggregate updates cannot overlap init, done or sends.
	 */
	int addSceneStr(int aggId, int sceneId, String sceneStr) {
		synchronized (this) {
			return nativeAddSceneStr(aggId, sceneId, sceneStr);
		}
	}

	int addSceneInt64(int aggId, int sceneId, long sceneInt) {
		synchronized (this) {
			return nativeAddSceneInt64(aggId, sceneId, sceneInt);
		}
	}

	int addMetricStr(int aggId, int metricId, String metricStr, long ts) {
		synchronized (this) {
			return nativeAddMetricStr(aggId, metricId, metricStr, ts);
		}
	}

	int addMetricInt64(int aggId, int metricId, long metricInt, long ts) {
		synchronized (this) {
			return nativeAddMetricInt64(aggId, metricId, metricInt, ts);
		}
	}

	int addMetricFloat(int aggId, int metricId, float metricFloat, long ts) {
		synchronized (this) {
			return nativeAddMetricFloat(aggId, metricId, metricFloat, ts);
		}
	}

	/**
	 * Unlike the time-sync getters below, this reads the native clock without checking the handle;
	 * the report senders use it for their timestamps.
	 */
	public synchronized long getCurrentTimeMillis() {
		return nativeGetCurrentTimeMillis();
	}

	public synchronized int getTimeSyncStatus() {
		if (mHandle == 0) {
			return TimeSyncStatusDisabled;
		}
		return nativeGetTimeSyncStatus();
	}

	/**
	 * Short-circuit evaluation keeps the native call from running while the handle is zero.
	 */
	public synchronized boolean isTimeSynchronized() {
		return mHandle != 0 && nativeIsTimeSynchronized();
	}

	public synchronized boolean isTimeSyncEnabled() {
		return mHandle != 0 && nativeIsTimeSyncEnabled();
	}

	/**
	 * Returns an offset of 0 while not initialized.
	 */
	public synchronized long getTimeOffsetMillis() {
		return mHandle != 0 ? nativeGetTimeOffsetMillis() : 0;
	}

	private native int nativeInit(String name, String token, MQMonitorListener listener);

	private native void nativeDone();

	private native int nativeSendMetrics(String info, boolean sync);

	private native int nativeCreateAggregate(int aggType, long uid, String liveid, int sceneId, int businessID);

	private native void nativeDestroyAggregate(int aggId);

	private native int nativeAddSceneStr(int aggId, int sceneId, String sceneStr);

	private native int nativeAddSceneInt64(int aggId, int sceneId, long sceneInt);

	private native int nativeAddMetricStr(int aggId, int metricId, String metricStr, long ts);

	private native int nativeAddMetricInt64(int aggId, int metricId, long metricInt, long ts);

	private native int nativeAddMetricFloat(int aggId, int metricId, float metricFloat, long ts);

	private native long nativeGetCurrentTimeMillis();

	private native int nativeGetTimeSyncStatus();

	private native boolean nativeIsTimeSynchronized();

	private native boolean nativeIsTimeSyncEnabled();

	private native long nativeGetTimeOffsetMillis();

	private static native String nativeGetVersion();

	public static String getVersion() {
		String ver = nativeGetVersion();
		return ver;
	}

	/**
	 * Builds a device label from manufacturer and model, skipping the manufacturer when the model
	 * already begins with it, ignoring case. Example: manufacturer "Acme" with model "acme X1"
	 * gives "acme X1", with model "X1" gives "Acme X1"; if both are invalid strings the label is
	 * "android".
	 */
	private String getDevicePlatformString() {
		String manufacturer = Build.MANUFACTURER;
		String mode = Build.MODEL;
		String devStr;

		if (!MTUtils.isValidString(manufacturer)) {
			if (!MTUtils.isValidString(mode)) {
				devStr = "android";
			} else {
				devStr = mode;
			}
		} else {
			if (!MTUtils.isValidString(mode)) {
				devStr = manufacturer;
			} else {
				if (mode.toLowerCase().startsWith(manufacturer.toLowerCase())) {
					devStr = mode;
				} else {
					devStr = manufacturer + " " + mode;
				}
			}
		}

		return devStr;
	}

	/**
	 * Returns the default "1" when the key is absent; a present key must hold an integral number
	 * in 1..4294967295, otherwise null, which callers turn into -19. Example: Double 7.0 gives
	 * "7", 7.5 gives null, 0 gives null, and a present key mapped to null gives null.
	 */
	private static String resolveBusinessSign(Map<?, ?> commonExtras) {
		if (!commonExtras.containsKey(MQ_SCN_KEY_BUSINESS)) {
			return String.valueOf(QualitySceneBusinessIDDefault);
		}
		Long businessNum = toInt64(commonExtras.get(MQ_SCN_KEY_BUSINESS));
		if (businessNum == null || businessNum.longValue() <= 0 || businessNum.longValue() > 4294967295L) {
			return null;
		}
		return String.valueOf(businessNum.longValue());
	}

	/**
	 * Accepts any Number whose decimal text is a whole value that fits in a long, so 100.0 becomes
	 * 100 and 1.5 is rejected.
	 */
	private static Long toInt64(Object value) {
		if (!(value instanceof Number)) {
			return null;
		}
		try {
			// stripTrailingZeros lets values such as "100.0" reach scale 0 (it becomes 1E+2, scale
			// -2); NaN or infinite doubles make the BigDecimal constructor throw
			// NumberFormatException, caught below.
			BigDecimal decimal = new BigDecimal(value.toString()).stripTrailingZeros();
			if (decimal.scale() > 0) {
				return null;
			}
			// longValueExact throws ArithmeticException for values outside the long range, such as
			// a large BigInteger, which also yields null.
			return Long.valueOf(decimal.longValueExact());
		} catch (NumberFormatException | java.lang.ArithmeticException ignored) {
			return null;
		}
	}

	/**
	 * Sends one dance report; returns -21 when not ready, -19 on the first invalid input, -17 when
	 * serialization yields an invalid string, else the sendMetrics result.
	 */
	public synchronized int sendDanceMetrics(Map<?, ?> commonExtras, Map<?, ?> subExtras) {
		if (0 == mHandle) {
			MTLog.e(TAG, "sendDanceMetrics failed, monitor is not ready");
			return -21;
		}

		// An empty subExtras map is rejected, so a report always carries at least one metric.
		if (commonExtras == null || subExtras == null || subExtras.isEmpty()) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid params");
			return -19;
		}

		// Copies both maps in their iteration order, so metrics are added in the caller's order
		// and later changes to the caller's maps do not affect this send.
		commonExtras = new LinkedHashMap<Object, Object>(commonExtras);
		subExtras = new LinkedHashMap<Object, Object>(subExtras);
		Object uidObj = commonExtras.get(MQ_SCN_KEY_UID);
		if (!(uidObj instanceof Number)) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid uid");
			return -19;
		}
		// Any Number is accepted and truncated by longValue, so 12.9 becomes uid 12; only the
		// result must be positive.
		long uid = ((Number) uidObj).longValue();
		if (uid <= 0) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid uid:" + uid);
			return -19;
		}

		Object liveIdObj = commonExtras.get(MQ_SCN_KEY_LIVEID);
		if (!(liveIdObj instanceof String) || !MTUtils.isValidString((String) liveIdObj)) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid liveid");
			return -19;
		}
		String liveId = (String) liveIdObj;

		Object ver = commonExtras.get(MQ_SCN_KEY_VERSION);
		if (!(ver instanceof String) || !MTUtils.isValidString((String) ver)) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid version");
			return -19;
		}
		String sdkVersion = (String) ver;

		// The model version is optional, but if the key is present its value must be a valid
		// string; an explicit null value is rejected.
		Object modelVersionObj = commonExtras.get(MQ_SCN_KEY_MODEL_VERSION);
		if (commonExtras.containsKey(MQ_SCN_KEY_MODEL_VERSION)
				&& (!(modelVersionObj instanceof String) || !MTUtils.isValidString((String) modelVersionObj))) {
			MTLog.e(TAG, "invalid modelVersion");
			return -19;
		}
		// When the key is absent, get returns null, the cast succeeds, and the report below skips
		// the model version.
		String modelVersion = (String) modelVersionObj;

		// Checked last among the common fields, so a bad uid, liveid or version is reported first.
		String businessSign = resolveBusinessSign(commonExtras);
		if (businessSign == null) {
			MTLog.e(TAG, "sendDanceMetrics failed, invalid business");
			return -19;
		}

		String deviceName = getDevicePlatformString();
		long ts = getCurrentTimeMillis();

		MQMetricsLiveDanceReport report = new MQMetricsLiveDanceReport(uid, deviceName,
				ts);
		report.addPlatform("android");
		report.addLiveId(liveId);
		report.addSDKVersion(sdkVersion);
		if (modelVersion != null) {
			report.addModelVersion(modelVersion);
		}
		report.addType("dancing");
		report.addBusinessSign(businessSign);

		// The first invalid entry aborts the whole send, so the partly filled report is dropped
		// and nothing reaches native code.
		for (Map.Entry<?, ?> entry : subExtras.entrySet()) {
			Object typeObj = entry.getKey();
			if (!(typeObj instanceof String) || !MTUtils.isValidString((String) typeObj)) {
				MTLog.e(TAG, "sendDanceMetrics failed, invalid metric type");
				return -19;
			}
			String type = (String) typeObj;
			Object value = entry.getValue();
			// Dance probabilities map to float metric ids 1 to 4 in this order: prob_dance 1,
			// prob_sit_upper 2, prob_sit_more 3, prob_stand 4; the values must be finite after
			// conversion to float.
			if ("prob_dance".equals(type) || "prob_sit_upper".equals(type)
					|| "prob_sit_more".equals(type) || "prob_stand".equals(type)) {
				if (!(value instanceof Number)) {
					MTLog.e(TAG, "sendDanceMetrics failed, invalid float, type:" + type);
					return -19;
				}
				float floatValue = ((Number) value).floatValue();
				if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
					MTLog.e(TAG, "sendDanceMetrics failed, invalid finite float, type:" + type);
					return -19;
				}
				int metricId = 1;
				if ("prob_sit_upper".equals(type)) {
					metricId = 2;
				} else if ("prob_sit_more".equals(type)) {
					metricId = 3;
				} else if ("prob_stand".equals(type)) {
					metricId = 4;
				}
				report.addMetricFloat(metricId, floatValue);
				continue;
			}
			// Integer metrics go through toInt64, so 3.0 is accepted and 3.5 is rejected;
			// final_result is id 5 and detect_freq is id 6.
			if ("final_result".equals(type) || "detect_freq".equals(type)) {
				Long intValue = toInt64(value);
				if (intValue == null) {
					MTLog.e(TAG, "sendDanceMetrics failed, invalid int64, type:" + type);
					return -19;
				}
				int metricId = "final_result".equals(type) ? 5 : 6;
				report.addMetricInt64(metricId, intValue);
				continue;
			}
			MTLog.e(TAG, "sendDanceMetrics failed, unsupported metric type:" + type);
			return -19;
		}

		String info = report.serialInfo();
		if (!MTUtils.isValidString(info)) {
			MTLog.e(TAG, "sendDanceMetrics failed, serialInfo is empty");
			return -17;
		}

		// Sent with sync set to true.
		int result = sendMetrics(info, true);
		if (result != 0) {
			MTLog.e(TAG, "sendDanceMetrics failed, res:" + result);
		}
		return result;
	}

	/**
	 * Same validation and sending flow as sendDanceMetrics, but each sub-entry must be a finite
	 * number and is sent as a float score.
	 */
	public synchronized int sendSingMetrics(Map<?, ?> commonExtras, Map<?, ?> subExtras) {
		if (0 == mHandle) {
			MTLog.e(TAG, "sendSingMetrics failed, monitor is not ready");
			return -21;
		}

		if (commonExtras == null || subExtras == null || subExtras.isEmpty()) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid params");
			return -19;
		}

		commonExtras = new LinkedHashMap<Object, Object>(commonExtras);
		subExtras = new LinkedHashMap<Object, Object>(subExtras);
		Object uidObj = commonExtras.get(MQ_SCN_KEY_UID);
		if (!(uidObj instanceof Number)) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid uid");
			return -19;
		}
		long uid = ((Number) uidObj).longValue();
		if (uid <= 0) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid uid:" + uid);
			return -19;
		}

		Object liveIdObj = commonExtras.get(MQ_SCN_KEY_LIVEID);
		if (!(liveIdObj instanceof String) || !MTUtils.isValidString((String) liveIdObj)) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid liveid");
			return -19;
		}
		String liveId = (String) liveIdObj;

		Object ver = commonExtras.get(MQ_SCN_KEY_VERSION);
		if (!(ver instanceof String) || !MTUtils.isValidString((String) ver)) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid version");
			return -19;
		}
		String sdkVersion = (String) ver;

		Object modelVersionObj = commonExtras.get(MQ_SCN_KEY_MODEL_VERSION);
		if (commonExtras.containsKey(MQ_SCN_KEY_MODEL_VERSION)
				&& (!(modelVersionObj instanceof String) || !MTUtils.isValidString((String) modelVersionObj))) {
			MTLog.e(TAG, "invalid modelVersion");
			return -19;
		}
		String modelVersion = (String) modelVersionObj;

		String businessSign = resolveBusinessSign(commonExtras);
		if (businessSign == null) {
			MTLog.e(TAG, "sendSingMetrics failed, invalid business");
			return -19;
		}
		String deviceName = getDevicePlatformString();
		long ts = getCurrentTimeMillis();

		MQMetricsLiveSingReport report = new MQMetricsLiveSingReport(uid, deviceName,
				ts);
		report.addPlatform("android");
		report.addLiveId(liveId);
		report.addSDKVersion(sdkVersion);
		if (modelVersion != null) {
			report.addModelVersion(modelVersion);
		}
		report.addType("singing");
		report.addBusinessSign(businessSign);

		for (Map.Entry<?, ?> entry : subExtras.entrySet()) {
			Object typeObj = entry.getKey();
			if (!(typeObj instanceof String) || !MTUtils.isValidString((String) typeObj)) {
				MTLog.e(TAG, "sendSingMetrics failed, invalid metric type");
				return -19;
			}
			String type = (String) typeObj;
			Object value = entry.getValue();
			// The value is checked before the type name, so a non-numeric value under an unknown
			// key logs an invalid score, not an unsupported type.
			if (!(value instanceof Number)) {
				MTLog.e(TAG, "sendSingMetrics failed, invalid score, type:" + type);
				return -19;
			}
			float floatValue = ((Number) value).floatValue();
			if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
				MTLog.e(TAG, "sendSingMetrics failed, invalid finite score, type:" + type);
				return -19;
			}
			// Score ids: singing 1, music 2, speech 3, choir 4, yodeling 5, rapping 6, humming 7;
			// any other key fails with -19.
			int metricId = 1;
			if (!"singing".equals(type)) {
				if ("music".equals(type)) {
					metricId = 2;
				} else if ("speech".equals(type)) {
					metricId = 3;
				} else if ("choir".equals(type)) {
					metricId = 4;
				} else if ("yodeling".equals(type)) {
					metricId = 5;
				} else if ("rapping".equals(type)) {
					metricId = 6;
				} else if ("humming".equals(type)) {
					metricId = 7;
				} else {
					MTLog.e(TAG, "sendSingMetrics failed, unsupported metric type:" + type);
					return -19;
				}
			}
			report.addMetricFloat(metricId, floatValue);
		}

		String info = report.serialInfo();
		if (!MTUtils.isValidString(info)) {
			MTLog.e(TAG, "sendSingMetrics failed, serialInfo is empty");
			return -17;
		}

		int result = sendMetrics(info, true);
		if (result != 0) {
			MTLog.e(TAG, "sendSingMetrics failed, res:" + result);
		}
		return result;
	}

	/**
	 * Same flow as the other report senders, for the singing-state report with a probability and
	 * integer state fields.
	 */
	public synchronized int sendActiveSingingMetrics(Map<?, ?> commonExtras, Map<?, ?> subExtras) {
		if (0 == mHandle) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, monitor is not ready");
			return -21;
		}

		if (commonExtras == null || subExtras == null || subExtras.isEmpty()) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid params");
			return -19;
		}

		commonExtras = new LinkedHashMap<Object, Object>(commonExtras);
		subExtras = new LinkedHashMap<Object, Object>(subExtras);
		Object uidObj = commonExtras.get(MQ_SCN_KEY_UID);
		if (!(uidObj instanceof Number)) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid uid");
			return -19;
		}
		long uid = ((Number) uidObj).longValue();
		if (uid <= 0) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid uid:" + uid);
			return -19;
		}

		Object liveIdObj = commonExtras.get(MQ_SCN_KEY_LIVEID);
		if (!(liveIdObj instanceof String) || !MTUtils.isValidString((String) liveIdObj)) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid liveid");
			return -19;
		}
		String liveId = (String) liveIdObj;

		Object ver = commonExtras.get(MQ_SCN_KEY_VERSION);
		if (!(ver instanceof String) || !MTUtils.isValidString((String) ver)) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid version");
			return -19;
		}
		String sdkVersion = (String) ver;

		Object modelVersionObj = commonExtras.get(MQ_SCN_KEY_MODEL_VERSION);
		if (commonExtras.containsKey(MQ_SCN_KEY_MODEL_VERSION)
				&& (!(modelVersionObj instanceof String) || !MTUtils.isValidString((String) modelVersionObj))) {
			MTLog.e(TAG, "invalid modelVersion");
			return -19;
		}
		String modelVersion = (String) modelVersionObj;

		String businessSign = resolveBusinessSign(commonExtras);
		if (businessSign == null) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid business");
			return -19;
		}

		String deviceName = getDevicePlatformString();
		long ts = getCurrentTimeMillis();

		MQMetricsLiveSingStateReport report = new MQMetricsLiveSingStateReport(
				uid, deviceName, ts);
		report.addPlatform("android");
		report.addLiveId(liveId);
		report.addSDKVersion(sdkVersion);
		if (modelVersion != null) {
			report.addModelVersion(modelVersion);
		}
		report.addType("singing_state");
		report.addBusinessSign(businessSign);

		for (Map.Entry<?, ?> entry : subExtras.entrySet()) {
			Object typeObj = entry.getKey();
			if (!(typeObj instanceof String)
					|| !MTUtils.isValidString((String) typeObj)) {
				MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid metric type");
				return -19;
			}
			String type = (String) typeObj;
			Object value = entry.getValue();

			// The probability is checked as a double in the range 0 to 1 and then narrowed to
			// float for metric id 3; for example 0.75 passes and 1.01 gives -19.
			if ("probability".equals(type)) {
				if (!(value instanceof Number)) {
					MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid probability type");
					return -19;
				}
				double probValue = ((Number) value).doubleValue();
				if (Double.isNaN(probValue) || Double.isInfinite(probValue)
						|| probValue < 0.0 || probValue > 1.0) {
					MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid probability");
					return -19;
				}
				report.addMetricFloat(3, (float) probValue);
				continue;
			}
			// Integer ids: state 1, final_state 2, audio_device_flags 4; toInt64 must accept the
			// value, and only the two state keys are limited to 0 or 1.
			if ("state".equals(type) || "final_state".equals(type)
					|| "audio_device_flags".equals(type)) {
				Long intValue = toInt64(value);
				// state values are limited to 0/1, device flags are free-form
				if (intValue == null
						|| (!"audio_device_flags".equals(type)
						&& intValue.longValue() != 0
						&& intValue.longValue() != 1)) {
					MTLog.e(TAG, "sendActiveSingingMetrics failed, invalid int64, type:" + type);
					return -19;
				}
				int metricId = 1;
				if ("final_state".equals(type)) {
					metricId = 2;
				} else if ("audio_device_flags".equals(type)) {
					metricId = 4;
				}
				report.addMetricInt64(metricId, intValue);
				continue;
			}
			MTLog.e(TAG, "sendActiveSingingMetrics failed, unsupported metric type:" + type);
			return -19;
		}

		String info = report.serialInfo();
		if (!MTUtils.isValidString(info)) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, serialInfo is empty");
			return -17;
		}

		int result = sendMetrics(info, true);
		if (result != 0) {
			MTLog.e(TAG, "sendActiveSingingMetrics failed, res:" + result);
		}
		return result;
	}

	static {
		// A load failure is only logged, so the class still initializes and the failure shows up
		// on the first native call.
		try {
			System.loadLibrary("MQMonitor");
		} catch (Exception | UnsatisfiedLinkError e) {
			MTLog.e(TAG, "loadLibrary MQMonitor failed");
		}
	}

}
