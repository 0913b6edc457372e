/*
 * Checks that JNDIHelper.setBind binds new names and replaces bound ones in the InitialContext
 * that the test setup provides. It also checks that UDDIServiceRegistryImpl reaches its database
 * through a DataSource bound under java:comp/env when given a data source name instead of a URL.
 */
package org.obrinix.jndi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.commons.dbcp.BasicDataSource;
import org.junit.Test;
import org.obrinix.jndi.utils.test.TestJNDIHelper;
import org.obrinix.registry.utils.IServiceRegistry;
import org.obrinix.registry.utils.TestSupport;
import org.obrinix.registry.utils.UDDIServiceRegistryImpl;

public class JNDIHelperTest {

	@Test
	public void setBindBindsNewNamesAndReplacesBoundOnes() throws Exception {
		// Bound beforehand, so setBind has to replace an existing binding.
		new InitialContext().bind("kept", "before");
		Properties props = new Properties();
		props.setProperty("kept", "after");
		props.setProperty("added", "new");
		new JNDIHelper().setBind(props);
		assertEquals("after", new InitialContext().lookup("kept"));
		assertEquals("new", new InitialContext().lookup("added"));
		// The runner binds registryUrl twice, and the printed value must be the second one.
		String printed = TestSupport.printed(() -> TestJNDIHelper.main(new String[0]));
		assertTrue(printed, printed.contains("registryUrl = http://localhost:8080/registry\n"));
	}

	@Test
	public void registryTakesItsDataSourceFromJavaCompEnv() throws Exception {
		TestSupport.database();
		Properties props = new Properties();
		props.load(getClass().getClassLoader().getResourceAsStream("ServiceRegistry.properties"));
		BasicDataSource dataSource = new BasicDataSource();
		dataSource.setDriverClassName(props.getProperty("metadb.db.driver"));
		dataSource.setUrl(props.getProperty("metadb.db.url"));
		dataSource.setUsername(props.getProperty("metadb.db.user"));
		dataSource.setPassword(props.getProperty("metadb.db.password"));
		// The parent contexts java:comp, env and jdbc exist first, so that the bind of the
		// composite name has somewhere to go.
		Context env = new InitialContext().createSubcontext("java:comp").createSubcontext("env");
		env.createSubcontext("jdbc");
		Properties bindings = new Properties();
		bindings.put("java:comp/env/jdbc/metadb", dataSource);
		new JNDIHelper().setBind(bindings);

		// Without the URL the registry has to use the data source name; a taxonomy value written
		// and read back proves the bound source works.
		props.remove("metadb.db.url");
		props.setProperty("metadb.db.datasourcename", "jdbc/metadb");
		IServiceRegistry registry = new UDDIServiceRegistryImpl(props);
		registry.initRegistry();
		registry.addValueToClassificationScheme(registry.publishClassificationScheme(registry.newClassificationScheme("Jndi", "j")), "Bound");
		assertEquals("[Bound]", registry.getClassificationSchemeValues("Jndi").toString());
		registry.finalizeRegistry();
	}
}
