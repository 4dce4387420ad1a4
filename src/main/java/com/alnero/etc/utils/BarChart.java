/*
 * Builds achartengine bar charts: getIntent pairs the fixed five-value dataset from getDataSet
 * with getRenderer and returns an Intent for the library's chart screen. getRenderer2 and
 * buildBarDataset form a second path, driven by lists of CarMonthMsgEntity records. Both renderer
 * methods start from buildBarRenderer's shared fonts, padding, bar size, background and per-color
 * series renderers, then override parts of it. setChartSettings writes title, axis ranges and
 * colors, and findMax sizes the Y axis for getRenderer2. Bars sit at x positions 1, 2, 3 and so
 * on, which is where the text labels are placed.
 */
package com.alnero.etc.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;

import com.alnero.etc.MyApplication;
import com.alnero.etc.R;
import com.alnero.etc.entity.CarMonthMsgEntity;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChart {
	/**
	 * 开票金额树状图
	 * @param ctx 上下文
	 */
	public Intent getIntent(Context ctx) {
		// The dataset and renderer are built separately; they line up only because the five values
		// land at x = 1 to 5, the positions getRenderer labels.
		XYMultipleSeriesDataset dataset = getDataSet();
		XYMultipleSeriesRenderer renderer = getRenderer();
		// The Intent opens achartengine's chart activity with the given title; nothing is drawn
		// until the caller starts it.
		Intent intent = ChartFactory.getBarChartIntent(
				ctx, dataset, renderer,org.achartengine.chart.BarChart.Type.DEFAULT,"当月开票金额树状图");
		return intent;
	}
	
	
	/**
	 * toXYSeries places the k-th added value at x = k, so 300 sits at x = 1 and the 0 at x = 4
	 * shows as an empty bar.
	 */
	public XYMultipleSeriesDataset getDataSet(){
		XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset(); // 创建数据集
		 CategorySeries series = new CategorySeries("2015年9月"); // 一个分类数据渲染器，定义id 和 value
		 series.add(300);
		 series.add(2492.64);
		 series.add(891.01);
		 series.add(0);
		 series.add(691.05);
		 dataSet.addSeries(series.toXYSeries()); // 添加到数据集
		 return dataSet;
	}
	/**
	 * 初始化XYMultipleSeriesRenderer
	 */
	public XYMultipleSeriesRenderer getRenderer() {
		// buildBarRenderer turns each color, in order, into one series renderer.
		int[] mColor = { Color.CYAN, Color.BLUE };
		 XYMultipleSeriesRenderer renderer = buildBarRenderer(mColor);
		 renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);
		 renderer.setYTitle("单位(元)");
		 //坐标系统颜色
		 renderer.setAxesColor(MyApplication.getInstance().getResources().getColor(R.color.text_blue_color));
		 
		 //标签字体颜色，这里就是X轴和Y轴的字体颜色
		 renderer.setLabelsColor(MyApplication.getInstance().getResources().getColor(R.color.text_blue_color));		 
		 // Half a unit of room on each side keeps the bar at x = 1 from being clipped; the range
		 // leaves space for twelve slots though only five are labelled.
		 renderer.setXAxisMin(0.5);
		 renderer.setXAxisMax(12.5);
		 renderer.setYAxisMin(0);
		 // The fixed ceiling of 3000 sits above the largest fixed value, 2492.64; unlike
		 // getRenderer2 it does not follow the data.
		 renderer.setYAxisMax(3000);
		
		 // Text labels use the same 1-based x positions as the values, so label 1 names the first
		 // bar.
		 renderer.addXTextLabel(1,"浙A88888");
		 renderer.addXTextLabel(2,"浙A52632");
		 renderer.addXTextLabel(3,"浙Z55588");
		 renderer.addXTextLabel(4,"浙A45679");
		 renderer.addXTextLabel(5,"浙Z34R91");
		 
		 renderer.setZoomButtonsVisible(false); // 是否支持放大和缩小
		 renderer.setZoomEnabled(false);// 是否可以放大缩小，默认为true
		 renderer.setAntialiasing(true);// 消除锯齿
		 renderer.setApplyBackgroundColor(true);// 设置是否显示背景色
		 renderer.setBackgroundColor(Color.WHITE);// 背景颜色
		 
		//Margins颜色，Color.argb(0,1,1,1)是透明色  
		 renderer.setMarginsColor(Color.argb(0,1, 1, 1)); 
		
		 // 设置柱形颜色
		 SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		 r.setColor(Color.GRAY);
		 renderer.addSeriesRenderer(r);
		 //设置显示数据值
		 renderer.getSeriesRendererAt(0).setDisplayChartValues(true); 
		
		 renderer.setXLabels(1);// 设置X轴数量
		 renderer.setYLabels(1);// 设置Y轴数量

		 //边距：上、左、下、右
		 renderer.setMargins(new int[] { 0, 30, 0, 30 });

		 //禁止拖动
		 renderer.setPanEnabled(false, false); 
		 
		 //设置柱形间距,0.5代表柱形宽度的一半
		 renderer.setBarSpacing(0.5); 
		
		 //ChartSetting里XYMultipleSeriesRenderer的字体大小相关
		 renderer.setAxisTitleTextSize(20); 
		 // These sizes, and the labels color set right after, replace values set earlier here and
		 // in buildBarRenderer; the last setter call wins, so moving them higher would undo them.
		 renderer.setLabelsTextSize(20);
		 
		 //设置各个轴的标签字体颜色
		 renderer.setLabelsColor(Color.parseColor("#039FE9"));
		 return renderer;
	}


	/**
	 * 首页查询开票金额树状图
	 */
	public XYMultipleSeriesRenderer getRenderer2(Context ctx,ArrayList<CarMonthMsgEntity> monthMsgList) {	
		 // One color gives one series renderer, fitting a dataset with a single series, such as
		 // buildBarDataset given one title.
		 int[] mColor = { Color.parseColor("#03A9F4") };
		 XYMultipleSeriesRenderer renderer = buildBarRenderer(mColor);
		 renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		 // The Y maximum comes from findMax, which needs a non-empty list and adds 200 of
		 // headroom; the X window 0.5 to 5 holds positions 1 to 4 fully, with position 5 on its
		 // right edge.
		 setChartSettings(renderer, "", "x轴标题", "y轴标题", 0.5, 5, 0, findMax(monthMsgList), Color.BLACK, Color.BLACK);
		 //设置x方向上不显示数值 
		 renderer.setXLabels(0); 
		 //设置y方向上显示数值个数 
		 renderer.setYLabels(5); 
		 // Label i + 1 names list entry i, the same x position buildBarDataset gives that entry,
		 // so both lists must be in the same order.
		 for (int i = 0; i < monthMsgList.size(); i++) {
			renderer.addXTextLabel(i+1, monthMsgList.get(i).getCarId());
		}
		 
		 // Every series renderer shows its value at size 25, replacing the 50 set in
		 // buildBarRenderer.
		 int simSize = renderer.getSeriesRendererCount();
		 for (int i = 0; i < simSize; i++) {
			SimpleSeriesRenderer simple = renderer.getSeriesRendererAt(i);
			simple.setDisplayChartValues(true);
			simple.setChartValuesTextSize(25);
		}
		 return renderer;
	}
	
	/**
	 * 构造dataSet
	 * 
	 * @param yTitle
	 *            每个数据系列的标题
	 * @param monthMsg
	 *            每个数据系列对应的数据（与标题按顺序一一对应）
	 */
	public XYMultipleSeriesDataset buildBarDataset(String[] yTitle,List<ArrayList<CarMonthMsgEntity>> monthMsg) {
		 // monthMsg must hold at least yTitle.length lists; series i takes its values from list i
		 // in order, at x positions 1, 2, 3 and so on.
		 XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset(); // 创建数据集
		 for (int i = 0; i < yTitle.length; i++) {
			 CategorySeries series = new CategorySeries(yTitle[i]); // 一个分类数据渲染器，定义id 和 value
			 ArrayList<CarMonthMsgEntity> month = monthMsg.get(i);
			 for (int j = 0; j < month.size(); j++) {
				 // The amount passes through its decimal string before becoming a double: a float
				 // 0.1 widened directly reads 0.10000000149011612, while the string step keeps
				 // 0.1.
				 series.add(Double.parseDouble(String.valueOf(month.get(j).getMonthMoney())));
			 }
			 dataSet.addSeries(series.toXYSeries()); // 添加到数据集
		 }
		 return dataSet;
	 }
	

	/**
	 * 构造渲染
	 * @param colors
	 */
	 protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		 XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		 renderer.setAxisTitleTextSize(30);  //轴标题字体大小
		 renderer.setChartTitleTextSize(30); //chart表标题字体大小
		 renderer.setLabelsTextSize(35);     //坐标系里的标签字体大小（就是1,2,3那些字体大小）
		 
		 //xy轴标签字体颜色
		 renderer.setXLabelsColor(Color.parseColor("#388E3C"));
		 renderer.setXLabelsAngle(-45);
		 // The Y label color is set for scale 0, the one scale a fresh renderer has.
		 renderer.setYLabelsColor(0, Color.parseColor("#303F9F")); 
		 renderer.setXLabelsAlign(Paint.Align.RIGHT);//标签在平行于X轴的方向上对齐方式
		 renderer.setYLabelsAlign(Paint.Align.LEFT); //标签在平行于Y轴的方向上对齐方式
		 
		 renderer.setXLabelsPadding(60);
		 renderer.setYLabelsPadding(80);

		 renderer.setLegendTextSize(25);
		 //设置柱形间距
		 renderer.setBarSpacing(10); 
		 
		 // This value size and the bar width are defaults that getRenderer2 partly overrides after
		 // this method returns.
		 renderer.setChartValuesTextSize(50);
		 //设置这个柱子的绝对大小值
		 renderer.setBarWidth(100);


		 renderer.setApplyBackgroundColor(true);//设置是否显示背景色  
		 renderer.setBackgroundColor(Color.WHITE);// 背景颜色
		 renderer.setMargins(new int[] { 100, 100, 100, 30 });
		 //Margins颜色，Color.argb(0,1, 1, 1)是透明色
		 renderer.setMarginsColor(Color.argb(0,1, 1, 1));
		
		 //禁止拖动
		 renderer.setPanEnabled(false);
		 // With panning, zooming and clicks all off, the chart shows as a static picture.
		 renderer.setZoomEnabled(false);
		 renderer.setClickEnabled(false);
		 
		 // One SimpleSeriesRenderer per color, in array order, so series i of the paired dataset
		 // draws with colors[i]; an empty array adds none.
		 int length = colors.length;
		 for (int i = 0; i < length; i++) {
			 SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			 r.setColor(colors[i]);
			 renderer.addSeriesRenderer(r);
		 }
		 return renderer;
	 }
	
	 /**
	  * 
	  * @param renderer 渲染
	  * @param title   标题
	  * @param xTitle  X轴标题
	  * @param yTitle  Y轴标题
	  * @param xMin    X最小值
	  * @param xMax    X最大值
	  * @param yMin    Y最小值
	  * @param yMax    Y最大值
	  * @param axesColor  坐标系颜色
	  * @param labelsColor 坐标轴上字的颜色
	  */
	 protected void setChartSettings(XYMultipleSeriesRenderer renderer,
			 String title, String xTitle, String yTitle, double xMin,
			 double xMax, double yMin, double yMax, int axesColor,
			 int labelsColor) {
		 // Plain setters; any later setter call on the same renderer replaces what is written
		 // here.
		 renderer.setChartTitle(title);
		 renderer.setXAxisMin(xMin);
		 renderer.setXAxisMax(xMax);
		 renderer.setYAxisMin(yMin);
		 renderer.setYAxisMax(yMax);
		 renderer.setAxesColor(axesColor);
		 renderer.setLabelsColor(labelsColor);
	 }
	 
	 /***
	   * 获得Y轴最大取值
	   */
	 private double findMax(ArrayList<CarMonthMsgEntity> monthMsgList) {
		 // The list needs at least one entry, because max starts from the final element.
		 ArrayList<CarMonthMsgEntity> cloneList = (ArrayList<CarMonthMsgEntity>)monthMsgList.clone(); 
		 // A single pass carries the running maximum forward in max, starting from the last
		 // element; the entities keep their amounts. For 300, 2492.64, 891.01 max becomes 2492.64.
		 float max = cloneList.get(cloneList.size() - 1).getMonthMoney();
		 // The bound size() - 1 skips the last element, which already seeded max; the result adds
		 // 200, so a top amount of 2492.64 becomes a ceiling of 2692.64.
		 for (int i = 0; i < cloneList.size() - 1; i++) {
			 float temp = cloneList.get(i).getMonthMoney();
			 if (temp > max) {
				 max = temp;
			 }
		 }
		 //取最大的并且加大200来显示最上边的空间
		 return Double.parseDouble(String.valueOf((float)(max + 200)));
	 }
}
