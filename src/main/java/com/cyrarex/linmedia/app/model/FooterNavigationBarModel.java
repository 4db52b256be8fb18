/*
 * Holds the footer navigation buttons that Gson parses, plus a version string. Each item carries
 * icon, link and name fields from JSON, and also parsedCategoryCode, which only its setter assigns
 * here. The button list can be replaced with setButtons or cleared with nullifyButtons, which is
 * why getButtons is nullable.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class FooterNavigationBarModel {

	@SerializedName("ntversion")
	@Expose
	private String ntVersion;

	@SerializedName("buttons")
	@Expose
	ArrayList<FooterNavigationBarItemModel> buttons;

	/**
	 * From here on getButtons returns null until setButtons is called, so callers must check for
	 * null.
	 */
	public void nullifyButtons() {
		this.buttons = null;
	}
	
	public void setButtons(ArrayList<FooterNavigationBarItemModel> buttons) {
        this.buttons = buttons;
    }

	@Nullable
	public ArrayList<FooterNavigationBarItemModel> getButtons() {
		return buttons;
	}

	public String getNtversion() {
		return NullValueHandler.handle(ntVersion);
	}

	public static class FooterNavigationBarItemModel {

		@SerializedName("icon")
		@Expose
		private String icon;

		@SerializedName("link")
		@Expose
		private String link;

		@SerializedName("category_name")
		@Expose
		private String categoryName;

		@SerializedName("name_override")
		@Expose
		private String nameOverride;

		@SerializedName("effective_name")
		@Expose
		private String effectiveName;

		/**
		 * Carries no Gson annotations; within the shown code only setParsedCategoryCode assigns
		 * it, and it starts at the int default of 0.
		 */
		private int parsedCategoryCode;

		public String getCategoryName() {
			return NullValueHandler.handle(categoryName);
		}

		public String getEffectiveName() {
			return NullValueHandler.handle(effectiveName);
		}

		public String getIcon() {
			return NullValueHandler.handle(icon);
		}

		public String getLink() {
			return NullValueHandler.handle(link);
		}

		public String getNameOverride() {
			return NullValueHandler.handle(nameOverride);
		}

		public int getParsedCategoryCode() {
			return parsedCategoryCode;
		}

		public void setCategoryName(String categoryName) {
			this.categoryName = categoryName;
		}

		public void setEffectiveName(String effectiveName) {
			this.effectiveName = effectiveName;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setNameOverride(String nameOverride) {
			this.nameOverride = nameOverride;
		}

		public void setParsedCategoryCode(int parsedCategoryCode) {
			this.parsedCategoryCode = parsedCategoryCode;
		}

	}
}
