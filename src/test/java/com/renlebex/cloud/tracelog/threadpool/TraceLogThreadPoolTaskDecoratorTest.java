/*
 * Runs tasks through a one-thread Spring executor with the trace decorator. A task sees the
 * submitter's trace id; once the submitter clears its MDC, a task gets a generated id instead.
 */
package com.renlebex.cloud.tracelog.threadpool;

import static org.assertj.core.api.Assertions.assertThat;

import com.renlebex.cloud.tracelog.TraceLogContext;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

class TraceLogThreadPoolTaskDecoratorTest {
  private final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

  @AfterEach
  void clear() {
    MDC.clear();
    executor.shutdown();
  }

  @Test
  void taskSeesSubmittersTraceIdOrGetsNewOne() throws Exception {
    executor.setCorePoolSize(1);
    executor.setTaskDecorator(new TraceLogThreadPoolTaskDecorator());
    executor.initialize();
    TraceLogContext.putTrace("abc");
    assertThat(executor.submit(TraceLogContext::getTraceId).get()).isEqualTo("abc");
    // The same pool thread runs both tasks, so a 32-hex result also shows that "abc" did not
    // linger on it.
    MDC.clear();
    assertThat(executor.submit(TraceLogContext::getTraceId).get()).matches("[0-9a-f]{32}");
  }
}
