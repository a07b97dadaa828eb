package app.dialog;

import a5.h2_2;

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
import androidx.fragment.app.m_2;

import api.ApiClient;
import api.ApiInterceptor;
import api.MailApi;

import b9.a0_2;
import b9.b0_2;
import b9.b_2;
import b9.c0_2;
import b9.d_2;
import b9.g_2;
import b9.r_2;
import b9.v_2;

import com.google.android.material.snackbar.Snackbar;

import f6.h_2;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import mail.EmailModel;

import mx.com.elmemex.jal.misaldo.R;

import q8.s_2;
import q8.w_2;

public final class MailingDialogFragment extends m_2 implements View.OnClickListener {

    public TextView privacyText;
    public EditText mailEditText;
    public AppCompatButton sendMailButton;
    public AppCompatButton cancelButton;
    public static final String TAG = MailingDialogFragment.class.getSimpleName();

    @Override
    public View K(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        h2_2.h(inflater, "inflater");
        View root = inflater.inflate(R.layout.fragment_dialog_mailing, container, false);

        View emailView = root.findViewById(R.id.edit_email);
        h2_2.g(emailView, "root.findViewById(R.id.edit_email)");
        this.mailEditText = (EditText) emailView;

        View privacyView = root.findViewById(R.id.text_privacy_available_soon);
        h2_2.g(privacyView, "root.findViewById(R.id.t\u2026t_privacy_available_soon)");
        this.privacyText = (TextView) privacyView;

        View positiveView = root.findViewById(R.id.btn_dialog_positive);
        h2_2.g(positiveView, "root.findViewById(R.id.btn_dialog_positive)");
        this.sendMailButton = (AppCompatButton) positiveView;

        View negativeView = root.findViewById(R.id.btn_dialog_negative);
        h2_2.g(negativeView, "root.findViewById(R.id.btn_dialog_negative)");
        this.cancelButton = (AppCompatButton) negativeView;
        String privacyText = this.B(R.string.privacy_policy);
        h2_2.g(privacyText, "getString(R.string.privacy_policy)");
        TextView privacyTextView = this.privacyText;
        if (privacyTextView == null) {
            h2_2.s("privacyText");
        }

        // The two-argument fromHtml exists only from API 24; older versions use the deprecated
        // single-argument form.
        privacyTextView.setText(Build.VERSION.SDK_INT >= 24 ? Html.fromHtml(privacyText, 0) : Html.fromHtml(privacyText));
        privacyTextView = this.privacyText;
        if (privacyTextView == null) {
            h2_2.s("privacyText");
        }

        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        Button button = sendMailButton;
        if (button == null) {
            h2_2.s("sendMailButton");
        }

        button.setOnClickListener(this);
        button = this.cancelButton;
        if (button == null) {
            h2_2.s("cancelButton");
        }

        button.setOnClickListener(this);
        return root;
    }

    @Override
    public void U() {
        super.U();
        Dialog dialog = this.s0;
        if(dialog == null) {
            return;
        }

        Window window = dialog.getWindow();
        if(window == null) {
            return;
        }

        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; applied in this callback so it
        // overrides the dialog window's default size.
        window.setLayout(-1, -2);
    }

    @Override
    public void onClick(View v) {
        Integer idItem = (v) == null ? null: v.getId();
        if(idItem != null && idItem == R.id.btn_dialog_positive) {
            // The snackbar attaches to the activity content view rather than the dialog, so it
            // stays visible after the dialog is dismissed below.
            Snackbar snackbar = Snackbar.j(c0().getWindow().getDecorView().findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.c;
            h2_2.g(snackbarView, "snackbar.view");
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            if(mailEditText == null) {
                h2_2.s("mailEditText");
            }

            Editable editable = mailEditText.getText();
            // Null and zero-length input both count as empty; whitespace-only text is still sent.
            boolean emptyMail = editable != null && editable.length() != 0 ? false : true;
            if(!emptyMail) {
                String mailAddress = this.mailEditText.getText().toString();
                EmailModel mailAddressModel = new EmailModel();
                mailAddressModel.setEmail(mailAddress);
                // Build the shared client on first use
                if (ApiClient.retrofit == null) {
                    w_2.b_2 clientBuilder = new w_2.b_2();
                    ApiInterceptor interceptor = new ApiInterceptor();
                    clientBuilder.d.add(interceptor);
                    w_2 client = new w_2(clientBuilder);
                    v_2 platform = v_2.c;
                    ArrayList converterFactories = new ArrayList<>();
                    ArrayList callAdapterFactories = new ArrayList<>();
                    s_2.a_2 urlBuilder = new s_2.a_2();
                    urlBuilder.c(null, "https://mail.api.example/");
                    s_2 baseUrl = urlBuilder.a();
                    List<String> pathSegments = baseUrl.f;
                    // A base URL whose last path segment is not empty has no trailing slash, so
                    // relative endpoint paths would replace its final segment instead of appending
                    // to it; the build fails here rather than at request time.
                    if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
                        throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
                    }
                    h_2 gson = new h_2();
                    converterFactories.add(new c9.a_2(gson));
                    Executor callbackExecutor = platform.a();
                    ArrayList adapterFactories = new ArrayList<>(callAdapterFactories);
                    g_2 callAdapterFactory = new g_2(callbackExecutor);
                    // The callback-executor adapter factory is always added last, so it acts as
                    // the fallback after the platform-specific one when platform.a is set.
                    adapterFactories.addAll(platform.a ? Arrays.asList(new b9.c_2.a_2[]{b9.e_2.a, callAdapterFactory}) : Collections.singletonList(callAdapterFactory));
                    // Capacity matches what is added below: Gson converters, one built-in
                    // converter, and one more only when platform.a is set.
                    ArrayList allConverterFactories = new ArrayList<>(converterFactories.size() + 1 + (platform.a ? 1 : 0));
                    // The built-in converter goes first so it is consulted before the Gson
                    // converter; the platform converter, when present, comes after both.
                    allConverterFactories.add(new b9.a_2());
                    allConverterFactories.addAll(converterFactories);
                    allConverterFactories.addAll(platform.a ? Collections.singletonList(r_2.a) : Collections.emptyList());
                    ApiClient.retrofit = new c0_2(client, baseUrl, Collections.unmodifiableList(allConverterFactories),
                            Collections.unmodifiableList(adapterFactories), callbackExecutor, false);
                }
                c0_2 retrofit = ApiClient.retrofit;
                h2_2.f(retrofit);
                // Validate the service interface before creating its proxy
                if (!MailApi.class.isInterface()) {
                    throw new IllegalArgumentException("API declarations must be interfaces.");
                }
                ArrayDeque deque = new ArrayDeque<>(1);
                deque.add(MailApi.class);
                // Walks the interface and every superinterface breadth-first; any type parameter
                // anywhere in that hierarchy is rejected, and the message names the root interface
                // when the offending one is inherited.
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
                // With eager validation on, every non-static method (except default methods on
                // platforms that support them) is parsed now, so a bad declaration fails before
                // any call is made.
                if (retrofit.f) {
                    v_2 platform = v_2.c;
                    for (Method method : MailApi.class.getDeclaredMethods()) {
                        if (!(platform.a && method.isDefault()) && !Modifier.isStatic(method.getModifiers())) {
                            retrofit.b(method);
                        }
                    }
                }
                MailApi mailApi = (MailApi) Proxy.newProxyInstance(MailApi.class.getClassLoader(), new Class[]{MailApi.class},
                        new b0_2(retrofit, MailApi.class));
                b_2<Object> postCallback = mailApi.saveEmail(mailAddressModel);
                postCallback.B(new MailCallback(snackbarView, this, textView, snackbar));
            } else {
                snackbarView.setBackgroundColor(Color.RED);
                textView.setTextColor(Color.WHITE);
                snackbar.k(R.string.email_no_empty);
                snackbar.l();
                // The dialog closes even when the address is empty, so the user must reopen it to
                // retry.
                this.q0(false, false);
            }

        } else if(idItem != null && idItem == R.id.btn_dialog_negative) {
            this.q0(false, false);
        }
    }

    private static final class MailCallback implements d_2<Object> {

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
        public void a(b_2<Object> call, Throwable t) {
            h2_2.h(call, "call");
            h2_2.h(t, "t");
            StringBuilder sb = new StringBuilder("onResponse: ").append(t.getMessage());
            Log.d(TAG, sb.toString());
            this.backgroundView.setBackgroundColor(Color.RED);
            this.messageText.setTextColor(Color.WHITE);
            this.snackbar.k(R.string.email_no_empty);
            this.snackbar.l();
            this.fragment.q0(false, false);
        }

        @Override
        public void b(b_2<Object> call, a0_2<Object> response) {
            h2_2.h(call, "call");
            h2_2.h(response, "response");
            StringBuilder sb = new StringBuilder("onResponse: ").append(response.b);
            Log.d(TAG, sb.toString());
            View background = this.backgroundView;
            Context context = this.fragment.g();
            // Fails if the fragment is no longer attached to a context by the time the response
            // arrives.
            h2_2.f(context);
            background.setBackgroundColor(context.getColor(R.color.ok_green));
            this.messageText.setTextColor(Color.WHITE);
            this.snackbar.k(R.string.email_saved_success);
            this.snackbar.l();
            this.fragment.q0(false, false);
        }

    }
}
