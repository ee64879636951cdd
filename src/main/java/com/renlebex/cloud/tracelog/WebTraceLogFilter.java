/*
 * Servlet filter that sets the trace id for each request. It takes the id from the trace header
 * when present, otherwise generates one, and runs the rest of the chain with that id in MDC.
 */
package com.renlebex.cloud.tracelog;

import cn.hutool.core.util.StrUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * web链路跟踪过滤器
 * 
 * 功能：
 * 当有上游传来的跟踪日志标识时设置到MDC日志管理中
 * 当没有上游时，重新生成跟踪日志标识追踪下游
 * 
 */
@Configuration
public class WebTraceLogFilter extends OncePerRequestFilter {
  @Override
  protected void doFilterInternal(HttpServletRequest httpServletRequest,
                                  HttpServletResponse httpServletResponse,
                                  FilterChain filterChain) throws ServletException, IOException {

    try {
      String traceId = httpServletRequest.getHeader(TraceLogContext.TRACE_ID_HEADER);
      // A missing or empty header counts as absent and gets a fresh id.
      if (StrUtil.isEmpty(traceId)) {
        TraceLogContext.addTrace();
      } else {
        TraceLogContext.putTrace(traceId);
      }

      filterChain.doFilter(httpServletRequest, httpServletResponse);
    } finally {
      // Runs even when the chain throws, so a reused request thread does not carry this id into
      // the next request.
      TraceLogContext.removeTrace();
    }
  }
}
