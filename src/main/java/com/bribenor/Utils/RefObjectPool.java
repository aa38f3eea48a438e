package com.bribenor.Utils;

import com.ralrito.utils.LogDebug;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

/**
 * 提供可复用对象池。
 * <p>
 * <b>核心能力</b>
 * <ul>
 *   <li>对象复用：通过 {@link Entry} 引用计数机制复用池化对象，避免频繁分配和释放。</li>
 *   <li>线程安全：所有公开方法均线程安全。</li>
 *   <li>发布/消费语义：通过 {@link #publish} 发布数据，消费者通过 {@link #acquireForConsume()} 获取。</li>
 *   <li>Sender 复用：支持 {@link #acquireForProduce()} 从空闲队列中获取可复用 Entry。</li>
 *   <li>锁顺序：池状态由 {@link #poolLock} 保护，条目的引用计数和入池标记由各条目的 {@link Entry#entryLock} 保护；
 *       需要同时持有时先获取 {@link #poolLock}，防止重复回收或竞态。</li>
 * </ul>
 *
 * <b>生命周期和流转</b>
 * <ul>
 *   <li>通过构造函数创建对象池，传入最大容量和对象创建工厂。</li>
 *   <li>Sender 调用 {@link #acquireForProduce()} 获取 Entry（优先从空闲队列复用，否则创建新的）。</li>
 *   <li>Sender 填充 Entry 数据后调用 {@link #publish(Entry, int)} 发布。</li>
 *   <li>Receiver 并发调用 {@link #acquireForConsume()} 获取最新发布的 Entry 并消费。</li>
 *   <li>最后一个引用 {@link Entry#release()} 后，Entry 自动回收到空闲队列。</li>
 *   <li>{@link #reset()} 会清空发布槽并重置全部空闲 Entry。</li>
 * </ul>
 *
 * <b>并发契约摘要</b>
 * <ul>
 *   <li><b>多读</b>：允许多线程消费者并发读取最新发布的值。</li>
 *   <li><b>发布代次</b>：通过 {@link #generation()} 实现 reset 和 publish 的原子排序。</li>
 *   <li><b>数据可见性</b>：发布和获取都在同一把锁内进行，保证发布前的数据写入对读取者可见。</li>
 *   <li><b>回收安全</b>：仅在引用计数归零时回收条目。</li>
 * </ul>
 *
 * @param <T> 池化对象类型
 */
public class RefObjectPool<T extends RefObjectPool.PoolValue> {

    /**
     * TAG is declared on the outer class because the static nested Entry logs with it as well.
     */
    private static final String TAG = "bribenor.Utils.RefObjectPool";

    /**
     * 池化对象工厂。对象池通过工厂创建池化对象。
     *
     * @param <T> 池化对象类型
     */
    public interface Factory<T> {
        /**
         * 创建一个新的池化对象实例。
         *
         * @return 新创建的对象实例；返回 null 时 {@link RefObjectPool#acquireForProduce()} 返回 null
         */
        T create();
    }

    /**
     * 池化对象基接口。实现此接口的对象可以被 {@link RefObjectPool} 管理。
     * <p>
     * 提供两种重置方法：
     * <ul>
     *   <li>{@link #reset()}：完全重置，在对象池 {@link RefObjectPool#reset()} 时用于空闲条目，
     *       以及条目在所属对象池已释放后引用计数归零时调用</li>
     *   <li>{@link #resetForReuse()}：重用重置，在 {@link RefObjectPool#acquireForProduce()} 交给发送端之前调用，
     *       用于清理上一轮使用遗留的状态</li>
     * </ul>
     */
    public interface PoolValue {
        /**
         * 重置对象到初始状态。
         * <p>
         * 此方法在以下情况被调用：
         * <ul>
         *   <li>对象池 {@link RefObjectPool#reset()} 时，对空闲队列中的条目调用</li>
         *   <li>条目引用计数归零而所属对象池已不存在时调用</li>
         * </ul>
         */
        void reset();

        /**
         * 为重用而重置 PoolValue 对象。
         * <p>
         * 当 PoolValue 经 {@link RefObjectPool#acquireForProduce()} 交给发送端之前调用，清理上一次使用的遗留状态。
         */
        void resetForReuse();
    }

    /**
     * 对象池中的单个条目，使用引用计数管理池化对象的生命周期。
     * <p>
     * 提供引用计数机制，用于管理池化对象实例的生命周期。当引用计数归零时，
     * 条目将返回到所属对象池的空闲队列以供重用。
     * </p>
     * <b>生命周期说明：</b>
     * <ul>
     *   <li>从对象池获取时，引用计数被设为 1</li>
     *   <li>每次调用 {@link #retain()} 时，引用计数加 1</li>
     *   <li>每次调用 {@link #release()} 时，引用计数减 1</li>
     *   <li>当引用计数达到零时，条目将被标记为在池中并加入空闲队列</li>
     * </ul>
     *
     * <p><b>不要手动实例化此类。</b>应通过 {@link RefObjectPool#acquireForProduce()} 获取条目。</p>
     *
     * @param <T> 该条目包装的池化值类型
     */
    public static final class Entry<T extends PoolValue> {
        /**
         * 池化值。
         */
        private final T value;
        /**
         * 该条目所属的对象池。
         */
        private WeakReference<RefObjectPool<T>> ownerPool;
        /**
         * 保护本条目引用计数和入池状态的锁。
         * <p>
         * 池侧复用/回收状态的主锁是 {@link RefObjectPool#poolLock}，当需要同时保护空闲队列
         * 和 entry 状态时，必须先持有 {@link RefObjectPool#poolLock}，再获取本锁。
         * 禁止反向获取顺序，避免死锁。
         * </p>
         */
        private final Object entryLock = new Object();
        /**
         * 当前引用计数。受 {@link #entryLock} 保护。
         */
        private int refCount;
        /**
         * 表示该条目是否在对象池中。true 表示在池中，false 表示正在使用。
         */
        private boolean inPool;

        private Entry(T value) {
            this.value = value;
        }

        /**
         * 将该条目绑定到对象池。仅允许 {@link RefObjectPool} 调用。
         *
         * @param pool 拥有此条目的对象池
         */
        private void bind(RefObjectPool<T> pool) {
            // A weak reference lets an entry still held by a consumer outlive a discarded pool
            // without keeping that pool alive. Once the pool is collected, release() falls back to
            // resetting the value in place.
            this.ownerPool = new WeakReference<>(pool);
        }

        /**
         * 检查该条目是否属于指定的对象池。仅允许 {@link RefObjectPool} 调用。
         *
         * @param pool 要比对的对象池
         * @return 如果该条目属于此对象池且对象池仍然有效，返回 true；否则返回 false
         */
        private boolean isOwner(RefObjectPool<T> pool) {
            WeakReference<RefObjectPool<T>> reference = ownerPool;
            // This is an identity comparison. A collected pool yields null, which never equals a
            // live pool, so an entry whose pool is gone can't be published anywhere.
            return reference != null && reference.get() == pool;
        }

        /**
         * 增加该条目的引用计数。
         * <p>
         * {@link RefObjectPool#acquireForConsume()} 成功时会增加引用计数，消费端必须调用对应的 {@link #release()} 以避免条目永不回收。
         * </p>
         *
         * @return 如果成功增加引用计数返回 true；如果条目无效（计数为零或已在池中）返回 false
         */
        public boolean retain() {
            synchronized (entryLock) {
                // An entry with a count of zero may already be queued by recycle() or handed out
                // again. Refusing to revive it means a consumer only ever gets an entry that
                // someone still holds.
                if (this.refCount <= 0 || this.inPool) {
                    return false;
                }
                this.refCount += 1;
                return true;
            }
        }

        /**
         * 释放该条目。使引用计数减少一。
         * <p>
         * 当引用计数达到零时，
         * <b>若条目仍绑定有效对象池</b>，条目将被标记为在池中并返回到空闲队列以供重用；
         * <b>若对象池已释放或条目未绑定对象池</b>，则对象将被重置 {@link PoolValue#reset()}，
         * 不会放回空闲队列，仅将条目标记为不在池中。
         * </p>
         * <p>
         * 在引用计数大于零之前不应调用此方法。多次调用 release() 将记录错误并被忽略。
         * </p>
         */
        public void release() {
            synchronized (entryLock) {
                // An extra release() only logs and returns, so the count never goes negative and
                // the entry is never queued twice.
                if (this.refCount <= 0) {
                    LogDebug.e(TAG, "Entry.release() error! refCount <= 0");
                    {
                        return;
                    }
                }

                this.refCount -= 1;
                if (this.refCount != 0) {
                    {
                        return;
                    }
                }
            }

            // The owner is looked up after entryLock is dropped because recycle() takes poolLock
            // and then entryLock. Calling it while holding entryLock would invert that order.
            RefObjectPool<T> pool = this.ownerPool != null ? this.ownerPool.get() : null;
            // 若条目属于对象池，则回收到池中
            if (pool != null) {
                pool.recycle(this);
            } else {
                // 无归属直接回收，不加入池
                synchronized (entryLock) {
                    // With no live pool, the value gets the full reset() here, under entryLock
                    // only, and the entry is simply dropped.
                    this.value.reset();
                    this.inPool = false;
                }
            }
        }

        /**
         * 返回池化值。
         * <p>
         * <b>注意：</b>仅当条目的引用计数大于零时访问返回值才有效。
         * </p>
         *
         * @return 池化值实例
         */
        public T value() {
            return value;
        }

    }

    /**
     * 最大池化值数量。
     * <p><b>不变式：</b> 恒有 {@code maxCount > 0}。</p>
     */
    private final int maxCount;
    /**
     * 用于创建池化值的工厂。
     */
    private final Factory<T> factory;
    
    /**
     * 保护对象池状态的统一锁。
     * <p>
     * 该锁覆盖 {@link #createdCount}、{@link #published}、{@link #idleQueue}、{@link #generation} 和池内 entry 的复用/回收/发布状态。
     * 池侧保护本体引用计数和入池状态的锁 {@link Entry#entryLock} 次于该主锁，必须在持有 {@link #poolLock} 后获取。
     * 不要在持有 {@link Entry#entryLock} 时获取 {@link #poolLock}，否则会与 {@link #recycle(Entry)} 形成锁顺序反转。
     * </p>
     */
    private final Object poolLock = new Object();

    // 所有以下状态字段必须由 poolLock 保护

    /**
     * 已创建的池化值数量。
     * <p><b>不变式：</b> {@code 0 ≤ createdCount ≤ maxCount}</p>
     */
    private int createdCount;

    /**
     * 带条目引用的空闲队列，可立即重用。当条目引用计数达到零时，条目将被添加到此队列。由 poolLock 保护。
     */
    private final ArrayDeque<Entry<T>> idleQueue = new ArrayDeque<>();

    /**
     * 对象池运行代次。{@link #reset()} 会将其递增，用于隔离 reset 之前的发布请求。由 {@code poolLock} 保护。
     */
    private int generation;

    /**
     * 当前发布槽。{@link #acquireForConsume()} 只从此字段读取，不在调用时临时遍历 entry。
     * 由 {@code poolLock} 保护；为 {@code null} 表示当前没有可消费发布。
     */
    private Entry<T> published;

    /**
     * 创建对象池。
     *
     * @param maxCount 最大池化值数量，必须大于零
     * @param factory  用于创建池化值的工厂，不能为 null
     * @throws IllegalArgumentException 如果 maxCount 小于等于 0 或 factory 为 null
     */
    public RefObjectPool(int maxCount, Factory<T> factory) {
        if (maxCount <= 0) {
            throw new IllegalArgumentException("maxCount must be > 0");
        }
        if (factory == null) {
            throw new IllegalArgumentException("factory must not be null");
        }
        // 恒有 maxCount > 0。
        this.maxCount = maxCount;
        this.factory = factory;
    }

    /**
     * 由条目引用计数归零时触发，将条目重新加入空闲队列。内部方法，由 {@link Entry#release()} 调用。
     *
     * @param entry 要回收的条目
     */
    private void recycle(Entry<T> entry) {
        synchronized (poolLock) {
            synchronized (entry.entryLock) {
                if (entry.refCount != 0) {
                    // 引用计数非零，说明条目仍被持有，不能回收。
                    return;
                }
                // 防止并发 release() 导致同一条目被重复加入 idleQueue。
                if (entry.inPool) {
                    LogDebug.e(TAG, "recycle() error! entry is already in pool");
                    return;
                }
                entry.inPool = true;
            }
            // offerLast paired with pollFirst in acquireForProduce makes reuse FIFO: the entry
            // released longest ago is handed out first.
            idleQueue.offerLast(entry);
        }
    }

    /**
     * 从对象池获取一个可消费的已发布条目。方法调用时只读取对象池当前的发布槽条目，<b>不会在调用时临时遍历对象池已有的 entry 列表</b>，
     * 因此语义为“立即获取当前可用的最新发布项”。若当前没有有效发布，则立即返回 null。
     *
     * @return 成功获取到的条目（引用计数加 1），如果没有发布值则返回 null。调用者必须调用返回的条目的 {@link Entry#release()}
     */
    public Entry<T> acquireForConsume() {
        synchronized (poolLock) {
            // publish swaps this slot under the same poolLock and releases the old entry only
            // after leaving it. So the entry read here still holds the slot's reference when
            // retain() runs.
            Entry<T> current = published;
            if (current == null) {
                return null;
            }
            if (!current.retain()) {
                return null;
            }
            return current;
        }
    }

    /**
     * 为发送端获取可填充的条目。
     * <p>
     * 首先尝试从空闲队列中复用条目，若空闲队列为空且未达到容量上限，则创建新条目。
     * <p><b>后置条件：</b> 返回的 Entry 引用计数为 1。<br>
     * <b>不变式：</b> 调用后 {@link #acquireForConsume()} 仍只读由 {@code poolLock} 保护的 {@code published}，避免直接消费尚未发布的数据。</p>
     * <p>
     * 重要：
     * <ul>
     *   <li>此方法不会改变 {@link #generation()}；</li>
     *   <li>返回的 Entry 只是获取“可写缓存”，在赋值完成 {@link #publish(Entry, int)} 之前，接收方通过{@link #acquireForConsume()} 仍然无法看到这些新加的数据。</li>
     * </ul>
     *
     * @return 可写入的 Entry；空闲队列和容量都不可用或工厂返回 null 时返回 null
     */
    public Entry<T> acquireForProduce() {
        synchronized (poolLock) {
            // 优先从空闲队列获取
            Entry<T> entry = idleQueue.pollFirst();
            if (entry == null) {
                // 仅在未达到容量上限时，申请创建一个新的 Entry。
                // 不变式：createdCount 不超过 maxCount。
                if (this.createdCount >= this.maxCount) {
                    return null;
                }
                T value = this.factory.create();
                if (value == null) {
                    return null;
                }
                entry = new Entry<>(value);
                entry.bind(this);
                this.createdCount += 1;
            }
            // resetForReuse() runs while both poolLock and entryLock are held, so every other pool
            // call waits on it.
            synchronized (entry.entryLock) {
                entry.inPool = false;
                entry.value.resetForReuse();
                // This single reference belongs to the producer. A successful publish hands it
                // over to the published slot without a retain.
                entry.refCount = 1;
            }
            return entry;
        }
    }

    /**
     * 返回当前对象池代次。
     *
     * @return 当前池代次快照
     */
    public int generation() {
        synchronized (poolLock) {
            return this.generation;
        }
    }

    /**
     * 判断 {@link #acquireForProduce()} 当前是否可能返回可写 Entry。
     *
     * @return true 表示空闲队列非空或仍未达到容量上限；false 表示空闲队列为空且已达到容量上限
     */
    public boolean hasAvailableForProduce() {
        synchronized (poolLock) {
            return !idleQueue.isEmpty() || this.createdCount < this.maxCount;
        }
    }

    /**
     * 发布一个已准备好的 Entry。
     * <p>
     * 此方法用于将完全填充数据的条目发布给接收方。接收方通过 {@link #acquireForConsume()} 获取最新发布的条目。
     * 发布成功后，将保留新条目并释放旧条目。因 generation 不一致或条目无效而发布失败时，释放传入条目。
     * </p>
     * <p><b>前置条件：</b></p>
     * <ul>
     *   <li>{@code entry} 必须有效且属于当前对象池</li>
     *   <li>传入的 {@code generation} 应与 {@link #generation()} 返回值一致</li>
     *   <li>调用方需确保 {@link Entry} 的底层数据写入已完成</li>
     * </ul>
     * <p><b>后置条件：</b></p>
     * <ul>
     *   <li>若成功返回，则接收方通过 {@link #acquireForConsume()} 应能看到此条目</li>
     *   <li>原 {@link #published} 条目可能被释放到空闲队列</li>
     * </ul>
     * <p>
     * 重要：
     * <ul>
     *   <li>仅 {@link #reset()} 递增 generation，{@link #acquireForProduce()} 不递增 generation；</li>
     *   <li>publish(entry, expectedGeneration) 进入临界区后会校验：<br>
     *       {@code expectedGeneration == this.generation}，否则丢弃该 entry（防止 reset 之后旧发布冲刷新状态）；</li>
     *   <li>当 expectedGeneration 正确，且 entry 已经被写入完成并有效，则 publish 会把它设置为 published；</li>
     *   <li>旧 published（如果不是同一个 entry）会在锁内取出并在锁外 release()（减少锁内引用释放的竞态风险）。</li>
     * </ul>
     * <p>
     * Entry 生命周期与接收方读取并发使用说明：
     * <ul>
     *   <li>Entry 内部数据会被复用；</li>
     *   <li>因此 {@link #acquireForConsume()} 返回的 Entry 在 release() 之后，调用方必须确保不再使用其底层数据。</li>
     * </ul>
     * </p>
     *
     * @param entry              要发布的条目
     * @param expectedGeneration 调用方期望的对象池代次，由 reset 增加
     * @return 如果发布成功返回 true（generation 比对一致且条目有效）；如果条目为 null、不属于当前对象池、generation 不一致或条目无效则返回 false。
     *         generation 不一致或条目无效时，传入的 {@code entry} 会被释放。
     */
    public boolean publish(Entry<T> entry, int expectedGeneration) {
        // A null or foreign entry returns false without being released, so the caller still owns
        // its reference in these two cases only.
        if (entry == null) {
            return false;
        }

        if (!entry.isOwner(this)) {
            LogDebug.e(TAG, "publish() error! entry does not belong to this pool");
            return false;
        }

        boolean publishedEntry = false;
        Entry<T> oldPublished = null;

        synchronized (poolLock) {
            // 仅当 generation 一致时才会写入 published；避免 reset 之后旧的 publish 调用篡改状态。
            if (this.generation == expectedGeneration) {
                if (this.published == entry) {
                    return true;
                }

                // 已经被写入完成并有效 entry 才会被写入到 published；eg：Sender 调用  release() 或对象池被 reset 的情况。
                synchronized (entry.entryLock) {
                    // An entry whose count already reached zero is rejected and released. That
                    // happens if the producer released it or it went back to the idle queue.
                    publishedEntry = entry.refCount > 0 && !entry.inPool;
                }

                if (publishedEntry) {
                    // 先取出旧 entry 引用，再在锁外执行 release，尽量减少锁内操作的“引用可能被回收/重用”的竞态。
                    oldPublished = this.published;
                    // No retain is done here: the producer's reference becomes the slot's. For
                    // example, count 1 from acquireForProduce stays 1 while published, and each
                    // consumer adds 1. The producer must not release it after a true return.
                    this.published = entry;
                }
            }
        }

        if (!publishedEntry) {
            // On a failed publish the caller's reference is dropped here, so the caller must not
            // release the entry again.
            entry.release();
            return false;
        }

        if (oldPublished != null) {
            oldPublished.release();
        }
        return true;
    }

    /**
     * 重置对象池。
     * <p>
     * 此方法会：
     * <ul>
     *   <li>递增 generation，使所有旧的 generation 检查失败</li>
     *   <li>释放当前 published 引用（如果有）</li>
     *   <li>重置所有空闲队列中的 Entry</li>
     * </ul>
     * </p>
     * <p><b>注意：</b> 此方法不会销毁正在被使用的 Entry，只重置空闲部分并递增代次。</p>
     */
    public void reset() {
        final Entry<T> oldPublished;
        synchronized (poolLock) {
            // generation 代表“对象池内容快照”的逻辑代次。reset 是一次状态边界。
            this.generation++;
            oldPublished = this.published;
            this.published = null;
            // idleQueue 中的 Entry 尚未分发，可以直接 reset 后复用。
            for (Entry<T> entry : idleQueue) {
                synchronized (entry.entryLock) {
                    entry.value.reset();
                    entry.refCount = 0;
                    entry.inPool = true;
                }
            }
        }
        if (oldPublished != null) {
            // The old slot reference is dropped outside poolLock, as in publish().
            oldPublished.release();
        }
    }


}
