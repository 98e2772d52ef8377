package cn.yn.app.stats.ui.custom.mtpullrefresh;

/**
 * Refresh callback where only onRefresh must be implemented; the other two hooks do nothing by
 * default.
 */
public abstract class MaterialRefreshListener {
	
	public abstract void onRefresh(MaterialRefreshLayout refreshLayout);
	
	public void onfinish(){};
	
	public void onRefreshLoadMore(MaterialRefreshLayout refreshLayout){};

}
