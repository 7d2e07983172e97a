package app.util;

import android.os.SystemClock;

import java.io.IOException;

public class RetryInterceptor implements d.t {

    public int maxRetries;

    public int attemptCount = 0;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public d.a0 a(d.t.a_2 chain) throws IOException {
        d.y request = chain.d();
        while (true) {
            int attempt = attemptCount;
            if (attempt >= maxRetries) {
                // out of retries: one last plain attempt whose errors reach the caller
                return chain.a(request);
            }
            attempt++;
            try {
                attemptCount = attempt;
                d.a0 response = chain.a(request);
                if (response == null || !response.p()) {
                    // an unsuccessful response is retried at once, without the pause
                    continue;
                }
                if (response != null && response.p()) {
                    return response;
                }
            } catch (Exception e) {
            }
            // pause 0.5s after a failed attempt that threw
            SystemClock.sleep(500L);
        }
    }
}
