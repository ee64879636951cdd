/*
 * Boots the full example application against the embedded RocketMQ servers and checks how trace
 * ids flow. It follows them through an HTTP request, its log line and two other threads; through a
 * synchronous send, as seen by a producer hook; and into the listener's log line. Output capture
 * lets tests search printed logs. Each test clears the MDC afterwards so trace ids do not leak
 * between tests on the same thread.
 */
package com.renlebex.cloud.example;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.renlebex.cloud.tracelog.TraceLogContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.apache.rocketmq.client.hook.SendMessageContext;
import org.apache.rocketmq.client.hook.SendMessageHook;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {
  /**
   * A generated trace id as the tests expect it: 32 lowercase hex characters.
   */
  private static final String ID = "[0-9a-f]{32}";

  @Autowired
  private MockMvc mvc;

  @Autowired
  private RocketMQTemplate rocketMQTemplate;

  /**
   * Static and run before all tests, so the servers are up before the Spring context is loaded.
   */
  @BeforeAll
  static void startRocketMq() throws Exception {
    EmbeddedRocketMq.start();
  }

  @AfterEach
  void clear() {
    MDC.clear();
  }

  private String trace(String header) throws Exception {
    // A null header sends the request without the trace-id header, leaving the id to be generated.
    return mvc.perform(header == null ? get("/trace") : get("/trace").header(TraceLogContext.TRACE_ID_HEADER, header))
        .andReturn().getResponse().getContentAsString();
  }

  @Test
  void requestTraceIdReachesLogAndOtherThreads(CapturedOutput output) throws Exception {
    // The request thread, the pool task and the factory thread must all see the header value.
    assertThat(trace("abc")).isEqualTo("abc abc abc");
    assertThat(output.getOut()).contains("[TID: abc]");
    // MockMvc runs the request on this test thread, so the request's trace id must be gone once it
    // ends.
    assertThat(TraceLogContext.getTraceId()).isNull();
    // The backreference \1 requires all three generated ids to be the same one.
    assertThat(trace(null)).matches("(" + ID + ") \\1 \\1");
    assertThat(TraceLogContext.getTraceId()).isNull();
  }

  @Test
  void sendKeepsOrCreatesTraceIdAndRemovesOnlyTheNewOne() {
    List<String> seen = new CopyOnWriteArrayList<>();
    // The hook runs inside the send on the sending thread, so it records the trace id in effect at
    // that moment.
    rocketMQTemplate.getProducer().getDefaultMQProducerImpl().registerSendMessageHook(new SendMessageHook() {
      @Override
      public String hookName() {
        return "seen";
      }

      @Override
      public void sendMessageBefore(SendMessageContext context) {
        seen.add(TraceLogContext.getTraceId());
      }

      @Override
      public void sendMessageAfter(SendMessageContext context) {
      }
    });
    TraceLogContext.putTrace("abc");
    assertThat(rocketMQTemplate.syncSend("example", "one").getSendStatus()).isEqualTo(SendStatus.SEND_OK);
    assertThat(TraceLogContext.getTraceId()).isEqualTo("abc");
    // With the MDC empty, the second send must create an id for itself and then remove it.
    MDC.clear();
    assertThat(rocketMQTemplate.syncSend("example", "two").getSendStatus()).isEqualTo(SendStatus.SEND_OK);
    assertThat(TraceLogContext.getTraceId()).isNull();
    assertThat(seen.get(0)).isEqualTo("abc");
    assertThat(seen.get(1)).matches(ID);
  }

  @Test
  void listenerLogsReceivedMessageWithNewTraceId(CapturedOutput output) throws Exception {
    rocketMQTemplate.syncSend("example", "hello");
    Pattern line = Pattern.compile("\\[TID: " + ID + "].*received hello");
    // Polls up to 100 times at 100 ms, about ten seconds, because the listener consumes on its own
    // thread after the send returns.
    for (int i = 0; i < 100 && !line.matcher(output.getOut()).find(); i++) {
      Thread.sleep(100);
    }
    assertThat(output.getOut()).containsPattern(line);
  }
}
