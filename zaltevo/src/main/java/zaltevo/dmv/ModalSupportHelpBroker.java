/*
 * Lets one JavaHelp viewer be shown either in the broker's normal help frame or in a dialog owned
 * by the window of a given component. The m_Temporary flag decides which container the overridden
 * location, visibility and current-ID methods act on. initForDialog sets the flag and builds the
 * dialog, and closeFrame disposes it and clears the flag. Both containers take their start
 * location and size from the PreferenceStore, and closeFrame writes them back.
 */
package zaltevo.dmv;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.HelpSet;
import javax.help.InvalidHelpSetContextException;
import javax.help.Map;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * This class extends the help broker class to provide modal dialog help.
 */

public class ModalSupportHelpBroker extends DefaultHelpBroker
{

	/**
	 * Fallback size, used when no size has been saved.
	 */
	private static int HELP_WIDTH = 645, HELP_HEIGHT = 495;

	/**
	 * True while the viewer lives in m_ModalDialogContainer rather than in the base broker's
	 * frame.
	 */
	private boolean m_Temporary = false;

	/**
	 * Location reapplied on every setDisplayed(true); it is refreshed on window deactivation and
	 * on close.
	 */
	Point m_LastLocation = new Point();

	protected JDialog m_ModalDialogContainer;

	private javax.swing.JFrame frame; // JavaHelp 2 keeps the window and its JHelp private

	/**
	 * Stays null until initPresentation runs, and several methods test it to decide whether to
	 * initialize first.
	 */
	private javax.help.JHelp jhelp;

	/**
	 * Stays null until initPresentation, so closeFrame and createModalHelpFrame skip saving and
	 * restoring before then.
	 */
	private PreferenceStore m_Preferences = null;

	private final static String MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY = "zaltevo.dmv.ModalSupportHelpBroker_LOCATION";

	private final static String MODAL_SUPPORT_HELP_BROKER_SIZE_KEY = "zaltevo.dmv.ModalSupportHelpBroker_SIZE";

	public ModalSupportHelpBroker()
	{
		super();
		m_Temporary = false;
	}

	/**
	 * Initializes local variables
	 */
	public ModalSupportHelpBroker(HelpSet hs)
	{
		super(hs);
		m_Temporary = false;
	}

	/**
	 * Overridden to support modal help
	 */
	public void closeFrame()
	{
		Point location = null;
		Dimension size = null;

		if (m_ModalDialogContainer != null)
		{
			m_LastLocation = m_ModalDialogContainer.getLocation();
			location = m_LastLocation;
			size = m_ModalDialogContainer.getSize();
			m_ModalDialogContainer.setVisible(false);
			m_ModalDialogContainer.dispose();
			m_ModalDialogContainer = null;
			m_Temporary = false;
		}
		else
		{

			// Frame case: getLocation throws IllegalComponentStateException if initPresentation
			// has not run yet.
			location = this.getLocation();
			size = frame.getSize();

		}

		if (m_Preferences != null)
		{

			m_Preferences.put(MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY, location);
			m_Preferences.put(MODAL_SUPPORT_HELP_BROKER_SIZE_KEY, size);
		}

	}

	private synchronized void createModalHelpFrame(JComponent comp)
	{
		// Initializes lazily so jhelp exists before it is added to the dialog below.
		if (null == jhelp)
		{
			initPresentation();
		}
		String title = getHelpSet().getTitle();
		m_ModalDialogContainer = new JDialog(SwingUtilities.getWindowAncestor(comp));

		if (m_Preferences != null)
		{

			Point location = (Point) m_Preferences.get(MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY);
			Dimension dim = (Dimension) m_Preferences.get(MODAL_SUPPORT_HELP_BROKER_SIZE_KEY);

			if (location != null)
			{
				m_ModalDialogContainer.setLocation(location);
				m_LastLocation = location;
			}

			if (dim != null)
			{
				m_ModalDialogContainer.setSize(dim);
			}
			else
			{

				m_ModalDialogContainer.setSize(HELP_WIDTH, HELP_HEIGHT);
			}

		}
		else
		{

			m_ModalDialogContainer.setSize(HELP_WIDTH, HELP_HEIGHT);
		}

		m_ModalDialogContainer.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				ModalSupportHelpBroker.this.closeFrame();
			}

			public void windowDeactivated(WindowEvent e)
			{
				// Deactivation can still arrive after closeFrame has disposed the dialog and
				// nulled this field.
				if (m_ModalDialogContainer != null)
					m_LastLocation = m_ModalDialogContainer.getLocation();
			}
		});

		Container contentPane = m_ModalDialogContainer.getContentPane();
		// An AWT component has only one parent, so this moves jhelp out of the help frame;
		// setDisplayed adds it back when not in dialog mode.
		contentPane.add(jhelp);
		m_ModalDialogContainer.setTitle(title);
	}

	/**
	 * Overridden to support modal help
	 */
	public Point getLocation() throws javax.help.UnsupportedOperationException
	{
		if (null == jhelp)
			throw new IllegalComponentStateException("presentation not displayed");
		if (!m_Temporary)
			return super.getLocation();
		return m_ModalDialogContainer.getLocation();
	}

	/**
	 * Overridden to support modal help
	 */
	public void initForDialog(JComponent c)
	{
		// Hides the frame and disposes any earlier dialog before the flag flips, so later calls go
		// to the new dialog.
		if (this.isDisplayed())
			this.setDisplayed(false);
		if (m_ModalDialogContainer != null)
			m_ModalDialogContainer.dispose();
		m_Temporary = true;
		this.createModalHelpFrame(c);
	}

	/**
	 * Overridden to minimize the icon image and to set the saved location and
	 * size.
	 */
	public void initPresentation()
	{

		/* Initialize the base presentation */
		super.initPresentation();
		// Expects the presentation window to be a JFrame whose first content component is the
		// JHelp; the casts fail otherwise.
		frame = (javax.swing.JFrame) getWindowPresentation().getHelpWindow();
		jhelp = (javax.help.JHelp) frame.getContentPane().getComponent(0);

		/* Sets up the minimized icon image for Help. */
		Icon icon = SalsaResource.getIcon(this.getClass(), "ICON_MINIMIZED_DMV_HELP_IMAGE");
		if (icon != null)
		{
			frame.setIconImage(((ImageIcon) icon).getImage());
		}

		/* Set location and size from saved values */
		m_Preferences = PreferenceStore.getInstance();
		Point location = (Point) m_Preferences.get(MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY);
		Dimension dim = (Dimension) m_Preferences.get(MODAL_SUPPORT_HELP_BROKER_SIZE_KEY);

		if (location != null)
		{
			frame.setLocation(location);
			m_LastLocation = location;
		}

		if (dim != null)
		{
			frame.setSize(dim);
		}
		else
		{
			frame.setSize(HELP_WIDTH, HELP_HEIGHT);
		}

		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				ModalSupportHelpBroker.this.closeFrame();
			}

			public void windowDeactivated(WindowEvent e)
			{
				// While m_Temporary is true, getLocation returns the dialog's location rather than
				// the frame's.
				m_LastLocation = ModalSupportHelpBroker.this.getLocation();
			}
		});

	}

	/**
	 * Overridden to support modal help
	 */
	public boolean isDisplayed()
	{
		if (!m_Temporary)
			return super.isDisplayed();
		// In dialog mode, visibility is that of the dialog.
		return m_ModalDialogContainer.isVisible();
	}

	/**
	 * Overridden to support modal help
	 */
	public void setCurrentID(String initString) throws BadIDException
	{
		try
		{
			// Wraps the string as an ID in this broker's help set and turns a context mismatch
			// into an Error.
			setCurrentID(Map.ID.create(initString, getHelpSet()));
		}
		catch (InvalidHelpSetContextException ihsce)
		{
			throw new Error("internal error");
		} // end of try-catch

	}

	public void setCurrentID(Map.ID initID) throws InvalidHelpSetContextException
	{
		if (!m_Temporary)
		{
			super.setCurrentID(initID);
		}
		else
		{
			// In dialog mode, the ID is set on the JHelp model directly, since the viewer is not
			// in the base broker's frame.
			jhelp.getModel().setCurrentID(initID);
		} // end of if-else

	}

	/**
	 * Overridden to restore the saved location.
	 */
	public void setDisplayed(boolean displayed)
	{

		if (!m_Temporary)
		{

			if (null == jhelp)
				initPresentation();
			// Reclaims jhelp in case createModalHelpFrame moved it into a dialog.
			frame.getContentPane().add(jhelp);

			if (displayed)
			{
				frame.setLocation(m_LastLocation);
			}

			super.setDisplayed(displayed);
		}
		else
		{

			if (displayed)
			{
				// Puts the dialog back at the last known location before showing it.
				m_ModalDialogContainer.setLocation(m_LastLocation);
			}

			m_ModalDialogContainer.setVisible(displayed);
		} // end of if-else

	}

	/**
	 * Overridden to support modal help
	 */
	public void setLocation(Point p) throws javax.help.UnsupportedOperationException
	{

		// Routes the move to whichever container currently holds the viewer.
		if (!m_Temporary)
			super.setLocation(p);
		else
			m_ModalDialogContainer.setLocation(p);

	}
}
