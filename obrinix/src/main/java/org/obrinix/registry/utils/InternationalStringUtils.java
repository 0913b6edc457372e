package org.obrinix.registry.utils;

import java.util.Iterator;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.LocalizedString;

public class InternationalStringUtils {

	/**
	 * The value in the default locale, or else the first localized value, as a registry may hand
	 * back names in another locale than they were written in.
	 */
	public static String getValue(InternationalString string) throws JAXRException {
		String value = string.getValue();
		Iterator<?> localized = string.getLocalizedStrings().iterator();
		return value != null || !localized.hasNext() ? value : ((LocalizedString) localized.next()).getValue();
	}
}
