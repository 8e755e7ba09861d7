/*
 * Serializable payload attached as user data to each alert notification. It lets remote JMX
 * clients read the raising service and module, the message and the level.
 */
package com.mimenix.vms.agent.jmx;

import java.io.Serializable;

public class AlertDataObject implements Serializable {

	private static final long serialVersionUID = 1123L;

	private String service = null;
	private String module = null;
	private String message = null;
	private int level;

	public AlertDataObject(String service, String module, String message, int level) {
		this.service = service;
		this.module = module;
		this.message = message;
		this.level = level;
	}

	public String getService(){ return service;	}
	public String getModule(){ return module;	}
	public String getMessage(){ return message;	}
	public int getLevel(){ return level;	}
}
