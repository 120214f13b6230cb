/*
 * Decides whether the system package "android" is signed with one specific RSA key. It parses each
 * signing certificate of that package as X.509 and compares the certificate's public exponent and
 * modulus with the constants below. The answer is cached in a static field after it is first
 * computed, so later calls skip the package-manager lookup. A missing package, or no matching
 * certificate, gives false, and certificates that fail to parse are skipped.
 */
package app.filetask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

public class SignatureVerifier {
    /**
     * Null means the answer has not been computed yet; once a non-null value is stored, it is
     * returned from then on.
     */
    private static Boolean cachedResult = null;

    private static final BigInteger expectedModulus = new BigInteger(
            "c786568a9aff253ad74c5d3e6fbffa12fed44cd3244f18960ec5511bb551e413115197234845112cc3df9bbacd3e0f4b3528cd87ed397d577dc9008e9cbc6a25fc0664d3a3f440243786db8b250d40f6f148c9a3cd6fbc2dd8d24039bd6a8972a1bdee28c308798bfa9bb3b549877b10f98e265f118c05f264537d95e29339157b9d2a31485e0c823521cca6d0b721a8432600076d669e20ac43aa588b52c11c2a51f04c6bb31ad6ae8573991afe8e4957d549591fcb83ec62d1da35b1727dc6b63001a5ef387b5a7186c1e68da1325772b5307b1bc739ef236b9efe06d52dcaf1e32768e3403e55e3ec56028cf5680cfb33971ccf7870572bc47d3e3affa385",
            16);
    /**
     * The hex string "3" parses to the public exponent 3.
     */
    private static final BigInteger expectedExponent = new BigInteger("3", 16);

    public static boolean isPlatformSigned(Context context) {
        // Fast path: once the cache is set, the value is returned without locking or querying the
        // package manager.
        if (cachedResult != null) {
            return cachedResult;
        }

        synchronized (SignatureVerifier.class) {
            try {
                PackageManager pm = context.getPackageManager();
                // GET_SIGNATURES fills pi.signatures with the package's signing certificates in
                // encoded form.
                PackageInfo pi = pm.getPackageInfo("android", PackageManager.GET_SIGNATURES);

                for (Signature sig : pi.signatures) {
                    try {
                        CertificateFactory cf = CertificateFactory
                                .getInstance("X.509");
                        InputStream certStream = new ByteArrayInputStream(sig
                                .toByteArray());

                        Certificate cert = cf
                                .generateCertificate(certStream);
                        PublicKey key = cert.getPublicKey();

                        // Keys that are not RSA cannot match, so the loop moves on to the next
                        // signature.
                        if (key instanceof RSAPublicKey) {
                            RSAPublicKey rsaKey = (RSAPublicKey) key;
                            BigInteger modulus = rsaKey.getModulus();

                            // Both values must match. For example, a key with the same modulus but
                            // exponent 65537 (hex 10001) is rejected.
                            if (rsaKey.getPublicExponent().equals(
                                    expectedExponent)
                                    && modulus.equals(expectedModulus)) {
                                cachedResult = true;
                                return cachedResult;
                            }
                        }
                    } catch (CertificateException e) {
                        // skip signatures that cannot be parsed as a certificate
                    }
                }
                // Reached only when the loop finds no matching signature.
                cachedResult = false;
            } catch (NameNotFoundException e) {
                // If the "android" package cannot be found, the result is cached as not
                // platform-signed.
                cachedResult = false;
            }
        }
        return cachedResult;
    }
}
