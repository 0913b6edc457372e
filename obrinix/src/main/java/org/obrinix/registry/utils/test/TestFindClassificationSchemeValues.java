/*
 * Prints the values of two classification schemes looked up by name, "Business" and "Eventi della
 * Vita". Each name goes to the value lookup, which returns the scheme's values as a list of
 * strings.
 */
package org.obrinix.registry.utils.test;

import java.util.List;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestFindClassificationSchemeValues {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			List<String> valueForBusiness = serviceRegistry.getClassificationSchemeValues("Business");
			for (String str : valueForBusiness) {
				System.out.println(str);
			}
			
			List<String> valueForMonitoringAndLogging = serviceRegistry.getClassificationSchemeValues("Eventi della Vita");
			for (String str : valueForMonitoringAndLogging) {
				// This uses print, not println, so the second scheme's values run together on one
				// line with no separator.
				System.out.print(str);
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
