package com.drabevex.variable;

/**
 * Two-value enum, Dev or Pro, with no fields or behaviour.
 */
public enum DeveloperStatus {
	Dev,
	Pro
}
