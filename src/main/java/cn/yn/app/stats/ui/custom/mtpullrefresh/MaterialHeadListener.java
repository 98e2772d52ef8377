package cn.yn.app.stats.ui.custom.mtpullrefresh;

/**
 * MaterialSwipeRefreshLayout 事件监听
 * 
 */

public interface MaterialHeadListener {

		
	/**
	 * 刷新完成
	 * @param materialRefreshLayout
	 */
	void onComlete(MaterialRefreshLayout materialRefreshLayout);
	
	/**
	 * 刷新开始
	 * @param materialRefreshLayout
	 */
	void onBegin(MaterialRefreshLayout materialRefreshLayout);
	
	/**
	 * 刷新
	 * @param materialRefreshLayout
	 */
	void onRefreshing(MaterialRefreshLayout materialRefreshLayout);
	
	/**
	 * 下拉中
	 * @param materialRefreshLayout
	 * @param fraction
	 */
	void onPull(MaterialRefreshLayout materialRefreshLayout, float fraction);
	
	/**
	 * 释放
	 * @param materialRefreshLayout
	 * @param fraction
	 */
	void onRelease(MaterialRefreshLayout materialRefreshLayout, float fraction);
}
