/*
 * Publishes two services under the organization looked up by the name "ExampleCorp", each with one
 * binding to a local HTTP endpoint. The registry is initialized before any lookup or create call,
 * and both publishes share one binding list.
 */
package org.obrinix.registry.utils.test;

import java.util.ArrayList;
import java.util.List;

import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class TestCreateServices {
	
	public static void main(String[] args) {
		IServiceRegistry serviceRegistry = null;
		try {
			serviceRegistry = new UDDIServiceRegistryImpl();
			serviceRegistry.initRegistry();
			Organization engiOrg = serviceRegistry.getOrganizationByName("ExampleCorp");
			Service ser1 = serviceRegistry.newService("service1","Description for service1");
			ServiceBinding sBind1 = serviceRegistry.newServiceBinding("service1", "http://localhost:8080/Service1");
			List<ServiceBinding> lServiceBinding = new ArrayList<ServiceBinding>();
			lServiceBinding.add(sBind1);
			serviceRegistry.publishService(engiOrg,ser1, lServiceBinding);
			
			// The list is emptied here so that the second publish receives only sBind2, not the
			// binding already sent with service1.
			lServiceBinding.clear();
			
			Service ser2 = serviceRegistry.newService("service2","Description for service2");
			ServiceBinding sBind2 = serviceRegistry.newServiceBinding("service2", "http://localhost:8080/Service2");
			lServiceBinding.add(sBind2);
			// This passes the same list object as the first call, now holding just the binding for
			// service2.
			serviceRegistry.publishService(engiOrg,ser2, lServiceBinding);
			
			
			
			serviceRegistry.finalizeRegistry();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		finally {
			serviceRegistry.finalizeRegistry();
		}
	}
}
