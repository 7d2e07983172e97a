package app.util;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    /**
     * Makes at most maxRetries guarded attempts plus one final plain attempt. For example,
     * maxRetries 2 allows up to three calls, and the third call's response or exception goes to
     * the caller unchanged. A value of zero or less means one plain call.
     */
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        int attemptCount = 0;
        while (true) {
            int attempt = attemptCount;
            if (attempt >= maxRetries) {
                // out of retries: one last plain attempt whose errors reach the caller
                return chain.proceed(request);
            }
            attempt++;
            try {
                // Counted before the call, so an attempt that throws still uses up a retry.
                attemptCount = attempt;
                Response response = chain.proceed(request);
                if (response == null || !response.isSuccessful()) {
                    // an unsuccessful response is closed and retried at once, without the pause
                    if (response != null) response.close();
                    continue;
                }
                if (response != null && response.isSuccessful()) {
                    return response;
                }
            } catch (Exception e) {
            }
            // pause 0.5s after a failed attempt that threw
            SystemClock.sleep(500L);
        }
    }
}
