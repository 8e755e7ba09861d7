package com.mimenix.vcs.bootstrap;

/**
 * One bundle as its bundle.xml describes it, with the name of the jar it came from.
 */
public class BundleItem {
	String name;
	String className;
	String version;
	String fileName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
