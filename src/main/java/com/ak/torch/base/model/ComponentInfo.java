/*
 * Public mutable fields that default to 0 and null until a parser fills them.
 */
package com.ak.torch.base.model;

/**
 * 广告组件信息（json "zht_info"）：组件类型（1 为拨打电话）与电话号码。
 */
public class ComponentInfo {

    public int componentType;

    public String phoneNum;
}
