/*
 * Wraps an androidx BiometricPrompt bound to an activity and acts as its own authentication
 * callback, run on the main thread's executor. startAuthentication shows the prompt with the
 * stored user's email as subtitle and the given cipher as its crypto object. Only success is
 * passed on to the optional listener; errors and failed attempts go no further than the
 * superclass.
 */
package com.my.city.app.fingerprint;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;

import java.util.concurrent.Executor;

import javax.crypto.Cipher;

public class BiometricHandler extends BiometricPrompt.AuthenticationCallback {

    private Context context;
    private BiometricPrompt biometricPrompt;
    private Executor executor;
    private BiometricHandlerListener listener;

    public BiometricHandler(FragmentActivity context) {
        this.context = context;
        this.listener = null;
        executor = ContextCompat.getMainExecutor(context);
        // The prompt is bound to the activity here, so one handler serves one activity.
        biometricPrompt = new BiometricPrompt(context, executor, this);
    }

    /**
     * Errors, including cancel via the negative button, are not forwarded; the listener only ever
     * hears of success.
     */
    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Without setHandlerListener a successful authentication has no effect.
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
    }


    /**
     * The cipher should already be initialized, for example by BiometricCipherHelper.initCipher,
     * since the prompt wraps it as is. Any exception while building or showing the prompt is only
     * logged.
     */
    public void startAuthentication(Cipher cipher) {
        try {
            /*
             * Provide Custom Info for dialog PromptInfo.Builder
             * */
            String userEmail = "";
            AppPreference preference = AppPreference.getInstance(context);
            UserInfo userInfo = preference.getUserData();
            // With no stored user the subtitle stays empty.
            if(userInfo != null) {
                userEmail = userInfo.getEmail();
            }

            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(context.getString(R.string.biometric_sign_in))
                    .setSubtitle(userEmail)
                    .setNegativeButtonText(context.getString(R.string.alert_cancel))
                    .build();

            BiometricPrompt.CryptoObject cryptoObject = new BiometricPrompt.CryptoObject(cipher);
            biometricPrompt.authenticate(promptInfo, cryptoObject);

        }catch (Exception ex) {
            Print.printMessage(ex);
        }
    }

    public void setHandlerListener(BiometricHandlerListener listener){
        this.listener = listener;
    }


    public interface BiometricHandlerListener{
        void onSuccess();
    }

}
