package com.drabevex.variable;

/**
 * Two-value enum, Guest or Passport, with no fields or behaviour.
 */
public enum LoginType {
	Guest,
	Passport
}
