/*
 * Part of the backend stand-in (StubServer): im.yun file server: chunked upload, download, avatars.
 */
package server;

final class FileRoutes {

    private FileRoutes() {
    }

    static void register() {
    }
}
