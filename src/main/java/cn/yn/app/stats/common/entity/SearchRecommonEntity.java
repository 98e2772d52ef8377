package cn.yn.app.stats.common.entity;

/**
 * 推荐搜索词 (only read by SearchRecommonListAdapter).
 */
public class SearchRecommonEntity {
	private String name = "";

	public String getName() {
		return name;
	}
}
