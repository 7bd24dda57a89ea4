/*
 * Stand-in for AndServer 1.x (com.yanzhenjie.andserver; only the 2.x line, with another API, is
 * served; its util classes are in src/main/java): a handler of one path of the local HTTP server,
 * in the httpcore types the server hands over.
 */
package com.yanzhenjie.andserver;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public interface RequestHandler {
    void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException;
}
