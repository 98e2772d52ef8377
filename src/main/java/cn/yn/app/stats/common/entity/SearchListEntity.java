/*
 * Parses search results into a new list of id, title and function entries, with missing fields
 * read as "".
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果 (/Member/Index/searchList): "list" of id, title, function. No list gives an empty one.
 */
public class SearchListEntity {
	private String id = "";
	private String title = "";
	private String function = "";

	/**
	 * Returns a new list on each call and leaves the receiver unchanged. A missing "list" gives an
	 * empty list, and a non-object element makes getJSONObject throw.
	 */
	public List<SearchListEntity> getListEntity(String json) throws JSONException {
		List<SearchListEntity> list = new ArrayList<SearchListEntity>();
		JSONArray array = new JSONObject(json).optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			SearchListEntity entity = new SearchListEntity();
			entity.id = obj.optString("id");
			entity.title = obj.optString("title");
			entity.function = obj.optString("function");
			list.add(entity);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getFunction() {
		return function;
	}
}
