package org.obrinix.registry.utils.test;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.ServiceRegistryFactory;

/**
 * Gives the other runners their input. Arguments: registry type (uddi or ebXML), organization,
 * service, taxonomy, taxonomy value. Publishes the organization unless one by that name is there,
 * the service with a binding under it, the taxonomy unless it is there, the value unless the
 * taxonomy holds it, and the service's classification under that value.
 */
public class TestPublishExample {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = ServiceRegistryFactory.getServiceRegistry(args[0], null);
			serviceRegistry.initRegistry();
			Organization org = serviceRegistry.getOrganizationByName(args[1]);
			if (org == null)
				org = serviceRegistry.publishOrganization(serviceRegistry.newOrganization(args[1], "Description for " + args[1]));
			
			Service ser = serviceRegistry.newService(args[2], "Description for " + args[2]);
			List<ServiceBinding> lServiceBinding = new ArrayList<ServiceBinding>();
			lServiceBinding.add(serviceRegistry.newServiceBinding(args[2], "http://localhost:8080/" + args[2]));
			serviceRegistry.publishService(org, ser, lServiceBinding);
			
			ClassificationScheme taxonomy = serviceRegistry.getClassificationSchemeByName(args[3]);
			if (taxonomy == null)
				taxonomy = serviceRegistry.publishClassificationScheme(serviceRegistry.newClassificationScheme(args[3], "Description for " + args[3]));
			if (!serviceRegistry.getClassificationSchemeValues(args[3]).contains(args[4]))
				serviceRegistry.addValueToClassificationScheme(taxonomy, args[4]);
			serviceRegistry.classifyServiceByTaxonomy(ser, taxonomy, args[4]);
			System.out.println("Published service [" + args[2] + "] of [" + args[1] + "] classified as [" + args[3] + ";" + args[4] + "]");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
