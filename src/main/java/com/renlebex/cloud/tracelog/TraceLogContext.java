/*
 * Keeps the trace id in the calling thread's SLF4J MDC under one fixed key, with helpers to
 * create, set, read and remove it. Other helpers copy or replace the whole MDC map so another
 * thread can take over the same context. All of this state lives per thread in MDC, and the class
 * itself holds no fields beyond its two constants.
 */
package com.renlebex.cloud.tracelog;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.IdUtil;

import java.util.Map;

import org.slf4j.MDC;

/**
 * 链路跟踪日志管理者
 * 
 */
public class TraceLogContext {
  public static final String KEY_TRACE_ID = "traceId";

  /**
   * Request header name that the web filter reads an incoming trace id from.
   */
  public static final String TRACE_ID_HEADER = "x-traceId-header";

  public static void addTrace() {
    String traceId = createTraceId();
    MDC.put(KEY_TRACE_ID, traceId);
  }

  public static void putTrace(String traceId) {
    MDC.put(KEY_TRACE_ID, traceId);
  }

  public static String getTraceId() {
    return MDC.get(KEY_TRACE_ID);
  }

  public static void removeTrace() {
    MDC.remove(KEY_TRACE_ID);
  }

  public static String createTraceId() {
    // Yields a hyphen-free UUID string, so each call gives a new id.
    return IdUtil.fastSimpleUUID();
  }

  /**
   * 如果mdcMap不为空，则设置mdc的trace信息
   * 如果为空，则查看当前mdc内是否有数据，如果没有则重新设置一个
   * 
   * @param mdcMap mdcMap 现成的 mdcMap
   */
  public static void initMdc(Map<String, String> mdcMap) {
    if (CollectionUtil.isNotEmpty(mdcMap)) {
      setCopyMdcMap(mdcMap);
    } else {
      // 当使用第三方跨线程消息队列（如kafka）进行上下游时链路透传时，需要校验当前线程MDC内是否存在mdcMap
      if (CollectionUtil.isEmpty(getCopyOfContextMap())) {
        addTrace();
      }
    }
  }

  /**
   * 获取mdc中所有数据
   * 
   * @return 当前线程的mdcMap
   */
  public static Map<String, String> getCopyOfContextMap() {
    return MDC.getCopyOfContextMap();
  }

  /**
   * 设置数据到mdc中
   * 
   * @param copyMdcMap 现成的mdcMap
   */
  public static void setCopyMdcMap(Map<String, String> copyMdcMap) {
    MDC.setContextMap(copyMdcMap);
  }

  /**
   * 清空mdc数据
   */
  public static void clear() {
    MDC.clear();
  }
}
