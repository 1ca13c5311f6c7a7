/*
 * Plain holder with public mutable fields that a parser fills; nothing is validated here.
 */
package com.ak.torch.base.b;

import com.ak.torch.base.c.BaseAd;
import com.ak.torch.base.c.Resource;

import org.json.JSONObject;

import java.util.List;

/**
 * 解析后的广告响应：解密后的原始 json（解密失败时为 null）与广告列表结果。
 */
public final class ResponseData {

    public JSONObject json;

    public Resource<List<BaseAd>> result;
}
