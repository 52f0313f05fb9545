// Stand-in for ksoap2's SoapSerializationEnvelope: getResponse() gives the method's return value as text.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
	public boolean dotNet;

	/**
	 * The version is ignored, so even ksoap2's VER12 gives a SOAP 1.1 envelope here.
	 */
	public SoapSerializationEnvelope(int version) {
	}

	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		return bodyIn;
	}
}
