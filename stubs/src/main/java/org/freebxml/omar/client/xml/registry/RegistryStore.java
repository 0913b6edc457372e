/*
 * Stand-in for the freebXML Registry client, which no package registry serves: the registry's
 * content, kept in a file in the temp directory named from the queryManagerURL, so that separate
 * runs against the same URL share it.
 */
package org.freebxml.omar.client.xml.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.registry.JAXRException;

public class RegistryStore {
	/**
	 * One stored object. parent is the organization of a service, the service of a binding and the
	 * scheme of a concept; value is a concept's code or a binding's access URI; refs are the
	 * concept keys that classify a service.
	 */
	public static class Entry implements Serializable {
		private static final long serialVersionUID = 1L;
		public String type;
		public String name;
		public String description;
		public String parent;
		public String value;
		public List<String> refs = new ArrayList<String>();

		public Entry(String type) {
			this.type = type;
		}
	}

	private final File file;

	public RegistryStore(String queryManagerURL) {
		file = new File(System.getProperty("java.io.tmpdir"),
				"ebxml-registry-" + queryManagerURL.replaceAll("[^A-Za-z0-9.-]", "_") + ".ser");
	}

	@SuppressWarnings("unchecked")
	public Map<String, Entry> read() throws JAXRException {
		if (!file.exists()) {
			return new LinkedHashMap<String, Entry>();
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (Map<String, Entry>) in.readObject();
		} catch (Exception e) {
			throw new JAXRException("Cannot read the registry content from " + file, e);
		}
	}

	public void write(Map<String, Entry> entries) throws JAXRException {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(entries);
		} catch (Exception e) {
			throw new JAXRException("Cannot write the registry content to " + file, e);
		}
	}
}
