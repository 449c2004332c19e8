/*
 * Turns a text into one RSA block for the device. Each call decodes the embedded Base64 key,
 * parses it as an X.509 public key, and encrypts the UTF-8 bytes of the input.
 */
package eeui.android.i4seasonBluemanager.blue.ble.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypts the Wi-Fi password for the device with its 1024-bit RSA public key
 * (RSA/ECB/PKCS1Padding), which gives a 128-byte ciphertext.
 */
public class RSA {

    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNMkVUZv3WrNlw/nYhRnXAVyuG7Oy7nAY4ofSjYRuNRx1eRuRsC8cgmmfDxwmMZwn2+4nkUSNeZisgTNNSzW1Z2JuHzX0K+O4MjZ5tCZk4cfyhW4xM+e/UIOCpqFD3qHUmyJw0c0bhbv80bULszSWcGccrZcj4KLtvC6lt/qe8fQIDAQAB";

    public static byte[] encryptDataByPublicKey(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 padding uses 11 of the 128 bytes, so inputs above 117 UTF-8 bytes do not
            // fit one block.
            return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            // Callers see no checked exception and never get a null result.
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
