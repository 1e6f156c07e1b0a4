/*
 * Part of the backend stand-in (StubServer): bbs host: the forum's mobile API.
 */
package server;

final class BbsRoutes {

    private BbsRoutes() {
    }

    static void register() {
    }
}
