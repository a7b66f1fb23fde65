/*
 * RSA helpers for encrypting data with a public key and encoding the result as URL-safe Base64.
 * The key is parsed from X.509 bytes. Data longer than one RSA block is split and encrypted chunk
 * by chunk, and the ciphertext blocks are concatenated. hexToBytes turns a hex string into raw
 * bytes, such as key bytes given as hex.
 */
package org.egret.launcher.versioncontroller;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class RsaEncryptor {
    public static byte[] hexToBytes(String data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length();
            // Each pair of hex digits becomes one byte: "0aFf" gives {0x0A, (byte)0xFF}; an odd
            // length throws StringIndexOutOfBoundsException on the last digit.
            byte[] buffer = new byte[len / 2];
            for (int i = 0 ; i < len ; i += 2) {
                buffer[i / 2] = (byte) ((Character.digit(data.charAt(i), 16) << 4) + Character.digit(data.charAt(i+1), 16));
            }
            return buffer;
        }
    }
    public static byte[] encryptWithPublicKey(byte[] data, byte[] encodedPublicKey) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return rsaCrypt(data, encodedPublicKey, Cipher.ENCRYPT_MODE);
    }

    private static byte[] rsaCrypt(byte[] data, byte[] encodedKey, int mode) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(encodedKey);
        RSAPublicKey publicKey = (RSAPublicKey)(KeyFactory.getInstance("RSA").generatePublic(keySpec));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1PADDING");
        cipher.init(mode, publicKey);
        // PKCS#1 v1.5 padding takes 11 bytes per block, so 117 plaintext bytes fill a 128-byte
        // key; decryption reads whole 128-byte ciphertext blocks.
        if (mode == Cipher.ENCRYPT_MODE) {
            return cipherBlocks(data, cipher, 117);
        } else {
            return cipherBlocks(data, cipher, 128);
        }
    }

    public static byte[] cipherBlocks(byte[] source, Cipher cipher, int block) throws IOException, BadPaddingException, IllegalBlockSizeException {
        int i = 0, len = 0;
        byte[] tmp = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk gets its own doFinal: 250 bytes with block 117 go in as 117, 117 and 16,
        // giving three output blocks of the key's length; empty input returns an empty array
        // without calling the cipher.
        while (source.length - i > 0) {
            if (source.length - i >= block) {
                tmp = cipher.doFinal(source, i, block);
                len = block;
            } else {
                tmp = cipher.doFinal(source, i, source.length - i);
                len = source.length - i;
            }
            out.write(tmp);
            i += len;
        }
        return out.toByteArray();
    }

    public static String base64UrlEncode(byte[] input) {
        // NO_WRAP keeps the output on one line without line breaks.
        return input == null ? null : toUrlSafe(Base64.encodeToString(input, Base64.NO_WRAP));
    }

    public static String toUrlSafe(String base64Data) {
        // Padding "=" stays: bytes {0xFB, 0xFF} encode as "+/8=" and become "-_8=".
        return base64Data == null ? null : base64Data.replace('+', '-').replace('/', '_');
    }
}
