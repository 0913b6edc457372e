/*
 * Connects to an ebXML-backed registry, builds an organization with both string arguments set to
 * "test4", and publishes it. Any Exception or other Throwable raised between init and publish is
 * caught and its stack trace is printed, and the finally block then finalizes the registry.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.EBXMLServiceRegistryImpl;
import org.obrinix.registry.utils.IServiceRegistry;

public class TestCreateOrganization {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new EBXMLServiceRegistryImpl();
			serviceRegistry.initRegistry();
			
			Organization engiOrg = serviceRegistry.newOrganization("test4", "test4");
			serviceRegistry.publishOrganization(engiOrg);
			Service ser = null;
		} catch (Exception e) {
			e.printStackTrace();
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
