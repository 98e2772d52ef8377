package cn.yn.app.stats.common.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 年份选择 ("year" of a cateList reply): type ("both" means one year/month wheel dialog), loc
 * ("left", else right), title, and the choices in "list" (name, value). Without "year" the
 * parser gives null: the screens then show no chooser header.
 */
public class NewYearEntity {
	private String type = "";
	private String loc = "";
	private String title = "";
	private String name = "";
	private String value = "";
	private List<NewYearEntity> list = new ArrayList<NewYearEntity>();

	public NewYearEntity getListEntity(String json) throws JSONException {
		NewYearEntity entity = new NewYearEntity();
		JSONObject obj = new JSONObject(json).optJSONObject("year");
		if (obj == null) {
			return null;
		}
		entity.type = obj.optString("type");
		entity.loc = obj.optString("loc");
		entity.title = obj.optString("title");
		JSONArray array = obj.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			NewYearEntity item = new NewYearEntity();
			item.name = o.optString("name");
			item.value = o.optString("value");
			entity.list.add(item);
		}
		return entity;
	}

	public String getType() {
		return type;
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

	public List<NewYearEntity> getList() {
		return list;
	}
}
