// Replacement server for the app's backend, for tests and tries on this machine: AES as the app's
// AESHelper does it (AES/CBC/PKCS5Padding, the key and IV strings' UTF-8 bytes, Base64 text), so
// the server can turn the cipher text a device sends into the form the app reads stored messages in.
package stubserver;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class Crypto {

    private Crypto() {
    }

    public static String encrypt(String plainText, String key, String iv) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new StubServer.Failure("Cannot encrypt the message: " + e.getMessage());
        }
    }

    public static String decrypt(String cipherText, String key, String iv) {
        try {
            byte[] in = Base64.getMimeDecoder().decode(cipherText);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new StubServer.Failure("Cannot decrypt the message: " + e.getMessage());
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
