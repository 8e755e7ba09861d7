/*
 * Holds one alert's four fields and renders them as text: a multi-line email body, a single-line
 * SMS text, and a hash of the fields joined together.
 */
package com.mimenix.vcs.service.alert;

public class Alert{

	String sourceName;
	String description;
	String serviceName;
	int errorCode;
	

	
	public Alert( String serviceName, String sourceName,  String description, int errorCode) {
		super();
		this.sourceName = sourceName;
		this.description = description;
		this.errorCode = errorCode;
		this.serviceName = serviceName;
	}
	
	
	public String getSourceName() {
		return sourceName;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getErrorCode() {
		return errorCode;
	}

	public String getServiceName() {
		return serviceName;
	}

	/**
	 * Fields are separated by blank lines, and each line after the first starts with a space.
	 */
	public String getEmailMessage() {

		String msg = "";
		
		msg+="Service name:"+getServiceName()+"\n\n";
		msg+=" Source name:"+getSourceName()+"\n\n";
		msg+=" Description:"+getDescription()+"\n\n";
		msg+=" ErrorCode:"+getErrorCode();						
		return msg;
	}

/**
 * One line, comma separated, e.g. "Service name:db, Source name:pool, Description:down,
 * ErrorCode:3".
 */
public String getSMSMessage() {

		String msg = "";
		
		msg+="Service name:"+getServiceName()+", ";
		msg+="Source name:"+getSourceName()+", ";
		msg+="Description:"+getDescription()+", ";
		msg+="ErrorCode:"+getErrorCode();						
		return msg;
	}

/**
 * Joins the fields with no separator and hashes the result; a null field joins as the text "null".
 */
public int getHashCode(){
		String concat =serviceName+sourceName+description+String.valueOf(errorCode);    	
		return concat.hashCode();
}

	
	
}
