/*
 * Declares the operations of a service registry client over JAXR infomodel types. It covers
 * creating organizations, services, bindings and classification schemes, finding them by name,
 * publishing and deleting them, managing scheme values, and classifying and finding services by
 * taxonomy. Every operation reports failure as ServiceRegistryException, except initRegistry and
 * finalizeRegistry, which declare no exception.
 */
package org.obrinix.registry.utils;

import java.util.List;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

public interface IServiceRegistry {

	public javax.xml.registry.infomodel.Organization newOrganization(
			String localizedName, String localizedDescription)
			throws ServiceRegistryException;

	public javax.xml.registry.infomodel.Service newService(String localizedName,
			String localizedDescription) throws ServiceRegistryException;

	public javax.xml.registry.infomodel.ServiceBinding newServiceBinding(
			String accessURL, String localizedDescription)
			throws ServiceRegistryException;

	/**
	 * The ebXML implementation returns the new scheme without saving it.
	 */
	public ClassificationScheme newClassificationScheme(String scheme,
			String localizedDescription) throws ServiceRegistryException;

	public javax.xml.registry.infomodel.Organization[] getOrganizationsByName(
			String organizationName) throws ServiceRegistryException;

	public javax.xml.registry.infomodel.Organization getOrganizationByName(
			String organizationName) throws ServiceRegistryException;

	public javax.xml.registry.infomodel.Service getServiceByOrganizationAndServiceName(
			javax.xml.registry.infomodel.Organization organization,
			String serviceName) throws ServiceRegistryException;

	public javax.xml.registry.infomodel.Service getServiceByOrganizationNameAndServiceName(
			String organizationName, String serviceName)
			throws ServiceRegistryException;

	/**
	 * In the ebXML implementation, the result is null when no scheme matches and the first match
	 * when several do.
	 */
	public ClassificationScheme getClassificationSchemeByName(String scheme)
			throws ServiceRegistryException;

	/**
	 * The ebXML publishService and deleteService treat a null result from this method as a failure
	 * and throw.
	 */
	public javax.xml.registry.infomodel.Organization publishOrganization(
			javax.xml.registry.infomodel.Organization organization)
			throws ServiceRegistryException;

	public void deleteOrganization(
			javax.xml.registry.infomodel.Organization organization)
			throws ServiceRegistryException;

	// pubblica il servizio, aggiorna l'organizzione (i servizi dell'
	// organizzazione)
	public javax.xml.registry.infomodel.Service publishService(
			javax.xml.registry.infomodel.Organization organization,
			javax.xml.registry.infomodel.Service service,
			List<javax.xml.registry.infomodel.ServiceBinding> bindings)
			throws ServiceRegistryException;

	// elimina il servizio e aggiorna l'organizzazione (in una sola chiamata).
	public void deleteService(
			javax.xml.registry.infomodel.Organization organization,
			javax.xml.registry.infomodel.Service service)
			throws ServiceRegistryException;

	public ServiceBinding setWsdlLocation(String serviceName,
			ServiceBinding accessUri, String wsdlLocation)
			throws ServiceRegistryException;

	public javax.xml.registry.infomodel.ClassificationScheme publishClassificationScheme(
			javax.xml.registry.infomodel.ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	public void deleteClassificationScheme(
			javax.xml.registry.infomodel.ClassificationScheme classificationScheme)
			throws ServiceRegistryException;

	/**
	 * In the ebXML implementation, a value equal to an existing child concept name, ignoring case,
	 * is not added again.
	 */
	public void addValueToClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	public void removeValueFromClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	public void removeAllValuesFromClassificationScheme(
			ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	public List<javax.xml.registry.infomodel.Service> getServicesForOrganizations(
			javax.xml.registry.infomodel.Organization organization)
			throws ServiceRegistryException;

	/**
	 * The ebXML implementation matches the scheme by exact name and the value by concept code. It
	 * returns the services sorted by name in ascending order, and throws when no concept matches.
	 */
	public List<javax.xml.registry.infomodel.Service> getServicesClassifiedByTaxonomy(
			String classificationSchemeName, String classificationValue)
			throws ServiceRegistryException;

	/**
	 * The ebXML implementation finds the concept by code and keeps the one whose scheme key equals
	 * the given scheme's key. It then adds the classification to the service and saves the
	 * service, and it throws when no such concept exists.
	 */
	public void classifyServiceByTaxonomy(
			javax.xml.registry.infomodel.Service service,
			javax.xml.registry.infomodel.ClassificationScheme classificationScheme,
			String classificationValue) throws ServiceRegistryException;

	public void removeAllClassificationForService(
			javax.xml.registry.infomodel.Service service)
			throws ServiceRegistryException;

	public void removeAllClassificationForServiceByClassification(
			javax.xml.registry.infomodel.ClassificationScheme classificationScheme,
			javax.xml.registry.infomodel.Service service)
			throws ServiceRegistryException;

	public List<javax.xml.registry.infomodel.Organization> getAllOrganizations()
			throws ServiceRegistryException;

	public List<javax.xml.registry.infomodel.ClassificationScheme> getAllClassificationScheme()
			throws ServiceRegistryException;

	/**
	 * Each string is the value of one child concept of the named scheme.
	 */
	public List<String> getClassificationSchemeValues(
			String classificationSchemeName) throws ServiceRegistryException;

	/**
	 * In the ebXML implementation, each entry has the form schemeName;classificationName and is
	 * read from the service object alone.
	 */
	public List<String> getAllClassificationsForService(
			javax.xml.registry.infomodel.Organization organization,
			javax.xml.registry.infomodel.Service service)
			throws ServiceRegistryException;

	public void initRegistry();

	public void finalizeRegistry();

}
