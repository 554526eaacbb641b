/*
 * Creates an AES/CBC/PKCS7 key in the Android Keystore and prepares an encrypt-mode Cipher from it
 * for a biometric prompt. generateKey stores the key under a fixed alias; the key needs user
 * authentication and is invalidated when a new biometric is enrolled. initCipher later loads that
 * alias, initializes the cipher and keeps it in a field that getCipher returns. On any failure
 * initCipher sets a preference flag asking for the key to be generated again, optionally shows a
 * message, and returns false.
 */
package com.my.city.app.fingerprint;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BiometricCipherHelper {
    /**
     * Alias shared by generateKey and initCipher; changing it means initCipher no longer finds a
     * key generated under the old name.
     */
    private static final String FINGERPRINT_KEY_NAME = "mycivic-fingerprint";
    private static final String KEY_STORE_NAME = "AndroidKeyStore";

    private Context context;
    /**
     * Null until initCipher runs; if the keystore step fails it still holds the created but
     * uninitialized Cipher.
     */
    private Cipher cipher;

    public BiometricCipherHelper(Context context) {
        this.context = context;
    }


    public Cipher getCipher() {
        return cipher;
    }

    /**
     * showErrorMsg only controls whether a toast or dialog appears; the regenerate flag is set on
     * every failure path either way.
     */
    public boolean initCipher(boolean showErrorMsg) {
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            AppPreference.getInstance(context).setShouldGenerateKeyForBiometric(true);
            if (showErrorMsg) {
                Functions.showToast(context, context.getString(R.string.username_password_sign_in));
            }
            return false;
        }

        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_NAME);
            // AndroidKeyStore must be loaded, with a null parameter, before entries can be read
            // from it.
            keyStore.load(null);

            SecretKey key = (SecretKey) keyStore.getKey(FINGERPRINT_KEY_NAME,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException keyInvalidated) {
            AppPreference.getInstance(context).setShouldGenerateKeyForBiometric(true);
            if (showErrorMsg) {
                Functions.showSimpleDialog(context, context.getString(R.string.device_security_changes)
                        , context.getString(R.string.fingerprint_security_changes), context.getString(R.string.ok));
            }
            return false;
        } catch (KeyStoreException |
                CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            Print.printMessage(e);
            AppPreference.getInstance(context).setShouldGenerateKeyForBiometric(true);
            if (showErrorMsg) {
                Functions.showToast(context, context.getString(R.string.username_password_sign_in));
            }
            return false;
        }
    }



    /**
     * Generates under the same alias each time. Failures are only logged and nothing is returned,
     * so a caller cannot tell whether a key exists afterwards.
     */
    public void generateKey() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_NAME);
            keyStore.load(null);
            KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    , KEY_STORE_NAME);
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(FINGERPRINT_KEY_NAME
                    , KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // Invalidate the keys if the user has registered a new biometric credential, such as a new fingerprint.
            builder.setInvalidatedByBiometricEnrollment(true);
            keyGen.init(builder.build());
            keyGen.generateKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            Print.printMessage(e);
        }

    }
}
