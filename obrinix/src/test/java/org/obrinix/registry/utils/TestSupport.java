/*
 * Shared test helpers: a one-time rebuild of the Derby registry database, capture of what a runner
 * prints, and shortcuts that publish a service with one binding, or a taxonomy with its values,
 * through an IServiceRegistry.
 */
package org.obrinix.registry.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.Service;

import org.obrinix.registry.utils.test.TestCreateRegistryDatabase;

public class TestSupport {
	/**
	 * Set only after a successful build, so a build that throws is tried again by the next call.
	 */
	private static boolean created;

	public interface Runner {
		void run() throws Exception;
	}

	/** Makes the test run's own registry database under derby.system.home, once per JVM. */
	public static synchronized void database() throws Exception {
		if (created) return;
		Path db = new File(System.getProperty("derby.system.home"), "registrydb").toPath();
		// Reverse order deletes each file before the folder that holds it, so every folder is
		// already empty when its turn comes.
		if (Files.exists(db)) Files.walk(db).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		TestCreateRegistryDatabase.main(new String[0]);
		created = true;
	}

	/** What the runner prints to standard output. */
	public static String printed(Runner runner) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			runner.run();
		} finally {
			// Restored in finally, so a runner that throws does not leave System.out writing into
			// the buffer.
			System.setOut(out);
		}
		return printed.toString();
	}

	/** A service with one binding, published under the organization. */
	public static Service service(IServiceRegistry registry, Organization org, String name) throws Exception {
		Service service = registry.newService(name, name + " description");
		return registry.publishService(org, service,
				Collections.singletonList(registry.newServiceBinding(name, "http://localhost:8080/" + name)));
	}

	/** A published taxonomy with the values. */
	public static ClassificationScheme taxonomy(IServiceRegistry registry, String name, String... values) throws Exception {
		ClassificationScheme scheme = registry.publishClassificationScheme(registry.newClassificationScheme(name, name + " description"));
		for (String value : values)
			registry.addValueToClassificationScheme(scheme, value);
		return scheme;
	}
}
