package com.taltetro.stub;

/**
 * Starts the stub server once per JVM (seed from -Dstub.seed, else stubs/seed.json) and points the
 * app at it: HttpHelper sends every request to the address in the system property stub.url.
 */
public final class TestStub {
    private static StubServer server;

    private TestStub() {
    }

    public static synchronized StubServer start() {
        if (server == null) {
            try {
                server = new StubServer(System.getProperty("stub.seed", "stubs/seed.json")).start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("stub.url", server.url());
        }
        return server;
    }
}
