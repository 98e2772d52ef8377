/*
 * Parses the home category reply into a new list of id, title and ft entries, with missing fields
 * read as "".
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页栏目列表 (/Member/Index): "list" of id, title, ft. No list gives an empty one.
 */
public class IndexDefaultEntity {
	private String id = "";
	private String title = "";
	private String ft = "";

	/**
	 * Returns a new list on each call without changing the receiver. Text that is not a JSON
	 * object throws JSONException.
	 */
	public List<IndexDefaultEntity> getListEntity(String json) throws JSONException {
		List<IndexDefaultEntity> list = new ArrayList<IndexDefaultEntity>();
		JSONArray array = new JSONObject(json).optJSONArray("list");
		// The null test in the loop condition handles a missing "list" without a separate branch;
		// an element that is not an object makes getJSONObject throw.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			IndexDefaultEntity entity = new IndexDefaultEntity();
			entity.id = obj.optString("id");
			entity.title = obj.optString("title");
			entity.ft = obj.optString("ft");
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

	public String getFt() {
		return ft;
	}
}
