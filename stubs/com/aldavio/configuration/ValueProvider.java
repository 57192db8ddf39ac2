// Stand-in for the platform's source of a setting's choices.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

public interface ValueProvider extends Serializable {

	boolean isSortable();

	List<?> getValue();
}
