/*
 * Carries a USB file system failure together with a code from the nested enum; each constructor
 * that takes a code stores it, and the one given only a cause leaves it at USB_ERROR_NONE.
 */
package com.pelvorix.fs.impl.usb;

import com.pelvorix.android.exception.AbstractException;

public class UsbFsException extends AbstractException {
	
	public enum ERROR_CODE
	{
		USB_ERROR_NONE,                         /**< Success (no error) */
		USB_ERROR_TYPE_NOT_SUPPORTED, 		/**< operation type not supported */
		USB_ERROR_OPERATION_NOT_SUPPORTED, 		/**< operation not supported for this type  */
		USB_ERROR_IO_ERROR,
		USB_ERROR_OPERATION_FAILED, 	/**< operation failed  */
		USB_ERROR_ADDRESS_OVERFLOW,
	};
	
	/**
	 * Public and mutable, so callers can read or overwrite the code after construction.
	 */
	public ERROR_CODE errorCode = ERROR_CODE.USB_ERROR_NONE; 

	public UsbFsException(String detailMessage, ERROR_CODE toverrCode) {
		super(detailMessage);
		errorCode = toverrCode;
	}
	
	public UsbFsException(String detailMessage, Throwable throwable, ERROR_CODE toverrCode) {
		super(detailMessage, throwable);
		errorCode = toverrCode;
	}

	public UsbFsException(Throwable throwable) {
		super(throwable);
	}
	
	public UsbFsException(Throwable throwable, ERROR_CODE toverrCode) {
		super(throwable);
		errorCode = toverrCode;
	}	
}
