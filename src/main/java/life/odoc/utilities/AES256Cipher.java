/*
 * Encrypts a string with AES and returns it as Base64 text through one shared instance. The
 * constructor turns the key into UTF-8 bytes once. getEncryptedStr encodes its input the same way,
 * passes it to the static encrypt and Base64-encodes the result. Any failure gives null.
 */
package life.odoc.utilities;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings with AES/CBC using the build's fixed key and an all-zero IV.
 * Results are returned Base64 encoded without line wraps.
 */

public class AES256Cipher {
    private final static String ALGORITHM = "AES";
    private final static String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final static String CHARSETNAME = "UTF-8";
    private static final AES256Cipher instance = new AES256Cipher();
    /**
     * The key's UTF-8 byte length must be 16, 24 or 32 for AES; any other length makes cipher init
     * throw, which getEncryptedStr turns into null.
     */
    private String key = BuildConfig.AES_KEY;
    private byte[] ivBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private byte[] keyBytes = new byte[0];
    /**
     * Holds the raw ciphertext of the latest call and is overwritten on each getEncryptedStr call.
     */
    private byte[] cipherData;

    private AES256Cipher() {
        try {
            keyBytes = key.getBytes(CHARSETNAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static AES256Cipher getInstance() {
        return instance;
    }

    /**
     * Builds a new Cipher on every call, and the IV must be 16 bytes. PKCS5 padding adds 1 to 16
     * bytes, so 5 input bytes give 16 output bytes and 16 give 32.
     */
    public static byte[] encrypt(byte[] ivBytes, byte[] keyBytes, byte[] textBytes)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
        SecretKeySpec newKey = new SecretKeySpec(keyBytes, ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
        return cipher.doFinal(textBytes);
    }

    public String getEncryptedStr(String _password) {
        String cEncodedString = null;
        try {
            cipherData = encrypt(ivBytes, keyBytes, _password.getBytes(CHARSETNAME));
            // Example: 16 cipher bytes become 24 Base64 characters, and 32 become 44.
            cEncodedString = Base64.encodeToString(cipherData, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cEncodedString;
    }
}
