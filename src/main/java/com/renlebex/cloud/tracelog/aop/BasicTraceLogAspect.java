package com.renlebex.cloud.tracelog.aop;

import cn.hutool.core.util.StrUtil;

import com.renlebex.cloud.tracelog.TraceLogContext;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 链路跟踪基础切面类
 * 
 * 功能：
 * 抽象出标准执行动作
 * 
 */
public class BasicTraceLogAspect {

  /**
   * 执行切面动作：添加 TraceLog 如果未被定义
   *
   * @param joinPoint 连接点
   * @return 目标方法返回值
   * @throws Throwable 目标方法抛出的异常
   */
  public Object doAround(ProceedingJoinPoint joinPoint) throws Throwable {
    boolean added = false;
    try {
      // An existing id is kept so the call joins the caller's trace instead of starting a new one.
      if (StrUtil.isBlank(TraceLogContext.getTraceId())) {
        TraceLogContext.addTrace();
        added = true;
      }
      return joinPoint.proceed();
    } finally {
      // Runs even on exceptions; only an id added here is removed, so the caller keeps its own.
      if (added) {
        TraceLogContext.removeTrace();
      }
    }
  }

}
