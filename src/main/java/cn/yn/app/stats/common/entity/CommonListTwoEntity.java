package cn.yn.app.stats.common.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目 with footer functions (/Member/Index/cateList): title, paging, arrow, the rows in "list"
 * and the footer functions in "function" (name, url). A reply without "list" (a failure) throws.
 */
public class CommonListTwoEntity {
	private String title = "";
	private String paging = "";
	private String arrow = "";
	private List<NewCommonListEntity> listData = new ArrayList<NewCommonListEntity>();
	private List<NewCommonListEntity> listFunction = new ArrayList<NewCommonListEntity>();

	public CommonListTwoEntity getEntity(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		CommonListTwoEntity entity = new CommonListTwoEntity();
		entity.title = obj.optString("title");
		entity.paging = obj.optString("paging");
		entity.arrow = obj.optString("arrow");
		entity.listData = NewCommonListEntity.parseList(obj.getJSONArray("list"));
		entity.listFunction = NewCommonListEntity.parseList(obj.optJSONArray("function"));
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

	public List<NewCommonListEntity> getListFunction() {
		return listFunction;
	}
}
