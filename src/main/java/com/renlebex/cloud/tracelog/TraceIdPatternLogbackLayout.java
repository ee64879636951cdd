package com.renlebex.cloud.tracelog;

import ch.qos.logback.classic.PatternLayout;

/**
 * @describe: 自定义logback布局
 */
public class TraceIdPatternLogbackLayout extends PatternLayout {
    static {
        // 这里指定tid与具体实现类的映射关系
        defaultConverterMap.put("tid", TraceIdPatternConverter.class.getName());
    }
}
