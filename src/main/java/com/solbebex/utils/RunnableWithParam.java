/*
 * Runnable base that carries constructor arguments to run(); a single String fills param, and any
 * other arguments fill params.
 */
package com.solbebex.utils;

/**
 * 自定义一组Runnable, 可带n个参数.
 */
public abstract class RunnableWithParam implements Runnable {
	String param = "";
	Object[] params = null;

	public RunnableWithParam(String str) {
		param = str;
	}

	public RunnableWithParam(Object... ps) {
		params = ps;
	}
}
