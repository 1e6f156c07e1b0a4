/*
 * Part of the backend stand-in (StubServer): oa.company.example (https): legacy OA forms, approvals, attendance, canteen, notices.
 */
package server;

final class OaRoutes {

    private OaRoutes() {
    }

    static void register() {
    }
}
