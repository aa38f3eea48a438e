/*
 * Reports the device's network state to a gRPC diagnostics service and runs the probe commands the
 * service sends back. Each report carries network details from ConnectivityMonitor and a stored
 * session id. Each response updates the shared session id and polling interval, and every returned
 * DNS or TCP command is run, with its result sent back in another report. startQChatMonitorTimer
 * sends periodic reports while disconnected, and keeps sending after reconnection once it has
 * reported, until its duration budget runs out or stopQChatMonitor resets the state. setConnected
 * sends a one-off recovery report when the stored last state was off and the link is now up.
 */
package com.bralefen.detail.netobserver

import com.engine.grpc.GrpcChannelUtils
import com.bralefen.cloudcontrol.DotConfig
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.ConnectivityMonitor
import com.bralefen.network.HttpConstant
import com.bralefen.user.UserUtilsLite
import entity.NetEntity.ClientCollectNetwork
import entity.NetEntity.Command
import entity.NetEntity.CommandRequest
import entity.NetEntity.CommandResult
import entity.NetEntity.DNSErrorCode
import entity.NetEntity.DNSResolveAnswer
import entity.NetEntity.DNSResolveCommandResult
import entity.NetEntity.NetworkInfo
import entity.NetEntity.NetworkType
import entity.NetEntity.ReportScene
import entity.NetEntity.Result
import entity.NetEntity.TcpConnectCommandResult
import grpc.service.NetDiagServiceGrpc
import io.grpc.ManagedChannel
import io.grpc.stub.StreamObserver
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import netservice.NetService.ReportRequest
import netservice.NetService.ReportResponse

object NetMonitor {

    private val TAG = "NetMonitor"
    /**
     * Last value given to setConnected. The timer loop reads it to choose between reports, and
     * sendResult uses it as isRecover for command results.
     */
    private var connected = false

    /**
     * Set true once the timer has reported while disconnected, so the loop keeps reporting after
     * the connection returns. It is cleared at timer start and by stopQChatMonitor.
     */
    private var qchatMonitorRunning = false
    private var timerJob: Job? = null
    /**
     * Total timer budget in seconds; each loop pass subtracts interval. With 300 and an interval
     * of 10 the loop makes 30 passes.
     */
    private var timerDuration = 300

    // gRPC channel 与 stub 懒加载，全局复用
    private val channel: ManagedChannel by lazy { createChannel() }
    /**
     * Building the stub on first use also triggers the lazy channel creation.
     */
    private val stub: NetDiagServiceGrpc.NetDiagServiceStub by lazy { createStub() }

    /**
     * Taken from each report response, where zero stops the timer. buildReportRequest reads the
     * session id from preferences, not from this field.
     */
    private var sessionId: Long = 0L

    /**
     * Seconds between timer passes. It is replaced by the server's value on each response and
     * reset to 10 on stop.
     */
    private var interval: Int = 10

    private fun createChannel(): ManagedChannel {
        val target = HttpConstant.NETGRPC.Address
        return GrpcChannelUtils.getChannel(target)
    }

    private fun createStub(): NetDiagServiceGrpc.NetDiagServiceStub {
        return NetDiagServiceGrpc.newStub(channel)
    }

    /**
     * The stored state defaults to true when nothing is saved for the current user. A recovery
     * report goes out only when the stored state is false and the new value is true. sendReport
     * writes false when a response carries commands, and sendConnectReport writes true when its
     * response arrives.
     */
    fun setConnected(connected: Boolean) {
        Logs.i(TAG, "setConnected connected = $connected")
        val isConnectOpen =
            PreferenceManagerLite.getBooleanPref("last_connect_state" + UserUtilsLite.getUserId(), true)
        Logs.i(
            TAG,
            "setConnected lastConnectState = $isConnectOpen , isConnected = $connected"
        )
        this.connected = connected
        if (!isConnectOpen && this.connected) {
            sendConnectReport(buildReportRequest(true))
        }
    }

    interface ConnectCallback {
        fun onConnectResult(isConnected: Boolean, consume: Long, errorMsg: String)
    }

    /**
     * A null command gives a null case and falls into else, so each !! runs only on a non-null
     * command. Unset or unknown cases are dropped without sending any result.
     */
    private fun handleCommand(command: Command?) {
        val commandId = command?.id
        val commandCase = command?.cmd?.commandCase

        when (commandCase) {
            CommandRequest.CommandCase.DNS_RESOLVE -> {
                handleDnsResolve(command!!, commandId)
            }

            CommandRequest.CommandCase.TCP_CONNECT -> {
                tcpConnect(command!!, commandId)
            }

            CommandRequest.CommandCase.HTTP_REQUEST -> {
                handleHttpRequest(command!!, commandId)
            }

            else -> {}
        }
    }

    private fun handleHttpRequest(command: Command, commandId: Long?) {
        // Http转发 TODO
    }

    /**
     * The probe runs asynchronously. Its callback packs the connected flag and elapsed
     * milliseconds into a Result keyed by the command id, or 0 when the id is null, and sends it.
     * The callback's error message is not put into the result.
     */
    private fun tcpConnect(command: Command, commandId: Long?) {
        val port = command.cmd.tcpConnect.targetPort
        val host = command.cmd.tcpConnect.targetHost
        val timeout = command.cmd.tcpConnect.timeout
        testConnect(host, port, timeout, object : ConnectCallback{
            override fun onConnectResult(
                isConnected: Boolean,
                consume: Long,
                errorMsg: String
            ) {
                val tcpConnectCommand = TcpConnectCommandResult.newBuilder()
                    .setIsConnected(isConnected)
                    .setConsume(consume)
                    .build()
                val commandResult = CommandResult.newBuilder()
                    .setTcpConnectResult(tcpConnectCommand)
                    .build()
                val result = Result.newBuilder()
                    .setId(commandId ?: 0)
                    .setResult(commandResult)
                    .build()
                sendResult(result)
            }
        })
    }


    private fun handleDnsResolve(command: Command, commandId: Long?) {
        val domainName: String = command.cmd.dnsResolve.domainName
        Logs.i(TAG, "dnsResolve :: $domainName")
        try {
            val address = InetAddress.getAllByName(domainName)
            val list : List<String> =  address.map{it.hostAddress}
            Logs.i(TAG, "dnsResolve :: $list")

            val commandResultBuilder = CommandResult.newBuilder()
            val dnsBuilder = DNSResolveAnswer.newBuilder()
                .setDomainName(domainName)
                .setIpAddress(list.toString())
                .build()
            val dnsCommandBuilder = DNSResolveCommandResult.newBuilder()
            if (list.isEmpty()) {
                dnsCommandBuilder.errorCode = DNSErrorCode.DNS_ERR_FAIL
            } else {
                dnsCommandBuilder.errorCode = DNSErrorCode.DNS_ERR_NONE
                dnsCommandBuilder.addAnswers(dnsBuilder)
            }
            commandResultBuilder.dnsResolveResult = dnsCommandBuilder.build()
            val commandResult = commandResultBuilder.build()
            val result = Result.newBuilder()
                .setId(commandId ?: 0)
                .setResult(commandResult)
                .build()
            sendResult(result)
        } catch (e: Exception) {
            val errorMsg =  e.message
            Logs.i(TAG, "dnsResolve error: $errorMsg")
            val commandResultBuilder = CommandResult.newBuilder()
            val dnsCommandBuilder = DNSResolveCommandResult.newBuilder()
                .setErrorCode(DNSErrorCode.DNS_ERR_FAIL)
                .build()
            commandResultBuilder.dnsResolveResult = dnsCommandBuilder
            val commandResult = commandResultBuilder.build()
            val result = Result.newBuilder()
                .setId(commandId ?: 0L)
                .setResult(commandResult)
                .build()
            sendResult(result)
        }
    }

    /**
     * The current connected value serves both as isRecover in the request and as isConnect for
     * logging.
     */
    private fun sendResult(result: Result) {
        val request = buildReportRequest(isRecover = connected, commandResult = result)
        sendReport(request,isConnect = connected)
    }

    /**
     * The unary call is launched on the IO dispatcher, and the response handler runs the follow-up
     * work. The session id is saved to preferences before the commands run, so their result
     * reports carry the new id.
     */
    private fun sendReport(request: ReportRequest,isConnect:Boolean) {
        Logs.i(TAG, "sendReport :: sessionID = ${request.sessionId}, isRecover = ${request.isRecover}")
        CoroutineScope(Dispatchers.IO).launch {
            stub?.report(request, object : StreamObserver<ReportResponse> {
                override fun onNext(response: ReportResponse?) {
                    Logs.i(TAG, "sendReport onNext : $response")
                    response?.let { res ->
                        sessionId = res.sessionId
                        interval = res.interval
                        Logs.i(TAG, "Updated sessionID = $sessionId, interval = $interval , isConnect = $isConnect")
                        PreferenceManagerLite.putBooleanPref("last_connect_state" + UserUtilsLite.getUserId(),res.commandList.isEmpty())
                        // stopQChatMonitor clears the sessionId field, so when the stop fires, the
                        // putLongPref below stores 0 as the session id.
                        if (interval == 0 || sessionId == 0L) {
                            Logs.i(TAG, "Stop condition met: interval=$interval, sessionID=$sessionId")
                            stopQChatMonitor()
                        }
                        PreferenceManagerLite.putLongPref("net_sessionid", sessionId)
                        res.commandList?.forEach { command ->
                            handleCommand(command)
                        }
                    }
                }

                override fun onError(t: Throwable?) {
                    Logs.i(TAG, "NetObserver onError : $t")
                }

                override fun onCompleted() {
                    Logs.i(TAG, "NetObserver onCompleted : ")
                }
            })
        }
    }

    /**
     * Any response marks the stored last state as true and stops the timer. Errors and completion
     * are ignored.
     */
    private fun sendConnectReport(request: ReportRequest) {
        Logs.i(TAG, "sendConnectReport :: sessionID = ${request.sessionId}, isRecover = ${request.isRecover}")
        CoroutineScope(Dispatchers.IO).launch {
            stub?.report(request, object : StreamObserver<ReportResponse> {
                override fun onNext(response: ReportResponse?) {
                    Logs.i(TAG, "sendConnectReport onNext : $response")
                    PreferenceManagerLite.putBooleanPref("last_connect_state" + UserUtilsLite.getUserId(),true)
                    stopQChatMonitor()
                }

                override fun onError(t: Throwable?) {
                }

                override fun onCompleted() {
                }
            })
        }
    }

    /**
     * Network type strings other than the five listed map to NET_TYPE_UNKNOWN. The DNS server and
     * gateway values are flattened with toString into single fields.
     */
    private fun buildReportRequest(isRecover: Boolean, commandResult: Result? = null): ReportRequest {
        val networkType: NetworkType = when (ConnectivityMonitor.networkType) {
            "2G" -> NetworkType.NET_TYPE_2G
            "3G" -> NetworkType.NET_TYPE_3G
            "4G" -> NetworkType.NET_TYPE_4G
            "5G" -> NetworkType.NET_TYPE_5G
            "WIFI" -> NetworkType.NET_TYPE_WIFI
            else -> NetworkType.NET_TYPE_UNKNOWN
        }
        val networkInfo = NetworkInfo.newBuilder()
            .setNetworkType(networkType)
            .addDnsServers(ConnectivityMonitor.dnsServers.toString())
            .setGatewayAddress(ConnectivityMonitor.gateWayAddress.toString())
            .setSignalStrength(ConnectivityMonitor.signalStrength)
            .setVpnEnabled(ConnectivityMonitor.vpnConnected)
            .build()

        val networkInfoMsg = ClientCollectNetwork.newBuilder()
            .setNetworkInfo(networkInfo)
            .build()
        val builder = ReportRequest.newBuilder()
        // A missing stored id gives 0. A blank, null or non-numeric user id gives uid 0, and the
        // scene is always SCENE_SOCKET.
        builder.sessionId = PreferenceManagerLite.getLongPref("net_sessionid", 0L)
        builder.uid = UserUtilsLite.getUserId()?.ifBlank { null }?.toLongOrNull() ?: 0L
        builder.scene = ReportScene.SCENE_SOCKET
        builder.addNetworkInfo(networkInfoMsg)
        builder.isRecover = isRecover
        if (commandResult != null) {
            builder.commandResult = commandResult
        }
        return builder.build()
    }

    /**
     * The same millisecond value limits both the coroutine and the socket connect, and whichever
     * expires first ends the attempt. An IOException keeps its message, while the coroutine
     * timeout gives fixed text. A timeout of 0 makes withTimeout fail at once.
     */
    private fun testConnect(
        host: String,
        port: Int,
        timeout: Int,
        callback: ConnectCallback
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            val startTime = System.currentTimeMillis()
            var isSuccess = false
            var errorMessage = ""

            try {
                withTimeout(timeout.toLong()) {
                    Socket().use { socket ->
                        socket.connect(InetSocketAddress(host, port), timeout)
                        isSuccess = true
                    }
                }
            } catch (e: IOException) {
                errorMessage = e.message ?: "连接失败"
            } catch (e: TimeoutCancellationException) {
                errorMessage = "连接超时"
            }

            // Elapsed wall time is measured for failures as well as successes.
            val consumeTime = System.currentTimeMillis() - startTime

            // 切换回主线程返回结果
            withContext(Dispatchers.Main) {
                callback.onConnectResult(isSuccess, consumeTime, errorMessage)
            }
        }
    }

    /**
     * Calling this first cancels any earlier run and resets the state, so only one timer job is
     * live and interval restarts at 10. interval is re-read on each pass, so a value returned by
     * the server changes both the delay and the countdown step.
     */
    fun startQChatMonitorTimer() {
        stopQChatMonitor()
        timerDuration = 300
        qchatMonitorRunning = false
        timerJob = CoroutineScope(Dispatchers.IO).launch {
            // 先延迟一个 interval 周期
            delay(interval * 1000L)

            var duration = timerDuration

            while (duration > 0 && isActive) {
                Logs.i(TAG, "startQChatMonitorTimer  duration = $duration  isConnected = $connected , sessionID = $sessionId , qchatMonitorRunning = $qchatMonitorRunning")

                // Cancellation is cooperative, so the rest of this pass still runs. The job then
                // ends at the next delay.
                if (!DotConfig.isNetMonitorOpen()) {
                    Logs.i(TAG, "DotConfig off, stopping QChatMonitor")
                    stopQChatMonitor()
                }

                // While disconnected, reports go out with isRecover false. After reconnection they
                // continue with isRecover true, but only if a disconnected report was already
                // sent.
                if (!connected) {
                    sendReport(buildReportRequest(connected), isConnect = false)
                    qchatMonitorRunning = true
                } else if (qchatMonitorRunning) {
                    sendReport(buildReportRequest(connected), isConnect = true)
                }

                delay(interval * 1000L)
                duration -= interval
            }
            Logs.i(TAG, "Monitor stopped")
        }
    }

    /**
     * The session id saved in preferences is left as it is; only the in-memory state is reset.
     */
    fun stopQChatMonitor(){
        timerJob?.cancel()
        timerJob = null
        qchatMonitorRunning = false
        sessionId = 0L
        interval = 10
    }
}
