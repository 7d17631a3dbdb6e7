package zaltevo.dmv.util;

import zaltevo.dmv.SalsaResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JWindow;
import javax.swing.border.BevelBorder;

/** 
 * Window displays non-interactive message that an operation is taking place.
 */
public class BusyWindow extends JWindow
{
	/**
	 * Cleared by dispose(), so after that the listeners below must not use it.
	 */
	private Component m_Parent = null;
	private ParentWindowListener m_ParentListener = null;
	private BusyWindowListener   m_BusyWindowListener = null;
	/**
	 * Only the two-argument constructor changes this; when false, a user close does not return
	 * focus to the parent.
	 */
	private boolean              m_PopParent = true;
	/**
	 * Read by imageUpdate(); only becomes true at the very end of dispose().
	 */
	private boolean              m_BusyWindowDisposed;  // set to true when window dispose is done

	/* ---------------BusyWindow() ---------------- */
	/** If this constructor is used, user must call m_BusyWindow.dispose() to dispose of window */
	public BusyWindow(Component parentComponent)
	{
		super();
		constructBusyWindow(parentComponent);  // does actual construction
	}

	/* ---------------BusyWindow() ---------------- */
	/** If this constructor is used, user must call m_BusyWindow.dispose() to dispose of window */
	public BusyWindow(Component parentComponent, boolean pop)
	{
		super();
		constructBusyWindow(parentComponent);  // does actual construction
		// Set after construction, which is fine because constructBusyWindow never reads it.
		m_PopParent = pop;
	}
	
	/* ---------------BusyWindow() ---------------- */
	/** This constructor closes the busy window when the parent window closes */
	public BusyWindow(Window parentWindow)
	{
		super();
		constructBusyWindow(parentWindow);  // does actual construction
		
		// if parent window closes, close this window
		m_ParentListener = new ParentWindowListener(this);
		// Only this constructor registers a parent listener. With the other constructors
		// m_ParentListener stays null, and removing a null listener in dispose() does nothing.
		parentWindow.addWindowListener(m_ParentListener);
	} 

	/* ---------------busyWindowDisposed() ---------------- */
	public boolean busyWindowDisposed()
	{
		return m_BusyWindowDisposed;
	}
	
	/* ---------------constructBusyWindow() ---------------- */
	private void constructBusyWindow(Component parentComponent)
	{
		JTextArea MessageText = new JTextArea(); 
		JPanel BusyPanel = new JPanel();
		JPanel MessagePanel = new JPanel();
		JLabel msgLabel = new JLabel();
		JLabel WorkingLabel = new JLabel();
		// getLocationOnScreen() throws unless the component is showing, so the else branch uses
		// getLocation(), which is relative to the component's own container.
		Rectangle parentBounds = parentComponent.getBounds();
		Point parentScreenLocation;
		Point busyWindowLocation = new Point();

		m_Parent = parentComponent;
		m_BusyWindowDisposed = false;  // set to true when window dispose is done

		// get screen location of parentComponent
		if(parentComponent.isShowing())
			parentScreenLocation = parentComponent.getLocationOnScreen();
		else
			parentScreenLocation = parentComponent.getLocation();

		BusyPanel.setLayout(new BorderLayout());
		MessagePanel.setLayout(new BorderLayout(10, 10)); // 10 pixel gaps between components
		// Centering below uses this 100x50 size. The setSize at the end keeps the resulting
		// top-left corner.
		setSize(100, 50);

		// set up content pane and add panel to hold components
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("Center", BusyPanel);

		// outside border of window
		BusyPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

		// add image and text message
		MessagePanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		msgLabel.setIcon(SalsaResource.getIcon(getClass(), "ICON_BUSY"));
		MessagePanel.add("West", msgLabel);
		WorkingLabel.setText(SalsaResource.getString("MESSAGE_BUSY_WORKING"));
		MessagePanel.add("Center", WorkingLabel);

		// add message panel to outer window
		BusyPanel.add("Center", MessagePanel);

		// set location in center of parent component
		busyWindowLocation.x = parentScreenLocation.x + parentBounds.width / 2;
		busyWindowLocation.y = parentScreenLocation.y + parentBounds.height / 2;
		// Example: parent at (200,100) sized 600x400 has its center at (500,300), so the window
		// goes to (450,275).
		setLocation(busyWindowLocation.x - getBounds().width / 2, busyWindowLocation.y - getBounds().height / 2);

		// disable parent component while busy and listen for this window closing
		parentComponent.setEnabled(false); // make parent component inactive
		m_BusyWindowListener = new BusyWindowListener(this);
		addWindowListener(m_BusyWindowListener);
		getRootPane().revalidate();
		// Final size fits the icon and label once the layout has been validated.
		setSize(getPreferredSize());
	}
	
	/* ---------------dispose() ---------------- */
	/* Remove listeners and components, then dispose of the window */
	public void dispose()
	{
		Container contentPane = getContentPane();

		// re-enable the parent component and remove listeners from parent window
		if(m_Parent != null){
			// A second dispose() skips this block because m_Parent is cleared below.
			m_Parent.setEnabled(true);
			if(m_Parent instanceof Window)
				((Window) m_Parent).removeWindowListener(m_ParentListener);
			m_ParentListener = null;
		}

		// remove listener from this window
		this.removeWindowListener(m_BusyWindowListener);
		m_BusyWindowListener = null;
		
		if(contentPane != null)
			removeComponents(contentPane);
		
		m_Parent = null;
		super.dispose();
		// Set only after super.dispose() so imageUpdate() keeps working during disposal.
		m_BusyWindowDisposed = true;  // set to true when window dispose is done
	}

	/* ---------------imageUpdate() ---------------- */
	/* Suppress image notifications once the window is disposed */
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{
		// Returning false tells the image source that no further updates are wanted.
		if(m_BusyWindowDisposed)
			return false;
		else
			return super.imageUpdate(img, infoflags, x, y, width, height);
	}

	/* ---------------removeComponents() ---------------- */
	/**
	*	Recursively removes all child components from the container.
	*/
	private void removeComponents(Container container)
	{
		Component components[] = container.getComponents();
		int i = 0, length = components.length;
		Component currentComponent = null;

		for(i=0; i<length; i++){
			currentComponent = components[i];
			if(currentComponent != null){
				// getComponents() returned a snapshot, so removing while looping does not shift
				// the indices.
				container.remove(currentComponent);
				if(currentComponent instanceof Container)
					removeComponents((Container) currentComponent);
			}
			
		}
	}

	/** ---------- inner class BusyWindowListener ------------ */
	/**
	 * event handler class for when window  is closing
	 *
	 */
	static class BusyWindowListener extends WindowAdapter
	{
		private final BusyWindow busyWindow;
		BusyWindowListener(BusyWindow busyAlertWindow)
		{
			this.busyWindow = busyAlertWindow;
		}
			public void windowClosing(WindowEvent event)
			{
				// if parentComponent is a window, remove parent listener when user closes this window
				if(busyWindow.m_Parent instanceof Window)
					((Window) busyWindow.m_Parent).removeWindowListener(busyWindow.m_ParentListener);
				// Assumes dispose() has not run yet, since dispose() nulls m_Parent.
				busyWindow.m_Parent.setEnabled(true);

				// hide and dispose this window and restore focus to parent component
				busyWindow.setVisible(false);
				event.getWindow().removeWindowListener(this);
				busyWindow.m_Parent.repaint();
				if(busyWindow.m_PopParent)
					busyWindow.m_Parent.requestFocus();
				// dispose() re-enables the parent again and clears the remaining references.
				busyWindow.dispose();
			}
		}

	/** ----------ParentWindowListener ------------ */
	/**
	 * event handler to determine when parent window closes; when event occurs, close this window
	 *
	 */
	static class ParentWindowListener extends WindowAdapter
	{
			private final BusyWindow busyWindow;
			ParentWindowListener(BusyWindow busyAlertWindow)
			{
				this.busyWindow = busyAlertWindow;
			}
			/** ----------windowActivated ------------ */
			/**
			 * If parent window is activated while this window is visible, bring this window to front
			 * and take focus back.
			 *
			 @param WindowEvent parent window event
			 */
			public void windowActivated(WindowEvent event)
			{
				// if window is open, focus should be on this window
				if(busyWindow.isVisible()){
					// While busy, activating the parent raises this window back above it.
					busyWindow.toFront();
					busyWindow.requestFocus();
				}
			}
	
			/** ----------windowClosing ------------ */
			/**
			 * when parent closes, close this window as well.
			 *
			 * @param WindowEvent the parent window event.
			 */
			public void windowClosing(WindowEvent event)
			{
				// hide and dispose this window
				busyWindow.setVisible(false);
				// Removed here as well as in dispose(), so a repeated close event cannot reach
				// this listener.
				event.getWindow().removeWindowListener(this);
				busyWindow.dispose();
			}
		}
}
