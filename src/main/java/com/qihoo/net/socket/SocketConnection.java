/*
 * Drives one non-blocking TCP connection from a single selector loop that start submits to a
 * cached thread pool, reporting events to a ConnectionListener. connect and enqueue never touch
 * the selector directly; they queue PendingOp entries under pendingOps, which run applies at the
 * top of each loop before select. Outgoing messages wait per channel in pendingWrites until
 * handleWrite drains them; incoming bytes land in the shared readBuffer and the decoder turns them
 * into messages. After every select, which wakes at least once a second, the loop fires expired
 * timers. However the loop ends, it clears timers, closes channel and selector, fails queued
 * messages and reports onDisconnected unless stop removed the listener.
 */
package com.qihoo.net.socket;

import com.qihoo.net.timer.PendingTimer;
import com.qihoo.net.timer.TimerScheduler;
import com.qihoo.net.callback.ConnectionListener;
import com.qihoo.net.callback.MessageDecoder;
import com.qihoo.pushsdk.message.Message;
import com.qihoo.pushsdk.message.MessageManager;
import com.qihoo.pushsdk.utils.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SocketConnection implements Runnable, TimerScheduler {

    private static final String TAG = "b";

    private final ExecutorService executor;
    /**
     * 共享的 SocketChannel 和 Selector
     */
    private SocketChannel channel;
    private Selector selector;
    private ConnectionListener listener;
    /**
     * The currently submitted run loop; start cancels any previous one, and stop cancels it with
     * interrupt.
     */
    private Future<?> task;
    /**
     * 共享读缓冲区
     */
    private ByteBuffer readBuffer;
    /**
     * Guarded by its own monitor; filled by connect and enqueue, applied and emptied by run, and
     * emptied by closeConnection.
     */
    private final List pendingOps;
    /**
     * SocketChannel 到写队列的映射
     */
    private Map<SocketChannel, List<Message>> pendingWrites;  // 缓存
    private MessageDecoder<Message> decoder;

    private static Comparator<PendingTimer> DEADLINE_ORDER = new Comparator<PendingTimer>() {
        @Override
        public int compare(PendingTimer a, PendingTimer b) {
            return a.deadline - b.deadline > 0 ? -1 : 1;    //优先级队列每次取出来堆顶的元素
        }
    };
    /**
     * Guarded by synchronized (timers); expireTimers and removeTimer scan every element rather
     * than relying on head order.
     */
    private final PriorityQueue<PendingTimer> timers = new PriorityQueue<PendingTimer>() {
        @Override
        public Comparator comparator() {
            return DEADLINE_ORDER;
        }
    };


    public SocketConnection(ConnectionListener listener, MessageDecoder decoder) {
        this.executor = Executors.newCachedThreadPool();
        this.readBuffer = ByteBuffer.allocate(1048576); // 1M
        this.pendingOps = new LinkedList();
        this.pendingWrites = new HashMap<>();
        this.listener = listener;
        this.decoder = decoder;
    }

    /**
     * connect to a new server, 可以切换新的server
     */
    private void connect(SocketAddress socketAddress) throws IOException {
        // While a connect is in progress the call returns at once, ignoring the new address;
        // otherwise any open channel is closed and replaced.
        if (this.channel != null && this.channel.isConnectionPending()) {
            return;
        }

        if (this.channel != null && this.channel.isOpen()) {
            this.channel.close();
        }
        this.channel = SocketChannel.open();
        channel.configureBlocking(false);
        channel.connect(socketAddress);
        // Registration is left to the selector thread because register blocks while another thread
        // is inside select on the same selector.
        synchronized (pendingOps) {
            // type 1: register the channel
            pendingOps.add(new PendingOp(this.channel, 1, SelectionKey.OP_CONNECT));
        }
    }

    /**
     * 处理写事件
     */
    private void handleWrite(SelectionKey key) throws IOException {
        SocketChannel channel = (SocketChannel) key.channel();

        // Messages go out in order and are removed only once fully written; a partial write leaves
        // the message at the head with its buffer position advanced, so the next writable event
        // resumes mid-message.
        synchronized (pendingWrites) {
            // Write until there's not more data ...
            List pendingOps = (List) this.pendingWrites.get(channel);
            while (pendingOps != null && !pendingOps.isEmpty()) {
                Message message = (Message) pendingOps.get(0);
                ByteBuffer buffer = message.getBuffer();
                try {
                    channel.write(buffer);
                } catch (IOException e) {
                    // The failure ends run through its cleanup.
                    key.cancel();
                    if (channel != null) {
                        channel.close();
                    }
                    throw e;
                }


                if (buffer.remaining() > 0) {
                    // ... or the channel's socket buffer fills up
                    break;
                }
                if (listener != null) {
                    listener.onMessageSent(message, true);
                }
                pendingOps.remove(0);
            }

            if (pendingOps == null || pendingOps.isEmpty()) {
                // 如果写完了后取消写兴趣监听, 等待缓冲区有空间时再唤醒写
                key.interestOps(SelectionKey.OP_READ);
            }
        }
    }

    private void expireTimers() {
        // Fires each past-deadline timer at most once, guarded by fired, and drops it; with no
        // traffic a timer can fire up to about one second late.
        synchronized (timers) {
            long now = System.currentTimeMillis();
            Iterator<PendingTimer> iterator = timers.iterator();
            while (iterator.hasNext()) {
                PendingTimer timer = iterator.next();
                if (timer.deadline < now) {
                    if (timer.callback != null && !timer.fired) {
                        timer.callback.onFired(timer.key, true);
                        timer.fired = true;
                    }

                    iterator.remove();
                }
            }
        }
    }

    private void clearTimers() {
        synchronized (timers) {
            timers.clear();
        }
    }


    public synchronized void stop() {
        // With the listener cleared, the loop's cleanup logs instead of calling onDisconnected;
        // cancel's interrupt makes select return and the loop exit at its interrupt check.
        this.listener = null;
        if (task != null) {
            task.cancel(true);
            this.task = null;
        }
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Queued registrations and interest changes are applied here, on the selector
                // thread, before blocking again.
                synchronized (this.pendingOps) {
                    Iterator changes = this.pendingOps.iterator();

                    while (changes.hasNext()) {
                        PendingOp opType = (PendingOp) changes.next();
                        switch (opType.type) {
                            case 2:
                                // change the interest set, then register as well
                                SelectionKey key = opType.channel.keyFor(this.selector);
                                if (key != null) {
                                    key.interestOps(opType.interest);
                                }
                            case 1:
                                opType.channel.register(this.selector, opType.interest);
                                break;
                            default:
                                break;
                        }
                    }

                    this.pendingOps.clear();
                }
                if (Thread.currentThread().isInterrupted()) { // 线程没死透, 允许多次启动
                    break;
                }

                if (selector == null) {
                    break;
                }
                // The timeout bounds timer latency when idle; enqueue's wakeup ends the wait
                // early.
                int count = this.selector.select(1000L);

                expireTimers();

                if (count == 0) {
                    continue;
                }

                Set selectedKeys = this.selector.selectedKeys();
                Iterator itr = selectedKeys.iterator();
                while (itr.hasNext()) {
                    SelectionKey key = (SelectionKey) itr.next();
                    // The selector never removes keys from the selected set itself, so each is
                    // removed here to avoid handling it twice.
                    itr.remove(); // 删除

                    if (!key.isValid()) {
                        continue;
                    }

                    // One event kind per key per round; a key both readable and writable is read
                    // now and written later.
                    if (key.isConnectable()) {
                        this.handleConnect(key);
                    } else if (key.isReadable()) {
                        this.handleRead(key);
                    } else if (key.isWritable()) {
                        this.handleWrite(key);
                    }
                }
            }
        }  catch (ClosedChannelException e) {

        } catch (InterruptedIOException ex) {
            // Restores the interrupt flag so the thread stays marked as interrupted.
            Thread.currentThread().interrupt();
        } catch (IOException ex) {

        }  finally {
            // Reached on every exit, including the end-of-stream exception from handleRead.
            clearTimers();
            closeConnection();
            if(listener != null) {
                listener.onDisconnected();

            } else {
                LogUtils.d(TAG, "run finally and is stop");
            }
        }
    }

    /**
     * 构建连接
     */
    public synchronized void start(SocketAddress socketAddress) throws IOException {

        // The selector is reused across restarts; closeConnection nulls it, so the next start
        // opens a fresh one.
        if (selector == null) {
            this.selector = Selector.open();
        }
        try {
            connect(socketAddress);
        } catch (Exception e) {
            // A failed connect tears everything down and reports a disconnect without submitting a
            // loop.
            closeConnection();
            if(listener != null) {
                listener.onDisconnected();
            }
            return;
        }

        // Only one loop may drive the selector, so the old task is interrupted first.
        if (task != null) {
            task.cancel(true);
        }

        task = executor.submit(this);
        if (task == null) {
            LogUtils.d(TAG, "start but mFuture == null!! ! ");
        }
        MessageManager.getInstance().flush();

    }

    private void handleConnect(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();

        try {
            // On a non-blocking channel finishConnect returns false while still pending; that is
            // reported as a disconnect.
            boolean connected = socketChannel.finishConnect();
            if(listener != null) {
                if(connected) {
                    listener.onConnected(socketChannel);
                } else {
                    listener.onDisconnected();
                }
            }

        } catch (IOException e) {
            // Returns normally after cancelling the key, so the loop keeps running.
            key.cancel();
            if(listener != null) {
                listener.onDisconnected();
            }
            return;
        }

        // Write-only interest sends messages queued during connect first; handleWrite switches to
        // read once the queue is empty.
        key.interestOps(SelectionKey.OP_WRITE);
    }

    private void handleRead(SelectionKey key) throws IOException {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        // Reads from position zero until read returns 0 (no data left, or buffer full at 1 MiB) or
        // -1; leftovers arrive on the next readable event. The decoder receives the unflipped
        // buffer plus the byte count.
        this.readBuffer.clear();
        int count = 0;
        int n;
        try {
            do {
                n = socketChannel.read(this.readBuffer);
                if (n > 0) {
                    count += n;
                }
                if( n != 0 && n != -1) {
                    continue;
                }
                break;
            } while (true);
        } catch (IOException ex) {
            // Connection closed by the server
            key.cancel();
            socketChannel.close();
            throw ex;
        }

        // On end of stream, bytes read earlier in this call are dispatched before the connection is closed.
        if (n == -1) {
            if (count > 0) {
                dispatchData(readBuffer, count);
            }
            // Remote server shut down socket
            key.channel().close();
            key.cancel();
            // Turns end of stream into the loop's failure path, so run's cleanup reports
            // onDisconnected.
            throw new IOException("Remote server shut down socket");
        }

        if (count > 0) {
            dispatchData(readBuffer, count);
        }
    }

    private synchronized void closeConnection(){
        // Closes channel, then selector, which cancels its keys; empties queued ops, reports each
        // queued message as not sent, then resets the decoder. Any exception silently skips the
        // remaining steps.
        try {
            if(this.channel != null) {
                this.channel.close();
                this.channel = null;
            }


            if(this.selector != null && this.selector.isOpen()){
                this.selector.close();
                this.selector = null;
            }

            synchronized (pendingOps) {
                if(!pendingOps.isEmpty()) {
                    pendingOps.clear();
                }
            }
            synchronized (pendingWrites) {
                if (listener != null) {
                    for (List<Message> queued : pendingWrites.values()) {
                        for (Message queuedMessage : queued) {
                            listener.onMessageSent(queuedMessage, false);
                        }
                    }
                }
                pendingWrites.clear();
            }
            decoder.reset();
        }catch (Exception e){

        }


    }

    /**
     * enqueue and wakeup selector
     */
    public void enqueue(SocketChannel channel, Message message) {
        // Without a selector the message is dropped with no onMessageSent callback.
        Selector selector = this.selector;
        if(selector == null) {
            return;
        }
        // Locks are taken pendingOps then pendingWrites; no method here holds pendingWrites while
        // taking pendingOps.
        synchronized (pendingOps) {
            // type 2: change the interest set
            this.pendingOps.add(new PendingOp(channel, 2, SelectionKey.OP_WRITE));
            synchronized (pendingWrites) {
                List pendingWrite = (List) this.pendingWrites.get(channel);
                if (pendingWrite == null) {
                    pendingWrite = new ArrayList();
                    this.pendingWrites.put(channel, pendingWrite);
                }
                pendingWrite.add(message);
            }
        }
        // Lets a blocked select return so the write interest applies now, not after the timeout.
        selector.wakeup();
    }

    private void dispatchData(ByteBuffer data, int count) throws IOException {
        List<Message> messages = decoder.decode(data, count);
        // After stop the listener is null and decoded messages are discarded.
        if(listener != null ) {
            listener.onMessagesReceived(messages);
        }
    }

    @Override
    public void addTimer(PendingTimer timer) {
        synchronized (timers) {
            // The absolute deadline is stored on the timer itself, so re-adding it restarts the
            // delay from now.
            timer.deadline = System.currentTimeMillis() + timer.delay;
            timers.add(timer);  // 加入
        }
    }

    @Override
    public void removeTimer(String key) {
        // Removes every timer whose key equals the given one, fired or not.
        synchronized (timers) {
            Iterator<PendingTimer> iterator = timers.iterator();
            while (iterator.hasNext()) {
                PendingTimer next = iterator.next();
                if (next.key.equals(key)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void scheduleMessage(Message message) {
        // Scheduled relative to now, exactly as addTimer does.
        PendingTimer pendingTimer = PendingTimer.fromMessage(message);
        addTimer(pendingTimer);
    }

    @Override
    public void clearAllTimers() {
        clearTimers();
    }
}
