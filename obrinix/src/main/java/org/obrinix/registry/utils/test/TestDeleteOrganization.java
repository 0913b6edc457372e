/*
 * Between init and finalize, looks up the organization registered as "SampleOwner" and deletes it
 * from the registry. If the lookup or the deletion throws, the stack trace is printed.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.Organization;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestDeleteOrganization {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization organizations = serviceRegistry.getOrganizationByName("SampleOwner");
			serviceRegistry.deleteOrganization(organizations);
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
