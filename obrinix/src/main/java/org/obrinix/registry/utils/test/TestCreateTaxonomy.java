/*
 * Creates a classification scheme for tagging services by technology type, publishes it, and then
 * adds three values to it. Publishing comes before the value additions, and each addition passes
 * the same scheme object.
 */
package org.obrinix.registry.utils.test;

import javax.xml.registry.infomodel.ClassificationScheme;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestCreateTaxonomy {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			serviceRegistry.initRegistry();
			ClassificationScheme techTaxonomy = serviceRegistry.newClassificationScheme("TechnologyTypeTaxonmy", "Taxonomy to Classify Service based on service type");
			
			serviceRegistry.publishClassificationScheme(techTaxonomy);
			
			// Each value string is passed exactly as written. The scheme name used above,
			// "TechnologyTypeTaxonmy", is the same name the deletion program looks up.
			serviceRegistry.addValueToClassificationScheme(techTaxonomy, "Servizi Java");
			serviceRegistry.addValueToClassificationScheme(techTaxonomy, "Servizi .NET");
			serviceRegistry.addValueToClassificationScheme(techTaxonomy, "Servizi Cobol");
			
			serviceRegistry.finalizeRegistry();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
