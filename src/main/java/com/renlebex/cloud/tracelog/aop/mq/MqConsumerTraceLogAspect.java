/*
 * Wraps each RocketMQ listener onMessage call in the shared around logic, so message handling logs
 * under a trace id even when the consuming thread has none.
 */
package com.renlebex.cloud.tracelog.aop.mq;

import com.renlebex.cloud.tracelog.aop.BasicTraceLogAspect;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Mq消费者链路跟踪事务切面动作
 *
 * 功能：如果上游没有TraceLog则创建一个新的TraceLog
 *
 */
@Aspect
@Component
public class MqConsumerTraceLogAspect extends BasicTraceLogAspect {
  private static final Logger log = LoggerFactory.getLogger(MqConsumerTraceLogAspect.class);

  /**
   * Matches execution of onMessage on any implementation of the RocketMQ Spring listener
   * interface, whatever its arguments.
   */
  @Pointcut("execution(* org.apache.rocketmq.spring.core.RocketMQListener.onMessage(..))")
  public void traceLogPointcut() {
  }

  /**
   * Delegates to the shared logic, which clears a trace id it created once the listener returns.
   */
  @Around("traceLogPointcut()")
  public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
    return doAround(joinPoint);
  }
}
