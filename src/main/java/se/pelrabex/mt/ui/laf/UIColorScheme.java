/*
 * Fixed colours shared by the look and feel and its components.
 */
package se.pelrabex.mt.ui.laf;

import java.awt.Color;

/** Colour palette of the look and feel. */
public class UIColorScheme {
	/**
	 * Same value as PELRABEX_NAVIGATION_BUTTON_SELECTED_FONT.
	 */
	public static final Color MAIN_COLOR_MEDIUM = new Color(0x1F6FB2);
	public static final Color PELRABEX_BACKGROUND = new Color(0xF4F5F7);
	/**
	 * Same value as PELRABEX_NAVIGATION_HEADER_BORDER_COLOR; UIPopup draws its bubble outline with
	 * it.
	 */
	public static final Color PELRABEX_BORDER_COLOR = new Color(0xC8CCD2);
	public static final Color PELRABEX_GRAY_LIGHT = new Color(0xE6E8EB);
	public static final Color PELRABEX_ITEM_HOVER = new Color(0xDCEBF7);
	public static final Color PELRABEX_NAVIGATION_BUTTON = new Color(0xE9ECEF);
	public static final Color PELRABEX_NAVIGATION_BUTTON_FONT = new Color(0x3C4650);
	public static final Color PELRABEX_NAVIGATION_BUTTON_HOVER = new Color(0xDDE3E9);
	public static final Color PELRABEX_NAVIGATION_BUTTON_HOVER_FONT = new Color(0x1F2A33);
	public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED = new Color(0xFFFFFF);
	public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED_FONT = new Color(0x1F6FB2);
	/**
	 * Same value as PELRABEX_ORANGE_MEDIUM.
	 */
	public static final Color PELRABEX_NAVIGATION_BUTTON_SELECTED_STRIPE = new Color(0xF28C28);
	public static final Color PELRABEX_NAVIGATION_HEADER = new Color(0xEEF1F4);
	public static final Color PELRABEX_NAVIGATION_HEADER_BORDER_COLOR = new Color(0xC8CCD2);
	public static final Color PELRABEX_NAVIGATION_SPLITPANE_BORDER_COLOR = new Color(0xB4BAC1);
	public static final Color PELRABEX_ORANGE_MEDIUM = new Color(0xF28C28);
	public static final Color PELRABEX_TAB_BACKGROUND = new Color(0xE4E7EB);
	public static final Color PELRABEX_TEXT_COLOR = new Color(0x2B3238);
	public static final Color PELRABEX_WINDOW_BORDER = new Color(0x8A939C);
}
