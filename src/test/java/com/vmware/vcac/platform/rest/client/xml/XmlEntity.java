package com.vmware.vcac.platform.rest.client.xml;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A JAXB entity of the tests, in a package given by RestClientImpl.setCustomPackagesToBeScan.
 */
@XmlRootElement
public class XmlEntity {
   /**
    * JAXB maps this public field, by default, to a child element called name.
    */
   public String name;
}
