/*
 * Displays an image file in an undecorated, always-on-top frame, centred on screen, inside a panel
 * titled with the localized press-OK text.
 */
package wdui;

import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import watchdata.swing.i18n.tool.ResourceManager;

public class Dlg_imagebox extends JFrame
{

    private static final long serialVersionUID = 2271207288712892465L;

	private ResourceManager rm = ResourceManager.getInstance();

	public Dlg_imagebox(String strFile)
	{
		jbInit(strFile);
	}

	private void jbInit(String strFile)
	{
		setAlwaysOnTop(true);
		setResizable(false);
		showImage(strFile);
		pack();
		setLocationRelativeTo(null);
	}

	public void showImage(String strFile)
	{
		ImageIcon imgIcon = null;
		try
		{
			// Any exception here is swallowed, and the label is built with whatever icon exists,
			// possibly null.
			Image img = Toolkit.getDefaultToolkit().createImage(strFile);
			imgIcon = new ImageIcon(img);
		}
		catch (Exception e)
		{
		}

		JPanel panelLayout = new JPanel(new FlowLayout());
		panelLayout.setBorder(BorderFactory.createTitledBorder(rm.getString("label.pressok")));
		
		JLabel label = new JLabel(imgIcon);
		panelLayout.add(label);
		
		add(panelLayout);
		
		// Must run before pack makes the frame displayable, because Swing rejects setUndecorated
		// after that; jbInit keeps this order.
		setUndecorated(true);
        
	}
}
