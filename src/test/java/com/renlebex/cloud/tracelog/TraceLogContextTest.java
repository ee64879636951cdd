/*
 * Pins the rules of initMdc: a non-empty map replaces every existing MDC entry, and an empty or
 * null map leaves a non-empty MDC untouched. With both empty, a new 32-character hex trace id is
 * put in. Each test clears the thread's MDC afterwards.
 */
package com.renlebex.cloud.tracelog;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

class TraceLogContextTest {
  @AfterEach
  void clear() {
    MDC.clear();
  }

  @Test
  void nonEmptyMapReplacesWholeMdc() {
    MDC.put("user", "u1");
    TraceLogContext.initMdc(Collections.singletonMap(TraceLogContext.KEY_TRACE_ID, "abc"));
    assertThat(MDC.getCopyOfContextMap()).containsOnlyKeys(TraceLogContext.KEY_TRACE_ID);
    assertThat(TraceLogContext.getTraceId()).isEqualTo("abc");
  }

  @Test
  void emptyOrNullMapKeepsExistingMdc() {
    MDC.put("user", "u1");
    TraceLogContext.initMdc(Collections.emptyMap());
    TraceLogContext.initMdc(null);
    assertThat(MDC.getCopyOfContextMap()).containsOnlyKeys("user");
  }

  @Test
  void emptyMapAndEmptyMdcAddsNewTraceId() {
    TraceLogContext.initMdc(null);
    assertThat(TraceLogContext.getTraceId()).matches("[0-9a-f]{32}");
    // Each createTraceId call is expected to give a different id.
    assertThat(TraceLogContext.createTraceId()).matches("[0-9a-f]{32}").isNotEqualTo(TraceLogContext.getTraceId());
  }
}
