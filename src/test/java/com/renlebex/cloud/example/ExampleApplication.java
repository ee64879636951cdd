/*
 * Boots a Spring application that first starts the embedded RocketMQ servers, then serves two HTTP
 * endpoints and consumes one topic. /trace reads the trace id on the request thread, on a pool
 * task and on a thread from the trace-aware factory, and joins the three with spaces. /send posts
 * text to the "example" topic synchronously, and the nested listener logs each message it
 * receives. The TaskDecorator bean is what lets pool tasks carry the trace id.
 */
package com.renlebex.cloud.example;

import com.renlebex.cloud.tracelog.TraceLogContext;
import com.renlebex.cloud.tracelog.threadpool.TraceLogThreadFactory;
import com.renlebex.cloud.tracelog.threadpool.TraceLogThreadPoolTaskDecorator;

import java.util.concurrent.FutureTask;

import org.apache.rocketmq.spring.annotation.RocketMQMessageListener;
import org.apache.rocketmq.spring.core.RocketMQListener;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.task.TaskDecorator;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Example host application: scans the library's components and uses each part once.
 */
@SpringBootApplication(scanBasePackages = "com.renlebex.cloud")
@RestController
public class ExampleApplication {
  private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

  @Autowired
  private ThreadPoolTaskExecutor executor;

  @Autowired
  private RocketMQTemplate rocketMQTemplate;

  public static void main(String[] args) throws Exception {
    // Started before the context, so the listener and the template find the name server and broker
    // when they start.
    EmbeddedRocketMq.start();
    SpringApplication.run(ExampleApplication.class, args);
  }

  /**
   * Static, so Spring can create this bean without instantiating this class first.
   */
  @Bean
  public static TaskDecorator traceLogTaskDecorator() {
    return new TraceLogThreadPoolTaskDecorator();
  }

  /**
   * 返回请求线程、线程池任务和TraceLogThreadFactory线程各自看到的traceId
   */
  @GetMapping("/trace")
  public String trace() throws Exception {
    log.info("trace");
    // get() blocks until the pool task has run, so its value is ready before the response is
    // built.
    String task = executor.submit(TraceLogContext::getTraceId).get();
    FutureTask<String> thread = new FutureTask<>(TraceLogContext::getTraceId);
    // The new thread runs the future, and thread.get() below waits for it to finish.
    new TraceLogThreadFactory("example-%d").newThread(thread).start();
    return TraceLogContext.getTraceId() + " " + task + " " + thread.get();
  }

  @GetMapping("/send")
  public String send(@RequestParam String text) {
    log.info("send {}", text);
    // syncSend blocks until the broker answers; the response body is the send status name, such as
    // SEND_OK.
    String status = rocketMQTemplate.syncSend("example", text).getSendStatus().name();
    log.info("sent {}", text);
    return status;
  }

  /**
   * As a bean, it is subscribed by the RocketMQ starter to topic "example" in group
   * example-consumer, with each message body converted to a String.
   */
  @Component
  @RocketMQMessageListener(topic = "example", consumerGroup = "example-consumer")
  public static class ExampleListener implements RocketMQListener<String> {
    @Override
    public void onMessage(String text) {
      log.info("received {}", text);
    }
  }
}
