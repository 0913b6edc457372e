/*
 * Stand-in for the freebXML Registry client, which no package registry serves: answers the
 * business queries and the SQL concept query from the registry store, as Scout's infomodel
 * objects.
 */
package org.freebxml.omar.client.xml.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.DeclarativeQueryManager;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.InvalidRequestException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.Query;
import javax.xml.registry.UnsupportedCapabilityException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.apache.ws.scout.registry.BusinessQueryManagerImpl;
import org.apache.ws.scout.registry.infomodel.ConceptImpl;
import org.apache.ws.scout.registry.infomodel.OrganizationImpl;
import org.apache.ws.scout.registry.infomodel.ServiceBindingImpl;
import org.apache.ws.scout.registry.infomodel.ServiceImpl;
import org.freebxml.omar.client.xml.registry.RegistryStore.Entry;
import org.freebxml.omar.client.xml.registry.infomodel.ClassificationSchemeImpl;

public class DeclarativeQueryManagerImpl extends BusinessQueryManagerImpl implements DeclarativeQueryManager {
	private static final Pattern CONCEPT_BY_CODE = Pattern
			.compile("(?i)select\\s+c\\.\\*\\s+from\\s+Concept\\s+c\\s+where\\s+c\\.code\\s*=\\s*'((?:[^']|'')*)'\\s*");

	private final RegistryServiceImpl registryService;
	private final RegistryStore store;

	public DeclarativeQueryManagerImpl(RegistryServiceImpl registryService, RegistryStore store) {
		super(registryService);
		this.registryService = registryService;
		this.store = store;
	}

	public Query createQuery(int queryType, final String queryString) throws JAXRException {
		if (queryType != Query.QUERY_TYPE_SQL) {
			throw new UnsupportedCapabilityException("Only SQL queries are supported");
		}
		return new Query() {
			public int getType() {
				return QUERY_TYPE_SQL;
			}

			public String toString() {
				return queryString;
			}
		};
	}

	/**
	 * Runs "select c.* from Concept c where c.code='...'", with quotes doubled inside the literal.
	 */
	public BulkResponse executeQuery(Query query) throws JAXRException {
		// Only this one concept-by-code statement is answered, matched whole and without regard to
		// case; any other SQL, which an ebXML registry would run on its server, throws
		// InvalidRequestException here.
		Matcher matcher = CONCEPT_BY_CODE.matcher(query.toString());
		if (!matcher.matches()) {
			throw new InvalidRequestException("Unsupported query: " + query);
		}
		String code = matcher.group(1).replace("''", "'");
		Map<String, Entry> entries = store.read();
		List<Concept> concepts = new ArrayList<Concept>();
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			if (entry.getValue().type.equals(LifeCycleManager.CONCEPT) && code.equals(entry.getValue().value))
				concepts.add(toConcept(entry.getKey(), entries));
		}
		return BusinessLifeCycleManagerImpl.response(concepts);
	}

	/**
	 * Only the name patterns and the two sort qualifiers take effect; the classifications,
	 * specifications, external identifiers and external links that JAXR treats as search criteria
	 * are ignored here.
	 */
	public BulkResponse findOrganizations(Collection findQualifiers, Collection namePatterns, Collection classifications,
			Collection specifications, Collection externalIdentifiers, Collection externalLinks) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Organization> organizations = new ArrayList<Organization>();
		for (String key : find(entries, LifeCycleManager.ORGANIZATION, null, findQualifiers, namePatterns)) {
			organizations.add(toOrganization(key, entries));
		}
		return BusinessLifeCycleManagerImpl.response(organizations);
	}

	/**
	 * A service matches when it is classified by every given classification's concept.
	 */
	public BulkResponse findServices(Key organizationKey, Collection findQualifiers, Collection namePatterns,
			Collection classifications, Collection specifications) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Service> services = new ArrayList<Service>();
		// The specifications argument is ignored here, although JAXR treats it as a search
		// criterion.
		for (String key : find(entries, LifeCycleManager.SERVICE, organizationKey == null ? null : organizationKey.getId(),
				findQualifiers, namePatterns)) {
			boolean classified = true;
			for (Object classification : classifications == null ? new ArrayList() : classifications) {
				classified &= entries.get(key).refs.contains(((Classification) classification).getConcept().getKey().getId());
			}
			if (classified) services.add(toService(key, entries));
		}
		return BusinessLifeCycleManagerImpl.response(services);
	}

	/**
	 * The classifications and external links are ignored here; only the name patterns and sorting
	 * apply.
	 */
	public BulkResponse findClassificationSchemes(Collection findQualifiers, Collection namePatterns,
			Collection classifications, Collection externalLinks) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<ClassificationScheme> schemes = new ArrayList<ClassificationScheme>();
		for (String key : find(entries, LifeCycleManager.CLASSIFICATION_SCHEME, null, findQualifiers, namePatterns)) {
			schemes.add(toScheme(key, entries));
		}
		return BusinessLifeCycleManagerImpl.response(schemes);
	}

	/**
	 * Null when no object of that type has the key.
	 */
	public RegistryObject getRegistryObject(String id, String objectType) throws JAXRException {
		Map<String, Entry> entries = store.read();
		Entry entry = entries.get(id);
		// Only organizations, services, schemes and concepts are rebuilt here, and the type is
		// compared without regard to case; any other stored type throws
		// UnsupportedCapabilityException.
		if (entry == null || !entry.type.equalsIgnoreCase(objectType)) return null;
		if (entry.type.equals(LifeCycleManager.ORGANIZATION)) return toOrganization(id, entries);
		if (entry.type.equals(LifeCycleManager.SERVICE)) return toService(id, entries);
		if (entry.type.equals(LifeCycleManager.CLASSIFICATION_SCHEME)) return toScheme(id, entries);
		if (entry.type.equals(LifeCycleManager.CONCEPT)) return toConcept(id, entries);
		throw new UnsupportedCapabilityException("Objects of type " + objectType + " are not looked up by key");
	}

	/**
	 * Keys of the objects of the type under the parent (any parent when null) whose name matches
	 * one of the patterns, where % stands for any run of characters and _ for one; sorted by name
	 * when a qualifier asks for it.
	 */
	private static List<String> find(final Map<String, Entry> entries, String type, String parent,
			Collection findQualifiers, Collection namePatterns) {
		List<String> keys = new ArrayList<String>();
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			Entry e = entry.getValue();
			if (e.type.equals(type) && (parent == null || parent.equals(e.parent)) && matches(e.name, namePatterns))
				keys.add(entry.getKey());
		}
		// Qualifiers other than the two name sorts, such as EXACT_NAME_MATCH or
		// CASE_SENSITIVE_MATCH, have no effect here, and matches() always compares the whole name
		// without regard to case, unlike JAXR, where these qualifiers change how names match.
		Comparator<String> byName = Comparator.comparing(key -> String.valueOf(entries.get(key).name));
		if (findQualifiers != null && findQualifiers.contains(FindQualifier.SORT_BY_NAME_ASC)) keys.sort(byName);
		if (findQualifiers != null && findQualifiers.contains(FindQualifier.SORT_BY_NAME_DESC)) keys.sort(byName.reversed());
		return keys;
	}

	private static boolean matches(String name, Collection namePatterns) {
		if (namePatterns == null || namePatterns.isEmpty()) return true;
		for (Object namePattern : namePatterns) {
			StringBuilder regex = new StringBuilder();
			for (char c : String.valueOf(namePattern).toCharArray()) {
				regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
			}
			if (name != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(name).matches())
				return true;
		}
		return false;
	}

	private LifeCycleManager lifeCycleManager() throws JAXRException {
		return registryService.getBusinessLifeCycleManager();
	}

	private void describe(RegistryObject object, String key, Entry entry) throws JAXRException {
		LifeCycleManager lcm = lifeCycleManager();
		object.setKey(lcm.createKey(key));
		object.setName(lcm.createInternationalString(entry.name));
		object.setDescription(lcm.createInternationalString(entry.description));
	}

	private Organization toOrganization(String key, Map<String, Entry> entries) throws JAXRException {
		Organization organization = new OrganizationImpl(lifeCycleManager());
		describe(organization, key, entries.get(key));
		for (String child : BusinessLifeCycleManagerImpl.children(entries, key)) {
			organization.addService(newService(child, entries));
		}
		return organization;
	}

	/**
	 * The service is taken from its organization, which it names as its providing organization.
	 */
	private Service toService(String key, Map<String, Entry> entries) throws JAXRException {
		String parent = entries.get(key).parent;
		if (parent == null || !entries.containsKey(parent)) return newService(key, entries);
		for (Object service : toOrganization(parent, entries).getServices()) {
			if (((Service) service).getKey().getId().equals(key)) return (Service) service;
		}
		return null;
	}

	private Service newService(String key, Map<String, Entry> entries) throws JAXRException {
		Service service = new ServiceImpl(lifeCycleManager());
		Entry entry = entries.get(key);
		describe(service, key, entry);
		for (String child : BusinessLifeCycleManagerImpl.children(entries, key)) {
			ServiceBinding binding = new ServiceBindingImpl(lifeCycleManager());
			describe(binding, child, entries.get(child));
			binding.setValidateURI(false);
			binding.setAccessURI(entries.get(child).value);
			service.addServiceBinding(binding);
		}
		for (String concept : entry.refs) {
			if (entries.containsKey(concept))
				service.addClassification(lifeCycleManager().createClassification(toConcept(concept, entries)));
		}
		return service;
	}

	private ClassificationScheme toScheme(String key, Map<String, Entry> entries) throws JAXRException {
		ClassificationScheme scheme = new ClassificationSchemeImpl(lifeCycleManager());
		describe(scheme, key, entries.get(key));
		for (String child : BusinessLifeCycleManagerImpl.children(entries, key)) {
			ConceptImpl concept = new ConceptImpl(lifeCycleManager());
			describe(concept, child, entries.get(child));
			concept.setValue(entries.get(child).value);
			concept.setClassificationScheme(scheme);
			concept.setParent(scheme);
			scheme.addChildConcept(concept);
		}
		return scheme;
	}

	/**
	 * The concept is taken from its scheme, so it knows the scheme and its sibling concepts.
	 */
	private Concept toConcept(String key, Map<String, Entry> entries) throws JAXRException {
		for (Object concept : toScheme(entries.get(key).parent, entries).getChildrenConcepts()) {
			if (((Concept) concept).getKey().getId().equals(key)) return (Concept) concept;
		}
		return null;
	}
}
