/*
 * Part of the backend stand-in (StubServer): oa.jj host: form approvals (jbpm).
 */
package server;

final class OaJjRoutes {

    private OaJjRoutes() {
    }

    static void register() {
    }
}
