package zaltevo.v0830api00.sam.jal;

import zaltevo.trace.Trace;
import zaltevo.v0830api00.symbol.ControllerDescriptor;
import zaltevo.v0830api00.symbol.ControllerDetail;
import zaltevo.v0830api00.symbol.ControllerRef;
import zaltevo.v0830api00.symbol.ReturnCode;
import zaltevo.v0830api00.symbol.SAInfo;
import zaltevo.v0830api00.symbol.SYMbolAPIClientV1;
import zaltevo.v0830api00.symbol.UnicodeTranslator;
import zaltevo.v0830api00.symbol.VolumeStatistics;

import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

/**
 * Access to one managed storage array through the SYMbol API: its properties, its
 * controllers and the statistics each controller keeps. A change of the array's label
 * noticed on any read is reported to the listeners as a StorageArrayEvent.
 */
public class StorageArrayFacade
{
	/**
	 * Must match the port Manager binds to.
	 */
	private static final int SYMBOL_PORT = 2463;

	/**
	 * The array-level reads use this client. The facade never closes it.
	 */
	private SYMbolAPIClientV1 m_Client;
	/**
	 * The last info read successfully. It is null until the first success and kept when a later
	 * read fails, so callers may get older data.
	 */
	private SAInfo m_LastInfo = null;
	/**
	 * Notification goes over a copy, so listeners may add or remove themselves while being
	 * notified.
	 */
	private Vector m_Listeners = new Vector();

	/**
	 * @param boundClient a client already bound to one controller of the array
	 */
	public StorageArrayFacade(SYMbolAPIClientV1 boundClient)
	{
		m_Client = boundClient;
	}

	public void addStorageArrayListener(StorageArrayListener listener)
	{
		m_Listeners.addElement(listener);
	}

	public void removeStorageArrayListener(StorageArrayListener listener)
	{
		m_Listeners.removeElement(listener);
	}

	public StorageArrayInfo getStorageArrayInfo()
	{
		SAInfo info = readSAInfo();
		// The label is "" until the array has been read once.
		return new StorageArrayInfo(info == null ? "" :
			UnicodeTranslator.getString(info.getStorageArrayLabel().getValue()));
	}

	/**
	 * @return the array's controllers in slot order
	 */
	public ControllerInfo[] getControllerInfo()
	{
		SAInfo info = readSAInfo();
		if (info == null) {
			return new ControllerInfo[0];
		}
		ControllerDetail[] details = info.getControllers();
		ControllerInfo[] controllers = new ControllerInfo[details.length];
		for (int i = 0; i < details.length; i++) {
			controllers[i] = new ControllerInfo(details[i].getSlot(),
				details[i].getControllerRef().getRefToken(), details[i].getIpAddress());
		}
		// Sorted by slot, so A comes before B whatever order the array reports.
		Arrays.sort(controllers, (a, b) -> a.getPhysicalLocation().getSlot() - b.getPhysicalLocation().getSlot());
		return controllers;
	}

	/**
	 * Reads the boot time of a controller and the counters of the volumes it owns, from that controller.
	 *
	 * @throws JALException with code 1007 (controller A) or 1008 (controller B) when it does not answer
	 */
	public ControllerStatistics getControllerStatistics(ControllerInfo controller) throws JALException
	{
		// The slot is taken first, because even a failed bind reports its code.
		int slot = controller.getPhysicalLocation().getSlot();
		SAInfo known = readSAInfo();
		SYMbolAPIClientV1 client = null;
		try {
			// Without any info the array's world-wide name is unknown, so the controller counts as
			// unreachable.
			if (known == null) {
				throw new IOException("storage array not answering");
			}
			// A separate connection to this controller's own address, because the statistics come
			// from the controller that owns the volumes.
			client = new SYMbolAPIClientV1(controller.getIPAddress(), SYMBOL_PORT, true);
			ControllerDescriptor descriptor = new ControllerDescriptor();
			ControllerRef ref = new ControllerRef();
			ref.setRefToken(controller.getReference().getRawRef());
			descriptor.setControllerRef(ref);
			descriptor.setSaId(known.getSaId());
			if (client.bindToController(descriptor).getValue() != ReturnCode.RETCODE_OK) {
				throw new IOException("cannot bind to the controller");
			}
			SAInfo info = client.getSAInfo();
			// Info read through this controller also takes part in detecting label changes.
			noteSAInfo(info);
			VolumeStatistics[] statistics = client.getVolumeStatistics();
			// The local clock after the read, in milliseconds.
			long sampleTime = System.currentTimeMillis();
			long bootTime = 0;
			ControllerDetail[] details = info.getControllers();
			for (int i = 0; i < details.length; i++) {
				// The boot time is matched by reference bytes. If nothing matches it stays 0.
				if (Arrays.equals(details[i].getControllerRef().getRefToken(), ref.getRefToken())) {
					bootTime = details[i].getBootTime();
				}
			}
			VolumeInfo[] volumes = new VolumeInfo[statistics.length];
			for (int i = 0; i < statistics.length; i++) {
				volumes[i] = new VolumeInfo(statistics[i]);
			}
			return new ControllerStatistics(bootTime, sampleTime, volumes);
		} catch (IOException e) {
			Trace.println(12, "Controller in slot " + slot + " not answering: " + e.getMessage());
			throw new JALException(JALReturnCode.unreachable(slot));
		} finally {
			// The per-controller connection is closed on every path. client is null when the info
			// was missing.
			if (client != null) {
				client.close();
			}
		}
	}

	private SAInfo readSAInfo()
	{
		try {
			// A failure is only traced, and the previous info is returned.
			noteSAInfo(m_Client.getSAInfo());
		} catch (IOException e) {
			Trace.println(12, "Storage array information not read: " + e.getMessage());
		}
		return m_LastInfo;
	}

	private void noteSAInfo(SAInfo info)
	{
		boolean changed;
		synchronized (this) {
			// The first info never counts as a change. Only the label bytes are compared.
			changed = m_LastInfo != null && !Arrays.equals(m_LastInfo.getStorageArrayLabel().getValue(),
														  info.getStorageArrayLabel().getValue());
			m_LastInfo = info;
		}
		// Listeners run without the lock, on the thread that did the read.
		if (changed) {
			StorageArrayEvent event = new StorageArrayEvent(StorageArrayEvent.PROPERTIES_CHANGED);
			Vector listeners = (Vector) m_Listeners.clone();
			for (int i = 0; i < listeners.size(); i++) {
				((StorageArrayListener) listeners.elementAt(i)).notify(event);
			}
		}
	}
}
