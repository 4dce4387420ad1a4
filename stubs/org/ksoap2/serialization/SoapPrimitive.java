// Replacement of ksoap2's SoapPrimitive: a reply element holding text.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
