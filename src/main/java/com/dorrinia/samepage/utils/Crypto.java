package com.dorrinia.samepage.utils;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.dorrinia.samepage.R;
import com.dorrinia.samepage.logging.Dbg;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Encrypts/decrypts data using AES (with GCM mode), with key stored in the Android Keystore.
 */
public class Crypto {
    /**
     * Provider name for the Android Keystore; the key never leaves it, only a handle is held here.
     */
    private static final String KEY_PROVIDER = "AndroidKeyStore";
    private static final String CIPHER_TYPE = "AES/GCM/NoPadding";
    /**
     * GCM authentication tag size in bits; decrypt passes it explicitly, while encrypt relies on
     * the cipher's default tag length.
     */
    private static final int GCM_TAG_LENGTH = 128;

    private SecretKey secretKey; // AES key

    public Crypto(Context context) {
        Dbg.debug("Crypto.init");
        String alias = context.getString(R.string.app_name);
        // Null when the keystore fails; encrypt and decrypt then return "" instead of throwing.
        secretKey = initKey(alias); // load or create AES key

    }

    // initializes key used for encryption
    private SecretKey initKey(String alias) {
        Dbg.debug("Crypto.initKey");
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_PROVIDER);
            // The Android Keystore needs load(null) before use; there is no password or stream.
            keyStore.load(null);

            List<String> aliases = Collections.list(keyStore.aliases());
            if (aliases.contains(alias)) {
                // try to load existing key
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                if (entry instanceof KeyStore.SecretKeyEntry) {
                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) entry;
                    return secretKeyEntry.getSecretKey(); // key loaded
                }
                // entry has wrong type, delete it and create a new one
                Dbg.critical("Crypto.initKey: error: found crypto key, but its type is not SecretKeyEntry");
                // A non-secret entry under this alias would block the new key, so it is removed
                // first. Data encrypted before that cannot be decrypted afterwards.
                keyStore.deleteEntry(alias);
            }

            // need to create new key
            Dbg.debug("Crypto.initKey: creating new crypto key");
            KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_PROVIDER);
            // The key is restricted to GCM without padding; any other CIPHER_TYPE would be
            // rejected by the keystore at init.
            KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                    alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .build();
            keyGenerator.init(spec);
            return keyGenerator.generateKey(); // key created

        } catch (Exception e) {
            Dbg.critical("Crypto.initKey: error: " + e); // error loading or creating crypto key
            // All failures collapse to null, so callers cannot tell a missing key from a keystore
            // error.
            return null; // failed to init key
        }
    }

    // encrypts data, returns cipher text + IV (Base64 encoded)
    public String encrypt(String text) {
        if (secretKey == null) {
            Dbg.critical("Crypto.encrypt: error: no crypto key available");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
            // No IV is passed, so the keystore generates a fresh random IV on each call; it must
            // be read back and stored with the cipher text.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV(); // initialization vector
            byte[] ctext = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)); // cipher text

            // append IV length, IV, and cipher text
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The IV length is stored as one byte, so it must be under 128 to read back correctly
            // as a positive value. For example, a 12-byte IV gives the layout [12][12 IV
            // bytes][cipher text with tag].
            stream.write((byte)iv.length);
            stream.write(iv);
            stream.write(ctext);

            // DEFAULT flags insert line breaks; decrypt uses the same flags, so both sides must
            // change together.
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        } catch (Exception e) {
            Dbg.critical("Crypto.encrypt: error: " + e); // error encrypting data
            // "" is returned on any failure; it cannot be told apart from encrypting an empty
            // string, which also yields non-empty output here.
            return "";
        }
    }

    // decrypts data which were encrypted with encrypt, cipher text and IV are Base64 encoded
    public String decrypt(String data) {
        if (secretKey == null) {
            Dbg.critical("Crypto.decrypt: error: no crypto key available");
            return "";
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            // first byte holds IV length, IV follows, then cipher text
            int ivS = 1 + bytes[0];
            byte[] iv = Arrays.copyOfRange(bytes, 1, ivS);
            byte[] ctext = Arrays.copyOfRange(bytes, ivS, bytes.length);

            GCMParameterSpec spec = new GCMParameterSpec(GCM_TAG_LENGTH, iv);

            Cipher cipher = Cipher.getInstance(CIPHER_TYPE);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
            // GCM checks the tag here, so altered data or a different key throws and ends in the
            // "" return.
            byte[] text = cipher.doFinal(ctext); // plain text
            return new String(text, StandardCharsets.UTF_8);

        } catch (Exception e) {
            Dbg.critical("Crypto.decrypt: error: " + e); // error decrypting data
            return "";
        }
    }

}
