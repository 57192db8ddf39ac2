// Stand-in for the platform's settings plug-in type: it hands the settings screen its tree of
// setting descriptions.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

public interface ConfigDescriptor extends Serializable {

	List<ConfigDescription> getConfigDescriptions();
}
