/*
 * Decides whether a server's TLS certificate chain is accepted; CommunicationManager installs it
 * for server type 1 connections. checkServerTrusted first lets the platform's default trust
 * managers check the chain. It then loads certificates by alias from a bundled keystore and
 * compares the chain with them through verifyCert, which checks subject name, key usage, basic
 * constraints, signature and validity dates. The keystore password comes from native code on first
 * use and is kept in a field, while the keystore itself is reloaded for each certificate lookup.
 * Any failure inside the check is reported as a CertificateException.
 */
package com.jaldara.mena.communication;

import android.os.Build;
import android.util.Log;

import com.jaldara.mena.StarbucksApplication;
import com.jaldara.mena.jni.SecurityImplNative;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Requires the platform default trust managers to accept the chain first. Every chain must then
 * also match certificates in the bundled BKS keystore, stored under the alias prefix plus 0, 1
 * and 2.
 */
public  class CustomCertificateTrustManager implements X509TrustManager {

    /**
     * Filled by init on the first keystore read and reused afterwards.
     */
    private String  keyStorePass= null;
    private static final String STARBUCKS_CERTIFICATE_KEYSTORE_TYPE = "BKS";
    private static final String STARBUCKS_CERTIFICATE_KEYSTORE_ALIAS_START = "starbucks-level-";
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    /**
     * The checks run in order: arguments, RSA on older Android, platform trust, then pinning. The
     * first failure aborts the rest.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] x509CertificateArray, final String authType) throws CertificateException {
        try
        {
            // Assertions run only when enabled, so the explicit tests below are what reject a null
            // or empty chain.
            assert (x509CertificateArray != null);
            if (x509CertificateArray == null) 
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
            
            assert (0 < x509CertificateArray.length);
            if (0 >= x509CertificateArray.length) 
                throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
    
            // On API level 28 and below, the key exchange type must be RSA, compared
            // case-insensitively. A null authType throws here and becomes a CertificateException
            // in the catch below. Newer versions skip this test.
            if (Build.VERSION.SDK_INT <= 28)
            {
                assert (null != authType && authType.equalsIgnoreCase("RSA"));
                if (false == authType.equalsIgnoreCase("RSA"))
                    throw new CertificateException("checkServerTrusted: AuthType is not RSA");
            }
    
            
            final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
            // A null KeyStore makes the factory use the platform's default trusted CAs.
            trustManagerFactory.init((KeyStore)null);
            final TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
    
            // Every default trust manager must accept the chain; any rejection ends the check.
            for (final TrustManager trustManager : trustManagers)
                ((X509TrustManager)trustManager).checkServerTrusted(x509CertificateArray, authType);
                
            // Every chain, a lone leaf included, is additionally pinned against the bundled keystore
            if (x509CertificateArray.length >= 1){
                // Both reference certificates must load before any comparison; a missing alias or
                // unreadable keystore rejects the chain.
                X509Certificate level0Cert = (X509Certificate) getStoreLocatorCertificate(STARBUCKS_CERTIFICATE_KEYSTORE_ALIAS_START + 0 );
                
                if(level0Cert == null){
                    throw new CertificateException("Unable to get certificate");
                }
                X509Certificate level1Cert = (X509Certificate) getStoreLocatorCertificate(STARBUCKS_CERTIFICATE_KEYSTORE_ALIAS_START + 1 );
                if(level1Cert == null){
                    throw new CertificateException("Unable to get certificate");
                }
                X509Certificate [] devicePublicKeyCertificates = x509CertificateArray; 
                X509Certificate deviceLevel0Cert = devicePublicKeyCertificates[0];
                // A lone leaf has no chain[1], so the second check below takes the leaf itself.
                X509Certificate deviceLevel1Cert = devicePublicKeyCertificates[Math.min(1, devicePublicKeyCertificates.length - 1)];
                
                // First path: the leaf must match alias 0 in subject, key usage and basic
                // constraints, be signed by the key of alias 1 and be currently valid. If that
                // fails, chain[1] (or the leaf again for a one-element chain) is compared with
                // alias 1 without the subject check and must be signed by alias 2.
                boolean level1Valid = verifyCert(deviceLevel0Cert, level0Cert, level1Cert,true);
                if(level1Valid == false) {
                    X509Certificate level2Cert = (X509Certificate) getStoreLocatorCertificate(STARBUCKS_CERTIFICATE_KEYSTORE_ALIAS_START + 2 );
                    
                    if(level2Cert == null){
                        throw new CertificateException("Unable to get certificate");
                    }
                    boolean level2Valid = verifyCert(deviceLevel1Cert, level1Cert, level2Cert,false);
                    if(!level2Valid){
                        throw new CertificateException("Certificates do not match");
                    }
                }
            }
        
        }
        catch(Exception e) {
            // Every exception, including the CertificateExceptions thrown above and any from the
            // platform managers, is replaced by one with this message, so the original cause is
            // not passed on.
            throw new CertificateException("Certificates do not match");
        }
         
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
    
    
    
    
    /**
     * Returns true only when cert matches the second argument in key usage, basic constraints and,
     * if isCheckDN is set, subject name. It must also verify with the public key of the third
     * argument and be inside its validity period now. Any mismatch or exception gives false;
     * exceptions are only logged.
     */
    private boolean verifyCert(X509Certificate cert,X509Certificate starbucksCert,X509Certificate startbucksTrustedCert ,boolean isCheckDN) {
        try {
            boolean sourceDNMatches = true;
            if(isCheckDN) {
                sourceDNMatches = (cert.getSubjectDN().toString()).equals(starbucksCert.getSubjectDN().toString()); 
            }
            
            boolean keyUsageMatches = compareKeyUsage(cert.getKeyUsage(), starbucksCert.getKeyUsage()); 
            // getBasicConstraints gives -1 for a non-CA certificate and the path length limit
            // otherwise, so a leaf and a CA never match here.
            boolean basicConstraintMatches = (starbucksCert.getBasicConstraints() == cert.getBasicConstraints()) ;
            
            if(   sourceDNMatches 
               && keyUsageMatches  
               && basicConstraintMatches) 
            {
                cert.verify(startbucksTrustedCert.getPublicKey());
                cert.checkValidity();
                return true; 
            }
            
           
        } 
        catch(Exception e) { 
           Log.d("verifyCert", e.toString()); 
        }
        
        return false; 
    }
    
    /**
     * True only when both arrays have the same length and agree at every index. A certificate with
     * no key usage extension gives null here, which throws and makes verifyCert return false.
     */
    private boolean compareKeyUsage(boolean[] keyUsage1, boolean[] keyUsage2){
        
        int match = 0;
        if(keyUsage1.length == keyUsage2.length){
            for (int idx = 0 ; idx < keyUsage1.length; idx++)
                if(keyUsage1[idx] == keyUsage2[idx])
                    match++;
        
            if(match == keyUsage1.length) 
                return true;
        }
        
        return false;
    }
    
    /**
     * Loads the keystore afresh from the raw resource and returns the certificate under alias. It
     * returns null when the alias is absent or when loading fails, since each listed exception is
     * swallowed.
     */
    private Certificate getStoreLocatorCertificate(String alias) throws IOException{
        InputStream in = null;
        try {
            KeyStore ks = KeyStore.getInstance(STARBUCKS_CERTIFICATE_KEYSTORE_TYPE);
            if(null == keyStorePass)
            {
                init();
            }
            
            // bundled certificate keystore
            in = StarbucksApplication.appContext.getResources().openRawResource(2131558405);
            ks.load(in, keyStorePass .toCharArray());
            in.close();
            return ks.getCertificate(alias);
        } catch (FileNotFoundException e) {
        } catch (KeyStoreException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } 
        finally{
            if(in !=null)
                in.close();
        }
        return null;
    }

    /**
     * Stores the native keystore password as UTF-8 text; on failure it only logs, leaving
     * keyStorePass null.
     */
    private void init() {
        byte[] storePass = SecurityImplNative.getInstance().getKeyStorePass();
        try
        {
            keyStorePass = new String(storePass, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            Log.d("CommunicationManager", "Exception in init():" + e.toString());
        }
    }
    


}
