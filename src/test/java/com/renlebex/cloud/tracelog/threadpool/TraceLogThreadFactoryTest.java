/*
 * Checks that a thread from the factory sees the trace id of the thread that created it. When the
 * creator's MDC is empty, each new thread gets its own generated id, and threads are named from
 * the pattern with a counter.
 */
package com.renlebex.cloud.tracelog.threadpool;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlebex.cloud.tracelog.TraceLogContext;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class TraceLogThreadFactoryTest {
  @AfterEach
  void clear() {
    MDC.clear();
  }

  @Test
  void newThreadRunsWithCreatorsTraceId() throws Exception {
    TraceLogContext.putTrace("abc");
    ExecutorService executor = Executors.newSingleThreadExecutor(new TraceLogThreadFactory("pool-%d"));
    try {
      // The single pool thread is created on this first submit, from this thread, so it inherits
      // "abc".
      assertThat(executor.submit(TraceLogContext::getTraceId).get()).isEqualTo("abc");
    } finally {
      executor.shutdown();
    }
  }

  @Test
  void creatorWithoutMdcGivesNewTraceIdAndNextName() throws Exception {
    TraceLogThreadFactory factory = new TraceLogThreadFactory("pool-%d");
    String[] seen = new String[2];
    for (int i = 0; i < 2; i++) {
      int index = i;
      // Joining each thread before creating the next keeps the names in order, showing that the %d
      // counter starts at 1.
      Thread thread = factory.newThread(() -> seen[index] = Thread.currentThread().getName() + " " + TraceLogContext.getTraceId());
      thread.start();
      thread.join();
    }
    assertThat(seen[0]).matches("pool-1 [0-9a-f]{32}");
    assertThat(seen[1]).matches("pool-2 [0-9a-f]{32}");
  }
}
