package zaltevo.dmv;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * SplashScreen represents the JWindow that displays the splash screen.
 * Display the splash screen by invoking its display method.  When your
 * application window needs to be visible invoke Window.toFront or
 * Component.setVisible(true).  The splash screen immediately closes
 * when an activate event is received by the main application window.
 * Note: my reference to the main application frame is stored in a
 * private variable.
 */
public class SplashScreen extends JWindow
{
	// absolute width and height of the background image
	private int m_BackgroundImageWidth, m_BackgroundImageHeight;
	// reference to frame created by the main class
	private JFrame m_ApplicationFrame = null;
	// used to display other images and text over the background image
	private JLayeredPane m_SplashPane = null;
	// holds the background image used as the window
	private JLabel m_Background = null;


	/**
	 * Application frame must be passed to the SplashScreen constructor.
	 * An application frame (JFrame) must be passed to the SplashScreen
	 * constructor.  When the application frame is activated, the splash screen
	 * will close.  Display the splash screen by invoking its display method.
	 */
	public SplashScreen(JFrame applicationFrame)
	{
		// pass the frame to the parent
		super(applicationFrame);
		// store reference to the main application frame
		m_ApplicationFrame = applicationFrame;
		// add window listener for an active event
		applicationFrame.addWindowListener(new MainWindowListener(this));
	}


	// return the horizontal text position as an integer value
	private int decodeHorizontalTextPosition(String position)
	{
		// Any value other than exactly "LEFT" or "RIGHT" falls back to CENTER, including a
		// different case or a misspelling. The position must not be null.
		int textPosition = SwingConstants.CENTER;

		if (position.equals("LEFT"))
			textPosition = SwingConstants.LEFT;
		else if (position.equals("RIGHT"))
			textPosition = SwingConstants.RIGHT;

		return(textPosition);
	}


	// return the vertical text position as an integer value
	private int decodeVerticalTextPosition(String position)
	{
		// Any value other than exactly "TOP" or "BOTTOM" falls back to CENTER. The position must
		// not be null.
		int textPosition = SwingConstants.CENTER;

		if (position.equals("TOP"))
			textPosition = SwingConstants.TOP;
		else if (position.equals("BOTTOM"))
			textPosition = SwingConstants.BOTTOM;

		return(textPosition);
	}


	/**
	 * Displays the splash screen.  You must activate the main application frame to close
	 * the splash screen.
	 */
	public void display()
	{
		try
		{
			// The window is built on the event dispatch thread, and the caller waits until it is
			// shown. Do not call display from that thread: invokeAndWait refuses it with an Error,
			// which the catch below does not handle. A failure while building, such as a missing
			// key or a bad number, is caught below and the splash screen is simply not shown.
			SwingUtilities.invokeAndWait(new Runnable()
				{
					public void run()
					{
						int x, y, imageWidth, imageHeight;
						Dimension screenSize;
						JLabel productLabel, logoLabel;
						Dimension labelDimension;
                        Color textColor;

						screenSize = Toolkit.getDefaultToolkit().getScreenSize();
						// create label to display product text
						productLabel = new JLabel(SalsaResource.getString("PRODUCT_TEXT"));
						// set font
						productLabel.setFont(Font.decode(SalsaResource.getString("PRODUCT_TEXT_FONT")));
						// set horizontal position
						productLabel.setHorizontalTextPosition(decodeHorizontalTextPosition(SalsaResource.getString("PRODUCT_TEXT_HORIZONTAL_POSITION")));
						// set vertical position
						productLabel.setVerticalTextPosition(decodeVerticalTextPosition(SalsaResource.getString("PRODUCT_TEXT_VERTICAL_POSITION")));
						// get background image
						ImageIcon backgroundImage = (ImageIcon)SalsaResource.getIcon(m_ApplicationFrame.getClass(),"SPLASH_SCREEN_BACKGROUND_IMAGE");
						// get logo image
						ImageIcon logoImage = (ImageIcon)SalsaResource.getIcon(m_ApplicationFrame.getClass(),"LOGO_IMAGE");
                        // get color of the text
                        try
                        {
                            // Color.decode reads forms such as "#RRGGBB" or "0xRRGGBB". A value it
                            // cannot parse gives black text.
                            textColor = Color.decode(SalsaResource.getString("LOGO_TEXT_COLOR"));

                        }
                        catch(NumberFormatException numberFormatExcept)
                        {
                            textColor = Color.black;
                        }
						// create component that will hold the image and text
						logoLabel = new JLabel(SalsaResource.getString("LOGO_TEXT"),logoImage,SwingConstants.CENTER);
						// set font
						logoLabel.setFont(Font.decode(SalsaResource.getString("LOGO_TEXT_FONT")));
						// set text color
						logoLabel.setForeground(textColor);
						// set horizontal position
						logoLabel.setHorizontalTextPosition(decodeHorizontalTextPosition(SalsaResource.getString("LOGO_TEXT_HORIZONTAL_POSITION")));
						// set vertical position
						logoLabel.setVerticalTextPosition(decodeVerticalTextPosition(SalsaResource.getString("LOGO_TEXT_VERTICAL_POSITION")));


						// get absolute size of background image
						m_BackgroundImageWidth = backgroundImage.getIconWidth();
						m_BackgroundImageHeight = backgroundImage.getIconHeight();
						// need to get display width and height
						imageWidth = m_BackgroundImageWidth;
						// The window takes the background image's exact size, so the image fills
						// it with no scaling.
						imageHeight = m_BackgroundImageHeight;
						// center the window on the screen
						x = (screenSize.width - imageWidth) / 2;
						// For example, a 1024x768 screen and a 400x300 image give x = 312 and y =
						// 234.
						y = (screenSize.height - imageHeight) / 2;
						// set bounds of the window
						setBounds(x, y, imageWidth, imageHeight);

						// create label with the background image
						m_Background = new JLabel(backgroundImage);
						// important to set the label opaque for it to be visible
						m_Background.setOpaque(true);
						// set bounds to cover entire frame
						m_Background.setBounds(0,0,backgroundImage.getIconWidth(),backgroundImage.getIconHeight());
						// add background label to the layered pane at the lowest possible level
						getLayeredPane().add(m_Background, new Integer(Integer.MIN_VALUE));
						// this is important in order for the background image to be visible
						getLayeredPane().setOpaque(true);

						// bounds of the logo label manually set
						x = Integer.decode(SalsaResource.getString("LOGO_LABEL_X_LOCATION")).intValue();
						// Integer.decode accepts decimal, "0x" hex or leading-zero octal. The
						// coordinates are relative to the window's top-left corner, which is also
						// the top-left of the background image.
						y = Integer.decode(SalsaResource.getString("LOGO_LABEL_Y_LOCATION")).intValue();
						// determine the preferred size of the label
						labelDimension = logoLabel.getPreferredSize();
						// set bounds of label
						logoLabel.setBounds(x, y, labelDimension.width, labelDimension.height);

						// bounds of the product label manually set
						x = Integer.decode(SalsaResource.getString("PRODUCT_LABEL_X_LOCATION")).intValue();
						y = Integer.decode(SalsaResource.getString("PRODUCT_LABEL_Y_LOCATION")).intValue();
						// The content pane has a null layout, so each label keeps only the size
						// set here.
						labelDimension = productLabel.getPreferredSize();
						productLabel.setBounds(x, y, labelDimension.width, labelDimension.height);

						// set this window's content pane layout to null
						getContentPane().setLayout(null);
						// add logo label to this window
						getContentPane().add(logoLabel);
						// add product label to this content pane
						getContentPane().add(productLabel);

						// override default behavior of the content pane
						JPanel panel = (JPanel)getContentPane();
						// this is important in order for the background image to be visible
						panel.setOpaque(false);

						// make this window visible
						SplashScreen.this.setVisible(true);
					}
				});
		}
		catch(Exception exception)
		{
		}
	}


	/**
	 * Demonstration only. The frame is never shown or activated, so the splash stays up until the
	 * process exits.
	 */
	public static void main(String[] args)
	{
		JFrame appFrame = new JFrame();
		// Creating the splash registers the listener on appFrame. Only activating that frame
		// closes the splash.
		SplashScreen splash = new SplashScreen(appFrame);

		splash.display();
		try
		{
			Thread.sleep(5000);
		}
		catch(InterruptedException exception)
		{
		}
		// The splash window keeps the AWT event thread alive, so exiting explicitly is what ends
		// the program.
		System.exit(0);
	}


	/**
	 * An event is comming from the main application window.  Put the
	 * SplashScreen out of its misery by closing it.  Cleanup references.
	 */
	static class MainWindowListener extends WindowAdapter
	{
		// the splash screen associated with this listener
		private final SplashScreen screen;


		/**
		 * Holds the splash so it can be hidden and disposed on the first activation. The listener
		 * then removes itself, so it acts only once.
		 */
		MainWindowListener(SplashScreen s)
		{
			screen = s;
		}


		/**
		 * An event has occurred in the main application frame.
		 */
		public void windowActivated(WindowEvent we)
		{
			// close the splash screen
			screen.setVisible(false);
			// remove this listener
			we.getWindow().removeWindowListener(this);
			// dispose of the splash screen
			screen.dispose();
		}
	}
}
