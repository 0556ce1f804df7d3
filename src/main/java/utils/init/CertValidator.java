package utils.init;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorResult;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import utils.CdecLogger;

/**
 * The licence check. The client certificate data/certs/client.cer is valid when Java's PKIX
 * validation chains it to the vendor's CA certificate, the resource /resources/certs/vendorCA.cer.
 * The program ships with neither, so without them it is the free version: no validation result
 * and a client serial number of 0, under the one billion that AES keys need.
 */
public final class CertValidator {
    private static final Logger log = CdecLogger.getLogger(CertValidator.class);

    private static final X509Certificate CA = readCert(CertValidator.class.getResourceAsStream(
                                                       "/resources/certs/vendorCA.cer"));
    private static final X509Certificate CLIENT = readClientCert(new File("data/certs/client.cer"));
    private static final CertPathValidatorResult CPVR = validate();

    /** The vendor's CA certificate, or null when the program has none. */
    public static X509Certificate getCA() {
        return CA;
    }

    /** The PKIX validation of the client certificate, or null when it is missing or invalid. */
    public static CertPathValidatorResult getCPVR() {
        return CPVR;
    }

    /** The valid client certificate's serial number; 0 without one. */
    public static Long getX509ClientSerNum() {
        return CPVR == null ? 0L : CLIENT.getSerialNumber().longValue();
    }

    private static X509Certificate readClientCert(File f) {
        try {
            return f.isFile() ? readCert(new FileInputStream(f)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static X509Certificate readCert(InputStream in) {
        if (in == null) {
            return null;
        }
        try (in) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        } catch (GeneralSecurityException | IOException e) {
            log.warning("Unreadable certificate: " + e.getMessage());
            return null;
        }
    }

    private static CertPathValidatorResult validate() {
        if (CA == null || CLIENT == null) {
            log.info("No client certificate or CA: free version");
            return null;
        }
        try {
            PKIXParameters params = new PKIXParameters(Set.of(new TrustAnchor(CA, null)));
            params.setRevocationEnabled(false);
            return CertPathValidator.getInstance("PKIX").validate(
                    CertificateFactory.getInstance("X.509").generateCertPath(List.of(CLIENT)), params);
        } catch (GeneralSecurityException e) {
            log.warning("Client certificate not valid: " + e.getMessage());
            return null;
        }
    }

    private CertValidator() {}
}
