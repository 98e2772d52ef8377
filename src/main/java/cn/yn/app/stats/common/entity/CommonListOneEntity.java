/*
 * Turns one category reply into a title, a paging flag, an arrow value and its rows, with the rows
 * parsed by NewCommonListEntity.
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目 (/Member/Index/cateList): title, paging ("true" allows load-more), arrow, and the rows in
 * "list". A reply without "list" (a failure) throws.
 */
public class CommonListOneEntity {
	private String title = "";
	private String paging = "";
	private String arrow = "";
	/**
	 * Starts empty, so a default-constructed entity never returns a null list.
	 */
	private List<NewCommonListEntity> listData = new ArrayList<NewCommonListEntity>();

	/**
	 * Works like a factory: the receiver is left unchanged and a new entity is returned. Missing
	 * title, paging or arrow become "" through optString, and getJSONArray throws when "list" is
	 * absent or not an array.
	 */
	public CommonListOneEntity getEntity(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		CommonListOneEntity entity = new CommonListOneEntity();
		entity.title = obj.optString("title");
		entity.paging = obj.optString("paging");
		entity.arrow = obj.optString("arrow");
		entity.listData = NewCommonListEntity.parseList(obj.getJSONArray("list"));
		return entity;
	}

	public String getTitle() {
		return title;
	}

	public String getPaging() {
		return paging;
	}

	public String getArrow() {
		return arrow;
	}

	public List<NewCommonListEntity> getListData() {
		return listData;
	}
}
