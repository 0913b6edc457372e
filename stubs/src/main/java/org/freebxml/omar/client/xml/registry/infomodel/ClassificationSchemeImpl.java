/*
 * Stand-in for the freebXML Registry client, which no package registry serves: a classification
 * scheme built on a life cycle manager; Scout's infomodel class holds its state.
 */
package org.freebxml.omar.client.xml.registry.infomodel;

import javax.xml.registry.LifeCycleManager;

public class ClassificationSchemeImpl extends org.apache.ws.scout.registry.infomodel.ClassificationSchemeImpl {

	public ClassificationSchemeImpl(LifeCycleManager lifeCycleManager) {
		super(lifeCycleManager);
	}
}
