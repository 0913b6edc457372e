/*
 * Removes two classification schemes from the registry by name, "ServiceTypeTaxonmy" and
 * "TechnologyTypeTaxonmy". Each name is looked up first and deleted only when the lookup returns a
 * scheme, so a missing scheme is skipped instead of being passed to the delete call.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.ClassificationScheme;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestDeleteTaxononomy {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			ClassificationScheme serviceTypeTaxonomy = serviceRegistry.getClassificationSchemeByName("ServiceTypeTaxonmy");
			if (serviceTypeTaxonomy!=null)
				serviceRegistry.deleteClassificationScheme(serviceTypeTaxonomy);
			
			// This check is independent of the first one, so this scheme is still removed when the
			// first was absent.
			ClassificationScheme serviceTechnologyTaxonomy = serviceRegistry.getClassificationSchemeByName("TechnologyTypeTaxonmy");
			if (serviceTechnologyTaxonomy!=null)
				serviceRegistry.deleteClassificationScheme(serviceTechnologyTaxonomy);
			
			serviceRegistry.finalizeRegistry();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
