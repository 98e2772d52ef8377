/*
 * Plain record for one saved favourite (title, favid, url, type), with a selection flag for lists
 * that is transient and so not saved.
 */
package cn.yn.app.stats.common.dao;

/**
 * 收藏（DbUtils保存）
 * 
 */
public class FavDao {
	/**
	 * id has a getter but no setter in this class, so app code cannot assign it here.
	 */
	private int id;
	private String title;
	private String favid;
	private String url;
	private String type;
	// 列表中是否选中，不保存
	private transient String checked = "false";

	public FavDao() {

	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFavid() {
		return favid;
	}

	public void setFavid(String favid) {
		this.favid = favid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * checked holds the text "true" or "false" rather than a boolean, and starts as "false".
	 */
	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
