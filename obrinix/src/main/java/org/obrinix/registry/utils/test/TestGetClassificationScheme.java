/*
 * Lists every classification scheme in the registry and prints the values of each one beneath its
 * name. The scheme's localized name is printed and then reused as the key for the value lookup, so
 * values are fetched by name rather than by the scheme object.
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestGetClassificationScheme {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			List<ClassificationScheme> valueForBusiness = serviceRegistry.getAllClassificationScheme();
			for (ClassificationScheme str : valueForBusiness) {
				System.out.println("Taxonomy [" + str.getName().getValue() + "]");
				List<String> valueForTaxonomy = serviceRegistry.getClassificationSchemeValues(str.getName().getValue());
				for (String str2 : valueForTaxonomy) {
					System.out.println("Value [" + str2 + "]" );	
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
