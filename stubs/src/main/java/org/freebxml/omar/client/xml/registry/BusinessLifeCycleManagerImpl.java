/*
 * Stand-in for the freebXML Registry client, which no package registry serves: saves and deletes
 * registry objects in the registry store. Scout's life cycle manager lends its create* methods.
 */
package org.freebxml.omar.client.xml.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

import org.apache.ws.scout.registry.BulkResponseImpl;
import org.freebxml.omar.client.xml.registry.RegistryStore.Entry;

/**
 * Unlike the freebXML client, which sends save and delete requests to an ebXML registry server,
 * this class writes straight to a local RegistryStore. Each call reads the whole map, changes it
 * and writes it back.
 */
public class BusinessLifeCycleManagerImpl extends org.apache.ws.scout.registry.BusinessLifeCycleManagerImpl {
	private final RegistryStore store;

	public BusinessLifeCycleManagerImpl(RegistryService registryService, RegistryStore store) {
		super(registryService);
		this.store = store;
	}

	/**
	 * The classification takes its scheme and its name from the concept.
	 */
	public Classification createClassification(Concept concept) throws JAXRException {
		Classification classification = super.createClassification(concept);
		classification.setClassificationScheme(concept.getClassificationScheme());
		classification.setName(concept.getName());
		return classification;
	}

	/**
	 * Saves each organization with its services; services it no longer holds leave the registry.
	 */
	public BulkResponse saveOrganizations(Collection organizations) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Key> keys = new ArrayList<Key>();
		for (Object o : organizations) {
			Organization organization = (Organization) o;
			String key = keyOf(organization);
			put(entries, organization, ORGANIZATION, null, null);
			List<String> services = new ArrayList<String>();
			for (Object service : organization.getServices()) {
				services.add(putService(entries, (Service) service, key));
			}
			for (String child : children(entries, key)) {
				if (!services.contains(child)) remove(entries, child);
			}
			keys.add(organization.getKey());
		}
		store.write(entries);
		return response(keys);
	}

	public BulkResponse saveServices(Collection services) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Key> keys = new ArrayList<Key>();
		for (Object o : services) {
			Service service = (Service) o;
			Organization organization = service.getProvidingOrganization();
			String parent = organization != null && organization.getKey() != null ? organization.getKey().getId()
					: service.getKey() != null && entries.containsKey(service.getKey().getId())
							? entries.get(service.getKey().getId()).parent : null;
			putService(entries, service, parent);
			keys.add(service.getKey());
		}
		store.write(entries);
		return response(keys);
	}

	/**
	 * Each concept is saved under its classification scheme, which also takes it as a child.
	 */
	public BulkResponse saveConcepts(Collection concepts) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Key> keys = new ArrayList<Key>();
		for (Object o : concepts) {
			Concept concept = (Concept) o;
			keyOf(concept);
			ClassificationScheme scheme = concept.getClassificationScheme();
			put(entries, concept, CONCEPT, scheme == null ? null : keyOf(scheme), concept.getValue());
			if (scheme != null && !scheme.getChildrenConcepts().contains(concept)) scheme.addChildConcept(concept);
			keys.add(concept.getKey());
		}
		store.write(entries);
		return response(keys);
	}

	public BulkResponse saveClassificationSchemes(Collection schemes) throws JAXRException {
		Map<String, Entry> entries = store.read();
		List<Key> keys = new ArrayList<Key>();
		for (Object o : schemes) {
			ClassificationScheme scheme = (ClassificationScheme) o;
			keyOf(scheme);
			put(entries, scheme, CLASSIFICATION_SCHEME, null, null);
			keys.add(scheme.getKey());
		}
		store.write(entries);
		return response(keys);
	}

	/**
	 * Deletes the objects with the given keys and what they hold: an organization's services, a
	 * service's bindings, a scheme's concepts.
	 */
	public BulkResponse deleteObjects(Collection keys) throws JAXRException {
		Map<String, Entry> entries = store.read();
		for (Object key : keys) {
			remove(entries, ((Key) key).getId());
		}
		store.write(entries);
		return response(keys);
	}

	private String putService(Map<String, Entry> entries, Service service, String organizationKey) throws JAXRException {
		String key = keyOf(service);
		Entry entry = put(entries, service, SERVICE, organizationKey, null);
		for (Object classification : service.getClassifications()) {
			Concept concept = ((Classification) classification).getConcept();
			if (concept != null) entry.refs.add(concept.getKey().getId());
		}
		for (String binding : children(entries, key)) {
			entries.remove(binding);
		}
		for (Object o : service.getServiceBindings()) {
			ServiceBinding binding = (ServiceBinding) o;
			keyOf(binding);
			put(entries, binding, SERVICE_BINDING, key, binding.getAccessURI());
		}
		return key;
	}

	private String keyOf(RegistryObject object) throws JAXRException {
		if (object.getKey() == null) {
			object.setKey(createKey("urn:uuid:" + UUID.randomUUID()));
		}
		return object.getKey().getId();
	}

	private static Entry put(Map<String, Entry> entries, RegistryObject object, String type, String parent, String value)
			throws JAXRException {
		Entry entry = new Entry(type);
		entry.name = text(object.getName());
		entry.description = text(object.getDescription());
		entry.parent = parent;
		entry.value = value;
		entries.put(object.getKey().getId(), entry);
		return entry;
	}

	private static String text(InternationalString string) throws JAXRException {
		return string == null ? null : string.getValue();
	}

	static List<String> children(Map<String, Entry> entries, String parent) {
		List<String> children = new ArrayList<String>();
		for (Map.Entry<String, Entry> entry : entries.entrySet()) {
			if (parent.equals(entry.getValue().parent)) children.add(entry.getKey());
		}
		return children;
	}

	private static void remove(Map<String, Entry> entries, String key) {
		for (String child : children(entries, key)) {
			remove(entries, child);
		}
		entries.remove(key);
	}

	static BulkResponse response(Collection<?> collection) throws JAXRException {
		BulkResponseImpl response = new BulkResponseImpl();
		response.setCollection(collection);
		return response;
	}
}
