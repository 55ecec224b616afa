// Stand-in for the host's product information: this installation is a client one only when the
// setting jhaven.client is true.
package org.ifmc.qms.rcp.util;

public class ProductUtil {
	public static class Products {
		public boolean isClient() {
			return Boolean.getBoolean("jhaven.client");
		}
	}

	public static Products getProducts() {
		return new Products();
	}
}
