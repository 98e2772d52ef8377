package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 条目列表 (/Member/Index/itemList): "list" of id, item, son ("true" when it has children),
 * ft, function (the address of its page). No list gives an empty one.
 */
public class WebListEntity {
	private String id = "";
	private String item = "";
	private String son = "";
	private String ft = "";
	private String function = "";

	public List<WebListEntity> getListEntity(String json) throws JSONException {
		List<WebListEntity> list = new ArrayList<WebListEntity>();
		JSONArray array = new JSONObject(json).optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			WebListEntity entity = new WebListEntity();
			entity.id = obj.optString("id");
			entity.item = obj.optString("item");
			entity.son = obj.optString("son");
			entity.ft = obj.optString("ft");
			entity.function = obj.optString("function");
			list.add(entity);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getItem() {
		return item;
	}

	public String getSon() {
		return son;
	}

	public String getFt() {
		return ft;
	}

	public String getFunction() {
		return function;
	}
}
