package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DataStore;
import zaltevo.dmv.internal.DataStoreException;

/**
 * The persistent monitor's view of the data store that the main window and the
 * command line write: it loads the files of zaltevo.datadir, never creates
 * them and never writes them back.
 */
class DataStorePMProxy extends DataStore
{
	DataStorePMProxy() throws DataStoreException
	{
		// Any DataStoreException from loading propagates to the caller.
		super(true);
	}
}
