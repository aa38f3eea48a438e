/*
 * Tracks the device's default network through a ConnectivityManager callback and exposes what it
 * learns as read-only properties. start registers the callback once, and each callback event
 * refreshes availability, capability details (signal, bandwidth, VPN, network type), gateway and
 * DNS lists, and the local IP. Wi-Fi state goes through wifiStateFlow, and a coroutine launched
 * when the object is first touched copies it into wifiConnected. Capability summaries go through
 * capabilityInfoFlow and are logged only after a one-minute quiet period. Until start has run,
 * connectivityManager is null, so networkType stays empty.
 */
package com.bralefen.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import com.engine.logfile.logMessage
import com.bralefen.apmlibrary.ReportManager
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.UnknownHostException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.filter

object ConnectivityMonitor {

    /**
     * Written only by the wifiStateFlow collector in the init block, so it follows the flow one
     * coroutine dispatch later rather than at the same moment.
     */
    var wifiConnected = false
        private set
    var networkAvailable = false
        private set
    /**
     * The last link bandwidth estimates in kbps, overwritten by updateWifiAndBandwidth on every
     * capabilities change.
     */
    private var downstreamKbps = 0
    private var upstreamKbps = 0
    /**
     * Assigned only on API 29 and above, so it stays 0 on older devices.
     */
    var signalStrength = 0
        private set
    /**
     * Empty until a capabilities change finds a connected active network; after that it is "WIFI",
     * "UNKNOWN" or a generation label from getMobileGeneration.
     */
    var networkType = ""
        private set
    var vpnConnected = false
        private set
    /**
     * Set before registration is attempted, so a failed registration is not retried by a later
     * start call.
     */
    private var started = false
    var callbackRegistered = false
        private set

    private var connectivityManager : ConnectivityManager? = null

    /**
     * A StateFlow drops values equal to the current one, so collectors only see real Wi-Fi on/off
     * changes.
     */
    val wifiStateFlow = MutableStateFlow(false)

    /**
     * Starts empty, and the filter in the init block keeps that initial value from being logged.
     */
    private val capabilityInfoFlow = MutableStateFlow("")

    private val linkInfoFlow = MutableStateFlow("")

    /**
     * No shown code cancels this scope, so its collectors run for the life of the process.
     */
    private val scope = CoroutineScope(EmptyCoroutineContext + Dispatchers.Default)

    /**
     * Replaced with a new list on each link change rather than changed in place.
     */
    var dnsServers = mutableListOf<String>()
        private set

    var gateWayAddress = mutableListOf<String>()
        private set

    private var localIpAddress = ""

    /**
     * Debounce window: a summary is logged only once no newer summary has arrived for one minute.
     */
    private val interval = 1.minutes

    private fun init() {

    }

    /**
     * A null hostAddress becomes an empty string, so the list has exactly one entry per DNS
     * server.
     */
    private fun updateDnsServers(linkProperties: LinkProperties) {
        val dns = linkProperties.dnsServers
        logMessage(TAG, "dns:${dns.joinToString(",") { it.hostAddress.orEmpty() }}")
        dnsServers = dns.map { it.hostAddress.orEmpty() }.toMutableList()
    }

    /**
     * Builds a newline-separated summary. For example, on API 30 over Wi-Fi it has signalStrength,
     * transportWifi:true, transportVpn:false, capabilityInternet, downstream and upstream lines,
     * and the allCapabilities line appears only from API 31.
     */
    private fun updateCapabilities(cap: NetworkCapabilities) {
        val infos = StringBuilder()
        //api 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            infos.append("allCapabilities:${cap.capabilities.joinToString(",")}")
            infos.append('\n')
        }

        //api 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            signalStrength = cap.signalStrength
            infos.append("signalStrength:${cap.signalStrength}")
            infos.append('\n')
        }

        infos.append("transportWifi:${cap.hasTransport(
            NetworkCapabilities.TRANSPORT_WIFI)}")
        infos.append('\n')

        infos.append("transportVpn:${cap.hasTransport(
            NetworkCapabilities.TRANSPORT_VPN)}")
        infos.append('\n')

        infos.append("capabilityInternet::${cap.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        )}")
        infos.append('\n')

        infos.append("downstream:${cap.linkDownstreamBandwidthKbps}")
        infos.append('\n')

        infos.append("upstream:${cap.linkUpstreamBandwidthKbps}")
        infos.append('\n')

        capabilityInfoFlow.value = infos.toString()

        "logcat:$infos"

        // The type is read from the currently active network, queried apart from cap. If there is
        // no connected active network, the receiver is null and networkType keeps its previous
        // value.
        connectivityManager?.activeNetworkInfo.apply {
            if (this?.isConnected == true) {

                networkType = when (this.type) {
                    ConnectivityManager.TYPE_MOBILE -> {
                        // The mobile subtype picks the label; for example, an LTE subtype gives
                        // "4G".
                        getMobileGeneration(this.subtype)
                    }

                    ConnectivityManager.TYPE_WIFI -> {
                        "WIFI"
                    }

                    else -> {
                        "UNKNOWN"
                    }
                }

            }
        }

        this.vpnConnected = cap.hasTransport(NetworkCapabilities.TRANSPORT_VPN)

    }


    private fun createNetworkCallback() : ConnectivityManager.NetworkCallback {
        return object : ConnectivityManager.NetworkCallback() {
            /**
             * networkAvailable is set here and cleared only in onLost; onUnavailable leaves it
             * unchanged.
             */
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                logMessage(TAG, "onAvailable() called with: network = $network")
                networkAvailable = true
            }

            override fun onBlockedStatusChanged(
                network: Network,
                blocked: Boolean
            ) {
                super.onBlockedStatusChanged(network, blocked)
                logMessage(TAG, "onBlockedStatusChanged() called with: network = $network, blocked = $blocked")
            }

            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                super.onCapabilitiesChanged(network, networkCapabilities)
                logMessage(TAG, "onCapabilitiesChanged() called with: network = $network, networkCapabilities = $networkCapabilities")
                // Each capabilities change refreshes the summary, the Wi-Fi flow and the bandwidth
                // fields, and then does a blocking name lookup on the callback's thread.
                updateCapabilities(networkCapabilities)
                updateWifiAndBandwidth(networkCapabilities)

                val dnsAddress = resolveHostAddress("live.example")

                "dns地址：$dnsAddress"
                
            }

            override fun onLinkPropertiesChanged(
                network: Network,
                linkProperties: LinkProperties
            ) {
                super.onLinkPropertiesChanged(network, linkProperties)

                // Both values are recomputed on every link change. The local IP comes from
                // scanning all interfaces, not only this network's.
                gateWayAddress = extractGatewayAddresses(linkProperties)
                localIpAddress = findLocalIpAddress()

                "onLinkPropertiesChanged() called with: network = $network, gateWayAddress = $gateWayAddress  , localIpAddress = $localIpAddress, linkProperties = $linkProperties "

                updateDnsServers(linkProperties)

            }

            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                logMessage(TAG, "onLosing() called with: network = $network, maxMsToLive = $maxMsToLive")
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                networkAvailable = false
                logMessage(TAG, "onLost() called with: network = $network")
            }

            override fun onUnavailable() {
                super.onUnavailable()
                logMessage(TAG, "onUnavailable() called")
            }
        }
    }

    /**
     * Emitting here is what eventually updates wifiConnected through the collector in init.
     */
    private fun updateWifiAndBandwidth(networkCapabilities: NetworkCapabilities) {
        wifiStateFlow.value =
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)

        downstreamKbps = networkCapabilities.linkDownstreamBandwidthKbps
        upstreamKbps = networkCapabilities.linkUpstreamBandwidthKbps
    }

    private fun extractGatewayAddresses(linkProperties: LinkProperties): MutableList<String> {

        val gateways = mutableListOf<String>()

        linkProperties.routes.forEach { route ->

            val gateway = route.gateway

            val hostAddress = gateway?.hostAddress.orEmpty()

            if (gateway != null) {
                gateways.add(hostAddress)
            }
        }

        return gateways

    }

    private fun findLocalIpAddress(): String {

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()

            while (interfaces.hasMoreElements()) {

                val networkInterface = interfaces.nextElement()
                val address = networkInterface.inetAddresses

                while (address.hasMoreElements()) {

                    val inetAddress = address.nextElement()

                    if (!inetAddress.isLoopbackAddress && inetAddress.isSiteLocalAddress) {
                        val hostAddress = inetAddress.hostAddress

                        return hostAddress.orEmpty()
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return "0.0.0.0"
    }

    /**
     * Maps a TelephonyManager network subtype to a generation label. Codes not listed, such as
     * HSPAP or EHRPD, give "UNKNOWN".
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun getMobileGeneration(type: Int): String {
        return when (type) {
            TelephonyManager.NETWORK_TYPE_NR -> {
                "5G"
            }

            TelephonyManager.NETWORK_TYPE_LTE -> {
                "4G"
            }

            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA -> {
                "3G"
            }

            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> {
                "2G"
            }

            else -> {
                "UNKNOWN"
            }

        }
    }

    /**
     * Returns the first address resolved for the name, or null when the host is unknown. Other
     * exceptions, such as SecurityException, reach the caller.
     */
    fun resolveHostAddress(domainName: String) : String? {
        return try {
            val address = InetAddress.getByName(domainName)
            address.hostAddress
        } catch (ex: UnknownHostException) {
            null
        }
    }

    /**
     * Only the first call does any work. Using applicationContext keeps no Activity referenced by
     * the singleton. A registration failure sends CONNECT_MONITOR_FAIL and leaves
     * callbackRegistered false.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    fun start(context: Context) {
        if (started) return
        started = true
        init()
        connectivityManager = context.applicationContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager

        kotlin.runCatching {
            connectivityManager?.registerDefaultNetworkCallback(createNetworkCallback())
        }.onSuccess {
            callbackRegistered = true
        }.onFailure {
            ReportManager.report("CONNECT_MONITOR_FAIL")
        }


    }

    /**
     * Runs when the object is first accessed, so both collectors are active before start registers
     * the callback and no early emission is missed.
     */
    init {
        scope.launch {
            wifiStateFlow.collect {
                wifiConnected = it
            }
        }

        scope.launch {
            capabilityInfoFlow.filter { it.isNotEmpty() }.debounce(interval).collectLatest {
                logMessage(TAG, it)
            }
        }
    }
}

private const val TAG: String = "ConnectivityMonitor"
