/*
 * An immutable serializable statistic with a name, a long value, a description and a unit, all
 * fixed by the constructor; MonitorIT reads a list of these from a statistic notification's user
 * data.
 */
package com.mimenix.vms.agent.jmx;

import java.io.Serializable;

public class StatisticObject implements Serializable {

	private static final long serialVersionUID = 1124L;

	private String name = null;
	private long value;
	private String description = null;
	private String unit = null;

	public StatisticObject(String name, long value, String description, String unit) {
		this.name = name;
		this.value = value;
		this.description = description;
		this.unit = unit;
	}

	public String getName(){ return name;	}
	public long getValue(){ return value;	}
	public String getDescription(){ return description;	}
	public String getUnit(){ return unit;	}
}
