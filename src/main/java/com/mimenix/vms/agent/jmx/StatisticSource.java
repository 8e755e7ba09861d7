/*
 * Supplies the statistics list that AlarmStack polls and sends on each timer tick.
 */
package com.mimenix.vms.agent.jmx;

import java.util.ArrayList;

public interface StatisticSource {
	public ArrayList<StatisticObject> getStatistics();
}
