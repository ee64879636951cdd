/*
 * Thread factory that hands the creating thread's MDC to each new thread and numbers thread names
 * from a counter. The map is copied once, when newThread is called, and initMdc runs once before
 * the wrapped runnable. So every task a pooled thread later runs starts from the context of
 * whoever created that thread.
 */
package com.renlebex.cloud.tracelog.threadpool;

import com.renlebex.cloud.tracelog.TraceLogContext;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.concurrent.CustomizableThreadFactory;

/**
 * 带上游tracelog的线程池构建工厂
 * 
 */
public class TraceLogThreadFactory extends CustomizableThreadFactory {
    private static final Logger log = LoggerFactory.getLogger(TraceLogThreadFactory.class);

    private final AtomicInteger threadCount = new AtomicInteger(0);

    public TraceLogThreadFactory() {
        super();
        // Appends a %d placeholder so nextThreadName can format in the count. The single-argument
        // constructor does not append one, so a prefix without %d yields the same name for every
        // thread.
        setThreadNamePrefix(getThreadNamePrefix() + "%d");
    }

    public TraceLogThreadFactory(String threadNamePrefix) {
        super(threadNamePrefix);
    }

    /**
     * 创新线程，` MDC `进行复制与处理
     * 
     * @param runnable runnable
     * @return Thread
     */
    @Override
    public Thread newThread(Runnable runnable) {
        // 创建线程時，拷贝上下関信息
        Map<String, String> copyMap = TraceLogContext.getCopyOfContextMap();
        // 主线程中的traceId
        log.info("MDC VALUE 【{}】", TraceLogContext.getTraceId());
        return super.newThread(() -> {
            // 将父线程MDC内容传给子线程
            TraceLogContext.initMdc(copyMap);
            try {
                // 执行异步操作
                runnable.run();
            } finally {
                // 清除标识
                TraceLogContext.removeTrace();
            }
        });
    }

    @Override
    protected String nextThreadName() {
        return String.format(getThreadNamePrefix(), this.threadCount.incrementAndGet());
    }
}
