/*
 * Describes one saved watermark format: a name and id, title and subtitle text, logo choice, font
 * indexes, position, size and color settings, and a logo image path. Equality and hashing use only
 * the id, which is how ManageShotOn finds an entry to remove. ShotOnAdapter treats the title text
 * as a date pattern.
 */
package com.solvoza.timestampphotos.adapter;

import android.graphics.Color;

public class ShotOn {
	
	/**
	 * Identifies the format; ShotOnAdapter refuses to delete the one with id 1.
	 */
	private int id;
	/**
	 * Display name, set by the constructor and included in toString.
	 */
	private String KEY_SHOTON_NAME="";
	
	/**
	 * Default title; ShotOnAdapter passes this text to SimpleDateFormat as a pattern, so letters
	 * in it can be read as date fields.
	 */
	private String KEY_TEXT_TITLE = "Shot On ";
		 
	private String KEY_TEXT_SUBTITLE = "By Your Name";
		
	/**
	 * For the title font, ShotOnAdapter reads arrayFonts at this index and treats 0 as the default
	 * typeface.
	 */
	private int KEY_LOGO_INDEX=0;
	private int KEY_TITLE_FONT_INDEX=0;
	private int KEY_SUBTITLE_FONT_INDEX=0;
	private int KEY_PLACE_POSITION = 0;
	private int KEY_PLACE_POSITION_VERTICAL = 2;

	/**
	 * All six coordinates start at 50, and their setters accept any int without bounds checks.
	 */
	private int KEY_PLACE_POSITION_X=50;
	private int KEY_PLACE_POSITION_Y=50;
	private int KEY_HEADER_POSITION_X=50;
	private int KEY_HEADER_POSITION_Y=50;
	private int KEY_SUBHEADER_POSITION_X=50;
	private int KEY_SUBHEADER_POSITION_Y=50;	
	
	/**
	 * Starting sizes for the logo, title and subtitle; the setters store any value they are given.
	 */
	private int KEY_SIZE_LOGO=5;
	private int KEY_SIZE_TITLE=30;
	private int KEY_SIZE_SUBTITLE=20;
	
	/**
	 * Colors are packed ARGB ints as used by android.graphics.Color, and all three start as opaque
	 * white.
	 */
	private int KEY_COLOR_LOGO=Color.WHITE;
	private int KEY_COLOR_TITLE=Color.WHITE;
	private int KEY_COLOR_SUB_TITLE=Color.WHITE;
	private boolean KEY_COLOR_LOGO_IS_APPLY=false;
	
	private String KEY_LOGO_IMAGE_PATH = "";
	
	
	
	
	
	
	
	/**
	 * Sets only the name and id; every other field keeps the defaults above.
	 */
	public ShotOn(String name,int id) {
		
		this.setKEY_SHOTON_NAME(name);
		this.setId(id);
	}
	
	@Override
	public boolean equals(Object object) {
	    boolean sameSame = false;

	    // Comparing getClass rather than using instanceof means a subclass instance never equals a
	    // ShotOn with the same id.
	    if (object != null && getClass() == object.getClass())
	    {
	        sameSame = this.id == ((ShotOn) object).id;
	    }

	    return sameSame;
	}
	
	@Override
	public int hashCode() {
	
	    // Uses only the id, so it agrees with equals; two equal formats hash alike, and id 1 gives
	    // 32.
	    return 31 + id;
	}
	
	
	
	public int getId() {
		return id;
	}

	/**
	 * Changing the id of an object already held in a hashed collection or a saved list changes
	 * which entry equals and remove will match.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getKEY_TEXT_SUBTITLE() {
		return KEY_TEXT_SUBTITLE;
	}

	public void setKEY_TEXT_SUBTITLE(String kEY_TEXT_SUBTITLE) {
		KEY_TEXT_SUBTITLE = kEY_TEXT_SUBTITLE;
	}

	public int getKEY_LOGO_INDEX() {
		return KEY_LOGO_INDEX;
	}

	public void setKEY_LOGO_INDEX(int kEY_LOGO_INDEX) {
		KEY_LOGO_INDEX = kEY_LOGO_INDEX;
	}
	

	
	public int getKEY_SUBTITLE_FONT_INDEX() {
		return KEY_SUBTITLE_FONT_INDEX;
	}

	public void setKEY_SUBTITLE_FONT_INDEX(int kEY_SUBTITLE_FONT_INDEX) {
		KEY_SUBTITLE_FONT_INDEX = kEY_SUBTITLE_FONT_INDEX;
	}

	public int getKEY_TITLE_FONT_INDEX() {
		return KEY_TITLE_FONT_INDEX;
	}

	public void setKEY_TITLE_FONT_INDEX(int kEY_TITLE_FONT_INDEX) {
		KEY_TITLE_FONT_INDEX = kEY_TITLE_FONT_INDEX;
	}

	public int getKEY_PLACE_POSITION() {
		return KEY_PLACE_POSITION;
	}

	public void setKEY_PLACE_POSITION(int kEY_PLACE_POSITION) {
		KEY_PLACE_POSITION = kEY_PLACE_POSITION;
	}

	
	
	public int getKEY_PLACE_POSITION_Y() {
		return KEY_PLACE_POSITION_Y;
	}

	public void setKEY_PLACE_POSITION_Y(int kEY_PLACE_POSITION_Y) {
		KEY_PLACE_POSITION_Y = kEY_PLACE_POSITION_Y;
	}

	

	public int getKEY_SUBHEADER_POSITION_X() {
		return KEY_SUBHEADER_POSITION_X;
	}

	public void setKEY_SUBHEADER_POSITION_X(int kEY_SUBHEADER_POSITION_X) {
		KEY_SUBHEADER_POSITION_X = kEY_SUBHEADER_POSITION_X;
	}

	public int getKEY_SUBHEADER_POSITION_Y() {
		return KEY_SUBHEADER_POSITION_Y;
	}

	public void setKEY_SUBHEADER_POSITION_Y(int kEY_SUBHEADER_POSITION_Y) {
		KEY_SUBHEADER_POSITION_Y = kEY_SUBHEADER_POSITION_Y;
	}

	public int getKEY_SIZE_LOGO() {
		return KEY_SIZE_LOGO;
	}

	public void setKEY_SIZE_LOGO(int kEY_SIZE_LOGO) {
		KEY_SIZE_LOGO = kEY_SIZE_LOGO;
	}

	public int getKEY_SIZE_TITLE() {
		return KEY_SIZE_TITLE;
	}

	public void setKEY_SIZE_TITLE(int kEY_SIZE_TITLE) {
		KEY_SIZE_TITLE = kEY_SIZE_TITLE;
	}

	public int getKEY_SIZE_SUBTITLE() {
		return KEY_SIZE_SUBTITLE;
	}

	public void setKEY_SIZE_SUBTITLE(int kEY_SIZE_SUBTITLE) {
		KEY_SIZE_SUBTITLE = kEY_SIZE_SUBTITLE;
	}

	public int getKEY_COLOR_LOGO() {
		return KEY_COLOR_LOGO;
	}

	public void setKEY_COLOR_LOGO(int kEY_COLOR_LOGO) {
		KEY_COLOR_LOGO = kEY_COLOR_LOGO;
	}

	public String getKEY_LOGO_IMAGE_PATH() {
		return KEY_LOGO_IMAGE_PATH;
	}

	public void setKEY_LOGO_IMAGE_PATH(String kEY_LOGO_IMAGE_PATH) {
		KEY_LOGO_IMAGE_PATH = kEY_LOGO_IMAGE_PATH;
	}

	public int getKEY_COLOR_TITLE() {
		return KEY_COLOR_TITLE;
	}

	public void setKEY_COLOR_TITLE(int kEY_COLOR_TITLE) {
		KEY_COLOR_TITLE = kEY_COLOR_TITLE;
	}

	public int getKEY_COLOR_SUB_TITLE() {
		return KEY_COLOR_SUB_TITLE;
	}

	public void setKEY_COLOR_SUB_TITLE(int kEY_COLOR_SUB_TITLE) {
		KEY_COLOR_SUB_TITLE = kEY_COLOR_SUB_TITLE;
	}

	public String getKEY_TEXT_TITLE() {
		return KEY_TEXT_TITLE;
	}

	public void setKEY_TEXT_TITLE(String kEY_TEXT_TITLE) {
		KEY_TEXT_TITLE = kEY_TEXT_TITLE;
	}

	public String getKEY_SHOTON_NAME() {
		return KEY_SHOTON_NAME;
	}

	public void setKEY_SHOTON_NAME(String kEY_SHOTON_NAME) {
		KEY_SHOTON_NAME = kEY_SHOTON_NAME;
	}
	

	public int getKEY_PLACE_POSITION_VERTICAL() {
		return KEY_PLACE_POSITION_VERTICAL;
	}

	public void setKEY_PLACE_POSITION_VERTICAL(int kEY_PLACE_POSITION_VERTICAL) {
		KEY_PLACE_POSITION_VERTICAL = kEY_PLACE_POSITION_VERTICAL;
	}

	public int getKEY_PLACE_POSITION_X() {
		return KEY_PLACE_POSITION_X;
	}

	public void setKEY_PLACE_POSITION_X(int kEY_PLACE_POSITION_X) {
		KEY_PLACE_POSITION_X = kEY_PLACE_POSITION_X;
	}

	

	public int getKEY_HEADER_POSITION_X() {
		return KEY_HEADER_POSITION_X;
	}

	public void setKEY_HEADER_POSITION_X(int kEY_HEADER_POSITION_X) {
		KEY_HEADER_POSITION_X = kEY_HEADER_POSITION_X;
	}

	public int getKEY_HEADER_POSITION_Y() {
		return KEY_HEADER_POSITION_Y;
	}

	public void setKEY_HEADER_POSITION_Y(int kEY_HEADER_POSITION_Y) {
		KEY_HEADER_POSITION_Y = kEY_HEADER_POSITION_Y;
	}	

	
	public boolean isKEY_COLOR_LOGO_IS_APPLY() {
		return KEY_COLOR_LOGO_IS_APPLY;
	}

	public void setKEY_COLOR_LOGO_IS_APPLY(boolean kEY_COLOR_LOGO_IS_APPLY) {
		KEY_COLOR_LOGO_IS_APPLY = kEY_COLOR_LOGO_IS_APPLY;
	}

	@Override
	public String toString() {
		// Shows the id, name, title and subtitle only; positions, sizes, colors and indexes are
		// left out.
		return "ShotOn [id=" + id + ", name=" + KEY_SHOTON_NAME + ", Title=" + KEY_TEXT_TITLE + ", SubTitle="
				+ KEY_TEXT_SUBTITLE + "]";
	}
	
	
	
	
	 

}
