// Stand-in for the platform's value provider over a two-way map: the choices are the map's keys,
// each shown by its display text.
package com.aldavio.configuration;

import com.aldavio.library.util.TwoWayMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractValueProvider implements ValueProvider {

	private static final long serialVersionUID = 1L;

	public abstract TwoWayMap<Serializable, String> getValueMap();

	public List<?> getValue() {
		return new ArrayList<Serializable>(getValueMap().keySet());
	}
}
