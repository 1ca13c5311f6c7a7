/*
 * Names a response parser, supplies its request config and turns raw response bytes into
 * ResponseData.
 */
package com.ak.torch.base.b;

import com.ak.base.http.HttpRequest;

public interface AdResponseParser {

    String getName();

    int getType();

    HttpRequest getConfig();

    ResponseData parse(byte[] data);
}
