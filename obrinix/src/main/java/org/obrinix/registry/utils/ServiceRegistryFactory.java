/*
 * Chooses a registry implementation: type "uddi" selects UDDI and any other value selects ebXML,
 * while null properties use the no-argument constructors.
 */
package org.obrinix.registry.utils;

import java.util.Properties;

public class ServiceRegistryFactory {

    public static final String UDDI = "uddi";
    public static final String EBXML = "ebXML";

    public static IServiceRegistry getServiceRegistry(String type, Properties properties) throws ServiceRegistryException {
       if (properties == null) {
           // Comparison is case-sensitive, so "UDDI" selects ebXML, and a null type throws
           // NullPointerException.
           if (type.equals(UDDI)) {
            return new UDDIServiceRegistryImpl();
           } else {
            return new EBXMLServiceRegistryImpl();
           }
       } else {
           if (type.equals(UDDI)) {
            return new UDDIServiceRegistryImpl(properties);
        } else {
            return new EBXMLServiceRegistryImpl(properties);
        }
    }
    }
}
