/*
 * Uses the UDDI-backed registry to print the name of every service classified under the value
 * "Servizi BackOffice" of the "Business" taxonomy.
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestGetServiceByClassification {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			List<Service> servs = serviceRegistry.getServicesClassifiedByTaxonomy("Business", "Servizi BackOffice");
			for (Service s : servs) {
				// getName returns an InternationalString, and getValue yields its text for the
				// default locale.
				System.out.println("Service " + s.getName().getValue());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
