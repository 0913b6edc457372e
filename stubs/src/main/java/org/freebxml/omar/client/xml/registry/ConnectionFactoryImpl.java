/*
 * Stand-in for the freebXML Registry client, which no package registry serves: the factory of
 * connections to the local registry named by javax.xml.registry.queryManagerURL.
 */
package org.freebxml.omar.client.xml.registry;

import java.util.Collection;
import java.util.Properties;

import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FederatedConnection;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.UnsupportedCapabilityException;

public class ConnectionFactoryImpl extends ConnectionFactory {
	private Properties properties = new Properties();

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * No network connection is made here, and the URL only names a RegistryStore, whereas the
	 * freebXML client sends its requests to that URL.
	 */
	public Connection createConnection() throws JAXRException {
		String url = properties.getProperty("javax.xml.registry.queryManagerURL");
		if (url == null) {
			throw new InvalidRequestException("javax.xml.registry.queryManagerURL is not set");
		}
		return new ConnectionImpl(url);
	}

	public FederatedConnection createFederatedConnection(Collection connections) throws JAXRException {
		throw new UnsupportedCapabilityException();
	}
}
