package api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the JSON Accept header to every request to the mail service.
 */
public final class ApiInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any Accept header the request already carries.
        return chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build());
    }
}
