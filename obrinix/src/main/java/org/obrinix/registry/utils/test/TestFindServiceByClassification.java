/*
 * Prints every classification attached to one service. The service is found by first looking up
 * the organization "ExampleCorp" and then its service named "testCDB2".
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestFindServiceByClassification {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();

			Organization org1 = serviceRegistry.getOrganizationByName("ExampleCorp");
			Service ser = serviceRegistry.getServiceByOrganizationAndServiceName(org1, "testCDB2");
			// This call takes both the organization and the service, so the two lookups above must
			// run first and in this order. Each classification comes back as a string.
			List<String> str = serviceRegistry.getAllClassificationsForService(org1, ser);
			
			
			for (String s : str) {
				System.out.println(s);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
