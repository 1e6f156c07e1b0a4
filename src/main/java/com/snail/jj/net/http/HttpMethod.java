/*
 * Request kinds the HTTP layer distinguishes, each with a mapping to the wire verb.
 */
package com.snail.jj.net.http;

public enum HttpMethod {
    //POST GET and DOWNLOAD_FILE and UPLOAD_FILE
    GET, POST, DOWNLOAD_FILE, UPLOAD_FILE;

    /**
     * DOWNLOAD_FILE is sent as GET, and UPLOAD_FILE falls to the default and is sent as POST.
     */
    public static String getHttpMethodString(HttpMethod method) {
        switch (method) {
            case GET:
                return "GET";
            case POST:
                return "POST";
            case DOWNLOAD_FILE:
                return "GET";
            default:
                return "POST";
        }
    }
}
