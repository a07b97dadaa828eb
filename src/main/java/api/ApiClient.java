package api;

import retrofit2.Retrofit;

/**
 * The mail service's shared Retrofit instance, built on first use by MailingDialogFragment.
 */
public final class ApiClient {
    /**
     * Null until first built; every caller shares the same instance.
     */
    public static Retrofit retrofit;

    private ApiClient() {
    }
}
