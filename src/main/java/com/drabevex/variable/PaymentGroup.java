package com.drabevex.variable;

/**
 * Four-value enum for grouping payment kinds; All is the first constant.
 */
public enum PaymentGroup {
	All,
	ScratchCard,
	MobileCharging,
	FreePoint
}
