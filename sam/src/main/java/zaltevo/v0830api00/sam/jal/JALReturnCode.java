package zaltevo.v0830api00.sam.jal;

import zaltevo.v0830api00.symbol.ReturnCode;

/**
 * A return code of the access layer: the SYMbol codes and the layer's own.
 */
public class JALReturnCode extends ReturnCode
{
	/**
	 * The layer's own codes, outside the SYMbol ones.
	 */
	public static final int CTLR_A_UNREACHABLE = 1007;

	public static final int CTLR_B_UNREACHABLE = 1008;

	public JALReturnCode(int value)
	{
		super(value);
	}

	/**
	 * @return the code telling that the controller in the given slot (1 = A, 2 = B) does not answer
	 */
	static JALReturnCode unreachable(int slot)
	{
		// Any slot other than 1 gives controller B's code. For example, slot 2 gives 1008.
		return new JALReturnCode(slot == 1 ? CTLR_A_UNREACHABLE : CTLR_B_UNREACHABLE);
	}
}
