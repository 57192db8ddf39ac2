// Stand-in for the platform's setting validator: a message, or null when the value is valid.
package com.aldavio.configuration;

import java.io.Serializable;

public interface IPropertyValidator extends Serializable {

	String validate(Config config);
}
