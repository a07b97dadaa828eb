/*
 * Shows a dialog that collects an email address, renders an HTML privacy notice with tappable
 * links, and on the positive button posts the address through the MailApi Retrofit service. The
 * outcome is reported in a Snackbar on the activity's content view. onCreateView binds the four
 * views and routes both buttons to onClick, and onStart widens the window. onClick either checks
 * the input and enqueues the request, or dismisses. The Retrofit instance is built lazily and kept
 * in the static ApiClient.retrofit, so later sends reuse it, and MailCallback turns the
 * asynchronous result into a red or green Snackbar before dismissing the dialog if it is still
 * added.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import api.ApiClient;
import api.ApiInterceptor;
import api.MailApi;

import com.google.android.material.snackbar.Snackbar;

import com.google.gson.Gson;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import mail.EmailModel;

import mx.com.elmemex.jal.misaldo.R;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the click listener for both of its buttons, so onClick tells them apart by view id.
 */
public final class MailingDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These views are assigned in onCreateView; the null checks below throw an
     * uninitialized-property exception if one is read before then.
     */
    public TextView privacyText;
    public EditText mailEditText;
    public AppCompatButton sendMailButton;
    public AppCompatButton cancelButton;
    /**
     * Used as the log tag by MailCallback.
     */
    public static final String TAG = MailingDialogFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Throws at once if the framework passes a null inflater.
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the DialogFragment attaches the returned root itself.
        View root = inflater.inflate(R.layout.fragment_dialog_mailing, container, false);

        View emailView = root.findViewById(R.id.edit_email);
        // Fails with a null-pointer exception naming the lookup if the layout lacks this id,
        // before the cast is reached.
        Intrinsics.checkNotNullExpressionValue(emailView, "root.findViewById(R.id.edit_email)");
        this.mailEditText = (EditText) emailView;

        View privacyView = root.findViewById(R.id.text_privacy_available_soon);
        Intrinsics.checkNotNullExpressionValue(privacyView, "root.findViewById(R.id.t\u2026t_privacy_available_soon)");
        this.privacyText = (TextView) privacyView;

        View positiveView = root.findViewById(R.id.btn_dialog_positive);
        Intrinsics.checkNotNullExpressionValue(positiveView, "root.findViewById(R.id.btn_dialog_positive)");
        this.sendMailButton = (AppCompatButton) positiveView;

        View negativeView = root.findViewById(R.id.btn_dialog_negative);
        Intrinsics.checkNotNullExpressionValue(negativeView, "root.findViewById(R.id.btn_dialog_negative)");
        this.cancelButton = (AppCompatButton) negativeView;
        // The privacy_policy string holds HTML markup, which is parsed into styled text below.
        String privacyHtml = this.getString(R.string.privacy_policy);
        Intrinsics.checkNotNullExpressionValue(privacyHtml, "getString(R.string.privacy_policy)");
        TextView privacyTextView = this.privacyText;
        if (privacyTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privacyText");
        }

        // API 24 and later use the two-argument fromHtml with legacy mode; older versions only
        // offer the one-argument form.
        privacyTextView.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(privacyHtml, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(privacyHtml));
        privacyTextView = this.privacyText;
        if (privacyTextView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("privacyText");
        }

        // Without LinkMovementMethod the parsed links would be drawn but would not respond to
        // taps.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Both buttons share this fragment as their listener.
        Button button = sendMailButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sendMailButton");
        }

        button.setOnClickListener(this);
        button = this.cancelButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cancelButton");
        }

        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if(dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if(window == null) {
            return;
        }

        // Full width and wrapped height, applied in this callback so it overrides the dialog
        // window's default size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // A null view gives a null id, which matches neither branch, so the click is ignored.
        Integer idItem = (v) == null ? null: v.getId();
        if(idItem != null && idItem == R.id.btn_dialog_positive) {
            // The Snackbar hangs off the activity's content view rather than the dialog, so it
            // stays on screen after dismiss() closes the dialog. It starts with empty text, and
            // each outcome sets its own message.
            Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            Intrinsics.checkNotNullExpressionValue(snackbarView, "snackbar.view");
            // This is the Material Snackbar's message view, recoloured per outcome.
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            if(mailEditText == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mailEditText");
            }

            Editable editable = mailEditText.getText();
            // The address counts as empty only when the text is null or has length zero; input of
            // only spaces counts as filled and is sent unchanged.
            boolean emptyMail = editable != null && editable.length() != 0 ? false : true;
            if(!emptyMail) {
                String mailAddress = this.mailEditText.getText().toString();
                EmailModel mailAddressModel = new EmailModel();
                mailAddressModel.setEmail(mailAddress);
                // Build the shared client on first use
                if (ApiClient.retrofit == null) {
                    // Every request from the shared client passes through ApiInterceptor.
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    ApiInterceptor interceptor = new ApiInterceptor();
                    clientBuilder.interceptors().add(interceptor);
                    OkHttpClient client = clientBuilder.build();
                    ArrayList<Converter.Factory> converterFactories = new ArrayList<>();
                    // The mail.base.url system property points the service at another server
                    // (the local stand-in in tests and runs).
                    HttpUrl baseUrl = HttpUrl.get(System.getProperty("mail.base.url", "https://mail.api.example/"));
                    List<String> pathSegments = baseUrl.pathSegments();
                    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                    }
                    Gson gson = new Gson();
                    converterFactories.add(GsonConverterFactory.create(gson));
                    Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(client).baseUrl(baseUrl);
                    for (Converter.Factory factory : converterFactories) {
                        retrofitBuilder.addConverterFactory(factory);
                    }
                    // Because the instance is stored statically, this block runs only while
                    // ApiClient.retrofit is null, and later clicks skip it.
                    ApiClient.retrofit = retrofitBuilder.build();
                }
                Retrofit retrofit = ApiClient.retrofit;
                Intrinsics.checkNotNull(retrofit);
                // Validate the service interface before creating its proxy
                if (!MailApi.class.isInterface()) {
                    throw new IllegalArgumentException("API declarations must be interfaces.");
                }
                // Walks MailApi and all of its superinterfaces breadth-first. Any generic
                // interface in the hierarchy throws IllegalArgumentException naming it, and naming
                // MailApi too when the offender is a parent.
                ArrayDeque deque = new ArrayDeque<>(1);
                deque.add(MailApi.class);
                while (!deque.isEmpty()) {
                    Class candidate = (Class) deque.removeFirst();
                    if (candidate.getTypeParameters().length != 0) {
                        StringBuilder builder = new StringBuilder("Type parameters are unsupported on ");
                        builder.append(candidate.getName());
                        if (candidate != MailApi.class) {
                            builder.append(" which is an interface of ");
                            builder.append(MailApi.class.getName());
                        }
                        throw new IllegalArgumentException(builder.toString());
                    }
                    Collections.addAll(deque, candidate.getInterfaces());
                }
                // The proxy returned here turns each MailApi method call into an HTTP call object.
                MailApi mailApi = retrofit.create(MailApi.class);
                Call<Object> saveCall = mailApi.saveEmail(mailAddressModel);
                // The request runs asynchronously, so the callback is handed the Snackbar pieces
                // and this fragment to report the result and close the dialog later.
                saveCall.enqueue(new MailCallback(snackbarView, this, textView, snackbar));
            } else {
                // For empty input a red Snackbar shows email_no_empty and the dialog closes
                // without sending anything.
                snackbarView.setBackgroundColor(Color.RED);
                textView.setTextColor(Color.WHITE);
                snackbar.setText(R.string.email_no_empty);
                snackbar.show();
                this.dismiss();
            }

        } else if(idItem != null && idItem == R.id.btn_dialog_negative) {
            // Cancel only closes the dialog.
            this.dismiss();
        }
    }

    /**
     * Holds the views captured at click time, and uses the same Snackbar for success and failure.
     */
    private static final class MailCallback implements Callback<Object> {

        private final View backgroundView;
        private final MailingDialogFragment fragment;
        private final TextView messageText;
        private final Snackbar snackbar;

        MailCallback(View backgroundView, MailingDialogFragment mailingDialogFragment, TextView messageText, Snackbar snackbar) {
            this.backgroundView = backgroundView;
            this.fragment = mailingDialogFragment;
            this.messageText = messageText;
            this.snackbar = snackbar;
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            // Logs the throwable's message before showing the failure Snackbar.
            StringBuilder sb = new StringBuilder("onResponse: ").append(t.getMessage());
            Log.d(TAG, sb.toString());
            this.backgroundView.setBackgroundColor(Color.RED);
            this.messageText.setTextColor(Color.WHITE);
            this.snackbar.setText(R.string.email_save_failed);
            this.snackbar.show();
            // Dismisses only while the fragment is still attached; if the user has already closed
            // it, the Snackbar alone reports the result.
            if (this.fragment.isAdded()) {
                this.fragment.dismiss();
            }
        }

        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            StringBuilder sb = new StringBuilder("onResponse: ").append(response.body());
            Log.d(TAG, sb.toString());
            // An HTTP error status means the address was not saved
            if (!response.isSuccessful()) {
                // A non-2xx status such as 500 is wrapped in HttpException and routed to
                // onFailure, so it shows the same red failure Snackbar.
                onFailure(call, new HttpException(response));
                return;
            }
            View background = this.backgroundView;
            // The snackbar's own context: the dialog may be gone by the time the response arrives
            Context context = background.getContext();
            Intrinsics.checkNotNull(context);
            // ok_green is resolved through the Snackbar view's context.
            background.setBackgroundColor(context.getColor(R.color.ok_green));
            this.messageText.setTextColor(Color.WHITE);
            this.snackbar.setText(R.string.email_saved_success);
            this.snackbar.show();
            if (this.fragment.isAdded()) {
                this.fragment.dismiss();
            }
        }

    }
}
