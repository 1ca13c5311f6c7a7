/*
 * Holds a load's status, result code, message and data; starts at IDLE.
 */
package com.ak.torch.base.c;

public final class Resource<T> {

	public static final class Status {
		public static final int IDLE = 1;
		public static final int LOADING = 2;
	}

	public int status = Status.IDLE;
	public int code;
	public String message;
	public T data;
}
