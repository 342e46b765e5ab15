/*
 * Asks the unit for one of its two states. The answer class depends on the chosen StateType.
 */
package com.zenvilin.eklz.request;

import com.zenvilin.eklz.response.AmountsResponse;
import com.zenvilin.eklz.response.StatusResponse;

/**
 * Reads the unit's state: the document state (StatusResponse) or the day's amounts
 * (AmountsResponse).
 */
public class GetStateRequest extends Request
{
	private static final long serialVersionUID = 1L;

	public enum StateType
	{
		DocState,
		DayState
	}

	private final StateType stateType;

	public GetStateRequest(StateType stateType)
	{
		// The command is always GetState and never text, so only the stateType field tells the two
		// reads apart.
		super(Command.GetState, false);
		this.stateType = stateType;
	}

	public StateType getStateType()
	{
		return this.stateType;
	}

	@Override
	public Class<?> getExpectedType()
	{
		// DayState expects AmountsResponse; resolveResponseType returns this class for a reply
		// whose status byte is zero.
		return this.stateType == StateType.DocState ? StatusResponse.class : AmountsResponse.class;
	}
}
