/*
 * Public fields describing an available newer version and whether the upgrade is forced.
 */
package com.norrovan.csp.customer.entity;

import java.io.Serializable;

public class Version implements Serializable{
	
	public boolean existsNewVersion;
	public boolean forceUpgrade;
	
	public String versionNo;
	
	public String versionInfo;
	
	public String versionUrl;
}
