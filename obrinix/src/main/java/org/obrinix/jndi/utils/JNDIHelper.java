/*
 * Binds each entry of a Properties object into the default JNDI InitialContext under its key,
 * replacing any existing binding by unbinding first. Each entry gets its own context, closed in
 * finally; a naming failure is logged and the loop moves on to the next entry.
 */
package org.obrinix.jndi.utils;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JNDIHelper {

	private final static Log log = LogFactory.getLog(JNDIHelper.class);

	public JNDIHelper() {

	}

	public void setBind(Properties props) {

		Set<Object> names = props.keySet();
		Iterator it = names.iterator();

		while (it.hasNext()) {

			String name = (String) it.next();
			Object obj = props.get(name);

			InitialContext ctx = null;
			try {
				ctx = new InitialContext();

				try {
					// The lookup only tests whether the name is bound. When it throws, the name is
					// free, so the value is bound directly and the unbind step is skipped.
					ctx.lookup(name);

				} catch (NamingException e) {
					ctx.bind(name, obj);
					continue;
				}

				ctx.unbind(name);
				ctx.bind(name, obj);

			} catch (NamingException e) {
				
				log.error(" JNDIHelper Error: ", e);
				
				continue;
			} finally {
				try {
					if (ctx != null) ctx.close();
				} catch (NamingException e) {
					log.error(" JNDIHelper Error: ", e);
				}
			}
		}
	}
}
