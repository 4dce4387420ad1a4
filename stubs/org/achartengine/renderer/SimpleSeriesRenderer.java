// Stand-in for achartengine's SimpleSeriesRenderer: holds one series' drawing settings.
package org.achartengine.renderer;

public class SimpleSeriesRenderer {
	/**
	 * An unset color reads as 0 here, unlike achartengine, where a series is blue by default.
	 */
	private int color;
	private boolean displayChartValues;
	private float chartValuesTextSize = 10;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public float getChartValuesTextSize() {
		return chartValuesTextSize;
	}
}
