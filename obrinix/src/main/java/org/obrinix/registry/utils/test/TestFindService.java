/*
 * Connects to the ebXML-backed registry and asks for the services classified under the value "CRM
 * Services" of the "Business" taxonomy. It then prints how many were found.
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import org.obrinix.registry.utils.EBXMLServiceRegistryImpl;
import org.obrinix.registry.utils.IServiceRegistry;

public class TestFindService {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new EBXMLServiceRegistryImpl();
			serviceRegistry.initRegistry();

			List services = serviceRegistry.getServicesClassifiedByTaxonomy("Business", "CRM Services");
			System.out.println(services.size());

		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
