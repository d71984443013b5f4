/*
 * Holds the shared fonts and pixel sizes for the dialogs. The fonts are built once, when the class
 * loads, from the localized font name at 14 and 16 points.
 */
package wdui;

import java.awt.Font;

import watchdata.swing.i18n.tool.ResourceManager;

/**
 * ¹¤¾ßÀà(Dialog)
 */
public class SwingUtils {

	/**
	 * Being static final, both fonts read ResourceManager at class load, so the resources must be
	 * ready then and a later font-name change has no effect.
	 */
	public static final Font   font =  new Font(ResourceManager.getInstance().getString("font.name"),     Font.PLAIN,14);			// °´¼ü1-9ÁÐµÄ´ó
	/**
	 * Two points larger, for the countdown digits in Dlg_picture.
	 */
	public static final Font   font_timer =  new Font(ResourceManager.getInstance().getString("font.name"),  Font.PLAIN, 16);			// °´¼ü1-9ÁÐµÄ´ó
	 
	/**
	 * Dlg_picture writes its sizes as literals, but they equal WIDTH_MAX by HEIGHT_MAX, WIDTH_MIN
	 * by HEIGHT and WIDTH_MIN by HEIGHT_3.
	 */
	public interface DialogCon 
	{ 
		int SWING_DIALOG_WIDTH = 440;
		int SWING_DIALOG_WIDTH_MAX = 550;
		int SWING_DIALOG_WIDTH_MIN = 400;
		int SWING_DIALOG_WIDTH_2 = 400;
		int SWING_DIALOG_HEIGHT = 160;
		int SWING_DIALOG_HEIGHT_MIN = 120;
		int SWING_DIALOG_HEIGHT_MAX = 400;
		int SWING_DIALOG_HEIGHT_2 = 250;
		int SWING_DIALOG_HEIGHT_3 = 300;
	}
	
	public interface LabelCon 
	{
		int SWING_CONTENT_X = 20;
		int SWING_CONTENT_Y = 25;
		
		int SWING_LABEL_M_LEFT = SWING_CONTENT_X;						// Label¾à×ó±ß¾à
		int SWING_LABEL_M_TOP = 10;
		int SWING_LABEL_M_TOP_MAX = 30;
		int SWING_LABEL_WIDTH_MIN = 80;
		int SWING_LABEL_WIDTH = 150;
		int SWING_LABEL_WIDTH_MAX = 250;
		int SWING_LABEL_HEIGHT = 30;
		/**
		 * 45 + 35 + 20 = 100, the row width Dlg_picture centers with (width - 100) / 2 and offsets
		 * 45 and 90.
		 */
		int SWING_LABEL_WIDTH_TIMER_Q = 45;
		int SWING_LABEL_WIDTH_TIMER_T = 35;
		int SWING_LABEL_WIDTH_TIMER_H = 20;
	} 
	
	public interface EditViewCon 
	{
		int SWING_INPUT_WIDTH = 200;
		int SWING_INPUT_WIDTH_MIN = 100;
		int SWING_INPUT_HEIGHT = 20;
	}
	
	public interface ButtonCon 
	{
		int SWING_BUTTON_WIDTH = 100;
		int SWING_BUTTON_HEIGHT = 25;
		
		int SWING_KEYBOARD_HEIGHT = 28;
		int SWING_KEYBOARD_WIDTH = 48;
	}
}
