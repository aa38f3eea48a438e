/*
 * Tracks nearby and connected Bluetooth devices to tell whether the phone is near or linked to a
 * car-audio or hands-free device, and counts nearby phones. A single broadcast receiver,
 * registered by startMonitoring and removed by stopMonitoring, updates shared fields from
 * discovery, ACL connect/disconnect, adapter-state and Wi-Fi network broadcasts. startScan begins
 * a discovery cycle, and the cycle's finish event recounts headsets and phones and records when
 * each headset was seen. The query methods read those fields, and most of them treat discovery
 * results as stale after a fixed time since the last finished discovery. The constructor fetches
 * the adapter and Wi-Fi manager that the other methods rely on.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class BluetoothMonitor {
    /**
     * Callbacks fire only for ACL events from devices that isHeadset accepts, and only while a
     * listener is set.
     */
    public interface ConnectionListener {
        void onDeviceConnected();

        void onDeviceDisconnected();
    }

    private ConnectionListener listener;

    /**
     * Null when the platform has no default adapter or the constructor failed; isBluetoothEnabled,
     * startScan and stopScan check for that.
     */
    BluetoothAdapter bluetoothAdapter;
    private WifiManager wifiManager;
    /**
     * Name and class of the most recently ACL-connected device of any class, cleared by any
     * disconnect; toJson reports them.
     */
    private String deviceName = "";
    private int deviceClass = 0;
    /**
     * Devices found in the current discovery cycle; the set ignores repeated reports of the same
     * device.
     */
    private Set<BluetoothDevice> discoveredDevices = new HashSet<>();
    /**
     * ACL-connected devices of any class; deviceConnected is recomputed from this set on each
     * connect and disconnect.
     */
    private Set<BluetoothDevice> connectedDevices = new HashSet<>();
    /**
     * Paired headset-class devices captured when discovery starts, used at the finish to set
     * bondedMatch.
     */
    private Set<BluetoothDevice> bondedDevices = new HashSet<BluetoothDevice>();
    /**
     * For each headset seen, the finish time of every discovery cycle that found it;
     * hasFrequentDevice counts only the recent entries.
     */
    private HashMap<BluetoothDevice, List<Long>> sightingTimes = new HashMap<>();
    private BluetoothDevice matchedDevice = null;
    /**
     * Counts from the last finished discovery, reset at the start of each finish handler.
     */
    private int discoveredCount = 0;
    private int matchedCount = 0;
    private int phoneCount = 0;
    private boolean frequentNearby = false;
    private boolean bondedMatch = false;
    private boolean deviceConnected = false;

    /**
     * Phone-class devices from the last finished discovery, or 0 if it ended over a minute ago;
     * e.g. a finish at t read at t+61 s gives 0. Before any discovery, lastDiscoveryTime is 0, so
     * this is 0.
     */
    public int getRecentPhoneCount() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastDiscoveryTime > 60 * 1000) { // 1 分钟
            return 0;
        } else {
            return phoneCount;
        }
    }

    /**
     * Reads the paired headset-class devices from the adapter on every call, whether or not
     * discovery saw them, and joins their names with "|", e.g. "A|B"; the order follows HashSet
     * iteration. Returns "" when there are none or the adapter query failed.
     */
    public String getNearbyDeviceNames() {
        Set<BluetoothDevice> bondedDevices = getMatchingBondedDevices();
        if (bondedDevices.isEmpty()) {
            return "";
        }
        int i = 0;
        String names = "";
        for (BluetoothDevice bd : bondedDevices) {
            if (i != 0) {
                names += "|";
            }
            names += bd.getName();
            i++;
        }
        return names;
    }

    @Deprecated
    public boolean isFrequentNearby() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastDiscoveryTime > 90 * 1000) { // 1.5 分钟
            return false;
        } else {
            return frequentNearby;
        }
    }

    /**
     * True only when an adapter exists and reports STATE_ON; any exception, including a
     * SecurityException, yields false.
     */
    public boolean isBluetoothEnabled() {
        try {
            if (bluetoothAdapter != null) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (SecurityException se) {
            se.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * True while connectedDevices holds a headset-class device or the headset profile check at
     * startMonitoring found one; it is also cleared when the adapter turns off.
     */
    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    /**
     * Stamped only when a headset-class device disconnects.
     */
    private long lastDisconnectTime = 0;

    /**
     * True for 30 s after the last headset disconnect, and only while no headset is connected;
     * with no disconnect yet, the 0 stamp makes it false.
     */
    public boolean isRecentlyDisconnected() {
        if (deviceConnected) {
            return false;
        } else {
            long now = System.currentTimeMillis();

            return now - lastDisconnectTime < 30 * 1000;
        }
    }

    /**
     * Set when a discovery finishes; its 0 start value makes every freshness window fail until the
     * first cycle ends.
     */
    private long lastDiscoveryTime = 0;
    /**
     * Follows only startScan and stopScan calls, not the discovery broadcasts.
     */
    private boolean discovering = false;

    /**
     * -1 until the first network broadcast, then 1 for connected and 0 otherwise.
     */
    private int lastWifiState = -1;

    public boolean isDiscovering() {
        return discovering;
    }

    /**
     * Whether a paired headset showed up in the last discovery, with a 30 s freshness window.
     */
    public boolean hasRecentBondedMatch() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastDiscoveryTime > 30 * 1000) {
            return false;
        } else {
            return bondedMatch;
        }
    }

    /**
     * One receiver handles every action registered in startMonitoring; any Throwable is printed
     * and swallowed, so a malformed intent cannot crash delivery.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    discoveredDevices.add(device);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    // Clearing here makes the finish counts cover only this cycle; the paired
                    // snapshot is refreshed at the same time.
                    discoveredDevices.clear();
                    bondedDevices = getMatchingBondedDevices();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Stamped before the loop so every sighting in this cycle shares the same
                    // time, which the freshness checks compare against.
                    lastDiscoveryTime = System.currentTimeMillis();
                    discoveredCount = discoveredDevices.size();

                    // Reset first so a cycle with no matches reports zero counts and no bonded
                    // match.
                    matchedCount = 0;
                    phoneCount = 0;
                    bondedMatch = false;
                    for (BluetoothDevice d : discoveredDevices) {
                        if (isHeadset(d)) {
                            matchedCount++;
                        }

                        if (isPhone(d)) {
                            phoneCount++;
                        }

                        // Only headsets get sighting history and can set bondedMatch; phones are
                        // only counted.
                        if (isHeadset(d)) {
                            if (bondedDevices.contains(d)) {
                                bondedMatch = true;
                            }
                            // 更新设备出场时间
                            if (sightingTimes.containsKey(d)) {
                                List<Long> times = sightingTimes.get(d);
                                times.add(lastDiscoveryTime);
                            } else {
                                List<Long> times = new ArrayList<>();
                                times.add(lastDiscoveryTime);
                                sightingTimes.put(d, times);
                            }
                        }
                    }

                    // Recomputed after each cycle; this also updates or clears matchedDevice.
                    frequentNearby = hasFrequentDevice(sightingTimes);
                } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        //获取联网状态的NetworkInfo对象
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        //获取的State对象则代表着连接成功与否等状态
                        NetworkInfo.State state = networkInfo.getState();
                        //判断网络是否已经连接
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;

                        // Runs on the first network broadcast and whenever the connected state
                        // flips.
                        if (lastWifiState == -1 || lastWifiState != (isConnected ? 1 : 0)) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            if (wifiInfo != null) {
                                wifiInfo.getSSID();
                                wifiInfo.getBSSID();
                            }
                        }
                        // Stored after the check so the next broadcast compares against this one.
                        lastWifiState = isConnected ? 1 : 0;
                    }
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The listener runs before deviceConnected is recomputed, so a listener that
                    // calls isDeviceConnected sees the earlier value.
                    if (isHeadset(device) && listener != null) {
                        listener.onDeviceConnected();
                    }

                    // Overwritten for a device of any class, so toJson describes the latest
                    // connection even when it is not a headset.
                    deviceName = device.getName();
                    deviceClass = device.getBluetoothClass().getDeviceClass();
                    connectedDevices.add(device);
                    // Derived from the whole set, so a second headset that is still connected
                    // keeps the flag true after the other one connects or leaves.
                    deviceConnected = containsHeadset(connectedDevices);
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Only headset disconnects notify the listener and start the recent-disconnect
                    // window.
                    if (isHeadset(device)) {
                        if (listener != null) {
                            listener.onDeviceDisconnected();
                        }
                        lastDisconnectTime = System.currentTimeMillis();
                    }

                    // Cleared on any disconnect, even while another device stays connected.
                    deviceName = "";
                    deviceClass = 0;
                    connectedDevices.remove(device);
                    deviceConnected = containsHeadset(connectedDevices);
                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // Only the flag changes here; the device sets and name fields are left as they
                    // are.
                    if (state == BluetoothAdapter.STATE_OFF ||
                            state == BluetoothAdapter.STATE_TURNING_OFF) {
                        // Bluetooth is off
                        deviceConnected = false;
                    }
                }
            }
            catch(Throwable ex) {
                ex.printStackTrace();
            }
        }
    };

    private Context context;
    /**
     * Checks the headset profile once, at startMonitoring, and sets deviceConnected if any
     * connected device is car-audio or hands-free. These devices are not added to
     * connectedDevices, so the next ACL event recomputes the flag without them. The proxy is
     * closed as soon as it has been read.
     */
    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {

            List<BluetoothDevice> connectedDevices = proxy.getConnectedDevices();

            for (BluetoothDevice device : connectedDevices) {
                if (isHeadset(device)) {
                    deviceConnected = true;
                }
            }
            // After using a profile, a BluetoothProfile.ServiceListener should
            // call BluetoothAdapter.closeProfileProxy(). The user can choose the
            // specific profile, e.g "BluetoothProfile.A2DP"
            BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
        }

        // Nothing to release, since onServiceConnected already closed the proxy.
        public void onServiceDisconnected(int profile) {
        }
    };

    @SuppressLint("NewApi")
    public void startMonitoring() {
        IntentFilter actionFound = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(receiver, actionFound);

        IntentFilter discoveryFinished = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(receiver, discoveryFinished);

        IntentFilter discoveryStarted = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(receiver, discoveryStarted);

        // Register the BroadcastReceiver
        IntentFilter filter_wifi = new IntentFilter();
        // 注意，这里是filter.addAction(Intent.ACTION_xxx)的方式。
        filter_wifi.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter_wifi.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(receiver, filter_wifi);

        IntentFilter headSetFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, headSetFilter);

        headSetFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(receiver, headSetFilter);

        headSetFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(receiver, headSetFilter);

        // Asking for the current state catches a headset connected before registration, which no
        // ACL broadcast would report.
        int headsetState = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 1
        if (headsetState == BluetoothProfile.STATE_CONNECTED) {
            // The answer arrives later, through profileListener.
            bluetoothAdapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
        }
    }

    /**
     * Cancels only when startScan set the flag, and clears it.
     */
    public void stopScan() {
        if (bluetoothAdapter != null && discovering) {
            bluetoothAdapter.cancelDiscovery();
            discovering = false;
        }
    }

    /**
     * Results arrive through the receiver's FOUND and FINISHED broadcasts, so counts change only
     * while startMonitoring's registration is in place.
     */
    public void startScan() {
        try {
            if ( bluetoothAdapter != null ) {
                bluetoothAdapter.startDiscovery();
                discovering = true;
            }
        } catch(Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps the paired devices that isHeadset accepts; a null adapter or failed query is caught
     * and returns an empty set.
     */
    private Set<BluetoothDevice> getMatchingBondedDevices() {
        Set<BluetoothDevice> matchedDevices = new HashSet<>();
        try {
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice d : pairedDevices) {
                    if (isHeadset(d)) {
                        matchedDevices.add(d);
                    }
                }
            }
        } catch(Throwable ex) {
            ex.printStackTrace();
        }
        return matchedDevices;
    }

    /**
     * True when at least one paired headset-class device exists; proximity is not checked.
     */
    public boolean hasNearbyBondedDevice() {
        Set<BluetoothDevice> bondedDevices1 = getMatchingBondedDevices();
        return bondedDevices1.size() > 0;
    }

    @SuppressLint("NewApi")
    public void stopMonitoring() {
        context.unregisterReceiver(receiver);
    }

    /**
     * Judged by the major device class, so any phone subtype counts.
     */
    private boolean isPhone(BluetoothDevice device) {
        return device != null && device.getBluetoothClass() != null && device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE;
    }
    /**
     * "Headset" here means only the car-audio and hands-free device classes; other audio classes,
     * such as plain headphones, return false, as do a null device or a missing class.
     */
    private boolean isHeadset(BluetoothDevice device) {
        if (device != null && device.getBluetoothClass() != null) {
            int deviceClass = device.getBluetoothClass().getDeviceClass();
            return deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                    deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE;
        }
        return false;
    }

    /**
     * Returns null when no device name is held; otherwise an object with "class" set to the
     * integer device class and "name" set to the device name.
     */
    public JSONObject toJson() {
        if (deviceName == null || deviceName.isEmpty())
            return null;
        else {
            try {
                JSONObject object = new JSONObject();
                object.put("class", deviceClass);
                object.put("name", deviceName);

                return object;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions are printed and leave wifiManager or bluetoothAdapter null.
     */
    BluetoothMonitor(Context context) {

        this.context = context;

        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A device is frequent once it has at least 5 sightings in the last six minutes. Example,
     * times in minutes with now at 7.5: sightings at 0, 2, 4, 5, 5.5 and 7 drop 0 and keep 5, so
     * the result is true. The first qualifying device in HashMap order becomes matchedDevice, and
     * it is set to null when none qualifies.
     */
    private boolean hasFrequentDevice(HashMap<BluetoothDevice, List<Long>> sightingTimes) {
        long curTime = System.currentTimeMillis();
        boolean has = false;
        for (HashMap.Entry<BluetoothDevice, List<Long>> time : sightingTimes.entrySet()) {
            List<Long> times = time.getValue();
            // A list with fewer than 5 entries cannot hold 5 recent ones, so it is skipped without
            // scanning.
            if (times.size() < 5) {
                continue;
            }

            int sightingCount = 0;
            for (long t : times) {
                // A record exactly six minutes old still counts, since the test is strictly
                // greater.
                if (curTime > t + 6 * 60 * 1000) { // 大于 6 分钟的记录一律剔除
                    continue;
                }
                sightingCount++;
            }

            if (sightingCount >= 5) {
                has = true;
                matchedDevice = time.getKey();
                break;
            }
        }
        if (!has) {
            matchedDevice = null;
        }
        return has;
    }

    /**
     * True as soon as any device in the set passes isHeadset; an empty set gives false.
     */
    private boolean containsHeadset(Set<BluetoothDevice> devices) {
        for (BluetoothDevice device : devices) {
            if (isHeadset(device)) {
                return true;
            }
        }
        return false;
    }
}
