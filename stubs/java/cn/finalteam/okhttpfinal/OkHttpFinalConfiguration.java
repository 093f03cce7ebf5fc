/*
 * Stand-in for cn.finalteam:okhttpfinal:2.0.7 (JCenter only, served by no registry here):
 * OkHttpFinalConfiguration and its Builder, as MainView builds them. Written from the callers.
 */
package cn.finalteam.okhttpfinal;

/** Settings of OkHttpFinal's client: the connect/read/write timeout. */
public class OkHttpFinalConfiguration {
    final long timeout;

    private OkHttpFinalConfiguration(Builder builder) {
        this.timeout = builder.timeout;
    }

    public static class Builder {
        private long timeout = 30_000L;

        public OkHttpFinalConfiguration build() {
            return new OkHttpFinalConfiguration(this);
        }
    }
}
