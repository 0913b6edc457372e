/*
 * Implements registry operations against an ebXML registry through the JAXR API, using the
 * freebXML client classes. The no-argument constructor reads the query manager URL from the
 * jaxr-ebxml resource bundle and configures the connection factory. getJAXRConnection then creates
 * a synchronous connection, attaches an X.500 credential when registry.username and
 * registry.password are both set, and stores the query and life-cycle managers in the public
 * fields. Most operations open a connection, work through its registry service managers and close
 * it in finally. getAllClassificationScheme and getClassificationSchemeByName query through the
 * bqm field that this call sets, so it must run first. Failures surface as
 * ServiceRegistryException.
 */
package org.obrinix.registry.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.Query;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.freebxml.omar.client.xml.registry.BusinessLifeCycleManagerImpl;
import org.freebxml.omar.client.xml.registry.DeclarativeQueryManagerImpl;
import org.freebxml.omar.client.xml.registry.infomodel.ClassificationSchemeImpl;
import org.freebxml.omar.client.xml.registry.util.JAXRUtility;
import org.freebxml.omar.client.xml.registry.util.SecurityUtil;

/**
 * JAXR returns raw collections, which the methods cast to typed ones; these suppressions cover
 * those casts.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class EBXMLServiceRegistryImpl extends JAXRServiceRegistry {

	protected boolean useAuthentication = true;

	protected Connection connection;

	// These three fields are overwritten on every getJAXRConnection call, so they always hold the
	// managers of the most recently opened connection.
	public BusinessLifeCycleManagerImpl lcm;
	public DeclarativeQueryManagerImpl dqm;
	public BusinessQueryManager bqm;

	public EBXMLServiceRegistryImpl() throws ServiceRegistryException {
		super();
		Properties props = new Properties();
		// ResourceBundle.getBundle and getString throw MissingResourceException for a missing
		// bundle or key. That happens before the try block, so it reaches the caller unwrapped.
		ResourceBundle bundle = ResourceBundle.getBundle("jaxr-ebxml");
		// Define Connection Properties
		props.setProperty("javax.xml.registry.queryManagerURL", bundle
				.getString("jaxr-ebxml.soap.url"));
		try {
			// This stores the set on the inherited properties field, which getJAXRConnection later
			// reads for registry.username and registry.password. This set holds only the query
			// manager URL, so connections carry no credential unless properties is changed later.
			this.properties = props;
			connectionFactory = JAXRUtility.getConnectionFactory();
			connectionFactory.setProperties(props);

		} catch (JAXRException jxre) {
			throw new ServiceRegistryException(jxre);
		} catch (Throwable te) {
			te.printStackTrace();
			throw new ServiceRegistryException(te);
		}
	}

	public EBXMLServiceRegistryImpl(Properties prop)
			throws ServiceRegistryException {
		super(prop);
	}

	@Override
	public ConnectionFactory getConnectionFactory()
			throws ServiceRegistryException {
		try {
			return JAXRUtility.getConnectionFactory();
		} catch (JAXRException je) {
			throw new ServiceRegistryException(je);
		}
	}

	// Creates the connection from the connectionFactory field, so that field must already be
	// configured. The caller owns the returned connection and must hand it to closeJAXRConnection.
	@Override
	protected Connection getJAXRConnection() throws ServiceRegistryException {
		Connection connection = null;
		try {
			try {
				connection = connectionFactory.createConnection();

				String registryUser = properties
						.getProperty("registry.username");
				String registryPassword = properties
						.getProperty("registry.password");

				// In synchronous mode each manager call returns a complete BulkResponse, which the
				// callers read at once.
				connection.setSynchronous(true);

				// A credential is set only when both properties are present. With only one of them
				// set, the connection gets no credential at all.
				if (registryUser != null && registryPassword != null) {

					SecurityUtil securityUtil = SecurityUtil.getInstance();

					HashSet credentials = new HashSet();

					// SecurityUtil turns the username and password pair into one X.500 private
					// credential, and the connection takes it as a one-element set.
					credentials.add(securityUtil.aliasToX500PrivateCredential(
							registryUser, registryPassword));

					connection.setCredentials(credentials);
				}

				RegistryService service = connection.getRegistryService();

				// The dqm and lcm managers are cast to freebXML implementation classes. Another
				// JAXR provider would fail here with ClassCastException, which the catch below
				// wraps.
				bqm = service.getBusinessQueryManager();
				dqm = (DeclarativeQueryManagerImpl) service
						.getDeclarativeQueryManager();
				lcm = (BusinessLifeCycleManagerImpl) service
						.getBusinessLifeCycleManager();

			} catch (Exception e) {
				// The connection is closed before the exception is rethrown. It is still null here
				// when createConnection itself threw.
				closeJAXRConnection(connection);
				throw new ServiceRegistryException(e);
			} catch (Throwable te) {
				te.printStackTrace();
			}
		} catch (ServiceRegistryException e) {
			throw e;
		} catch (Throwable e) {
		}

		return connection;

	}

	// Add a value to a Classification Scheme. If the value already exists
	// nothing is added
	@Override
	public void addValueToClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			// The connection is opened only to reach a BusinessLifeCycleManager. The existing
			// concepts come from the passed scheme object, not from a fresh query.
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			Collection concepts = classificationScheme.getChildrenConcepts();
			Iterator conceptIt = concepts.iterator();
			Concept conceptInCollection = null;
			// Names are compared ignoring case. With a child concept named Finance, adding finance
			// returns without saving anything.
			while (conceptIt.hasNext()) {
				conceptInCollection = (Concept) conceptIt.next();

				if (conceptInCollection.getName().getValue()
						.equalsIgnoreCase(classificationValue))
					return;

			}

			// The value is used both as the US-English name and as the concept value.
			Concept concept = blcm.createConcept(classificationScheme, blcm
					.createInternationalString(Locale.US, classificationValue),
					classificationValue);

			Collection collection = new ArrayList();
			collection.add(concept);
			// Only the new concept is saved, in a one-element collection because saveConcepts
			// takes a collection.
			blcm.saveConcepts(collection);

		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}

	}

	// Add a specific value to a service link with a particular classification
	// scheme
	@Override
	public void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager lcm = registryService
					.getBusinessLifeCycleManager();

			DeclarativeQueryManager dqm = registryService
					.getDeclarativeQueryManager();

			// Quotes are doubled, so a value a'b enters the query as the literal 'a''b' and cannot
			// end the string early.
			String query = "select c.* from Concept c where c.code='"
					+ escapeSqlLiteral(classificationValue) + "'";

			Query q = dqm.createQuery(Query.QUERY_TYPE_SQL, query);

			// Execute the query
			BulkResponse resp = dqm.executeQuery(q);

			Collection<Concept> cpts = resp.getCollection();
			Concept cpt = null;

			if (cpts.size() > 0) {
				// The same code can exist in several schemes, so a concept is chosen by matching
				// the scheme key; a code only other schemes hold counts as missing.
				for (int index = 0; index < cpts.size(); index++) {
					cpt = (Concept) cpts.toArray()[index];

					if (cpt.getClassificationScheme().getKey()
							.equals(classificationScheme.getKey()))
						break;
					// Resetting cpt after each mismatch means that a loop ending without a break
					// leaves cpt null, which the next check reports.
					cpt = null;
				}
				if (cpt == null)
					throw new ServiceRegistryException("No concept ["
							+ classificationValue + "] found ");

				// The classification is added to the caller's Service object before saving. The
				// passed object therefore keeps the change even when saveServices fails.
				Classification cls = lcm.createClassification(cpt);
				System.out.println("Added Classification " + cls);
				service.addClassification(cls);

				ArrayList<Service> services = new ArrayList();
				services.add(service);
				lcm.saveServices(services);
			} else throw new ServiceRegistryException("No concept ["
					+ classificationValue + "] found ");
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}

	}

	public void removeAllClassificationForServiceByClassification(
			ClassificationScheme cScheme, Service service)
			throws ServiceRegistryException {
		return;
	}

	@Override
	public void deleteClassificationScheme(
			ClassificationScheme classificationScheme)
			throws ServiceRegistryException {
		return;
	}

	@Override
	public void deleteOrganization(Organization organization)
			throws ServiceRegistryException {
		return;
	}

	@Override
	public void deleteService(Organization organization, Service service)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {

			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			// The organization and the service are reloaded from the registry by key id, so the
			// removal works on stored state rather than on the caller's copies.
			Organization org = (Organization) bqm.getRegistryObject(
					organization.getKey().getId(),
					LifeCycleManager.ORGANIZATION);
			Service ser = (Service) bqm.getRegistryObject(service.getKey()
					.getId(), LifeCycleManager.SERVICE);

			ser.setProvidingOrganization(org);

			org.removeService(ser);

			// The organization is republished without the service before the service itself is
			// deleted. A null result counts as failure, and in that case the delete is not
			// attempted.
			if (publishOrganization(org) == null)
				throw new ServiceRegistryException("Organization not published");

			// The key taken from the caller's service identifies the same object as the reloaded
			// one, because that object was fetched by this key's id.
			Key key = service.getKey();
			Collection keys = new ArrayList();
			keys.add(key);
			blcm.deleteObjects(keys);
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public ClassificationScheme newClassificationScheme(String cSchemeName,
			String cSchemeDescription) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();
			BusinessLifeCycleManagerImpl lcm = (BusinessLifeCycleManagerImpl) registryService
					.getBusinessLifeCycleManager();

			// The scheme is built from the freebXML implementation class and given only a name and
			// a description. It is returned without being saved.
			ClassificationScheme cScheme = new ClassificationSchemeImpl(lcm);
			cScheme.setName(blcm
					.createInternationalString(Locale.US, cSchemeName));
			cScheme.setDescription(blcm.createInternationalString(Locale.US,
					cSchemeDescription));

			return cScheme;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	// Return all the classification schemes

	@Override
	public List<ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			List<ClassificationScheme> returnedCSchemes = new ArrayList<ClassificationScheme>();

			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessLifeCycleManager lcm = registryService
					.getBusinessLifeCycleManager();

			// This query goes through the bqm field that the getJAXRConnection call above just
			// set. Null is passed for qualifiers, name patterns, classifications and external
			// links.
			BulkResponse response = bqm.findClassificationSchemes(null, null,
					null, null);
			Collection<ClassificationScheme> schemes = response.getCollection();

			// The count is printed to standard output before the schemes are copied into a typed
			// list.
			System.out.println("---#" + schemes.size() + " schemes founded");

			for (ClassificationScheme scheme : schemes) {
				returnedCSchemes.add(scheme);
			}

			return returnedCSchemes;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	// Reads only the classifications held by the passed service object and opens no connection.
	// Each entry joins the scheme name and the classification name with a semicolon, as in
	// Industry;Finance.
	@Override
	public List<String> getAllClassificationsForService(
			Organization organization, Service service)
			throws ServiceRegistryException {
		try {

			Collection<Classification> classifications = service
					.getClassifications();

			List classificationForService = new ArrayList();

			for (Classification classification : classifications) {
				classificationForService.add(""
						+ classification.getClassificationScheme().getName()
								.getValue()
						+ ";"
						+ classification.getName().getValue());
			}

			return classificationForService;
		} catch (JAXRException e) {
			throw new ServiceRegistryException(e);
		}
	}

	// Get all the service with the particular classification
	@Override
	public List<Service> getServicesClassifiedByTaxonomy(
			String classificationSchemeName, String classificationValue)
			throws ServiceRegistryException {
		ClassificationScheme scheme = getClassificationSchemeByName(classificationSchemeName);

		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();

			BusinessLifeCycleManager blcm = registryService
					.getBusinessLifeCycleManager();

			BusinessQueryManager bqm = registryService
					.getBusinessQueryManager();
			DeclarativeQueryManager dqm = registryService
					.getDeclarativeQueryManager();

			// The concept is looked up by its code in the same way as in
			// classifyServiceByTaxonomy, with the value quoted.
			String query = "select c.* from Concept c where c.code='"
					+ escapeSqlLiteral(classificationValue) + "'";

			Query q = dqm.createQuery(Query.QUERY_TYPE_SQL, query);

			// Execute the query
			BulkResponse resp = dqm.executeQuery(q);

			Collection<Concept> cpts = resp.getCollection();
			Concept cpt = null;

			if (cpts.size() > 0) {
				for (int index = 0; index < cpts.size(); index++) {
					cpt = (Concept) cpts.toArray()[index];

					// Unlike classifyServiceByTaxonomy, this method picks the concept by the
					// exact, case-sensitive scheme name rather than by scheme key. If both Colors
					// and colors hold the code, only the scheme spelled exactly as given is found.
					if (cpt.getClassificationScheme().getName().getValue()
							.equals(classificationSchemeName))
						break;
					cpt = null;
				}
				if (cpt == null)
					throw new ServiceRegistryException("No concept ["
							+ classificationValue + "] found ");

				// The classification only serves as a search filter for findServices and is never
				// saved.
				Classification cls = blcm.createClassification(cpt);
				Collection classifications = new ArrayList();
				classifications.add(cls);

				Collection<String> findQualifiers = new ArrayList<String>();
				// Services are requested sorted by name in ascending order, and the list keeps the
				// order in which they are returned.
				findQualifiers.add(FindQualifier.SORT_BY_NAME_ASC);

				BulkResponse response = bqm.findServices(null, findQualifiers,
							null, classifications, null);

				Collection services = response.getCollection();

				List<Service> servicesList = new ArrayList<Service>();
				Iterator svcIter = services.iterator();

				while (svcIter.hasNext()) {
					Service svc = (Service) svcIter.next();
					servicesList.add(svc);
				}
				return servicesList;
			} else throw new ServiceRegistryException("No concept ["
					+ classificationValue + "] found ");
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	// Return a ClassificationScheme by name if exist
	@Override
	public ClassificationScheme getClassificationSchemeByName(String schemeName)
			throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
					.getRegistryService();
			BusinessLifeCycleManager lcm = registryService
					.getBusinessLifeCycleManager();

			// The name is passed as a name pattern, so the provider decides how it matches. When
			// several schemes match, the first one in the returned collection is used.
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(schemeName);

			BulkResponse response = bqm.findClassificationSchemes(null,
					namePatterns, null, null);
			Collection<ClassificationScheme> schemes = response.getCollection();

			// When no scheme matches, this returns null rather than throwing, so callers must
			// check the result.
			if (schemes.size() > 0) {
				return (ClassificationScheme) schemes.toArray()[0];
			} else return null;

		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	@Override
	public List<String> getClassificationSchemeValues(
			String classificationSchemeName) throws ServiceRegistryException {
		try {

			ClassificationScheme scheme = getClassificationSchemeByName(classificationSchemeName);

			// A name that matches no scheme makes this call fail, and the failure surfaces as
			// ServiceRegistryException. Each value goes through String.valueOf, so a concept
			// without a value becomes the text null.
			Collection<Concept> concepts = scheme.getChildrenConcepts();
			List<String> returns = new ArrayList<String>();

			for (Concept m : concepts) {
				returns.add(String.valueOf(m.getValue()));
			}

			return returns;

		} catch (Exception e) {

			throw new ServiceRegistryException(e);
		}

	}

	@Override
	public Service publishService(Organization organization, Service service,
			List<ServiceBinding> bindings) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {

			registryConnection = getJAXRConnection();

			// binnum only feeds the log line. A null bindings list counts as zero and adds no
			// bindings.
			int binnum = 0;
			if (bindings != null)
				binnum = bindings.size();
			System.out.println("Publishing service " + service.getName().getValue() + " bindings" + binnum);

			Collection<Service> services = new ArrayList();

			if (bindings != null)
				service.addServiceBindings(bindings);

			// The caller's service and organization are linked and changed before publishing, so
			// they keep these changes even if publishing fails. The service is stored through
			// publishOrganization, and a null result counts as failure.
			service.setProvidingOrganization(organization);

			services.add(service);
			organization.addServices(services);

			if (publishOrganization(organization) == null)
				throw new ServiceRegistryException("Organization not published");

			// Returns the same service object that was passed in, now carrying its bindings and
			// its organization.
			return service;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		} finally {
			closeJAXRConnection(registryConnection);
		}
	}

	public void removeAllValuesFromClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {

	}

	public void removeValueFromClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {

	}

	@Override
	public ServiceBinding setWsdlLocation(String serviceName,
			ServiceBinding serviceBinding, String wsdlLocation)
			throws ServiceRegistryException {
		return null;
	}

	// Doubles single quotes so the value can be embedded in an SQL string
	// literal
	private static String escapeSqlLiteral(String value) {
		// Null passes through unchanged, so the query then compares against the quoted text null.
		// For example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}
}
