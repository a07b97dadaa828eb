package api;

import mail.EmailModel;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The mail service: saves an e-mail address for the mailing list.
 */
public interface MailApi {
    /** Path of the save call, relative to the service's base URL. */
    String SAVE_EMAIL_PATH = "email";

    /**
     * The path is relative, so it is resolved against the Retrofit base URL. The body of the
     * answer is left untyped.
     */
    @POST(SAVE_EMAIL_PATH)
    Call<Object> saveEmail(@Body EmailModel email);
}
