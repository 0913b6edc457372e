/*
 * Stand-in for the freebXML Registry client, which no package registry serves: a connection to the
 * registry content kept for one queryManagerURL.
 */
package org.freebxml.omar.client.xml.registry;

import java.util.HashSet;
import java.util.Set;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;

public class ConnectionImpl implements Connection {
	private final RegistryServiceImpl registryService;
	private boolean closed;
	private boolean synchronous = true;
	private Set credentials = new HashSet();

	public ConnectionImpl(String queryManagerURL) {
		registryService = new RegistryServiceImpl(new RegistryStore(queryManagerURL));
	}

	public RegistryService getRegistryService() throws JAXRException {
		if (closed) {
			throw new JAXRException("Connection is closed");
		}
		return registryService;
	}

	public void close() {
		closed = true;
	}

	public boolean isClosed() {
		return closed;
	}

	public boolean isSynchronous() {
		return synchronous;
	}

	public void setSynchronous(boolean synchronous) {
		this.synchronous = synchronous;
	}

	/**
	 * The credentials are only stored and nothing checks them, whereas a JAXR provider uses them
	 * to authenticate publishing.
	 */
	public void setCredentials(Set credentials) {
		this.credentials = credentials;
	}

	public Set getCredentials() {
		return credentials;
	}
}
