/*
 * Drives the ebXML registry implementation through IServiceRegistry, for organizations, services,
 * bindings, taxonomies, classifications, sign-in and locale handling. A class-wide keystore holds
 * the key of the user tester. Before each test a registry is opened on a query manager URL named
 * after the test method, so each test sees only what it published, and after each test it is
 * finalized. Published objects come from the helpers here and from TestSupport.
 */
package org.obrinix.registry.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.obrinix.registry.utils.test.TestCreateOrganization;
import org.obrinix.registry.utils.test.TestFindService;
import org.obrinix.registry.utils.test.TestPublishExample;

public class EbxmlRegistryTest {
	/**
	 * Gives the running method's name for the per-test query manager URL.
	 */
	@Rule
	public TestName name = new TestName();
	private IServiceRegistry registry;

	/** Each run keeps its registry content in a temp directory of its own, and signs in as "tester". */
	@BeforeClass
	public static void keystore() throws Exception {
		// The temp directory is made java.io.tmpdir for the whole run, so registry content lands
		// in this run's own directory.
		File dir = Files.createTempDirectory("ebxml").toFile();
		System.setProperty("java.io.tmpdir", dir.getPath());
		String keystore = new File(dir, "keystore.jks").getPath();
		// Uses keytool from the running JDK; the alias tester and the key password secret match
		// the user name and password that open() signs in with.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "tester",
				"-keyalg", "RSA", "-storetype", "JKS", "-dname", "CN=tester", "-keystore", keystore, "-storepass", "storepass", "-keypass", "secret")
				.inheritIO().start();
		// Class setup fails unless keytool exits with 0.
		assertEquals(0, keytool.waitFor());
		System.setProperty("jaxr-ebxml.security.keystorePath", keystore);
		System.setProperty("jaxr-ebxml.security.storepass", "storepass");
	}

	@Before
	public void open() throws Exception {
		Properties props = new Properties();
		props.setProperty("javax.xml.registry.queryManagerURL", "http://localhost:8080/" + name.getMethodName());
		props.setProperty("registry.username", "tester");
		props.setProperty("registry.password", "secret");
		registry = ServiceRegistryFactory.getServiceRegistry(ServiceRegistryFactory.EBXML, props);
		registry.initRegistry();
	}

	@After
	public void close() {
		registry.finalizeRegistry();
	}

	private Organization organization(String name) throws Exception {
		return registry.publishOrganization(registry.newOrganization(name, name + " description"));
	}

	private Service service(Organization org, String name) throws Exception {
		return TestSupport.service(registry, org, name);
	}

	private ClassificationScheme taxonomy(String name, String... values) throws Exception {
		return TestSupport.taxonomy(registry, name, values);
	}

	/**
	 * Joins the names with spaces; an empty list gives the empty string.
	 */
	private static String names(List<?> objects) throws Exception {
		StringBuilder names = new StringBuilder();
		for (Object o : objects)
			names.append(((javax.xml.registry.infomodel.RegistryObject) o).getName().getValue()).append(' ');
		return names.toString().trim();
	}

	@Test
	public void runnersPublishAndFindOnTheDefaultRegistry() throws Exception {
		// The runners work on the default registry, which the factory hands out for an unknown
		// type such as any; an organization named test4 is expected there after they run.
		TestCreateOrganization.main(new String[0]);
		TestPublishExample.main(new String[] { "ebXML", "Acme", "crm", "Business", "CRM Services" });
		assertTrue(TestSupport.printed(() -> TestFindService.main(new String[0])).trim().endsWith("1"));
		IServiceRegistry defaultRegistry = ServiceRegistryFactory.getServiceRegistry("any", null);
		assertTrue(defaultRegistry instanceof EBXMLServiceRegistryImpl);
		assertEquals("test4", defaultRegistry.getOrganizationByName("test4").getName().getValue());
	}

	@Test
	public void organizationsAreFoundByPatternSingleAndAll() throws Exception {
		organization("Alpha");
		organization("Beta");
		organization("Alphabet");
		// The % pattern matches both Alpha names but not Beta; a name with no match gives an empty
		// array rather than null.
		assertEquals("Alphabet Alpha", names(Arrays.asList(registry.getOrganizationsByName("Alpha%"))));
		assertEquals(0, registry.getOrganizationsByName("Gamma").length);
		assertEquals("Beta", registry.getOrganizationByName("Beta").getName().getValue());
		assertNull(registry.getOrganizationByName("Gamma"));
		try {
			// A single lookup whose pattern matches two organizations fails, with a
			// ServiceRegistryException wrapping another one.
			registry.getOrganizationByName("Alpha%");
			fail();
		} catch (ServiceRegistryException e) {
			assertTrue(e.getCause() instanceof ServiceRegistryException);
		}
		assertEquals("Beta Alphabet Alpha", names(registry.getAllOrganizations()));
	}

	@Test
	public void servicesArePublishedListedFoundAndDeleted() throws Exception {
		Organization org = organization("Acme");
		service(org, "billing");
		// An organization looked up by name serves as the parent just as well as the published one
		// does.
		service(registry.getOrganizationByName("Acme"), "crm");
		List<Service> services = registry.getServicesForOrganizations(org);
		assertEquals(2, services.size());
		Service crm = registry.getServiceByOrganizationNameAndServiceName("Acme", "crm");
		assertEquals("http://localhost:8080/crm", ((ServiceBinding) crm.getServiceBindings().iterator().next()).getAccessURI());
		assertEquals("Acme", crm.getProvidingOrganization().getName().getValue());
		// Deleting each listed service leaves the organization with none.
		for (Service service : services)
			registry.deleteService(org, service);
		assertEquals(0, registry.getServicesForOrganizations(org).size());
	}

	@Test
	public void taxonomiesKeepTheirValuesOnceIgnoringCase() throws Exception {
		ClassificationScheme region = taxonomy("Region", "Europe", "Asia");
		// Values are compared ignoring case, so EUROPE and asia add nothing and the first
		// spellings stay in insertion order.
		registry.addValueToClassificationScheme(region, "EUROPE");
		registry.addValueToClassificationScheme(registry.getClassificationSchemeByName("Region"), "asia");
		taxonomy("Business");
		assertEquals("Region Business", names(registry.getAllClassificationScheme()));
		assertEquals(region.getKey(), registry.getClassificationSchemeByName("Region").getKey());
		assertNull(registry.getClassificationSchemeByName("Unknown"));
		assertEquals(Arrays.asList("Europe", "Asia"), registry.getClassificationSchemeValues("Region"));
		try {
			// An unknown taxonomy makes the value lookup throw rather than return an empty list.
			registry.getClassificationSchemeValues("Unknown");
			fail();
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void servicesAreClassifiedAndFoundByClassification() throws Exception {
		Organization org = organization("Acme");
		Service crm = service(org, "crm");
		Service shop = service(org, "shop");
		// Shared sits in both taxonomies, and the apostrophe in O'Brien must classify and be found
		// like any plain value.
		ClassificationScheme region = taxonomy("Region", "Europe", "O'Brien", "Shared");
		taxonomy("Other", "Shared", "Asia");
		registry.classifyServiceByTaxonomy(crm, region, "Europe");
		registry.classifyServiceByTaxonomy(shop, region, "O'Brien");
		registry.classifyServiceByTaxonomy(shop, region, "Shared");
		assertEquals("crm", names(registry.getServicesClassifiedByTaxonomy("Region", "Europe")));
		assertEquals("shop", names(registry.getServicesClassifiedByTaxonomy("Region", "O'Brien")));
		assertEquals("shop", names(registry.getServicesClassifiedByTaxonomy("Region", "Shared")));
		// A classification under Region is not found through the same value in Other.
		assertEquals("", names(registry.getServicesClassifiedByTaxonomy("Other", "Shared")));
		// Each classification reads as taxonomy name, a semicolon, and value.
		assertEquals(Arrays.asList("Region;Europe"), registry.getAllClassificationsForService(org, crm));
		List<String> classifications = registry.getAllClassificationsForService(org,
				registry.getServiceByOrganizationAndServiceName(org, "shop"));
		// Sorted first, so the check does not depend on the order returned.
		Collections.sort(classifications);
		assertEquals(Arrays.asList("Region;O'Brien", "Region;Shared"), classifications);
		// Missing is in no taxonomy and Asia only in Other; both are refused for Region, on
		// classify and on lookup alike.
		for (String valueOutsideRegion : new String[] { "Missing", "Asia" }) {
			try {
				registry.classifyServiceByTaxonomy(crm, region, valueOutsideRegion);
				fail();
			} catch (ServiceRegistryException expected) {
			}
			try {
				registry.getServicesClassifiedByTaxonomy("Region", valueOutsideRegion);
				fail();
			} catch (ServiceRegistryException expected) {
			}
		}
	}

	@Test
	public void refusedCredentialsFailTheCall() throws Exception {
		Properties props = new Properties();
		props.setProperty("javax.xml.registry.queryManagerURL", "http://localhost:8080/refused");
		props.setProperty("registry.username", "tester");
		props.setProperty("registry.password", "wrong");
		try {
			// The wrong password fails the first call without initRegistry having been called.
			ServiceRegistryFactory.getServiceRegistry(ServiceRegistryFactory.EBXML, props).newOrganization("Refused", "r");
			fail();
		} catch (ServiceRegistryException expected) {
		}
	}

	@Test
	public void initAndFinalizeSwitchTheDefaultLocaleToUSAndBack() {
		// Finalizes the registry from open() before setting the locale, so that initRegistry's
		// switch to Locale.US and finalizeRegistry's return to the earlier default are both seen.
		registry.finalizeRegistry();
		Locale.setDefault(Locale.ITALY);
		registry.initRegistry();
		assertEquals(Locale.US, Locale.getDefault());
		registry.finalizeRegistry();
		assertEquals(Locale.ITALY, Locale.getDefault());
		// Initialized again so that close() has a registry to finalize.
		registry.initRegistry();
	}
}
