/*
 * Integration tests of the UDDI IServiceRegistry. Before each test the Derby database is built,
 * but only once per JVM, and a fresh registry is opened; after the test that registry is
 * finalized. Tests drive the command-line runner classes and the registry API, and check results
 * through registry lookups or through the text a runner prints, which TestSupport.printed
 * captures. Data published by one test stays in the shared database for later ones, so several
 * checks use contains, endsWith or an at-least count rather than exact values.
 */
package org.obrinix.registry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.obrinix.registry.utils.test.TestCreateServices;
import org.obrinix.registry.utils.test.TestCreateTaxonomy;
import org.obrinix.registry.utils.test.TestDeleteOrganization;
import org.obrinix.registry.utils.test.TestDeleteServices;
import org.obrinix.registry.utils.test.TestDeleteTaxononomy;
import org.obrinix.registry.utils.test.TestFindClassificationSchemeValues;
import org.obrinix.registry.utils.test.TestFindServiceByClassification;
import org.obrinix.registry.utils.test.TestGetClassificationScheme;
import org.obrinix.registry.utils.test.TestGetServiceByClassification;
import org.obrinix.registry.utils.test.TestGetServiceByOrganization;
import org.obrinix.registry.utils.test.TestPublishExample;

public class UddiRegistryTest {
	/**
	 * A new instance for each test, made by the factory with no properties; close() finalizes it
	 * even when the test fails.
	 */
	private IServiceRegistry registry;

	@Before
	public void open() throws Exception {
		// Only the first call in the JVM rebuilds the database, so later tests see what earlier
		// ones published.
		TestSupport.database();
		registry = ServiceRegistryFactory.getServiceRegistry(ServiceRegistryFactory.UDDI, null);
		registry.initRegistry();
	}

	@After
	public void close() {
		registry.finalizeRegistry();
	}

	private Service service(Organization org, String name) throws Exception {
		return TestSupport.service(registry, org, name);
	}

	private ClassificationScheme taxonomy(String name, String... values) throws Exception {
		return TestSupport.taxonomy(registry, name, values);
	}

	/**
	 * Runs TestPublishExample with the arguments and throws away what it prints; the tests check
	 * results through other runners or through the registry.
	 */
	private static void example(String... args) throws Exception {
		TestSupport.printed(() -> TestPublishExample.main(args));
	}

	/**
	 * The taxonomy listing must hold the three values in this order, each on its own line after
	 * the Taxonomy header; after the example publishes Nascita under Eventi della Vita, the output
	 * of TestFindClassificationSchemeValues must end with it.
	 */
	@Test
	public void taxonomyRunnersCreateListAndDelete() throws Exception {
		TestCreateTaxonomy.main(new String[0]);
		String printed = TestSupport.printed(() -> TestGetClassificationScheme.main(new String[0]));
		assertTrue(printed, printed.contains("Taxonomy [TechnologyTypeTaxonmy]\nValue [Servizi Java]\nValue [Servizi .NET]\nValue [Servizi Cobol]\n"));
		example("uddi", "Owner", "owned", "Eventi della Vita", "Nascita");
		printed = TestSupport.printed(() -> TestFindClassificationSchemeValues.main(new String[0]));
		assertTrue(printed, printed.endsWith("Nascita"));
		TestDeleteTaxononomy.main(new String[0]);
		// Once the scheme is deleted, the lookup by name gives null and the value list is empty
		// rather than throwing.
		assertNull(registry.getClassificationSchemeByName("TechnologyTypeTaxonmy"));
		assertEquals(0, registry.getClassificationSchemeValues("TechnologyTypeTaxonmy").size());
	}

	/**
	 * Three example services are published, two under ExampleCorp and one under SampleOwner; later
	 * checks read the arguments as organization, service, taxonomy and value, for example testCDB2
	 * classified Business;Servizi BackOffice.
	 */
	@Test
	public void serviceRunnersFindClassifyAndDelete() throws Exception {
		example("uddi", "ExampleCorp", "testCDB2", "Business", "Servizi BackOffice");
		example("uddi", "ExampleCorp", "aaa", "Business", "CRM");
		example("uddi", "SampleOwner", "sample", "Business", "CRM");
		assertTrue(TestSupport.printed(() -> TestGetServiceByClassification.main(new String[0])).contains("Service testCDB2\n"));
		assertTrue(TestSupport.printed(() -> TestFindServiceByClassification.main(new String[0])).contains("Business;Servizi BackOffice\n"));
		assertTrue(TestSupport.printed(() -> TestGetServiceByOrganization.main(new String[0])).endsWith("ExampleCorp\n"));
		Organization exampleCorp = registry.getOrganizationByName("ExampleCorp");
		TestCreateServices.main(new String[0]);
		// Four services are expected: testCDB2 and aaa from the examples, plus service1 and
		// service2, which are checked below.
		assertEquals(4, registry.getServicesForOrganizations(exampleCorp).size());
		for (String n : Arrays.asList("1", "2")) {
			Collection<?> bindings = registry.getServiceByOrganizationAndServiceName(exampleCorp, "service" + n).getServiceBindings();
			assertEquals(1, bindings.size());
			assertEquals("http://localhost:8080/Service" + n, ((ServiceBinding) bindings.iterator().next()).getAccessURI());
		}
		String deleted = TestSupport.printed(() -> TestDeleteServices.main(new String[0]));
		assertTrue(deleted, deleted.contains("ser service1\n") && deleted.contains("ser service2\n"));
		// After TestDeleteServices, ExampleCorp has no services left, and the Business and Servizi
		// BackOffice query finds nothing, so deleting a service also drops its classification.
		assertEquals(0, registry.getServicesForOrganizations(exampleCorp).size());
		assertEquals(0, registry.getServicesClassifiedByTaxonomy("Business", "Servizi BackOffice").size());
		// Fetched before TestDeleteOrganization, so the stale object is still available after the
		// organization is gone; deleting it again and publishing a service under it must each
		// throw ServiceRegistryException.
		Organization sampleOwner = registry.getOrganizationByName("SampleOwner");
		TestDeleteOrganization.main(new String[0]);
		assertNull(registry.getOrganizationByName("SampleOwner"));
		try {
			registry.deleteOrganization(sampleOwner);
			fail();
		} catch (ServiceRegistryException expected) {
		}
		try {
			service(sampleOwner, "late");
			fail();
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void organizationsAreFoundByPatternSingleAndAll() throws Exception {
		registry.publishOrganization(registry.newOrganization("Zeta", "z"));
		registry.publishOrganization(registry.newOrganization("Zeta Two", "z2"));
		registry.publishOrganization(registry.newOrganization("Ypsilon", "y"));
		// Here % acts as a wildcard, so Zeta% matches Zeta and Zeta Two but not Ypsilon; the test
		// expects Zeta Two to come first.
		Organization[] zetas = registry.getOrganizationsByName("Zeta%");
		assertEquals(2, zetas.length);
		assertEquals("Zeta Two", zetas[0].getName().getValue());
		assertEquals("Ypsilon", registry.getOrganizationByName("Ypsilon").getName().getValue());
		assertNull(registry.getOrganizationByName("Nobody"));
		// A single-name lookup that matches two organizations fails, and the exception it throws
		// has a ServiceRegistryException as its cause.
		try {
			registry.getOrganizationByName("Zeta%");
			fail();
		} catch (ServiceRegistryException e) {
			assertTrue(e.getCause() instanceof ServiceRegistryException);
		}
		// The check is at least 3 because organizations published by other tests share the same
		// database.
		assertTrue(registry.getAllOrganizations().size() >= 3);
	}

	@Test
	public void wsdlLocationLinksTheBindingToASavedConcept() throws Exception {
		ServiceBinding binding = registry.newServiceBinding("wsdl", "http://localhost:8080/wsdl");
		// With a null WSDL location, the same binding comes back and no specification link is
		// added.
		assertEquals(binding, registry.setWsdlLocation("wsdl", binding, null));
		assertEquals(0, binding.getSpecificationLinks().size());
		// With a location, the binding gains a link whose specification object is a Concept with
		// its key id set.
		registry.setWsdlLocation("wsdl", binding, "http://localhost:8080/wsdl?wsdl");
		SpecificationLink link = (SpecificationLink) binding.getSpecificationLinks().iterator().next();
		assertTrue(((Concept) link.getSpecificationObject()).getKey().getId() != null);
	}

	@Test
	public void classificationRowsFollowValuesSchemesAndServices() throws Exception {
		Organization org = registry.publishOrganization(registry.newOrganization("Classified", "c"));
		Service alpha = service(org, "alpha");
		Service beta = service(org, "beta");
		ClassificationScheme domain = taxonomy("Domain", "Billing", "Sales");
		ClassificationScheme region = taxonomy("Area", "North");
		registry.classifyServiceByTaxonomy(alpha, domain, "Billing");
		registry.classifyServiceByTaxonomy(alpha, region, "North");
		registry.classifyServiceByTaxonomy(beta, domain, "Sales");
		registry.classifyServiceByTaxonomy(beta, region, "North");
		// Classifications come back as scheme;value strings in no set order, so they are sorted
		// before the compare; alpha holds Area;North and Domain;Billing.
		List<String> classifications = registry.getAllClassificationsForService(org, alpha);
		Collections.sort(classifications);
		assertEquals(Arrays.asList("Area;North", "Domain;Billing"), classifications);

		// Removing by scheme drops only alpha's Area classification; removing all of them then
		// leaves alpha with none.
		registry.removeAllClassificationForServiceByClassification(region, alpha);
		assertEquals(Arrays.asList("Domain;Billing"), registry.getAllClassificationsForService(org, alpha));
		registry.removeAllClassificationForService(alpha);
		assertEquals(0, registry.getAllClassificationsForService(org, alpha).size());

		// Removing Billing leaves only Sales; removing Sales then empties the scheme and also
		// drops beta's Domain;Sales, which leaves beta with only Area;North.
		registry.removeValueFromClassificationScheme(domain, "Billing");
		assertEquals(Arrays.asList("Sales"), registry.getClassificationSchemeValues("Domain"));
		registry.removeAllValuesFromClassificationScheme(domain, "Sales");
		assertEquals(0, registry.getClassificationSchemeValues("Domain").size());
		assertEquals(Arrays.asList("Area;North"), registry.getAllClassificationsForService(org, beta));

		// Deleting the Area scheme removes its values and beta's last classification, and a lookup
		// of the scheme then gives null.
		registry.deleteClassificationScheme(region);
		assertNull(registry.getClassificationSchemeByName("Area"));
		assertEquals(0, registry.getClassificationSchemeValues("Area").size());
		assertEquals(0, registry.getAllClassificationsForService(org, beta).size());

		// beta is classified again and then deleted through a copy looked up by name; afterwards
		// it has no classifications, and alpha is the first service the organization lists.
		registry.classifyServiceByTaxonomy(beta, domain, "Sales");
		registry.deleteService(org, registry.getServiceByOrganizationAndServiceName(org, "beta"));
		assertEquals(0, registry.getAllClassificationsForService(org, beta).size());
		assertEquals("alpha", ((Service) registry.getServicesForOrganizations(org).get(0)).getName().getValue());
		// Asking for services under a taxonomy that does not exist throws rather than giving an
		// empty list.
		try {
			registry.getServicesClassifiedByTaxonomy("Unknown", "Sales");
			fail();
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void factoryMakesTheUddiRegistryWithAndWithoutProperties() throws Exception {
		Properties props = new Properties();
		// getResourceAsStream gives null when ServiceRegistry.properties is not on the test
		// classpath, and Properties.load then throws NullPointerException.
		props.load(getClass().getClassLoader().getResourceAsStream("ServiceRegistry.properties"));
		IServiceRegistry withProperties = ServiceRegistryFactory.getServiceRegistry("uddi", props);
		assertTrue(withProperties instanceof UDDIServiceRegistryImpl);
		assertTrue(registry instanceof UDDIServiceRegistryImpl);
		withProperties.publishOrganization(withProperties.newOrganization("Factory", "f"));
		// An organization published through the registry built from the properties is found
		// through the registry of each test, so both reach the same data.
		assertEquals("Factory", registry.getOrganizationByName("Factory").getName().getValue());
	}
}
