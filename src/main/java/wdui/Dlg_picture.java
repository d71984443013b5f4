/*
 * Shows a dialog that the user cannot close from the window frame, with an optional message line
 * and optional image placed by hand in absolute coordinates for a layout type chosen in
 * show_picture. The text setters fill the prompt and confirm labels, which show_picture then
 * places on a new content pane on each call. Types 3 and 4 run a once-per-second countdown on a
 * java.util.Timer thread. Each tick goes to the Swing event thread through showTimer, which closes
 * the dialog at zero. cancelPicture and disVisible stop the countdown, and setLimittime must run
 * before show_picture to affect it.
 */
package wdui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import watchdata.swing.i18n.tool.ResourceManager;

public class Dlg_picture extends JDialog
{
	/**
	 * Image loaded by the last show_picture call with a non-empty picName; its size is copied into
	 * IconWidth and IconHeight.
	 */
	ImageIcon image;								// Í¼Æ¬
	/**
	 * pic and message are replaced only when show_picture gets a non-empty name or text; otherwise
	 * the label from an earlier call stays in the field.
	 */
	JLabel pic;											// Í¼Æ¬»á±ð	
	JLabel message;

	JLabel msg_prmt;										// ÔËÓªÉÌÌáÊ¾ÐÅÏ¢
	JLabel msg_cnfm;										// °´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢ 
	JLabel msg_tmout;										// ³¬Ê±ÌáÊ¾ÐÅÏ¢
	JLabel msg_timer;                                   // ¼ÆÊ±ÀëÓà
	/**
	 * One Timer per countdown; show_picture cancels the previous one before building a new layout.
	 */
	Timer timer;                              
	JPanel  panelLayout;								// ÄÚÈÝÃæ°å

	/**
	 * Used to center the image: x = (dialog width - IconWidth) / 2, so a 300-pixel image in a
	 * 550-wide dialog sits at x = 125.
	 */
	int IconWidth=0;
	int IconHeight=0;
	
	/**
	 * Countdown length in seconds, shown as the first number and turned into milliseconds when a
	 * countdown starts.
	 */
	int limittime = 180;
	
	private ResourceManager rm = ResourceManager.getInstance();

	/**
	 * Chains to the no-arg constructor first so the labels exist before the limit is stored.
	 */
	public Dlg_picture(int limittime)
	{
		this();
		this.limittime = limittime;
	}

	/**
	 * Only creates the four empty labels here; show_picture gives them fonts and bounds.
	 */
	public Dlg_picture()
	{
		// ½ûÖ¹ÓÃ»§¹Ø±ÕºÐ×Ó
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setResizable(false);

		// The window icon is loaded from the classpath, not from the file path used for pictures.
		URL url =Dlg_picture.class.getResource("/res/logo.png");
		setIconImage(	new ImageIcon(getToolkit().getImage(url)).getImage());
		
		// ÏòÊÓÆ÷ÃæÄ·¼ÓÈë¿Ø¼þ
		setLayout(null);
		
		msg_prmt = new JLabel("", JLabel.LEFT);	
		msg_cnfm = new JLabel("", JLabel.LEFT);	
		msg_tmout = new JLabel("", JLabel.LEFT);	
		msg_timer = new JLabel("", JLabel.CENTER);	
	}

	/**
	 * ÖÃÓªÒµÌáÐÑÐÅÏ¢
	 */
	public void setPromoteMessage(String promotMessage)
	{
		msg_prmt.setText(promotMessage);
	}
	
	/**
	 * ÖÃ¾©¹þ°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢
	 */
	public void setConfirmMessage(String confirmMessage)
	{
	
		msg_cnfm.setText(confirmMessage);
	}
	
	/**
	 * ÖÃ¾©¹þ°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢
	 */
	public void setTwoLineConfimMessage(String firstMessage, String SecondMessage)
	{
		
		String confMsg = "<html>" + firstMessage + "<br>" + SecondMessage + "</html>";
		msg_cnfm.setText(confMsg);
	}
	
	
	/**
	 * ÖÃ¾©¹þ°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢
	 */
	public void setTimeoutMessage(String timeoutMessage)
	{
		String msg = "<html>" + msg_cnfm.getText() + timeoutMessage + "</html>";
		
		String limittimes = String.valueOf(getLimittime());
		
		msg = msg.replaceAll(rm.getString("info.remain_time"), limittimes);
		
		msg_cnfm.setText(msg);
	}
	
	/**
	 * ÖÃ³¢ÊÔ´ÎÊý
	 */
	public void setLimittime(int limittime)
	{
		this.limittime = limittime;
	}
	
	public int getLimittime()
	{
		return this.limittime;
	}

	/**
	 *  ÏÔÊ¾²Ù×÷
	 *  type=1£ºËíµÀÐÍ
	 *  type=2£ºÏòÉÏÏòÏÂÐÍ
	 *  type=3: ¶¨Ê±Æ÷
	 */
	public void show_picture(String picName, int type,String title,String msg)
	{
		if(type == -1) {
			return;
		}
		// The countdown of an earlier call stops here, so that it cannot close this one.
		if (timer != null) {
			timer.cancel();
		}
		
		setTitle(title);	
		
		// A new panel drops the previous layout's components; with a null layout every child needs
		// setBounds or it has zero size.
		JPanel panelLayout= new JPanel();
		setContentPane(panelLayout);
		panelLayout.setLayout(null); 
		
		
		if (!msg.isEmpty()) {
			// »ñµÃÍ¼Æ¬
			message = new JLabel(msg,SwingConstants.LEFT);  
			panelLayout.add(message);
			// ÉèÖÃ×ÖÌå´óÐ¡
			message.setFont(SwingUtils.font);
		}
		
		if (!picName.isEmpty()) {
			
			// »ñµÃÍ¼Æ¬
			image = new ImageIcon(picName);
			
			IconWidth  = image.getIconWidth();  
			IconHeight = image.getIconHeight(); 

			// ÉèÖÃÍ¼Æ¬
			pic = new JLabel(image); 
			// Íê³ÉÍ¼Æ¬µÄ¼ÓÔØ
			panelLayout.add(pic);
		
		}
		
		// Vertical trace for a 200-pixel image: picture at 30, prompt at 290, confirm at 320,
		// timeout at 350, inside the 400-pixel height.
		if (1 == type) {															// SendKeyº¯ÊýÓÅ»¯£ºÍ¼Æ¬²Ù×÷ÀàÐÍ
			// ÉèÖÃÊÓÆ÷Æ÷µÄ´óÐ¡£¨¿í£¬¸ß£©
			setSize(550, 400);
			
			

			// MessageÌáÊ¾ÐÅÏ¢´¦Àí
			if (message != null)
			{
				// getWidth already returns 550 after setSize, so text lines are 510 wide with
				// 20-pixel margins.
				message.setBounds(20, 10, getWidth()-40, 30);
			} 

			// ÉèÖÃÍ¼Æ¬
			int y = 30;
			int x =( getWidth() - IconWidth) / 2;
			if(pic != null) {
				pic.setBounds(x, y, IconWidth, IconHeight);
			}
			
			y += IconHeight+60;
			// ÔËÓªÉÌÌáÊ¾ÐÅÏ¢´¦Àí
			msg_prmt.setBounds(20, y, getWidth()-40, 30);
			msg_prmt.setFont(SwingUtils.font);
			panelLayout.add(msg_prmt);
			
			// °´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢´¦Àí
			y += 30;
			msg_cnfm.setBounds(20, y, getWidth()-40, 30);
			msg_cnfm.setFont(SwingUtils.font);
			panelLayout.add(msg_cnfm);
			
			// ³¬Ê±ÌáÊ¾ÐÅÏ¢´¦Àí
			y += 30;
			msg_tmout.setBounds(20, y, getWidth()-40, 30);
			msg_tmout.setFont(SwingUtils.font);
			panelLayout.add(msg_tmout);
			
		} else if(2 == type) 
		{
			// ÉèÖÃÊÓÆ÷Æ÷µÄ´óÐ¡£¨¿í£¬¸ß£©
			setSize(400, 160);

			// MessageÌáÊ¾ÐÅÏ¢´¦Àí
			if (message != null)
			{
				message.setBounds(20, 10, getWidth()-40, 30);
			} 

			// ÉèÖÃÍ¼Æ¬
			int y = 30;
			int x =( getWidth() - IconWidth) / 2;
			if(pic != null) {
				pic.setBounds(x, y, IconWidth, IconHeight);
			}

		} else if(3 == type) {
			// ÉèÖÃÊÓÆ÷Æ÷µÄ´óÐ¡£¨¿í£¬¸ß£©
			setSize(400, 300);
			
			// MessageÌáÊ¾ÐÅÏ¢´¦Àí
			if (message != null)
			{
				message.setBounds(20, 10, getWidth()-40, 30);
			} 

			// ÉèÖÃÍ¼Æ¬
			int y = 60;
			int x =( getWidth() - IconWidth) / 2;
			if(pic != null) {
				pic.setBounds(x, y, IconWidth, IconHeight);
			}
			
			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä£­£­×ó
			y += IconHeight + 30;
			int xx = (getWidth() - 100) / 2;
			
			JLabel msg_timer_q = new JLabel();
			msg_timer_q.setText(rm.getString("label.surplus"));
			msg_timer_q.setFont(SwingUtils.font);
			msg_timer_q.setBounds(xx, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_Q, 30);
			panelLayout.add(msg_timer_q);

			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä
			msg_timer.setBounds(xx + 45, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_T, 30);
			msg_timer.setFont(SwingUtils.font_timer);
			msg_timer.setForeground(Color.RED);
			panelLayout.add(msg_timer);

			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä£­£­Ó
			JLabel msg_timer_h = new JLabel();
			msg_timer_h.setText(rm.getString("label.second"));
			msg_timer_h.setFont(SwingUtils.font);
			msg_timer_h.setBounds(xx + 90, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_H, 30);
			panelLayout.add(msg_timer_h);
			
			// ÉèÖÃ¶¨Ê±Æ÷³õÊ¼Ê£ÓàÊ±¼ä
			msg_timer.setText(String.valueOf(limittime));
			// ¶¨Ê±Æ÷
			final int interval = 1000;
			timer = new Timer();
			// Delay 0 and period 1000 make the first tick run immediately.
			timer.schedule(new TimerTask() {
				// ÉèÖÃ³¬Ê±Ê±¼ä
				long et = limittime * 1000;	

				int t;
				public void run() {
					// Whole seconds left. Trace for limit 3: ticks show 3, 2 and 1, and the fourth
					// tick shows 0 and closes. A negative limit is clamped to 0 and closes on the
					// first tick.
					t = (int) (et / interval);
					t=t<=0 ? 0 : t;

					// ³¬Ê±´¦Àí
					if (t == 0) {
						showTimer(t);
						// showTimer closes the dialog. This task runs no more, and return skips
						// the decrement.
						cancel();
						return;
					} else {
						// Ê®Ãë¸´Î»
						showTimer(t);
					}

					// Reached only for non-zero ticks, since the zero branch returns.
					et -= interval; 
				}
			}, 0, interval);
			
		}  else if(4 == type) {
			// ÉèÖÃÊÓÆ÷Æ÷µÄ´óÐ¡£¨¿í£¬¸ß£©
			setSize(550, 400);
			
			// MessageÌáÊ¾ÐÅÏ¢´¦Àí
			if (message != null)
			{
				message.setBounds(20, 10, getWidth()-40, 30);
			} 

			// ÉèÖÃÍ¼Æ¬
			int y = 60;
			int x = (getWidth() - IconWidth) / 2;
			if(pic != null) {
				pic.setBounds(x, y, IconWidth, IconHeight);
			}
			
			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä£­£­×ó
			y += IconHeight + 60;
			int xx = (getWidth() - 100) / 2;
			
			JLabel msg_timer_q = new JLabel();
			msg_timer_q.setText(rm.getString("label.surplus"));
			msg_timer_q.setFont(SwingUtils.font);
			msg_timer_q.setBounds(xx, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_Q, 30);
			panelLayout.add(msg_timer_q);

			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä
			msg_timer.setBounds(xx + 45, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_T, 30);
			msg_timer.setFont(SwingUtils.font_timer);
			msg_timer.setForeground(Color.RED);
			panelLayout.add(msg_timer);

			// ×î´ó³¢ÊÔÐ£ÑéÊ£ÓàÊ±¼ä£­£­Ó
			JLabel msg_timer_h = new JLabel();
			msg_timer_h.setText(rm.getString("label.second"));
			msg_timer_h.setFont(SwingUtils.font);
			msg_timer_h.setBounds(xx + 90, y, SwingUtils.LabelCon.SWING_LABEL_WIDTH_TIMER_H, 30);
			panelLayout.add(msg_timer_h);
			
			// ÉèÖÃÊ°È¡Ê±¼äÊ£ÓàÊ±¼ä
			msg_timer.setText(String.valueOf(limittime));

			// ÉèÖÃ¶¨Ê±Æ÷
			final int interval = 1000;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				// ÉèÖÃ³¬Ê±Ê±¼ä
				long et = limittime * 1000;	
				int t;
				public void run() {
					t = (int) (et / interval);
					t=t<=0 ? 0 : t;

					// ³¬Ê±´¦Àí
					if (t == 0) {
						showTimer(t);
						cancel();
						return;
					} else {
						// Ê®Ãë¸´Î»
						showTimer(t);
					}

					et -= interval; 
				}
			}, 0, interval);
			
			// ÔËÓªÉÌÌáÊ¾ÐÅÏ¢´¦Àí
			y += 30;
			msg_prmt.setBounds(20, y, getWidth()-40, 30);
			msg_prmt.setFont(SwingUtils.font);
			panelLayout.add(msg_prmt);
			
			// °´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢´¦Àí
			y += 30;
			msg_cnfm.setBounds(20, y, getWidth()-40, 30);
			msg_cnfm.setFont(SwingUtils.font);
			panelLayout.add(msg_cnfm);
					
		} else {
			System.out.println("unknown pic type");
			return;
		}
		// Calls the no-argument helper below, which centers the dialog before showing it.
		setVisible();
	}

	/**
	 * Centers on the default screen: a 550 by 400 dialog on 1920 by 1080 lands at (685, 340).
	 */
	void setVisible() {
		// È¡µÃÓÃ»§µÄÆÁÄ»´óÐ¡
		Toolkit kit = Toolkit.getDefaultToolkit();// ¶¨Òå¹¤¾ßÀà
		Dimension screenSize = kit.getScreenSize(); // »ñÈ¡ÆÁÄ»µÄ³ß´ç
		int screenWidth = screenSize.width; // »ñÈ¡ÆÁÄ»µÄ¿í
		int screenHeight = screenSize.height; // »ñÈ¡ÆÁÄ»µÄ¸ß

		int x =   (screenWidth - getWidth()) / 2;			// ÉèÖÃ´°¿Ú´«µÝµÄ¾àÀë
		int y =  (screenHeight - getHeight()) / 2;
		
		setLocation(x, y);					// ÓÃ»§µÄÆÁÄ»×ø±ê
		//  Ê¹ÊÓÆ÷Æ÷¿É¼û
		setVisible(true);
	}

	/**
	 * Shows the seconds left on the Swing event thread, and closes the dialog there at 0.
	 */
	void showTimer(final int t) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				msg_timer.setText(String.valueOf(t));
				if (t == 0) {
					// Runs on the event thread, so dispose happens there rather than on the Timer
					// thread.
					timeout();
				}
			}
		});
	}

	void timeout() {
		cancelPicture();
	}

	void cancelPicture() {
		// ¶¨Ê±Æ÷Í£Ö¹
		if (timer != null) {
			timer.cancel();
		}

		// Ê¹ÊÓÆ÷Æ÷ÏûÊ§£¬²¢ÊÍ·Å¸Ã´°¿ÚÕ¼ÓÃµÄÓÐ×ÊÔ´¡£ 
		dispose();
	}

	/**
	 * Hides without disposing and stops the countdown so a pending zero tick cannot close the
	 * dialog later.
	 */
	void disVisible() {
		// ¶¨Ê±Æ÷Í£Ö¹
		if (timer != null) {
			timer.cancel();
		}

		// ÉèÖÃÊÓÆ÷²»¿É¼û
		setVisible(false);  
	}

	/**
	 * Fixed coordinates for a 500 by 500 frame with three 15-pixel text rows at 318, 336 and 354,
	 * 18 apart; the _L values describe a 350 by 100 frame with a 300 by 20 picture.
	 */
	public interface Pos
	{
		int FRAME_WIDTH = 500;				// ´°¿Ú¿í
		int FRAME_HEIGHT = 500;				// ´°¿Ú¸ß

		int MESSAGE_X = 0;
		int MESSAGE_Y = 10;
		int MESSAGE_W = 500;
		int MESSAGE_H = 15;

		int PIC_X = 100;
		int PIC_Y =  15;
		int PIC_W = 300;
		int PIC_H = 300;

		int MSG_PRMT_X = 0;         //ÔËÓªÉÌÌáÊ¾ÐÅÏ¢X×ø±ê
		int MSG_PRMT_Y = 318;		//ÔËÓªÉÌÌáÊ¾ÐÅÏ¢Y×ø±ê
		int MSG_PRMT_W = 500;       //ÔËÓªÉÌÌáÊ¾ÐÅÏ¢¿í¶È
		int MSG_PRMT_H = 15;        //ÔËÓªÉÌÌáÊ¾ÐÅÏ¢¸ß¶È  

		int MSG_CNFM_X = 0;			//°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢X×ø±ê              
		int MSG_CNFM_Y = 336;		//°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢Y×ø±ê            
		int MSG_CNFM_W = 500;		//°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢¿í¶È             
		int MSG_CNFM_H = 15;        //°´¼ü³É¹¦ÌáÊ¾ÐÅÏ¢¸ß¶È 

		int MSG_TMOUT_X = 0;		//³¬Ê±ÐÅÏ¢X×ø±ê
		int MSG_TMOUT_Y = 354;		//³¬Ê±ÐÅÏ¢Y×ø±ê
		int MSG_TMOUT_W = 500;		//³¬Ê±ÐÅÏ¢¿í¶È
		int MSG_TMOUT_H = 15;		//³¬Ê±ÐÅÏ¢¸ß¶È

		int FRAME_WIDTH_L = 350;			// ´°¿Ú¿í(Áã½ÅÏÔÊ¾)
		int FRAME_HEIGHT_L = 100;			// ´°¿Ú¸ß(Áã½ÅÏÔÊ¾)

		int PIC_X_L = 25;               	//Í¼Æ¬X×ø±ê(Áã½ÅÏÔÊ¾)
		int PIC_Y_L = 35;					//Í¼Æ¬Y×ø±ê(Áã½ÅÏÔÊ¾)
		int PIC_W_L = 300;					//Í¼Æ¬¿í¶È(Áã½ÅÏÔÊ¾)
		int PIC_H_L = 20;					//Í¼Æ¬¸ß¶È(Áã½ÅÏÔÊ¾)
	}
}
