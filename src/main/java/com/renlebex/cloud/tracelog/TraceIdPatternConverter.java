/*
 * Renders the tid token of a log pattern. It reads the trace id from the MDC map captured on the
 * event, falls back to the logging thread's MDC, and always adds a prefix.
 */
package com.renlebex.cloud.tracelog;

import ch.qos.logback.classic.pattern.ClassicConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import cn.hutool.core.util.StrUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * tid converter of string log 
 */
public class TraceIdPatternConverter extends ClassicConverter {
    private static final Logger log = LoggerFactory.getLogger(TraceIdPatternConverter.class);

    /**
     * 重写方法，获取日志<pattern>中自定义标签里的内容 例如：[%tid] 这里自定义tid
     * 
     * @param iLoggingEvent 日志事件
     * @return tid
     */
    @Override
    public String convert(ILoggingEvent iLoggingEvent) {
        // 首先使用iLoggingEvent获取tid，获取不到再使用MDC获取
        String tid = iLoggingEvent.getMDCPropertyMap().get(TraceLogContext.KEY_TRACE_ID);
        if (StrUtil.isBlank(tid)) {
            // The event's captured map can lack the id even while the current thread's MDC still
            // holds it.
            tid = MDC.get(TraceLogContext.KEY_TRACE_ID);
        }
        // A blank id in both places prints the placeholder, as in "TID: N/A".
        return "TID: " + (StrUtil.isNotBlank(tid) ? tid : "N/A");
    }
}
