/*
 * Selects which client ClientFactory.getClient returns for a request.
 */
package com.snail.http.client;

public enum ClientType {
    CLIENT_SSO,
    CLIENT_JJ,
    CLIENT_JJ1,
    CLIENT_ORG,
    CLIENT_MGR,
    CLIENT_OA,
    CLIENT_OTHER,
}
