/*
 * Stand-in for the freebXML Registry client, which no package registry serves: hands out the life
 * cycle manager and the query manager over one registry store. Scout's registry service lends its
 * remaining members.
 */
package org.freebxml.omar.client.xml.registry;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.DeclarativeQueryManager;

public class RegistryServiceImpl extends org.apache.ws.scout.registry.RegistryServiceImpl {
	private final BusinessLifeCycleManagerImpl lifeCycleManager;
	private final DeclarativeQueryManagerImpl queryManager;

	public RegistryServiceImpl(RegistryStore store) {
		super(null, null, -1, "2.0");
		lifeCycleManager = new BusinessLifeCycleManagerImpl(this, store);
		queryManager = new DeclarativeQueryManagerImpl(this, store);
	}

	public BusinessLifeCycleManager getBusinessLifeCycleManager() {
		return lifeCycleManager;
	}

	public BusinessQueryManager getBusinessQueryManager() {
		return queryManager;
	}

	public DeclarativeQueryManager getDeclarativeQueryManager() {
		return queryManager;
	}
}
