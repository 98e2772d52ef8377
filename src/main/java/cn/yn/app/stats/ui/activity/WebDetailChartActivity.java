package cn.yn.app.stats.ui.activity;

/**
 * 图表页 (type "chart"): a web page shown as WebDetailActivity shows it.
 */
public class WebDetailChartActivity extends WebDetailActivity {
}
