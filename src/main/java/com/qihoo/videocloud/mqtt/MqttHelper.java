/*
 * Drives an MQTT client library that it reaches only through reflection, so nothing here links to
 * that library at compile time. The constructor looks up the static logging and config methods,
 * the protocol constants and the manager methods once. Each public call then checks that its own
 * Method was found, fetches the manager instance for the given Context, and invokes the method on
 * it. Call initialize before connect so the reconnect, protocol and keep-alive settings and the
 * listener bridge are in place. Reflective failures are logged through NetLogger and turned into
 * the RET_ codes or false.
 */
package com.qihoo.videocloud.mqtt;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.videocloud.utils.NetLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * MQTT对象
 */
public class MqttHelper {
    private static final String TAG = "MqttHelper";
    /**
     * Return codes: 0 means the reflective call returned without throwing. -1 means a null Context
     * or an empty required string. -2 means a missing method or an exception during invocation.
     */
    public static final int      RET_SUC          = 0;
    public static final int      RET_INVALID_PARAM = -1;
    public static final int      RET_FAIL = -2;

    /**
     * Holds the IoTMqttManager methods found in initMethod. A field stays null when its own lookup
     * failed, or when any lookup before it failed.
     */
    private static class ManagerMethod {
        Method getInstance;
        Method setMqttListener;
        Method connect;
        Method disconnect;
        Method publish;
        Method subscribe;
        Method unSubscribe;
        Method isConnected;

        /**
         * True only when all eight manager lookups succeeded.
         */
        public boolean isValid() {
            return getInstance != null
                    && setMqttListener != null
                    && connect != null
                    && disconnect != null
                    && publish != null
                    && subscribe != null
                    && unSubscribe != null
                    && isConnected != null;
        }
    }

    /**
     * IoTMqttConfig methods; initialize invokes those it uses with a null receiver, treating them
     * as static.
     */
    private static class ConfigMethod {
        Method setRootCrt;
        Method toggleHttps;
        Method getVersion;
        Method setAutomaticReconnect;
        Method setMqttNetProtocl;
        Method setKeepAliveInterval;
        Method setDispatcherDomain;

        /**
         * True only when all seven config lookups succeeded.
         */
        public boolean isValid() {
            return setRootCrt != null
                    && toggleHttps != null
                    && getVersion != null
                    && setAutomaticReconnect != null
                    && setMqttNetProtocl != null
                    && setKeepAliveInterval != null
                    && setDispatcherDomain != null;
        }
    }

    /**
     * Protocol constants copied from the public fields of MqttNetProtocol. They are static, so
     * every MqttHelper shares them. If the fields are not found, TCP keeps Java's default 0 and
     * TLS keeps 1.
     */
    private static class NetProtocol {
        public static int TCP;
        public static int TLS  = 1;
    }

    /**
     * Callbacks the caller implements. The proxy built in initialize forwards each library
     * callback of the same name here, unboxing Boolean and Integer arguments.
     */
    public interface MsgListener {
        void onConnectComplete(boolean reconnect, String serverURI);

        void onConnectFail(Throwable cause);

        void onDisconnect(boolean manual, Throwable cause);

        void onConnectLost(String s);

        void onMessageArrived(String topic, String message);

        void onDeliveryComplete(String topic, String message);

        void onSubscribeSucc(boolean sysTopic, String topics, int qos);

        void onSubscribeFail(boolean sysTopic, String topics, int qos, String errMsg);

        void onUnsubscribe(boolean sysTopic, String[] topics, String errMsg);
    }

    /**
     * Filled in initMethod; null if that lookup failed, and that failure also stops every lookup
     * after it.
     */
    private Method  mSetLogable;
    private ConfigMethod mConfigMethod;
    private NetProtocol  mNetProtocol;
    private ManagerMethod mManagerMethod;

    public MqttHelper() {
        initMethod();
    }

    /**
     * All lookups share one try block in a fixed order: logging, config, protocol, then manager.
     * The first missing class or method aborts the rest and leaves their fields null, which is why
     * every caller tests its Method before use.
     */
    private void initMethod() {
        mConfigMethod = new ConfigMethod();
        mNetProtocol = new NetProtocol();
        mManagerMethod = new ManagerMethod();

        try {
            Class<?> cls = Class.forName("com.qihoo.mqtt.util.LogUtils");
            Class<?>[] VOIDPARAM = { boolean.class };
            mSetLogable = cls.getMethod("setLogable", VOIDPARAM);

            cls = Class.forName("com.qihoo.mqtt.IoTMqttConfig");
            mConfigMethod.setRootCrt = cls.getMethod("setRootCrt", new Class<?>[] { String.class });
            mConfigMethod.toggleHttps = cls.getMethod("toggleHttps", new Class<?>[] { boolean.class });
            mConfigMethod.getVersion = cls.getMethod("getVersion");
            mConfigMethod.setAutomaticReconnect = cls.getMethod("setAutomaticReconnect", new Class<?>[] { boolean.class });
            mConfigMethod.setMqttNetProtocl = cls.getMethod("setMqttNetProtocol", new Class<?>[] { int.class });
            mConfigMethod.setKeepAliveInterval = cls.getMethod("setKeepAliveInterval", new Class<?>[] { int.class });
            mConfigMethod.setDispatcherDomain = cls.getMethod("setDispatcherDomain", new Class<?>[] { String.class });

            cls = Class.forName("com.qihoo.mqtt.MqttNetProtocol");
            // getFields returns only public fields. getInt(null) reads each as a static int,
            // matched by exact name.
            Field[] fields = cls.getFields();
            for (Field field : fields) {
                if ("TCP".compareTo(field.getName()) == 0){
                    NetProtocol.TCP = field.getInt(null);
                } else if ("TLS".compareTo(field.getName()) == 0){
                    NetProtocol.TLS = field.getInt(null);
                }
            }

            cls = Class.forName("com.qihoo.mqtt.IoTMqttManager");
            mManagerMethod.getInstance = cls.getMethod("getInstance", new Class<?>[]{Context.class});
            // The listener parameter type is also loaded by name, because the interface is only
            // known at run time.
            mManagerMethod.setMqttListener = cls.getMethod("setMqttListener", new Class<?>[]{Class.forName("com.qihoo.mqtt.IIoTMessageListener")});
            mManagerMethod.connect = cls.getMethod("connect", new Class<?>[]{String.class, String.class, String.class, String.class});
            mManagerMethod.disconnect = cls.getMethod("disconnect");
            mManagerMethod.publish = cls.getMethod("publish", new Class<?>[]{String.class, int.class, boolean.class, String.class, String.class, String.class});
            mManagerMethod.subscribe = cls.getMethod("subscribe", new Class<?>[]{String.class, int.class, String.class, String.class});
            mManagerMethod.unSubscribe = cls.getMethod("unSubscribe", new Class<?>[]{String.class});
            mManagerMethod.isConnected = cls.getMethod("isConnected");
        } catch (Throwable t) {
            // Catching Throwable also covers linkage errors, so the helper is still constructed
            // when the library is absent; isValid then reports false.
            NetLogger.w(TAG, TAG + " initMethod error " + t.getMessage());
        }
    }

    /**
     * Applies fixed connection settings and registers a proxy listener that forwards to cb.
     * Returns -1 for a null ctx or cb. Returns -2 if any of the three config methods used here is
     * missing or the listener could not be set. Returns 0 once setMqttListener was invoked without
     * throwing.
     */
    public int initialize(Context ctx, final MsgListener cb, Map<String, Object> para) {
        int ret = RET_INVALID_PARAM;
        if (ctx == null || cb == null) {
            return ret;
        }

        if (mConfigMethod.setAutomaticReconnect == null
            || mConfigMethod.setMqttNetProtocl == null
            || mConfigMethod.setKeepAliveInterval == null) {
            return RET_FAIL;
        }

        // Each setting has its own try, so a failing call is logged and the later settings and the
        // listener registration still run.
        try {
            mConfigMethod.setAutomaticReconnect.invoke(null, true);
        } catch (Throwable t) {
            NetLogger.w(TAG, TAG + " setAutomaticReconnect error " + t.getMessage());
        }

        try {
            // Always selects TCP, using the constant read from the library, or 0 if it was not
            // found.
            mConfigMethod.setMqttNetProtocl.invoke(null, NetProtocol.TCP);
        } catch (Throwable t) {
            NetLogger.w(TAG, TAG + " setMqttNetProtocl error " + t.getMessage());
        }

        try {
            // Keep-alive is fixed at 60, in whatever unit the library's setKeepAliveInterval
            // expects.
            mConfigMethod.setKeepAliveInterval.invoke(null, 60);
        } catch (Throwable t) {
            NetLogger.w(TAG, TAG + " setKeepAliveInterval error " + t.getMessage());
        }

        try {
            // The proxy is created with this class's loader, which must also be able to load the
            // library's listener interface.
            ClassLoader classLoader = MqttHelper.class.getClassLoader();
            mManagerMethod.setMqttListener.invoke(getIoTMqttManagerInstance(ctx), Proxy.newProxyInstance(classLoader, new Class<?>[] {classLoader.loadClass("com.qihoo.mqtt.IIoTMessageListener")},
                    new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getName().equals("onConnectComplete")) {
                        cb.onConnectComplete((Boolean) args[0], (String) args[1]);
                    } else if (method.getName().equals("onConnectFail")) {
                        cb.onConnectFail((Throwable) args[0]);
                    } else if (method.getName().equals("onDisconnect")) {
                        cb.onDisconnect((Boolean) args[0], (Throwable) args[1]);
                    } else if (method.getName().equals("onConnectLost")) {
                        cb.onConnectLost((String) args[0]);
                    } else if (method.getName().equals("onMessageArrived")) {
                        cb.onMessageArrived((String) args[0], (String) args[1]);
                    } else if (method.getName().equals("onDeliveryComplete")) {
                        cb.onDeliveryComplete((String) args[0], (String) args[1]);
                    } else if (method.getName().equals("onSubscribeSucc")) {
                        cb.onSubscribeSucc((Boolean) args[0], (String) args[1], (Integer) args[2]);
                    } else if (method.getName().equals("onSubscribeFail")) {
                        cb.onSubscribeFail((Boolean) args[0], (String) args[1], (Integer) args[2], (String) args[3]);
                    } else if (method.getName().equals("onUnsubscribe")) {
                        cb.onUnsubscribe((Boolean) args[0], (String[]) args[1], (String) args[2]);
                    }
                    return null;
                }
            }));
            // A null setMqttListener makes the invoke above throw NullPointerException, which the
            // catch turns into -2, so this line runs only when registration threw nothing.
            ret = RET_SUC;
        } catch (Exception t) {
            NetLogger.w(TAG, TAG + " setMqttListener error " + t.getMessage());
            ret = RET_FAIL;
        }

        return ret;
    }

    /**
     * Every string must be non-empty, otherwise -1. Returns -2 if connect was not found or
     * invoking it threw, else 0. The invoked method's return value is ignored.
     */
    public int connect(Context ctx, String host, String certPath, String clientId, String extra) {
        if (ctx == null || TextUtils.isEmpty(host) || TextUtils.isEmpty(certPath) || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(extra)) {
            return RET_INVALID_PARAM;
        }

        int ret = RET_FAIL;
        if (mManagerMethod.connect != null) {
            try {
                mManagerMethod.connect.invoke(getIoTMqttManagerInstance(ctx), host, certPath, clientId, extra);
                ret = RET_SUC;
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " connect error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Same pattern as connect, with only the Context required.
     */
    public int disconnect(Context ctx) {
        if (ctx == null) {
            return RET_INVALID_PARAM;
        }

        int ret = RET_FAIL;
        if (mManagerMethod.disconnect != null) {
            try {
                mManagerMethod.disconnect.invoke(getIoTMqttManagerInstance(ctx));
                ret = RET_SUC;
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " disconnect error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Toggles the library's logging through its static setLogable. Does nothing, and logs nothing,
     * if that method was not found.
     */
    public void enableLog(boolean enable) {
        if (mSetLogable != null) {
            try {
                mSetLogable.invoke(null, enable);
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " SetLogable error " + e.getMessage());
            }
        }
    }

    /**
     * Returns false for a null ctx, a missing method or any exception, so false does not separate
     * "disconnected" from "library unavailable".
     */
    public boolean isConnected(Context ctx) {
        boolean isConnect = false;
        if (ctx != null && mManagerMethod.isConnected != null) {
            try {
                isConnect = (Boolean) mManagerMethod.isConnected.invoke(getIoTMqttManagerInstance(ctx));
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " isConnected error " + e.getMessage());
            }
        }

        return isConnect;
    }

    /**
     * True only when the logging method and every config and manager method were found. The
     * protocol constants are not checked because they have defaults.
     */
    public boolean isValid() {
        return mSetLogable != null
                && mConfigMethod != null
                && mConfigMethod.isValid()
                && mManagerMethod != null
                && mManagerMethod.isValid();
    }

    /**
     * key, payLoad, topic and extra must be non-empty or -1 is returned. qos and retained are
     * passed through unchecked.
     */
    public int publish(Context ctx, String key, int qos, boolean retained, String payLoad, String topic, String extra) {
        if (ctx == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(payLoad) || TextUtils.isEmpty(topic) || TextUtils.isEmpty(extra)) {
            return RET_INVALID_PARAM;
        }

        int ret = RET_FAIL;
        if (mManagerMethod.publish != null) {
            try {
                mManagerMethod.publish.invoke(getIoTMqttManagerInstance(ctx), key, qos, retained, payLoad, topic, extra);
                ret = RET_SUC;
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " publish error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Defaults to qos 1 and retained false.
     */
    public int publish(Context ctx, String key, String payLoad, String topic, String extra) {
        return publish(ctx, key, 1, false, payLoad, topic, extra);
    }

    /**
     * topics is a single String handed unchanged to the library. qos is not range-checked;
     * clinetID and extra must be non-empty.
     */
    public int subscribe(Context ctx, String topics, int qos, String clinetID, String extra) {
        if (ctx == null || TextUtils.isEmpty(topics) || TextUtils.isEmpty(clinetID) || TextUtils.isEmpty(extra)) {
            return RET_INVALID_PARAM;
        }

        int ret = RET_FAIL;
        if (mManagerMethod.subscribe != null) {
            try {
                mManagerMethod.subscribe.invoke(getIoTMqttManagerInstance(ctx), topics, qos, clinetID, extra);
                ret = RET_SUC;
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " subscribe error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Uses qos 1.
     */
    public int subscribe(Context ctx, String topics, String clientID, String extra) {
        return subscribe(ctx, topics, 1,  clientID,  extra);
    }

    /**
     * Only ctx and topics are checked. Returns -2 when unSubscribe is missing or throws.
     */
    public int unSubscribe(Context ctx, String topics) {
        if (ctx == null || TextUtils.isEmpty(topics)) {
            return RET_INVALID_PARAM;
        }

        int ret = RET_FAIL;
        if (mManagerMethod.unSubscribe != null) {
            try {
                mManagerMethod.unSubscribe.invoke(getIoTMqttManagerInstance(ctx), topics);
                ret = RET_SUC;
            } catch (Exception e) {
                NetLogger.w(TAG, TAG + " unSubscribe error " + e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Calls the library's static getInstance with ctx on every request instead of caching the
     * result. If getInstance is missing or throws, it logs, returns null, and the caller then
     * invokes its method with a null receiver.
     */
    private final Object getIoTMqttManagerInstance(Context ctx) {
        Object obj = null;
        try {
            obj = mManagerMethod.getInstance.invoke(null, ctx);
        } catch (Throwable t) {
            NetLogger.w(TAG, TAG + " getInstance error " + t.getMessage());
        }

        return obj;
    }

    /**
     * The holder classes define no toString, so they print as default object strings.
     */
    @Override
    public String toString() {
        return "MqttHelper{" +
                "mSetLogable=" + mSetLogable +
                ", mConfigMethod=" + mConfigMethod +
                ", mNetProtocol=" + mNetProtocol +
                ", mManagerMethod=" + mManagerMethod +
                '}';
    }
}
