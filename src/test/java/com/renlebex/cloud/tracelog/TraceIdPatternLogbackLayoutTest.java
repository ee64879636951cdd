/*
 * Checks the layout's %tid conversion word: when the trace-id key is in an event's MDC map it
 * prints "TID: " and the value, and with an empty map it prints "TID: N/A".
 */
package com.renlebex.cloud.tracelog;

import static org.assertj.core.api.Assertions.assertThat;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class TraceIdPatternLogbackLayoutTest {
  @Test
  void tidPrintsEventTraceIdOrNotAvailable() {
    LoggerContext context = new LoggerContext();
    TraceIdPatternLogbackLayout layout = new TraceIdPatternLogbackLayout();
    layout.setContext(context);
    layout.setPattern("[%tid] %msg");
    layout.start();
    // The thread's MDC is never set here; the trace id comes only from the event's own MDC map.
    LoggingEvent event = new LoggingEvent("test", context.getLogger("test"), Level.INFO, "hi", null, null);
    event.setMDCPropertyMap(Collections.singletonMap(TraceLogContext.KEY_TRACE_ID, "abc"));
    assertThat(layout.doLayout(event)).isEqualTo("[TID: abc] hi");
    event = new LoggingEvent("test", context.getLogger("test"), Level.INFO, "hi", null, null);
    event.setMDCPropertyMap(Collections.emptyMap());
    assertThat(layout.doLayout(event)).isEqualTo("[TID: N/A] hi");
  }
}
