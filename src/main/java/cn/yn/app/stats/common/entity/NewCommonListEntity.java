package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目列表的一行 (/Member/Index/cateList): name, type (list1, list2, list3, doc, chart, other1,
 * other2), url, icon ("" for none), summary. getListEntity reads the "list" of a page; no list
 * gives an empty one.
 */
public class NewCommonListEntity {
	private String name = "";
	private String type = "";
	private String url = "";
	private String icon = "";
	private String summary = "";

	public List<NewCommonListEntity> getListEntity(String json) throws JSONException {
		return parseList(new JSONObject(json).optJSONArray("list"));
	}

	static List<NewCommonListEntity> parseList(JSONArray array) throws JSONException {
		List<NewCommonListEntity> list = new ArrayList<NewCommonListEntity>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			NewCommonListEntity entity = new NewCommonListEntity();
			entity.name = obj.optString("name");
			entity.type = obj.optString("type");
			entity.url = obj.optString("url");
			entity.icon = obj.optString("icon");
			entity.summary = obj.optString("summary");
			list.add(entity);
		}
		return list;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getIcon() {
		return icon;
	}

	public String getSummary() {
		return summary;
	}
}
