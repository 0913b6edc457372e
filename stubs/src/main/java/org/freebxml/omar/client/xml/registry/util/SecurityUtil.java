/*
 * Stand-in for the freebXML Registry client, which no package registry serves: resolves a
 * registry user's alias and password against a keystore file. The keystore's path and password
 * are the system properties jaxr-ebxml.security.keystorePath and jaxr-ebxml.security.storepass.
 */
package org.freebxml.omar.client.xml.registry.util;

import java.io.File;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500PrivateCredential;
import javax.xml.registry.JAXRException;

public class SecurityUtil {
	private static final SecurityUtil instance = new SecurityUtil();

	public static SecurityUtil getInstance() {
		return instance;
	}

	/**
	 * Refuses an alias the keystore does not hold and a password that does not open its key.
	 */
	public X500PrivateCredential aliasToX500PrivateCredential(String alias, String password) throws JAXRException {
		String path = System.getProperty("jaxr-ebxml.security.keystorePath",
				System.getProperty("user.home") + File.separator + ".ebxml" + File.separator + "keystore.jks");
		String storePass = System.getProperty("jaxr-ebxml.security.storepass", "ebxmlrr");
		try {
			KeyStore keyStore = KeyStore.getInstance(new File(path), storePass.toCharArray());
			if (!keyStore.isKeyEntry(alias)) {
				throw new JAXRException("No key for alias " + alias + " in " + path);
			}
			PrivateKey key = (PrivateKey) keyStore.getKey(alias, password.toCharArray());
			return new X500PrivateCredential((X509Certificate) keyStore.getCertificate(alias), key, alias);
		} catch (JAXRException e) {
			throw e;
		} catch (Exception e) {
			throw new JAXRException("Cannot resolve the credentials of alias " + alias, e);
		}
	}
}
