/*
 * Renders a configurable bar or line chart with achartengine inside a LinearLayout, with every
 * setting held as a string that is parsed when the chart is built. show() either builds the chart
 * at once from the configured values or first fetches JSON from a URL. The response is reshaped by
 * parseData into comma- and semicolon-separated strings and stored in data, and a message to
 * mHandler then either builds the chart through init or, after refresh(), redraws it through
 * updateChart. Value strings may contain [key] parts, which getRealValue replaces with fields of
 * data before ParserUtil resolves variables. init must run getRenderer before the dataset
 * builders, because the bar builder writes the Y axis maximum into mRenderer.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.garrevan.base.define.Server;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.view.R;
import com.garrevan.view.core.IDataSource;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.exception.CloudWindowException;
import com.garrevan.view.service.I18nManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewUtil;
import com.ixritec.machtalk.bean.export.Custom;
import com.ixritec.machtalk.http.HttpCallback;
import com.ixritec.machtalk.http.core.HttpProxy;
import com.ixritec.machtalk.http.core.ICallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表控件
 * 
 */
public class ChartView extends BaseView implements IDataSource {
	// 抽出类名作为日志TAG
	private static final String TAG = ChartView.class.getSimpleName();
	/**
	 * Message codes sent to mHandler; their string forms are also stored in operaValue as the
	 * outcome of the last request.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILURE = 0;

	/**
	 * Values allowed in keyTypes: "1" turns a JSON array into a list of numbers, and "2" receives
	 * the 1-based indexes gathered from the preceding "1" keys.
	 */
	private static final String KEY_TYPE_JSONARRAY = "1";
	private static final String KEY_TYPE_CUSTOM = "2";
	private String title; // 图表名称
	private String xTitle; // x轴标题
	private String yTitle; // y轴标题
	private String margin = "0,0,0,0"; // 坐标系边缘四个空格
	private String marginColor; // 边缘颜色
	private String type = "bar"; // 图表类型,目前仅支持bar与line
	private String xAxisMin = "0"; // X轴显示内容的最小值，用于坐标系整体的初始化
	private String xAxisMax = "100"; // X轴显示内容的最大值，用于坐标系整体的初始化
	private String yAxisMin = "0"; // Y轴显示内容的最小值，用于坐标系整体的初始化
	private String yAxisMax = "100"; // Y轴显示内容的最大值，用于坐标系整体的初始化
	private String space = "0.5"; // 柱形与柱形之间的间距，支持小数点
	private String showGrid = "false"; // 是否显示网格
	private String showXGrid = "false"; // 是否显示X轴网格
	private String showYGrid = "false"; // 是否显示Y轴网格
	private String showAxes = "true"; // 是否显示坐标轴
	private String series = "1"; // 柱形系列数
	private String seriesColor = "#00ff00"; // 柱形的系列颜色，用逗号分隔，个数跟series的个数一样
	private String seriesName = ""; // 柱形的系列名称，用分号分隔，顺序跟seriesColor一样
	private String showChartValues = "true"; // 是否显示基于图表的数值
	private String moveHorizontal = "true"; // 是否支持水平移动
	private String moveVertical = "true"; // 是否支持竖直移动
	private String moveLimits; // 坐标系的运动范围，一个参数表示四边相同，或四个参数
	private String zoomEnabledX = "false"; // 是否支持水平方向缩放
	private String zoomEnabledY = "false"; // 是否支持竖直方向缩放
	private String zoomRate = "2.0"; // 设置放大缩小的系数
	private String fitLegend = "true"; // 依据系列名的显示来自动调整视图
	// x轴与y轴值
	private String values = "0"; // 基于整个坐标体系上的数值，系列之间用分号分隔，数值之间用逗号分隔
	/**
	 * Line data uses one ';'-separated group per series, and each group must hold as many x values
	 * as its y group has.
	 */
	private String xValues = "0"; // 基于整个坐标体系上X轴的数值，形式为0,1,2,3;0,2,4,5
	private String yValues = "0"; // 基于整个坐标体系上Y轴的数值，形式为0,1,2,3;0,2,4,5
	// 字体颜色与大小设置
	private String axisTitleTextSize = "16"; // 坐标系文字大小
	private String titleTextSize = "20"; // 图表标题文字大小
	private String labelsTextSize = "20"; // 图表标签文字大小
	private String labelsColor = "#000000"; // 图表标签颜色
	private String xLabelsColor = "#000000"; // x轴字体颜色
	private String yLabelsColor = "#000000"; // y轴字体颜色
	private String xTextLabels; // X轴标签说明，用逗号分隔
	private String xLabelNum; // x轴标签的显示个数
	private String yLabelNum; // y轴标签的显示个数
	private String xLabelsAlign = "center"; // 基于X轴标签的对齐方式
	private String yLabelsAlign = "center"; // 基于y轴标签的对齐方式
	// 特定的颜色
	private String axesColor = "#ffffff"; // 坐标系颜色
	private String pointStyle = "circle";
	private String fillPoint = "true";// 是否填充顶点
	private String lineWidth;// 仅针对线性图（折线图\曲线图），线宽，当锯齿严重时，请调整下该线宽
	private String gridColor = "#0000ff"; // 网格颜色
	private String showSeriesName = "false"; // 是否显示系列名，默认不显示
	// 曲线图独有属性
	private String fillBelowLine = "false";// 是否填充曲线图下方的区域，默认是false
	private String fillBelowLineColor = "#00ff00";// 填充区域的颜色，默认是绿⾊

	private String url; // 请求数据链接
	protected String keys; // 数据对应的key
	protected String keyTypes; // 数据对应的类型，与keys一一对应
	private Condition callback;
	private JSONObject data; // json格式的数据
	private String paramValues; // 请求参数值，用逗号分隔，与params一一对应
	private String params; // 请求参数名，用逗号分隔
	private String method; // 服务器请求方式
	/**
	 * Parsed with Integer.parseInt, so only whole numbers work; each array value is divided by it
	 * in parseData, so 20 with scale 10 becomes 2.0.
	 */
	private String dataScale = "1"; // 请求的数据需要进行的缩放比例,默认是1 int型的
	/**
	 * Renderer, dataset and chart view are created once in init; the public update, setter and
	 * reset methods dereference them, so they need a chart that has already been built.
	 */
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataSet;
	private GraphicalView mChartView;
	/**
	 * When true, setChartSettings only raises the Y axis maximum and never lowers it.
	 */
	private boolean updating = false;
	private boolean refresh = false; // 刷新操作标记，如果是刷新操作就不进行初始化操作

	/**
	 * The default method is POST. A LinearLayout is created only if BaseView has not already
	 * supplied a view, and it becomes the container for the chart.
	 */
	public ChartView(Context context) {
		super(context);
		method = "post";
		if (view == null) {
			view = new LinearLayout(context);
			view.setId(viewIdCounter);
		}
	}

	@Override
	public void show() {
		// With a URL, the chart is built later, from the handler, after the response arrives;
		// without one it is built now from the static values.
		if (url != null) {
			try {
				requestData(ParserUtil.explainVariable(xmlContainer, url),
						method);
			} catch (CloudWindowException e) {
				e.printStackTrace();
			}
		} else {
			init();
		}
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that creates the view, so the
	 * request callbacks, which may run on a worker thread, post here in order to touch the chart
	 * on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// The refresh flag separates the first load, which builds the chart, from later
				// loads, which only replace the data of the existing chart.
				if (refresh) {
					updateChart();
				} else {
					init();
				}
				break;
			// Failure needs no UI work here, because the request code already shows a toast and
			// sets operaValue.
			case FAILURE:
				break;
			default:
				break;
			}
		}
	};

	private void init() {
		// mRenderer is assigned before the dataset is built, so if a dataset step returns early
		// the renderer stays set and later calls skip this whole block and go straight to
		// super.show().
		if (mRenderer == null) {
			mRenderer = getRenderer();
			if (mRenderer == null) {
				Log.e(TAG, "chart 参数配置错误");
				return;
			}
			// Any type other than "bar" or "pie" is drawn as a line chart.
			if ("bar".equals(type)) {
				mDataSet = getBarDataset();
				if (mDataSet == null) {
					Log.e(TAG, "chart 数据集产生失败");
					return;
				}
				mChartView = ChartFactory.getBarChartView(context, mDataSet,
						mRenderer, BarChart.Type.DEFAULT);
			} else if ("pie".equals(type)) {
				Log.e(TAG, "chart 不支持pie类型");
				return;
			} else {
				mDataSet = getLineDataset();
				if (mDataSet == null) {
					Log.e(TAG, "chart 数据集产生失败");
					return;
				}
				mChartView = ChartFactory.getLineChartView(context, mDataSet,
						mRenderer);
			}
			// The background is applied only after the chart view exists, because setBkImg paints
			// mChartView rather than the container.
			if (bkImg != null && mChartView != null) {
				setBkImg(bkImg, false);
			}
			((LinearLayout) view).addView(mChartView);
		}
		// Runs even when the chart was already built, so repeated show() calls only redisplay the
		// view.
		super.show();
	}

	@Override
	public void setBkImg(String bkImg, boolean tmp) {
		if (mChartView != null) {
			// A value starting with "#" is parsed as a color; anything else is loaded as an image.
			if (bkImg.startsWith("#")) {
				mChartView.setBackgroundColor(Color.parseColor(bkImg));
			} else {
				ViewUtil.setBackgroundCompatible(mChartView, loadImg(bkImg));
			}
		}
	}

	/**
	 * 产生bar的数据集
	 * 
	 * @return
	 */
	private XYMultipleSeriesDataset getBarDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		// [key] parts are replaced with response fields first, then remaining variables are
		// resolved by ParserUtil.
		String tmpValues = ParserUtil.explainVariable(xmlContainer,
				getRealValue(values));
		addData2BarDataSet(dataset, tmpValues);
		return dataset;
	}

	/**
	 * 更新bar图表，每个柱形的y值更新
	 * 
	 * @param seriesValues
	 */
	public void updateBarChart(String seriesValues) {
		// Removes exactly `series` entries, so the dataset must hold that many series, as it does
		// after a successful build.
		int seriesCount = Integer.parseInt(series);
		for (int i = 0; i < seriesCount; i++) {
			// 每次移除后剩余系列前移，所以总是移除第一个
			mDataSet.removeSeries(0);
		}
		// New series are appended in the same order, so the series renderers created in
		// getRenderer still match them by index.
		addData2BarDataSet(mDataSet, seriesValues);
		mChartView.repaint();
	}

	/**
	 * 更新line图表，每个线条的x,y值更新（x,y轴实时显示为准）
	 * 
	 * @param xValue
	 *            所有x轴需要更新的数据
	 * @param yValue
	 *            所有y轴需要更新的数据
	 * @param isUpdateOld
	 *            是否更新旧数据，true表示清空旧数据 false表示数据添加到旧数据
	 */
	public void updateLineChart(String xValue, String yValue,
			boolean isUpdateOld) {
		int seriesCount = Integer.parseInt(series);
		// Each ';' group feeds the series at the same index; for example "1,2;3,4" with "5,6;7,8"
		// adds (1,5),(2,6) to series 0 and (3,7),(4,8) to series 1.
		String[] xArray = xValue.split(";");
		String[] yArray = yValue.split(";");

		for (int i = 0; i < seriesCount; i++) {
			XYSeries series = mDataSet.getSeriesAt(i);
			if (isUpdateOld) {
				series.clear();
			}
			// Points parsed before a mismatch or a non-numeric value stay in their series; the
			// return also skips the repaint.
			String[] xVal = xArray[i].split(",");
			String[] yVal = yArray[i].split(",");
			if (xVal.length != yVal.length) {
				Log.e(TAG, "xValue=" + xValue + "  yValue=" + yValue
						+ "，x轴y轴坐标个数不相等，无法渲染曲线");
				return;
			}
			// Sorting only the y values of this batch gives its minimum and maximum, and the Y
			// axis is widened to fit them.
			double[] yNum = new double[yVal.length];
			for (int j = 0; j < xVal.length; j++) {
				if (ViewUtil.isDigit(xVal[j]) && ViewUtil.isDigit(yVal[j])) {
					series.add(Double.parseDouble(xVal[j]),
							Double.parseDouble(yVal[j]));
					yNum[j] = Double.parseDouble(yVal[j]);
				} else {
					Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValue=" + xValue
							+ "  yValue=" + yValue);
					return;
				}
			}
			// 按数值排序，取最小值与最大值
			Arrays.sort(yNum);
			double tmp;
			// The Y axis only grows here: with a Y minimum of 2 and values 1,3,5, the minimum
			// becomes 1 and a maximum of 4 becomes 5; a range that is already wider is left as is.
			if ((tmp = yNum[0]) < mRenderer.getYAxisMin()) {
				// When the new minimum equals the current X axis minimum, it is raised by 0.01
				// before being set.
				if (tmp == mRenderer.getXAxisMin()) {
					tmp = tmp + 0.01;
				}
				mRenderer.setYAxisMin(tmp);
			}
			if (yNum[yNum.length - 1] > mRenderer
					.getYAxisMax()) {
				mRenderer
						.setYAxisMax(yNum[yNum.length - 1]);
			}
		}
		mChartView.repaint();
	}

	/**
	 * 更新line图表，每个线条的x,y值更新（单点模式，只更新某个数据点）
	 * 
	 * @param series
	 *            指定的序列号
	 * @param x
	 *            更新数据点的x值
	 * @param y
	 *            更新数据点的y值
	 */
	public void updateLineChart(int series, double x, double y) {
		// Appends one point to an existing series and leaves the axis range unchanged, so a point
		// outside the range can fall off screen.
		XYSeries s = mDataSet.getSeriesAt(series);
		s.add(x, y);
		mChartView.repaint();
	}

	/**
	 * 把数据添加到bar的dataset
	 * 
	 * @param dataset
	 * @param seriesValues
	 */
	private void addData2BarDataSet(XYMultipleSeriesDataset dataset,
			String seriesValues) {
		// Series names pair with value groups by index, so seriesName needs at least `series`
		// ';'-separated parts when it is not empty.
		String[] seriesNameArray = seriesName.split(";");
		int seriesCount = Integer.parseInt(series);
		String[] seriesValueArray = seriesValues.split(";");
		// For example series "2" with "3,7;2,5" gives two bar series, 3,7 and 2,5; a group count
		// other than series logs an error and adds nothing.
		if (seriesCount == seriesValueArray.length) {
			double max = 0;
			for (int i = 0; i < seriesCount; i++) {
				CategorySeries series;
				// An empty seriesName gives every series an empty title.
				if (!"".equals(seriesName)) {
					series = new CategorySeries(seriesNameArray[i]);
				} else {
					series = new CategorySeries("");
				}
				String[] values = seriesValueArray[i].split(",");
				for (int j = 0; j < values.length; j++) {
					// 判断一下，如果数据不为数字的话，输出错误日志
					if (ViewUtil.isDigit(values[j])) {
						series.add(Double.parseDouble(values[j]));
						if (Double.parseDouble(values[j]) > max) {
							max = Double.parseDouble(values[j]);
						}
					} else {
						// A non-numeric value stops the whole load, but series already added stay
						// in the dataset and the caller still receives it.
						Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 value=" + value);
						return;
					}
				}
				// Bars are stored as an XY series converted from the category values.
				dataset.addSeries(series.toXYSeries());
			}
			// The largest value plus one becomes the Y maximum, so 7 gives 8; when no value is
			// above zero the maximum from the settings is kept.
			if (max != 0) {
				this.setYAxisMax(max + 1);
			}
		} else {
			Log.e(TAG, "数据设置不正确，series与seriesValues个数值一致");
		}
	}

	/**
	 * 产生line的数据集
	 * 
	 * @return
	 */
	private XYMultipleSeriesDataset getLineDataset() {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		String[] seriesNameArray = seriesName.split(";");
		int seriesCount = Integer.parseInt(series);
		String tmpXValues = ParserUtil.explainVariable(xmlContainer,
				getRealValue(xValues));
		String tmpYValues = ParserUtil.explainVariable(xmlContainer,
				getRealValue(yValues));
		// 如果什么数据都没有，默认填充0的数据
		if (tmpXValues.equals(";") && tmpYValues.equals("[];[]")) {
			// getRealValue yields ";" for two [key] parts whose values are empty strings and
			// "[];[]" for two that hold empty JSON arrays. The "0;0" replacement gives two series
			// with a single point (0,0) each.
			tmpXValues = "0;0";
			tmpYValues = "0;0";
		}
		// Both lists must split into the same number of groups, and that number must equal
		// `series`; otherwise the method returns null and init logs a dataset error.
		String[] xSeriesValueArray = tmpXValues.split(";");
		String[] ySeriesValueArray = tmpYValues.split(";");
		if (xSeriesValueArray.length != ySeriesValueArray.length) {
			Log.e(TAG, "数据设置不正确，xSeriesValue与ySeriesValue个数要一致");
			dataset = null;
		} else if (seriesCount == ySeriesValueArray.length) {
			for (int i = 0; i < seriesCount; i++) {
				XYSeries series;
				if (!"".equals(seriesName)) {
					series = new XYSeries(seriesNameArray[i]);
				} else {
					series = new XYSeries("");
				}
				// Within a group the x list sets the loop length, so each x needs a matching y
				// value.
				String[] xValues = xSeriesValueArray[i].split(",");
				String[] yValues = ySeriesValueArray[i].split(",");
				for (int j = 0; j < xValues.length; j++) {
					// 判断一下，如果数据不为数字的话，输出错误日志
					if (ViewUtil.isDigit(xValues[j])
							&& ViewUtil.isDigit(yValues[j])) {
						series.add(Double.parseDouble(xValues[j]),
								Double.parseDouble(yValues[j]));
					} else {
						Log.e(TAG, "数据格式错误：图表控件只能处理数字数据。 xValues=" + xValues
								+ "  yValues=" + yValues);
						// Returning null here drops the series built so far, unlike the bar
						// builder, which keeps them.
						return null;
					}
				}
				dataset.addSeries(series);
			}
		} else {
			Log.e(TAG, "数据设置不正确，series与ySeriesValue个数值一致");
			dataset = null;
		}

		return dataset;
	}

	/**
	 * 更改X轴的最大值
	 * 
	 * @param max
	 */
	public void setXAxisMax(double max) {
		mRenderer.setXAxisMax(max);
	}

	/**
	 * 更改x轴的最小值
	 * 
	 * @param min
	 */
	public void setXAxisMin(double min) {
		mRenderer.setXAxisMin(min);
	}

	/**
	 * 更改Y轴的最大值
	 * 
	 * @param max
	 *            Y轴的最大值
	 */
	public void setYAxisMax(double max) {
		mRenderer.setYAxisMax(max);
	}

	/**
	 * 设置x轴的显示提示
	 * 
	 * @param labels
	 */
	public void setXtextLabels(String labels) {
		// Text labels replace the numeric X labels and sit at x = 1, 2, …, so "Mon,Tue" puts "Mon"
		// at 1 and "Tue" at 2.
		String[] labelArray = labels.split(",");
		mRenderer.clearXTextLabels();
		// Zero numeric labels hides the default numbers, so only the text labels show.
		mRenderer.setXLabels(0);
		for (int i = 0; i < labelArray.length; i++) {
			mRenderer.addXTextLabel(i + 1, labelArray[i]);
		}
		mChartView.repaint();
	}

	public double getXAxisMax() {
		return mRenderer.getXAxisMax();
	}

	public double getYAxisMax() {
		return mRenderer.getYAxisMax();
	}

	/**
	 * 更新图表
	 */
	private void updateChart() {
		// A line update appends to the existing points; every other type is handled as a bar
		// update, which rebuilds its series.
		if ("line".equals(type)) {
			String tmpXValues = ParserUtil.explainVariable(xmlContainer,
					getRealValue(xValues));
			String tmpYValues = ParserUtil.explainVariable(xmlContainer,
					getRealValue(yValues));
			updateLineChart(tmpXValues, tmpYValues, false);
		} else {
			String tmpValues = ParserUtil.explainVariable(xmlContainer,
					getRealValue(values));
			updateBarChart(tmpValues);
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		// Set before the request so the handler redraws the existing chart instead of building a
		// second one.
		refresh = true;
		try {
			requestData(url, method);
		} catch (CloudWindowException e) {
			e.printStackTrace();
		}
	}

	private XYMultipleSeriesRenderer getRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		// A non-numeric series value throws NumberFormatException here.
		int seriesCount = Integer.parseInt(series);
		String[] colorArray = seriesColor.split(",");
		// 颜色个数与柱形系列数不一致，绘制表格出错
		if (colorArray.length != seriesCount) {
			// The number of colors must equal the number of series; a null renderer makes init
			// stop before any chart is built.
			Log.e(TAG, "颜色个数与柱形系列数不一致，绘制柱形表格出错");
			renderer = null;
		} else {
			// 设置每个系列的渲染样式与颜色
			for (int i = 0; i < seriesCount; i++) {
				SimpleSeriesRenderer r = new SimpleSeriesRenderer();
				// Only line charts get an XYSeriesRenderer with point style, fill and width; bar
				// series keep the plain renderer.
				if ("line".equals(type)) {
					r = new XYSeriesRenderer();
					// Unknown or missing styles fall back to a circle.
					if ("x".equals(pointStyle)) {
						((XYSeriesRenderer) r).setPointStyle(PointStyle.X);
					} else if ("diamond".equals(pointStyle)) {
						((XYSeriesRenderer) r).setPointStyle(PointStyle.DIAMOND);
					} else if ("point".equals(pointStyle)) {
						((XYSeriesRenderer) r).setPointStyle(PointStyle.POINT);
					} else if ("square".equals(pointStyle)) {
						((XYSeriesRenderer) r).setPointStyle(PointStyle.SQUARE);
					} else if ("triangle".equals(pointStyle)) {
						((XYSeriesRenderer) r)
								.setPointStyle(PointStyle.TRIANGLE);
					} else {
						((XYSeriesRenderer) r).setPointStyle(PointStyle.CIRCLE);
					}
					((XYSeriesRenderer) r).setFillPoints(Boolean
							.parseBoolean(fillPoint));
					((XYSeriesRenderer) r).setFillBelowLine(Boolean
							.parseBoolean(fillBelowLine));
					((XYSeriesRenderer) r).setFillBelowLineColor(Color
							.parseColor(fillBelowLineColor));

					// 如果有则代表有效，否则走默认值
					if (lineWidth != null && ViewUtil.isDigit(lineWidth)) {
						((XYSeriesRenderer) r).setLineWidth(Float
								.parseFloat(lineWidth));
					}
				}
				// Colors must be strings that Color.parseColor accepts, such as "#00ff00".
				r.setColor(Color.parseColor(colorArray[i]));
				r.setDisplayChartValues(Boolean.parseBoolean(showChartValues));
				renderer.addSeriesRenderer(r);
			}
			// Chart-wide settings are applied only when the per-series setup succeeded.
			setChartSettings(renderer);
		}
		return renderer;
	}

	/**
	 * 设置图表的信息
	 * 
	 * @param renderer
	 */
	private void setChartSettings(XYMultipleSeriesRenderer renderer) {
		// 设置图表的标题、x轴y轴的标题
		if (title != null) {
			// Titles go through calcExpress, so they may hold expressions or variables.
			renderer.setChartTitle(ParserUtil.calcExpress(xmlContainer,
					title, 0, null));
		}
		renderer.setChartTitleTextSize(xmlContainer.getValue(titleTextSize));
		renderer.setAxisTitleTextSize(xmlContainer.getValue(axisTitleTextSize));
		if (xTitle != null) {
			renderer.setXTitle(ParserUtil.calcExpress(xmlContainer, xTitle, 0,
					null));
		}
		if (yTitle != null) {
			renderer.setYTitle(ParserUtil.calcExpress(xmlContainer, yTitle, 0,
					null));
		}
		// 设置坐标系边缘的四个空格
		if (margin != null) {
			// Margins are applied only when exactly four whole numbers are given; any other count
			// keeps the library default.
			String[] margins = margin.split(",");
			// 只有四个才为有效值
			if (margins.length == 4) {
				int[] marginValues = new int[4];
				for (int i = 0; i < 4; i++) {
					marginValues[i] = Integer.parseInt(margins[i]);
				}
				renderer.setMargins(marginValues);
			}
		}
		// 边框颜色
		if (marginColor != null) {
			renderer.setMarginsColor(Color.parseColor(marginColor));
		}
		// 设置整个坐标系的最大最小值（在updating时，Y轴最大值只增大不减小）
		try {
			// A value that fails to parse stops this block at that point, so later axis bounds
			// keep their defaults.
			renderer.setXAxisMin(Double.parseDouble(ParserUtil.calcExpress(
					xmlContainer, getRealValue(xAxisMin), 0, null)));
			renderer.setXAxisMax(Double.parseDouble(ParserUtil.calcExpress(
					xmlContainer, getRealValue(xAxisMax), 0, null)));
			renderer.setYAxisMin(Double.parseDouble(ParserUtil.calcExpress(
					xmlContainer, getRealValue(yAxisMin), 0, null)));
			if (!TextUtils.isEmpty(yAxisMax)) {
				double max = Double.parseDouble(ParserUtil.calcExpress(
						xmlContainer, getRealValue(yAxisMax), 0, null));
				// Each call builds a new renderer, so in updating mode the parsed value is
				// compared with that new renderer's Y maximum.
				if (updating) {
					if (max > renderer.getYAxisMax()) {
						renderer.setYAxisMax(max);
					}
				} else {
					renderer.setYAxisMax(max);
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// 设置柱形之间的间距
		if ("bar".equals(type)) {
			renderer.setBarSpacing(Double.parseDouble(space));
		}
		// 设置是否支持水平或者竖直移动
		renderer.setPanEnabled(Boolean.parseBoolean(moveHorizontal),
				Boolean.parseBoolean(moveVertical));
		// 设置是否支持水平或者竖直缩放
		renderer.setZoomEnabled(Boolean.parseBoolean(zoomEnabledX),
				Boolean.parseBoolean(zoomEnabledY));

		// 设置是否显示网格，网格的颜色
		renderer.setShowGrid(Boolean.parseBoolean(showGrid));
		renderer.setGridColor(Color.parseColor(gridColor));
		renderer.setShowGridX(Boolean.parseBoolean(showXGrid));
		renderer.setShowGridY(Boolean.parseBoolean(showYGrid));
		// 添加x轴的展示
		if (xTextLabels != null) {
			// Values starting with "@" are looked up as localized strings, and the field is
			// overwritten with the result, so the lookup runs only once.
			if (xTextLabels.startsWith("@")) {
				xTextLabels = I18nManager.getString(
						xmlContainer.getDevice(), xTextLabels);
			}
			// A missing localized string returns early and skips every setting below, including
			// label counts, colors, alignment, pan limits, zoom rate, axes and legend.
			if (xTextLabels == null) {
				Log.e(TAG, "init ChartView fail, please check your xml setting!");
				return;
			}
			String[] labels = xTextLabels.split(",");
			// Zero numeric labels lets the text labels at x = 1…n stand alone; a later xLabelNum
			// overrides this count.
			renderer.setXLabels(0);
			for (int i = 0; i < labels.length; i++) {
				renderer.addXTextLabel(i + 1, labels[i]);
			}
		}
		// Label counts are whole numbers; a non-numeric value throws.
		if (xLabelNum != null) {
			renderer.setXLabels(Integer.parseInt(xLabelNum));
		}
		if (yLabelNum != null) {
			renderer.setYLabels(Integer.parseInt(yLabelNum));
		}

		// x轴y轴标签的颜色
		renderer.setXLabelsColor(Color.parseColor(xLabelsColor));
		// Only Y label scale 0 gets the color.
		renderer.setYLabelsColor(0, Color.parseColor(yLabelsColor));

		// 设置x,y轴标签的对齐方式
		if ("right".equals(xLabelsAlign)) {
			renderer.setXLabelsAlign(Paint.Align.RIGHT);
		} else if ("left".equals(xLabelsAlign)) {
			renderer.setXLabelsAlign(Paint.Align.LEFT);
		} else {
			// 默认居中对齐
			renderer.setXLabelsAlign(Paint.Align.CENTER);
		}
		if ("right".equals(yLabelsAlign)) {
			renderer.setYLabelsAlign(Paint.Align.RIGHT);
		} else if ("left".equals(yLabelsAlign)) {
			renderer.setYLabelsAlign(Paint.Align.LEFT);
		} else {
			// 默认居中对齐
			renderer.setYLabelsAlign(Paint.Align.CENTER);
		}

		// 设置坐标系的运动范围
		if (moveLimits != null) {
			// One number is used for all four pan limits, four numbers are used in the given
			// order, and any other count only logs an error.
			String[] digits = moveLimits.split(",");
			if (digits.length == 1) { // 如果只有一个参数，那么代表四周都是一样的运动范围
				double limit = Double.parseDouble(digits[0]);
				double[] limits = { limit, limit, limit, limit };
				renderer.setPanLimits(limits);
			} else if (digits.length == 4) {
				double[] limits = new double[] {
						Double.parseDouble(digits[0]),
						Double.parseDouble(digits[1]),
						Double.parseDouble(digits[2]),
						Double.parseDouble(digits[3]) };
				renderer.setPanLimits(limits);
			} else {
				Log.e(TAG, "moveLimits setting error");
			}
		}
		// zoomRate must parse as a float, or building the renderer throws.
		renderer.setZoomRate(Float.parseFloat(zoomRate));

		// 设置是否显示坐标轴
		renderer.setShowAxes(Boolean.parseBoolean(showAxes));
		renderer.setAxesColor(Color.parseColor(axesColor));
		renderer.setLabelsTextSize(xmlContainer.getValue(labelsTextSize));
		renderer.setLabelsColor(Color.parseColor(this.labelsColor));
		// 是否显示系列名
		renderer.setShowLegend(Boolean.parseBoolean(showSeriesName));
		renderer.setFitLegend(Boolean.parseBoolean(fitLegend));
	}

	/**
	 * 获取当前的图表类型
	 * 
	 * @return
	 */
	public String getType() {
		return type;
	}

	/**
	 * 用户行为触发，更新视图（原样视图）
	 */
	public void reset() {
		// Each series is emptied, moved to the end of the dataset and left with one point (0,0);
		// iterating over the array fetched first keeps the loop stable while series are removed
		// and added.
		XYSeries[] series = mDataSet.getSeries();
		for (int i = 0; i < series.length; i++) {
			series[i].clear();
			mDataSet.removeSeries(series[i]);
			series[i].add(0, 0);
			mDataSet.addSeries(series[i]);
		}
		// The axis bounds are resolved with explainVariable, not calcExpress as at build time, so
		// they must already be plain numbers after variable substitution.
		mRenderer.setXAxisMin(Double.parseDouble(ParserUtil.explainVariable(
				xmlContainer, getRealValue(xAxisMin))));
		mRenderer.setXAxisMax(Double.parseDouble(ParserUtil.explainVariable(
				xmlContainer, getRealValue(xAxisMax))));
		mRenderer.setYAxisMin(Double.parseDouble(ParserUtil.explainVariable(
				xmlContainer, getRealValue(yAxisMin))));
		mRenderer.setYAxisMax(Double.parseDouble(ParserUtil.explainVariable(
				xmlContainer, getRealValue(yAxisMax))));
		// The configured values are redrawn on top of the reset series; for a line chart they are
		// appended after the (0,0) point.
		updateChart();
	}

	/**
	 * 获取当前的渲染类
	 * 
	 * @return 渲染类
	 */
	public XYMultipleSeriesRenderer getmRenderer() {
		return mRenderer;
	}

	/**
	 * @功能 设置需要读取的请求url
	 * @param1 url
	 * @return
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	/**
	 * @功能 设置是否图表进行更新，默认false，为true时Y轴最大值只在新值更大时才更新
	 * @param1
	 * @return
	 */
	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/**
	 * @功能 在url操作完成后，就通过该控件来执行相应的条件
	 * @param1 该方法可以通过xml配置，也可以不用xml配置
	 * @return
	 */
	public void setCallback(Condition callback) {
		this.callback = callback;
	}

	/**
	 * 请求数据
	 * 
	 * @param url
	 *            链接
	 * @param method
	 *            请求方式
	 * @throws CloudWindowException
	 */
	private void requestData(final String url, final String method)
			throws CloudWindowException {
		// With no network, only a toast is shown and no load or update happens.
		if (!NetworkUtil.isNetworkAvailable(Global.context)) {
			ViewUtil.showToast(R.string.tip_network_unavailable);
		} else {
			// The URL is resolved twice: variables first, then a server prefix for relative paths.
			final String realUrl = getUrl(ParserUtil.explainVariable(
					xmlContainer, url));
			// URLs containing this host are sent as one blocking request on a new thread, with the
			// parameters as a JSON body; every other URL goes through HttpProxy.
			if (realUrl.contains("newapi.cloud.example")) {
				new Thread() {
					@Override
					public void run() {
						Map<String, Object> params = makeParams();
						// need_login is added by makeParams for HttpProxy and is dropped from the
						// JSON body.
						params.remove("need_login");
						HttpBlockRequest request = new HttpBlockRequest(
								realUrl, method, new JSONObject(params)
										.toString());
						HttpHelper.sendRequest(request);
						if (request.isSuccess()) {
							Log.i(TAG, "Request data ok");
							// data is written on the worker thread before the message is queued,
							// so the handler reads the new response.
							ChartView.this.data = parseData(request.getData());
							mHandler.sendEmptyMessage(SUCCESS);
							// operaValue is set after the message is queued, and the callback
							// action runs on this worker thread.
							ChartView.this.operaValue = String.valueOf(SUCCESS);
							if (!TextUtils.isEmpty(name)) {
								ActionUtil.performAction(xmlContainer,
										callback, name);
							}
						} else {
							Log.i(TAG, "Request data fail"
									+ request.getError());
							// operaValue and the toast are set only when the request reports an
							// error object.
							if (request.getError() != null) {
								ChartView.this.operaValue = String
										.valueOf(FAILURE);
								ActionUtil
										.showToast(ViewUtil
												.getString(R.string.tip_server_unconnect));
							}
						}
					}
				}.start();
			} else {
				// No chart message is sent on a network failure, but a body that is not JSON sends
				// FAILURE.
				ICallback httpCallback = new HttpCallback<Custom>() {
					@Override
					public void onSuccess(Custom result) {
						Log.i(TAG, "Request data ok");
						try {
							// If the content is not JSON, data keeps its previous value and
							// the request is treated as failed.
							ChartView.this.data = parseData(new JSONObject(result.getContent()));
						} catch (JSONException e) {
							e.printStackTrace();
							ChartView.this.operaValue = String.valueOf(FAILURE);
							mHandler.sendEmptyMessage(FAILURE);
							return;
						}
						// SUCCESS is queued before the action runs, so the chart update and the
						// callback action are not ordered with each other.
						mHandler.sendEmptyMessage(SUCCESS);
						ChartView.this.operaValue = String.valueOf(SUCCESS);
						if (!TextUtils.isEmpty(name)) {
							ActionUtil.performAction(xmlContainer,
									callback, name);
						}
					}

					@Override
					public void onFailed(String result) {
						// A failed request leaves data and the chart as they were.
						Log.i(TAG, "Request data fail:" + result);
						ChartView.this.operaValue = String
								.valueOf(FAILURE);
						ActionUtil
								.showToast(ViewUtil
										.getString(R.string.tip_server_unconnect));
					}
				};

				// The method is compared without regard to case; a value other than POST, DELETE,
				// PUT or GET sends no request and gives no callback.
				if ("POST".equalsIgnoreCase(method)) {
					HttpProxy.instance().post(realUrl, makeParams(),
							httpCallback);
				} else if ("DELETE".equalsIgnoreCase(method)) {
					HttpProxy.instance()
							.delete(realUrl, makeParams(), httpCallback);
				} else if ("PUT".equalsIgnoreCase(method)) {
					HttpProxy.instance().put(realUrl, makeParams(), httpCallback);
				} else if ("GET".equalsIgnoreCase(method)) {
					HttpProxy.instance().get(realUrl, makeParams(), httpCallback);
				}
			}
		}
	}

	/**
	 * 获取完整的请求链接，相对路径时加上服务器地址
	 * 
	 * @param realValue
	 *            配置的请求链接
	 */
	public String getUrl(String realValue) {
		// Any value containing an http or https scheme is used as is; everything else is treated
		// as a path under Server.httpServer_V20.
		if (realValue.contains("http://") || realValue.contains("https://")) {
			return realValue;
		} else {
			return  Server.httpServer_V20+ realValue;
		}
	}

	/**
	 * 制作参数
	 * 
	 * @return
	 */
	private Map<String, Object> makeParams() {
		Map<String, Object> sendParams = new HashMap<String, Object>();
		// Parameters are added only when names and values split into the same number of parts;
		// otherwise none are sent.
		if (params != null && paramValues != null) {
			String tmpValues = paramValues;
			tmpValues = ParserUtil.explainVariable(xmlContainer, tmpValues);

			String[] paramArray = params.split(",");
			String[] valueArray = tmpValues.split(",");
			if (paramArray.length == valueArray.length) {
				for (int i = 0; i < paramArray.length; i++) {
					sendParams.put(paramArray[i], valueArray[i]);
				}
			}
		}
		// Always present, with an empty value, so the map is never empty.
		sendParams.put("need_login", "");
		return sendParams;
	}

	/**
	 * 匹配出对应格式的json数据
	 * 
	 * @param data
	 * @return
	 */
	private JSONObject parseData(JSONObject data) {
		// Without keys and keyTypes, the response is returned unchanged.
		if (keys != null && keyTypes != null) {
			String[] key = keys.split(",");
			String[] keyType = keyTypes.split(",");
			// A count mismatch returns null, which clears data, so later [key] lookups fail.
			if (key.length != keyType.length) {
				Log.e(TAG, "key与对应的type个数不匹配");
				data = null;
			} else {
				JSONArray array;
				JSONObject obj;
				StringBuffer sb;
				try {
					// 先把jsonarray类型的数据解析出来，custom类型需要用到其中记录的x轴序号
					StringBuffer customSB = new StringBuffer();
					for (int i = 0; i < key.length; i++) {
						// For a "1" key, each array element adds its first value to the list and
						// its 1-based position to customSB; for example [{"v":20},{"v":30}] with
						// scale 10 becomes "2.0,3.0" and customSB gets "1,2;".
						if (KEY_TYPE_JSONARRAY.equals(keyType[i])) {
							sb = new StringBuffer();
							array = data.getJSONArray(key[i]);
							for (int j = 0; j < array.length(); j++) {
								obj = array.getJSONObject(j);
								// Only the first key returned by keys() is read, because of the
								// break.
								for (Iterator<String> iter = obj.keys(); iter
										.hasNext();) {
									// 只取每个对象的第一个value作为数据点，x轴坐标为序号
									sb.append(
											obj.getDouble(iter.next())
													/ Integer
															.parseInt(dataScale))
											.append(",");
									customSB.append((j + 1)).append(",");
									break;
								}
							}
							// An empty array leaves the key holding the original JSON array and
							// adds no ';' group to customSB.
							if (sb.length() > 1 && customSB.length() > 1) {
								data.put(
										key[i],
										sb.deleteCharAt(sb.length() - 1)
												.toString());
								// The trailing comma becomes ';', so two arrays produce "1,2;1,2;"
								// as the x value groups.
								customSB.replace(customSB.length() - 1,
										customSB.length(), ";");
							}
						} else if (KEY_TYPE_CUSTOM.equals(keyType[i])) {
							// The trailing ';' is dropped, so "1,2;1,2;" is stored as "1,2;1,2";
							// with no indexes the key is set to an empty string.
							if (customSB.length() > 1) {
								customSB.deleteCharAt(customSB.length() - 1);
							}
							// A "2" key only sees indexes from "1" keys listed before it, so order
							// in keys matters.
							data.put(key[i], customSB.toString());
						}
					}
				} catch (JSONException e) {
					// Keys processed before the error keep their converted values in the returned
					// object.
					Log.e(TAG, "服务器返回数据格式不正确:" + data.toString());
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "没有配置相应json数据的key");
		}
		return data;
	}

	private String getRealValue(String value) {
		// Each ';' part is handled on its own, so "[temp];5,6" with temp "2.0,3.0" becomes
		// "2.0,3.0;5,6".
		String[] valArray = value.split(";");

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < valArray.length; i++) {
			// 形如[key]的值从请求返回的json数据中取值
			if (valArray[i].contains("[") && valArray[i].contains("]")) {
				String tmp = valArray[i];
				String realVal;
				try {
					// The key is read from index 1 up to ']', so the part must start with '[';
					// text after ']' is kept as a suffix.
					realVal = String
							.valueOf(data
									.get((String) valArray[i].subSequence(1,
											valArray[i].indexOf("]"))));
					sb.append(realVal + tmp.substring(valArray[i].indexOf("]")
							+ 1)).append(";");
				} catch (JSONException e) {
					e.printStackTrace();
					// A missing key makes the whole value null, not just that part.
					return null;
				}
			} else {
				sb.append(valArray[i]).append(";");
			}
		}
		// The trailing ';' is removed only when more than one character was built, so an empty
		// value comes back as ";".
		if (sb.length() > 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		Log.i(TAG, "解析后的坐标：" + sb.toString());

		return sb.toString();
	}

	/**
	 * Returns the latest response after parseData reshaped it; it is null until a request
	 * succeeds.
	 */
	@Override
	public JSONObject getData() {
		return data;
	}

	@Override
	public void removeData() {

	}
}
