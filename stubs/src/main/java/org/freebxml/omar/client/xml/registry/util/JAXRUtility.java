/*
 * Stand-in for the freebXML Registry client, which no package registry serves: hands out the
 * connection factory of this replacement.
 */
package org.freebxml.omar.client.xml.registry.util;

import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;

import org.freebxml.omar.client.xml.registry.ConnectionFactoryImpl;

public class JAXRUtility {

	public static ConnectionFactory getConnectionFactory() throws JAXRException {
		return new ConnectionFactoryImpl();
	}
}
