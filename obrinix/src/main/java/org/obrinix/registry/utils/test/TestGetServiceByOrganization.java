/*
 * Looks up the service named "aaa" under the organization "ExampleCorp" and prints the name of the
 * organization that the service reports as its provider.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestGetServiceByOrganization {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			
			Organization engiOrg = serviceRegistry.getOrganizationByName("ExampleCorp");
			Service theSer = serviceRegistry.getServiceByOrganizationAndServiceName(engiOrg, "aaa");
			// The provider is read back from the service itself instead of reusing the
			// organization looked up above, so the output shows which organization the registry
			// links to the service.
			System.out.println(theSer.getProvidingOrganization().getName().getValue());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
