// Stand-in for the storage array's SYMbol API (08.33): answers from the simulated arrays, opens no socket.
package zaltevo.v0833api00.symbol;

import java.nio.charset.StandardCharsets;
import zaltevo.symbolsim.SimulatedArrays;

/**
 * A storage array's identity, label, versions and management class.
 */
public class SAInfo
{
	private UserLabel m_StorageArrayLabel;

	private byte[] m_FwVersion;

	private byte[] m_AppVersion;

	private String m_ManagementClassName;

	private SAIdentifier m_SaId = new SAIdentifier();


	SAInfo(SimulatedArrays.Array array)
	{
		m_StorageArrayLabel = new UserLabel(array.label.getBytes(StandardCharsets.UTF_16BE));
		m_FwVersion = SimulatedArrays.version(array.firmware);
		m_AppVersion = SimulatedArrays.version(array.application);
		m_ManagementClassName = array.className;
		m_SaId.setWorldWideName(array.wwn);
	}


	public UserLabel getStorageArrayLabel()
	{
		return m_StorageArrayLabel;
	}


	/**
	 * @return one byte per part of the version: "08.30.00.01" gives {8, 30, 0, 1}
	 */
	public byte[] getFwVersion()
	{
		return m_FwVersion;
	}


	public byte[] getAppVersion()
	{
		return m_AppVersion;
	}


	public String getManagementClassName()
	{
		return m_ManagementClassName;
	}


	public SAIdentifier getSaId()
	{
		return m_SaId;
	}
}
