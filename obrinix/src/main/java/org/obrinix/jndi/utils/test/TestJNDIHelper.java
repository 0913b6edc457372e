package org.obrinix.jndi.utils.test;

import java.util.Properties;

import javax.naming.InitialContext;

import org.obrinix.jndi.utils.JNDIHelper;

/**
 * Binds a few properties into the default JNDI context, one of them bound before, and prints what
 * the context then holds under each name. The JNDI provider is the caller's, as in an application
 * server.
 */
public class TestJNDIHelper {
	
	public static void main(String[] args) {
		try {
			JNDIHelper helper = new JNDIHelper();
			Properties bound = new Properties();
			bound.setProperty("registryUrl", "http://localhost:8080/old");
			helper.setBind(bound);
			
			Properties props = new Properties();
			props.setProperty("registryUrl", "http://localhost:8080/registry");
			props.setProperty("registryUser", "jdoe");
			props.setProperty("registryLocale", "en_US");
			helper.setBind(props);
			
			InitialContext ctx = new InitialContext();
			for (String name : props.stringPropertyNames()) {
				System.out.println(name + " = " + ctx.lookup(name));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
