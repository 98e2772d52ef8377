package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 月份选择 ("month" of a cateList reply): loc ("left", else right), title, and the choices in
 * "list" (name, value). Without "month" the parser gives null: the screens then show no
 * chooser header.
 */
public class NewMonthEntity {
	private String loc = "";
	private String title = "";
	private String name = "";
	private String value = "";
	private List<NewMonthEntity> list = new ArrayList<NewMonthEntity>();

	public NewMonthEntity getListEntity(String json) throws JSONException {
		NewMonthEntity entity = new NewMonthEntity();
		JSONObject obj = new JSONObject(json).optJSONObject("month");
		if (obj == null) {
			return null;
		}
		entity.loc = obj.optString("loc");
		entity.title = obj.optString("title");
		JSONArray array = obj.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			NewMonthEntity item = new NewMonthEntity();
			item.name = o.optString("name");
			item.value = o.optString("value");
			entity.list.add(item);
		}
		return entity;
	}

	public String getLoc() {
		return loc;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public List<NewMonthEntity> getList() {
		return list;
	}
}
