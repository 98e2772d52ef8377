package cn.yn.app.stats.ui.activity;

/**
 * 年鉴数据搜索 (type "other1"): the yearbook search of SearchDetailActivity.
 */
public class SearchDataActivity extends SearchDetailActivity {
}
