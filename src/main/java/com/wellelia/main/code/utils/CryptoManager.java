/*
 * Keeps one RSA key pair in the Android Keystore under a fixed alias, generated with user
 * authentication required, and runs RSA-OAEP through one shared static Cipher. encode and
 * getCryptoObject first call isCryptoReady, which loads the key store, builds a fresh cipher and
 * generates the key pair when the alias is missing. initCipher then binds that cipher to the
 * public key for encode, or to the private key for getCryptoObject, which wraps the decrypting
 * cipher in a fingerprint CryptoObject. decode works with whatever cipher the caller passes in.
 * The key store must be loaded before any alias lookup or key access.
 */
package com.wellelia.main.code.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

@TargetApi(Build.VERSION_CODES.M)
public final class CryptoManager {

    /**
     * Alias of the single key-pair entry; deleteInvalidKey removes exactly this entry.
     */
    private final static String KEY_ALIAS = "ch_analytics_key";

    /**
     * Null until createKeyStore runs, so every method that reads it depends on isCryptoReady or
     * deleteInvalidKey having loaded it first.
     */
    private static KeyStore keyStore;
    /**
     * Set only by createKeyPairGenerator and used by createKey right after.
     */
    private static KeyPairGenerator keyPairGenerator;
    /**
     * Reassigned on every isCryptoReady call, so a cipher handed out earlier by getCryptoObject is
     * a different object from the one a later encode initialises.
     */
    private static Cipher cipher;

    private CryptoManager() {

    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean createKey() {

        if (!createKeyPairGenerator())
            return false;

        try {
            keyPairGenerator.initialize(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                    .setUserAuthenticationRequired(true)
                    .build());

            // The pair is stored in the Keystore as a side effect, and the returned KeyPair is not
            // kept because later lookups go through the alias.
            keyPairGenerator.generateKeyPair();

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @SuppressLint("GetInstance")
    private static boolean createCipher() {

        try {
            // The transformation matches the OAEP padding and SHA-256 digest authorised for the
            // key in createKey.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA + "/" + KeyProperties.BLOCK_MODE_ECB + "/"
                            + "OAEPWithSHA-256AndMGF1Padding");
            return true;

        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean isKeyReady() {

        try {
            // Short-circuit: a key is generated only when the alias is absent, so an existing pair
            // is reused across calls.
            if (keyStore.containsAlias(KEY_ALIAS) || createKey())
                return true;

        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean createKeyPairGenerator() {

        try {
            // The AndroidKeyStore provider makes the generated keys live in the device key store.
            keyPairGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            return true;

        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reverses encode: expects Base64 without line wraps and decrypts with a cipher already in
     * decrypt mode, such as the one wrapped by getCryptoObject. Returns null on bad padding or
     * block size. Bytes become a String in the platform default charset, the same one encode uses.
     */
    public static String decode(String input, Cipher cipher) {

        try {
            byte[] encodeByte = Base64.decode(input, Base64.NO_WRAP);
            return new String(cipher.doFinal(encodeByte));

        } catch (IllegalBlockSizeException | BadPaddingException e) {
            return null;
        }
    }

    /**
     * Removes the key entry so the next isCryptoReady generates a new pair; initCipher calls this
     * when the key is permanently invalidated.
     */
    public static void deleteInvalidKey() {
        
        if (createKeyStore()) {

            try {
                keyStore.deleteEntry(CryptoManager.KEY_ALIAS);
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean createKeyStore() {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // load(null) is required before an AndroidKeyStore instance can be queried.
            keyStore.load(null);
            return true;

        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the Base64 (no wrap) RSA ciphertext, or null when setup, cipher initialisation or
     * encryption fails. The input must fit in a single RSA-OAEP block.
     */
    public static String encode(String toEncrypt) {

        try {
            if (isCryptoReady() && initCipher(Cipher.ENCRYPT_MODE)) {
                // getBytes() uses the platform default charset.
                byte[] encodeByte = cipher.doFinal(toEncrypt.getBytes());
                return Base64.encodeToString(encodeByte, Base64.NO_WRAP);
            }
        } catch (IllegalBlockSizeException | BadPaddingException ignored) {
        }
        return null;
    }

    /**
     * Returns true only after initialising for ENCRYPT_MODE or DECRYPT_MODE; any other mode, or
     * any store or key error, gives false.
     */
    private static boolean initCipher(int mode) {

        try {
            // Reloads the store so that an entry created or deleted since the last load is seen.
            keyStore.load(null);
            switch (mode) {
                case Cipher.ENCRYPT_MODE:
                    initWithPublicKey(mode);
                    break;

                case Cipher.DECRYPT_MODE:
                    initWithPrivateKey(mode);
                    break;

                default:
                    return false;
            }
            return true;

        } catch (KeyPermanentlyInvalidatedException e) {
            // This catch must stay above the multi-catch because
            // KeyPermanentlyInvalidatedException is a subclass of InvalidKeyException. Deleting
            // the entry lets the next call regenerate the key.
            deleteInvalidKey();
            e.printStackTrace();

        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | InvalidKeySpecException
                | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static void initWithPrivateKey(int mode) throws KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, InvalidKeyException {

        // AndroidKeyStore entries take no password, hence the null argument.
        PrivateKey key = (PrivateKey)keyStore.getKey(KEY_ALIAS, null);
        cipher.init(mode, key);
    }

    @Nullable
    public static FingerprintManagerCompat.CryptoObject getCryptoObject() {

        // Returns the shared cipher in decrypt mode, or null when setup or initialisation fails,
        // including right after an invalidated key was deleted.
        if (isCryptoReady() && initCipher(Cipher.DECRYPT_MODE))
            return new FingerprintManagerCompat.CryptoObject(cipher);

        return null;
    }

    private static void initWithPublicKey(int mode) throws KeyStoreException, InvalidKeySpecException,
            NoSuchAlgorithmException, InvalidKeyException, InvalidAlgorithmParameterException {

        // Reads the public key from the entry's certificate, then rebuilds it from its X.509
        // encoding with a plain KeyFactory, giving a key object apart from the Keystore provider.
        PublicKey publicKey = keyStore.getCertificate(KEY_ALIAS).getPublicKey();
        PublicKey pk = KeyFactory.getInstance(publicKey.getAlgorithm())
                .generatePublic(new X509EncodedKeySpec(publicKey.getEncoded()));

        // Explicit OAEP parameters: SHA-256 as the main digest, with MGF1 over SHA-1.
        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        cipher.init(mode, pk, spec);
    }

    private static boolean isCryptoReady() {
        // Order matters: createKeyStore assigns keyStore, which isKeyReady reads, and the chain
        // stops at the first failure.
        return createKeyStore() && createCipher() && isKeyReady();
    }
}
