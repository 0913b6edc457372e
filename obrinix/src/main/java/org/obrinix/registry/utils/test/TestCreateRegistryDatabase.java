package org.obrinix.registry.utils.test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Makes the UDDI registry's database named by ServiceRegistry.properties: jUDDI's tables and
 * publishers, from the scripts inside the jUDDI jar, and the classification tables of metadb.sql.
 */
public class TestCreateRegistryDatabase {
	
	public static void main(String[] args) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			Properties properties = new Properties();
			properties.load(loader.getResourceAsStream("ServiceRegistry.properties"));
			Class.forName(properties.getProperty("metadb.db.driver"));
			// jUDDI finds its tables in the schema of the user it connects as, so the same user
			// creates them.
			Connection connection = DriverManager.getConnection(properties.getProperty("metadb.db.url") + ";create=true",
					properties.getProperty("metadb.db.user"), properties.getProperty("metadb.db.password"));
			Statement statement = connection.createStatement();
			for (String script : new String[] { "juddi-sql/derby/create_database.sql", "juddi-sql/insert_publishers.sql", "metadb.sql" }) {
				InputStream in = loader.getResourceAsStream(script);
				String sql = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).replace("${prefix}", "")
						.replaceAll("(?m)^\\s*--.*$", "");
				in.close();
				for (String statementText : sql.split(";")) {
					if (!statementText.isBlank()) statement.execute(statementText);
				}
			}
			connection.close();
			System.out.println("Created the registry database " + properties.getProperty("metadb.db.url"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
