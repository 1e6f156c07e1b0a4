/*
 * Contract for a client that builds a Novate from its base URL and headers.
 */
package com.snail.http.client;

import com.tamic.novate.Novate;

import java.util.Map;

public interface IClient {
    String getBaseUrl();

    Map<String, Object> getBaseHeader();

    Novate.Builder createBaseBuilder();

    Novate getClient();
}
