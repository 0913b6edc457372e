/*
 * Deletes every service returned for the organization named "ExampleCorp". The services are listed
 * once, and a loop then removes each one, passing the organization along with the service.
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestDeleteServices {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.getOrganizationByName("ExampleCorp");
			List<Service> servicesList = serviceRegistry.getServicesForOrganizations(engiOrg);
			
			// The loop walks the list fetched before any deletion, so nothing is queried again
			// between removals.
			for (Service ser : servicesList) {
				
				serviceRegistry.deleteService(engiOrg, ser);
				
			}
			
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
