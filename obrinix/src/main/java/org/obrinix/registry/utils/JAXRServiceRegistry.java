/*
 * Wraps a JAXR registry connection to look up, create and publish organizations, services, service
 * bindings and classification schemes. Most operations open their own connection through
 * getJAXRConnection and close it in a finally block, so no connection is held between calls.
 * Objects made by the new* methods exist only in memory until publishOrganization or
 * publishClassificationScheme saves them and stores the registry-assigned key on the same
 * instance. publishService attaches a service to its organization and saves the whole organization
 * again. initRegistry and finalizeRegistry switch the JVM default locale to US and back, and
 * sub-classes supply the taxonomy and deletion operations.
 */
package org.obrinix.registry.utils;

import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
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

import org.freebxml.omar.client.xml.registry.util.JAXRUtility;

public abstract class JAXRServiceRegistry implements IServiceRegistry {

    /**
     * Connection settings, also read by getJAXRConnection for the registry.username and
     * registry.password credentials; stays null after the no-argument constructor until a
     * sub-class sets it.
     */
    protected Properties properties = null;
    /**
     * Factory that getJAXRConnection creates every connection from; null after the no-argument
     * constructor.
     */
    protected ConnectionFactory connectionFactory = null;
    protected DataSource uddiDataSource = null;
    /**
     * Default locale saved by initRegistry so finalizeRegistry can restore it; null until
     * initRegistry runs.
     */
    protected Locale systemDefaultLocale = null;

    /**
     * Constructor without Properties; lets sub-classes initialize themselves
     */
    public JAXRServiceRegistry() throws ServiceRegistryException {
    }

    /**
     * Takes the factory from JAXRUtility and passes it every entry of prop; a JAXRException is
     * printed and rethrown wrapped in ServiceRegistryException.
     */
    public JAXRServiceRegistry(Properties prop) throws ServiceRegistryException {
        try {
            this.properties = prop;
            this.connectionFactory = JAXRUtility.getConnectionFactory();
            connectionFactory.setProperties(properties);
        } catch (JAXRException jxre) {
            System.out.println(jxre);
            throw new ServiceRegistryException(jxre);
        }
    }

    /**
     * getJAXRConnection reads the connectionFactory field directly rather than calling this
     * method.
     */
    protected abstract ConnectionFactory getConnectionFactory() throws ServiceRegistryException;

    /**
     * Returns an open connection carrying a single PasswordAuthentication; the caller owns it and
     * must pass it to closeJAXRConnection. A missing registry.password property makes toCharArray
     * throw a NullPointerException, which is wrapped like any other failure.
     */
    protected Connection getJAXRConnection() throws ServiceRegistryException {
        Connection connection = null;
        try {
            connection = this.connectionFactory.createConnection();
            // Create credentials
            String registryUser = this.properties.getProperty("registry.username");
            String registryPassword = this.properties.getProperty("registry.password");
            PasswordAuthentication pa = new PasswordAuthentication(registryUser, registryPassword.toCharArray());
            Set credentials = new HashSet();
            credentials.add(pa);
            connection.setCredentials(credentials);
            return connection;
        } catch (Exception e) {
            // Closes a connection that was created but failed during credential setup; it is still
            // null if createConnection itself failed, which closeJAXRConnection accepts.
            closeJAXRConnection(connection);
            throw new ServiceRegistryException(e);
        }

    }

    /**
     * Accepts null or already closed connections and only prints close failures, so it can run in
     * a finally block without replacing the exception already thrown.
     */
    protected static void closeJAXRConnection(Connection aJAXRConnection) {
        try {
            if ((aJAXRConnection != null) && (!aJAXRConnection.isClosed())) {
                aJAXRConnection.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Retrieves the Organizations whose name matches the given organizationName pattern
     */
    public Organization[] getOrganizationsByName(String organizationName) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();
            // SORT_BY_NAME_DESC makes the registry return matches by name in descending order, and
            // the array keeps that order. The pattern is passed unchanged, so wildcards such as %
            // are matched by the registry.
            Collection findQualifiers = new ArrayList();
            findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
            Collection namePatterns = new ArrayList();
            namePatterns.add(organizationName);

            // The four nulls mean no classification, specification, external identifier or
            // external link criteria; only the name pattern filters.
            BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null, null, null);
            Collection orgs = response.getCollection();
            System.out.println(" Orgs.size[" + orgs.size() + "]");
            // Sized from the result collection, so no match gives a zero-length array rather than
            // null.
            Organization[] ret = new Organization[orgs.size()];
            int i = 0;
            for (Iterator it = orgs.iterator(); it.hasNext();) {
                ret[i++] = (Organization) it.next();
            }
            return ret;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }

    }

    /**
     * Runs the same query as getOrganizationsByName but expects one match: one is returned, none
     * gives null, more than one throws.
     */
    public Organization getOrganizationByName(String organizationName) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();
            Collection findQualifiers = new ArrayList();
            findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
            Collection namePatterns = new ArrayList();
            namePatterns.add(organizationName);

            BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null, null, null);
            Collection orgs = response.getCollection();
            System.out.println(" Orgs.size[" + orgs.size() + "]");
            if (orgs.size() > 1) {
                // Thrown inside the try, so the catch below wraps it again and callers see this
                // exception as the cause.
                throw new ServiceRegistryException("Found more than one result for this organization name");
            } else if (orgs.size() == 1) {
                return (Organization) orgs.toArray()[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }

    }

    public abstract void deleteOrganization(Organization organization) throws ServiceRegistryException;

    public abstract void deleteService(Organization organization, Service service) throws ServiceRegistryException;

    public abstract List<Service> getServicesClassifiedByTaxonomy(String taxonomyName, String taxonomyValue) throws ServiceRegistryException;

    /**
     * Only the key of aOrganization is used; the organization is fetched again, so the result
     * reflects what the registry holds, not services added to the passed object but not yet
     * published. An organization without a key fails with a wrapped NullPointerException.
     */
    public List<Service> getServicesForOrganizations(Organization aOrganization) throws ServiceRegistryException {
        Connection registryConnection = null;

        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();
            // Reload the organization from the registry by its key
            Organization org1 = (Organization) bqm.getRegistryObject(aOrganization.getKey().getId(), "Organization");
            // Copies into a new list so callers get a List rather than the registry's raw
            // collection.
            List<Service> servicesList = new ArrayList();
            Collection services = org1.getServices();
            Iterator svcIter = services.iterator();
            while (svcIter.hasNext()) {
                Service svc = (Service) svcIter.next();
                servicesList.add(svc);
            }
            return servicesList;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * Saves the organization together with any services and bindings attached to it. Errors
     * reported inside the BulkResponse give null instead of an exception, so callers must check
     * the result; on success the passed instance gets its key and is returned.
     */
    public Organization publishOrganization(Organization aOrganization) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            Collection orgs = new ArrayList();
            orgs.add(aOrganization);

            BulkResponse bulkResponse = blcm.saveOrganizations(orgs);
            if (bulkResponse.getExceptions() != null) {
                return null;
            }
            Collection responses = bulkResponse.getCollection();
            // Only one organization was saved, so the first key in the response is taken as its
            // key.
            Key organizationKey = (Key) responses.iterator().next();
            aOrganization.setKey(organizationKey);
            return aOrganization;

        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * Bindings are added to the service, the service is linked to the organization and added to
     * it, and then the whole organization is saved through publishOrganization, which opens its
     * own connection.
     */
    public Service publishService(Organization aOrganization, Service aService, List<ServiceBinding> aServiceBindings) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            Collection services = new ArrayList();
            if (aServiceBindings != null) {
                aService.addServiceBindings(aServiceBindings);
            }
            aService.setProvidingOrganization(aOrganization);
            services.add(aService);
            aOrganization.addServices(services);
            // Turns publishOrganization's null into an exception; the catch below wraps it again.
            if (publishOrganization(aOrganization) == null) {
                throw new ServiceRegistryException("Organization not published");
            }
            return aService;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * A null wsdlLocation leaves the binding unchanged. Otherwise a WSDL concept is saved to the
     * registry and linked to the binding through a SpecificationLink, while the binding itself is
     * changed only in memory and is saved when its service's organization is published.
     */
    public ServiceBinding setWsdlLocation(String serviceName, ServiceBinding binding, String wsdlLocation) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();

            if (wsdlLocation != null) {
                // No parent concept and an empty value; the name is, for example, "Concept for
                // service Foo" when serviceName is "Foo".
                Concept specConcept = blcm.createConcept(null, blcm.createInternationalString("Concept for service " + serviceName), "");
                InternationalString s = blcm.createInternationalString("Concept for service " + serviceName);
                specConcept.setDescription(s);
                // Points the concept at the WSDL document, named for example "FooWSDL".
                ExternalLink wsdlLink = blcm.createExternalLink(wsdlLocation, serviceName + "WSDL");
                specConcept.addExternalLink(wsdlLink);
                String schemeName = "uddi-org:types";
                // The wsdlSpec value in the uddi-org:types taxonomy is the UDDI convention for
                // marking a concept as a WSDL specification.
                ClassificationScheme uddiOrgTypes = bqm.findClassificationSchemeByName(null, schemeName);
                Classification wsdlSpecClassification = blcm.createClassification(uddiOrgTypes, "wsdlSpec", "wsdlSpec");
                specConcept.addClassification(wsdlSpecClassification);
                Collection<Concept> concepts = new ArrayList<Concept>();
                concepts.add(specConcept);
                BulkResponse concResponse = blcm.saveConcepts(concepts);
                // Stays null if the save response carries no key.
                String conceptKeyId = null;
                //Get registry generated ID for saved Concept
                Collection concExceptions = concResponse.getExceptions();
                Key concKey = null;
                if (concExceptions == null) {
                    System.out.println("WSDL Specification Concept saved");
                    Collection keys = concResponse.getCollection();
                    Iterator<Key> keyIter = keys.iterator();
                    if (keyIter.hasNext()) {
                        concKey = keyIter.next();
                        conceptKeyId = concKey.getId();
                        System.out.println("Concept key is " + conceptKeyId);
                    }
                } else {
                    // Only the first reported exception is kept; the catch below wraps it again.
                    throw new ServiceRegistryException((Exception) concExceptions.iterator().next());
                }
                // Reload the saved concept from the registry
                specConcept = (Concept) bqm.getRegistryObject(conceptKeyId, "Concept");
                SpecificationLink specLink = blcm.createSpecificationLink();
                specLink.setSpecificationObject(specConcept);
                binding.addSpecificationLink(specLink);

            }
            return binding;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * The connection is needed only to reach the lifecycle manager's factory methods; the
     * organization returned is not saved and must go through publishOrganization. Name and
     * description are US-locale strings.
     */
    public Organization newOrganization(String organizationName, String organizationDescription) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager lifeCycleManager = registryService.getBusinessLifeCycleManager();
            InternationalString iOrganizationName = lifeCycleManager.createInternationalString(Locale.US, organizationName);
            Organization organization = lifeCycleManager.createOrganization(iOrganizationName);
            InternationalString iOrganizationDescription = lifeCycleManager.createInternationalString(Locale.US, organizationDescription);
            organization.setDescription(iOrganizationDescription);
            return organization;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * Like newOrganization, the service returned is unsaved and has no providing organization
     * until publishService sets one.
     */
    public Service newService(String serviceName, String serviceDescription) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            InternationalString iServiceName = blcm.createInternationalString(Locale.US, serviceName);
            Service service = blcm.createService(iServiceName);
            InternationalString iServiceDescription = blcm.createInternationalString(Locale.US, serviceDescription);
            service.setDescription(iServiceDescription);
            return service;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    /**
     * Builds an unsaved binding described as "Binding For " plus serviceName, for example "Binding
     * For Foo".
     */
    public ServiceBinding newServiceBinding(String serviceName, String serviceBindingLocation) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            ServiceBinding binding = blcm.createServiceBinding();
            InternationalString iServiceBindingDescription = blcm.createInternationalString(Locale.US, "Binding For " + serviceName);
            binding.setDescription(iServiceBindingDescription);
            // Turns off the JAXR check of the access URI, so the location is accepted even when it
            // cannot be reached.
            binding.setValidateURI(false);
            binding.setAccessURI(serviceBindingLocation);
            return binding;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    public abstract void addValueToClassificationScheme(ClassificationScheme classificationScheme, String value) throws ServiceRegistryException;

    public abstract void deleteClassificationScheme(ClassificationScheme classificationScheme) throws ServiceRegistryException;

    public abstract ClassificationScheme newClassificationScheme(String name, String description) throws ServiceRegistryException;

    /**
     * Follows the same pattern as publishOrganization: errors in the BulkResponse give null, and
     * on success the first returned key is set on the passed scheme, which is then returned.
     */
    public ClassificationScheme publishClassificationScheme(ClassificationScheme classificationScheme) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            Collection classifications = new ArrayList();
            classifications.add(classificationScheme);

            BulkResponse bulkResponse = blcm.saveClassificationSchemes(classifications);
            if (bulkResponse.getExceptions() != null) {
                return null;
            }
            Collection responses = bulkResponse.getCollection();
            Key classificationKey = (Key) responses.iterator().next();
            classificationScheme.setKey(classificationKey);
            return classificationScheme;

        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    public abstract ClassificationScheme getClassificationSchemeByName(String classificationSchemeName) throws ServiceRegistryException;

    /**
     * The organization is matched by getOrganizationByName, so several matching organizations, or
     * none, make this throw.
     */
    public Service getServiceByOrganizationNameAndServiceName(String organizationName, String aServiceName) throws ServiceRegistryException {
        Organization org1 = getOrganizationByName(organizationName);
        // getOrganizationByName returns null when nothing matches, and that case is turned into an
        // error here.
        if (org1 == null) {
            throw new ServiceRegistryException("No organization named [" + organizationName + "]");
        }
        return getServiceByOrganizationAndServiceName(org1, aServiceName);
    }

    /**
     * Searches only services under org1's key whose name matches aServiceName. One match is
     * returned, none gives null, and several throw an exception that the catch below wraps again.
     * org1 must have a key.
     */
    public Service getServiceByOrganizationAndServiceName(Organization org1, String aServiceName) throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessLifeCycleManager blcm = registryService.getBusinessLifeCycleManager();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();
            Collection findQualifiers = new ArrayList();
            findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
            Collection namePatterns = new ArrayList();
            namePatterns.add(aServiceName);
            // The null arguments mean no find qualifiers, classifications or specifications are
            // passed to the registry.
            BulkResponse response = bqm.findServices(org1.getKey(), null, namePatterns, null, null);
            Collection services = response.getCollection();

            if (services.size() > 1) {
                throw new ServiceRegistryException(" Founded more that one service named [" + aServiceName + "] in Organization[" + org1.getName() + "]");
            } else if (services.isEmpty()) {
                return null;
            } else {
                return (Service) services.iterator().next();
            }
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    public abstract void classifyServiceByTaxonomy(Service aService, ClassificationScheme aCS, String classificationName) throws ServiceRegistryException;

    /**
     * Opens no connection and changes only the in-memory service; the removal reaches the registry
     * only when the service's organization is saved again.
     */
    public void removeAllClassificationForService(Service aService) throws ServiceRegistryException {
        try {

            aService.removeClassifications(aService.getClassifications());


        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        }
    }

    public abstract List<ClassificationScheme> getAllClassificationScheme() throws ServiceRegistryException;

    public List<Organization> getAllOrganizations() throws ServiceRegistryException {
        Connection registryConnection = null;
        try {
            registryConnection = getJAXRConnection();
            RegistryService registryService = registryConnection.getRegistryService();
            BusinessQueryManager bqm = registryService.getBusinessQueryManager();
            Collection findQualifiers = new ArrayList();
            findQualifiers.add(FindQualifier.SORT_BY_NAME_DESC);
            Collection namePatterns = new ArrayList();
            // In JAXR name patterns % matches any sequence of characters, so this pattern matches
            // every organization name.
            namePatterns.add("%"); // We need all organizations!
            BulkResponse response = bqm.findOrganizations(findQualifiers, namePatterns, null, null, null, null);
            Collection<Organization> orgs = response.getCollection();
            List<Organization> result = new ArrayList<Organization>();

            // Copies the matches into a typed list in the order the registry returned them,
            // descending by name.
            for (Organization org1 : orgs) {
                result.add(org1);
            }
            return result;
        } catch (Exception e) {
            throw new ServiceRegistryException(e);
        } finally {
            closeJAXRConnection(registryConnection);
        }
    }

    public abstract List<String> getClassificationSchemeValues(String classificationSchemeName) throws ServiceRegistryException;

    public abstract List<String> getAllClassificationsForService(Organization aOrganization, Service aService) throws ServiceRegistryException;

    /**
     * Restores the default locale saved by initRegistry
     */
    public void finalizeRegistry() {
        // Needs a prior initRegistry call; otherwise the saved locale is null and
        // Locale.setDefault throws a NullPointerException.
        Locale.setDefault(this.systemDefaultLocale);
    }

    /**
     * Changes the default locale for the whole JVM, not just this object. Calling it twice without
     * finalizeRegistry in between saves US as the locale to restore.
     */
    public void initRegistry() {
        this.systemDefaultLocale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }
}
