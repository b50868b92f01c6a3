/*
 * Supplies a stable database key that is kept on disk only in wrapped form. On first use, an RSA
 * key pair is created in the AndroidKeyStore under the given alias. getOrCreateEncodedKey unwraps
 * the stored secret key from the dbKey file with the private key. Otherwise it generates a new
 * key, wraps it with the public key and writes it to that file. The key is returned as text
 * encoded by ByteEncoding.
 */
package ch.evvarix.nfcapp.persistence;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

import ch.ergon.android.util.ByteEncoding;
import ch.ergon.android.util.Logger2;

import com.google.common.io.Files;

import java.io.File;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

public class DatabaseKeyManager {

    private static final Logger2.LogTag logger = new Logger2.LogTag(DatabaseKeyManager.class);

    private final KeyPair keyPair;

    private final File cipherFile;

    /**
     * One Cipher, built from the encryptionAlgorithm argument, serves both wrapping and unwrapping
     * and is re-initialised before each use.
     */
    private final Cipher cipher;

    public DatabaseKeyManager(Context context, String alias, String encryptionAlgorithm) {
        try {
            cipher = Cipher.getInstance(encryptionAlgorithm);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded before use; it takes no stream or password.
            keyStore.load(null);
            if (!keyStore.containsAlias(alias)) {
                createKeyPair(context, alias);
            }
            // Reads the pair back even right after creation, because generateKeyPair stores the
            // new pair under the alias and createKeyPair discards its return value.
            KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
            keyPair = new KeyPair(entry.getCertificate().getPublicKey(), entry.getPrivateKey());
            cipherFile = new File(context.getFilesDir(), "dbKey");
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private SecretKey generateSecretKey() {
        try {
            KeyGenerator keyGen = KeyGenerator.getInstance("HmacSHA512");
            return keyGen.generateKey();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static void createKeyPair(Context context, String alias) {
        try {
            Calendar start = new GregorianCalendar();
            Calendar end = new GregorianCalendar();
            // The keystore certificate is valid from now for 100 years, with serial 1 and subject
            // CN=alias.
            end.add(Calendar.YEAR, 100);
            AlgorithmParameterSpec keySpec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            kpg.initialize(keySpec);
            kpg.generateKeyPair();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private SecretKey loadSecretKey(boolean clearOnError) {
        if (cipherFile.exists()) {
            try {
                byte[] bytes = Files.toByteArray(cipherFile);
                return unwrapKey(bytes);
            } catch (Exception e) {
                logger.warn("could not read cipher file", e);
                // If the file cannot be read or unwrapped and clearOnError is set, it is deleted,
                // so the caller goes on to create a new key. Either way null is returned.
                if (clearOnError) {
                    if (!cipherFile.delete()) {
                        logger.warn("could not clear cipher file", e);
                    }
                }
            }
        }
        return null;
    }

    private SecretKey unwrapKey(byte[] bytes) throws InvalidKeyException, NoSuchAlgorithmException {
        cipher.init(Cipher.UNWRAP_MODE, keyPair.getPrivate());
        // The wrapped bytes are restored as a secret key object labelled AES.
        return (SecretKey) cipher.unwrap(bytes, "AES", Cipher.SECRET_KEY);
    }

    private byte[] wrapKey(SecretKey secretKey) {
        try {
            cipher.init(Cipher.WRAP_MODE, keyPair.getPublic());
            return cipher.wrap(secretKey);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    public String getOrCreateEncodedKey() {
        SecretKey secretKey = loadSecretKey(true);
        if (secretKey == null) {
            try {
                // Runs when the file is missing or was just cleared. The new key replaces any
                // previous file content, and a write failure is rethrown unchanged.
                secretKey = generateSecretKey();
                Files.write(wrapKey(secretKey), cipherFile);
            } catch (Exception e) {
                logger.warn("could not create cipher file", e);
                throw rethrow(e);
            }
        }
        return ByteEncoding.encode(secretKey.getEncoded());
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        // Callers write throw rethrow(...) so the compiler treats that path as ending. This lets
        // the constructor assign its final fields only inside the try.
        throw (T) throwable;
    }
}
