// Stand-in for achartengine's BarChart: only its bar types.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
