/*
 * Settings row model with an icon resource, title, subtitle and color, readable through getters.
 * The constructors cover the combinations, and enabled stays true since nothing here changes it.
 */
package unnamed;

/**
 * 设置项模板对象
 */
public class SettingItem implements Enableable{

	private boolean enabled = true;
	/**
	 * Constructors that omit the icon or color leave them at -1, and omitted subtitles stay null.
	 */
	private int iconRes = -1;
	private String title;
	private String subtitle;
	private int color = -1;
	
	public SettingItem(int iconRes, String title, String subtitle, int color) {
		this.iconRes = iconRes;
		this.title = title;
		this.subtitle = subtitle;
		this.color = color;
	}

	public SettingItem(String title){
		this.title = title;
	}

	public SettingItem(int iconRes, String title, String subtitle){
		this.iconRes = iconRes;
		this.title = title;
		this.subtitle = subtitle;
	}
	
	public SettingItem(String title, String subtitle, int color){
		this.title = title;
		this.subtitle = subtitle;
		this.color = color;
	}
	
	public SettingItem(String title, String subtitle){
		this.title = title;
		this.subtitle = subtitle;
	}

	public int getIconRes() {
		return iconRes;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getColor() {
		return color;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}
	
}
