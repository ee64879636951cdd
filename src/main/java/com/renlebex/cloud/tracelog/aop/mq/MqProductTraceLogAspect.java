/*
 * Wraps RocketMQ producer send calls in the shared around logic, so a send made from a thread
 * without a trace id still logs under a generated one.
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
 * Mq生产者链路跟踪事务切面动作
 *
 * 功能：如果上游没有TraceLog则创建一个新的TraceLog
 *
 */
@Aspect
@Component
public class MqProductTraceLogAspect extends BasicTraceLogAspect {
  private static final Logger log = LoggerFactory.getLogger(MqProductTraceLogAspect.class);

  /**
   * Matches every send overload of the producer interface, since the pattern accepts any argument
   * list.
   */
  @Pointcut("execution(* org.apache.rocketmq.client.producer.MQProducer.send(..))")
  public void traceLogPointcut() {
  }

  /**
   * After send returns, a trace id created here is removed; the sending thread keeps its own.
   */
  @Around("traceLogPointcut()")
  public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
    return doAround(joinPoint);
  }
}
