package com.renlebex.cloud.tracelog.threadpool;

import cn.hutool.core.collection.CollectionUtil;

import com.renlebex.cloud.tracelog.TraceLogContext;

import java.util.Map;

import org.springframework.core.task.TaskDecorator;

/**
 * 自带tracelog的异步线程池，使用TaskDecorator功能迁移tracelog到子线程中
 * 
 */
public class TraceLogThreadPoolTaskDecorator implements TaskDecorator {

  /**
   * 针对ThreadPoolTaskExecutor线程池的修饰
   * 如果父线程的ContextMap不为空，则将其设置到子线程中
   * 否则如果子线程ContextMap为空，则为子线程新建一个TraceLog
   *
   * @param runnable 子线程执行体
   * @return Runnable
   */
  @Override
  public Runnable decorate(Runnable runnable) {
    // 取出父线程的TraceLog
    Map<String, String> map = TraceLogContext.getCopyOfContextMap();
    return () -> {
      try {
        // Done inside try so the trace id is removed even if setting up the context fails.
        initMdc(map);
        runnable.run();
      } finally {
        // The whole MDC is cleared, so no copied entry stays on the worker thread for its next task.
        TraceLogContext.clear();
      }
    };
  }

  /**
   * 如果mdcMap不为空，则设置mdc的trace信息
   * 如果为空，则查看当前mdc内是否有数据，如果没有则重新设置一个
   * 
   * @param mdcMap mdcMap 现成的 mdcMap
   */
  private void initMdc(Map<String, String> mdcMap) {
    if (CollectionUtil.isNotEmpty(mdcMap)) {
      TraceLogContext.setCopyMdcMap(mdcMap);
    } else {
      // 当使用第三方跨线程消息队列（如kafka）进行上下游时链路透传时，需要校验当前线程MDC内是否存在mdcMap
      if (CollectionUtil.isEmpty(TraceLogContext.getCopyOfContextMap())) {
        TraceLogContext.addTrace();
      }
    }
  }
}
