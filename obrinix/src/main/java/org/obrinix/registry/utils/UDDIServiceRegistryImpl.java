/*
 * Links a JAXR registry, reached through Scout's connection factory unless configured otherwise,
 * with a separate SQL database that holds classification schemes, their allowed values and which
 * services carry which value. Both constructors read the same keys: the connection factory class,
 * and either a JNDI data source name or driver, user, password and URL for a pooled data source.
 * Organization and service methods open a registry connection from the superclass and close it in
 * a finally block. Scheme and classification methods run SQL through QueryRunner against the
 * CSCHEME, CSCHEME_VALUES and SERVICE_CLASSIFICATION tables. A service is tied to its
 * classifications by organization name and service name strings, not by registry key, so taxonomy
 * lookups turn each stored name pair back into a service through a name-based registry search.
 */
package org.obrinix.registry.utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.MapListHandler;
import org.apache.juddi.uuidgen.DefaultUUIDGen;
import org.apache.ws.scout.registry.infomodel.ClassificationSchemeImpl;
import org.apache.ws.scout.registry.infomodel.KeyImpl;

/**
 * Service registry working with jUDDI through Scout; classification schemes
 * and service classifications are kept in a separate database.
 */
public class UDDIServiceRegistryImpl extends JAXRServiceRegistry {
	/**
	 * Shared by every QueryRunner in this class; the constructor sets it either to the JNDI lookup
	 * result or to a BasicDataSource filled from the metadb.db.* keys.
	 */
	private DataSource uddiDataSource = null;

	/**
	 * Loads the configuration from ServiceRegistry.properties on the classpath.
	 */
	public UDDIServiceRegistryImpl() throws ServiceRegistryException {
		InputStream is = null;
		try {
			is = Thread.currentThread().getContextClassLoader().getResourceAsStream("ServiceRegistry.properties");
			properties = new Properties();
			properties.load(is);

			String connectionFactoryClass = (String) properties
			.get("javax.xml.registry.ConnectionFactoryClass");
			// Falls back to Scout's factory when the properties name no implementation.
			if (connectionFactoryClass == null) {
				connectionFactoryClass = "org.apache.ws.scout.registry.ConnectionFactoryImpl";
			}
			// ConnectionFactory.newInstance reads this JVM-wide system property to pick the
			// implementation class, so it must be set before the next call; it also affects any
			// other JAXR code in the same JVM.
			System.setProperty("javax.xml.registry.ConnectionFactoryClass",
					connectionFactoryClass);
			connectionFactory = ConnectionFactory.newInstance();
			// The whole property set, including the metadb.* keys, is handed to the factory.
			connectionFactory.setProperties(properties);

			// A BasicDataSource is created first and then replaced when a JNDI name is configured,
			// so the field is never left null on success.
			this.uddiDataSource = new BasicDataSource();
			if (this.properties.get("metadb.db.datasourcename") != null) {
				Context initCtx = new InitialContext();
				// The configured name is resolved relative to java:comp/env, so a value such as
				// jdbc/meta is looked up as java:comp/env/jdbc/meta.
				Context envCtx = (Context) initCtx.lookup("java:comp/env");

				this.uddiDataSource = (DataSource) envCtx
				.lookup((String) this.properties.get("metadb.db.datasourcename"));

			} else {
				((BasicDataSource) this.uddiDataSource)
				.setDriverClassName((String) this.properties
						.get("metadb.db.driver"));
				((BasicDataSource) this.uddiDataSource)
				.setUsername((String) this.properties
						.get("metadb.db.user"));
				((BasicDataSource) this.uddiDataSource)
				.setPassword((String) this.properties
						.get("metadb.db.password"));
				((BasicDataSource) this.uddiDataSource)
				.setUrl((String) this.properties.get("metadb.db.url"));
			}
		} catch (Exception e) {
			// Any failure here, whether a missing resource, a bad factory class or a failed JNDI
			// lookup, surfaces as a ServiceRegistryException with the original as cause.
			throw new ServiceRegistryException(e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}

	}
	/**
	 * Uses the given configuration properties.
	 */
	public UDDIServiceRegistryImpl(Properties prop) throws ServiceRegistryException {
		try {
			// Same setup as the no-argument constructor, but the caller's Properties object itself
			// becomes the configuration and there is no stream to close.
			properties = prop;
			String connectionFactoryClass = (String) properties
			.get("javax.xml.registry.ConnectionFactoryClass");
			if (connectionFactoryClass == null) {
				connectionFactoryClass = "org.apache.ws.scout.registry.ConnectionFactoryImpl";
			}
			System.setProperty("javax.xml.registry.ConnectionFactoryClass",
					connectionFactoryClass);
			connectionFactory = ConnectionFactory.newInstance();
			connectionFactory.setProperties(properties);

			this.uddiDataSource = new BasicDataSource();
			if (this.properties.get("metadb.db.datasourcename") != null) {
				Context initCtx = new InitialContext();
				Context envCtx = (Context) initCtx.lookup("java:comp/env");

				this.uddiDataSource = (DataSource) envCtx
				.lookup((String) this.properties.get("metadb.db.datasourcename"));

			} else {
				((BasicDataSource) this.uddiDataSource)
				.setDriverClassName((String) this.properties
						.get("metadb.db.driver"));
				((BasicDataSource) this.uddiDataSource)
				.setUsername((String) this.properties
						.get("metadb.db.user"));
				((BasicDataSource) this.uddiDataSource)
				.setPassword((String) this.properties
						.get("metadb.db.password"));
				((BasicDataSource) this.uddiDataSource)
				.setUrl((String) this.properties.get("metadb.db.url"));
			}
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}

	}

	@Override
	public ConnectionFactory getConnectionFactory()
	throws ServiceRegistryException {
		// Returns null whatever the configuration; the factory built by the constructors stays in
		// the inherited field.
		return null;
	}

	@Override
	protected Connection getJAXRConnection() throws ServiceRegistryException {
		// Delegates unchanged to the inherited connection handling.
		return super.getJAXRConnection();
	}
	// /////////////////////////////////////////////////////////////////////////////
	// ADMIN METHODS
	// /////////////////////////////////////////////////////////////////////////////

	/**
	 * Delete the organization by key
	 * 
	 * @param organization
	 * @throws ServiceRegistryException
	 */
	@Override
	public void deleteOrganization(Organization organization) throws ServiceRegistryException {
		// Starts as null so the finally block has a value to pass even when getJAXRConnection
		// throws.
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
			.getRegistryService();
			BusinessLifeCycleManager lifeCycleManager = registryService
			.getBusinessLifeCycleManager();

			String id = organization.getKey().getId();
			System.out.println("Deleting organization with id " + id);
			// deleteOrganizations takes a collection, so the single key is wrapped in one.
			Collection<Key> keys = new ArrayList<Key>();
			keys.add(organization.getKey());
			// Registry-side failures come back inside the BulkResponse. They are printed to stderr,
			// and the first one is thrown.
			BulkResponse response = lifeCycleManager.deleteOrganizations(keys);
			// A null exception collection is how the JAXR response signals full success; only then
			// are the deleted keys echoed.
			Collection exceptions = response.getExceptions();
			if (exceptions == null) {
				System.out.println("Organization deleted");
				Collection retKeys = response.getCollection();
				for (Object k : retKeys) {

					Key orgKey = (Key) k;
					id = orgKey.getId();
					System.out.println("Organization key was " + id);
				}
			} else {
				for (Object e : exceptions) {
					Exception exception = (Exception) e;
					System.err
					.println("Exception on delete: " + exception.toString());
				}
				// Only the first registry exception becomes the cause; the rest are only printed.
				throw new ServiceRegistryException((Exception) exceptions.iterator().next());
			}	
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Delete the service within the given organization
	 * 
	 * @param organization
	 * @param service
	 * @throws ServiceRegistryException
	 */
	@Override
	public void deleteService(Organization organization, Service service) throws ServiceRegistryException {
		
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			// The organization and service are re-read from the registry by key, so the change is
			// made to the registry's current copies and not to the caller's objects.
			Organization org=(Organization)bqm.getRegistryObject(organization.getKey().getId(),
			LifeCycleManager.ORGANIZATION);
			
			Service ser=(Service)bqm.getRegistryObject(service.getKey().getId(), LifeCycleManager.SERVICE);
			
			// The providing organization must be set before the classification cleanup, which
			// reads the organization name from the service.
			ser.setProvidingOrganization(org);
			
			System.out.println(" *** in delete service *** ser " + InternationalStringUtils.getValue(ser.getName()));
			System.out.println(" *** in delete service org ***" + InternationalStringUtils.getValue(org.getName()));
			System.out.println(" *** in delete service Ser Providing Org " + ser.getProvidingOrganization());
			
			// REMOVE FROM SERVICE CLASSIFICATION DATABASE
			removeAllClassificationForService(ser);
			// Classification rows are removed before the organization is republished; each runs on
			// its own, so a failed publish leaves the rows already deleted.
			org.removeService(ser);
			// The service is removed by republishing its organization without it, not by a delete
			// call; a null result from publishOrganization counts as failure.
			if (this.publishOrganization(org) == null)
				throw new ServiceRegistryException("Organization not published");

		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {			
			this.closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Get the services by classification name and value
	 * 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */
	@Override
	public List<Service> getServicesClassifiedByTaxonomy(
			String classificationScheme, String classificationValue) throws ServiceRegistryException {
		// Resolves the scheme name through the side database; for an unknown name this is null and
		// the key access below fails inside the try, surfacing as a ServiceRegistryException.
		ClassificationScheme scheme = this.getClassificationSchemeByName(classificationScheme);
		Connection registryConnection = null;
		try{
			registryConnection = getJAXRConnection();
			List<Service> returnedServices = new ArrayList<Service>();
			RegistryService registryService = registryConnection.getRegistryService();
			registryService.getBusinessQueryManager();
			// Returns organization and service name pairs for every service classified under the
			// scheme's key with exactly this value.
			String sql = "SELECT SC.SERVICE_UDDI_NAME, SC.SERVICE_UDDI_ORG FROM SERVICE_CLASSIFICATION SC WHERE SC.CSCHEME_ID=? AND SC.CSCHEME_VALUE=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List) runner.query(sql,
					new Object[] { scheme.getKey().getId(), classificationValue }, new MapListHandler());
			String serviceuddiName = null;
			String serviceuddiOrg = null;

			for (Map m : mapList) {
				serviceuddiName = (String) m.get("SERVICE_UDDI_NAME");
				serviceuddiOrg = (String) m.get("SERVICE_UDDI_ORG");
				// One registry lookup per row, so a service classified twice with the same value
				// appears twice in the result.
				returnedServices.add(this.getServiceByOrganizationNameAndServiceName(serviceuddiOrg,serviceuddiName));
			}
			return returnedServices;
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		} finally {
			this.closeJAXRConnection(registryConnection);
		}

	}

	/**
	 * Add a service to an organization and publish the organization.
	 * 
	 * @param organization
	 * @param service
	 * @param serviceBindings : List of serviceBindings
	 * @throws ServiceRegistryException
	 */
	@Override
	public Service publishService(Organization organization, Service service,
			List<ServiceBinding> serviceBindings) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			Collection<Service> services = new ArrayList<Service>();
			// Null bindings are allowed and simply leave the service's bindings unchanged.
			if(serviceBindings!=null){
			service.addServiceBindings(serviceBindings);
			}
			// The service and organization are linked both ways before the organization is
			// published, so the new service goes to the registry as part of the organization.
			service.setProvidingOrganization(organization);
			services.add(service);
			organization.addServices(services);
			if (this.publishOrganization(organization) == null)
				throw new ServiceRegistryException("Organization not published");
			// Returns the same service object that was passed in, now linked to its organization.
			return service;
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}		
	}

	/**
	 * Set a Wsdl Location given a service name and a service binding
	 * 
	 * @param serviceName 
	 * @param binding
	 * @param wsdlLocation
	 * @throws ServiceRegistryException
	 */
	@Override
	public ServiceBinding setWsdlLocation(String serviceName,
			ServiceBinding binding, String wsdlLocation)
	throws ServiceRegistryException {
		Connection registryConnection= null;
		try {
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
			.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
			.getBusinessLifeCycleManager();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();

			// With a null location nothing is created and the binding comes back unchanged.
			if (wsdlLocation != null) {
				// Builds a concept with no parent and an empty value, named and described "Concept
				// for service " plus the service name.
				Concept specConcept = blcm.createConcept(null, blcm
						.createInternationalString("Concept for service "
								+ serviceName), "");
				InternationalString s = blcm.createInternationalString(
						"Concept for service " + serviceName);
				specConcept.setDescription(s);

				// The link points at the WSDL URL and is named after the service with "WSDL"
				// appended, e.g. "OrderServiceWSDL" for service "OrderService".
				ExternalLink wsdlLink = blcm.createExternalLink(wsdlLocation,
						serviceName + "WSDL");
				specConcept.addExternalLink(wsdlLink);

				String schemeName = "uddi-org:types";
				// Classifying the concept as wsdlSpec in the standard uddi-org:types taxonomy is
				// how UDDI marks a tModel as a WSDL description.
				ClassificationScheme uddiOrgTypes = bqm
				.findClassificationSchemeByName(null, schemeName);
				Classification wsdlSpecClassification = blcm.createClassification(
						uddiOrgTypes, "wsdlSpec", "wsdlSpec");
				specConcept.addClassification(wsdlSpecClassification);

				Collection<Concept> concepts = new ArrayList<Concept>();
				concepts.add(specConcept);

				// The concept is saved to the registry immediately, independent of the binding,
				// which is not saved here.
				BulkResponse concResponse = blcm.saveConcepts(concepts);
				String conceptKeyId = null;
				Collection concExceptions = concResponse.getExceptions();
				Key concKey = null;

				if (concExceptions == null) {
					System.out.println("WSDL Specification Concept saved");
					Collection keys = concResponse.getCollection();
					// Print out the concept key
					Iterator<Key> keyIter = keys.iterator();
					// Only the first returned key is used, since exactly one concept was saved.
					if (keyIter.hasNext()) {
						concKey = keyIter.next();

						conceptKeyId = concKey.getId();
						System.out.println("Concept key is " + conceptKeyId);
					}
				} else {
					throw new ServiceRegistryException((Exception) concExceptions.iterator().next());
				}

				// Re-read by key so the specification link refers to the concept as stored, with
				// its registry-assigned key.
				specConcept = (Concept) bqm.getRegistryObject(conceptKeyId,
				"Concept");
				SpecificationLink specLink = blcm.createSpecificationLink();
				specLink.setSpecificationObject(specConcept);
				// The binding changes only in memory; it reaches the registry when the caller
				// publishes it, for instance through publishService.
				binding.addSpecificationLink(specLink);
				
			}
			return binding;
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		} finally {
			this.closeJAXRConnection(registryConnection);
		}
				
		
	}

	/**
	 * Add a new Classification Value	 
	 * 
	 * @param classificationScheme
	 * @param classificationValue 
	 * @throws ServiceRegistryException
	 */
	@Override
	public void addValueToClassificationScheme(
			ClassificationScheme classificationScheme, String classificationValue) throws ServiceRegistryException {

		try {
			// Positional insert that relies on the table's column order being scheme id then
			// value; this method does no duplicate check.
			String sql = "INSERT INTO CSCHEME_VALUES VALUES(?, ?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(), classificationValue });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Delete a Classification Scheme with its values and service classifications
	 * 
	 * @param classificationScheme
	 * @throws ServiceRegistryException
	 */
	@Override
	public void deleteClassificationScheme(
			ClassificationScheme classificationScheme)
	throws ServiceRegistryException {
		try{
			QueryRunner runner = new QueryRunner(uddiDataSource);
			// Rows are deleted child tables first, service classifications, then values, then the
			// scheme; each update runs on its own, so a failure part way leaves the earlier
			// deletes in place.
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE CSCHEME_ID=?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });

			sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });

			sql = "DELETE FROM CSCHEME WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		}

	}

	// /////////////////////////////////////////////////////////////////////////////
	// REGISTRY USER INTERFACE METHODS
	// ////////////////////////////////////////////////////////////////////////////
	/**
	 * Creates a new ClassificationScheme
	 * 	 
	 * @param cSchemeName
	 * @param cSchemeDescription
	 * @throws ServiceRegistryException
	 */
	@Override
	public ClassificationScheme newClassificationScheme(String cSchemeName,
			String cSchemeDescription) throws ServiceRegistryException {
		Connection registryConnection = null;
		try{
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
			.getBusinessLifeCycleManager();

			// The key is generated locally with jUDDI's UUID generator; nothing is stored until
			// publishClassificationScheme writes the scheme.
			String cschemeUUID = new DefaultUUIDGen().uuidgen();
			// Created without a lifecycle manager; the registry connection above is used only to
			// build the international strings.
			ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
			cScheme.setKey(new KeyImpl(cschemeUUID));
			// Name and description are set with the US locale.
			cScheme.setName(blcm.createInternationalString(
					Locale.US, cSchemeName));
			cScheme.setDescription(blcm
					.createInternationalString(Locale.US, cSchemeDescription));
			return cScheme;
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}

	}	

	/**
	 * Publish a new ClassificationScheme (save it in UDDI-Client Database) 
	 * 	 
	 * @throws ServiceRegistryException
	 */
	@Override
	public ClassificationScheme publishClassificationScheme(
			ClassificationScheme classificationScheme)
	throws ServiceRegistryException {

		try {
			// Positional insert of id, name and description in that order; a scheme without a name
			// or description fails on getValue and surfaces as a ServiceRegistryException.
			String sql = "INSERT INTO CSCHEME VALUES(?, ?, ?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationScheme.getName().getValue(),
					classificationScheme.getDescription().getValue() });
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
		return classificationScheme;
	}
	/**
	 * Remove the service classifications with the given value and all values
	 * of a ClassificationScheme
	 * 	 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */

	public void removeAllValuesFromClassificationScheme(
			ClassificationScheme classificationScheme, String classificationValue) throws ServiceRegistryException {

		try{
			QueryRunner runner = new QueryRunner(uddiDataSource);
			// The first delete is narrowed to the given value but the second removes every value
			// of the scheme; with values a and b and classificationValue a, services classified as
			// a lose that row, services classified as b keep theirs, and both a and b disappear
			// from CSCHEME_VALUES.
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE CSCHEME_ID=? AND CSCHEME_VALUE=?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(), classificationValue });

			sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =?";
			runner.update(sql, new Object[] { classificationScheme.getKey().getId() });
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		}	


	}
	/**
	 * Delete a single Value from a ClassificationScheme
	 * 	 
	 * @param classificationScheme
	 * @param classificationValue
	 * @throws ServiceRegistryException
	 */

	public void removeValueFromClassificationScheme(
			ClassificationScheme classificationScheme, String classificationValue) throws ServiceRegistryException {
		try{

			// Removes only the value row; SERVICE_CLASSIFICATION rows that use this value are left
			// as they are.
			String sql = "DELETE FROM CSCHEME_VALUES WHERE CSCHEME_ID =? AND CSCHEME_VALUE=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(), classificationValue });
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Get a Classification Scheme by name
	 * 
	 * @param cSchemeName 
	 * @throws ServiceRegistryException
	 */
	@Override
	public ClassificationScheme getClassificationSchemeByName(
			String cSchemeName) throws ServiceRegistryException {
		Connection registryConnection = null;
		try{
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
			.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
			.getBusinessLifeCycleManager();

			// Names are matched exactly; the query does not force uniqueness, so the first row
			// returned wins and no row gives null.
			String sql = "SELECT * FROM CSCHEME WHERE CSCHEME_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List) runner.query(sql, new Object[] { cSchemeName }, new MapListHandler());
			if (mapList.size() > 0) {
				Map m = mapList.get(0);

				ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
				// Rebuilds a detached scheme object from the row, with name and description set
				// without an explicit locale.
				cScheme.setKey(new KeyImpl((String) m.get("CSCHEME_ID")));
				cScheme.setName(blcm
						.createInternationalString((String) m
								.get("CSCHEME_NAME")));
				cScheme.setDescription(blcm
						.createInternationalString((String) m
								.get("CSCHEME_DESCRIPTION")));
				return cScheme;
			} else {
				return null;
			}
		}catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}
	}
	@Override
	public Service getServiceByOrganizationAndServiceName(Organization org1,
			String serviceName) throws ServiceRegistryException{
		Connection registryConnection = null;
		try{
			registryConnection = getJAXRConnection();
			RegistryService registryService = registryConnection
			.getRegistryService();
			registryService.getBusinessLifeCycleManager();
			BusinessQueryManager bqm = registryService.getBusinessQueryManager();
			Collection<String> findQualifiers = new ArrayList<String>();
			// Results are asked for in descending name order.
			findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
			Collection<String> namePatterns = new ArrayList<String>();
			namePatterns.add(serviceName);

			bqm.findOrganizations(findQualifiers,
					namePatterns, null, null, null, null);

			// Searches only within the given organization's key for services matching the name.
			BulkResponse response1 = bqm.findServices(org1.getKey(), findQualifiers,
					namePatterns, null, null);

			Service aService;
			Collection services = response1.getCollection();
			// More than one match is rejected; zero matches makes the next call throw
			// NoSuchElementException, which is wrapped as a ServiceRegistryException.
			if(services.size()>1){
				throw new ServiceRegistryException(" Founded more that one service named [" + serviceName + "] in Organization[" + org1.getName() + "]");
			}
			aService = (Service)services.iterator().next();
			// The caller's organization is attached so later name-based classification calls can
			// read its name from the service.
			aService.setProvidingOrganization(org1);
			return aService;
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		} finally {
			this.closeJAXRConnection(registryConnection);
		}


	}
	
	@Override
	public void classifyServiceByTaxonomy(Service service,
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException {
		Connection registryConnection = null;
		try{
			registryConnection = getJAXRConnection();

			// Column order is scheme id, value, organization name, service name, the same columns
			// the taxonomy and cleanup queries select by; the service must already have a
			// providing organization with a name.
			String sql = "INSERT INTO SERVICE_CLASSIFICATION VALUES(?, ?, ?,?)";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] { classificationScheme.getKey().getId(),
					classificationValue,
					service.getProvidingOrganization().getName().getValue(),
					service.getName().getValue() });
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		} finally {
			this.closeJAXRConnection(registryConnection);
		}
	}

	/**
	 * Delete all classifications of a service
	 * 
	 * @param service
	 * @throws ServiceRegistryException
	 */
	@Override
	public void removeAllClassificationForService(
			Service service) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			// Deletes the service's rows across every scheme, keyed on organization name and
			// service name.
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE SERVICE_UDDI_ORG=? AND SERVICE_UDDI_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] {
					InternationalStringUtils.getValue(service.getProvidingOrganization().getName()),
					InternationalStringUtils.getValue(service.getName()) });

		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}

	}
	/**
	 * Delete all classifications of a service within a Classification Scheme
	 * 
	 * @param cScheme 
	 * @param service 
	 * @throws ServiceRegistryException
	 */
	
	public void removeAllClassificationForServiceByClassification(
			ClassificationScheme cScheme, Service service) throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			registryConnection = getJAXRConnection();
			// Same as removeAllClassificationForService but limited to one scheme's key.
			String sql = "DELETE FROM SERVICE_CLASSIFICATION WHERE SERVICE_UDDI_ORG=? AND SERVICE_UDDI_NAME=? AND CSCHEME_ID=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			runner.update(sql, new Object[] {
					service.getProvidingOrganization().getName().getValue(),
					service.getName().getValue(),
					cScheme.getKey().getId() });

		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}

	}
	/**
	 * Get all Classification Schemes
	 * 
	 * @throws ServiceRegistryException
	 */
	@Override
	public List<ClassificationScheme> getAllClassificationScheme()
	throws ServiceRegistryException {
		Connection registryConnection = null;
		try {
			List<ClassificationScheme> returnedCSchemes = new ArrayList<ClassificationScheme>();
			registryConnection = getJAXRConnection();

			RegistryService registryService = registryConnection
			.getRegistryService();
			BusinessLifeCycleManager blcm = registryService
			.getBusinessLifeCycleManager();

			// Every CSCHEME row becomes a detached scheme object; an empty table gives an empty
			// list.
			String sql = "SELECT * FROM CSCHEME";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List) runner.query(sql, new MapListHandler());

			for (Map m : mapList) {
				ClassificationScheme cScheme = new ClassificationSchemeImpl(null);
				cScheme.setKey(new KeyImpl((String) m.get("CSCHEME_ID")));
				cScheme.setName(blcm
						.createInternationalString((String) m
								.get("CSCHEME_NAME")));
				cScheme.setDescription(blcm
						.createInternationalString((String) m
								.get("CSCHEME_DESCRIPTION")));
				returnedCSchemes.add(cScheme);

			}
			return returnedCSchemes;
		} catch(Exception e){
			throw new ServiceRegistryException(e);
		}finally {
			this.closeJAXRConnection(registryConnection);
		}

	}

	/**
	 * Get the values of a Classification Scheme by name
	 * 
	 * @param classificationSchemeName
	 * @throws ServiceRegistryException
	 */
	@Override
	public List<String> getClassificationSchemeValues(
			String classificationSchemeName) throws ServiceRegistryException {
		try {
			// Joins values to schemes by name; an unknown name gives an empty list, and two
			// schemes sharing a name would return the values of both.
			String sql = "SELECT CV.CSCHEME_VALUE FROM CSCHEME_VALUES CV, CSCHEME C WHERE C.CSCHEME_NAME = ? "
				+ "AND CV.CSCHEME_ID = C.CSCHEME_ID";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			List<Map> mapList = (List) runner.query(sql, new Object[] { classificationSchemeName },
					new MapListHandler());
			List<String> cSchemeValues = new ArrayList<String>();
			for (Map m : mapList) {
				cSchemeValues.add((String) m.get("CSCHEME_VALUE"));
			}

			return cSchemeValues;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

	/**
	 * Get the classifications of a service as "schemeName;value" strings
	 * 
	 * @param org1
	 * @param ser
	 * @throws ServiceRegistryException
	 */
	@Override
	public List<String> getAllClassificationsForService(
			Organization org1, Service ser) throws ServiceRegistryException {
		try {
			String sql = "SELECT CS.CSCHEME_NAME, SC.CSCHEME_VALUE FROM CSCHEME CS, SERVICE_CLASSIFICATION SC WHERE  SC.CSCHEME_ID=CS.CSCHEME_ID AND SC.SERVICE_UDDI_ORG=? AND SC.SERVICE_UDDI_NAME=?";
			QueryRunner runner = new QueryRunner(uddiDataSource);
			// The organization name comes from the org1 argument, not from the service's providing
			// organization.
			List<Map> mapList = (List) runner.query(sql,
					new Object[] { org1.getName().getValue(), ser.getName().getValue() }, new MapListHandler());
			List<String> returns = new ArrayList<String>();
			for (Map m : mapList) {
				// Each entry joins scheme name and value with a semicolon, e.g. "Region;Europe".
				returns.add(m.get("CSCHEME_NAME") + ";" + m.get("CSCHEME_VALUE"));
			}

			return returns;
		} catch (Exception e) {
			throw new ServiceRegistryException(e);
		}
	}

}
