/*
 * Builds a new list on every call holding two fixed StatisticObject entries, queue.size and CCU,
 * so each poll reports the same figures.
 */
package com.mimenix.vms.agent.jmx;

import java.util.ArrayList;

public class StatisticSourceImpl implements StatisticSource {

	@Override
	public ArrayList<StatisticObject> getStatistics() {
		ArrayList<StatisticObject> list = new ArrayList<StatisticObject>();
		StatisticObject queue = new StatisticObject("queue.size", 1000, "queue size", "");
		StatisticObject stat = new StatisticObject("CCU", 800, "Performance", "Secondly");
		list.add(queue);
		list.add(stat);
		return list;
	}

}
