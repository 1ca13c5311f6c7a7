/*
 * A single-method contract for objects that supply a String tag through getTag.
 */
package com.ak.base.log;

/**
 * 日志tag提供接口
 */
public interface TagProvider {

    String getTag();
}
