/*
 * Reports whether a linked image exists and returns it as a string.
 */
package com.ak.torch.base.api;

/**
 * 开屏联动图片（内容 "linkedimg"）。
 */
public interface LinkedImageProvider {

    boolean hasLinkedImage();

    String getLinkedImage();
}
