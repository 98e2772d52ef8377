/*
 * Parses the yearbook search-condition reply into flat lists for years, areas and targets, all
 * through one private parser chosen by key. Each item also has a datas child list that the parser
 * leaves empty; callers fill it through setDatas, for example by grouping items under the entry
 * whose id matches their pid. Being Serializable, the datas list set in must be serializable too.
 */
package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 年鉴查询条件 (/Member/YearBook/searchPage): "years", "areas" and "targets", each a list of
 * id, pid, name, unit, level; areas and targets are trees whose tops have pid "0".
 */
public class ItemEntity implements Serializable {
	/**
	 * Fixed serial version: if the fields change while this stays the same, previously serialized
	 * items may fail to read back or be read wrongly.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String pid = "";
	private String name = "";
	private String unit = "";
	private String level = "";
	/**
	 * Empty on every new item, because neither constructor nor getList fills it.
	 */
	private List<ItemEntity> datas = new ArrayList<ItemEntity>();

	public ItemEntity() {
	}

	/**
	 * Used by getList for each element; datas keeps its fresh empty list.
	 */
	public ItemEntity(String id, String pid, String name, String unit, String level) {
		this.id = id;
		this.pid = pid;
		this.name = name;
		this.unit = unit;
		this.level = level;
	}

	public List<ItemEntity> getYearListEntity(String json) throws JSONException {
		return getList(json, "years");
	}

	public List<ItemEntity> getAreaListEntity(String json) throws JSONException {
		return getList(json, "areas");
	}

	public List<ItemEntity> getTargetListEntity(String json) throws JSONException {
		return getList(json, "targets");
	}

	/**
	 * Shared by the three public getters, with key picking the array, such as "areas". A missing
	 * key gives an empty list, and each missing field gives "" through optString.
	 */
	private List<ItemEntity> getList(String json, String key) throws JSONException {
		List<ItemEntity> list = new ArrayList<ItemEntity>();
		JSONArray array = new JSONObject(json).optJSONArray(key);
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			list.add(new ItemEntity(obj.optString("id"), obj.optString("pid"),
					obj.optString("name"), obj.optString("unit"), obj.optString("level")));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public List<ItemEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<ItemEntity> datas) {
		this.datas = datas;
	}
}
